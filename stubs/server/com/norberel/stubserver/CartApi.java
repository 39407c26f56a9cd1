package com.norberel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.norberel.stubserver.CatalogueApi.cents;
import static com.norberel.stubserver.CatalogueApi.product;
import static com.norberel.stubserver.CatalogueApi.route;
import static com.norberel.stubserver.CatalogueApi.stock;
import static com.norberel.stubserver.CatalogueApi.storeId;
import static com.norberel.stubserver.CatalogueApi.yuan;
import static com.norberel.stubserver.StubServer.CODE_PARAM_ERROR;
import static com.norberel.stubserver.StubServer.LOGIN;
import static com.norberel.stubserver.StubServer.SESSION;

/**
 * Part of the stub server (see StubServer): the cart of each session (the session's CartItems;
 * an item's id is productId * 1000 + storeId), the member's coupons, and the checkout computed
 * from the checked cart items (or a scanned in-store order) with promotions, coupons and credits
 * (the member's credits ledger of AccountApi, 1 credit = 1 fen). The submit creates the order
 * (OrderApi).
 */
final class CartApi {

    static void register(final StubServer s) {
        // 优惠券的相对日期 (天) 换成时间
        long now = System.currentTimeMillis();
        for (JsonElement e : s.array("memberCoupons")) {
            JsonObject c = e.getAsJsonObject();
            c.addProperty("startTime", now + c.get("startDays").getAsLong() * 86400000L);
            c.addProperty("endTime", now + c.get("endDays").getAsLong() * 86400000L);
        }

        route(s, "GET", "/mapi/cart", SESSION, req -> cartData(s, req));

        // 加入购物车: 16014 本店无此商品, 16020 已下架, 16021 仅线下销售, 16022 无库存, 16023 库存或限购不足
        route(s, "POST", "/mapi/cart/items", SESSION, req -> {
            JsonObject body = req.json();
            long storeId = storeId(req);
            List<StubServer.Fail> fails = new ArrayList<>();
            JsonArray added = new JsonArray();
            for (JsonElement e : body.has("cartItemTOList") ? body.getAsJsonArray("cartItemTOList") : new JsonArray()) {
                JsonObject in = e.getAsJsonObject();
                long productId = in.get("productId").getAsLong();
                int count = Math.max(1, in.has("count") ? in.get("count").getAsInt() : 1);
                JsonObject p = product(s, productId);
                StubServer.CartItem item = cartItem(req, productId * 1000 + storeId);
                int inCart = item == null ? 0 : item.count;
                String id = String.valueOf(productId);
                if (p == null) {
                    fails.add(new StubServer.Fail(16028, "商品信息不存在", "productId", id));
                } else if (!CatalogueApi.inStore(p, storeId)) {
                    fails.add(new StubServer.Fail(16014, "本店暂无此商品", "productId", id));
                } else if (p.get("saleStatus").getAsInt() != 1) {
                    fails.add(new StubServer.Fail(16020, "商品已下架", "productId", id));
                } else if (p.get("offlineOnly").getAsBoolean()) {
                    fails.add(new StubServer.Fail(16021, "该商品仅限门店购买", "productId", id));
                } else if (stock(s, p) <= 0) {
                    fails.add(new StubServer.Fail(16022, "商品已售罄", "productId", id));
                } else if (inCart + count > stock(s, p)) {
                    fails.add(new StubServer.Fail(16023, "库存不足，最多可购买${count}件", "productId", id, "count", String.valueOf(stock(s, p))));
                } else if (p.get("limit").getAsInt() > 0 && inCart + count > p.get("limit").getAsInt()) {
                    fails.add(new StubServer.Fail(16023, "每人限购${count}件", "productId", id, "count", p.get("limit").getAsString()));
                } else {
                    if (item == null) {
                        item = new StubServer.CartItem();
                        item.productId = productId;
                        item.storeId = storeId;
                        req.session.cart.add(item);
                    }
                    item.count += count;
                    item.checked = true;
                    item.purchaseSourcePath = in.has("purchaseSourcePath") && !in.get("purchaseSourcePath").isJsonNull()
                            ? in.get("purchaseSourcePath").getAsString() : null;
                    JsonObject a = new JsonObject();
                    a.addProperty("productId", productId);
                    a.add("productName", p.get("title"));
                    a.addProperty("price", yuan(CatalogueApi.unitPrice(s, p, storeId)));
                    a.addProperty("count", item.count);
                    added.add(a);
                }
            }
            if (!fails.isEmpty()) {
                StubServer.Fail first = fails.get(0);
                first.more.addAll(fails.subList(1, fails.size()));
                throw first;
            }
            JsonObject out = new JsonObject();
            out.addProperty("cartId", cartId(req));
            out.addProperty("cartItemCount", count(req));
            out.add("productList", added);
            out.add("expMessages", new JsonArray());
            return out;
        });

        route(s, "PUT", "/mapi/cart/check", SESSION, req -> setChecked(s, req, true));
        route(s, "PUT", "/mapi/cart/uncheck", SESSION, req -> setChecked(s, req, false));

        // 修改数量: 超出库存或限购的在 expMessages 中提示 (16023, 16012)
        route(s, "PUT", "/mapi/cart/itemCount", SESSION, req -> {
            JsonObject body = req.json();
            for (JsonElement e : body.has("itemCountDTOList") ? body.getAsJsonArray("itemCountDTOList") : new JsonArray()) {
                JsonObject in = e.getAsJsonObject();
                StubServer.CartItem item = cartItem(req, in.get("itemId").getAsLong());
                if (item == null) throw new StubServer.Fail(16027, "购物车中没有该商品");
                if (in.get("count").getAsInt() <= 0) req.session.cart.remove(item);
                else item.count = in.get("count").getAsInt();
            }
            return cartData(s, req);
        });

        route(s, "DELETE", "/mapi/cart", SESSION, req -> {
            List<Long> ids = ids(req.q("itemIds"));
            if (ids.isEmpty()) throw new StubServer.Fail(16001, "请选择要删除的商品");
            req.session.cart.removeIf(item -> ids.contains(itemId(item)));
            return cartData(s, req);
        });

        // 去结算前的检查: 16019 没有勾选, 16018 勾选的全部不可买, 16017 部分不可买 (消息列出这些商品)
        route(s, "GET", "/mapi/cart/check", SESSION, req -> {
            List<StubServer.Fail> invalid = new ArrayList<>();
            int checked = 0;
            for (StubServer.CartItem item : req.session.cart) {
                if (!item.checked) continue;
                checked++;
                StubServer.Fail f = invalidReason(s, item, storeId(req));
                if (f != null) invalid.add(f);
            }
            if (checked == 0) throw new StubServer.Fail(16019, "请选择要结算的商品");
            if (invalid.isEmpty()) return null;
            // 第一条消息带上整体的代码, 各条消息都指明一件商品
            StubServer.Fail fail = new StubServer.Fail(invalid.size() == checked ? 16018 : 16017, invalid.get(0).getMessage());
            fail.params.putAll(invalid.get(0).params);
            fail.more.addAll(invalid.subList(1, invalid.size()));
            throw fail;
        });

        // 我的优惠券: status 1 未使用, 2 已使用, 3 已过期
        route(s, "GET", "/mapi/coupon/personalCoupon", LOGIN, req -> {
            int status = (int) req.qLong("status", 1);
            String memberId = req.member.get("memberId").getAsString();
            JsonArray list = new JsonArray();
            for (JsonObject c : coupons(s, memberId)) {
                if (couponStatus(c) != status) continue;
                JsonObject o = couponItem(c);
                if (status == 1 && !couponInStore(c, storeId(req))) {
                    o.addProperty("mismatchType", "1");
                    o.addProperty("mismatchValue", "本门店不可用#仅限指定门店使用");
                }
                list.add(o);
            }
            JsonObject out = new JsonObject();
            out.add("couponList", list);
            out.addProperty("unuseCount", couponCount(s, memberId, 1));
            out.addProperty("usedCount", couponCount(s, memberId, 2));
            out.addProperty("expireCount", couponCount(s, memberId, 3));
            return out;
        });

        route(s, "GET", "/mapi/coupon/memberCouponNum", LOGIN, req -> {
            JsonObject out = new JsonObject();
            out.addProperty("couponCount", couponCount(s, req.member.get("memberId").getAsString(), (int) req.qLong("status", 1)));
            return out;
        });

        // 结算: 勾选的购物车商品 (不可买的在消息中, 17017 没有可买的)
        route(s, "GET", "/mapi/checkout", LOGIN, req -> {
            JsonObject checkout = checkout(s, req);
            if (checkout == null || !"cart".equals(checkout.get("kind").getAsString())) {
                checkout = newCheckout(s, req, "cart");
                JsonObject def = defaultAddress(req.member);
                if (def != null) checkout.add("addressId", def.get("addrId"));
            }
            String addr = req.q("addressBookId");
            if (addr != null && !addr.isEmpty() && address(req.member, Long.parseLong(addr)) != null) {
                checkout.addProperty("addressId", Long.parseLong(addr));
                checkout.addProperty("pickup", false);
            }
            JsonObject bill = bill(s, req, checkout);
            if (bill.getAsJsonArray("lines").size() == 0) throw failAll(new StubServer.Fail(17017, "没有可结算的商品"), bill);
            // 结算页已列为失效的商品, 提交时不再拦截
            JsonArray shown = new JsonArray();
            for (StubServer.Fail f : messages(bill)) shown.add(f.params.get("itemId"));
            checkout.add("shownInvalid", shown);
            return new StubServer.Reply(paybill(s, req, checkout, bill), messages(bill));
        });

        // 扫码点餐的结算: 17125 订单无效, 17124 订单已支付
        route(s, "GET", "/mapi/checkout/show", LOGIN, req -> {
            JsonObject order = OrderApi.order(s, req.qLong("orderId", 0));
            if (order == null || order.get("orderType").getAsInt() != 0 || order.get("status").getAsInt() == 4) {
                throw new StubServer.Fail(17125, "订单无效，请重新扫码");
            }
            String memberId = req.member.get("memberId").getAsString();
            if (order.get("status").getAsInt() != 0 || !order.get("memberId").isJsonNull() && !order.get("memberId").getAsString().equals(memberId)) {
                throw new StubServer.Fail(17124, "该订单已支付，如重复支付款项将原路退回");
            }
            order.addProperty("memberId", memberId);
            JsonObject checkout = checkout(s, req);
            if (checkout == null || !"food".equals(checkout.get("kind").getAsString()) || checkout.get("orderId").getAsLong() != order.get("orderId").getAsLong()) {
                checkout = newCheckout(s, req, "food");
                checkout.add("orderId", order.get("orderId"));
            }
            JsonObject bill = bill(s, req, checkout);
            JsonObject out = paybill(s, req, checkout, bill);
            out.add("storeName", order.get("storeName"));
            out.add("orderId", order.get("orderId"));
            return out;
        });

        route(s, "POST", "/mapi/checkout/addressBook", LOGIN, req -> {
            JsonObject body = req.json();
            JsonObject checkout = current(s, req, body);
            if (!body.has("addressBookId") || body.get("addressBookId").isJsonNull()) {
                checkout.addProperty("pickup", true);
                return null;
            }
            if (address(req.member, body.get("addressBookId").getAsLong()) == null) throw new StubServer.Fail(10114, "收货地址不存在");
            checkout.add("addressId", body.get("addressBookId"));
            checkout.addProperty("pickup", false);
            return null;
        });

        // 选择优惠券: 这次选中的替换同一页 (商品券和现金券, 或运费券) 之前选中的
        route(s, "POST", "/mapi/checkout/coupon/choose", LOGIN, req -> {
            JsonObject checkout = current(s, req, null);
            JsonObject bill = bill(s, req, checkout);
            List<Long> chosen = new ArrayList<>();
            boolean express = false;
            int cash = 0;
            for (JsonElement e : req.json().getAsJsonArray("memberCouponList")) {
                long id = e.getAsJsonObject().get("id").getAsLong();
                JsonObject use = bill.getAsJsonObject("couponUse").getAsJsonObject(String.valueOf(id));
                if (use == null || !use.get("usable").getAsBoolean()) throw new StubServer.Fail(CODE_PARAM_ERROR, "优惠券不可用");
                int type = use.get("type").getAsInt();
                express = type == 3;
                if (type == 2) cash++;
                chosen.add(id);
            }
            if (cash > 1) throw new StubServer.Fail(CODE_PARAM_ERROR, "每单限用一张现金券");
            JsonArray kept = new JsonArray();
            for (JsonElement e : checkout.getAsJsonArray("coupons")) {
                JsonObject c = coupon(s, e.getAsLong());
                if ((c.get("type").getAsInt() == 3) != express) kept.add(e);
            }
            for (Long id : chosen) kept.add(id);
            checkout.add("coupons", kept);
            return null;
        });

        route(s, "POST", "/mapi/checkout/coupon/unchoose", LOGIN, req -> {
            JsonObject checkout = current(s, req, null);
            List<Long> drop = new ArrayList<>();
            for (JsonElement e : req.json().getAsJsonArray("memberCouponList")) drop.add(e.getAsJsonObject().get("id").getAsLong());
            JsonArray kept = new JsonArray();
            for (JsonElement e : checkout.getAsJsonArray("coupons")) if (!drop.contains(e.getAsLong())) kept.add(e);
            checkout.add("coupons", kept);
            return null;
        });

        route(s, "POST", "/mapi/checkout/credits/check", LOGIN, req -> {
            JsonObject checkout = current(s, req, req.json());
            if (bill(s, req, checkout).get("creditsAvailable").getAsLong() <= 0) throw new StubServer.Fail(CODE_PARAM_ERROR, "没有可用的积分");
            checkout.addProperty("credits", true);
            return null;
        });

        route(s, "POST", "/mapi/checkout/credits/uncheck", LOGIN, req -> {
            current(s, req, req.json()).addProperty("credits", false);
            return null;
        });

        // 提交订单: 17017 没有可买的商品, 17018 没有收货地址, 17120 积分已变更
        route(s, "POST", "/mapi/checkout/order", LOGIN, req -> {
            JsonObject body = req.json();
            JsonObject checkout = current(s, req, body);
            JsonObject bill = bill(s, req, checkout);
            boolean cart = "cart".equals(checkout.get("kind").getAsString());
            if (bill.getAsJsonArray("lines").size() == 0) throw failAll(new StubServer.Fail(17017, "没有可结算的商品"), bill);
            List<StubServer.Fail> changed = new ArrayList<>();
            for (StubServer.Fail f : messages(bill)) {
                if (!checkout.has("shownInvalid") || !checkout.getAsJsonArray("shownInvalid").contains(new JsonPrimitive(f.params.get("itemId")))) changed.add(f);
            }
            if (!changed.isEmpty()) {
                // 结算后才失效的商品, 各用结算的代码: 17100 下架, 17101 仅线下, 17102 无库存, 17103 库存不足, 17104 不可售
                List<StubServer.Fail> items = new ArrayList<>();
                for (StubServer.Fail f : changed) {
                    int code = f.code == 16020 ? 17100 : f.code == 16021 ? 17101 : f.code == 16022 ? 17102 : f.code == 16023 ? 17103 : 17104;
                    StubServer.Fail item = new StubServer.Fail(code, f.getMessage());
                    item.params.putAll(f.params);
                    items.add(item);
                }
                items.get(0).more.addAll(items.subList(1, items.size()));
                throw items.get(0);
            }
            if (cart && bill.get("address").isJsonNull() && !checkout.get("pickup").getAsBoolean()) {
                throw new StubServer.Fail(17018, "请填写收货地址");
            }
            String credits = body.has("credits") && !body.get("credits").isJsonNull() ? body.get("credits").getAsString() : null;
            if (credits != null && cents(credits) / 100 != bill.get("creditsUsed").getAsLong()) {
                throw new StubServer.Fail(17120, "积分余额已变更，请重新确认");
            }
            String memberId = req.member.get("memberId").getAsString();
            JsonObject order = cart ? OrderApi.newOrder(s, memberId, 1, storeId(req), bill)
                    : OrderApi.applyBill(s, OrderApi.order(s, checkout.get("orderId").getAsLong()), bill);
            // 用掉的优惠券、积分, 买走的库存, 购物车中移除
            for (JsonElement e : bill.getAsJsonArray("chosen")) {
                JsonObject c = coupon(s, e.getAsLong());
                c.addProperty("status", 2);
                c.add("orderId", order.get("orderId"));
            }
            if (bill.get("creditsUsed").getAsLong() > 0) {
                OrderApi.addCredits(s, memberId, -bill.get("creditsUsed").getAsLong(), "积分抵扣", order);
            }
            if (cart) {
                for (JsonElement e : bill.getAsJsonArray("lines")) {
                    JsonObject line = e.getAsJsonObject();
                    OrderApi.takeStock(s, line.get("productId").getAsLong(), line.get("count").getAsInt());
                    req.session.cart.removeIf(item -> itemId(item) == line.get("itemId").getAsLong());
                }
            }
            s.data.getAsJsonObject("checkouts").remove(req.session.id);
            JsonObject out = new JsonObject();
            out.addProperty("isNeedPay", order.get("needPay").getAsLong() > 0);
            out.add("orderId", order.get("orderId"));
            return out;
        });
    }

