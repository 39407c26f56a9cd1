package com.norberel.eat.widget.smartrefresh;

import com.scwang.smartrefresh.layout.constant.RefreshState;

/**
 * 刷新过程监听器
 */
public interface RefreshStateListener {
    /**
     * 当状态变化时会被调用
     * @param newState 新状态
     */
    void onRefreshStateChanged(RefreshState newState);
}
