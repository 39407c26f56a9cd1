/*
 * A full-screen popup base class. It wraps the subclass's content view in a dimmed FrameLayout,
 * placed by the given gravity, and slides it in and out. The constructor calls the subclass hooks
 * in a fixed order: createContentView, then initViews, bindContentView and initListeners. These
 * run before subclass field initializers, so hooks must not rely on subclass fields. Any
 * dismissal, including dismiss(), starts the slide-out animation. A handler message then calls
 * dismissNow once the animation time has passed. dismissNow is the only path that really closes
 * the window and switches the activity back to translucent.
 */
package com.norberel.eat.widget;

import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.norberel.base.BaseActivity;
import com.norberel.common.activity.TranslucentActivityHelper;
import com.norberel.eat.R;
import com.norberel.eat.global.status.ContextHandler;

public abstract class BasePopupWindow extends PopupWindow {

    protected BaseActivity activity;

    protected View contentView;

    /**
     * Duration in milliseconds. It is shared by the slide-in animation, the slide-out animation
     * and the delayed dismiss message, so the window closes just as the slide-out ends.
     */
    protected int animDuration = 300;

    protected ContextHandler handler;

    protected View rootLayout;

    public BasePopupWindow(BaseActivity activity) {
        this(activity, Gravity.BOTTOM);
    }

    public BasePopupWindow(final BaseActivity activity, int gravity) {
        super(activity);
        this.activity = activity;

        contentView = createContentView(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = gravity;

        // Making the content clickable means taps on it are consumed there. Only taps on the
        // dimmed area outside the content reach rootLayout's listener and slide the popup out.
        contentView.setClickable(true);
        contentView.setLayoutParams(params);

        FrameLayout rootLayout = new FrameLayout(this.activity);

        rootLayout.setBackgroundColor(this.activity.getResources().getColor(R.color.color_88000000));
        rootLayout.addView(contentView);

        // The window fills the whole screen. The dimmed root covers everything, and the content is
        // placed inside it by the gravity set in its layout params.
        setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        setHeight(FrameLayout.LayoutParams.MATCH_PARENT);

        this.rootLayout = rootLayout;
        this.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideOut();
            }
        });

        if (contentView != null) {
            setContentView(this.rootLayout);
            initViews();
            bindContentView(contentView);
            initListeners();
            // The handler reacts only to message code 1, which slideOut posts. It returns without
            // acting when the handler's getContext() is null.
            handler = new ContextHandler(this.activity) {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (getContext() == null) {
                        return;
                    }

                    if (msg.what == 1) {
                        dismissNow();
                    }
                }
            };
        }
    }

    protected abstract View createContentView(BaseActivity activity);

    protected abstract void bindContentView(View contentView);

    protected abstract void initViews();

    protected abstract void initListeners();

    public void show() {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // The popup is anchored to the activity's decor view. Window alpha is reset to 1 here so
        // the activity window is fully opaque while the popup shows.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        resetWindowAlpha();

        // The y offset goes from one content-height below (1.0 relative to self) to 0, so the
        // content slides up into place from just below its final position.
        TranslateAnimation animation = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            1.0f,
            Animation.RELATIVE_TO_SELF,
            0f
        );
        animation.setDuration(animDuration);
        TranslucentActivityHelper.restoreOpaque(activity);
        contentView.startAnimation(animation);
    }

    public void slideOut() {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // The y offset goes from 0 to one full parent height down, moving the content off the
        // bottom. The window itself closes only when the delayed message fires animDuration later.
        TranslateAnimation animation = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_PARENT,
            0f,
            Animation.RELATIVE_TO_PARENT,
            1f
        );
        animation.setDuration(animDuration);
        contentView.startAnimation(animation);
        handler.sendEmptyMessageDelayed(1, animDuration);
    }

    /**
     * This closes the window at once, with no animation. It is a no-op while the activity is
     * finishing or absent.
     */
    public final void dismissNow() {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        super.dismiss();
        resetWindowAlpha();
        TranslucentActivityHelper.makeTranslucent(activity);
    }

    @Override
    public void dismiss() {
        // Overriding dismiss means every standard dismissal, whether from the framework or from
        // callers, animates out and then calls dismissNow.
        slideOut();
    }

    protected final void resetWindowAlpha() {
        Window window = activity.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.alpha = 1;
        window.setAttributes(layoutParams);
    }
}