    static long itemId(StubServer.CartItem item) {
        return item.productId * 1000 + item.storeId;
    }

    private static StubServer.CartItem cartItem(StubServer.Req req, long itemId) {
        for (StubServer.CartItem item : req.session.cart) if (itemId(item) == itemId) return item;
        return null;
    }

    private static int count(StubServer.Req req) {
        int count = 0;
        for (StubServer.CartItem item : req.session.cart) count += item.count;
        return count;
    }

    private static int cartId(StubServer.Req req) {
        return req.session.id.hashCode() & 0x7fffffff;
    }

    private static List<Long> ids(String itemIds) {
        List<Long> ids = new ArrayList<>();
        if (itemIds == null) return ids;
        for (String id : itemIds.split(",")) if (!id.trim().isEmpty()) ids.add(Long.parseLong(id.trim()));
        return ids;
    }

    private static Object setChecked(StubServer s, StubServer.Req req, boolean checked) throws StubServer.Fail {
        JsonObject body = req.json();
        List<Long> ids = ids(body.has("itemIds") ? body.get("itemIds").getAsString() : "");
        for (StubServer.CartItem item : req.session.cart) if (ids.contains(itemId(item))) item.checked = checked;
        return cartData(s, req);
    }

    /** Why the cart item can't be bought now (a message naming the item), or null. */
    private static StubServer.Fail invalidReason(StubServer s, StubServer.CartItem item, long storeId) {
        JsonObject p = product(s, item.productId);
        int code;
        String text;
        if (p == null) {
            return new StubServer.Fail(16028, "商品信息不存在", "itemId", String.valueOf(itemId(item)), "productId", String.valueOf(item.productId));
        } else if (!CatalogueApi.inStore(p, storeId)) {
            code = 16014;
            text = "本店暂无此商品";
        } else if (p.get("saleStatus").getAsInt() != 1) {
            code = 16020;
            text = "商品已下架";
        } else if (p.get("offlineOnly").getAsBoolean()) {
            code = 16021;
            text = "该商品仅限门店购买";
        } else if (stock(s, p) <= 0) {
            code = 16022;
            text = "商品已售罄";
        } else if (item.count > stock(s, p) || p.get("limit").getAsInt() > 0 && item.count > p.get("limit").getAsInt()) {
            code = 16023;
            text = "库存不足或超出限购";
        } else {
            return null;
        }
        return new StubServer.Fail(code, text, "itemId", String.valueOf(itemId(item)), "productId", String.valueOf(item.productId),
                "productName", p.get("title").getAsString(), "price", yuan(CatalogueApi.unitPrice(s, p, storeId)), "count", String.valueOf(item.count));
    }

