/*
 * Robolectric tests for TwoButtonDialog and UpgradeDialog, each shown over a plain Activity that
 * setUp builds. record() returns listeners that only append a name to clicks, so the test can
 * check which button reached which listener and in what order. The upgrade test sets the dialog's
 * listener and its progress fields directly, clicks install, and then feeds progress to check the
 * bar and the percentage text.
 */
package com.norberel.eat.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The shared dialogs: which button does what, and the upgrade dialog's progress. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private Activity activity;
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The returned listener never dismisses anything, so whether the dialog stays open after a
     * click depends only on the dialog's own handling.
     */
    private View.OnClickListener record(final String name) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks.add(name);
            }
        };
    }

    @Test
    public void twoButtonDialogHandsEachButtonToItsListener() {
        TwoButtonDialog dialog = new TwoButtonDialog(activity);
        // The left listener is assigned through the field, the right one through its setter; both
        // routes are exercised.
        dialog.leftClickListener = record("left");
        dialog.setRightClickListener(record("right"));
        dialog.show();

        // the right button leaves closing to its listener, the left one closes first
        dialog.findViewById(com.norberel.eat.R.id.dialog_rightbtn).performClick();
        // Still showing after the right click, because the recorded listener does not close the
        // dialog.
        assertTrue(dialog.isShowing());
        dialog.findViewById(com.norberel.eat.R.id.dialog_leftbtn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("[right, left]", clicks.toString());
    }

    @Test
    public void upgradeDialogSwitchesToProgress() {
        UpgradeDialog dialog = new UpgradeDialog(activity);
        final boolean[] updated = {false};
        dialog.updateListener = new UpgradeDialog.UpdateListener() {
            @Override
            public void onUpdate() {
                updated[0] = true;
            }
        };
        dialog.show();
        // Lets anything queued on the main looper by show() run before the install button is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();

        dialog.installButton.performClick();
        assertTrue(updated[0]);
        assertEquals(View.GONE, dialog.installButton.getVisibility());
        assertEquals(View.VISIBLE, dialog.progressLayout.getVisibility());

        // The maximum is set on both the bar and the dialog's maxProgress field; the text is then
        // 50 of 200, which is 25%.
        dialog.progressBar.setMax(200);
        dialog.maxProgress = 200;
        dialog.setProgress(50);
        // The bar holds the raw value of 50, while the text next to it shows the percentage.
        assertEquals(50, dialog.progressBar.getProgress());
        assertEquals("25%", ((android.widget.TextView) dialog.findViewById(com.norberel.eat.R.id.download_percent)).getText().toString());
    }
}
