/*
 * Turns a push notification or link intent into a target screen. distributeIntent stores the
 * notification title, data URI and JSON extras in static fields, derives an integer type from
 * them, records the entry path and calls routeByType. routeByType opens the matching screen or
 * falls back to main. Types 0 to 3 need a logged-in user; without one, login starts and
 * EntryActivity later calls routeByType again, which reads the same static fields, so
 * distributeIntent must run first. Screens open with request code 99, which EntryActivity treats
 * as the end of the flow.
 */
package com.norberel.eat.entry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.norberel.common.analytics.Analytics;
import com.norberel.common.log.Logger;
import com.norberel.eat.MainActivity;
import com.norberel.eat.global.appstate.path.PathNode;
import com.norberel.eat.global.appstate.path.PathTracker;
import com.norberel.eat.global.gotoo.StartModules;
import com.norberel.eat.personal.coupon.CouponActivity;
import com.norberel.eat.personal.domain.User;
import com.norberel.eat.personal.invoice.list.InvoiceListActivity;
import com.norberel.eat.personal.order.detail.OrderDetailActivity;
import com.norberel.eat.personal.reverse.detail.ReverseDetailActivity;
import com.norberel.eat.store.params.ProductDetailParams;
import com.norberel.eat.store.params.StoreNavigator;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class EntryUtil {

    /**
     * Static push state set by distributeIntent and read by routeByType and reportPushClick; it
     * outlives any single activity.
     */
    private static Uri pushUri;
    private static JSONObject pushParams = null;
    private static String pushTitle = "";

    public static void goToMain(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // If MainActivity is already in the task, the activities above it are closed rather than a
        // new instance being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    private static void goToMainAndFinish(Activity activity) {
        goToMain(activity);
        activity.finish();
    }

    /**
     * 根据Intent传递的消息，进行远程推送消息的分发
     */
    public static void distributeIntent(Activity activity, Intent intent) {
        // Cleared first so a URI push never routes with JSON left over from an earlier push.
        pushParams = null;
        pushTitle = intent.getStringExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        pushUri = intent.getData();
        String extras = intent.getStringExtra("params");
        Logger.info("EntryUtil", "distributeIntent Push extras = " + extras + ", uri = " + pushUri);
        try {
            // With neither extras nor a URI there is nothing to route, so the path is recorded
            // with type -1 and main opens.
            if (TextUtils.isEmpty(extras)
                    && pushUri == null) {
                goToMainAndFinish(activity);
                PathTracker.getInstance().addPath(new PathNode(activity, "PUSH-%1$s", "-1"));
                return;
            }

            int type = -1;
            if (pushUri != null) {
                Uri uri = pushUri;
                String scheme = uri.getScheme();
                String host = uri.getHost();
                String encodedQuery = uri.getEncodedQuery();
                String path = uri.getPath();
                String biz = uri.getQueryParameter("biz");
                String et = uri.getQueryParameter("et");
                // Only a URI with biz=1 and et=1 maps to type 5 (product detail from query
                // parameters); any other URI stays -1 and falls to main.
                if ("1".equals(biz) && "1".equals(et)) {
                    type = 5;
                }
                StringBuilder builder = new StringBuilder();
                builder.append("\n[\n");
                builder.append("uri:").append(uri.toString()).append(",\n");
                builder.append("scheme:").append(scheme).append(",\n");
                builder.append("host:").append(host).append(",\n");
                builder.append("query:").append(encodedQuery).append(",\n");
                builder.append("path:").append(path).append(",\n");
                builder.append("biz:").append(biz).append(",\n");
                builder.append("et:").append(et).append(",\n");
                builder.append("]");
                Logger.verbose("EntryUtil", builder.toString());
                PathTracker.getInstance().addPath(new PathNode(activity, "TH5-%1$s", String.valueOf(type)));
            } else {
                // Example: extras {"etrAct":0,"orderId":12} give type 0; without etrAct the type
                // stays -1.
                pushParams = new JSONObject(extras);
                if (pushParams.has("etrAct")) {
                    type = pushParams.optInt("etrAct", -1);
                }
                PathTracker.getInstance().addPath(new PathNode(activity, "PUSH-%1$s", String.valueOf(type)));
            }
            routeByType(activity, type);
        } catch (Exception e) {
            e.printStackTrace();
            goToMainAndFinish(activity);
        }
    }

    public static void routeByType(Activity mActivity, int type) {
        try {
            boolean bNeedLogin = false;
            // Order detail, reverse detail, invoice list and coupon screens (types 0 to 3) require
            // login.
            if (type == 0
                    || type == 1
                    || type == 2
                    || type == 3) {
                bNeedLogin = true;
            }

            if (bNeedLogin
                    && !User.getInstance().isLogin()) {
                // Login starts instead of the target, and routing resumes in
                // EntryActivity.onActivityResult, which calls this method with the request code it
                // receives.
                StartModules.startLogin(mActivity, type, 0, mActivity.getClass().getSimpleName());
            } else {
                switch (type) {
                    case 0:
                        // Types 0, 1 and 4 need ids from the JSON extras; if they are absent the
                        // push falls back to main.
                        if (pushParams != null
                                && pushParams.has("orderId")) {
                            // Example: orderId 12 opens order detail for order 12 with request
                            // code 99, then logs a ClickPush event.
                            StartModules.startOrderDetail(mActivity, 99, pushParams.getLong("orderId"));
                            reportPushClick(mActivity, OrderDetailActivity.class.getSimpleName());
                        } else {
                            goToMainAndFinish(mActivity);
                        }
                        break;

                    case 1:
                        if (pushParams != null
                                && pushParams.has("orderId")) {
                            StartModules.startReverseDetail(mActivity, pushParams.getLong("orderId"), 99);
                            reportPushClick(mActivity, ReverseDetailActivity.class.getSimpleName());
                        } else {
                            goToMainAndFinish(mActivity);
                        }
                        break;

                    case 2:
                        StartModules.startInvoiceList(mActivity, 1, 99);
                        reportPushClick(mActivity, InvoiceListActivity.class.getSimpleName());
                        break;

                    case 3:
                        mActivity.startActivityForResult(new Intent(mActivity, CouponActivity.class), 99);
                        reportPushClick(mActivity, CouponActivity.class.getSimpleName());
                        break;

                    case 4:
                        if (pushParams != null
                                && pushParams.has("productId")
                                && pushParams.has("storeId")) {
                            long productId = pushParams.getLong("productId");
                            long storeId = pushParams.getLong("storeId");
                            StoreNavigator.openProductDetail(mActivity, new ProductDetailParams(storeId, productId), 99);
                        } else {
                            goToMainAndFinish(mActivity);
                        }

                        break;

                    // Reads pid, sid, sc and sn from the push URI; pid and sid must be digits
                    // only, otherwise the push falls back to main.
                    case 5:
                        ProductDetailParams params = new ProductDetailParams();
                        String p = pushUri.getQueryParameter("pid");
                        String s = pushUri.getQueryParameter("sid");
                        if (!TextUtils.isDigitsOnly(p)
                                || !TextUtils.isDigitsOnly(s)) {
                            goToMainAndFinish(mActivity);
                            return;
                        }
                        params.productId = Long.parseLong(p);
                        params.storeId = Long.parseLong(s);
                        params.productImage = pushUri.getQueryParameter("sc");
                        params.productName = pushUri.getQueryParameter("sn");
                        StoreNavigator.openProductDetail(mActivity, params, 99);
                        break;

                    default:
                        goToMainAndFinish(mActivity);
                        break;
                }
            }
        } catch (JSONException e) {
            // The JSONException comes from getLong when a value is not numeric; it is printed and
            // the method returns without opening a screen.
            e.printStackTrace();
        }
    }

    /**
     * Sends a ClickPush analytics event with the target class name and the title saved by
     * distributeIntent.
     */
    private static void reportPushClick(Context context, String mClazz) {
        Map<String, String> map = new HashMap<>();
        map.put("PushTo", mClazz);
        map.put("PushTitle", pushTitle);
        Analytics.onEvent(context, "ClickPush", null, map);
    }

}
