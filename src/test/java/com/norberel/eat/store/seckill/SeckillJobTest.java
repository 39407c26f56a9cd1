package com.norberel.eat.store.seckill;

import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norberel.eat.R;
import com.norberel.eat.global.event.SessionIdUpdatedEvent;
import com.norberel.eat.global.event.StoreChangedEvent;
import com.norberel.eat.location.state.StoreSelection;
import com.norberel.eat.personal.dialog.PrefsUtils;
import com.norberel.stubserver.StubApp;
import com.norberel.stubserver.StubServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SeckillJobTest {

    static void texts(View v, StringBuilder b) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) b.append(((TextView) v).getText()).append(" | ");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), b);
    }
    static void settle() throws Exception {
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }

    @Test
    public void seckill() throws Exception {
        StoreSelection.getInstance().storeId = 101;
        StoreSelection.getInstance().storeSelected = true;
        PrefsUtils.setSessionId(RuntimeEnvironment.getApplication(), StubServer.current.newSession().id);
        EventBus.getDefault().post(new SessionIdUpdatedEvent());
        SeckillActivity a = Robolectric.buildActivity(SeckillActivity.class).setup().get();
        settle();
        StringBuilder b = new StringBuilder();
        texts(a.getWindow().getDecorView(), b);
        System.out.println("SK: " + b);
        for (StubServer.Req r : StubServer.current.requests) System.out.println("REQ " + r.method + " " + r.path + " " + r.query.get("activityId") + " " + r.query.get("index"));
        RecyclerView tabs = a.findViewById(R.id.sk_tabs);
        System.out.println("tabs " + tabs.getChildCount());
        for (int t = 1; t < 3; t++) {
            tabs.getChildAt(t).performClick();
            settle();
            b = new StringBuilder();
            texts(a.getWindow().getDecorView(), b);
            System.out.println("SK tab " + t + ": " + b);
        }
        // remind on tab 2 (703)
        RecyclerView list = a.fragment.recyclerView;
        list.getChildAt(0).findViewById(R.id.sk_do).performClick();
        settle();
        System.out.println("remind " + StubServer.current.lastRequest("/mapi/activity/remind").query + " toast " + ShadowToast.getTextOfLatestToast());
        System.out.println("reminds " + StubServer.current.data.get("seckillReminds"));
        b = new StringBuilder();
        texts(list, b);
        System.out.println("list: " + b);
        list.getChildAt(0).findViewById(R.id.sk_do).performClick();
        settle();
        System.out.println("remind " + StubServer.current.lastRequest("/mapi/activity/remind").query.get("operateType"));
        System.out.println("reminds " + StubServer.current.data.get("seckillReminds"));
        b = new StringBuilder();
        texts(list, b);
        System.out.println("list: " + b);
    }
}
