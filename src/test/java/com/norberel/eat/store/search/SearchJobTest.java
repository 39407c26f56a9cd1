package com.norberel.eat.store.search;

import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.norberel.eat.R;
import com.norberel.eat.global.event.SessionIdUpdatedEvent;
import com.norberel.eat.location.state.StoreSelection;
import com.norberel.eat.personal.dialog.PrefsUtils;
import com.norberel.eat.store.search.input.SearchInputActivity;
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
public class SearchJobTest {

    private static String titles(RecyclerView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            b.append(((TextView) list.getChildAt(i).findViewById(R.id.list_title)).getText()).append(' ')
             .append(((TextView) list.getChildAt(i).findViewById(R.id.list_price)).getText()).append("; ");
        }
        return b.toString();
    }

    @Test
    public void search() throws Exception {
        StoreSelection.getInstance().storeId = 101;
        StoreSelection.getInstance().storeSelected = true;
        PrefsUtils.setSessionId(RuntimeEnvironment.getApplication(), StubServer.current.newSession().id);
        EventBus.getDefault().post(new SessionIdUpdatedEvent());
        SearchInputActivity a = Robolectric.buildActivity(SearchInputActivity.class).setup().get();
        android.widget.EditText input = a.findViewById(R.id.search_input_et);
        input.setText("蛋糕");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StubApp.await(() -> StubServer.current.lastRequest("/mapi/search/product/list") != null);
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView list = ((com.norberel.eat.widget.smartrefresh.RecySmartRefreshLayout) a.findViewById(R.id.list_recy)).getRecyclerView();
        System.out.println("LIST " + list.getAdapter().getItemCount() + " " + titles(list));
        System.out.println("Q " + StubServer.current.lastRequest("/mapi/search/product/list").query);
        System.out.println("filter " + a.findViewById(R.id.sr_filter_bar).getVisibility());
        a.findViewById(R.id.sr_price_fl).performClick();
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("Q " + StubServer.current.lastRequest("/mapi/search/product/list").query);
        System.out.println("LIST " + list.getAdapter().getItemCount() + " " + titles(list));
        a.findViewById(R.id.sr_sw_laymg).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("LM " + list.getLayoutManager() + " " + titles(list));
        list.getChildAt(0).findViewById(R.id.list_add_cart_fl).performClick();
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        System.out.println("cart " + StubServer.current.lastRequest("/mapi/cart/items").body + " toast " + ShadowToast.getTextOfLatestToast() + " count " + com.norberel.eat.EatApplication.getInstance().appGlobal.cartCount);
        ((com.norberel.eat.widget.smartrefresh.RecySmartRefreshLayout) a.findViewById(R.id.list_recy)).autoLoadmore();
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        input.setText("咖啡");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        System.out.println("LIST " + list.getAdapter().getItemCount() + " " + titles(list));
        input.setText("xyz");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        System.out.println("noresult " + a.findViewById(R.id.sr_no_result).getVisibility());
    }
}
