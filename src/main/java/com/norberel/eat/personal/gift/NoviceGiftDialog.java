/*
 * Full-screen gift dialog that plays a one-shot frame animation and can run delayed tasks on its
 * own handler. It cannot be cancelled by back or outside taps, so the user leaves through its
 * buttons. Both buttons route through dismissDialog, which stops pending tasks and the animation,
 * notifies the public listener, and then dismisses.
 */
package com.norberel.eat.personal.gift;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.norberel.common.analytics.Analytics;
import com.norberel.eat.R;
import com.norberel.eat.global.status.ContextHandler;

/**
 * 新人礼包弹窗
 *
 */
public final class NoviceGiftDialog extends Dialog {

    private ImageView closeButton;
    public View newGetView;
    private ImageView giftImage;
    /**
     * Read by dismissDialog, so it must be set before the dialog can be closed for the caller to
     * be notified.
     */
    public NoviceGiftDialog.OnGiftDismissListener listener;
    /**
     * Holds every task posted through runDelayed, so dismissDialog can cancel them all in one
     * call.
     */
    private ContextHandler handler;

    public NoviceGiftDialog(Context context) {
        super(context, R.style.dialog_commonbg);
        setContentView(R.layout.dialog_novice_pack);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        closeButton = findViewById(R.id.novice_close);
        newGetView = findViewById(R.id.novice_new_get);
        giftImage = findViewById(R.id.novice_gift);
        handler = new ContextHandler(getContext());

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                Analytics.onEvent(getContext(), "NewerGiftClose");
            }
        });
    }

    public void dismissDialog() {
        if (handler != null) {
            // A null token removes every pending callback and message, e.g. the delayed reveal of
            // the claim view.
            handler.removeCallbacksAndMessages(null);
        }
        if (giftImage != null) {
            giftImage.clearAnimation();
        }
        if (listener != null) {
            listener.onGiftDismissed();
        }
        dismiss();
    }

    public void playGiftAnimation(int resId) {
        giftImage.setImageResource(resId);
        // The cast requires resId to be an animation-list drawable; any other drawable type throws
        // ClassCastException here.
        AnimationDrawable animationDrawable = (AnimationDrawable) giftImage.getDrawable();
        if (animationDrawable != null) {
            // A one-shot animation plays once and stays on its last frame.
            animationDrawable.setOneShot(true);
            // Marks the drawable visible without restarting it, so start() begins from the first
            // frame.
            animationDrawable.setVisible(true, false);
            animationDrawable.start();
        }
    }

    public void runDelayed(int delay, Runnable r) {
        // The delay is in milliseconds, and the task runs only if dismissDialog has not cleared
        // the handler first.
        handler.postDelayed(r, delay);
    }

    public interface OnGiftDismissListener {

        void onGiftDismissed();
    }
}
