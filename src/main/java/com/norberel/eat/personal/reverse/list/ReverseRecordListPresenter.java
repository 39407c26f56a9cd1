/*
 * Presenter for a list of reverse records. It loads the list through the personal request factory,
 * keeps the latest result in recordList, and turns user actions on a row index into cancel, delete
 * or confirm-receipt requests or screen launches. attachView and setParams must run before create,
 * because refresh calls the view and picks its endpoint from listType and orderId. Every request
 * is enqueued under mTag, so destroy can cancel all of them at once. After a successful cancel,
 * delete or confirm, refresh reloads the list so recordList and the view match the server again.
 */
package com.norberel.eat.personal.reverse.list;

import android.app.Activity;
import android.text.TextUtils;

import com.norberel.common.log.Logger;
import com.norberel.common.network.IRequestListener;
import com.norberel.common.network.RequestResult;
import com.norberel.common.network.SRetrofit;
import com.norberel.common.network.Status;
import com.norberel.common.util.ToastUtils;
import com.norberel.eat.R;
import com.norberel.eat.global.gotoo.StartModules;
import com.norberel.eat.global.net.SRequestFactory;
import com.norberel.eat.personal.domain.OutReverseRecordList;

import retrofit2.Call;

public final class ReverseRecordListPresenter implements ReverseListContract.ReverseListPresenter {
    private ReverseListContract.ReverseListView view;
    private Activity activity;
    /**
     * A value of 2 selects the per-order endpoint and always shows records. Any other value uses
     * the full list and can show the empty state.
     */
    private int listType;
    private long orderId;
    /**
     * Holds the last list delivered by refresh. It is null until the first response and after a
     * failed one. Index-based actions read rows from it, so an index must refer to the list the
     * view last showed.
     */
    private OutReverseRecordList recordList;

    /**
     * Tag shared by sendRequest and destroy. It is the simple class name, so every instance of
     * this class uses the same tag.
     */
    private final String mTag = getClass().getSimpleName();

    @Override
    public void attachView(ReverseListContract.ReverseListView view) {
        this.view = view;
    }

    public ReverseRecordListPresenter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setParams(int listType, long orderId) {
        this.listType = listType;
        this.orderId = orderId;
    }

    @Override
    public void create() {
        refresh();
    }

    @Override
    public void refresh() {
        // Loading is shown before the call, and every callback path below hides it first.
        showLoading();
        Call<RequestResult<OutReverseRecordList>> call;
        // list type 2 shows the records of a single order
        if (listType == 2) {
            call = SRequestFactory.createPersonal().getReverseRecordListByOrder(orderId);
        } else {
            call = SRequestFactory.createPersonal().getReverseRecordList();
        }
        sendRequest(call, new IRequestListener<OutReverseRecordList>() {
            @Override
            public void onSuccess(Call call, OutReverseRecordList data, Status status) {
                hideLoading();
                // Stored before the status check, so a response with a failed status still
                // replaces the previous list.
                recordList = data;
                if (status.isSuccess()) {
                    if (listType == 2) {
                        view.showRecords(data);
                    } else {
                        // For the full list, a null body or hasEmpty() shows the empty state. For
                        // type 2, data is passed on unchanged, even when it is null.
                        boolean empty = data == null || data.hasEmpty();
                        if (empty) view.showEmpty();
                        else view.showRecords(data);
                    }
                } else view.showError(status);

            }

            @Override
            public void onFailed(Call call, Status status, Throwable err) {
                hideLoading();
                recordList = null;
                // onFailed can still carry a success status. In that case type 2 shows a null list
                // and other types show the empty state, while recordList stays cleared.
                if (status.isSuccess()) {
                    if (listType == 2) {
                        view.showRecords(null);
                    } else {
                        view.showEmpty();
                    }
                } else view.showError(status);
            }
        });
    }

    @Override
    public void cancelReturnApply(int index) {
        showLoading();
        // Precondition: recordList must hold a row at index, because it is read here without a
        // null or empty check.
        OutReverseRecordList.ReverseRecord currData = recordList.reverseList.get(index);
        Call<RequestResult<Object>> call = SRequestFactory.createPersonal()
                .cancelReverseRecord(currData.reverseId);
        sendRequest(call, new IRequestListener<Object>() {
            @Override
            public void onSuccess(Call call, Object data, Status status) {
                hideLoading();
                // Both callbacks handle a success status the same way: notify the view, show a
                // toast, then refresh to reload the list.
                if (status.isSuccess()) {
                    if (view != null) view.onCancelSuccess();
                    ToastUtils.showToast(activity, R.string.reverse_cancel_succ);
                    refresh();
                } else {
                    ToastUtils.showToast(activity, R.string.cancel_failed_retry);
                }
            }

            @Override
            public void onFailed(Call call, Status status, Throwable err) {
                hideLoading();
                if (status.isSuccess()) {
                    if (view != null) view.onCancelSuccess();
                    ToastUtils.showToast(activity, R.string.reverse_cancel_succ);
                    refresh();
                } else {
                    ToastUtils.showToast(activity, R.string.cancel_failed_retry);
                }
            }
        });
    }

