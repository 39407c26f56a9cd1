package com.norberel.eat.global.gotoo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.norberel.eat.global.HostConfig;
import com.norberel.eat.global.net.PubParams;
import com.norberel.eat.personal.dialog.PrefsUtils;
import com.norberel.eat.personal.coupon.CouponActivity;
import com.norberel.eat.personal.domain.User;
import com.norberel.eat.store.params.ProductDetailParams;
import com.norberel.eat.store.params.StoreNavigator;
import com.norberel.eat.store.seckill.SeckillActivity;
import com.norberel.eat.widget.web.params.WebViewArgs;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 不同类型的链接放到此文件中做处理
 */

public class ModuleGotoHelper {

    public static final String PREFIX_WEBPAGE = "http://";
    public static final String PREFIX_WEBPAGE_S = "https://";

    /**
     * Native links start with this scheme; each is* check below needs it plus its page keyword
     * found anywhere in the link.
     */
    public static final String PREFIX_NATIVEPAGE = "norberel://";

    public static final String PAGE_CATEGORY = "categorypage";//跳转商品分类
    public static final String PAGE_PRODUCT_DETAIL = "productdetailspage"; //商品详情
    public static final String PAGE_ORDER_DETAIL = "orderdetailspage";//订单详情
    public static final String PAGE_REVERSE_DETAIL = "reversedetailspage";//退换货详情
    public static final String PAGE_INVOICE_LIST = "invoicelistpage";//发票列表
    public static final String PAGE_COUPON_LIST = "couponlistpage";//优惠券列表
    public static final String PAGE_HOME_NATIVE = "homenativepage";
    public static final String PAGE_SEC_KILL = "seckillpage";//秒杀页面
    public static final String PARAM_NEED_LOGIN = "needLogin";//需要登录验证
    public static final String URL_HOME_NATIVE = PREFIX_NATIVEPAGE + PAGE_HOME_NATIVE;

    /**
     * isNeedLogin returns true only when the needLogin parameter reads as exactly this integer.
     */
    public static final int VALUE_NEED_LOGIN = 1;

    public static String formatWebUrl(String url) {
        if (!isWebPage(url)) {
            return "https://" + url;
        }
        return url;
    }

    /**
     * 是不是webview链接
     */
    public static boolean isWebPage(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        boolean ret = (url.startsWith(PREFIX_WEBPAGE) || url.startsWith(PREFIX_WEBPAGE_S));
        return ret;
    }

    /**
     * 邀请好友页面链接
     */
    public static boolean isInvitePage(String data) {
        if (TextUtils.isEmpty(data)) {
            return false;
        }
        // Compared by prefix against the configured share URL; open only asks this for web links,
        // where it decides which parameters get appended.
        return data.startsWith(HostConfig.getShareActivityUrl());
    }

    /**
     * 是不是本地原生页面
     */
    public static boolean isNativePage(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.startsWith(PREFIX_NATIVEPAGE);
    }

    public static boolean isHomeNative(String url) {
        // contains matches the keyword anywhere, query text included, so a native link is classed
        // by whichever keyword a caller tests first.
        return isNativePage(url) && url.contains(PAGE_HOME_NATIVE);
    }

    /**
     * 商品分类页面
     */
    public static boolean isCategory(String url) {
        return isNativePage(url) && url.contains(PAGE_CATEGORY);
    }


    /**
     * 商品详情页面
     */
    public static boolean isProductDetail(String url) {
        return isNativePage(url) && url.contains(PAGE_PRODUCT_DETAIL);
    }

    /**
     * 订单详情页面
     */
    public static boolean isOrderDetail(String url) {
        return isNativePage(url) && url.contains(PAGE_ORDER_DETAIL);
    }

    /**
     * 退换/货详情页面
     */
    public static boolean isReverseDetail(String url) {
        return isNativePage(url) && url.contains(PAGE_REVERSE_DETAIL);
    }

    /**
     * 是否是发票列表
     */
    public static boolean isInvoiceList(String url) {
        return isNativePage(url) && url.contains(PAGE_INVOICE_LIST);
    }

    /**
     * 优惠券列表
     */
    public static boolean isCouponList(String url) {
        return isNativePage(url) && url.contains(PAGE_COUPON_LIST);
    }

    /**
     * 秒杀列表
     */
    public static boolean isSeckill(String url) {
        return isNativePage(url) && url.contains(PAGE_SEC_KILL);
    }

    /**
     * Returns null when the link has no non-empty query or matches none of the four detail pages;
     * open casts the result, which holds because both test the keywords in the same order.
     */
    public static Object getBean(String url) {
        Object ret = null;
        String jsonStr = getJsonParams(url);
        if (!TextUtils.isEmpty(jsonStr)) {
            Gson gson = new Gson();
            if (isCategory(url)) {
                ret = gson.fromJson(jsonStr, CategoryBean.class);
            } else if (isProductDetail(url)) {
                ret = gson.fromJson(jsonStr, ProductBean.class);
            } else if (isOrderDetail(url)) {
                ret = gson.fromJson(jsonStr, OrderBean.class);
            } else if (isReverseDetail(url)) {
                ret = gson.fromJson(jsonStr, ReverseBean.class);
            }
        }
        return ret;
    }


    private static String getJsonParams(String url) {
        String ret = null;
        if (!TextUtils.isEmpty(url) && url.contains("?")) {
            int index = url.indexOf('?');
            String param = url.substring(index + 1);
            if (!TextUtils.isEmpty(param)) {
                param = "{" + param.replace('&', ';') + "}";
                ret = param;
            }
        }
        return ret;
    }

