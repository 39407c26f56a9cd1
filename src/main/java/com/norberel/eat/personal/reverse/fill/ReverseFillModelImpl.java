/*
 * Implements the fill screen's model by turning each call into one network request and reporting
 * the result to the given callback. Every request is queued with the same tag through
 * enqueueRequest, which lets destroy cancel all outstanding ones together. Each listener skips a
 * null callback. Most pass the response status on for both success and failure, while
 * getReverseFill and getReverseAmount reduce failures to null data or onAmountFailed. uploadImage
 * shrinks and recompresses the picture on the calling thread before anything is queued.
 */
package com.norberel.eat.personal.reverse.fill;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norberel.common.network.IRequestListener;
import com.norberel.common.network.RequestResult;
import com.norberel.common.network.SRetrofit;
import com.norberel.common.network.Status;
import com.norberel.common.util.BitmapUtils;
import com.norberel.eat.global.net.PubParamsHelper;
import com.norberel.eat.global.net.SRequestFactory;
import com.norberel.eat.personal.domain.InReverseAmount;
import com.norberel.eat.personal.domain.InReverseFill;
import com.norberel.eat.personal.domain.OutRFUpload;
import com.norberel.eat.personal.domain.OutReverseAmount;
import com.norberel.eat.personal.domain.OutReverseFill;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;

/**
 * Model for 退扣填写界面
 */
public final class ReverseFillModelImpl implements ReverseFillContract.ReverseFillModel {

    private ReverseFillContract.ReverseFillPresenter presenter;

