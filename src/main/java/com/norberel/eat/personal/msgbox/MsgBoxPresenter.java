/*
 * Loads the message list 20 items per page and marks messages read, reporting results to the
 * attached MsgBoxView. create and refresh restart from page 1, loadMore requests the next page
 * while hasMore allows it, and retry repeats whichever of these was last started. The shared
 * isRefresh flag decides whether a response replaces or extends the list, and whether the refresh
 * or the load-more animation is ended. Every request is enqueued under TAG so destroy can cancel
 * them together.
 */
package com.norberel.eat.personal.msgbox;

import com.norberel.common.network.IRequestListener;
import com.norberel.common.network.RequestResult;
import com.norberel.common.network.SRetrofit;
import com.norberel.common.network.Status;
import com.norberel.eat.global.net.SRequestFactory;
import com.norberel.eat.personal.domain.InMsgRead;
import com.norberel.eat.personal.domain.OutMsgList;
import com.norberel.eat.store.domain.MultiPage;

import java.util.List;

import retrofit2.Call;

/**
 * @description: 消息盒子
 **/
public final class MsgBoxPresenter implements MsgBoxContract.Presenter {
    MsgBoxContract.MsgBoxView view;
    /**
     * Tag under which every request is enqueued and later cancelled in destroy.
     */
    private final String TAG = getClass().getSimpleName();


    // 分页信息
    MultiPage.MultiPageParams pagination;
    //消息列表的页码
    int page = 1;
    //是否是刷新消息列表
    boolean isRefresh = true;

    @Override
    public void attachView(MsgBoxContract.MsgBoxView mvpView) {
        this.view = mvpView;
    }

    @Override
    public void create() {
        //从第一页加载消息列表
        reload(true);
    }

    @Override
    public void destroy() {
        //当MsgBoxActivity销毁时，取消所有的网络请求
        SRetrofit.get().cancelCalls(TAG);
    }

    @Override
    public void refresh() {
        // Pull-to-refresh path: the same as create but without the loading dialog.
        reload(false);
    }

    @Override
    public void loadMore() {
        loadNextPage(false);
    }

    @Override
    public boolean hasMore() {
        return hasMore(page);
    }

    @Override
    public void retry() {
        // Retries show the loading dialog on either path.
        if (isRefresh) {
            reload(true);
        } else {
            loadNextPage(true);
        }
    }

    private void reload(boolean showLoading) {
        isRefresh = true;
        page = 1;
        requestMsgList(page, showLoading);
    }

    private void loadNextPage(boolean showLoading) {
        boolean b = hasMore(page);
        if (b) {
            isRefresh = false;
            // page is advanced before the request; onFailed moves it back so a retry asks for the
            // same page.
            requestMsgList(++page, showLoading);
        } else {
            view.finishLoadMore();
        }
    }

    /**
     * 尚无分页信息，或已加载的条数少于总条数时返回真
     */
    private boolean hasMore(int page) {
        // Before any successful list response there is no paging data, so more pages are assumed.
        if (pagination == null) {
            return true;
        }
        int totalCount = pagination.getTotalCount();
        // Uses the fixed page size of 20. With 45 messages, page 2 gives 40 < 45, so page 3 is
        // allowed; page 3 gives 60, so loading stops.
        return page * 20 < totalCount;
    }

    @Override
    public void markRead(final int position, final InMsgRead inMsgRead) {
        Call<RequestResult<Object>> call = SRequestFactory.createPersonal().setMsgRead(inMsgRead);
        enqueue(call, new IRequestListener<Object>() {
            @Override
            public void onSuccess(Call<RequestResult<Object>> call, Object data, Status status) {
                // Only a successful reply updates the row; after a failure the item stays unread,
                // so a later tap sends the request again.
                if (status != null && status.isSuccess()) {
                    inMsgRead.getId();
                    view.markRead(position);
                }
            }

            @Override
            public void onFailed(Call<RequestResult<Object>> call, Status status, Throwable e) {

            }
        });
    }

    /**
     * 端发送到服务器的 加载消息列表的请求
     */
    private void requestMsgList(final int page, final boolean showLoading) {
        if (showLoading) {
            view.showLoading();
        }
        Call<RequestResult<OutMsgList>> call = SRequestFactory.createPersonal().getMsgList(page, 20);
        enqueue(call, new IRequestListener<OutMsgList>() {
            @Override
            public void onSuccess(Call<RequestResult<OutMsgList>> call, OutMsgList data, Status status) {
                if (showLoading) {
                    view.hideLoading();
                }
                // The empty view and the running animation are cleared before the result is
                // examined, so each branch below starts from a plain list state.
                view.hideEmpty();
                if (isRefresh) {
                    view.finishRefresh();
                } else {
                    view.finishLoadMore();
                }
                if (status != null && status.isSuccess()) {
                    if (data == null) {
                        view.showEmpty();
                    } else {
                        // Paging data is replaced on every non-null successful reply, so hasMore
                        // follows the server's current total.
                        pagination = data.getBasePagination();
                        List<OutMsgList.MsgInfo> list = data.getList();
                        if (list == null || list.isEmpty()) {
                            view.showEmpty();
                        } else {
                            view.showMsgList(list, isRefresh);
                        }
                    }
                } else {
                    view.showError(status);
                }
            }

            @Override
            public void onFailed(Call<RequestResult<OutMsgList>> call, Status status, Throwable e) {
                if (showLoading) {
                    view.hideLoading();
                }
                view.showError(status);
                //如果不是刷新
                if (!isRefresh) {
                    // Undoes the increment from loadNextPage without going below 1, so the next
                    // retry or load-more requests the failed page again.
                    MsgBoxPresenter.this.page--;
                    //下次要加载的消息的页面应该至少是1
                    if (MsgBoxPresenter.this.page <= 0) {
                        MsgBoxPresenter.this.page = 1;
                    }
                    //结束加载更多
                    view.finishLoadMore();
                } else {
                    //完成刷新
                    view.finishRefresh();
                }
            }
        });
    }

    private <T> void enqueue(Call<RequestResult<T>> call, IRequestListener<T> listener) {
        SRetrofit.get().enqueue(TAG, call, listener);
    }
}