    /**
     * 统一跳转
     */
    public static void open(Activity activity, String url, String title, int requestCode) {
        // An empty link does nothing, and a link matching no branch is ignored as well.
        if (!TextUtils.isEmpty(url)) {
            if (isWebPage(url)) {//是webview的url
                WebViewArgs args = new WebViewArgs();
                // Invite links get inviteCode and activityId ahead of the common parameters; other
                // web links get only the common parameters.
                if (isInvitePage(url)) {
                    url = appendInviteParams(activity, url);
                } else {
                    url = appendUrlParams(activity, url);
                }
                args.url = url;
                args.title = title;
                // Only url, title and showTitle are set here; startWebView copies the remaining
                // WebViewArgs fields with their default values.
                args.showTitle = true;
                StartModules.startWebView(activity, args, requestCode);
            } else if (isCategory(url)) {//商品分类页面
                CategoryBean bean = (CategoryBean) getBean(url);
                if (bean != null) {
                    // A categoryName in the link replaces the caller's title; without one the
                    // passed title is kept.
                    if (!TextUtils.isEmpty(bean.getCategoryName())) {
                        title = bean.getCategoryName();
                    }
                    StartModules.startProductList(activity, bean.getCategoryID(), title, requestCode);
                }
            } else if (isProductDetail(url)) {//商品详情页面
                ProductBean bean = (ProductBean) getBean(url);
                if (bean != null) {
                    // The product id comes from the link, while the store id is the current store
                    // from HostConfig.
                    StoreNavigator.openProductDetail(activity, new ProductDetailParams(HostConfig.getCurrentStoreId(), bean.getProductID()), requestCode);
                }
            } else if (isOrderDetail(url)) {//订单详情页面
                OrderBean bean = (OrderBean) getBean(url);
                if (bean != null) {
                    StartModules.startOrderDetail(activity, requestCode, bean.getOrderID());
                }
            } else if (isReverseDetail(url)) {//售后服务详情页面
                ReverseBean bean = (ReverseBean) getBean(url);
                if (bean != null) {
                    StartModules.startReverseDetail(activity, bean.getReverseID(), requestCode);
                }
            } else if (isInvoiceList(url)) {//发票列表页面
                // Opens the invoice list with entry type 1, which StartModules stores under
                // K_INVOICE_LIST.
                StartModules.startInvoiceList(activity, 1, requestCode);
            } else if (isCouponList(url)) {//优惠券列表页面
                // Started on the activity itself with requestCode unchanged; Android treats a
                // negative code such as REQUESTCODE_NORESULT like startActivity.
                activity.startActivityForResult(new Intent(activity, CouponActivity.class), requestCode);
            } else if (isSeckill(url)) {//秒杀列表页面
                if (activity != null) {
                    Intent it = new Intent(activity, SeckillActivity.class);
                    // Mirrors the StartModules helper: REQUESTCODE_NORESULT starts the screen
                    // without expecting a result.
                    if (requestCode == StartModules.REQUESTCODE_NORESULT) {
                        activity.startActivity(it);
                    } else {
                        activity.startActivityForResult(it, requestCode);
                    }
                }
            }
        }
    }

    /**
     * 添加公共参数 pubparams
     */
    public static String appendUrlParams(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        PubParams pubParams = new PubParams();
        // Common parameters are built for the current store and then joined as key=value pairs.
        Map<String, String> map = pubParams.build(context, HostConfig.getCurrentStoreId());
        StringBuilder sb = new StringBuilder(url);
        if (map != null) {
            // The separator depends on whether the link already carries a query.
            if (url.contains("?")) {
                sb.append("&");
            } else {
                sb.append("?");
            }
            for (Map.Entry<String, String> entry : map.entrySet()) {
                // Null entries are skipped and add no pair.
                if (entry == null) {
                    continue;
                }
                sb.append(entry.getKey());
                sb.append("=");
                sb.append(entry.getValue());
                sb.append("&");
            }
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    public static String appendInviteParams(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        StringBuilder sb = new StringBuilder(url);
        String deviceInviteCode = User.getInstance().getInviteCode();
        long activityId = PrefsUtils.getActivityId(context);
        if (url.contains("?")) {
            sb.append("&");
        } else {
            sb.append("?");
        }
        sb.append("inviteCode=" + deviceInviteCode);
        // activityId is added only when it is zero or more, so a stored -1 leaves it out.
        if (activityId > -1) {
            sb.append("&activityId=" + activityId);
        }

        // The link now contains '?', so appendUrlParams joins the common parameters with '&'.
        url = appendUrlParams(context, sb.toString());
        return url;
    }


    /**
     * Gson fills each bean field by matching the query key name exactly, such as categoryID; a
     * missing key leaves the id at 0.
     */
    public static class CategoryBean {
        private long categoryID;
        private String categoryName;

        public long getCategoryID() {
            return categoryID;
        }

        public String getCategoryName() {
            return categoryName;
        }
    }

    public static class ProductBean {
        private long productID;

        public long getProductID() {
            return productID;
        }
    }

    public static class OrderBean {
        private long orderID;

        public long getOrderID() {
            return orderID;
        }
    }

    public static class ReverseBean {
        private long reverseID;

        public long getReverseID() {
            return reverseID;
        }
    }

    /**
     * 需不需要登录页面
     */
    public static boolean isNeedLogin(String url) {
        boolean ret = false;
        String jsonStr = getJsonParams(url);
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject jb = new JSONObject(jsonStr);
                ret = jb.has(PARAM_NEED_LOGIN) && jb.getInt(PARAM_NEED_LOGIN) == VALUE_NEED_LOGIN;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
}
