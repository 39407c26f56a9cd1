/*
 * Shows the paged message box list and relays user actions to the presenter. initLayout wires a
 * pull-to-refresh RecyclerView to a MsgBoxAdapter, then attaches and starts a MsgBoxPresenter. The
 * presenter's network callbacks come back through the MsgBoxView methods here to append or replace
 * items, show the empty or error view, and end the refresh or load-more animation. Tapping an
 * unread item goes from the adapter to readListener, then presenter.markRead, then
 * markRead(position), which flags the cached item. Releasing the screen cancels pending requests
 * and posts a MessageReadEvent.
 */
package com.norberel.eat.personal.msgbox;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.norberel.base.BaseActivity;
import com.norberel.common.network.Status;
import com.norberel.common.widget.recycler.DividerDecoration;
import com.norberel.eat.R;
import com.norberel.eat.global.event.MessageReadEvent;
import com.norberel.eat.global.status.EmptyView;
import com.norberel.eat.personal.domain.InMsgRead;
import com.norberel.eat.personal.domain.OutMsgList.MsgInfo;
import com.norberel.eat.widget.smartrefresh.RecySmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 消息盒子
 **/
public class MsgBoxActivity extends BaseActivity implements OnLoadmoreListener, OnRefreshListener, MsgBoxContract.MsgBoxView {
    private EmptyView emptyView;
    private RecySmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private DividerDecoration itemDecoration;
    private MsgBoxAdapter adapter;

    private MsgBoxContract.Presenter presenter;
    /**
     * Backing list shared with the adapter; it stays null until the first page arrives, when
     * showMsgList creates it and hands it to the adapter.
     */
    private List<MsgInfo> msgList;
    /**
     * Called by the adapter when an unread item is tapped; turns the message id into a read
     * request and keeps the position so the reply can update that row.
     */
    MsgBoxAdapter.MsgReadListener readListener = new MsgBoxAdapter.MsgReadListener() {
        @Override
        public void onRead(int position, long id) {
            if (presenter != null) {
                presenter.markRead(position, new InMsgRead(id));
            }
        }
    };

    @Override
    public void onResult(MsgBoxContract.Presenter mvpView) {

    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_msgbox);
        setTitle(R.string.msgbox_title);

        refreshLayout = (RecySmartRefreshLayout) findViewById(R.id.msgbox_recy);
        recyclerView = refreshLayout.getRecyclerView();

        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        itemDecoration = new DividerDecoration(this);
        itemDecoration.useOrderDivider();
        recyclerView.addItemDecoration(itemDecoration);

        // msgList is still null at this point, so the adapter starts with zero items until
        // showMsgList supplies the list.
        adapter = new MsgBoxAdapter(this, msgList, readListener);
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadmoreListener(this);
        refreshLayout.setBottomTip(getString(R.string.nomore_msg));
        // attachView must come before create, because create immediately requests the first page
        // and calls showLoading on the view.
        presenter = new MsgBoxPresenter();
        presenter.attachView(this);
        presenter.create();
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        hideLoadingDialog();
    }

    @Override
    public void showEmpty() {
        // A ViewStub can be inflated only once and leaves the hierarchy afterwards, so the
        // inflated view is cached here and shared with showError.
        if (emptyView == null) {
            ViewStub stub = findViewById(R.id.msgbox_empty_stub);
            if (stub != null) {
                View emptyBody = stub.inflate();
                emptyView = new EmptyView(this, emptyBody);
            }
        }
        if (emptyView != null) {
            emptyView.reset();
            emptyView.setImageRes(R.drawable.empty_msgbox);
            emptyView.setImageTopMargin(44);
            emptyView.setSubImageRes(R.drawable.empty_msgbox_sub);
            emptyView.setSubImageTopMargin(7);
            emptyView.show();
        }
    }

    @Override
    public void showError(Status status) {
        if (emptyView == null) {
            ViewStub stub = findViewById(R.id.msgbox_empty_stub);
            if (stub != null) {
                View emptyBody = stub.inflate();
                emptyView = new EmptyView(this, emptyBody);
            }
        }
        if (emptyView != null) {
            // The action button calls presenter.retry, which repeats either the first-page reload
            // or the failed next-page request, depending on which was last started.
            emptyView.showStatus(status, new EmptyView.ActionListener() {
                @Override
                public void onAction() {
                    if (presenter != null) {
                        presenter.retry();
                    }
                }
            });
        }
    }

    @Override
    public void hideEmpty() {
        if (emptyView != null) {
            emptyView.hide();
        }
    }

    @Override
    public void showMsgList(List<MsgInfo> msgs, boolean isFresh) {
        if (msgList == null) {
            msgList = new ArrayList<>();
        }

        if (adapter == null) {
            adapter = new MsgBoxAdapter(this, msgList, readListener);
        }

        // A refresh replaces the list and otherwise items are appended; for example, page 1 with
        // 20 items followed by page 2 with 20 items leaves 40.
        if (isFresh) {
            msgList.clear();
        }

        msgList.addAll(msgs);
        // Reassigned because the adapter may have been built with a null list in initLayout.
        adapter.msgList = msgList;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void markRead(int position) {
        // Ignores positions past the end, such as when the list was reloaded with fewer items
        // after the tap.
        if (msgList != null && msgList.size() > position) {
            if (msgList.get(position) != null) {
                msgList.get(position).setRead(true);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void finishRefresh() {
        refreshLayout.finishRefresh();
    }

    @Override
    public void finishLoadMore() {
        refreshLayout.finishLoadmore();
    }

    // 加载更多
    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // Passes true to setOpenTip when the presenter reports no further page, before asking it
        // to load; in that case loadMore just ends the load-more state.
        this.refreshLayout.setOpenTip(!presenter.hasMore());
        presenter.loadMore();
    }

    // 下拉刷新
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        presenter.refresh();
    }

    @Override
    protected void releaseResources() {
        if (presenter != null) {
            presenter.destroy();
        }
        // A MessageReadEvent is posted whenever this screen is released, whether or not anything
        // was marked read.
        EventBus.getDefault().post(new MessageReadEvent());
    }
}
