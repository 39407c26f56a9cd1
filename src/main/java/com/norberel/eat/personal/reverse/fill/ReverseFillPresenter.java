/*
 * Runs a reverse-order form: it loads the fill for one order, keeps the photo list and the
 * selection state in step with the view, and sends the finished request to the model. The screen
 * must call setOrderId before create(), because create() starts loadReverseFill with the current
 * orderId. create() then builds a fresh ReverseFillState, registers the ForwardingObserver on its
 * listener and hands the state to the view, so changes made through the state reach the view. A
 * successful load stores reverseFill. The photo, removal and submit paths read it and do nothing
 * until it is set. Each model call shows loading first and hides it in its callback.
 */
package com.norberel.eat.personal.reverse.fill;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.Observable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.norberel.common.analytics.Analytics;
import com.norberel.common.network.Status;
import com.norberel.eat.R;
import com.norberel.eat.global.net.StatusCode;
import com.norberel.eat.location.photo.Photo;
import com.norberel.eat.personal.domain.InReverseAmount;
import com.norberel.eat.personal.domain.InReverseFill;
import com.norberel.eat.personal.domain.OutRFUpload;
import com.norberel.eat.personal.domain.OutReverseAmount;
import com.norberel.eat.personal.domain.OutReverseFill;
import com.norberel.eat.personal.domain.ReverseOrderItem;
import com.norberel.eat.personal.reverse.fill.state.ReverseFillState;

import java.io.File;
import java.util.List;

/**
 * Implements ReverseFillContract.ReverseFillPresenter and works through the object held in `view`.
 * attachView and setModel must run before create(), because create() uses both at once.
 */
public final class ReverseFillPresenter implements ReverseFillContract.ReverseFillPresenter {

    /**
     * Set by attachView. Every view call here assumes it is non-null, and the callbacks also read
     * it when they run after the request completes.
     */
    ReverseFillContract.ReverseFillView view;

    /**
     * Receives every network request (load, upload, remove, apply, confirm receipt, amount) and is
     * the only object released in destroy().
     */
    ReverseFillContract.ReverseFillModel interactor;

    /**
     * One instance for the presenter's lifetime. create() registers it on each new state's
     * listener.
     */
    private ForwardingObserver observer = new ForwardingObserver();
    /**
     * Owned and filled by the view through setPhotos. The presenter only reads its size, for the
     * six-photo cap and the image check on submit.
     */
    private List<Photo> photos;
    /**
     * Written only when a load succeeds with at least one item. It supplies the reverse id, order
     * id, address, consignee and store id for later requests.
     */
    OutReverseFill reverseFill;
    /**
     * Read by loadReverseFill, confirmReceipt and loadReverseAmount. It stays 0 until setOrderId
     * runs.
     */
    long orderId;

    /**
     * Null until create() runs. loadReverseAmount is the only method here that checks for this.
     */
    private ReverseFillState state;

    /**
     * Used for the content resolver when reading photo paths, and for the analytics event on a
     * successful apply.
     */
    Context mContext;

    @Override
    public void attachView(ReverseFillContract.ReverseFillView view) {
        this.view = view;
    }

    @Override
    public void setModel(ReverseFillContract.ReverseFillModel model) {
        this.interactor = model;
    }

    public ReverseFillPresenter(Context cx) {
        this.mContext = cx;
    }

    /**
     * Builds the selection state, links it to the view and starts the first load. Calling it again
     * replaces the state and registers the same observer on the new one.
     */
    @Override
    public void create() {

        state = new ReverseFillState();
        state.listener.registerObserver(observer);

        // The view gets the state before the load starts, so the form can show it while loading.
        view.setFillState(state);
        loadReverseFill();
    }