    @Override
    public void accept(ReverseFillContract.ReverseFillPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * 退扣填写界面 删除图片
     * @param reverseId 退扣信息id
     * @param photoId 图片list id
     * @param callback 回调
     */
    @Override
    public void removeImage(long reverseId, int photoId, final RemoveImageCallback callback) {
        // Both listener methods hand the same kind of status to onImageRemoved, so the caller
        // tells success from failure by the status alone.
        enqueueRequest(SRequestFactory.createPersonal().removeImage(
                reverseId, photoId, 4), new IRequestListener() {
                    @Override
                    public void onSuccess(Call call, Object object, Status status) {
                        if (callback != null) {
                            callback.onImageRemoved(status);
                        }
                    }

                    @Override
                    public void onFailed(Call call, Status status, Throwable throwable) {
                        if (callback != null) {
                            callback.onImageRemoved(status);
                        }
                        }
                    });
        }

    /**
     * 退扣填写界面 上传图片
     * @param reverseId 退扣信息id
     * @param path 图片路径：更据Path进行压缩处理
     * @param callback 回调
     */
    @Override
    public void uploadImage(long reverseId, String path, final UploadCallback callback) {
        // The part's MIME type comes only from the path's ending: a path ending in png gives
        // image/png, and anything else gives image/jpeg.
        String mimeType = "image/" + (path.endsWith("png") ? "png" : "jpeg");
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // 只加截图片大小
        // This first decode only fills in the size and outMimeType, so the sample size can be
        // chosen before any pixels are loaded.
        BitmapFactory.decodeFile(path, options);
        // The target bounds are 1000 by 1000; an inSampleSize of n makes the decoder keep one
        // pixel in n along each side.
        options.inSampleSize = BitmapUtils.calculateInSampleSize(options, 1000, 1000);
        options.inJustDecodeBounds = false; // 完全加载图片
        Bitmap bp = BitmapFactory.decodeFile(path, options);
        // The compression format follows the decoded content type from outMimeType, not the path
        // ending used for mimeType above.
        final Bitmap.CompressFormat mimeFormat = BitmapUtils.parseCompressFormat(options.outMimeType);
        byte[] photoBytes = (mimeFormat == null) ? null : BitmapUtils.compressToBytes(bp, mimeFormat);
        // No request is sent when the format is not recognised or compression yields nothing; the
        // callback then gets null status and null data.
        if (photoBytes == null || photoBytes.length <= 0) {
            notifyUploadResult(null, null, callback);
            return;
        }
        Map<String, RequestBody> params = new HashMap();
        params.put("reverseId", RequestBody.create(MediaType.parse("text/plain"), String.valueOf(reverseId)));
        // The key embeds quote characters so that, when it is written inside a quoted part name,
        // the header reads name file with a filename equal to the path.
        String photoKey = "file\";filename=\"" + path;
        params.put(photoKey, RequestBody.create(MediaType.parse(mimeType), photoBytes));
        // 上传图片
        enqueueRequest(SRequestFactory.createPersonal().uploadImage(params), new IRequestListener() {
            @Override
            public void onSuccess(Call call, Object object, Status status) {
                notifyUploadResult(status,(OutRFUpload) object, callback);
            }

            @Override
            public void onFailed(Call call, Status status, Throwable throwable) {
                notifyUploadResult(status, null, callback);
            }
        });
    }

    /**
     * 上传信息回调
     * @param callback 回调
     */
    static void notifyUploadResult(Status status, OutRFUpload object, UploadCallback callback) {
        if (callback != null) {
            callback.onImageUploaded(status, object);
        }
    }

    /**
     * 退扣界面 获取退扣信息
     * @param orderId 订单id
     * @param callback 回调
     */
    @Override
    public void getReverseFill(long orderId, final FillCallback callback) {
        enqueueRequest(SRequestFactory.createPersonal().getReverseFill(orderId), new IRequestListener() {
                    @Override public void onSuccess(Call call, Object object, Status status) {
                        OutReverseFill data = (OutReverseFill) object;
                        // A response that arrives but does not report success is passed on with
                        // null data, so callers see data only together with a success status.
                        if (status.isSuccess()) { // 请求数据成功
                            if (callback != null) {
                                callback.onFillLoaded(status, data);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFillLoaded(status, null);
                            }
                        }
                    }

                    @Override public void onFailed(Call call, Status status, Throwable throwable) {
                        if (callback != null) {
                            callback.onFillLoaded(status, null);
                        }
                    }
                });
    }

    /**
     * 退扣界面 提交退扣申请
     * @param requestData 请求信息
     * @param storeId 门店id
     * @param callback 回调
     */
    @Override
    public void applyReverseFill(InReverseFill requestData, long storeId, final ApplyCallback callback) {
        // storeId is not part of requestData here. It goes through copyPubParams into the
        // factory that builds this call.
        enqueueRequest(SRequestFactory.createPersonal(PubParamsHelper.copyPubParams(storeId)).applyReverseFill(requestData),
                new IRequestListener() {
            @Override public void onSuccess(Call call, Object object, Status status) {
                if (callback != null) {
                    callback.onApplied(status);
                }
            }

            @Override public void onFailed(Call call, Status status, Throwable throwable) {
                if (callback != null) {
                    callback.onApplied(status);
                }
            }
        });
    }

    /**
     * 确认收货
     * @param orderId 订单id
     * @param callback 回调
     */
    @Override
    public void confirmReceipt(long orderId, final ReceiptCallback callback) {
        enqueueRequest(SRequestFactory.createPersonal().confirmReceipt(orderId),
                new IRequestListener() {
                    @Override public void onSuccess(Call call, Object object, Status status) {
                        if (callback != null) {
                            callback.onReceiptConfirmed(status);
                        }
                    }

                    @Override public void onFailed(Call call, Status status, Throwable throwable) {
                        if (callback != null) {
                            callback.onReceiptConfirmed(status);
                        }
                    }
                });
    }

    /**
     * 获取需要退款金额
     * @param callback 回调
     */
    @Override
    public void getReverseAmount(InReverseAmount requestData, final ReverseFillContract.AmountCallback callback) {
        enqueueRequest(SRequestFactory.createPersonal().getReverseAmount(requestData), new IRequestListener() {
            @Override public void onSuccess(Call call, Object object, Status status) {
                OutReverseAmount data = (OutReverseAmount) object;
                if (callback != null) {
                    // A success status with no body also counts as failure, and the status is not
                    // passed on in either case.
                    if (status.isSuccess() && data != null) {
                        callback.onAmountLoaded(data);
                    } else {
                        callback.onAmountFailed();
                    }
                }
            }

            @Override public void onFailed(Call call, Status status, Throwable throwable) {
                if (callback != null) {
                    callback.onAmountFailed();
                }
            }
        });
    }

    /**
     * Every request of this model goes through here, tagged with the same string that destroy
     * passes to cancelCalls.
     */
    private static <T> void enqueueRequest(Call<RequestResult<T>> call, IRequestListener listener) {
        SRetrofit.get().enqueue("ReverseFillModelImpl", call, listener);
    }

    @Override
    public void destroy() {
        // Cancels every queued or running request made through enqueueRequest.
        SRetrofit.get().cancelCalls("ReverseFillModelImpl");
    }
}
