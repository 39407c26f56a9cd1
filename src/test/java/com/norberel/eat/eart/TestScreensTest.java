/*
 * Hosts each developer fragment alone in a bare FragmentActivity, clicks its buttons and reads the
 * intents Robolectric records on the host. EArtFragment's two buttons open the pay result with a
 * success and a failure payload. QrFrament shows a five-page banner and opens an order detail.
 */
package com.norberel.eat.eart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norberel.eat.R;
import com.norberel.eat.global.gotoo.StartModules;
import com.norberel.eat.personal.order.detail.OrderDetailActivity;
import com.norberel.eat.qr.capture.QrFrament;
import com.norberel.eat.store.domain.OutCheckPayData;
import com.norberel.eat.store.pay.PayResultActivity;
import com.norberel.eat.widget.banner.BannerIndicator;
import com.norberel.eat.widget.banner.BannerPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The two developer screens (nothing in the app opens them): what each does when shown. */
@RunWith(RobolectricTestRunner.class)
public class TestScreensTest {

    private FragmentActivity show(Fragment fragment) {
        // A plain FragmentActivity needs no layout of its own; the fragment goes into
        // android.R.id.content.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so getView() is non-null right after.
        // Idling then runs anything the fragment posted while starting.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    @Test
    public void eArtOpensThePayResultAsSuccessOrFailure() {
        EArtFragment fragment = new EArtFragment();
        FragmentActivity host = show(fragment);
        fragment.getView().findViewById(R.id.button).performClick();
        Intent success = shadowOf(host).getNextStartedActivity();
        assertEquals(PayResultActivity.class.getName(), success.getComponent().getClassName());
        // The payload travels as a Serializable under k_pay_in_result.
        OutCheckPayData data = (OutCheckPayData) success.getSerializableExtra("k_pay_in_result");
        assertEquals(1L, (long) data.orderId);
        assertTrue(data.hasSucc);

        fragment.getView().findViewById(R.id.button2).performClick();
        // getNextStartedActivity pops the recorded start, so this reads button2's intent, not the
        // earlier one.
        assertFalse(((OutCheckPayData) shadowOf(host).getNextStartedActivity().getSerializableExtra("k_pay_in_result")).hasSucc);
    }

    @Test
    public void qrFragmentShowsNumberedPagesAndOpensAnOrder() {
        QrFrament fragment = new QrFrament();
        FragmentActivity host = show(fragment);
        BannerPager pager = fragment.getView().findViewById(R.id.auto_pager);
        ViewGroup dots = (BannerIndicator) fragment.getView().findViewById(R.id.auto_pager_indicator);
        // There is one indicator child per page, so this means five pages.
        assertEquals(5, dots.getChildCount());
        // page i shows the number i
        List<String> pages = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) pages.add(((TextView) pager.getChildAt(i)).getText().toString());
        // Only the children the pager has created are read. Taking the current item modulo 5 maps
        // it onto the five page numbers even when the item index is above 4.
        assertTrue(pages.contains(String.valueOf(pager.getCurrentItem() % 5)));

        fragment.getView().findViewById(R.id.btn_detail).performClick();
        Intent order = shadowOf(host).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
        // Read with the key StartModules defines for the order detail screen; 0 is only the
        // default when the extra is absent.
        assertEquals(317337002213113856L, order.getLongExtra(StartModules.K_ORDERDETAIL_PARAMS_ID, 0));
    }
}
