/*
 * Declares the three roles of the return-request fill screen and how they call each other.
 * ReverseFillPresenter binds a ReverseFillView and a ReverseFillModel, and the model receives its
 * presenter through accept. The model answers each request through one of its nested callback
 * interfaces, or through AmountCallback for the refund amount. The view exposes methods such as
 * showAmount, showFill, onPhotoUploaded and onPhotoRemoved to receive results. The order item
 * adapter and the photo adapter call the presenter directly: loadReverseAmount on selection
 * changes, and openPhotoPicker and removePhoto from photo tiles.
 */
package com.norberel.eat.personal.reverse.fill;

import android.net.Uri;
import android.view.View;

import com.norberel.common.mvp.Consumer;
import com.norberel.common.mvp.Presenter;
import com.norberel.common.mvp.ResultCallback;
import com.norberel.common.network.Status;
import com.norberel.eat.location.photo.Photo;
import com.norberel.eat.personal.domain.InReverseAmount;
import com.norberel.eat.personal.domain.InReverseFill;
import com.norberel.eat.personal.domain.OutRFUpload;
import com.norberel.eat.personal.domain.OutReverseAmount;
import com.norberel.eat.personal.domain.OutReverseFill;
import com.norberel.eat.personal.domain.ReverseOrderItem;
import com.norberel.eat.personal.reverse.fill.state.ReverseFillState;

import java.util.List;

public interface ReverseFillContract {
    /**
     * The order item adapter hands the current selection to loadReverseAmount each time a checkbox
     * or a count changes.
     */
    public interface ReverseFillPresenter extends Presenter.ModelBinding<ReverseFillView, ReverseFillModel> {
        /**
         * 获取所选商品的退款金额
         */
        void loadReverseAmount(List<ReverseOrderItem> items);

        /**
         * 设置cb全选按钮状态
         */
        void setAllChecked(boolean allChecked);

        /**
         * 提交退扣申请
         * @param items 勾选的商品列表
         * @param reason 退扣原因说明
         * @param totalPrice 选择商品退款总价
         */
        void submitApply(List<ReverseOrderItem> items, String reason, double totalPrice);

        void takePhoto();

        void chooseReason();

        void setOrderId(long orderId);

        /**
         * 删除图片
         * @param position 图片在item中的位置
         * @param photoId 图片id
         */
        void removePhoto(int position, int photoId);

        /**
         * 获取退扣信息
         */
        void loadReverseFill();

        /**
         * 显示选取图片view
         */
        void openPhotoPicker();

        /**
         * 从相册选取图片
         */
        void pickFromAlbum();

        /**
         * 填充图片
         * @param photos 图片列表
         */
        void setPhotos(List<Photo> photos);

        /**
         * 图片选择成功回调
         * @param uri 图片路径
         */
        void onPhotoPicked(Uri uri);

        void chooseRefundType();
    }

    /**
     * PhotoAdapter calls showToast(int) when the add tile is tapped at the six-photo limit.
     */
    interface ReverseFillView extends ResultCallback<ReverseFillPresenter> {
        /**
         * 显示订单商品
         */
        void showOrderItems(List<ReverseOrderItem> items);

        /**
         * 显示金额信息
         */
        void showAmount(OutReverseAmount data, boolean success);

        void showFill(OutReverseFill data);

        /**
         * 设置填写状态
         */
        void setFillState(ReverseFillState state);

        /**
         * 图片被上传时需要调用此函数
         */
        void onPhotoUploaded(String path, OutRFUpload outRFUpload, boolean success);

        /**
         * 设置全部商品的勾选状态
         */
        void setAllItemsChecked(boolean checked);

        /**
         * 设置全选按钮状态
         */
        void showAllChecked(boolean allChecked);
        /**
         * 询问是否已收货，确认时调用listener
         */
        void showConfirmReceiptDialog(View.OnClickListener listener);

        void back();

        /**
         * Toast
         */
        void showToast(int resId);

        /**
         * Toast
         * @param message toast内容
         */
        void showToast(String message);

