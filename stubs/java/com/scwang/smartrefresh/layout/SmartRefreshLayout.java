package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout), a UI
 * library that no registry serves. A small working pull-to-refresh / load-more layout: the first
 * child that is not the header or footer is the content; pulling it down at its top (or up at its
 * bottom) moves the header (footer) into sight, and releasing past its height, or autoRefresh /
 * autoLoadmore, starts a refresh (load more) and calls the listener. finishRefresh /
 * finishLoadmore move it back. Every state change goes through notifyStateChanged to the header
 * and footer.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static final float DRAG_RATE = 0.5f;
    private static final int ANIM_DURATION = 250;

    private RefreshHeader refreshHeader;
    private RefreshFooter refreshFooter;
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean disableContentWhenRefresh;
    private boolean disableContentWhenLoading;
    private RefreshState state = RefreshState.None;
    /** Offset of the content: above 0 the header shows, below 0 the footer. */
    private int spinner;
    private int headerHeight;
    private int footerHeight;
    private ValueAnimator animator;
    private final int touchSlop;
    private float downY;
    private boolean dragging;
    private boolean pullingDown;
    private final RefreshKernel kernel = new RefreshKernel() {
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * attrs reach only View; the library's XML attributes, such as srlEnableRefresh, are not read
     * here.
     */
    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // without a footer, load more still runs once the content is pulled up this far
        footerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public SmartRefreshLayout setRefreshHeader(RefreshHeader header) {
        if (refreshHeader != null) {
            removeView(refreshHeader.getView());
        }
        refreshHeader = header;
        headerHeight = 0;
        addEdgeView(header);
        return this;
    }

    @Override
    public SmartRefreshLayout setRefreshFooter(RefreshFooter footer) {
        if (refreshFooter != null) {
            removeView(refreshFooter.getView());
        }
        refreshFooter = footer;
        footerHeight = 0;
        addEdgeView(footer);
        return this;
    }

    private void addEdgeView(RefreshInternal internal) {
        View view = internal.getView();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        addView(view, params);
    }

    @Override
    public SmartRefreshLayout setEnableRefresh(boolean enable) {
        enableRefresh = enable;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
        return this;
    }

    /**
     * While refreshing, touches don't reach the content.
     */
    public SmartRefreshLayout setDisableContentWhenRefresh(boolean disable) {
        disableContentWhenRefresh = disable;
        return this;
    }

    /**
     * While loading more, touches don't reach the content.
     */
    public SmartRefreshLayout setDisableContentWhenLoading(boolean disable) {
        disableContentWhenLoading = disable;
        return this;
    }

    @Override
    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public SmartRefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
        return this;
    }

    @Override
    public boolean isRefreshing() {
        return state == RefreshState.Refreshing;
    }

    @Override
    public boolean autoRefresh() {
        // With no header set, refresh never starts in this stub, whereas the library falls back to
        // a default header.
        if (state != RefreshState.None || !enableRefresh || refreshHeader == null) {
            return false;
        }
        startRefresh();
        return true;
    }

    @Override
    public boolean autoLoadmore() {
        // Load more runs even with no footer, using the 60 dp fallback height from the
        // constructor; the library installs a default footer instead.
        if (state != RefreshState.None || !enableLoadmore) {
            return false;
        }
        startLoadmore();
        return true;
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        if (state == RefreshState.Refreshing) {
            int delay = refreshHeader.onFinish(this, true);
            notifyStateChanged(RefreshState.RefreshFinish);
            moveBackLater(delay);
        }
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadmore() {
        if (state == RefreshState.Loading) {
            int delay = refreshFooter == null ? 0 : refreshFooter.onFinish(this, true);
            notifyStateChanged(RefreshState.LoadFinish);
            moveBackLater(delay);
        }
        return this;
    }

    /**
     * Sets the new state and tells the header and footer about it.
     */
    protected void notifyStateChanged(RefreshState state) {
        RefreshState oldState = this.state;
        if (oldState != state) {
            this.state = state;
            if (refreshHeader != null) {
                refreshHeader.onStateChanged(this, oldState, state);
            }
            if (refreshFooter != null) {
                refreshFooter.onStateChanged(this, oldState, state);
            }
        }
    }

    private void startRefresh() {
        notifyStateChanged(RefreshState.Refreshing);
        int height = refreshHeader.getView().getMeasuredHeight();
        animateSpinner(height, null);
        refreshHeader.onStartAnimator(this, height, height);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void startLoadmore() {
        notifyStateChanged(RefreshState.Loading);
        int height = refreshFooter == null ? footerHeight : refreshFooter.getView().getMeasuredHeight();
        animateSpinner(-height, null);
        if (refreshFooter != null) {
            refreshFooter.onStartAnimator(this, height, height);
        }
        if (loadmoreListener != null) {
            loadmoreListener.onLoadmore(this);
        }
    }

    private void moveBackLater(int delay) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                animateSpinner(0, RefreshState.None);
            }
        }, delay);
    }

    private void animateSpinner(int to, final RefreshState endState) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(spinner, to);
        animator.setDuration(ANIM_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                spinner = (Integer) animation.getAnimatedValue();
                if (spinner > 0 && headerHeight > 0) {
                    refreshHeader.onReleasing(spinner / (float) headerHeight, spinner, headerHeight, headerHeight);
                }
                applySpinner();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled && endState != null) {
                    notifyStateChanged(endState);
                }
            }
        });
        animator.start();
    }

    private void applySpinner() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(spinner);
        }
    }

    /**
     * A header or footer declared as a child in XML counts as content here, whereas the library
     * takes such a child as its header or footer; only setRefreshHeader and setRefreshFooter
     * install them in this stub.
     */
    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ((refreshHeader == null || child != refreshHeader.getView())
                    && (refreshFooter == null || child != refreshFooter.getView())) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = getContentView();
        int contentHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == content) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                contentHeight = child.getMeasuredHeight();
            } else {
                measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = getMeasuredHeight() - getPaddingBottom();
        View content = getContentView();
        if (content != null) {
            content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
        }
        if (refreshHeader != null) {
            View view = refreshHeader.getView();
            int height = view.getMeasuredHeight();
            view.layout(left, top - height, left + view.getMeasuredWidth(), top);
            if (height != headerHeight) {
                headerHeight = height;
                refreshHeader.onInitialized(kernel, height, height);
            }
        }
        if (refreshFooter != null) {
            View view = refreshFooter.getView();
            int height = view.getMeasuredHeight();
            view.layout(left, bottom, left + view.getMeasuredWidth(), bottom + height);
            if (height != footerHeight) {
                footerHeight = height;
                refreshFooter.onInitialized(kernel, height, height);
            }
        }
        applySpinner();
    }

    private boolean canPullDown(View content) {
        return enableRefresh && refreshHeader != null && (content == null || !content.canScrollVertically(-1));
    }

    private boolean canPullUp(View content) {
        return enableLoadmore && (content == null || !content.canScrollVertically(1));
    }

    /**
     * Starts a drag once the finger has moved past the touch slop towards an edge that can be
     * pulled.
     */
    private boolean startDragIfPulled(MotionEvent ev) {
        if (!dragging && state == RefreshState.None) {
            float dy = ev.getY() - downY;
            View content = getContentView();
            if (dy > touchSlop && canPullDown(content)) {
                dragging = true;
                pullingDown = true;
            } else if (dy < -touchSlop && canPullUp(content)) {
                dragging = true;
                pullingDown = false;
            }
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if ((disableContentWhenRefresh && state == RefreshState.Refreshing)
                || (disableContentWhenLoading && state == RefreshState.Loading)) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(ev);
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (startDragIfPulled(ev)) {
                    int offset = (int) ((ev.getY() - downY) * DRAG_RATE);
                    moveSpinner(pullingDown ? Math.max(0, offset) : Math.min(0, offset));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                }
                return true;
            default:
                return true;
        }
    }

    private void moveSpinner(int offset) {
        spinner = offset;
        applySpinner();
        if (pullingDown) {
            refreshHeader.onPullingDown(headerHeight > 0 ? offset / (float) headerHeight : 0, offset, headerHeight, headerHeight);
            notifyStateChanged(offset >= headerHeight ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
        } else {
            notifyStateChanged(-offset >= footerHeight ? RefreshState.ReleaseToLoad : RefreshState.PullToUpLoad);
        }
    }

    private void release() {
        if (state == RefreshState.ReleaseToRefresh) {
            startRefresh();
        } else if (state == RefreshState.ReleaseToLoad) {
            startLoadmore();
        } else {
            notifyStateChanged(pullingDown ? RefreshState.PullDownCanceled : RefreshState.PullUpCanceled);
            animateSpinner(0, RefreshState.None);
        }
    }
}
