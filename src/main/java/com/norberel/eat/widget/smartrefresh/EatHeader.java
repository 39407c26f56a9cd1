/*
 * A SmartRefresh header that shows one centered frame animation, at least 60 dp tall, which moves
 * along with the content. The animation is started when the layout calls onStartAnimator, rewound
 * to its first frame when pulling down begins, and stopped in onFinish, whose return value is the
 * wait before the layout closes the header; both the frames and the wait can be changed through
 * setters.
 */
package com.norberel.eat.widget.smartrefresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.norberel.eat.R;

/**
 * 头部
 */
@SuppressLint("ViewConstructor")
public class EatHeader extends RelativeLayout implements RefreshHeader {

    /**
     * Milliseconds returned from onFinish; stays 100 unless setDelayTime changes it.
     */
    private int delayTime = 100;
    private int animResId = R.drawable.refresh_anim;
    private ImageView imageView;
    private AnimationDrawable animation;

    public EatHeader(Context context) {
        super(context);

        setGravity(Gravity.CENTER);

        imageView = new ImageView(context);
        imageView.setImageResource(animResId);
        // The resource must be an animation-list, since the drawable is cast to AnimationDrawable
        // and any other drawable type throws ClassCastException here.
        animation = (AnimationDrawable) imageView.getDrawable();

        addView(imageView);

        setMinimumHeight(DensityUtil.dp2px(60));
    }

    /**
     * Reloads the image and re-reads the drawable so later start and stop calls act on the new
     * animation; an animation that is already running is not stopped here.
     */
    public void setAnimResId(int animResId) {
        this.animResId = animResId;
        imageView.setImageResource(this.animResId);
        animation = (AnimationDrawable) imageView.getDrawable();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Translate;
    }

    @Override
    public final void onInitialized(@NonNull RefreshKernel refreshKernel, int height, int extendHeight) {
    }

    @Override
    public final void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {
    }

    @Override
    public final void onPullingDown(float percent, int offset, int height, int extendHeight) {
    }

    @Override
    public final void onReleasing(float percent, int offset, int height, int extendHeight) {

    }

    @Override
    public final void onStartAnimator(@NonNull RefreshLayout layout, int height, int extendHeight) {
        // Started here and stopped only in onFinish().
        animation.start();

    }

    @Override
    public final void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        switch (newState) {
            case PullDownToRefresh:
                // With restart set to true the drawable goes back to its first frame, so each new
                // pull shows the animation from the beginning.
                animation.setVisible(true, true);
                break;

            case Refreshing:
                break;
        }
    }

    @Override
    public final boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public final int onFinish(@NonNull RefreshLayout layout, boolean success) {
        animation.stop();
        // Returned as the delay before the layout closes the header; 0 closes it at once.
        return delayTime;
    }

    @Override
    public void setPrimaryColors(@ColorInt int... colors) {

    }

    public void setDelayTime(int delay) {
        this.delayTime = delay;
    }
}
