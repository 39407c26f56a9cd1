/*
 * Holds static UI helpers and shared screen values. The helpers set window flags, show or hide the
 * soft keyboard and convert dp to pixels. Screen size, scale, ratio and the alpha values are plain
 * public statics written by other code, so getScreenWidth and getScreenHeight return 0 until that
 * happens. The keyboard helpers swallow every exception, so a failure just leaves the keyboard as
 * it was.
 */
package com.norberel.common.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * UI工具类
 */
public final class UiUtils {

    private static UiUtils instance = null;
    public static Context mContext;
    public static boolean flagOne, flagTwo;
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static float scale = 0.0f;
    public static double ratio = 0.0;
    // Unscaled values; MainActivity multiplies them by the density into defaultAlpha and maxAlpha.
    public static final int DEFAULT_ALPHA_DP = 80;
    public static final int MAX_ALPHA_DP = 100;
    /**
     * Holds the unscaled value until other code replaces it.
     */
    public static int defaultAlpha = DEFAULT_ALPHA_DP;
    public static int maxAlpha = MAX_ALPHA_DP;

    private UiUtils() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static UiUtils getInstance() {
        if (instance == null) {
            instance = new UiUtils();
        }
        return instance;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    /**
     * 设置全屏
     */
    public static void setFullScreen(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void setTranslucentStatus(Activity activity) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        // OR-ing keeps the existing flags, and setAttributes writes the changed params back to the
        // window.
        winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        window.setAttributes(winParams);
    }

    public static void showKeyboard(final View view) {
        if (view != null) {
            try {
                view.requestFocus();
                // showSoftInput runs 200 ms later on the Timer's background thread, after
                // requestFocus has been issued. Each call creates a new Timer.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public final void run() {
                        InputMethodManager inputManager = (InputMethodManager) view
                                .getContext().getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(view, 0);
                    }
                }, 200);

            } catch (Exception e) {

            }
        }
    }

    public static void hideKeyboard(Context context) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                // The context must be an Activity with a focused view. Otherwise the cast or
                // getCurrentFocus fails, the exception is caught, and nothing happens.
                imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
        }
    }

    public static int dpToPx(Context context, float dp) {
        if (context != null) {
            float scale = context.getResources().getDisplayMetrics().density;
            // Adding 0.5 before truncating rounds to the nearest pixel, so 10 dp at density 2.75
            // gives 27.5 + 0.5 = 28.
            return (int) (dp * scale + 0.5f);
        }

        // With no context, the dp value is truncated and returned as if the density were 1.
        return (int) dp;
    }
}