    @Override
    public void deleteReturnApply(int index) {
        // Returns before showing loading when there is no list or it reports empty. An
        // out-of-range index still throws from get.
        if (recordList == null || recordList.hasEmpty()) return;
        showLoading();
        OutReverseRecordList.ReverseRecord currData = recordList.reverseList.get(index);
        Call<RequestResult<Object>> call = SRequestFactory.createPersonal()
                .deleteReverseRecord(currData.reverseId);
        sendRequest(call, new IRequestListener<Object>() {
            @Override
            public void onSuccess(Call call, Object data, Status status) {
                hideLoading();
                if (status.isSuccess()) {
                    if (view != null) view.onDeleteSuccess();
                    ToastUtils.showToast(activity, R.string.reverse_delete_succ);
                    refresh();
                } else {
                    ToastUtils.showToast(activity, R.string.reverse_delete_failed);
                }
            }

            @Override
            public void onFailed(Call call, Status status, Throwable err) {
                hideLoading();
                if (status.isSuccess()) {
                    if (view != null) view.onDeleteSuccess();
                    ToastUtils.showToast(activity, R.string.reverse_delete_succ);
                    refresh();
                } else {
                    ToastUtils.showToast(activity, R.string.reverse_delete_failed);
                }
            }
        });
    }

    @Override
    public void startNewApply() {
        // A record counts as active when its reverseStatus is below 1200 and is none of -300,
        // -301, -100 or -200. For example, 1100 blocks a new apply, while 1200 or -100 does not.
        // One active record is enough, so the loop stops at the first one.
        boolean hasActiveApply = false;
        if (recordList != null && recordList.reverseList != null && !recordList.reverseList.isEmpty()) {
            for (int i = 0; i < recordList.reverseList.size(); i++) {
                OutReverseRecordList.ReverseRecord record = recordList.reverseList.get(i);
                if (record.reverseStatus < 1200
                        && record.reverseStatus != -300
                        && record.reverseStatus != -301
                        && record.reverseStatus != -100
                        && record.reverseStatus != -200
                        ) {
                    hasActiveApply = true;
                    break;
                }
            }
        }
        // With an active record only a tip is shown. Otherwise the fill screen opens for orderId,
        // which only setParams sets.
        if (hasActiveApply) {
            ToastUtils.showToast(activity, R.string.apply_records_tips);
        } else {
            StartModules.startReverseFill(activity, orderId, StartModules.REQUESTCODE_NORESULT);
        }

    }

    @Override
    public void retryApply(int index) {
        if (recordList != null && !recordList.hasEmpty()) {
            OutReverseRecordList.ReverseRecord currData = recordList.reverseList.get(index);
            // Retry uses the record's own orderId, not the presenter's orderId.
            StartModules.startReverseService(activity, currData.orderId, StartModules.REQUESTCODE_NORESULT);
        }
    }

    @Override
    public void openItemDetail(int index) {
        if (recordList != null && !recordList.hasEmpty()) {
            OutReverseRecordList.ReverseRecord currData = recordList.reverseList.get(index);
            StartModules.startReverseDetail(activity, currData.reverseId, StartModules.REQUESTCODE_NORESULT);
        } else {
            // Without a usable list the tap is only logged.
            printLog(" startReverseDetail mCurrData = " + recordList);
        }
    }

    @Override
    public void confirmReceipt(int index) {
        if (recordList != null && !recordList.hasEmpty()) {
            view.showLoading();
            OutReverseRecordList.ReverseRecord currData = recordList.reverseList.get(index);
            Call<RequestResult<Object>> call = SRequestFactory.createPersonal()
                    .reverseConfirmReceipt(currData.reverseId);
            sendRequest(call, new IRequestListener<Object>() {
                @Override
                public void onSuccess(Call call, Object data, Status status) {
                    // Both callbacks go to handleReceiptResult, so the outcome depends on status
                    // alone.
                    handleReceiptResult(status);
                }

                @Override
                public void onFailed(Call call, Status status, Throwable err) {
                    handleReceiptResult(status);
                }
            });
        } else {
            printLog(" confirmReceipt mCurrData = " + recordList);
        }
    }

    protected void handleReceiptResult(Status status) {
        view.hideLoading();
        if (status.isSuccess()) {
            refresh();
            ToastUtils.showToast(activity, R.string.confirm_receipt_succ);
        } else {
            // Uses the server's first message when there is one, and falls back to the local
            // failure string when it is null or empty.
            String text = status.getFirstMsg();
            if (TextUtils.isEmpty(text))
                text = activity.getString(R.string.confirm_receipt_failed);
            ToastUtils.showToast(activity, text);
        }
    }

    private void showLoading() {
        view.showLoading();
    }

    private void hideLoading() {
        view.hideLoading();
    }

    private void printLog(String info) {
        Logger.i(getClass().getSimpleName(), info);
    }

    @Override
    public void destroy() {
        // Cancels the calls enqueued under mTag. The view reference is left as it is.
        SRetrofit.get().cancelCalls(mTag);
    }

    private <T> void sendRequest(Call<RequestResult<T>> call, IRequestListener<T> listener) {
        // Every request in this presenter passes through here, so each one carries mTag.
        SRetrofit.get().enqueue(mTag, call, listener);
    }
}