        /**
         * 错误信息显示
         */
        void showError(Status status);

        /**
         * 打开相册(0)或相机(1)
         */
        void openGalleryOrCamera(int type);

        /**
         * 显示加载框
         */
        void showLoading();

        /**
         * 隐藏加载框
         */
        void hideLoading();

        /**
         * 隐藏错误view
         */
        void hideError();

        /**
         * 显示原因选择框
         */
        void showReasonPopup();

        /**
         * 显示退款方式选择框
         */
        void showRefundTypePopup();

        /**
         * 反馈类型更改后更新界面
         */
        void onReverseTypeChanged();

        /**
         * 退款方式更改后更新界面
         */
        void onRefundTypeChanged();

        /**
         * 显示选取图片view
         */
        void showPhotoSelectPopup();

        /**
         * 显示内容view
         */
        void showContent();

        /**
         * 隐藏内容view
         */
        void hideContent();

        /**
         * 再次点击提交按钮
         */
        void clickApply();

        /**
         * 图片删除结果
         */
        void onPhotoRemoved(int position, boolean success);
    }

    /**
     * In ReverseFillModelImpl every request goes through one tagged queue, so destroy cancels all
     * of them together.
     */
    interface ReverseFillModel extends Consumer<ReverseFillPresenter> {
        /**
         * ReverseFillModelImpl calls onImageRemoved with the response status on success and on
         * failure alike, so only the status tells the outcome.
         */
        interface RemoveImageCallback {
            /**
             * 删除图片
             * @param status 状态码
             */
            void onImageRemoved(Status status);
        }

        /**
         * In ReverseFillModelImpl, status and outRFUpload are both null when the picture could not
         * be compressed and no request was sent; after a failed request only outRFUpload is null.
         */
        interface UploadCallback {
            /**
             * 上传图片
             * @param status 状态号
             * @param outRFUpload 信息
             */
            void onImageUploaded(Status status, OutRFUpload outRFUpload);
        }

        /**
         * ReverseFillModelImpl passes info only when the status reports success; otherwise info is
         * null.
         */
        interface FillCallback {
            /**
             * 获取退扣信息
             * @param status 状态码
             * @param info 信息
             */
            void onFillLoaded(Status status, OutReverseFill info);
        }

        interface ApplyCallback {
            /**
             * 提交申请
             */
            void onApplied(Status status);
        }

        /**
         * ReverseFillModelImpl reports the status through this callback for success and failure
         * alike.
         */
        interface ReceiptCallback {
            /**
             * 确认收货
             */
            void onReceiptConfirmed(Status status);
        }

        void removeImage(long reverseId, int photoId, RemoveImageCallback callback);

        /**
         * path must name a readable image file, because ReverseFillModelImpl decodes and
         * recompresses it before sending.
         */
        void uploadImage(long reverseId, String path, UploadCallback callback);

        void getReverseFill(long orderId, FillCallback callback);

        /**
         * storeId travels outside requestData, and ReverseFillModelImpl uses it to build the
         * request's public parameters.
         */
        void applyReverseFill(InReverseFill requestData, long storeId, ApplyCallback callback);

        void confirmReceipt(long orderId, ReceiptCallback callback);
        /**
         * 获取退款金额
         * @param requestData 请求参数
         */
        void getReverseAmount(InReverseAmount requestData, AmountCallback callback);

        /**
         * ReverseFillModelImpl cancels every request it has queued under its tag.
         */
        void destroy();
    }

    /**
     * Declared at contract level instead of inside ReverseFillModel, but passed to
     * getReverseAmount in the same way as the nested callbacks.
     */
    interface AmountCallback {
        /**
         * 获取退款金额
         * @param outReverseAmount 退款金额
         */
        void onAmountLoaded(OutReverseAmount outReverseAmount);
        /**
         * Takes no status: ReverseFillModelImpl calls it for a failed request, a non-success
         * status or a missing body alike, so the cause is not passed on.
         */
        void onAmountFailed();
    }

}
