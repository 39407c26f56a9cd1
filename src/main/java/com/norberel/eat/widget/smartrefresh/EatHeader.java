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

import com.scwang.smartrefresh.layout.a.e;
import com.scwang.smartrefresh.layout.a.g;
import com.scwang.smartrefresh.layout.a.h;
import com.scwang.smartrefresh.layout.b.c_2;
import com.scwang.smartrefresh.layout.e.b_2;
import com.norberel.eat.R;

/**
 * 头部
 */
@SuppressLint("ViewConstructor")
public class EatHeader extends RelativeLayout implements e {

    /**
     * Returned after the animation stops. RecySmartRefreshLayout sets this to 0.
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
        // The cast requires the resource to be an AnimationDrawable; any other drawable type
        // throws ClassCastException here.
        animation = (AnimationDrawable) imageView.getDrawable();

        addView(imageView);

        setMinimumHeight(b_2.t(60));
    }

    public void setAnimResId(int animResId) {
        this.animResId = animResId;
        imageView.setImageResource(this.animResId);
        // Re-read so that start and stop act on the new drawable rather than the one set before.
        animation = (AnimationDrawable) imageView.getDrawable();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public int getSpinnerStyle$42f67f5d() {
        return c_2.ara;
    }

    @Override
    public final void a(@NonNull g refreshKernel) {
    }

    @Override
    public final void cI(int height) {

    }

    @Override
    public final void a(float percent, int offset, int height) {
    }

    @Override
    public final void b(float percent, int offset, int height) {

    }

    @Override
    public final void a(@NonNull h layout, int height) {
        // Started here and stopped only in lx().
        animation.start();

    }

    @Override
    public final void b(@NonNull com.scwang.smartrefresh.layout.b.b_2 newState) {
        switch (newState) {
            case PullDownToRefresh:
                // A restart flag of true makes the animation replay from its first frame on each
                // new pull.
                animation.setVisible(true, true);
                break;

            case Refreshing:
                break;
        }
    }

    @Override
    public final boolean ly() {
        return false;
    }

    @Override
    public final int lx() {
        // Stopped before the delay is returned, so the animation never keeps running after this
        // point.
        animation.stop();
        return delayTime;
    }

    @Override
    public void setPrimaryColors(@ColorInt int... colors) {

    }

    public void setDelayTime(int delay) {
        this.delayTime = delay;
    }
}
