/*
 * A FrameLayout banner stacking a ViewPager over a dot row and a numeric counter; the indicator
 * style from XML attributes decides which one is visible, if either. setFactoryAndData builds a
 * BannerPagerAdapter whose padded page list lets swiping wrap around, rebuilds the dots and starts
 * on pager index 1. The page listener maps pager indices to data indices with toRealPosition. When
 * scrolling settles on a padding page, it jumps to the matching real page with the
 * FixedSpeedScroller's instantScroll flag set, so the jump is not animated. Auto-play posts a
 * Handler task that advances one page per interval and is paused and resumed with window focus.
 */
package com.norberel.common.widget.banner;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norberel.base.AppRes;
import com.norberel.common.util.UiUtils;

import java.lang.reflect.Field;
import java.util.List;

public class EatBanner<T> extends FrameLayout {

    public ViewPager viewPager;

    public LinearLayout dotIndicator;

    public NumberIndicator numIndicator;

    /**
     * Null until setFactoryAndData; getCount and toRealPosition treat a null adapter as having no
     * pages.
     */
    BannerPagerAdapter<T> adapter;

    /** 指示器的对齐方式 */
    private int indicatorGravity = IndicatorGravity.GRAVITY_CENTER;

    /** 指示器的样式 */
    private int indicatorStyle = IndicatorStyle.STYLE_DOT;

    /**
     * Gap in pixels between dots, applied as the width of a transparent divider; it stays 0 when
     * the view is built without attributes.
     */
    private int indicatorInterval;

    /** 指示器选中的图片 */
    private Drawable selectedDot;

    /** 指示器未选中的图片 */
    private Drawable unselectedDot;

    /**
     * Receives data indices, not pager indices, and gets no scroll or select callbacks while a
     * padding page is current.
     */
    public ViewPager.OnPageChangeListener pageChangeListener;

    /** 指示器计数的数据量 */
    private int dataSize;

    /** 是否启用轮播 */
    private boolean autoPlaying;

    /** 轮播的间隔 */
    private long intervalTime;

    /** 上下文 */
    public Context mContext;

    /**
     * Kept so that a listener set before setFactoryAndData reaches the adapter built there.
     */
    private OnItemClickListener itemClickListener;

    /**
     * Created in init even when installing it into the ViewPager fails, so getScrollDuration can
     * read it.
     */
    public FixedSpeedScroller scroller;

    /**
     * Without attributes the defaults apply: centered dot style, zero dot gap and no dot
     * drawables.
     */
    public EatBanner(Context mContext) {
        super(mContext);
        init(mContext);
    }

    public EatBanner(Context mContext, AttributeSet attrs) {
        super(mContext, attrs);
        parseAttributes(mContext, attrs);
        init(mContext);
    }

    public EatBanner(Context mContext, AttributeSet attrs, int defStyle) {
        super(mContext, attrs, defStyle);
        parseAttributes(mContext, attrs);
        init(mContext);
    }

    private void parseAttributes(Context mContext, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray a = mContext.obtainStyledAttributes(attrs, AppRes.styleable.eat_banner);
        // An unset attribute reads as 3, which is center; values outside 1 to 3 leave the field's
        // default.
        int id = a.getInt(AppRes.styleable.eat_banner_indicatorGravity, 3);
        if (id == 1) {
            indicatorGravity = IndicatorGravity.GRAVITY_LEFT;
        } else if (id == 2) {
            indicatorGravity = IndicatorGravity.GRAVITY_RIGHT;
        } else if (id == 3) {
            indicatorGravity = IndicatorGravity.GRAVITY_CENTER;
        }

        id = a.getInt(AppRes.styleable.eat_banner_indicatorStyle, 3);
        if (id == 1) {
            indicatorStyle = IndicatorStyle.STYLE_NONE;
        } else if (id == 2) {
            indicatorStyle = IndicatorStyle.STYLE_NUMBER;
        } else if (id == 3) {
            indicatorStyle = IndicatorStyle.STYLE_DOT;
        }
        // Defaults to 5dp converted to pixels.
        indicatorInterval =
                a.getDimensionPixelOffset(AppRes.styleable.eat_banner_indicatorInterval, UiUtils.dpToPx(mContext, 5.0F));
        // A resource id of 0 means the attribute is absent; the dot drawable then stays null and
        // the dots show no image.
        int selectedRes = a.getResourceId(AppRes.styleable.eat_banner_indicatorSelectRes, 0);
        int unselected = a.getResourceId(AppRes.styleable.eat_banner_indicatorUnSelectRes, 0);
        if (selectedRes != 0) {
            selectedDot = mContext.getResources().getDrawable(selectedRes);
        }
        if (unselected != 0) {
            unselectedDot = mContext.getResources().getDrawable(unselected);
        }
        a.recycle();
    }

