/*
 * Builds the Intent for each screen of the app, puts the caller's values under the extra keys the
 * target screen reads, and starts it. All launchers except the two startMain methods end in the
 * private startActivityForResult helper, which skips a null activity and starts without a result
 * when the request code is REQUESTCODE_NORESULT. The key constants and string literals here are
 * shared with the screens that read them, so renaming one on only one side breaks the handoff
 * without any error. ModuleGotoHelper calls several of these launchers when it resolves a link.
 */
package com.norberel.eat.global.gotoo;

import android.app.Activity;
import android.content.Intent;

import com.norberel.eat.MainActivity;
import com.norberel.eat.home.domain.OutUpgradeInfo;
import com.norberel.eat.location.domain.SelectAddrParams;
import com.norberel.eat.location.edit.EditAddrActivity;
import com.norberel.eat.location.manage.ManageAddrActivity;
import com.norberel.eat.location.select.SelectAddrActivity;
import com.norberel.eat.location.state.StoreSelection;
import com.norberel.eat.personal.domain.InvoiceFillParams;
import com.norberel.eat.personal.invoice.fill.InvoiceFillActivity;
import com.norberel.eat.personal.invoice.list.InvoiceListActivity;
import com.norberel.eat.personal.login.LoginActivity;
import com.norberel.eat.personal.member.center.MemberCenterActivity;
import com.norberel.eat.personal.member.rights.MemberRightsActivity;
import com.norberel.eat.personal.msgbox.MsgBoxActivity;
import com.norberel.eat.personal.order.detail.OrderDetailActivity;
import com.norberel.eat.personal.order.list.OrderListActivity;
import com.norberel.eat.personal.order.track.OrderTrackActivity;
import com.norberel.eat.personal.reverse.detail.ReverseDetailActivity;
import com.norberel.eat.personal.reverse.fill.ReverseFillActivity;
import com.norberel.eat.personal.reverse.list.ReverseListActivity;
import com.norberel.eat.personal.reverse.service.ReverseServiceActivity;
import com.norberel.eat.personal.reverse.track.ReverseTrackActivity;
import com.norberel.eat.store.domain.ProductListParams;
import com.norberel.eat.store.productlist.ProductListActivity;
import com.norberel.eat.store.promolist.PromoProductListActivity;
import com.norberel.eat.store.search.input.SearchInputActivity;
import com.norberel.eat.store.search.result.SearchResultActivity;
import com.norberel.eat.widget.web.WebViewActivity;
import com.norberel.eat.widget.web.params.WebViewArgs;

/**
 * Static launchers only; callers choose the request code that comes back to them in
 * onActivityResult.
 */
public class StartModules {

    /**
     * Starts a screen without expecting a result.
     */
    public static final int REQUESTCODE_NORESULT = -1;
    /**
     * Request codes callers match in onActivityResult; they must differ from REQUESTCODE_NORESULT,
     * which the helper treats as no result.
     */
    public static final int REQUESTCODE_TO_LOGIN = 1;

    public static final int REQUESTCODE_TO_ACCOUNT = 2;
    public static final int REQUESTCODE_TO_LOGIN_PAYBILL = 3;

    public static final int REQ_TO_SELECTADDR = 9;

    public static final int REQUESTCODE_TO_INVOICE = 10;

    /**
     * Extra keys read by LoginActivity: the entry value, such as LOGIN_ENTRY_PAYBILL, and the name
     * of the page that opened login.
     */
    public static final String K_LOGIN_ENTRY = "k_login_entry";
    public static final String K_LOGIN_ORIGIN_PAGE = "k_login_origin_page";//启动登录页面的来源

    public static final int LOGIN_ENTRY_PAYBILL = 1;

    /**
     * Key shared by startOrderTrack and startReverseTrack for the Serializable InOrderTrackParams.
     */
    public static final String K_ORDERTRACE_ENTRY = "k_ordertrack_entry";

    /**
     * 跳转登录注册页面
     */
    public static void startLogin(Activity activity, int requestCode, int entry, String fromPage) {
        Intent it = new Intent(activity, LoginActivity.class);
        it.putExtra(K_LOGIN_ENTRY, entry);
        it.putExtra(K_LOGIN_ORIGIN_PAGE, fromPage);
        startActivityForResult(activity, requestCode, it);
    }

