package com.norberel.eat.widget.banner.pager;

import android.support.v4.view.ViewPager;

/**
 * 为 ViewPager.OnPageChangeListener 中的两个方法提供空实现的抽象类
 */

public abstract class PageChangeAdapter implements ViewPager.OnPageChangeListener {

    /**
     * @param i        当前页的索引
     * @param v        滑动的时候上一页新滑出来的部分所占宽度的百分比，例如当前页为5(索引为4)，第6页滑动出来1/5，那么i=4，v=1/5
     * @param i1       滑动的时候上一页新滑出来的部分所占像素宽度
     */
    @Override
    public final void onPageScrolled(int i, float v, int i1) {

    }

    /**
     * Final with an empty body, so subclasses can never react to this callback.
     */
    @Override
    public final void onPageScrollStateChanged(int i) {

    }
}
