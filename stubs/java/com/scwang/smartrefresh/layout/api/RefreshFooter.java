package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for SmartRefreshLayout 1.x: a pull-up (load more) footer.
 */
public interface RefreshFooter extends RefreshInternal {
}