    /**
     * entry and addrId go under literal keys that ManageAddrActivity must read by the same names.
     */
    public static void startAddrMgr(Activity activity, int requestCode, int entry, long addrId) {
        Intent it = new Intent(activity, ManageAddrActivity.class);
        it.putExtra("ManagerEnter", entry);
        it.putExtra("selectAddrId", addrId);
        startActivityForResult(activity, requestCode, it);
    }

    /**
     * 添加地址
     */
    public static void startAddAddrInfo(Activity activity, int requestCode, int editOperate) {
        Intent it = new Intent(activity, EditAddrActivity.class);
        it.putExtra("EditEnter", editOperate);
        startActivityForResult(activity, requestCode, it);
    }


    /**
     * Key for the order id; ModuleGotoHelper reaches this screen through orderdetailspage links.
     */
    public static final String K_ORDERDETAIL_PARAMS_ID = "k_orderdetail_params_id";

    public static void startOrderDetail(Activity context, int requestCode, long orderId) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra(K_ORDERDETAIL_PARAMS_ID, orderId);
        startActivityForResult(context, requestCode, intent);
    }

    /**
     * 跳转到选择地址页面
     */
    public static void startSelectAddr(Activity activity, int requestCode, int entry) {
        // City name and id come from the StoreSelection singleton, so the screen opens on the city
        // currently chosen.
        StoreSelection storeSelection = StoreSelection.getInstance();
        SelectAddrParams selectAddrParams = SelectAddrParams.newInstance();
        selectAddrParams.enterType = entry;
        selectAddrParams.city = storeSelection.getCity();
        selectAddrParams.cityCode = storeSelection.getCityId();
        startSelectAddress(activity, requestCode, selectAddrParams);
    }

    /**
     * 跳转到选择地址页面
     */
    public static void startSelectAddress(Activity activity, int requestCode, SelectAddrParams selectAddrParams) {
        Intent intent = new Intent(activity, SelectAddrActivity.class);
        // SelectAddrParams travels as a single extra, so its type has to stay Parcelable or
        // Serializable for this putExtra to compile.
        intent.putExtra("selectParams", selectAddrParams);
        startActivityForResult(activity, requestCode, intent);
    }

    /**
     * 跳转到主页
     */
    public static void startMain(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        // NEW_TASK with CLEAR_TASK removes every screen in the task before MainActivity starts, so
        // back does not return to the caller; this call skips the helper and its null check.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    public static void startMain(Activity activity, OutUpgradeInfo upgradeInfo) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Same launch, also handing MainActivity the upgrade info under key_upgrade_info.
        intent.putExtra("key_upgrade_info", upgradeInfo);
        activity.startActivity(intent);
    }

    public static void startOrders(Activity activity, int statusType, int requestCode) {
        Intent it = new Intent(activity, OrderListActivity.class);
        // statusType selects the list in OrderListActivity; startOrderList sends the same key with
        // its arguments in another order.
        it.putExtra("statusType", statusType);
        StartModules.startActivityForResult(activity, requestCode, it);
    }

    /**
     * 跳转订单追踪页面
     */
    public static void startOrderTrack(Activity activity, InOrderTrackParams orderTrackParams, int requestCode) {
        Intent intent = new Intent(activity, OrderTrackActivity.class);
        intent.putExtra(K_ORDERTRACE_ENTRY, orderTrackParams);
        startActivityForResult(activity, requestCode, intent);
    }

    //退换货服务页面
    public static final String K_REVERSE_SERVICE = "k_reverse_service_entry";

    /**
     * 跳转退换/货服务页面
     */
    public static void startReverseService(Activity activity, long reverseID, int requestCode) {
        // The reverse id goes under K_REVERSE_SERVICE; the detail and list screens each read their
        // own key below.
        Intent intent = new Intent(activity, ReverseServiceActivity.class);
        intent.putExtra(K_REVERSE_SERVICE, reverseID);
        startActivityForResult(activity, requestCode, intent);
    }

    //退换货详情页面
    public static final String K_REVERSE_DETAIL = "k_reverse_detail_entry";

    /**
     * 跳转退换/货详情页面
     */
    public static void startReverseDetail(Activity activity, long reverseID, int requestCode) {
        Intent intent = new Intent(activity, ReverseDetailActivity.class);
        intent.putExtra(K_REVERSE_DETAIL, reverseID);
        startActivityForResult(activity, requestCode, intent);
    }


    //退换货列表页面
    public static final String K_REVERSE_LIST = "k_reverse_list_entry";

    /**
     * Here requestCode comes before statusType, unlike most launchers in this class.
     */
    public static void startReverseList(Activity activity, int requestCode, int statusType) {
        Intent intent = new Intent(activity, ReverseListActivity.class);
        intent.putExtra(K_REVERSE_LIST, statusType);
        startActivityForResult(activity, requestCode, intent);
    }


    /**
     * 跳转退换/货填写页面
     */
    public static void startReverseFill(Activity activity, long orderId, int requestCode) {
        Intent intent = new Intent(activity, ReverseFillActivity.class);
        // The order id goes under a literal key that ReverseFillActivity must read by the same
        // name.
        intent.putExtra("revers_fill_orderId", orderId);
        startActivityForResult(activity, requestCode, intent);
    }

    /**
     * Single exit for the launchers: a null activity does nothing, REQUESTCODE_NORESULT uses
     * startActivity, and any other code, including 0, expects a result.
     */
    private static void startActivityForResult(Activity activity, int type, Intent intent) {
        if (activity != null) {
            if (type == REQUESTCODE_NORESULT) {
                activity.startActivity(intent);
            } else {
                activity.startActivityForResult(intent, type);
            }
        }
    }

    /**
     * 去除cityid，有lat,lng
     */
    public static void startSelectNoIdHaslatlng(Activity activity, String city, long cityId, int requestCode) {
        SelectAddrParams selectAddrParams = SelectAddrParams.newInstance();
        // These three launchers set enterType to 3, 4 and 8 for SelectAddrActivity; only this one
        // also passes a city.
        selectAddrParams.enterType = 3;
        selectAddrParams.city = city;
        selectAddrParams.cityCode = cityId;
        startSelectAddress(activity, requestCode, selectAddrParams);
    }

    /**
     * 无cityid,lat,lng
     */
    public static void startSelectNoIdNolatlng(Activity activity, int requestCode) {
        SelectAddrParams selectAddrParams = SelectAddrParams.newInstance();
        selectAddrParams.enterType = 4;
        startSelectAddress(activity, requestCode, selectAddrParams);
    }

    /**
     * 无cityid,lat,lng(带上地址列表)
     */
    public static void startSelectNoIdNolatlngHasaddrs(Activity activity, int requestCode) {
        SelectAddrParams selectAddrParams = SelectAddrParams.newInstance();
        selectAddrParams.enterType = 8;
        startSelectAddress(activity, requestCode, selectAddrParams);
    }


    public static void startReverseTrack(Activity activity, InOrderTrackParams orderTrackParams, int requestCode) {
        // Reuses the order tracking key with ReverseTrackActivity, so both track screens read
        // K_ORDERTRACE_ENTRY.
        Intent intent = new Intent(activity, ReverseTrackActivity.class);
        intent.putExtra(K_ORDERTRACE_ENTRY, orderTrackParams);
        startActivityForResult(activity, requestCode, intent);
    }


    public static void startProductList(Activity context, long categoryId, String title, int requestCode) {
        Intent it = new Intent(context, ProductListActivity.class);
        // Normal category list with the filter bar switched on; ModuleGotoHelper passes the
        // category id and title from categorypage links.
        ProductListParams params = ProductListParams.obtainNormal(categoryId, title);
        params.setShowFilterBar(true);
        it.putExtra("ProductListParams", params);
        startActivityForResult(context, requestCode, it);
    }

    /**
     * 优惠活动的商品列表
     */
    public static void startPromoProductList(Activity context, long actId, int requestCode) {
        // Promo and coupon lists share PromoProductListActivity and the ProductListParams key; the
        // factory method used decides which kind of list it is.
        Intent it = new Intent(context, PromoProductListActivity.class);
        ProductListParams params = ProductListParams.obtainPromo(actId);
        it.putExtra("ProductListParams", params);
        startActivityForResult(context, requestCode, it);
    }

    /**
     * 优惠券
     */
    public static void startCouponProductList(Activity context, long couponId, int requestCode) {
        Intent it = new Intent(context, PromoProductListActivity.class);
        ProductListParams params = ProductListParams.obtainCoupon(couponId);
        it.putExtra("ProductListParams", params);
        startActivityForResult(context, requestCode, it);
    }

    /**
     * Here type is the request code and state the statusType value, the reverse of startOrders'
     * argument order.
     */
    public static void startOrderList(Activity activity, int type, int state) {
        Intent it = new Intent(activity, OrderListActivity.class);
        it.putExtra("statusType", state);
        startActivityForResult(activity, type, it);
    }


    /**
     * 跳转到会员页面
     */
    public static void startMemberRights(Activity activity, int requestCode, int memberLevel) {
        // Member rights and member center both send memberLevel under "mmb_level".
        Intent intent = new Intent(activity, MemberRightsActivity.class);
        intent.putExtra("mmb_level", memberLevel);
        startActivityForResult(activity, requestCode, intent);
    }


    public static void startMemberCenter(Activity activity, int requestCode, int memberLevel) {
        Intent intent = new Intent(activity, MemberCenterActivity.class);
        intent.putExtra("mmb_level", memberLevel);
        startActivityForResult(activity, requestCode, intent);
    }


    public static void startMsgBox(Activity activity, int requestCode) {
        // MsgBoxActivity is started with no extras.
        Intent intent = new Intent(activity, MsgBoxActivity.class);
        startActivityForResult(activity, requestCode, intent);
    }

    /**
     * 启动WebView
     */
    public static void startWebView(Activity context, WebViewArgs args, int requestCode) {
        // Each WebViewArgs field becomes its own extra, so a new field reaches WebViewActivity
        // only if it is copied here and read there under the same key.
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("mUrl", args.url);
        intent.putExtra("mTitle", args.title);
        intent.putExtra("isHeader", args.showHeader);
        intent.putExtra("mFromType", args.fromType);
        intent.putExtra("mFromTypeInt", args.fromTypeInt);
        intent.putExtra("isPrgb", args.showProgressBar);
        intent.putExtra("showTitle", args.showTitle);
        intent.putExtra("cacheMode", args.cacheMode);

        startActivityForResult(context, requestCode, intent);
    }

    /**
     * 填写发票
     */
    public static void startInvoiceFill(Activity context, InvoiceFillParams invoiceParams, int requestCode) {
        Intent intent = new Intent(context, InvoiceFillActivity.class);
        // The invoice parameters travel as one object under invoice_fill_params.
        intent.putExtra("invoice_fill_params", invoiceParams);
        startActivityForResult(context, requestCode, intent);
    }


    /**
     * 发票列表
     */
    public static final String K_INVOICE_LIST = "k_invoice_list_entry";

    /**
     * 跳转搜索输入页面
     */
    public static void startSearchInput(Activity activity, int entryType, int requestCode) {
        // entryType goes under entry_type; the search result screen below is started with no
        // extras.
        Intent intent = new Intent(activity, SearchInputActivity.class);
        intent.putExtra("entry_type", entryType);
        startActivityForResult(activity, requestCode, intent);
    }

    /**
     * 跳转搜索结果页面
     */
    public static void startSearchResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, SearchResultActivity.class);
        startActivityForResult(activity, requestCode, intent);
    }

    /**
     * entryType goes under K_INVOICE_LIST; ModuleGotoHelper opens this with 1 for invoicelistpage
     * links.
     */
    public static void startInvoiceList(Activity context, int entryType, int requestCode) {
        Intent intent = new Intent(context, InvoiceListActivity.class);
        intent.putExtra(K_INVOICE_LIST, entryType);
        startActivityForResult(context, requestCode, intent);
    }
}