    @Override
    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }

    @Override
    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    /**
     * Forwards the check-all request only after a reverse type is chosen. Otherwise it is ignored.
     * state must already exist, so create() has to run first.
     */
    @Override
    public void setAllChecked(boolean allChecked) {
        if (state.hasReverseType()) {
            view.setAllItemsChecked(allChecked);
        }
    }

    /**
     * Passes each state change straight to the matching view method, with no filtering.
     */
    private final class ForwardingObserver extends StateListener {

        @Override
        public void onReverseTypeChanged() {
            view.onReverseTypeChanged();
        }

        @Override
        public void onRefundTypeChanged() {
            view.onRefundTypeChanged();
        }

        @Override
        public void onAllCheckedChanged(boolean allChecked) {
            view.showAllChecked(allChecked);
        }
    }

    /**
     * Resets the screen to loading, then shows either the content or an error from the callback.
     * It can be called again to retry.
     */
    @Override
    public void loadReverseFill() {
        view.hideContent();
        view.showLoading();
        view.hideError();
        // The fill is kept only when the status is a success and the item list is non-empty.
        // Otherwise reverseFill keeps its old value (null on the first load), and onPhotoPicked,
        // removePhoto and submitApply then return early.
        interactor.getReverseFill(orderId, new ReverseFillContract.ReverseFillModel.FillCallback() {

            @Override
            public void onFillLoaded(Status status, OutReverseFill reverseFill) {

                // Loading is hidden first in all three outcomes.
                view.hideLoading();

                if (status.isSuccess() && reverseFill != null) {

                    List<ReverseOrderItem> items = reverseFill.getReserveOrderItemList();

                    // A success with an empty or null item list is treated as an error, and the
                    // success status itself is passed to showError.
                    if (items != null && items.size() > 0) {

                        ReverseFillPresenter.this.reverseFill = reverseFill;

                        view.showFill(reverseFill);
                        view.showOrderItems(items);
                        view.showContent();

                    } else {
                        view.hideContent();
                        view.showError(status);
                    }
                } else {
                    view.hideContent();
                    view.showError(status);
                }
            }
        });
    }

    /**
     * openGalleryOrCamera receives 1 from this method and 0 from pickFromAlbum.
     */
    @Override
    public void takePhoto() {
        view.openGalleryOrCamera(1);
    }

    @Override
    public void chooseReason() {
        view.showReasonPopup();
    }

    @Override
    public void pickFromAlbum() {
        view.openGalleryOrCamera(0);
    }

    @Override
    public void openPhotoPicker() {
        view.showPhotoSelectPopup();
    }

    /**
     * Turns the picked URI into a local file path, checks it, then uploads it against the current
     * reverse id. The view receives the path and the result.
     */
    @Override
    public void onPhotoPicked(Uri uri) {

        // Nothing happens, and no toast is shown, until a fill has loaded.
        if (reverseFill == null) {
            return;
        }

        // Caps the list at six photos. A null list, where setPhotos was never called, counts as
        // full.
        if (photos == null || photos.size() >= 6) {
            view.showToast(R.string.rf_photo_max_tip);
            return;
        }

        ContentResolver cr = mContext.getContentResolver();
        String path = "";
        if (uri != null) {
            String u = uri.toString();
            if (!TextUtils.isEmpty(u)) {
                if (u.toLowerCase().startsWith("file://")) {
                    path = u.replace("file://", "");
                } else if (u.toLowerCase().startsWith("content://")) {
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    Cursor cursor = cr.query(uri, filePathColumn, null, null, null);
                    if (cursor != null) {
                        try {
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            if (cursor.moveToFirst() && columnIndex >= 0) {
                                path = cursor.getString(columnIndex);
                            }
                        } finally {
                            // Closing in finally releases the cursor even if the read throws.
                            cursor.close();
                        }
                    }

                } else if (u.toLowerCase().startsWith("/storage")) {
                    File f = new File(u);
                    if (f.exists()) {
                        path = u;
                    }
                }
            }
        }
        // Only paths ending in jpeg, jpg or png go on. The test is case-sensitive, so a path
        // ending in ".JPG" gets the error toast.
        if (TextUtils.isEmpty(path) || (!path.endsWith("jpeg") && !path
                .endsWith("jpg") && !path.endsWith("png"))) {
            view.showToast(R.string.rf_photo_error_tip);
            return;
        }
        // Paired with hideLoading in the callback. Every rejection above returns before this, so
        // nothing is left selected on those paths.
        view.showLoading();

        // Copied into a final local so the callback can pass the same path back to the view with
        // the result.
        final String photoPath = path;
        interactor.uploadImage(reverseFill.getReverseId(), photoPath,
                new ReverseFillContract.ReverseFillModel.UploadCallback() {

                    @Override
                    public void onImageUploaded(Status status, OutRFUpload result) {
                        if (view != null) {
                            view.hideLoading();

                            // A null status counts as a failed upload.
                            boolean ok = status != null && status.isSuccess();
                            view.onPhotoUploaded(photoPath, result, ok);
                        }
                    }
                });
    }

    /**
     * position is the list index that the view uses to update itself. id is the image id sent to
     * the model for deletion.
     */
    @Override
    public void removePhoto(final int position, int id) {

        // Like onPhotoPicked, this is a silent no-op before a fill has loaded.
        if (reverseFill == null) {
            return;
        }
        view.showLoading();

        interactor.removeImage(reverseFill.getReverseId(), id,
                new ReverseFillContract.ReverseFillModel.RemoveImageCallback() {

                    @Override
                    public void onImageRemoved(Status status) {
                        if (view != null) {
                            view.hideLoading();

                            boolean ok = status != null && status.isSuccess();
                            // position is the index captured when removal started. The flag is
                            // the success of the request.
                            view.onPhotoRemoved(position, ok);
                        }
                    }
                });
    }

    /**
     * Validates the form in a fixed order and shows only the first failing message. For example,
     * with a service type set but no reverse type, only rf_must_reverse_tip appears. When every
     * check passes, it builds the request from the loaded fill and the state.
     */
    @Override
    public void submitApply(List<ReverseOrderItem> items, final String reason, double totalPrice) {

        boolean canCommit = true;

        // A local copy of the field, so the image check below reads one reference.
        List<Photo> photos = this.photos;

        // A missing fill stops the submit with no toast.
        if (reverseFill == null) {
            canCommit = false;

        } else if (!state.hasServiceType()) {
            view.showToast(R.string.rf_must_service_tip);
            canCommit = false;

        } else if (!state.hasReverseType()) {
            view.showToast(R.string.rf_must_reverse_tip);
            canCommit = false;

        } else if (state.requiresImages() && (photos == null || photos.size() <= 1)) {
            view.showToast(R.string.rf_must_image_tip);
            canCommit = false;

        } else if (items == null || items.isEmpty()) {
            view.showToast(R.string.rf_must_orders_tip);
            canCommit = false;
        } else if (!state.hasRefundType() && state.allowsRefund()) {
            view.showToast(R.string.rf_must_refund_tip);
            canCommit = false;
        }

        if (!canCommit) {
            return;
        }
        // Paired with hideLoading in the apply callback.
        view.showLoading();
        InReverseFill fill = new InReverseFill();

        InReverseFill.ReqFillParams fillParams = new InReverseFill.ReqFillParams();
        // Order, reverse, address and consignee values come from the loaded fill, not from the
        // view.
        fillParams.setOrderId(reverseFill.getOrderId());
        fillParams.setReverseId(reverseFill.getReverseId());
        fillParams.setAddressId(reverseFill.getAddressBookId());
        fillParams.setConsigneeMobile(reverseFill.getConsigneeMobile());
        fillParams.setConsigneeName(reverseFill.getConsigneeName());
        fillParams.setReasonDesc(reason);

        // The request takes state values under other names: refund reason comes from state.status
        // and reverse type from state.serviceType. loadReverseAmount maps them the same way.
        fillParams.setRefundMode(state.refundType);
        fillParams.setRefundReason(state.status);
        fillParams.setReverseType(state.serviceType);
        fillParams.setTotalRefundPrice(totalPrice);

        fill.setReserveOrderList(items);
        fill.setFillParams(fillParams);

        // The store id comes from the loaded fill and is passed alongside the request body.
        interactor
                .applyReverseFill(fill, reverseFill.getStoreId(),
                        new ReverseFillContract.ReverseFillModel.ApplyCallback() {

                            @Override
                            public void onApplied(Status status) {

                                if (view != null) {
                                    view.hideLoading();
                                    // On success the presenter shows a toast, logs
                                    // ReturnApplySuccess and asks the view to go back.
                                    if (status.isSuccess()) {
                                        view.showToast(R.string.rf_apply_succ_tip);
                                        Analytics.onEvent(mContext, "ReturnApplySuccess");
                                        view.back();
                                    } else if (status.code == StatusCode.CODE_NO_CONFIRMORDER) {
                                        final ReverseFillPresenter presenter = ReverseFillPresenter.this;
                                        view.showConfirmReceiptDialog(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                interactor.confirmReceipt(orderId,
                                                        new ReverseFillContract.ReverseFillModel.ReceiptCallback() {

                                                            @Override
                                                            public void onReceiptConfirmed(
                                                                    Status status) {
                                                                if (presenter.view != null) {
                                                                    if (status.isSuccess()) {
                                                                        // After the receipt is confirmed, the view's
                                                                        // clickApply is called. On failure the first message
                                                                        // from the status is shown instead.
                                                                        view.clickApply();
                                                                    } else {
                                                                        presenter.view.showToast(status.getFirstMsg());
                                                                    }
                                                                }

                                                            }
                                                        });
                                            }
                                        });
                                    } else {
                                        view.showToast(status.getFirstMsg());
                                    }
                                }
                            }
                        });
    }

    /**
     * Requests the refund amount for the given items. It does nothing before create(), because
     * state is still null until then.
     */
    @Override
    public void loadReverseAmount(final List<ReverseOrderItem> orderItems) {
        if (state != null) {
            ReverseFillContract.AmountCallback callback = new ReverseFillContract.AmountCallback() {

                @Override
                public void onAmountLoaded(OutReverseAmount result) {
                    view.showAmount(result, true);
                }

                @Override
                public void onAmountFailed() {
                    // On failure, an empty or null item list gets a new empty OutReverseAmount. A
                    // non-empty list gets null. Both are passed with false.
                    if (orderItems == null || orderItems.isEmpty()) {
                        view.showAmount(new OutReverseAmount(), false);
                    } else {
                        view.showAmount(null, false);
                    }
                }
            };

            // The items are converted into the product list of the request. Order id, reverse id
            // and the three state fields follow.
            InReverseAmount param = new InReverseAmount();
            param.castToInProductList(orderItems);
            param.setOrderId(orderId);
            param.setReverseId(reverseFill.getReverseId());

            param.setRefundMode(state.refundType);
            param.setRefundReason(state.status);
            param.setReverseType(state.serviceType);

            interactor.getReverseAmount(param, callback);
        }
    }

    @Override
    public void chooseRefundType() {
        view.showRefundTypePopup();
    }

    /**
     * Only the model is released. view and state keep their references.
     */
    @Override
    public void destroy() {
        if (interactor != null) {
            interactor.destroy();
        }
    }

    /**
     * Dispatches state changes to every registered StateListener through the protected mObservers
     * list of the platform Observable.
     */
    public static final class StateObservable extends Observable<StateListener> {

        public void notifyReverseTypeChanged() {
            // The loop walks from the last observer to the first, so if an observer unregisters
            // itself during its callback, the ones still waiting are not shifted out of reach.
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onReverseTypeChanged();
            }
        }

        public void notifyRefundTypeChanged() {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onRefundTypeChanged();
            }
        }

        public void notifyAllCheckedChanged(boolean allChecked) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onAllCheckedChanged(allChecked);
            }
        }
    }

    /**
     * Receives the three kinds of change that StateObservable sends. ForwardingObserver is the
     * implementation used here.
     */
    public static abstract class StateListener {

        public abstract void onReverseTypeChanged();

        public abstract void onRefundTypeChanged();

        public abstract void onAllCheckedChanged(boolean allChecked);
    }
}
