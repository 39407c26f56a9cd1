/*
 * Abstract click listener that runs onDebouncedClick at most once per second.
 */
package com.norberel.eat.global.image;

import android.view.View;

/**
 * 防止重复点击，一秒钟之内，你点击多次，我也只点击一次
 */
public abstract class DebouncedClickListener implements View.OnClickListener {

    private long lastClickTime;

    @Override
    public void onClick(View v) {
        long time = System.currentTimeMillis();
        // lastClickTime starts at 0, so the first click passes; clicks within 1000 ms are dropped.
        if (time - lastClickTime >= 1000) {
            lastClickTime = time;
            onDebouncedClick();
        }
    }

    public abstract void onDebouncedClick();
}