    /**
     * The cart as SCartListData: promotion groups, items without promotion, items that can't be
     * bought. A message per item goes in the envelope, where the cart reads them: 16012/16023 warn
     * on an item over its limit or stock, the others tell why an item can't be bought.
     */
    static StubServer.Reply cartData(StubServer s, StubServer.Req req) {
        long storeId = storeId(req);
        String freeYuan = s.data.getAsJsonObject("commerce").get("freeDeliveryPrice").getAsString();
        JsonArray noPromo = new JsonArray(), exp = new JsonArray();
        List<StubServer.Fail> expMessages = new ArrayList<>();
        Map<JsonObject, JsonArray> boxes = new LinkedHashMap<>();
        Map<JsonObject, Long> amounts = new LinkedHashMap<>();
        long total = 0;
        int valid = 0, checkout = 0;
        for (StubServer.CartItem item : req.session.cart) {
            JsonObject p = product(s, item.productId);
            String itemId = String.valueOf(itemId(item));
            JsonObject o = new JsonObject();
            o.addProperty("productId", item.productId);
            o.addProperty("itemId", itemId(item));
            o.addProperty("count", item.count);
            o.addProperty("checked", item.checked ? 1 : 0);
            o.addProperty("dataType", 0);
            if (p == null) {
                o.addProperty("saleStatus", 0);
                exp.add(o);
                expMessages.add(invalidReason(s, item, storeId));
                continue;
            }
            Integer unitPromo = CatalogueApi.unitPromoType(s, item.productId);
            long unit = CatalogueApi.unitPrice(s, p, storeId);
            o.add("productName", p.get("title"));
            o.addProperty("promoType", unitPromo);
            o.addProperty("salesAttributeValue", p.has("saleAttributes") ? p.getAsJsonArray("saleAttributes").get(0).getAsJsonObject().get("attributeValue").getAsString() : "");
            o.add("unit", p.get("unit"));
            o.addProperty("barginPrice", yuan(unit));
            o.addProperty("salePrice", yuan(CatalogueApi.price(s, p, storeId)));
            o.add("saleStatus", p.get("saleStatus"));
            o.addProperty("isProductPromo", unitPromo != null);
            o.addProperty("productPromoTagName", unitPromo == null ? "" : unitPromo == CatalogueApi.PROMO_SECKILL ? "秒杀" : CatalogueApi.promoName(unitPromo));
            o.addProperty("salesInventory", stock(s, p));
            o.addProperty("isLowInventory", stock(s, p) > 0 && stock(s, p) <= 5);
            StubServer.Fail invalid = invalidReason(s, item, storeId);
            if (invalid != null && invalid.code != 16023) {
                exp.add(o);
                expMessages.add(invalid);
                continue;
            }
            valid += item.count;
            if (invalid != null) {
                int limit = p.get("limit").getAsInt();
                boolean overLimit = limit > 0 && item.count > limit && item.count <= stock(s, p);
                expMessages.add(new StubServer.Fail(overLimit ? 16012 : 16023, overLimit ? "每人限购" + limit + "件" : "库存不足，仅剩" + stock(s, p) + "件",
                        "itemId", itemId, "productId", String.valueOf(item.productId)));
            }
            long line = unit * item.count;
            if (item.checked) {
                total += line;
                checkout += item.count;
            }
            JsonObject promo = unitPromo == null ? CatalogueApi.multiPromo(s, item.productId) : null;
            if (promo == null) {
                noPromo.add(o);
            } else {
                boxes.computeIfAbsent(promo, k -> new JsonArray()).add(o);
                amounts.merge(promo, item.checked ? line : 0, Long::sum);
            }
        }
        JsonArray promoList = new JsonArray();
        long benefit = 0;
        for (Map.Entry<JsonObject, JsonArray> box : boxes.entrySet()) {
            JsonObject promo = box.getKey();
            long amount = amounts.get(promo);
            benefit += CatalogueApi.promoBenefit(promo, amount);
            JsonObject b = new JsonObject();
            b.add("promoInfo", promoInfo(promo, amount));
            b.add("productList", box.getValue());
            promoList.add(b);
        }
        long pay = total - benefit;
        long free = cents(freeYuan);
        JsonObject out = new JsonObject();
        out.addProperty("cartId", cartId(req));
        out.addProperty("totalProductPrice", yuan(total));
        out.addProperty("validCount", valid);
        out.addProperty("checkoutCount", checkout);
        out.addProperty("remainPriceForPostage", yuan(Math.max(0, free - pay)));
        out.addProperty("benefitPrice", yuan(benefit));
        out.addProperty("totalPrice", yuan(pay));
        out.addProperty("expressCharge", yuan(pay >= free || pay == 0 ? 0 : cents(s.data.getAsJsonObject("commerce").get("expressCharge").getAsString())));
        out.add("promoProductList", promoList);
        out.add("noPromoProductList", noPromo);
        out.add("expProductList", exp);
        out.addProperty("deliveryTimeStr", "门店配送，预计2小时内送达");
        out.addProperty("freeDeliveryPrice", Integer.parseInt(freeYuan));
        return new StubServer.Reply(out, expMessages);
    }