    private void init(Context mContext) {
        this.mContext = mContext;
        viewPager = new ViewPager(mContext);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float v, int i2) {
                // Index 0 and index getCount()+1 are the padding pages, and scroll callbacks there
                // are dropped.
                if (position == 0 || position == getCount() + 1) {
                    return;
                }
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(toRealPosition(position), v, i2);
                }
            }

            @Override public void onPageSelected(int position) {
                if (!(position == 0 || position == getCount() + 1)) {
                    if (pageChangeListener != null) {
                        pageChangeListener.onPageSelected(toRealPosition(position));
                    }
                }
                // Runs even on a padding page, because toRealPosition maps it to the item it
                // mirrors, so the dot matches what is shown.
                updateIndicator();
            }

            @Override public void onPageScrollStateChanged(int state) {
                // Reads the current item, since this callback receives only the scroll state.
                int index = viewPager.getCurrentItem();
                if (!(index == 0 || index == getCount() + 1)) {
                    if (pageChangeListener != null) {
                        pageChangeListener.onPageScrollStateChanged(state);
                    }
                }

                // With 3 items the adapter has 5 pages: settling on index 0 jumps to 3 (the last
                // item) and settling on index 4 jumps to 1 (the first item). instantScroll gives
                // that jump zero duration and is cleared right after, so later swipes animate.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (index == 0) {
                        scroller.instantScroll = true;
                        viewPager.setCurrentItem(adapter.getCount() - 2);
                        scroller.instantScroll = false;
                    } else if (index == adapter.getCount() - 1) {
                        scroller.instantScroll = true;
                        viewPager.setCurrentItem(1);
                        scroller.instantScroll = false;
                    }
                }
            }
        });

        try {
            // Sets the ViewPager field "mScroller" to a FixedSpeedScroller so page changes use its
            // duration. On any failure the exception is only printed and the scroller is made but
            // not installed.
            scroller = new FixedSpeedScroller(this.mContext, new AccelerateInterpolator());
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            mScroller.set(viewPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        viewPager.setOverScrollMode(OVER_SCROLL_NEVER);
        addView(viewPager, params);

        dotIndicator = new LinearLayout(mContext);
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = toGravity(indicatorGravity);
        int margin = UiUtils.dpToPx(mContext, 8.0F);
        params.setMargins(margin, 0, margin, margin);

        dotIndicator.setGravity(Gravity.CENTER);
        // Dots are spaced by a transparent divider that is drawn only between children and is
        // indicatorInterval wide.
        dotIndicator.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        ShapeDrawable shapeDrawable = new ShapeDrawable();
        shapeDrawable.getPaint().setColor(Color.TRANSPARENT);
        shapeDrawable.setIntrinsicWidth(indicatorInterval);
        dotIndicator.setDividerDrawable(shapeDrawable);
        addView(dotIndicator, params);
        // Only the dot style shows this row; updateIndicator also fills dots only for that style.
        dotIndicator.setVisibility(indicatorStyle == IndicatorStyle.STYLE_DOT ? VISIBLE : GONE);

        numIndicator = new NumberIndicator(mContext);
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = toGravity(indicatorGravity);
        margin = UiUtils.dpToPx(mContext, 8.0F);
        params.setMargins(margin, 0, margin, margin);
        addView(numIndicator, params);
        // Visible only for the number style; updateIndicator hides it again while there are no
        // items.
        numIndicator.setVisibility(indicatorStyle == IndicatorStyle.STYLE_NUMBER ? VISIBLE : GONE);
    }

    @Override public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Focus changes matter only while auto-play has been requested.
        if (autoPlaying) {
            if (hasWindowFocus) {
                startAutoPlay(intervalTime);
            } else {
                stopAutoPlay();
                // stopAutoPlay clears autoPlaying, so it is set back to true to remember that play
                // resumes with the saved interval when focus returns.
                autoPlaying = true;
            }
        }
    }

    public final EatBanner<T> setFactoryAndData(ViewFactory<T> pageViewFactory,
            List<T> data) {
        // A listener set earlier is carried over to the new adapter.
        adapter = new BannerPagerAdapter<>(mContext, pageViewFactory, data);
        if (itemClickListener != null) {
            adapter.itemClickListener = itemClickListener;
        }
        viewPager.setAdapter(adapter);
        if (data == null) {
            dotIndicator.removeAllViews();
            dataSize = 0;
        } else {
            dataSize = data.size();
            int count = data.size();
            dotIndicator.removeAllViews();
            // A single item gets no dots, in line with the adapter, which adds no padding pages
            // for one item.
            if (count > 1) {
                for (int i = 0; i < count; i++) {
                    ImageView img = new ImageView(mContext);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    dotIndicator.addView(img, params);
                }
            }
        }
        if (getCount() > 0) {
            // When padding exists, index 1 is the first real item, which leaves index 0 to wrap to
            // the last item on a backward swipe.
            viewPager.setCurrentItem(1);
        }
        updateIndicator();
        return this;
    }

    public NumberIndicator getNumIndicator() {
        return numIndicator;
    }

    private void setOrdinaryIndicatorGravity(int gravity) {
        FrameLayout.LayoutParams params =
                (FrameLayout.LayoutParams) dotIndicator.getLayoutParams();
        params.gravity = toGravity(gravity);
        dotIndicator.setLayoutParams(params);
    }

    private void setNumberIndicatorGravity(int gravity) {
        FrameLayout.LayoutParams params =
                (FrameLayout.LayoutParams) numIndicator.getLayoutParams();
        params.gravity = toGravity(gravity);
        numIndicator.setLayoutParams(params);
    }

    public int getIndicatorGravity() {
        return indicatorGravity;
    }

    /**
     * Every result is bottom aligned; any value other than left or right gives bottom center.
     */
    private static final int toGravity(int gravity) {
        return gravity == IndicatorGravity.GRAVITY_LEFT ? Gravity.BOTTOM | Gravity.LEFT
                : gravity == IndicatorGravity.GRAVITY_RIGHT ? Gravity.BOTTOM | Gravity.RIGHT
                        : Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    }

    public final EatBanner<T> setOnItemClickListener(OnItemClickListener itemClickListener) {
        // Also updating the current adapter lets the listener be set either before or after data.
        if (adapter != null) {
            adapter.itemClickListener = itemClickListener;
        }
        this.itemClickListener = itemClickListener;
        return this;
    }

    public final EatBanner<T> startAutoPlay(long intervalTime) {
        // Removing any pending task first keeps repeated calls from stacking tasks that would
        // advance pages faster; the interval is in milliseconds, as postDelayed expects.
        if (autoPlaying) {
            stopAutoPlay();
        }
        autoPlaying = true;
        this.intervalTime = intervalTime;
        handler.postDelayed(autoPlayTask, this.intervalTime);
        return this;
    }

    public final EatBanner<T> stopAutoPlay() {
        autoPlaying = false;
        handler.removeCallbacks(autoPlayTask);
        return this;
    }

    public long getIntervalTime() {
        return intervalTime;
    }

    /**
     * Real item count: 5 adapter pages give 3, and a single unpadded page gives 1.
     */
    public int getCount() {
        if (adapter == null || adapter.getCount() == 0) {
            return 0;
        }
        return adapter.getCount() == 1 ? 1 : adapter.getCount() - 2;
    }

    public int getCurrentItem() {
        return toRealPosition(viewPager.getCurrentItem());
    }

    /**
     * Returns -1 when there are no pages. With 3 items, position 0 maps to 2, position 4 to 0 and
     * position 2 to 1.
     */
    final int toRealPosition(int position) {
        if (adapter == null || adapter.getCount() == 0) {
            return -1;
        }
        return position == 0 ? getCount() - 1
                : position == getCount() + 1 ? 0 : position - 1;
    }

    /**
     * Dot i is selected when i equals the current data index; for the second of 3 items the
     * counter reads 2/3.
     */
    final void updateIndicator() {
        if (indicatorStyle == IndicatorStyle.STYLE_DOT) {
            int children = dotIndicator.getChildCount();
            int select = getCurrentItem();
            if (children > 0) {
                ImageView img;
                for (int i = 0; i < children; i++) {
                    img = (ImageView) dotIndicator.getChildAt(i);
                    if (i == select) {
                        img.setImageDrawable(selectedDot);
                    } else {
                        img.setImageDrawable(unselectedDot);
                    }
                }
            }
        } else if (indicatorStyle == IndicatorStyle.STYLE_NUMBER) {
            if (dataSize > 0) {
                numIndicator.setVisibility(VISIBLE);
                numIndicator.setText((getCurrentItem() + 1) + "/" + dataSize);
            } else {
                numIndicator.setVisibility(GONE);
            }
        }
    }

    public int getScrollDuration() {
        // 360 unless the scroller's field is changed.
        return scroller.duration;
    }

    /**
     * Created with no looper argument, so tasks run on the looper of the thread that built the
     * view.
     */
    private Handler handler = new Handler();

    private Runnable autoPlayTask = new Runnable() {

        @Override
        public void run() {
            if (autoPlaying && viewPager != null) {
                // Moving past the last real item lands on the trailing padding page, which the
                // idle handling in init turns into the first item.
                int index = viewPager.getCurrentItem() + 1;
                viewPager.setCurrentItem(index);
                // Reschedules itself until stopAutoPlay clears the flag and removes the task.
                handler.postDelayed(this, intervalTime);
            }
        }
    };

    // ----------------------------------------------------------------------------

    public static final class IndicatorGravity {
        /**
         * These values match the integers parsed from the indicatorGravity attribute.
         */
        public static final int GRAVITY_LEFT = 1;

        public static final int GRAVITY_RIGHT = 2;

        public static final int GRAVITY_CENTER = 3;

        private static final int[] VALUES =
                new int[] {GRAVITY_LEFT, GRAVITY_RIGHT, GRAVITY_CENTER};

        @SuppressWarnings("unused")
        protected IndicatorGravity() {}
    }

    // ----------------------------------------------------------------------------

    public static final class IndicatorStyle {

        /**
         * These values match the integers parsed from the indicatorStyle attribute.
         */
        public static final int STYLE_NONE = 1;

        public static final int STYLE_NUMBER = 2;

        public static final int STYLE_DOT = 3;

        private static final int[] VALUES =
                new int[] {STYLE_NONE, STYLE_NUMBER, STYLE_DOT};

        @SuppressWarnings("unused")
        protected IndicatorStyle() {}
    }

    // ----------------------------------------------------------------------------

    public interface OnItemClickListener<T> {
        /**
         * position is the data index, not the pager index.
         */
        void onItemClick(int position, T item);
    }

    public interface ViewFactory<T> {
        /**
         * Called once per pager index, since the adapter caches the view it returns.
         */
        View createView(Context context);

        /**
         * Called each time the page is instantiated, so it must fully reset the view for the item.
         */
        void bindView(View view, T item);
    }

}
