/*
 * Maps screen class names to Chinese display labels and keeps the stack of visited screens that
 * log entries describe. The label table is filled once, in the private constructor of a lazily
 * created singleton. getPageName translates one name, and getAccessPath walks pageStack from
 * oldest to newest, translating each entry and joining the labels with dashes. LogManager reads
 * both and takes the stack's last element as the current page.
 */
package com.norberel.eat.global.log;

import android.text.TextUtils;

import com.norberel.common.log.Logger;
import com.norberel.eat.MainActivity;
import com.norberel.eat.home.HomeFrament;
import com.norberel.eat.location.edit.EditAddrActivity;
import com.norberel.eat.location.manage.ManageAddrActivity;
import com.norberel.eat.location.select.SelectAddrActivity;
import com.norberel.eat.personal.PersonalFragment;
import com.norberel.eat.personal.coupon.CouponActivity;
import com.norberel.eat.personal.help.CustomerCenterActivity;
import com.norberel.eat.personal.invoice.list.InvoiceListActivity;
import com.norberel.eat.personal.login.LoginActivity;
import com.norberel.eat.personal.member.card.MemberCardActivity;
import com.norberel.eat.personal.member.center.MemberCenterActivity;
import com.norberel.eat.personal.member.points.MemberPointsActivity;
import com.norberel.eat.personal.member.qr.MemberQrActivity;
import com.norberel.eat.personal.order.detail.OrderDetailActivity;
import com.norberel.eat.personal.order.list.OrderListActivity;
import com.norberel.eat.personal.reverse.fill.ReverseFillActivity;
import com.norberel.eat.personal.reverse.list.ReverseListActivity;
import com.norberel.eat.personal.reverse.service.ReverseServiceActivity;
import com.norberel.eat.personal.settings.SettingsActivity;
import com.norberel.eat.personal.settings.about.AboutUsActivity;
import com.norberel.eat.store.category.CategoryFrament;
import com.norberel.eat.store.detail.ProductDetailNewActivity;
import com.norberel.eat.store.orderfill.FillOrderActivity;
import com.norberel.eat.store.orderfill.productlist.FOProductListActivity;
import com.norberel.eat.store.pay.NoPayResultActivity;
import com.norberel.eat.store.pay.OrderFoodPayTipActivity;
import com.norberel.eat.store.pay.PayCenterActivity;
import com.norberel.eat.store.pay.PayResultActivity;
import com.norberel.eat.store.productlist.ProductListActivity;
import com.norberel.eat.store.search.input.SearchInputActivity;
import com.norberel.eat.store.search.result.SearchResultActivity;
import com.norberel.eat.store.shopcart.ShoppingCartFragment;
import com.norberel.eat.store.shopcart.ShoppingCartsActivity;
import com.norberel.eat.widget.web.WebViewActivity;
import com.norberel.zxing.activity.QrActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PageRegistry {

    /**
     * Keys are getSimpleName values, so a lookup succeeds only when the name passed in is a
     * class's simple name. Several keys share one label, such as the three payment-result screens,
     * so a label cannot be traced back to a single class.
     */
    private Map<String, String> pageNames = new HashMap<>();

    /**
     * Ordered oldest to newest, and the last entry counts as the current page. BaseActivity adds
     * each activity when it is created and removes it when it is destroyed.
     */
    public List<PageVisit> pageStack = new ArrayList<>();

    /**
     * Holds only the name used as the lookup key into the label table.
     */
    public static final class PageVisit {
        public String pageName;
    }

    private static PageRegistry instance;

    /**
     * Fills the table exactly once; a screen with no put here gets an empty label in logs.
     */
    private PageRegistry() {
        pageNames.put(MainActivity.class.getSimpleName(), "主TAB");
        pageNames.put(HomeFrament.class.getSimpleName(), "首页");
        pageNames.put(CategoryFrament.class.getSimpleName(), "分类");
        pageNames.put(ProductListActivity.class.getSimpleName(), "商品列表");
        pageNames.put(ProductDetailNewActivity.class.getSimpleName(), "商品详情");
        pageNames.put(SearchInputActivity.class.getSimpleName(), "搜索输入");
        pageNames.put(SearchResultActivity.class.getSimpleName(), "搜索结果");
        pageNames.put(ShoppingCartFragment.class.getSimpleName(), "购物车F");
        pageNames.put(ShoppingCartsActivity.class.getSimpleName(), "购物车A");
        pageNames.put(FillOrderActivity.class.getSimpleName(), "结算");
        pageNames.put(FOProductListActivity.class.getSimpleName(), "结算商品清单");
        pageNames.put(PayCenterActivity.class.getSimpleName(), "收银台");
        pageNames.put(PayResultActivity.class.getSimpleName(), "支付结果");
        pageNames.put(OrderFoodPayTipActivity.class.getSimpleName(), "支付结果");
        pageNames.put(NoPayResultActivity.class.getSimpleName(), "支付结果");
        pageNames.put(WebViewActivity.class.getSimpleName(), "H5页");
        pageNames.put(QrActivity.class.getSimpleName(), "扫一扫");
        pageNames.put(PersonalFragment.class.getSimpleName(), "个人中心");
        pageNames.put(LoginActivity.class.getSimpleName(), "登录");
        pageNames.put(MemberQrActivity.class.getSimpleName(), "会员二维码");
        pageNames.put(SettingsActivity.class.getSimpleName(),"设置");
        pageNames.put(AboutUsActivity.class.getSimpleName(),"关于我们");
        pageNames.put(OrderListActivity.class.getSimpleName(),"订单列表");
        pageNames.put(OrderDetailActivity.class.getSimpleName(),"订单详情");
        pageNames.put(ReverseListActivity.class.getSimpleName(),"退换货单列表");
        pageNames.put(ReverseServiceActivity.class.getSimpleName(),"退换货中间页");
        pageNames.put(ReverseFillActivity.class.getSimpleName(),"退换货申请页");
        pageNames.put(MemberCenterActivity.class.getSimpleName(),"会员中心");
        pageNames.put(MemberCardActivity.class.getSimpleName(),"会员卡");
        pageNames.put(CouponActivity.class.getSimpleName(),"我的礼券");
        pageNames.put(ManageAddrActivity.class.getSimpleName(),"地址列表");
        pageNames.put(EditAddrActivity.class.getSimpleName(),"增加或编辑地址");
        pageNames.put(SelectAddrActivity.class.getSimpleName(),"选择地址页");
        pageNames.put(MemberPointsActivity.class.getSimpleName(),"我的积分");
        pageNames.put(InvoiceListActivity.class.getSimpleName(),"发票订单");
        pageNames.put(CustomerCenterActivity.class.getSimpleName(),"客服帮助");
    }

    /**
     * 获取PageRegistry实例
     */
    public static synchronized PageRegistry getInstance() {
        // Synchronized lazy creation, so the label table is built on first use and only once.
        if (instance == null) {
            instance = new PageRegistry();
        }
        return instance;
    }

    /**
     * Null or empty input is returned unchanged. A known name gives its label, so MainActivity
     * gives 主TAB. An unknown name is logged and gives an empty string, not null.
     */
    public String getPageName(String enPageName) {
        String cnPageName = enPageName;
        if (!TextUtils.isEmpty(enPageName)) {
            cnPageName = pageNames.get(enPageName);
            if (TextUtils.isEmpty(cnPageName)) {
                Logger.info(getClass().getSimpleName(), " getCNPageName cnPageName empty, enPN = " + enPageName);
                cnPageName = "";
            }
        }
        return cnPageName;
    }

    /**
     * Returns null for a null or empty stack, and otherwise the labels joined with '-' and no
     * trailing dash. A stack of MainActivity then LoginActivity gives 主TAB-登录, while an
     * unregistered page between them adds an empty label and leaves two dashes in a row.
     */
    public String getAccessPath() {
        String accessPath = null;

        if (pageStack != null && !pageStack.isEmpty()) {
            StringBuffer s = new StringBuffer();
            int size = pageStack.size();
            for (int i = 0; i < size; i++) {
                // A null pageName passes through getPageName unchanged and is appended as the text
                // null.
                String pageName = pageStack.get(i).pageName;
                pageName = getPageName(pageName);
                s.append(pageName);
                if (i != size - 1) {
                    s.append("-");
                }
            }

            accessPath = s.toString();
        }
        return accessPath;
    }
}
