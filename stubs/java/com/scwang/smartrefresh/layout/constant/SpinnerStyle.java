package com.scwang.smartrefresh.layout.constant;

/**
 * Stand-in for SmartRefreshLayout 1.x: how a header or footer moves. The stand-in layout moves
 * every header and footer along with the content (Translate).
 */
public enum SpinnerStyle {
    /**
     * Only Translate here; the library also has Scale, FixedBehind, FixedFront and MatchLayout.
     */
    Translate
}
