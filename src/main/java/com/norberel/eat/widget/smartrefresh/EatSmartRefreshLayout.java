/*
 * A SmartRefreshLayout that, after its own handling of each refresh state change, passes the new
 * state to one optional RefreshStateListener set through setOnRefreshStateChangeListener.
 */
package com.norberel.eat.widget.smartrefresh;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

/**
 * 更改刷新状态的监听方法，更加易于使用
 */
public class EatSmartRefreshLayout extends SmartRefreshLayout {

    /**
     * Only one listener is kept; setting another replaces it, and null turns the callback off.
     */
    private RefreshStateListener refreshStateListener;

    public EatSmartRefreshLayout(Context context) {
        super(context);
    }

    public EatSmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EatSmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 刷新过程监听
     */
    public void setOnRefreshStateChangeListener(RefreshStateListener listener) {
        refreshStateListener = listener;
    }

    private View mView;
    private boolean hideViewOnState = false;
    /**
     * 下拉状态变化
     *
     * @param newState 当前状态
     */
    @Override
    protected final void notifyStateChanged(@NonNull RefreshState newState) {
        // The base layout updates itself first, so the listener sees the state after the layout
        // has applied it.
        super.notifyStateChanged(newState);

        if (refreshStateListener != null) {
            refreshStateListener.onRefreshStateChanged(newState);
        }
        switch (newState) {
            case None:
                if (mView != null && hideViewOnState) {
                    mView.setVisibility(View.VISIBLE);
                }
                break;
            case PullDownToRefresh:
                if (mView != null && hideViewOnState) {
                    mView.setVisibility(View.GONE);
                }
                break;
            case Refreshing:
                if (mView != null && hideViewOnState) {
                    mView.setVisibility(View.GONE);
                }
                break;
            case ReleaseToRefresh:
                if (mView != null && hideViewOnState) {
                    mView.setVisibility(View.GONE);
                }
                break;
            case RefreshFinish:
                if (mView != null && hideViewOnState) {
                    mView.setVisibility(View.VISIBLE);
                }
                break;
            case PullDownCanceled:
                if (mView != null && hideViewOnState) {
                    mView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }
}
