/*
 * A ViewPager that advances by one page on a timer and forwards real page positions to its own
 * listener list. A java.util.Timer task posts MSG_PAGE_SCROLL to a Handler, so page changes happen
 * on the Handler's looper thread. The volatile loopEnabled flag gates that task. Touches clear the
 * flag, and a delayed MSG_RESUME_SCROLL sets it again. onResume installs a BannerScroller and
 * starts the timer, and onDestroy cancels the timer, drops queued messages and unhooks the page
 * listener.
 */
package com.norberel.eat.widget.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.norberel.eat.widget.banner.pager.PageChangeAdapter;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BannerPager extends ViewPager {

    private static final int MSG_PAGE_SCROLL = 1;
    private static final int MSG_RESUME_SCROLL = 3;

    private Context mContext;

    /**
     * Created without a Looper argument, so it is bound to the looper of the thread that
     * constructs the pager.
     */
    private MessageHandler handler;
    private Timer mTimer;

    private List<PageChangeAdapter> pageChangeListeners;
    private TimerTask scrollTask;
    private ViewPager.OnPageChangeListener pageListener;

    private boolean autoScroll = true;
    private boolean timerStarted = false;

    private ViewPager.PageTransformer transformer;
    /**
     * Volatile because the Timer thread reads it while touch handling and the Handler write it.
     */
    private volatile boolean loopEnabled = false;
    /**
     * delay, period and duration are milliseconds. They are copied into the timer and scroller by
     * onResume, so they must be set before the first onResume.
     */
    private int delay = 1000;
    private int period = 2000;
    private int duration = 500;

    public BannerPager(Context context) {
        this(context, null);
    }

    public BannerPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        handler = new MessageHandler(mContext);
        mTimer = new Timer();

        // Runs on the Timer's own thread, so it only posts a message instead of changing the page
        // itself. While looping is off, each tick is skipped.
        scrollTask = new TimerTask() {
            @Override
            public void run() {
                if (loopEnabled) {
                    handler.sendEmptyMessage(MSG_PAGE_SCROLL);
                }
            }
        };

        pageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                int realPosition = getRealPosition(position);
                if (null != pageChangeListeners && realPosition != -1) {
                    for (PageChangeAdapter pageChangeListener : pageChangeListeners) {

                    }
                }
            }

            @Override
            public final void onPageSelected(int state) {
                int position = getRealPosition(state);
                if (null != pageChangeListeners && position != -1) {
                    for (PageChangeAdapter pageChangeListener : pageChangeListeners) {
                        if (pageChangeListener != null) {
                            pageChangeListener.onPageSelected(position);
                        }
                    }
                }
            }

            @Override
            public final void onPageScrollStateChanged(int paramInt) {
                if (null != pageChangeListeners) {
                    for (PageChangeAdapter pageChangeListener : pageChangeListeners) {

                    }
                }
            }
        };
        addOnPageChangeListener(pageListener);
    }

    /**
     * Returns 0 when the adapter is missing or is not a BannerAdapter, which makes getRealPosition
     * return -1.
     */
    private int getRealCount() {
        PagerAdapter adapter = getAdapter();
        if (adapter instanceof BannerAdapter) {
            return ((BannerAdapter) adapter).getRealCount();
        }
        return 0;
    }

    /**
     * Example: adapter position 7 with 3 real items gives 1.
     */
    private int getRealPosition(int position) {
        int count = getRealCount();
        return (count == 0) ? -1 : position % count;
    }

    /**
     * Appends to the list rather than replacing it, so several listeners, including duplicates,
     * all receive page changes.
     */
    public void setOnPageChangeListener(PageChangeAdapter pageChangeListener) {
        if (pageChangeListeners == null) {
            pageChangeListeners = new ArrayList<PageChangeAdapter>();
        }
        pageChangeListeners.add(pageChangeListener);
    }

    public void setAuto(boolean isAuto) {
        autoScroll = isAuto;
    }

    public void setLoop(boolean loop) {
        // Looping can only be on while autoScroll is true, so calling setAuto(false) makes every
        // later setLoop call turn looping off.
        loopEnabled = autoScroll && loop;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public ViewPager.PageTransformer getTransformer() {
        return transformer;
    }

    /**
     * Applied immediately, with reverse drawing order off.
     */
    public void setTransformer(ViewPager.PageTransformer transformer) {
        this.transformer = transformer;
        setPageTransformer(false, this.transformer);
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public final void onResume() {
        // The timerStarted guard makes the scroller swap and the scheduling happen at most once,
        // because a TimerTask cannot be scheduled a second time. After onDestroy, mTimer is null,
        // so this method only turns looping back on.
        if (mTimer != null && !timerStarted) {
            try {
                // Swap the pager's scroller for one with a custom scroll duration
                Field mScroller = null;
                mScroller = ViewPager.class.getDeclaredField("mScroller");
                mScroller.setAccessible(true);
                Scroller scroller = new BannerScroller(mContext, new DecelerateInterpolator());
                ((BannerScroller) scroller).duration = duration;
                mScroller.set(this, scroller);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            if (autoScroll) {
                mTimer.schedule(scrollTask, delay, period);
            }
            timerStarted = true;
        }
        // Runs on every call, including repeat calls, and turns looping on only if autoScroll is
        // true.
        setLoop(true);
    }

    /**
     * Cancels the timer, removes every queued message, and detaches the listener that feeds
     * setOnPageChangeListener callers. After this, the indicators and other registered listeners
     * stop receiving page changes.
     */
    public final void onDestroy() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        handler.removeCallbacksAndMessages(null);
        ViewPager.OnPageChangeListener listener = pageListener;
        removeOnPageChangeListener(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Pointer events of multi-touch have other action values, so only the first DOWN, the
        // final UP and a CANCEL match.
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                setLoop(false);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resumes looping 500 ms after the finger lifts or the touch is cancelled.
                handler.sendEmptyMessageDelayed(MSG_RESUME_SCROLL, 500);
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Holds the Context only through a SoftReference. If that reference has been cleared, the
     * handler shuts the pager down through onDestroy instead of acting on the message.
     */
    final class MessageHandler extends Handler {

        private SoftReference<Context> contextRef;

        public MessageHandler(Context context) {
            contextRef = new SoftReference<Context>(context);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);

            Context context = contextRef.get();
            if (null == context) {
                onDestroy();
                return;
            }

            switch (msg.what) {
                case MSG_PAGE_SCROLL:
                    // Moves one page on. With a BannerAdapter holding two or more items, the
                    // Integer.MAX_VALUE page count means this keeps going without reaching an end.
                    setCurrentItem(getCurrentItem() + 1);
                    break;
                case MSG_RESUME_SCROLL:
                    // Drops any page-advance messages that were queued before the touch, so the
                    // pager does not jump as soon as looping resumes.
                    handler.removeMessages(MSG_PAGE_SCROLL);
                    setLoop(true);
                    break;
                default:
                    break;
            }
        }
    }
}