    /** The promotion row: amount, its steps (the highest reached one chosen), and what each step still needs. */
    private static JsonObject promoInfo(JsonObject promo, long amount) {
        int reached = CatalogueApi.reachedStep(promo, amount);
        JsonArray tags = new JsonArray(), details = new JsonArray();
        JsonArray steps = promo.getAsJsonArray("steps");
        for (int i = 0; i < steps.size(); i++) {
            JsonObject step = steps.get(i).getAsJsonObject();
            JsonObject tag = new JsonObject();
            tag.addProperty("isChosen", i == reached);
            tag.addProperty("tagName", CatalogueApi.stepName(promo, step));
            tags.add(tag);
            long need = cents(step.get("need").getAsString());
            JsonObject d = new JsonObject();
            d.addProperty("needPrice", yuan(amount >= need ? need : need - amount));
            d.add("canBenefit", step.get("benefit"));
            d.addProperty("isNeedBuyAagin", amount < need);
            details.add(d);
        }
        JsonObject o = new JsonObject();
        o.addProperty("dataType", 1);
        o.add("promoId", promo.get("activityId"));
        o.addProperty("promoTypeName", CatalogueApi.promoName(promo.get("promoType").getAsInt()));
        o.add("promoType", promo.get("promoType"));
        o.addProperty("promoAmount", yuan(amount));
        o.add("multiStepTagList", tags);
        o.add("multiStepDetail", details);
        return o;
    }

