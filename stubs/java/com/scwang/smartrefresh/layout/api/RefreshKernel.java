package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for SmartRefreshLayout 1.x: the handle a header or footer gets from its layout.
 * The project's headers and footers call nothing on it.
 */
public interface RefreshKernel {
}
