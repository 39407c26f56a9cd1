/*
 * A SmartRefreshLayout that builds its own content: a full-size RecyclerView, an EatHeader with no
 * close delay and an EatTextFooter, and it blocks touches on the content while refreshing or
 * loading. The base layout's load-more listener is a fixed wrapper that first calls the caller's
 * listener and then updates the footer: with openTip set it shows the bottom tip text, otherwise
 * the loading indicator. State changes are also passed to one optional RefreshStateListener.
 */
package com.norberel.eat.widget.smartrefresh;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.norberel.eat.R;

/**
 * 用于存放Recyclerview的SmartRefreshLayout布局
 */
public class RecySmartRefreshLayout extends SmartRefreshLayout {

    private RecyclerView recyclerView;
    private EatTextFooter footer;

    private OnLoadmoreListener loadMoreListener;
    private RefreshStateListener refreshStateListener;
    private TipOpenListener tipOpenListener;

    private String bottomTip;

    private boolean openTip;

    public RecySmartRefreshLayout(Context context) {
        this(context, null);
    }

    public RecySmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecySmartRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The list is created here rather than read from XML, so callers reach it through
        // getRecyclerView() to set its adapter and layout manager.
        RecyclerView recyclerView = new RecyclerView(getContext());
        ViewGroup.LayoutParams recyclerViewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutParams(recyclerViewParams);
        this.recyclerView = recyclerView;

        addView(recyclerView);

        EatHeader headerView = new EatHeader(getContext());
        headerView.setAnimResId(R.drawable.refresh_anim);
        // 0 makes the layout close the header as soon as refreshing finishes, instead of after the
        // header's default 100 ms.
        headerView.setDelayTime(0);
        setRefreshHeader(headerView);
        setDisableContentWhenRefresh(true);
        setDisableContentWhenLoading(true);

        EatTextFooter footerView = new EatTextFooter(getContext());
        setRefreshFooter(footerView);
        this.footer = footerView;

        // Registered through super, so the base layout always keeps this wrapper. The overridden
        // setOnLoadmoreListener(...) below only stores the caller's listener, which this wrapper
        // then calls.
        super.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public final void onLoadmore(RefreshLayout refreshLayout) {
                if (null != loadMoreListener) {
                    // The caller's listener runs first; when none is set, the wrapper goes
                    // straight to the footer update.
                    loadMoreListener.onLoadmore(refreshLayout);
                }
                // TextUtils.isEmpty covers both null and "", so with no setBottomTip call and
                // openTip true the footer shows the no_more_data string.
                String tip = bottomTip;
                if (TextUtils.isEmpty(tip)) {
                    tip = getContext().getString(R.string.no_more_data);
                }
                if (openTip) {
                    if (null != footer) {
                        if (footer.tipText != null) {
                            footer.tipText.setText(tip);
                            footer.tipText.setVisibility(VISIBLE);
                        }
                    }
                } else {
                    if (null != footer) {
                        if (footer.loadingView != null) {
                            footer.loadingView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    @NonNull
    @Override
    public final SmartRefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        // The listener is only stored for the wrapper to call, and the wrapper stays registered
        // with the base layout, so passing null just stops the forwarding. Returns this so calls
        // can be chained.
        this.loadMoreListener = listener;
        return this;
    }

    /**
     * 到底提示状态监听
     */
    interface TipOpenListener {

    }

    public void setTipOpenListener(TipOpenListener tipOpenListener) {
        this.tipOpenListener = tipOpenListener;
    }

    /**
     * Read on each load-more: true shows the tip text, false shows the loading indicator.
     */
    public void setOpenTip(boolean openTip) {
        this.openTip = openTip;
    }


    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setBottomTip(String bottomTip) {
        this.bottomTip = bottomTip;
    }

    /**
     * 刷新过程监听
     */
    public void setOnRefreshStateChangeListener(RefreshStateListener listener) {
        refreshStateListener = listener;
    }

    /**
     * 下拉状态变化
     *
     * @param newState 当前状态
     */
    @Override
    protected final void notifyStateChanged(@NonNull RefreshState newState) {
        // Base handling runs first, then the listener gets the already-applied state.
        super.notifyStateChanged(newState);

        if (refreshStateListener != null) {
            refreshStateListener.onRefreshStateChanged(newState);
        }
    }
}