    // ---------------------------------------------------------------- 优惠券

    static List<JsonObject> coupons(StubServer s, String memberId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.array("memberCoupons")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("memberId").getAsString().equals(memberId)) list.add(c);
        }
        return list;
    }

    static JsonObject coupon(StubServer s, long id) {
        for (JsonElement e : s.array("memberCoupons")) if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        return null;
    }

    /** 1 unused, 2 used, 3 expired (unused past its end). */
    static int couponStatus(JsonObject c) {
        if (c.get("status").getAsInt() == 2) return 2;
        return c.get("endTime").getAsLong() < System.currentTimeMillis() ? 3 : 1;
    }

    /** How many of the member's coupons have the status; the personal tab shows the unused count. */
    static int couponCount(StubServer s, String memberId, int status) {
        int count = 0;
        for (JsonObject c : coupons(s, memberId)) if (couponStatus(c) == status) count++;
        return count;
    }

    private static boolean couponInStore(JsonObject c, long storeId) {
        if (!c.has("storeIds")) return true;
        for (JsonElement e : c.getAsJsonArray("storeIds")) if (e.getAsLong() == storeId) return true;
        return false;
    }

    /** A coupon as OutCouponList.CouponItem. */
    private static JsonObject couponItem(JsonObject c) {
        JsonObject o = new JsonObject();
        for (String key : Arrays.asList("id", "type", "couponName", "couponSubTitle", "qualificationType", "qualificationValue",
                "benefitType", "benefitValue", "couponIntroduce", "activityId", "activityName", "productId")) {
            if (c.has(key)) o.add(key, c.get(key));
        }
        long now = System.currentTimeMillis();
        o.addProperty("status", couponStatus(c));
        o.addProperty("startDate", c.get("startTime").getAsString());
        o.addProperty("endDate", c.get("endTime").getAsString());
        o.addProperty("currentDate", String.valueOf(now));
        long left = c.get("endTime").getAsLong() - now;
        o.addProperty("expireFlag", couponStatus(c) == 1 && left < 3 * 86400000L ? 1 : 0);
        return o;
    }

    // ---------------------------------------------------------------- 结算

    private static JsonObject checkout(StubServer s, StubServer.Req req) {
        JsonObject all = s.data.getAsJsonObject("checkouts");
        return all.has(req.session.id) ? all.getAsJsonObject(req.session.id) : null;
    }

    private static JsonObject newCheckout(StubServer s, StubServer.Req req, String kind) {
        JsonObject c = new JsonObject();
        c.addProperty("checkoutId", OrderApi.nextId(s, "checkoutId", 60001));
        c.addProperty("kind", kind);
        c.add("addressId", JsonNull.INSTANCE);
        c.addProperty("pickup", false);
        c.add("coupons", new JsonArray());
        c.addProperty("credits", false);
        s.data.getAsJsonObject("checkouts").add(req.session.id, c);
        return c;
    }

    /** The session's checkout, which the body's checkoutId (if any) must name; else 17017. */
    private static JsonObject current(StubServer s, StubServer.Req req, JsonObject body) throws StubServer.Fail {
        JsonObject c = checkout(s, req);
        if (c == null || body != null && body.has("checkoutId") && body.get("checkoutId").getAsLong() != c.get("checkoutId").getAsLong()) {
            throw new StubServer.Fail(17017, "结算信息已失效，请重新结算");
        }
        return c;
    }

    private static JsonObject defaultAddress(JsonObject member) {
        JsonArray list = member.has("addresses") ? member.getAsJsonArray("addresses") : new JsonArray();
        for (JsonElement e : list) if (e.getAsJsonObject().has("isDefault") && e.getAsJsonObject().get("isDefault").getAsBoolean()) return e.getAsJsonObject();
        return list.size() > 0 ? list.get(0).getAsJsonObject() : null;
    }

    static JsonObject address(JsonObject member, long addrId) {
        if (member == null || !member.has("addresses")) return null;
        for (JsonElement e : member.getAsJsonArray("addresses")) if (e.getAsJsonObject().get("addrId").getAsLong() == addrId) return e.getAsJsonObject();
        return null;
    }

    /**
     * Adds the checkout up, all money in fen: lines (what can be bought), invalid (messages),
     * goods, promos, express, the coupons each usable or not with its discount, the chosen ones,
     * credits, and pay.
     */
    static JsonObject bill(StubServer s, StubServer.Req req, JsonObject checkout) {
        long storeId = storeId(req);
        boolean cart = "cart".equals(checkout.get("kind").getAsString());
        JsonArray lines = new JsonArray(), invalid = new JsonArray();
        if (cart) {
            for (StubServer.CartItem item : req.session.cart) {
                if (!item.checked) continue;
                StubServer.Fail f = invalidReason(s, item, storeId);
                if (f != null) {
                    invalid.add(s.gson.toJsonTree(f.params));
                    invalid.get(invalid.size() - 1).getAsJsonObject().addProperty("code", f.code);
                    invalid.get(invalid.size() - 1).getAsJsonObject().addProperty("message", f.getMessage());
                    continue;
                }
                JsonObject p = product(s, item.productId);
                lines.add(line(s, p, itemId(item), item.count, CatalogueApi.unitPrice(s, p, storeId), CatalogueApi.unitPromoType(s, item.productId)));
            }
        } else {
            JsonObject order = OrderApi.order(s, checkout.get("orderId").getAsLong());
            storeId = order.get("storeId").getAsLong();
            for (JsonElement e : order.getAsJsonArray("items")) {
                JsonObject item = e.getAsJsonObject();
                JsonObject p = product(s, item.get("productId").getAsLong());
                lines.add(line(s, p, item.get("itemId").getAsLong(), item.get("count").getAsInt(), item.get("price").getAsLong(),
                        item.get("promoType").isJsonNull() ? null : item.get("promoType").getAsInt()));
            }
        }
        JsonObject bill = totals(s, lines, cart && !checkout.get("pickup").getAsBoolean());
        bill.add("invalid", invalid);
        bill.addProperty("storeId", storeId);
        JsonObject member = req.member;
        JsonObject addr = cart && !checkout.get("addressId").isJsonNull() ? address(member, checkout.get("addressId").getAsLong()) : null;
        bill.add("address", addr == null ? JsonNull.INSTANCE : addr);

        // 优惠券: 商品券按其商品的金额, 现金券按促销后的金额, 运费券按运费
        long afterPromo = bill.get("goods").getAsLong() - bill.get("promo").getAsLong();
        long express = bill.get("express").getAsLong();
        JsonObject uses = new JsonObject();
        List<Long> chosenIds = new ArrayList<>();
        for (JsonElement e : checkout.getAsJsonArray("coupons")) chosenIds.add(e.getAsLong());
        long productOff = 0, cashOff = 0, expressOff = 0;
        JsonArray chosen = new JsonArray();
        String memberId = member.get("memberId").getAsString();
        for (JsonObject c : coupons(s, memberId)) {
            if (couponStatus(c) != 1) continue;
            int type = c.get("type").getAsInt();
            long base = type == 3 ? express : type == 2 ? afterPromo : 0;
            long count = 0;
            JsonArray productIds = new JsonArray();
            if (type == 1) {
                JsonObject activity = CatalogueApi.activity(s, c.get("activityId").getAsLong());
                if (c.get("qualificationType").getAsInt() == 0) productIds.add(c.get("productId"));
                else if (activity != null) productIds = activity.getAsJsonArray("productIds");
                for (JsonElement l : lines) {
                    JsonObject line = l.getAsJsonObject();
                    if (productIds.contains(line.get("productId"))) {
                        base += line.get("amount").getAsLong();
                        count += line.get("count").getAsLong();
                    }
                }
            }
            int qual = c.get("qualificationType").getAsInt();
            String mismatch = null;
            if (!couponInStore(c, storeId)) mismatch = "本门店不可用";
            else if (base <= 0) mismatch = type == 3 ? "订单免运费" : "没有可用此券的商品";
            else if (qual == 1 && (type == 2 ? afterPromo : base) < cents(c.get("qualificationValue").getAsString())) mismatch = "未满" + c.get("qualificationValue").getAsString() + "元";
            else if (qual == 2 && count < Long.parseLong(c.get("qualificationValue").getAsString())) mismatch = "未满" + c.get("qualificationValue").getAsString() + "件";
            long v = cents(c.get("benefitValue").getAsString());
            long off = mismatch != null ? 0 : c.get("benefitType").getAsInt() == 1 ? base - Math.round(base * v / 1000.0) : Math.min(v, base);
            JsonObject use = couponItem(c);
            use.addProperty("status", mismatch == null ? 5 : 4);
            use.add("couponActivityId", c.get("activityId"));
            use.add("productidList", productIds);
            if (mismatch != null) {
                use.addProperty("mismatchType", "1");
                use.addProperty("mismatchValue", mismatch);
            }
            use.addProperty("usable", mismatch == null);
            use.addProperty("discount", off);
            uses.add(c.get("id").getAsString(), use);
            if (mismatch == null && chosenIds.contains(c.get("id").getAsLong())) {
                chosen.add(c.get("id"));
                if (type == 1) productOff += off;
                else if (type == 2) cashOff += off;
                else expressOff += off;
            }
        }
        productOff = Math.min(productOff, afterPromo);
        cashOff = Math.min(cashOff, afterPromo - productOff);
        bill.add("couponUse", uses);
        bill.add("chosen", chosen);
        bill.addProperty("productCoupon", productOff);
        bill.addProperty("cashCoupon", cashOff);
        bill.addProperty("expressCoupon", expressOff);

        // 积分: 1 积分抵 1 分, 最多抵应付的一半 (整元)
        long pay = afterPromo - productOff - cashOff + express - expressOff;
        long balance = OrderApi.creditsBalance(s, memberId);
        long available = Math.min(balance, pay / 2) / 100 * 100;
        long used = checkout.get("credits").getAsBoolean() ? available : 0;
        bill.addProperty("creditsBalance", balance);
        bill.addProperty("creditsAvailable", available);
        bill.addProperty("creditsUsed", used);
        bill.addProperty("pay", pay - used);
        return bill;
    }

    private static JsonObject line(StubServer s, JsonObject p, long itemId, int count, long unit, Integer promoType) {
        JsonObject line = new JsonObject();
        line.addProperty("itemId", itemId);
        line.add("productId", p.get("productId"));
        line.add("productName", p.get("title"));
        line.addProperty("attr", p.has("saleAttributes") ? p.getAsJsonArray("saleAttributes").get(0).getAsJsonObject().get("attributeValue").getAsString() : "");
        line.addProperty("count", count);
        line.addProperty("price", unit);
        line.addProperty("original", cents(p.get("originalPrice").getAsString()));
        line.addProperty("promoType", promoType);
        line.addProperty("amount", unit * count);
        return line;
    }

    /** goods, the multi-step promotions reached (promos, promo) and the express charge of the lines. */
    static JsonObject totals(StubServer s, JsonArray lines, boolean delivery) {
        long goods = 0;
        Map<JsonObject, Long> amounts = new LinkedHashMap<>();
        for (JsonElement e : lines) {
            JsonObject line = e.getAsJsonObject();
            goods += line.get("amount").getAsLong();
            JsonObject promo = line.get("promoType").isJsonNull() ? CatalogueApi.multiPromo(s, line.get("productId").getAsLong()) : null;
            if (promo != null) amounts.merge(promo, line.get("amount").getAsLong(), Long::sum);
        }
        JsonArray promos = new JsonArray();
        long promo = 0;
        for (Map.Entry<JsonObject, Long> e : amounts.entrySet()) {
            long off = CatalogueApi.promoBenefit(e.getKey(), e.getValue());
            if (off <= 0) continue;
            JsonObject p = new JsonObject();
            p.addProperty("name", CatalogueApi.stepName(e.getKey(), e.getKey().getAsJsonArray("steps").get(CatalogueApi.reachedStep(e.getKey(), e.getValue())).getAsJsonObject()));
            p.addProperty("discount", off);
            promos.add(p);
            promo += off;
        }
        JsonObject commerce = s.data.getAsJsonObject("commerce");
        long free = cents(commerce.get("freeDeliveryPrice").getAsString());
        JsonObject bill = new JsonObject();
        bill.add("lines", lines);
        bill.addProperty("goods", goods);
        bill.add("promos", promos);
        bill.addProperty("promo", promo);
        bill.addProperty("express", delivery && goods - promo < free && goods > 0 ? cents(commerce.get("expressCharge").getAsString()) : 0);
        return bill;
    }

    private static List<StubServer.Fail> messages(JsonObject bill) {
        List<StubServer.Fail> list = new ArrayList<>();
        for (JsonElement e : bill.getAsJsonArray("invalid")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            StubServer.Fail f = new StubServer.Fail(m.remove("code").getAsInt(), m.remove("message").getAsString());
            for (Map.Entry<String, JsonElement> p : m.entrySet()) f.params.put(p.getKey(), p.getValue().getAsString());
            list.add(f);
        }
        return list;
    }

    private static StubServer.Fail failAll(StubServer.Fail fail, JsonObject bill) {
        fail.more.addAll(messages(bill));
        return fail;
    }

    /** The checkout as PaybillOnlineData (PaybillOrderFoodData adds storeName and orderId). */
    private static JsonObject paybill(StubServer s, StubServer.Req req, JsonObject checkout, JsonObject bill) {
        JsonObject o = new JsonObject();
        JsonArray items = new JsonArray();
        int count = 0;
        for (JsonElement e : bill.getAsJsonArray("lines")) {
            JsonObject line = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.add("itemId", line.get("itemId"));
            item.add("productId", line.get("productId"));
            item.add("productName", line.get("productName"));
            item.add("salesAttributeValue", line.get("attr"));
            item.addProperty("barginPrice", yuan(line.get("price").getAsLong()));
            item.addProperty("salePrice", yuan(line.get("original").getAsLong()));
            item.add("count", line.get("count"));
            item.addProperty("saleStatus", 1);
            item.add("promoType", line.get("promoType"));
            items.add(item);
            count += line.get("count").getAsInt();
        }
        // 无效商品也列在 checkoutItemVOList 中, 由消息分组
        for (JsonElement e : bill.getAsJsonArray("invalid")) {
            JsonObject m = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("itemId", Long.parseLong(m.get("itemId").getAsString()));
            item.addProperty("productId", Long.parseLong(m.get("productId").getAsString()));
            item.add("productName", m.get("productName"));
            item.add("barginPrice", m.get("price"));
            item.add("salePrice", m.get("price"));
            item.addProperty("count", m.has("count") ? m.get("count").getAsInt() : 0);
            item.addProperty("saleStatus", 0);
            items.add(item);
        }
        o.add("checkoutItemVOList", items);
        o.add("checkoutId", checkout.get("checkoutId"));
        o.addProperty("validProductCount", count);
        o.addProperty("invalidProductCount", bill.getAsJsonArray("invalid").size());
        long benefit = bill.get("promo").getAsLong() + bill.get("productCoupon").getAsLong() + bill.get("cashCoupon").getAsLong()
                + bill.get("expressCoupon").getAsLong() + bill.get("creditsUsed").getAsLong();
        o.addProperty("totalProductPrice", yuan(bill.get("goods").getAsLong()));
        o.addProperty("totalBenefitPrice", yuan(benefit));
        o.addProperty("totalActualPrice", yuan(bill.get("pay").getAsLong()));
        JsonArray promoList = new JsonArray();
        for (JsonElement e : bill.getAsJsonArray("promos")) {
            JsonObject p = new JsonObject();
            p.add("name", e.getAsJsonObject().get("name"));
            p.addProperty("discount", yuan(e.getAsJsonObject().get("discount").getAsLong()));
            promoList.add(p);
        }
        o.add("promoList", promoList);

        // couponInfo: 按类型和可用与否分组; couponBenefit: 选中的
        JsonObject map = new JsonObject();
        String[] keys = {"productUsable", "productDisable", "cashUsable", "cashDisable", "expressFeeUsable", "expressFeeDisable"};
        for (String key : keys) map.add(key, new JsonArray());
        for (Map.Entry<String, JsonElement> e : bill.getAsJsonObject("couponUse").entrySet()) {
            JsonObject use = e.getValue().getAsJsonObject().deepCopy();
            int type = use.get("type").getAsInt();
            boolean usable = use.remove("usable").getAsBoolean();
            use.remove("discount");
            map.getAsJsonArray(keys[(type - 1) * 2 + (usable ? 0 : 1)]).add(use);
        }
        JsonObject couponInfo = new JsonObject();
        couponInfo.add("couponMap", map);
        couponInfo.addProperty("cashProductUsableCount", map.getAsJsonArray("productUsable").size() + map.getAsJsonArray("cashUsable").size());
        couponInfo.addProperty("cashProductDisableCount", map.getAsJsonArray("productDisable").size() + map.getAsJsonArray("cashDisable").size());
        couponInfo.addProperty("expressFeeUsableCount", map.getAsJsonArray("expressFeeUsable").size());
        couponInfo.addProperty("expressFeeDisableCount", map.getAsJsonArray("expressFeeDisable").size());
        o.add("couponInfo", couponInfo);
        JsonArray benefits = new JsonArray();
        for (int type = 1; type <= 3; type++) {
            JsonArray ids = new JsonArray();
            for (JsonElement id : bill.getAsJsonArray("chosen")) {
                if (coupon(s, id.getAsLong()).get("type").getAsInt() == type) ids.add(id);
            }
            if (ids.size() == 0) continue;
            JsonObject b = new JsonObject();
            b.addProperty("couponType", type);
            b.addProperty("discount", bill.get(type == 1 ? "productCoupon" : type == 2 ? "cashCoupon" : "expressCoupon").getAsLong() / 100.0);
            b.add("memberCouponIdList", ids);
            benefits.add(b);
        }
        o.add("couponBenefit", benefits);
        JsonObject credits = new JsonObject();
        credits.addProperty("creditsBalance", String.valueOf(bill.get("creditsBalance").getAsLong()));
        credits.addProperty("availableAmount", yuan(bill.get("creditsAvailable").getAsLong()));
        credits.addProperty("availableCredits", String.valueOf(bill.get("creditsAvailable").getAsLong()));
        credits.addProperty("isChecked", bill.get("creditsUsed").getAsLong() > 0);
        o.add("creditsInfo", credits);

        JsonObject store = OrderApi.store(s, bill.get("storeId").getAsLong());
        o.add("deliveryStoreName", store == null ? JsonNull.INSTANCE : store.get("storeName"));
        o.addProperty("expressCharge", yuan(bill.get("express").getAsLong()));
        JsonObject addr = bill.get("address").isJsonNull() ? null : bill.getAsJsonObject("address");
        if (addr != null) {
            JsonObject a = new JsonObject();
            a.add("addressId", addr.get("addrId"));
            a.addProperty("address", OrderApi.addressText(addr));
            a.add("addressLabel", addr.get("addressLabel"));
            a.add("consigneeName", addr.get("consigneeName"));
            a.add("consigneeMobile", addr.get("consigneeMobile"));
            a.add("latitude", addr.get("latitude"));
            a.add("longitude", addr.get("longitude"));
            o.add("addressBook", a);
        }
        o.addProperty("freeDeliveryPrice", s.data.getAsJsonObject("commerce").get("freeDeliveryPrice").getAsFloat());
        o.addProperty("deliveryTime", "立即送达，预计" + new java.text.SimpleDateFormat("HH:mm").format(System.currentTimeMillis() + 7200000L) + "前");
        if (bill.get("expressCoupon").getAsLong() > 0) {
            JsonObject d = new JsonObject();
            d.addProperty("price", bill.get("expressCoupon").getAsLong() / 100.0);
            d.addProperty("type", 1);
            o.add("expressChargeDeduct", d);
        }
        return o;
    }
}
