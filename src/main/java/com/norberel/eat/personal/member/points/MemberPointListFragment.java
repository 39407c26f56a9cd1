/*
 * Shows one paged list of point records, whose kind is chosen by the "points_list_type" argument.
 * The presenter is created in onViewCreated with parameters (1, listType). The first page is
 * requested when the page first becomes visible, and further pages come from the load-more
 * gesture. Pull-to-refresh is switched off. showPoints either replaces or appends rows in a list
 * shared with the adapter. showError fills a lazily inflated empty view with either an
 * empty-result message or a retry control.
 */
package com.norberel.eat.personal.member.points;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ListView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.norberel.base.BaseFragment;
import com.norberel.common.network.Status;
import com.norberel.eat.R;
import com.norberel.eat.entry.EntryUtil;
import com.norberel.eat.global.status.EmptyView;
import com.norberel.eat.personal.domain.OutMmbPointListData;
import com.norberel.eat.widget.smartrefresh.EatHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the points list, chosen by the "points_list_type" argument. It loads on first
 * becoming visible, and onLoadmore asks the presenter for more rows.
 */
public class MemberPointListFragment extends BaseFragment implements OnLoadmoreListener,
        OnRefreshListener, MemberPointsContract.MemberPointListView {

    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private EmptyView emptyView;

    private MemberPointsAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so changing it and calling
     * notifyDataSetChanged updates the rows.
     */
    private List<OutMmbPointListData.OutPointModel> pointList;
    private MemberPointsContract.MemberPointsPresenter presenter;

    /**
     * 0 selects the empty-state style with an image and a button; any other value shows only a
     * tip. The value is also passed to the adapter.
     */
    private int listType;

    @Override
    protected final View createContentView(final LayoutInflater inflater, final ViewGroup container) {
        return inflater.inflate(R.layout.fragment_mmb_points_list_md, null);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View rootView = getView();
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.mmb_points_list_refresh);
        listView = rootView.findViewById(R.id.mmb_points_list_lv);

        //加入自己的头部刷新页面
        EatHeader lHead = new EatHeader(this.getContext());
        lHead.setAnimResId(R.drawable.refresh_anim);
        // A zero delay makes the header finish its animation without waiting.
        lHead.setDelayTime(0);
        refreshLayout.setRefreshHeader(lHead);
        // Pull-to-refresh is off, which is why onRefresh is empty; only load-more is active.
        refreshLayout.setEnableRefresh(false);
        // While a refresh or load is running the content ignores touches, so rows cannot be tapped
        // mid-load.
        refreshLayout.setDisableContentWhenRefresh(true);
        refreshLayout.setDisableContentWhenLoading(true);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadmoreListener(this);

        // getArguments() must be non-null here; a missing key gives type 0.
        listType = getArguments().getInt("points_list_type", 0);

        MemberPointsContract.MemberPointsPresenter listPresenter = new MemberPointsPresenterImpl();
        listPresenter.attachView(this);
        listPresenter.setParams(1, listType);
        listPresenter.create();
        presenter = listPresenter;
    }

    /**
     * 第一次显示就要加载此页面
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // adapter stays null until a non-empty page arrives, so an empty first result makes the
        // next showing try again. presenter is null before onViewCreated, so a hint that arrives
        // earlier loads nothing.
        if (isVisibleToUser && adapter == null && presenter != null) {
            presenter.refreshList();
        }
    }

    /**
     * Lets callers outside this fragment restart the list from its first page.
     */
    public final void reloadList() {
        if (presenter != null) {
            presenter.refreshList();
        }
    }

    @Override
    public final void clearError() {
        showLoadingDialog();
    }

    @Override
    public final void hideLoading() {
        hideLoadingDialog();
    }

    @Override
    public final void onRefresh(final RefreshLayout refreshLayout) {
    }

    @Override
    public final void onLoadmore(final RefreshLayout refreshLayout) {
        // Not null-checked: the listener is attached in onViewCreated, which also sets presenter
        // before any gesture can happen.
        presenter.loadMore();
    }

    @Override
    public final void finishLoadMore() {
        //完成加载内容
        refreshLayout.finishLoadmore();
    }

    @Override
    public final void showError(final Status status) {
        // The stub replaces itself when inflated and cannot be found again, so the EmptyView is
        // created once and cached.
        if (emptyView == null) {
            View rootView = getView();
            if (rootView != null) {
                ViewStub stub = rootView.findViewById(R.id.mmb_points_list_stub);
                if (stub != null) {
                    emptyView = new EmptyView(getContext(), stub.inflate());
                }
            }
        }
        if (emptyView != null) {
            // Resetting first keeps margins and texts from an earlier state from carrying into
            // this one.
            emptyView.reset();
            // A successful status arriving here is treated as an empty result rather than a
            // failure.
            if (status.isSuccess()) {
                if (listType == 0) {
                    emptyView.setSubTipTopMargin(25);
                    emptyView.setActionTopMargin(45);

                    emptyView.setImageRes(R.drawable.mmb_points_empty);
                    emptyView.setImageTopMargin(40);
                    emptyView.setSubTipText(R.string.no_points_tip);
                    emptyView.setActionText(R.string.go_stroll);
                    emptyView.setActionListener(new EmptyView.ActionListener() {
                        @Override
                        public void onAction() {
                            trackEventWithLabel("ClickCreditsButton", "GuangGuang");
                            EntryUtil.goToMain(getContext());
                        }
                    });
                } else {
                    emptyView.setSubTipTopMargin(100);
                    emptyView.setSubTipText(R.string.no_points_out_tip);
                }
                emptyView.show();
            } else if (status.isResponseFailed() || status.isNoNet()) {
                // 刷新网络
                emptyView.setActionTopMargin(20);
                emptyView.showStatus(status, new EmptyView.ActionListener() {
                    @Override
                    public void onAction() {
                        if (presenter != null) {
                            presenter.refreshList();
                        }
                    }
                });
            }
        }
    }

    @Override
    public final void showLoading() {
        // Hides the empty or error state so the list area shows while loading.
        if (emptyView != null) {
            emptyView.hide();
        }
    }

    /**
     * 显示积分列表数据
     *
     * @param refresh 如果是刷新的请求
     */
    @Override
    public final void showPoints(final OutMmbPointListData pointListData, final boolean refresh) {
        // A null or empty page leaves the list unchanged, so an empty load-more page does not
        // clear the rows already shown.
        if (null != pointListData) {
            if (pointListData.getPageList() != null
                    && !pointListData.getPageList().isEmpty()) {
                List<OutMmbPointListData.OutPointModel> list = pointListData.getPageList();
                if (pointList == null) {
                    pointList = new ArrayList<>();
                }
                // 刷新
                if (refresh && !pointList.isEmpty()) {
                    pointList.clear();
                }
                pointList.addAll(list);
                if (adapter == null) {
                    // type is set before setAdapter so the adapter knows the list kind when the
                    // first rows are drawn.
                    adapter = new MemberPointsAdapter(getContext(), pointList);
                    adapter.type = listType;
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public final void onResult(final MemberPointsContract.MemberPointsPresenter obj) {
        presenter = obj;
    }

    @Override
    protected final void releaseViews() {
        // The presenter is destroyed, and any receivers registered by the empty view are
        // unregistered along with the views.
        if (presenter != null) {
            presenter.destroy();
        }
        if (emptyView != null) {
            emptyView.unregisterReceivers();
        }
    }


}
