/*
 * Bridges a page's JavaScript to native screens and services. Script calls callNative, which moves
 * to the UI thread and dispatches on the method name: open a product, add to the cart, open a URL,
 * go back, start login, or share. isLogin and getPubParams are also exposed to script. Native code
 * calls back into the page through callJavaScript, which needs setCommonWebView first.
 * onLoginResult uses that path to run getCoupon() after a successful login. The constructor's
 * context must be a BaseActivity.
 */
package com.norberel.eat.widget.web.webui;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.norberel.base.BaseActivity;
import com.norberel.common.analytics.Analytics;
import com.norberel.common.log.Logger;
import com.norberel.common.network.Message;
import com.norberel.common.network.Status;
import com.norberel.common.threading.TaskExecutor;
import com.norberel.common.util.FileUtils;
import com.norberel.common.util.ToastUtils;
import com.norberel.eat.EatApplication;
import com.norberel.eat.R;
import com.norberel.eat.global.HostConfig;
import com.norberel.eat.global.StoragePaths;
import com.norberel.eat.global.appstate.path.PathNode;
import com.norberel.eat.global.appstate.path.PathTracker;
import com.norberel.eat.global.event.Counter;
import com.norberel.eat.global.gotoo.ModuleGotoHelper;
import com.norberel.eat.global.gotoo.StartModules;
import com.norberel.eat.global.imagemgr.CacheUtils;
import com.norberel.eat.global.imagemgr.ImageCallback;
import com.norberel.eat.global.imagemgr.ImageDownloadTask;
import com.norberel.eat.global.imagemgr.ImageManager;
import com.norberel.eat.global.net.MessageHelper;
import com.norberel.eat.global.net.PubParams;
import com.norberel.eat.global.request.CartProcessor;
import com.norberel.eat.personal.dialog.PrefsUtils;
import com.norberel.eat.personal.domain.User;
import com.norberel.eat.store.domain.InAddCart;
import com.norberel.eat.store.domain.OutAddCartData;
import com.norberel.eat.store.params.ProductDetailParams;
import com.norberel.eat.store.params.StoreNavigator;
import com.norberel.eat.widget.web.params.WebViewArgs;
import com.norberel.share.ShareContent;
import com.norberel.share.ShareItem;
import com.norberel.share.wechat.WeChatShare;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class JsBridgeImpl implements JsBridge {

    /**
     * Cast from the constructor's context, so passing any other kind of Context throws
     * ClassCastException.
     */
    BaseActivity activity;

    /**
     * Null until setCommonWebView runs. Until then, callJavaScript does nothing.
     */
    private CommonWebView webView;

    public JsBridgeImpl(Context context) {
        activity = (BaseActivity) context;
    }

    @Override
    @JavascriptInterface
    public void callNative(final String methodName, final String params) {
        // A JavascriptInterface method runs on a WebView background thread, not the UI thread.
        // Dispatch is therefore posted to the UI thread, because it shows dialogs and starts
        // screens.
        Logger.info(getClass().getSimpleName(), " callNative "
                + " methodName = " + methodName + ", params = " + params);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dispatchNative(methodName, params);
            }
        });
    }

    /**
     * Reset at the start of each shareByApp request and set after sharing, so one request shares
     * at most once even if the image callback finishes more than once.
     */
    boolean shareDone = false;

    /**
     * params is expected to be a JSON object string. Malformed JSON or a missing required key only
     * logs. An unknown method name does nothing, but the path is still recorded at the end.
     */
    public void dispatchNative(String methodName, String params) {
        if ("startProduct".equals(methodName)) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                if (jsonObject.has("productId")) {
                    // getLong throws JSONException for a value that is not numeric, which the
                    // catch below handles.
                    long productId = jsonObject.getLong("productId");
                    ProductDetailParams param = new ProductDetailParams(HostConfig.getCurrentStoreId(), productId);
                    StoreNavigator.openProductDetail(activity, param, StartModules.REQUESTCODE_NORESULT);
                } else {
                    logError(" productId is null ");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("appendCart".equals(methodName)) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                if (jsonObject.has("productId")) {
                    final long productId = jsonObject.getLong("productId");
                    CartProcessor processor = new CartProcessor();
                    InAddCart.AddCartItem addCartItem = new InAddCart.AddCartItem();
                    addCartItem.productId = productId;
                    addCartItem.count = 1;
                    // The loading dialog is shown before the asynchronous add and hidden first
                    // thing in the callback, on both success and failure.
                    activity.showLoadingDialog();
                    processor.addCartItems(new CartProcessor.CartAddCallback() {
                        @Override
                        public void onResult(OutAddCartData data, Status status) {
                            activity.hideLoadingDialog();
                            // Success needs a success status, non-null data and an empty status
                            // message. It stores the new cart count globally and posts a Counter
                            // event so subscribers can refresh.
                            if (status.isSuccess() && data != null && status.isMessageEmpty()) {
                                EatApplication.getInstance().appGlobal.cartCount =
                                        data.cartItemCount;

                                EventBus.getDefault().post(new Counter(data.cartItemCount));
                                ToastUtils.showToast(activity, activity.getString(R.string.addscart_succ));
                            } else {
                                // Builds the error from the status message and the product id. If
                                // getExpMessage returns null, the generic failed string is used.
                                Message message = OutAddCartData.getExpMessage(status.message, String.valueOf(productId));
                                String error = activity.getString(R.string.addscart_failed);
                                if (message != null) {
                                    error = MessageHelper.convertMessage(message);
                                }
                                ToastUtils.showToast(activity, error);
                            }
                        }
                    }, addCartItem);
                } else {
                    logError(" productId is null ");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("gotoURL".equals(methodName)) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                // The url key must be present and non-empty. Otherwise the request is only logged.
                if (jsonObject.has("url") && !TextUtils.isEmpty(jsonObject.getString("url"))) {
                    String url = jsonObject.getString("url");
                    // Web pages open in the in-app web screen with extra parameters appended; any
                    // other url goes to ModuleGotoHelper.open.
                    if (ModuleGotoHelper.isWebPage(url)) {
                        url = ModuleGotoHelper.appendUrlParams(activity, url);
                        String title = null;
                        if (jsonObject.has("title")) {
                            title = jsonObject.getString("title");
                        }
                        boolean showTitle = true;
                        if (jsonObject.has("showTitle")) {
                            // Only 0 hides the title. A missing key or any other integer, such as
                            // 2, leaves showTitle true.
                            int temp = jsonObject.getInt("showTitle");
                            if (temp == 0) {
                                showTitle = false;
                            }
                        }
                        WebViewArgs args = new WebViewArgs();
                        args.url = url;
                        args.title = title;
                        args.showTitle = showTitle;
                        StartModules.startWebView(activity, args, StartModules.REQUESTCODE_NORESULT);
                    } else {
                        ModuleGotoHelper.open(activity, url, null, StartModules.REQUESTCODE_NORESULT);
                    }
                } else {
                    logError(" url is null ");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("goBack".equals(methodName)) {
            activity.popBackStackOrFinish();
        } else if ("gotoLogin".equals(methodName)) {
            // fromSource is -1 when the key is missing or cannot be read as an integer.
            int fromSource = parseFromSource(params);
            StartModules.startLogin(activity, fromSource, 0, activity.getClass().getSimpleName());
        } else if ("shareByApp".equals(methodName)) {
            // Reset before the installation check, so a new request clears the previous one's flag
            // even when it stops early.
            shareDone = false;
            // Without the target app installed, the user only gets a toast and nothing else runs.
            final boolean installed = FileUtils.isAppInstalled(activity,"com.tencent.mm");
            if (! installed) {
                ToastUtils.showToast(activity, R.string.not_found_wx);
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    if (jsonObject.has("shareType")) {
                        // Only shareType is required. Each other field stays null when its key is
                        // absent.
                        final int shareType = jsonObject.getInt("shareType");
                        String tmpUrl = null;
                        if (jsonObject.has("shareUrl")) {
                            tmpUrl = jsonObject.getString("shareUrl");
                        }
                        String tmpTitle = null;
                        if (jsonObject.has("shareTitle")) {
                            tmpTitle = jsonObject.getString("shareTitle");
                        }
                        String tmpDesc = null;
                        if (jsonObject.has("shareDesc")) {
                            tmpDesc = jsonObject.getString("shareDesc");
                        }
                        String tmpImgUrl = null;
                        if (jsonObject.has("shareImgUrl")) {
                            tmpImgUrl = jsonObject.getString("shareImgUrl");
                        }
                        String tmpPage = null;
                        if (jsonObject.has("originPage")) {
                            tmpPage = jsonObject.getString("originPage");
                        }
                        activity.showLoadingDialog();
                        // Final copies so the anonymous callback below can capture them.
                        final String shareUrl = tmpUrl;
                        final String shareTitle = tmpTitle;
                        final String shareDesc = tmpDesc;
                        final String shareImgUrl = tmpImgUrl;
                        ImageCallback<File> imageCallback = new ImageCallback<File>() {
                            @Override
                            public void onFinished() {
                                activity.hideLoadingDialog();
                                if (!shareDone) {
                                    ShareContent shareContent = new ShareContent();
                                    shareContent.iconRes = R.drawable.invite_share_noactivity;
                                    shareContent.title = shareTitle;
                                    shareContent.desc = shareDesc;
                                    // The shared link has invite parameters appended to the
                                    // page-supplied shareUrl.
                                    shareContent.actionUrl = ModuleGotoHelper.appendInviteParams(activity, shareUrl);
                                    // The default image is the local share logo. It is replaced by
                                    // the downloaded file only when shareImgUrl is non-empty,
                                    // cached, and the cached file exists.
                                    String localImgUrl = StoragePaths.getShareLogoPath();
                                    if (!TextUtils.isEmpty(shareImgUrl) && CacheUtils.isCached(shareImgUrl)) {
                                        File file = CacheUtils.getCachedFile(shareImgUrl);
                                        if (file != null) {
                                            localImgUrl = file.getAbsolutePath();
                                        }
                                    }

                                    shareContent.imgUrl = localImgUrl;
                                    ShareItem shareItem = new ShareItem();
                                    // shareType 1 maps to item type 2, and shareType 2 maps to
                                    // item type 3. Any other value leaves the ShareItem's default
                                    // type.
                                    if (1 == shareType) {
                                        shareItem.type = 2;
                                    } else if (2 == shareType) {
                                        shareItem.type = 3;
                                    }
                                    WeChatShare.share(activity, shareContent, shareItem);
                                    shareDone = true;
                                }
                            }
                        };
                        // Download the share image (100x100) before sharing
                        ImageManager imageManager = ImageManager.getInstance();
                        // The shared ImageManager gets a loader executor on first use if none is
                        // set yet.
                        if (imageManager.imageLoader == null) {
                            imageManager.imageLoader = new TaskExecutor((byte) 0);
                        }
                        // The image is requested at 100 by 100, and the callback above fires when
                        // the task finishes.
                        ImageDownloadTask downloadTask = new ImageDownloadTask(activity, tmpImgUrl);
                        downloadTask.width = 100;
                        downloadTask.height = 100;
                        downloadTask.callback = imageCallback;
                        imageManager.imageLoader.execute(downloadTask);
                        // The analytics event is sent right after the download is scheduled,
                        // before the share itself happens. The channel entry is set only for
                        // shareType 1 or 2, and Page may be null.
                        Map<String, String> map = new HashMap<String, String>();
                        if (1 == shareType) {
                            map.put("Chanel", "微信好友");
                        } else if (2 == shareType) {
                            map.put("Chanel", "朋友圈");
                        }
                        map.put("ActivityID", "" + PrefsUtils.getActivityId(activity));
                        map.put("Page", tmpPage);
                        Analytics.onEvent(activity, "InviteShareSuccess", null, map);
                    } else {
                        logError(" shareType is null ");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Recorded after every dispatch, whatever the method name and whether or not it succeeded.
        PathTracker.getInstance().addPath(new PathNode(getClass().getSimpleName(), "H5"));
    }

    /**
     * Returns the integer fromSource from the JSON, or -1 when the key is absent or any exception
     * occurs while parsing.
     */
    private static int parseFromSource(String params) {
        int fromSource = -1;
        try {
            JSONObject jsonObject = new JSONObject(params);
            if (jsonObject.has("fromSource")) {
                fromSource = jsonObject.getInt("fromSource");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (fromSource == 1) {
            return 1;
        }
        return fromSource;
    }

    @Override
    public void setCommonWebView(CommonWebView commonWebView) {
        this.webView = commonWebView;
    }

    /**
     * methodName must be a full script expression. For example, "getCoupon()" becomes the URL
     * javascript:getCoupon().
     */
    @Override
    public void callJavaScript(String methodName) {
        if (webView != null) {
            String url = "javascript:" + methodName;
            webView.loadUrl(url);
        }
    }

    @JavascriptInterface
    public boolean isLogin() {
        return User.getInstance().isLogin();
    }

    /**
     * Joins the public parameters into key=value pairs separated by &, in the map's iteration
     * order, and removes the trailing &. For example, {a=1, b=2} gives "a=1&b=2". A null or empty
     * map gives "".
     */
    @JavascriptInterface
    public String getPubParams() {
        Map<String, String> params = new PubParams().build(activity);
        StringBuffer buffer = new StringBuffer();
        if (params != null) {
            Set<Map.Entry<String, String>> set = params.entrySet();
            Iterator iterator = set.iterator();
            Map.Entry entry = null;
            while (iterator.hasNext()) {
                entry = (Map.Entry) iterator.next();
                if (entry != null) {
                    buffer.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
                }
            }
        }
        int idx = buffer.length();
        if (idx > 1) {
            idx -= 1;
            buffer.setLength(idx);
        }
        return buffer.toString();
    }

    @Override
    public final void onLoginResult(int requestCode, int resultCode) {
        // Request code 1 with result -1, which is Activity.RESULT_OK, calls the page's getCoupon()
        // only if the user is now logged in.
        if (requestCode == 1) {
            if (resultCode == -1) {
                if (User.getInstance().isLogin()) {
                    callJavaScript("getCoupon()");
                }
            }
        }
    }

    private void logError(String error) {
        Logger.error(getClass().getSimpleName(), error);
    }
}
