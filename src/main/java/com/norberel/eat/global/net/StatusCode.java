/*
 * Holds the integer result codes the server returns for session, token, product, cart and checkout
 * failures. Two helpers group the session and token codes so callers can test a response code with
 * one call. The codes are plain constants compared by value, and nothing here maps them to
 * messages.
 */
package com.norberel.eat.global.net;

/**
 * 系统错误约定
 */
public class StatusCode {

    /**
     * The three session codes are declared out of numeric order (1010, 1012, 1011).
     * isSessionIdUnuse tests all three, so a new session code must also be added there to be
     * recognised.
     */
    public static final int CODE_SESSIONID_NO = 1010;           // 没有sessionId
    public static final int CODE_SESSIONID_INVALID = 1012;      // sessionId失效
    public static final int CODE_SESSIONID_ERROR = 1011;        // sessionId正确，但没加入到公共参数应加入的位置

    /**
     * Like the session block, the token codes are listed out of numeric order.
     */
    public static final int CODE_TOKEN_NO = 1013;           // 没有token
    public static final int CODE_TOKEN_INVALID = 1015;      // token失效
    public static final int CODE_TOKEN_ERROR = 1014;        // token正确，但没加入到公共参数应加入的位置

    /**
     * Lies far outside the 101x token range, yet isTokenInvalid treats it as an invalid token.
     */
    public static final int CODE_TOKEN_TO_MEMBERID_ERROR = 100010;        // xtoken不能转换为memberid




    /////////////////////////////////////////////////////////////////////////////////////////////////////
    //                      其他 -- start
    /////////////////////////////////////////////////////////////////////////////////////////////////////

    public static boolean isSessionIdUnuse(int code) {
        // Returns true for 1010, 1011 and 1012: the missing, expired and wrongly placed session id
        // cases. Any other code gives false, including success codes and the token codes.
        return code == CODE_SESSIONID_NO
                || code == CODE_SESSIONID_INVALID
                || code == CODE_SESSIONID_ERROR;

    }

    /**
     * Groups the token codes that mean the current token cannot be used as sent.
     */
    public static boolean isTokenInvalid(int code) {
        // Matches 1014, 1015 and 100010 but not CODE_TOKEN_NO (1013). For example,
        // isTokenInvalid(1013) is false while isTokenInvalid(1015) is true.
        return code == CODE_TOKEN_INVALID
                || code == CODE_TOKEN_ERROR
                || code == CODE_TOKEN_TO_MEMBERID_ERROR;

    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    //                      其他 -- end
    /////////////////////////////////////////////////////////////////////////////////////////////////////

    public static final int CODE_NO_PRODUCT = 10204;            // 没有对应商品
    public static final int CODE_NO_USERADDRS = 10114;
    public static final int CODE_NO_LASTORDER = 10116;          // 订单预提交 返回10116，表示没有最近的订单

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    //                      店铺     -- start
    /////////////////////////////////////////////////////////////////////////////////////////////////////

    public static final int CODE_DETAIL_UNSALE = 10207;         // 商品下架
    /**
     * The cart (160xx) and checkout (17xxx) codes below repeat the unsold, stock and offline
     * states of these 1020x detail codes. So a stock shortage arrives with a different number
     * depending on which API reported it.
     */
    public static final int CODE_DETAIL_INVENTORY = 10208;// 商品库存不足
    public static final int CODE_DETAIL_OFFLINE = 10209;// 商品线下门店销售
    public static final int CODE_DETAIL_NOTEXIST = 10210;// 商品不存在


    public static final int CODE_CART_DELETE_ERROR = 16001;// 购物车删除失败
    public static final int CODE_CART_INVENTORY_INSUFF_ADDCART = 16012;// 加入购物车时库存不足
    public static final int CODE_CART_NOT_INSTORE = 16014;// 购物车商品不存在线下门店
    public static final int CODE_CART_CHECK_NOTPASS = 16017;// 购物车商品合格性校验中，无法通过<如：不存在有效的商品数据>
    public static final int CODE_CART_CHECK_NOPRODUCT = 16019;// 购物车商品合格性校验中，无法通过<如：找不到对应的商品>
    public static final int CODE_CART_CHECK_FAILED = 16018;// 购物车商品合格性校验中，无法通过。
    public static final int CODE_CART_UNSALE = 16020;// 购物车内商品已经下架
    public static final int CODE_CART_UNSALE_ONLINE = 16021;// 购物车内商品已经下架<仅移除线下门店可售商品>
    public static final int CODE_CART_NO_INVENTORY = 16022;// 购物车内商品库存不足
    /**
     * 16022 and 16023 carry the same description but are distinct values, so a check for one does
     * not catch the other.
     */
    public static final int CODE_CART_INVENTORY_INSUFF = 16023;// 购物车内商品库存不足
    public static final int CODE_CART_CHECKED_ERROR = 16025;// 购物车全选商品失败
    public static final int CODE_CART_UNCHECKED_ERROR = 16026;// 购物车反选商品失败
    public static final int CODE_CART_UPDATECOUNT_ERROR = 16027;// 购物车更新商品数量失败
    public static final int CODE_CART_NO_PRODUCTINFO = 16028;// 购物车无法找到商品信息

    public static final int CODE_CHECKOUT_CHANGE_UNSALE = 17100;// 结算中，购物车内商品已下架
    public static final int CODE_CHECKOUT_CHANGE_ONLINE_UNSALE = 17101;// 结算中，商品线下门店销售已下架
    public static final int CODE_CHECKOUT_CHANGE_NOINVENTORY = 17102;// 结算中，商品无库存
    public static final int CODE_CHECKOUT_INVENTORY_INSUFFICIENT = 17103;// 结算中，商品库存不足
    public static final int CODE_CHECKOUT_INVALID = 17104;// 结算中，商品不可售卖（包含设定状态不可售卖）
    /**
     * 17012 and the 1701x entries after it sit apart from the 171xx stock codes above, although
     * all of them are checkout results.
     */
    public static final int CODE_CHECKOUT_PRICE_CHANGE = 17012;// 结算中，商品价格变更
    public static final int CODE_CHECKOUT_NO_PRODUCT = 17017;// 结算中，无法获取商品信息
    public static final int CODE_CHECKOUT_NO_ADDRESS = 17018;// 结算中，不存在默认地址
    public static final int CODE_CHECKOUT_NO_PAYTYPE = 17019;// 结算中，没有可用支付方式
    public static final int CODE_CHECKOUT_ALREADY_BIND = 17124;// 用户已经绑定优惠券
    public static final int CODE_CHECKOUT_USER_BALANCE_CHANGED = 17120;// 余额已变更
    public static final int CODE_CHECKOUT_INVALID_ORDER = 17125;// 无效订单，请重新选择

    /**
     * Unlike the other entries, this one is zero and marks a passing product check rather than an
     * error.
     */
    public static final int CODE_CHECKOUT_VALID_PRODUCT = 0;
    /**
     * Comes from the 106xx range, though it is grouped with the 17xxx checkout codes.
     */
    public static final int CODE_CHECKOUT_SHOW_FAILED = 10603;  // 校验失败

    /**
     * Two unrelated numbers (26002 and 10507) carry the confirm-order name. Code that compares
     * against one does not match the other.
     */
    public static final int CODE_NO_CONFIRMORDER = 26002;
    public static final int CODE_NO_CONFIRMORDER_FAIL = 10507;

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    //                      店铺     -- end
    /////////////////////////////////////////////////////////////////////////////////////////////////////

}
