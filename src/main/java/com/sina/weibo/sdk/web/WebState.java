/*
 * Defines three integer step constants and hands out copies of their array, so callers cannot
 * change the shared list.
 */
package com.sina.weibo.sdk.web;

/**
 * Webview执行流程的状态定义
 * {@link WebState#STATE_FIRST}, {@link WebState#STATE_SECOND} 和 {@link WebState#STATE_THIRD} 是公开的状态值常量
 */
public final class WebState {

    public static final int STATE_FIRST = 1;

    public static final int STATE_SECOND = 2;

    public static final int STATE_THIRD = 3;

    private static final int[] STATES = new int[]{STATE_FIRST, STATE_SECOND, STATE_THIRD};

    public static int[] copyValues() {
        return STATES.clone();
    }

    protected WebState() {
    }
}
