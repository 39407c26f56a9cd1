package com.norberel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static com.norberel.stubserver.CatalogueApi.cents;
import static com.norberel.stubserver.CatalogueApi.product;
import static com.norberel.stubserver.CatalogueApi.route;
import static com.norberel.stubserver.CatalogueApi.yuan;
import static com.norberel.stubserver.StubServer.CODE_PARAM_ERROR;
import static com.norberel.stubserver.StubServer.LOGIN;

/**
 * Part of the stub server (see StubServer): the member's orders (seeded in every state in
 * stub-data-commerce.json, and those the checkout creates), the cashier and the payment checks,
 * cancel and confirm, the status flow, invoices, and the after-sales applications with their
 * photos and refund amounts. Order status: 0 to pay, 1 to ship, 2 to receive, 3 done, 4
 * cancelled; orderType 1 delivery, 0 scanned in the store. Money is kept in fen.
 */
final class OrderApi {

    static final String ALIPAY_APP_ID = "2016000000000001";
    private static final String[] STATUS = {"待付款", "待发货", "待收货", "已完成", "已取消"};
    private static final String[] PAY_TYPES = {"微信支付", "支付宝", "货到付款", "POS机刷卡"};
    // 售后服务和原因的编码, 如 ReverseFillActivity 按 ReverseType 和 ReasonType 解读它们
    private static final String[] SERVICES = {"退货", "换货", "退款", "补发"};
    private static final String[] REASONS = {"无理由退货", "包装破损", "发错商品", "与描述不符", "质量问题", "未收到商品"};
    // 退回商品的方式: 0 上门取件 (无理由退货收取件费), 1 送至门店
    private static final String[] RETURN_MODES = {"上门取件", "送至门店"};

    static void register(final StubServer s) {
        seed(s);

        route(s, "GET", "/mapi/order/list", LOGIN, req -> {
            int type = (int) req.qLong("type", 5);
            JsonArray list = new JsonArray();
            for (JsonObject o : orders(s, req)) {
                if (type < 0 || type > 4 || o.get("status").getAsInt() == type) list.add(orderInfo(s, o));
            }
            return ordersPage(req, list);
        });

        route(s, "GET", "/mapi/order/status/number", LOGIN, req -> {
            JsonArray out = new JsonArray();
            for (int status = 0; status <= 2; status++) {
                int n = 0;
                for (JsonObject o : orders(s, req)) if (o.get("status").getAsInt() == status) n++;
                JsonObject num = new JsonObject();
                num.addProperty("number", n);
                num.addProperty("statusType", status);
                num.addProperty("typeName", STATUS[status]);
                out.add(num);
            }
            return out;
        });

        route(s, "GET", "/mapi/order/detail", LOGIN, req -> detail(s, mine(s, req, req.qLong("orderId", 0))));

        // 取消: 待付款或待发货; 已付的款项退回
        route(s, "DELETE", "/mapi/order/cancel", LOGIN, req -> {
            JsonObject o = mine(s, req, req.qLong("orderId", 0));
            int status = o.get("status").getAsInt();
            if (status != 0 && status != 1) throw new StubServer.Fail(10507, "订单当前状态不能取消");
            String reason = "";
            for (JsonElement e : s.data.getAsJsonObject("commerce").getAsJsonArray("cancelReasons")) {
                if (e.getAsJsonObject().get("type").getAsLong() == req.qLong("cancelType", 0)) reason = e.getAsJsonObject().get("value").getAsString();
            }
            cancel(s, o, reason);
            return null;
        });

        route(s, "PUT", "/mapi/order/confirmReceipt", LOGIN, req -> {
            JsonObject o = mine(s, req, req.qLong("orderId", 0));
            if (o.get("status").getAsInt() != 2) throw new StubServer.Fail(10507, "订单当前状态不能确认收货");
            setStatus(o, 3, "已确认收货", "");
            return null;
        });

        route(s, "GET", "/mapi/order/flow", LOGIN, req -> {
            JsonObject o = mine(s, req, req.qLong("orderId", 0));
            JsonObject out = new JsonObject();
            out.add("orderId", o.get("orderId"));
            out.addProperty("orderStatus", STATUS[o.get("status").getAsInt()]);
            out.addProperty("deliveryTime", time(o.get("deliveryTime").getAsLong(), "HH:mm"));
            out.add("orderFlowInfoList", newestFirst(o.getAsJsonArray("flows")));
            return out;
        });

        // ------------------------------------------------------------ 收银台与支付
        route(s, "GET", "/mapi/payment/cashier", LOGIN, req -> {
            JsonObject o = toPay(s, req, req.qLong("orderId", 0));
            List<Integer> types = payTypes(o);
            Integer asked = req.query.containsKey("paymentType") ? (int) req.qLong("paymentType", 0) : null;
            JsonObject out = new JsonObject();
            out.add("orderId", o.get("orderId"));
            out.addProperty("paidAmount", yuan(o.get("needPay").getAsLong()));
            out.addProperty("rewardCredits", String.valueOf(o.get("needPay").getAsLong() / 100));
            out.addProperty("checkedPayType", asked != null && types.contains(asked) ? asked
                    : o.get("paymentType").getAsInt() >= 0 ? o.get("paymentType").getAsInt() : types.get(0));
            out.add("paymentTypeList", s.gson.toJsonTree(types));
            out.addProperty("remainPayTime", (o.get("payDeadline").getAsLong() - System.currentTimeMillis()) / 1000);
            return out;
        });

        route(s, "PUT", "/mapi/order/paymentType/save", LOGIN, req -> {
            JsonObject body = req.json();
            JsonObject o = toPay(s, req, body.has("orderId") ? body.get("orderId").getAsLong() : 0);
            int type = body.get("paymentType").getAsInt();
            if (!payTypes(o).contains(type)) throw new StubServer.Fail(CODE_PARAM_ERROR, "不支持的支付方式");
            o.addProperty("paymentType", type);
            return null;
        });

        // 微信: 预支付单记在 wxPrepays; 只有测试把其 paid 置为 true 时查单才算已付
        route(s, "POST", "/mapi/payment/wechat/unifiedorder", LOGIN, req -> {
            JsonObject body = req.json();
            JsonObject o = toPay(s, req, body.has("orderId") ? body.get("orderId").getAsLong() : 0);
            String prePayId = "wx" + UUID.randomUUID().toString().replace("-", "").substring(0, 20);
            JsonObject prepay = new JsonObject();
            prepay.add("orderId", o.get("orderId"));
            prepay.addProperty("amount", o.get("needPay").getAsLong());
            prepay.addProperty("paid", false);
            s.data.getAsJsonObject("wxPrepays").add(prePayId, prepay);
            JsonObject out = new JsonObject();
            out.addProperty("actualPayAmount", yuan(o.get("needPay").getAsLong()));
            out.addProperty("prePayId", prePayId);
            out.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
            out.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            out.addProperty("packageName", "Sign=WXPay");
            // The sign here is the upper-cased MD5 hex of the prepay id, nonce and timestamp
            // strung together, unlike WeChat Pay's APP signature, which is computed over the
            // sorted appid, partnerid, prepayid, package, noncestr and timestamp pairs with the
            // merchant's API key.
            out.addProperty("sign", StubServer.md5(prePayId + out.get("noncestr").getAsString() + out.get("timestamp").getAsString()).toUpperCase());
            return out;
        });

        route(s, "GET", "/mapi/payment/wechat/order", LOGIN, req -> {
            JsonObject o = mine(s, req, req.qLong("orderId", 0));
            if (o.get("status").getAsInt() == 0) {
                for (java.util.Map.Entry<String, JsonElement> e : s.data.getAsJsonObject("wxPrepays").entrySet()) {
                    JsonObject prepay = e.getValue().getAsJsonObject();
                    if (prepay.get("orderId").equals(o.get("orderId")) && prepay.get("paid").getAsBoolean()
                            && prepay.get("amount").getAsLong() == o.get("needPay").getAsLong()) {
                        markPaid(s, o, 0, true);
                    }
                }
            }
            if (o.get("status").getAsInt() == 0 || o.get("payChannel").getAsInt() != 0) throw new StubServer.Fail(18003, "订单尚未支付");
            return payResult(o);
        });

        route(s, "GET", "/mapi/payment/alipay/sign/order", LOGIN, req -> {
            JsonObject o = toPay(s, req, req.qLong("orderId", 0));
            JsonObject biz = new JsonObject();
            biz.addProperty("out_trade_no", o.get("orderId").getAsString());
            biz.addProperty("total_amount", yuan(o.get("needPay").getAsLong()));
            biz.addProperty("subject", "订单" + o.get("orderId").getAsString());
            biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
            String info = "app_id=" + ALIPAY_APP_ID + "&biz_content=" + enc(biz.toString()) + "&charset=utf-8&method=alipay.trade.app.pay"
                    + "&sign_type=RSA2&timestamp=" + enc(time(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss")) + "&version=1.0";
            // With sign_type=RSA2, Alipay expects a Base64 SHA256withRSA signature made with the
            // app's private key. This stub appends the MD5 hex of the parameter string instead.
            return info + "&sign=" + StubServer.md5(info);
        });

        // 支付宝结果校验: 9000, 应用、订单号和金额都要对得上
        route(s, "POST", "/mapi/payment/alipay/verify/order", LOGIN, req -> {
            JsonObject body = req.json();
            JsonObject response = null;
            try {
                response = JsonParser.parseString(body.getAsJsonObject("result").get("verifyParams").getAsString()).getAsJsonObject();
            } catch (RuntimeException e) {
                // 没有可校验的结果
            }
            if (!"9000".equals(str(body, "resultStatus")) || response == null || !"10000".equals(str(response, "code"))
                    || !ALIPAY_APP_ID.equals(str(response, "app_id"))) {
                throw new StubServer.Fail(18004, "支付结果校验失败");
            }
            JsonObject o = mine(s, req, Long.parseLong(str(response, "out_trade_no")));
            if (o.get("status").getAsInt() == 0) {
                if (!yuan(o.get("needPay").getAsLong()).equals(str(response, "total_amount"))) throw new StubServer.Fail(18004, "支付金额不符");
                markPaid(s, o, 1, true);
            }
            if (o.get("payChannel").getAsInt() != 1) throw new StubServer.Fail(18004, "支付结果校验失败");
            return payResult(o);
        });

        route(s, "GET", "/mapi/payment/noCashayedOrder", LOGIN, req -> {
            JsonObject o = mine(s, req, req.qLong("orderId", 0));
            if (o.get("status").getAsInt() == 0 || o.get("status").getAsInt() == 4) throw new StubServer.Fail(18003, "订单尚未支付");
            return payResult(o);
        });

        // ------------------------------------------------------------ 发票
        route(s, "GET", "/mapi/order/invoice/list", LOGIN, req -> {
            boolean applied = req.qLong("type", 0) == 1;
            JsonArray list = new JsonArray();
            for (JsonObject o : orders(s, req)) {
                if (applied ? !o.get("invoice").isJsonNull() : canInvoice(o)) list.add(orderInfo(s, o));
            }
            return ordersPage(req, list);
        });

        route(s, "GET", "/mapi/checkout/invoiceInfo", LOGIN, req -> {
            JsonObject saved = s.data.getAsJsonObject("memberInvoices").getAsJsonObject(req.member.get("memberId").getAsString());
            JsonObject out = saved == null ? new JsonObject() : saved.deepCopy();
            if (saved == null) {
                out.addProperty("titleType", -1);
                out.addProperty("contentType", 1);
            }
            out.add("contentList", s.data.getAsJsonObject("commerce").get("invoiceContents"));
            return out;
        });

        // 保存发票: 单位发票要公司名和 15 或 18 位税号
        route(s, "POST", "/mapi/member/invoice/save", LOGIN, req -> {
            JsonObject body = req.json();
            JsonObject o = mine(s, req, body.has("orderId") ? body.get("orderId").getAsLong() : 0);
            if (o.get("status").getAsInt() == 4 || o.get("status").getAsInt() > 0 && !canInvoice(o)) throw new StubServer.Fail(CODE_PARAM_ERROR, "该订单不能开具发票");
            int titleType = body.has("titleType") ? body.get("titleType").getAsInt() : -1;
            String taxCode = str(body, "taxCode");
            if (titleType != 0 && titleType != 1) throw new StubServer.Fail(CODE_PARAM_ERROR, "请选择发票抬头");
            if (titleType == 1 && (str(body, "companyName").trim().isEmpty() || taxCode.length() != 15 && taxCode.length() != 18)) {
                throw new StubServer.Fail(CODE_PARAM_ERROR, "请填写公司名称和15或18位税号");
            }
            if (!str(body, "email").matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$")) throw new StubServer.Fail(CODE_PARAM_ERROR, "请填写正确的邮箱");
            JsonObject invoice = new JsonObject();
            invoice.addProperty("titleType", titleType);
            invoice.addProperty("companyName", titleType == 1 ? str(body, "companyName") : "");
            invoice.addProperty("taxCode", titleType == 1 ? taxCode : "");
            invoice.addProperty("contentType", body.has("contentType") ? body.get("contentType").getAsInt() : 1);
            invoice.addProperty("email", str(body, "email"));
            o.add("invoice", invoice);
            s.data.getAsJsonObject("memberInvoices").add(req.member.get("memberId").getAsString(), invoice.deepCopy());
            return null;
        });

        // ------------------------------------------------------------ 售后
        route(s, "GET", "/mapi/reverse/apply/order/list", LOGIN, req -> {
            JsonArray list = new JsonArray();
            for (JsonObject o : orders(s, req)) {
                if (!canReverse(s, o)) continue;
                JsonObject r = new JsonObject();
                r.add("orderId", o.get("orderId"));
                r.addProperty("orderDesc", lastFlow(o));
                r.add("orderType", o.get("orderType"));
                r.addProperty("orderStatus", new int[]{0, 500, 600, 700}[o.get("status").getAsInt()]);
                r.add("orderStatusTime", o.get("statusTime"));
                r.addProperty("productCount", productCount(o));
                JsonArray ids = new JsonArray();
                for (JsonElement e : o.getAsJsonArray("items")) ids.add(e.getAsJsonObject().get("productId"));
                r.add("productIdList", ids);
                r.addProperty("totalPrice", o.get("payedAmount").getAsLong() / 100.0);
                r.addProperty("hasReverseOrder", !reverses(s, o.get("orderId").getAsLong()).isEmpty());
                list.add(r);
            }
            JsonObject page = CatalogueApi.page(req, list, 20);
            JsonObject out = new JsonObject();
            out.add("orderList", page.get("list"));
            out.add("basePagination", page.get("basePagination"));
            return out;
        });

        route(s, "GET", "/mapi/reverse/apply/records", LOGIN, req -> records(s, req, -1));
        route(s, "GET", "/mapi/reverse/order/records", LOGIN, req -> records(s, req, mine(s, req, req.qLong("orderId", 0)).get("orderId").getAsLong()));

        route(s, "DELETE", "/mapi/reverse/cancel", LOGIN, req -> {
            JsonObject r = myReverse(s, req);
            if (r.get("status").getAsInt() != 0) throw new StubServer.Fail(CODE_PARAM_ERROR, "申请已在处理中，不能取消");
            setReverseStatus(r, -300);
            return null;
        });

        route(s, "DELETE", "/mapi/reverse/delete", LOGIN, req -> {
            JsonObject r = myReverse(s, req);
            if (r.get("status").getAsInt() != -300 && r.get("status").getAsInt() != -301) throw new StubServer.Fail(CODE_PARAM_ERROR, "当前状态不能删除");
            s.array("reverses").remove(r);
            return null;
        });

        route(s, "PUT", "/mapi/reverse/confirmReceipt", LOGIN, req -> {
            JsonObject r = myReverse(s, req);
            int status = r.get("status").getAsInt();
            if (status != 600 && status != 700) throw new StubServer.Fail(CODE_PARAM_ERROR, "当前状态不能确认收货");
            setReverseStatus(r, 800);
            return null;
        });

        // 申请售后的准备: 新的 reverseId (照片挂在它上面), 可退的商品, 服务类型和原因, 退款方式
        route(s, "GET", "/mapi/reverse/pre/show", LOGIN, req -> {
            JsonObject o = mine(s, req, req.qLong("orderId", 0));
            if (!canReverse(s, o)) throw new StubServer.Fail(CODE_PARAM_ERROR, "该订单暂不能申请售后");
            long reverseId = nextId(s, "reverseId", 40001);
            JsonObject draft = new JsonObject();
            draft.add("orderId", o.get("orderId"));
            draft.add("images", new JsonArray());
            s.data.getAsJsonObject("reverseDrafts").add(String.valueOf(reverseId), draft);
            JsonObject store = store(s, o.get("storeId").getAsLong());
            JsonObject addr = o.get("address").isJsonNull() ? null : o.getAsJsonObject("address");
            JsonObject out = new JsonObject();
            out.addProperty("reverseId", reverseId);
            out.add("orderId", o.get("orderId"));
            out.add("storeId", o.get("storeId"));
            out.add("storeName", store.get("storeName"));
            out.add("storeAddress", store.get("address"));
            out.add("storeTelephone", store.get("telephone"));
            out.addProperty("openTime", store.get("openTime").getAsString() + "-" + store.get("closeTime").getAsString());
            out.add("addressBookId", addr == null ? null : addr.get("addrId"));
            out.add("consigneeName", addr == null ? null : addr.get("consigneeName"));
            out.add("consigneeMobile", addr == null ? null : addr.get("consigneeMobile"));
            out.addProperty("address", addr == null ? "" : addressText(addr));
            out.addProperty("takeGoodsTime", "明天 10:00-12:00");
            out.addProperty("takeGoodsHomeDesc", "骑手将上门取回商品");
            JsonArray items = new JsonArray();
            for (JsonElement e : o.getAsJsonArray("items")) {
                JsonObject item = e.getAsJsonObject();
                int left = item.get("count").getAsInt() - reversedCount(s, item.get("itemId").getAsLong());
                JsonObject i = new JsonObject();
                i.addProperty("count", Math.max(left, 0));
                i.add("itemId", item.get("itemId"));
                i.add("productId", item.get("productId"));
                i.add("productName", item.get("productName"));
                i.addProperty("price", yuan(item.get("price").getAsLong()));
                JsonArray special = new JsonArray();
                if (left <= 0) {
                    JsonObject sp = new JsonObject();
                    sp.addProperty("desc", "该商品已申请过售后");
                    sp.addProperty("type", 1);
                    special.add(sp);
                }
                i.add("specialInfo", special);
                items.add(i);
            }
            out.add("reserveOrderItemList", items);
            JsonArray services = new JsonArray();
            if (o.get("status").getAsInt() >= 2) {
                services.add(service(0, 0, 1, 2, 3, 4));
                services.add(service(1, 1, 2, 3, 4));
            }
            services.add(service(2, 5));
            if (o.get("status").getAsInt() >= 2) services.add(service(3, 5));
            out.add("reverseServiceList", services);
            JsonArray modes = new JsonArray();
            modes.add(mode(0, RETURN_MODES[0]));
            modes.add(mode(1, RETURN_MODES[1]));
            out.add("refundTypeList", modes);
            return out;
        });

        // 照片: multipart 的 reverseId 和 file, 每个申请最多 5 张; 返回照片的序号
        route(s, "POST", "/mapi/reverse/image/upload", LOGIN, req -> {
            String boundary = req.headers.getOrDefault("content-type", "").replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            String reverseId = null;
            boolean file = false;
            for (String part : req.body.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                if (head < 0) continue;
                String headers = part.substring(0, head);
                if (headers.contains("name=\"reverseId\"")) reverseId = part.substring(head + 4).trim();
                if (headers.contains("name=\"file\"") && part.length() > head + 6) file = true;
            }
            JsonObject draft = reverseId == null ? null : s.data.getAsJsonObject("reverseDrafts").getAsJsonObject(reverseId);
            if (draft == null || !file) throw new StubServer.Fail(CODE_PARAM_ERROR, "上传失败");
            mine(s, req, draft.get("orderId").getAsLong());
            JsonArray images = draft.getAsJsonArray("images");
            if (images.size() >= 5) throw new StubServer.Fail(CODE_PARAM_ERROR, "最多上传5张照片");
            int number = 1;
            for (JsonElement e : images) number = Math.max(number, e.getAsInt() + 1);
            images.add(number);
            JsonObject out = new JsonObject();
            out.addProperty("number", number);
            return out;
        });

        route(s, "GET", "/mapi/reverse/image/remove", LOGIN, req -> {
            JsonObject draft = s.data.getAsJsonObject("reverseDrafts").getAsJsonObject(req.q("id"));
            if (draft == null || !draft.getAsJsonArray("images").remove(new com.google.gson.JsonPrimitive(req.qLong("number", 0)))) {
                throw new StubServer.Fail(CODE_PARAM_ERROR, "照片不存在");
            }
            return null;
        });

        route(s, "POST", "/mapi/reverse/product/amount", LOGIN, req -> {
            JsonObject body = req.json();
            JsonObject o = mine(s, req, body.has("orderId") ? body.get("orderId").getAsLong() : 0);
            return amount(s, o, chosenItems(s, o, body.getAsJsonArray("productList")), body);
        });

        // 提交售后: 待收货的订单先要确认收货 (26002)
        route(s, "POST", "/mapi/reverse/order/save", LOGIN, req -> {
            JsonObject body = req.json();
            JsonObject to = body.getAsJsonObject("reverseOrderTO");
            if (to == null) throw new StubServer.Fail(CODE_PARAM_ERROR, "参数错误");
            JsonObject o = mine(s, req, to.get("orderId").getAsLong());
            String reverseId = to.get("reverseId").getAsString();
            JsonObject draft = s.data.getAsJsonObject("reverseDrafts").getAsJsonObject(reverseId);
            if (draft == null || draft.get("orderId").getAsLong() != o.get("orderId").getAsLong()) throw new StubServer.Fail(CODE_PARAM_ERROR, "申请已失效，请重新申请");
            if (!canReverse(s, o)) throw new StubServer.Fail(CODE_PARAM_ERROR, "该订单暂不能申请售后");
            if (o.get("status").getAsInt() == 2) throw new StubServer.Fail(26002, "请确认是否已收到商品");
            int type = to.get("reverseType").getAsInt();
            if (type < 0 || type >= SERVICES.length) throw new StubServer.Fail(CODE_PARAM_ERROR, "请选择服务类型");
            JsonArray items = chosenItems(s, o, body.getAsJsonArray("reverseOrderItemTOList"));
            if (items.size() == 0) throw new StubServer.Fail(CODE_PARAM_ERROR, "请选择要售后的商品");
            JsonObject r = new JsonObject();
            r.addProperty("reverseId", Long.parseLong(reverseId));
            r.add("orderId", o.get("orderId"));
            r.add("memberId", o.get("memberId"));
            r.addProperty("reverseType", type);
            r.addProperty("status", 0);
            r.add("refundMode", to.get("refundMode"));
            r.add("refundReason", to.get("refundReason"));
            r.addProperty("reasonDesc", str(to, "reasonDesc"));
            r.addProperty("createTime", System.currentTimeMillis());
            r.add("items", items);
            r.addProperty("images", draft.getAsJsonArray("images").size());
            r.add("flows", new JsonArray());
            setReverseStatus(r, 0);
            s.array("reverses").add(r);
            s.data.getAsJsonObject("reverseDrafts").remove(reverseId);
            return null;
        });

        route(s, "GET", "/mapi/reverse/detail", LOGIN, req -> reverseDetail(s, myReverse(s, req)));

        route(s, "GET", "/mapi/reverse/flow", LOGIN, req -> {
            JsonObject r = myReverse(s, req);
            JsonObject out = new JsonObject();
            out.add("reverseId", r.get("reverseId"));
            out.add("orderId", r.get("orderId"));
            out.addProperty("reverseStatus", ReverseText.name(r.get("status").getAsInt()));
            out.add("reverseFlowInfoList", newestFirst(r.getAsJsonArray("flows")));
            return out;
        });
    }

    /** Reverse status names and descriptions, as ReverseStatusText of the app names them. */
    private static final class ReverseText {
        static String name(int status) {
            switch (status) {
                case 0: return "待审核";
                case 100: return "审核通过";
                case -100: return "审核不通过";
                case 200: return "取货中";
                case 300: return "已取货";
                case 600: return "配送中";
                case 700: return "已送达";
                case 800: return "确认收货";
                case 1100: return "已退款";
                case 1200: return "申请单完成";
                case -300: return "取消";
                default: return "";
            }
        }

        static String desc(int status) {
            switch (status) {
                case 0: return "您的申请已提交，等待门店审核";
                case 700: return "商品已送达，请确认收货";
                case 1100: case 1200: return "退款已退回您的支付账户";
                case -300: return "您已取消本次申请";
                default: return name(status);
            }
        }
    }

    // ---------------------------------------------------------------- 订单

    /** Turns the seeded orders and applications (relative minutes, items by product) into full ones. */
    private static void seed(StubServer s) {
        long now = System.currentTimeMillis();
        JsonArray seeded = s.array("orders");
        JsonArray orders = new JsonArray();
        s.data.add("orders", orders);
        for (JsonElement e : seeded) {
            JsonObject spec = e.getAsJsonObject();
            long storeId = spec.get("storeId").getAsLong();
            JsonArray lines = new JsonArray();
            for (JsonElement i : spec.getAsJsonArray("items")) {
                JsonObject item = i.getAsJsonObject();
                JsonObject p = product(s, item.get("productId").getAsLong());
                JsonObject line = new JsonObject();
                line.add("productId", p.get("productId"));
                line.add("productName", p.get("title"));
                line.addProperty("attr", "");
                line.add("count", item.get("count"));
                line.addProperty("price", CatalogueApi.price(s, p, storeId));
                line.add("promoType", JsonNull.INSTANCE);
                line.addProperty("amount", CatalogueApi.price(s, p, storeId) * item.get("count").getAsInt());
                lines.add(line);
            }
            JsonObject bill = CartApi.totals(s, lines, spec.get("orderType").getAsInt() == 1);
            bill.addProperty("pay", bill.get("goods").getAsLong() - bill.get("promo").getAsLong() + bill.get("express").getAsLong());
            JsonObject member = spec.get("memberId").isJsonNull() ? null : s.member(spec.get("memberId").getAsString());
            bill.add("address", spec.get("addressId").isJsonNull() ? JsonNull.INSTANCE : CartApi.address(member, spec.get("addressId").getAsLong()));
            long created = now + spec.get("createdMinutes").getAsLong() * 60000;
            JsonObject o = makeOrder(s, spec.get("orderId").getAsLong(), spec.get("memberId").isJsonNull() ? null : spec.get("memberId").getAsString(),
                    spec.get("orderType").getAsInt(), storeId, bill, created);
            int status = spec.get("status").getAsInt();
            if (spec.has("payChannel")) markPaid(s, o, spec.get("payChannel").getAsInt(), false);
            if (status >= 2 && status <= 3) setStatus(o, 2, "骑手已取货，正在配送", "配送员 13900000000");
            if (status == 3) setStatus(o, 3, "订单已送达", "");
            if (status == 4) cancel(s, o, spec.get("cancelReason").getAsString());
            if (spec.has("invoice")) o.add("invoice", spec.get("invoice"));
            orders.add(o);
        }
        JsonArray reverses = new JsonArray();
        for (JsonElement e : s.array("reverses")) {
            JsonObject spec = e.getAsJsonObject();
            JsonObject o = order(s, spec.get("orderId").getAsLong());
            JsonArray items = new JsonArray();
            for (JsonElement i : spec.getAsJsonArray("items")) {
                for (JsonElement oi : o.getAsJsonArray("items")) {
                    if (oi.getAsJsonObject().get("productId").equals(i.getAsJsonObject().get("productId"))) {
                        JsonObject item = oi.getAsJsonObject().deepCopy();
                        item.add("count", i.getAsJsonObject().get("count"));
                        items.add(item);
                    }
                }
            }
            JsonObject r = spec.deepCopy();
            r.add("memberId", o.get("memberId"));
            r.addProperty("reasonDesc", "");
            r.addProperty("createTime", now + spec.get("createdMinutes").getAsLong() * 60000);
            r.add("items", items);
            r.add("flows", new JsonArray());
            setReverseStatus(r, 0);
            if (spec.get("status").getAsInt() != 0) setReverseStatus(r, spec.get("status").getAsInt());
            reverses.add(r);
        }
        s.data.add("reverses", reverses);
        // 新单号接在种子之后, 删掉的申请号也不再用
        JsonObject ids = new JsonObject();
        ids.addProperty("orderId", nextId(s, "orderId", 30001) - 1);
        ids.addProperty("reverseId", nextId(s, "reverseId", 40001) - 1);
        s.data.add("commerceIds", ids);
        if (!s.data.has("memberInvoices")) s.data.add("memberInvoices", new JsonObject());
        if (!s.data.has("reverseDrafts")) s.data.add("reverseDrafts", new JsonObject());
    }

    /** A new order of the checkout's bill (see CartApi.bill), to pay or, when nothing is to pay, paid. */
    static JsonObject newOrder(StubServer s, String memberId, int orderType, long storeId, JsonObject bill) {
        JsonObject o = makeOrder(s, nextId(s, "orderId", 30001), memberId, orderType, storeId, bill, System.currentTimeMillis());
        o.addProperty("tookStock", true);
        applyBill(s, o, bill);
        s.array("orders").add(o);
        return o;
    }

    private static JsonObject makeOrder(StubServer s, long orderId, String memberId, int orderType, long storeId, JsonObject bill, long created) {
        JsonObject store = store(s, storeId);
        JsonObject o = new JsonObject();
        o.addProperty("orderId", orderId);
        o.addProperty("memberId", memberId);
        o.addProperty("orderType", orderType);
        o.addProperty("storeId", storeId);
        o.add("storeName", store == null ? JsonNull.INSTANCE : store.get("storeName"));
        o.addProperty("status", 0);
        o.addProperty("createTime", created);
        o.addProperty("statusTime", created);
        o.addProperty("payDeadline", created + s.data.getAsJsonObject("commerce").get("payMinutes").getAsLong() * 60000);
        JsonArray items = new JsonArray();
        int i = 1;
        for (JsonElement e : bill.getAsJsonArray("lines")) {
            JsonObject line = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("itemId", orderId * 100 + i++);
            for (String key : Arrays.asList("productId", "productName", "attr", "price", "count", "promoType")) item.add(key, line.get(key));
            items.add(item);
        }
        o.add("items", items);
        o.add("goods", bill.get("goods"));
        o.add("promo", bill.get("promo"));
        o.add("promos", bill.get("promos"));
        o.add("express", bill.get("express"));
        o.add("address", bill.get("address"));
        o.addProperty("coupon", 0);
        o.add("coupons", new JsonArray());
        o.addProperty("expressCoupon", 0);
        o.addProperty("credits", 0);
        o.add("needPay", bill.get("pay"));
        o.addProperty("payedAmount", 0);
        o.addProperty("paymentType", -1);
        o.addProperty("payChannel", -1);
        o.add("payments", new JsonArray());
        o.add("invoice", JsonNull.INSTANCE);
        o.addProperty("cancelReason", "");
        o.addProperty("refundAmount", 0);
        o.addProperty("deliveryTime", created + 7200000L);
        o.add("flows", new JsonArray());
        addFlow(o, "订单已提交", "订单号 " + orderId);
        return o;
    }

    /** Puts the checkout's coupons and credits on the order; nothing left to pay makes it paid. */
    static JsonObject applyBill(StubServer s, JsonObject o, JsonObject bill) {
        JsonArray coupons = new JsonArray();
        for (JsonElement id : bill.getAsJsonArray("chosen")) {
            JsonObject use = bill.getAsJsonObject("couponUse").getAsJsonObject(id.getAsString());
            JsonObject c = new JsonObject();
            c.add("id", id);
            c.add("name", use.get("couponName"));
            c.add("value", use.get("discount"));
            c.add("type", use.get("type"));
            coupons.add(c);
        }
        o.add("coupons", coupons);
        o.addProperty("coupon", bill.get("productCoupon").getAsLong() + bill.get("cashCoupon").getAsLong());
        o.add("expressCoupon", bill.get("expressCoupon"));
        o.add("credits", bill.get("creditsUsed"));
        o.add("needPay", bill.get("pay"));
        if (o.get("needPay").getAsLong() <= 0) markPaid(s, o, -1, true);
        return o;
    }

    static JsonObject order(StubServer s, long orderId) {
        for (JsonElement e : s.array("orders")) if (e.getAsJsonObject().get("orderId").getAsLong() == orderId) return e.getAsJsonObject();
        return null;
    }

    /** The member's order, or 1002. */
    private static JsonObject mine(StubServer s, StubServer.Req req, long orderId) throws StubServer.Fail {
        JsonObject o = order(s, orderId);
        if (o == null || o.get("memberId").isJsonNull() || !o.get("memberId").getAsString().equals(req.member.get("memberId").getAsString())) {
            throw new StubServer.Fail(CODE_PARAM_ERROR, "订单不存在");
        }
        return o;
    }

    /** The member's order waiting for payment; past its deadline it is closed (18002). */
    private static JsonObject toPay(StubServer s, StubServer.Req req, long orderId) throws StubServer.Fail {
        JsonObject o = mine(s, req, orderId);
        if (o.get("status").getAsInt() == 0 && o.get("payDeadline").getAsLong() <= System.currentTimeMillis()) cancel(s, o, "超时未支付");
        if (o.get("status").getAsInt() == 4) throw new StubServer.Fail(18002, "订单已关闭");
        if (o.get("status").getAsInt() != 0) throw new StubServer.Fail(18001, "订单已支付");
        return o;
    }

    /** The member's orders, newest first. */
    private static List<JsonObject> orders(StubServer s, StubServer.Req req) {
        List<JsonObject> list = new ArrayList<>();
        String memberId = req.member.get("memberId").getAsString();
        for (JsonElement e : s.array("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (!o.get("memberId").isJsonNull() && o.get("memberId").getAsString().equals(memberId)) list.add(o);
        }
        list.sort((a, b) -> Long.compare(b.get("createTime").getAsLong(), a.get("createTime").getAsLong()));
        return list;
    }

    private static List<Integer> payTypes(JsonObject o) {
        return o.get("orderType").getAsInt() == 0 ? Arrays.asList(0, 1, 2, 3) : Arrays.asList(0, 1);
    }

    /** Paid through the channel (-1 nothing to pay); reward adds the credits to the member's ledger. */
    private static void markPaid(StubServer s, JsonObject o, int channel, boolean reward) {
        long amount = o.get("needPay").getAsLong();
        o.addProperty("payedAmount", amount);
        o.addProperty("payChannel", channel);
        if (channel >= 0) {
            JsonObject pay = new JsonObject();
            pay.addProperty("paymentType", PAY_TYPES[channel]);
            pay.addProperty("paymentAmount", yuan(amount));
            o.getAsJsonArray("payments").add(pay);
        }
        if (reward && !o.get("memberId").isJsonNull() && amount >= 100) addCredits(s, o.get("memberId").getAsString(), amount / 100, "购物得积分", o);
        setStatus(o, 1, "支付成功", channel >= 0 ? PAY_TYPES[channel] + " " + yuan(amount) + "元" : "");
    }

    /** Closes the order: paid money, coupons and credits go back, the stock too. */
    private static void cancel(StubServer s, JsonObject o, String reason) {
        o.addProperty("cancelReason", reason);
        o.add("refundAmount", o.get("payedAmount"));
        for (JsonElement e : o.getAsJsonArray("coupons")) {
            JsonObject c = CartApi.coupon(s, e.getAsJsonObject().get("id").getAsLong());
            if (c != null) {
                c.addProperty("status", 1);
                c.remove("orderId");
            }
        }
        if (o.get("credits").getAsLong() > 0) addCredits(s, o.get("memberId").getAsString(), o.get("credits").getAsLong(), "取消订单退回积分", o);
        if (o.has("tookStock")) {
            for (JsonElement e : o.getAsJsonArray("items")) {
                JsonObject p = product(s, e.getAsJsonObject().get("productId").getAsLong());
                if (p != null) p.addProperty("stock", p.get("stock").getAsInt() + e.getAsJsonObject().get("count").getAsInt());
            }
        }
        setStatus(o, 4, "订单已取消", o.get("payedAmount").getAsLong() > 0 ? "退款" + yuan(o.get("payedAmount").getAsLong()) + "元将原路退回" : reason);
    }

    private static void setStatus(JsonObject o, int status, String info, String data) {
        o.addProperty("status", status);
        o.addProperty("statusTime", Math.max(System.currentTimeMillis(), o.get("createTime").getAsLong()));
        addFlow(o, info, data);
    }

    private static void addFlow(JsonObject o, String info, String data) {
        JsonArray flows = o.getAsJsonArray("flows");
        JsonObject f = new JsonObject();
        f.addProperty("flowType", flows.size() + 1);
        f.addProperty("flowTime", time(Math.max(System.currentTimeMillis(), o.get("createTime").getAsLong()), "yyyy-MM-dd HH:mm"));
        f.addProperty("flowInfo", info);
        f.addProperty("flowData", data);
        flows.add(f);
    }

    private static String lastFlow(JsonObject o) {
        JsonArray flows = o.getAsJsonArray("flows");
        return flows.get(flows.size() - 1).getAsJsonObject().get("flowInfo").getAsString();
    }

    private static JsonArray newestFirst(JsonArray flows) {
        JsonArray out = new JsonArray();
        for (int i = flows.size() - 1; i >= 0; i--) out.add(flows.get(i));
        return out;
    }

    /** Takes bought items from the stock, or from the running flash sale's, and counts the sales. */
    static void takeStock(StubServer s, long productId, int count) {
        JsonObject p = product(s, productId);
        JsonObject sk = CatalogueApi.seckillItem(s, productId);
        if (sk != null) {
            JsonObject item = CatalogueApi.roundItem(CatalogueApi.round(s, sk.get("activityId").getAsLong()), productId);
            item.addProperty("purchased", item.get("purchased").getAsInt() + count);
        } else {
            p.addProperty("stock", p.get("stock").getAsInt() - count);
        }
        p.addProperty("sales", p.get("sales").getAsInt() + count);
    }

    private static int productCount(JsonObject o) {
        int n = 0;
        for (JsonElement e : o.getAsJsonArray("items")) n += e.getAsJsonObject().get("count").getAsInt();
        return n;
    }

    private static boolean canInvoice(JsonObject o) {
        int status = o.get("status").getAsInt();
        return status >= 1 && status <= 3 && o.get("invoice").isJsonNull() && o.get("payedAmount").getAsLong() > 0;
    }

    /** A row of the order list (OutOrderList.OrderInfo) with the actions its state allows. */
    private static JsonObject orderInfo(StubServer s, JsonObject o) {
        int status = o.get("status").getAsInt();
        JsonObject i = new JsonObject();
        i.add("orderId", o.get("orderId"));
        i.add("orderType", o.get("orderType"));
        i.addProperty("productCount", productCount(o));
        i.addProperty("totalPrice", o.get("needPay").getAsLong() / 100.0);
        i.addProperty("payedAmount", o.get("payedAmount").getAsLong() / 100.0);
        i.addProperty("needPay", status == 0 ? o.get("needPay").getAsLong() / 100.0 : 0);
        i.addProperty("prompt", lastFlow(o));
        i.addProperty("type", status);
        i.addProperty("statusValue", STATUS[status]);
        JsonArray products = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("items")) {
            JsonObject p = new JsonObject();
            p.add("productId", e.getAsJsonObject().get("productId"));
            p.addProperty("productImg", "");
            products.add(p);
        }
        i.add("products", products);
        i.addProperty("payment", status == 0);
        i.addProperty("cancel", status == 0 || status == 1);
        i.addProperty("confirmReceipt", status == 2);
        i.addProperty("evaluate", false);
        i.addProperty("oneMoreNote", status >= 3);
        i.addProperty("reOrder", status == 4);
        i.addProperty("refund", canReverse(s, o));
        i.addProperty("isSupplymentInvoice", canInvoice(o));
        i.add("orderStatusTime", o.get("statusTime"));
        return i;
    }

    private static JsonObject ordersPage(StubServer.Req req, JsonArray list) {
        JsonObject page = CatalogueApi.page(req, list, 20);
        JsonObject out = new JsonObject();
        out.add("orders", page.get("list"));
        out.add("basePagination", page.get("basePagination"));
        return out;
    }

    /** The order detail (OutOrderDetail). */
    private static JsonObject detail(StubServer s, JsonObject o) {
        int status = o.get("status").getAsInt();
        long paid = o.get("payedAmount").getAsLong();
        JsonObject d = new JsonObject();
        d.addProperty("type", status);
        d.addProperty("typeValue", STATUS[status] + (o.get("payChannel").getAsInt() >= 0 ? "（" + PAY_TYPES[o.get("payChannel").getAsInt()] + "）" : ""));
        d.addProperty("statusValue", STATUS[status]);
        d.addProperty("expressChargeDeduct", yuan(o.get("expressCoupon").getAsLong()));
        d.addProperty("expressChargeDeductType", o.get("expressCoupon").getAsLong() > 0 ? 1 : 0);
        d.addProperty("deliveryValue", o.get("orderType").getAsInt() == 1 ? "门店配送" : "到店就餐");
        d.addProperty("expressCharge", yuan(o.get("express").getAsLong()));
        d.addProperty("actualRefundAmount", yuan(o.get("refundAmount").getAsLong()));
        d.addProperty("payedAmount", yuan(paid));
        JsonObject addr = o.get("address").isJsonNull() ? null : o.getAsJsonObject("address");
        d.addProperty("address", addr == null ? "" : addressText(addr));
        d.add("consigneeName", addr == null ? null : addr.get("consigneeName"));
        d.add("consigneeMobile", addr == null ? null : addr.get("consigneeMobile"));
        d.add("addressLabel", addr == null ? null : addr.get("addressLabel"));
        d.add("freeDeliveryPrice", s.data.getAsJsonObject("commerce").get("freeDeliveryPrice"));
        d.addProperty("prompt", lastFlow(o));
        long delivery = o.get("deliveryTime").getAsLong();
        d.addProperty("scheduledDeliveryTime", time(delivery, "HH:mm"));
        d.addProperty("strscheduledDeliveryDate", time(delivery, "MM月dd日"));
        d.addProperty("expectedToReach", status == 1 || status == 2 ? "预计" + time(delivery, "HH:mm") + "送达" : "");
        d.addProperty("strOrderCreateTime", time(o.get("createTime").getAsLong(), "yyyy-MM-dd HH:mm"));
        d.addProperty("logisticCompanyValue", "门店配送");
        if (!o.get("invoice").isJsonNull()) {
            JsonObject inv = o.getAsJsonObject("invoice");
            JsonObject i = new JsonObject();
            i.addProperty("type", inv.get("titleType").getAsInt() == 1 ? "2" : "1");
            i.addProperty("title", inv.get("titleType").getAsInt() == 1 ? inv.get("companyName").getAsString() : "个人");
            i.add("taxCode", inv.get("taxCode"));
            i.add("email", inv.get("email"));
            i.addProperty("status", status == 3 ? "已开具" : "待开具");
            i.addProperty("contentType", inv.get("contentType").getAsString());
            d.add("invoiceInfo", i);
        }
        d.add("paymentList", o.get("payments"));
        d.addProperty("customServicePhone", s.data.getAsJsonObject("commerce").get("customServicePhone").getAsString());
        d.addProperty("courierPhone", status == 2 ? "13900000000" : "");
        d.addProperty("deliveryTimeType", 1);
        d.add("orderCancelReason", o.get("cancelReason"));
        d.addProperty("deliveryTime", delivery);
        d.addProperty("hasReverseOrder", !reverses(s, o.get("orderId").getAsLong()).isEmpty());
        d.addProperty("payment", status == 0);
        d.addProperty("cancel", status == 0 || status == 1);
        d.addProperty("confirmReceipt", status == 2);
        d.addProperty("refund", canReverse(s, o));
        d.addProperty("evaluate", false);
        d.addProperty("oneMoreNote", status >= 3);
        d.addProperty("reOrder", status == 4);
        JsonArray items = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            JsonObject i = new JsonObject();
            i.addProperty("orderCount", item.get("count").getAsString());
            i.add("promoType", item.get("promoType"));
            i.addProperty("price", yuan(item.get("price").getAsLong()));
            i.add("productTitle", item.get("productName"));
            i.add("productId", item.get("productId"));
            i.add("productSaleAttribute", item.get("attr"));
            items.add(i);
        }
        d.add("orderItems", items);
        d.addProperty("totalPrice", yuan(o.get("goods").getAsLong()));
        d.addProperty("settlementPrice", yuan(o.get("needPay").getAsLong()));
        d.addProperty("needPay", yuan(status == 0 ? o.get("needPay").getAsLong() : 0));
        d.addProperty("productCount", String.valueOf(productCount(o)));
        JsonArray promos = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("promos")) {
            JsonObject p = new JsonObject();
            p.add("name", e.getAsJsonObject().get("name"));
            p.addProperty("value", yuan(e.getAsJsonObject().get("discount").getAsLong()));
            promos.add(p);
        }
        d.add("enjoyPromos", promos);
        d.addProperty("promoDiscount", o.get("promo").getAsLong() / 100f);
        JsonArray coupons = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("coupons")) {
            JsonObject c = new JsonObject();
            c.add("name", e.getAsJsonObject().get("name"));
            c.addProperty("value", yuan(e.getAsJsonObject().get("value").getAsLong()));
            coupons.add(c);
        }
        d.add("usedCoupons", coupons);
        d.addProperty("couponDiscount", yuan(o.get("coupon").getAsLong()));
        d.add("cancelReasons", s.data.getAsJsonObject("commerce").get("cancelReasons"));
        JsonObject credits = new JsonObject();
        credits.addProperty("rewardCredits", paid >= 100 ? String.valueOf(paid / 100) : "");
        credits.addProperty("creditsDeductPrice", yuan(o.get("credits").getAsLong()));
        credits.addProperty("creditsPriceBack", status == 4 && o.get("credits").getAsLong() > 0 ? String.valueOf(o.get("credits").getAsLong()) : "");
        d.add("creditsInfo", credits);
        d.addProperty("memberPointPayed", o.get("credits").getAsLong() / 100f);
        d.add("orderType", o.get("orderType"));
        d.add("orderId", o.get("orderId"));
        d.addProperty("note", "");
        d.addProperty("isSupplymentInvoice", canInvoice(o));
        d.addProperty("balancePayed", "0.00");
        d.addProperty("giftCardPayed", 0f);
        d.add("storeName", o.get("storeName"));
        return d;
    }

    private static JsonObject payResult(JsonObject o) {
        JsonObject r = new JsonObject();
        r.add("orderId", o.get("orderId"));
        r.addProperty("tradeState", "SUCCESS");
        r.addProperty("payedAmount", yuan(o.get("payedAmount").getAsLong()));
        r.addProperty("rewardCredits", (float) (o.get("payedAmount").getAsLong() / 100));
        r.add("orderType", o.get("orderType"));
        r.add("deliveryTime", o.get("deliveryTime"));
        r.addProperty("deliveryTimeType", 1);
        r.add("payChannel", o.get("payChannel"));
        r.addProperty("hasSucc", true);
        r.addProperty("desc", "支付成功");
        return r;
    }

    // ---------------------------------------------------------------- 售后

    private static List<JsonObject> reverses(StubServer s, long orderId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.array("reverses")) {
            if (e.getAsJsonObject().get("orderId").getAsLong() == orderId) list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static boolean active(JsonObject r) {
        int status = r.get("status").getAsInt();
        return status >= 0 && status < 1200 && status != 800;
    }

    private static boolean ended(JsonObject r) {
        int status = r.get("status").getAsInt();
        return status == -300 || status == -301 || status == -100;
    }

    /** How many of the order item are in applications that weren't cancelled or rejected. */
    private static int reversedCount(StubServer s, long itemId) {
        int n = 0;
        for (JsonElement e : s.array("reverses")) {
            JsonObject r = e.getAsJsonObject();
            if (ended(r)) continue;
            for (JsonElement i : r.getAsJsonArray("items")) {
                if (i.getAsJsonObject().get("itemId").getAsLong() == itemId) n += i.getAsJsonObject().get("count").getAsInt();
            }
        }
        return n;
    }

    /** Paid, not closed, no application running, and something left to return. */
    private static boolean canReverse(StubServer s, JsonObject o) {
        int status = o.get("status").getAsInt();
        if (status < 1 || status > 3 || o.get("payedAmount").getAsLong() <= 0) return false;
        for (JsonObject r : reverses(s, o.get("orderId").getAsLong())) if (active(r)) return false;
        for (JsonElement e : o.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            if (item.get("count").getAsInt() > reversedCount(s, item.get("itemId").getAsLong())) return true;
        }
        return false;
    }

    private static JsonObject myReverse(StubServer s, StubServer.Req req) throws StubServer.Fail {
        long reverseId = req.qLong("reverseId", 0);
        for (JsonElement e : s.array("reverses")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("reverseId").getAsLong() == reverseId && r.get("memberId").getAsString().equals(req.member.get("memberId").getAsString())) return r;
        }
        throw new StubServer.Fail(CODE_PARAM_ERROR, "售后申请不存在");
    }

    private static void setReverseStatus(JsonObject r, int status) {
        r.addProperty("status", status);
        r.addProperty("statusTime", Math.max(System.currentTimeMillis(), r.get("createTime").getAsLong()));
        JsonArray flows = r.getAsJsonArray("flows");
        JsonObject f = new JsonObject();
        f.addProperty("flowType", flows.size() + 1);
        f.addProperty("flowTime", time(r.get("statusTime").getAsLong(), "yyyy-MM-dd HH:mm"));
        f.addProperty("flowInfo", status == 0 ? "提交申请" : ReverseText.name(status));
        f.addProperty("flowData", ReverseText.desc(status));
        flows.add(f);
    }

    /** The order items and counts asked for ({itemId, count}), each count within what is left to return. */
    private static JsonArray chosenItems(StubServer s, JsonObject o, JsonArray asked) throws StubServer.Fail {
        JsonArray items = new JsonArray();
        for (JsonElement a : asked == null ? new JsonArray() : asked) {
            long itemId = a.getAsJsonObject().get("itemId").getAsLong();
            int count = a.getAsJsonObject().get("count").getAsInt();
            JsonObject found = null;
            for (JsonElement e : o.getAsJsonArray("items")) if (e.getAsJsonObject().get("itemId").getAsLong() == itemId) found = e.getAsJsonObject();
            if (found == null || count <= 0 || count > found.get("count").getAsInt() - reversedCount(s, itemId)) {
                throw new StubServer.Fail(CODE_PARAM_ERROR, "售后商品数量不正确");
            }
            JsonObject item = found.deepCopy();
            item.addProperty("count", count);
            items.add(item);
        }
        return items;
    }

    /** What goes back for the items: their share of what was paid for the goods, and the express charge when all goes back. */
    private static long refundOf(JsonObject o, JsonArray items) {
        long goods = o.get("goods").getAsLong();
        long paidGoods = o.get("payedAmount").getAsLong() - o.get("express").getAsLong() + o.get("expressCoupon").getAsLong();
        long sum = 0;
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            sum += goods == 0 ? 0 : Math.round((double) item.get("price").getAsLong() * item.get("count").getAsInt() * paidGoods / goods);
        }
        return sum;
    }

    private static boolean allReturned(StubServer s, JsonObject o, JsonArray items) {
        int asked = 0;
        for (JsonElement e : items) asked += e.getAsJsonObject().get("count").getAsInt();
        int left = 0;
        for (JsonElement e : o.getAsJsonArray("items")) {
            left += e.getAsJsonObject().get("count").getAsInt() - reversedCount(s, e.getAsJsonObject().get("itemId").getAsLong());
        }
        return asked >= left;
    }

    /** OutReverseAmount for the chosen items; the choice (reverseType, refundReason, refundMode) decides the express charge back and the pickup fee. */
    private static JsonObject amount(StubServer s, JsonObject o, JsonArray items, JsonObject choice) {
        int type = choice.has("reverseType") ? choice.get("reverseType").getAsInt() : -1;
        int reason = choice.has("refundReason") ? choice.get("refundReason").getAsInt() : -1;
        long products = refundOf(o, items);
        // 商家的过错 (有理由的退货, 未收到商品的退款) 且整单退回时退运费
        boolean fault = type == 0 && reason != 0 || type == 2 && reason == 5;
        long express = fault && allReturned(s, o, items) ? o.get("express").getAsLong() - o.get("expressCoupon").getAsLong() : 0;
        long total = products + express;
        // 无理由退货上门取件, 取件费从退款中扣
        long pickup = type == 0 && reason == 0 && choice.has("refundMode") && choice.get("refundMode").getAsInt() == 0
                ? cents(s.data.getAsJsonObject("commerce").get("expressCharge").getAsString()) : 0;
        JsonObject out = new JsonObject();
        out.addProperty("totalProductRefundAmount", yuan(products));
        out.addProperty("refundExpressRee", yuan(express));
        out.addProperty("refundCredits", "0");
        out.addProperty("takeGoodsHomeExpressFee", yuan(pickup));
        out.addProperty("totalRefundAmount", yuan(total));
        out.addProperty("totalFinalRefundAmount", yuan(total - pickup));
        total -= pickup;
        JsonObject calc = new JsonObject();
        calc.addProperty("calculateRefundAmount", total / 100.0);
        calc.addProperty("deductCreditAmount", 0);
        JsonArray pays = new JsonArray();
        JsonObject pay = new JsonObject();
        int channel = o.get("payChannel").getAsInt();
        pay.addProperty("payType", channel);
        pay.addProperty("payTypeDesc", channel < 0 ? "账户余额" : PAY_TYPES[channel]);
        pay.addProperty("refundAmount", yuan(total));
        pays.add(pay);
        calc.add("refundTOList", pays);
        out.add("refundCalcResult", calc);
        JsonArray list = new JsonArray();
        for (JsonElement e : items) {
            JsonArray one = new JsonArray();
            one.add(e);
            JsonObject p = new JsonObject();
            p.add("itemId", e.getAsJsonObject().get("itemId"));
            p.addProperty("refundAmount", yuan(refundOf(o, one)));
            list.add(p);
        }
        out.add("productList", list);
        return out;
    }

    private static JsonObject records(StubServer s, StubServer.Req req, long orderId) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : s.array("reverses")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("memberId").getAsString().equals(req.member.get("memberId").getAsString())
                    && (orderId < 0 || r.get("orderId").getAsLong() == orderId)) mine.add(r);
        }
        mine.sort((a, b) -> Long.compare(b.get("createTime").getAsLong(), a.get("createTime").getAsLong()));
        JsonArray list = new JsonArray();
        for (JsonObject r : mine) {
            JsonObject o = order(s, r.get("orderId").getAsLong());
            JsonObject rec = new JsonObject();
            rec.add("reverseId", r.get("reverseId"));
            rec.add("orderId", r.get("orderId"));
            rec.add("reverseStatus", r.get("status"));
            rec.addProperty("reverseStatusName", ReverseText.name(r.get("status").getAsInt()));
            rec.addProperty("reverseStatusDesc", ReverseText.desc(r.get("status").getAsInt()));
            JsonObject info = new JsonObject();
            JsonArray ids = new JsonArray();
            int count = 0;
            for (JsonElement i : r.getAsJsonArray("items")) {
                ids.add(i.getAsJsonObject().get("productId"));
                count += i.getAsJsonObject().get("count").getAsInt();
            }
            info.add("productIdList", ids);
            info.addProperty("totalPrice", yuan(refundOf(o, r.getAsJsonArray("items"))));
            info.addProperty("count", count);
            rec.add("reverseProductInfo", info);
            rec.add("reverseOrderType", o.get("orderType"));
            rec.add("reverseStatusTime", r.get("statusTime"));
            rec.addProperty("isCanRefund", r.get("reverseType").getAsInt() == 0 || r.get("reverseType").getAsInt() == 2);
            list.add(rec);
        }
        JsonObject out = new JsonObject();
        out.add("reverseList", list);
        return out;
    }

    private static JsonObject reverseDetail(StubServer s, JsonObject r) {
        JsonObject o = order(s, r.get("orderId").getAsLong());
        int status = r.get("status").getAsInt();
        int reason = r.get("refundReason").getAsInt();
        JsonObject d = new JsonObject();
        d.add("reverseId", r.get("reverseId"));
        d.addProperty("orderId", o.get("orderId").getAsString());
        d.add("reverseStatus", r.get("status"));
        d.addProperty("reverseStatusName", ReverseText.name(status));
        d.addProperty("reverseStatusDesc", ReverseText.desc(status));
        d.addProperty("reverseModeDesc", RETURN_MODES[r.get("refundMode").getAsInt() == 1 ? 1 : 0]);
        d.add("reverseMode", r.get("refundMode"));
        d.add("reverseType", r.get("reverseType"));
        d.addProperty("reverseTypeDesc", SERVICES[r.get("reverseType").getAsInt()]);
        d.addProperty("reverseReasonDesc", reason >= 0 && reason < REASONS.length ? REASONS[reason] : "");
        d.add("reverseReasonDetail", r.get("reasonDesc"));
        d.add("reverseOrderType", o.get("orderType"));
        d.add("storeName", o.get("storeName"));
        d.addProperty("deliveryTime", "明天 10:00-12:00");
        d.addProperty("deliveryMobile", status >= 200 && status <= 700 ? "13900000000" : "");
        d.addProperty("serviceMobile", s.data.getAsJsonObject("commerce").get("customServicePhone").getAsString());
        d.addProperty("credits", 0f);
        int count = 0;
        JsonArray products = new JsonArray();
        for (JsonElement e : r.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            JsonObject p = new JsonObject();
            p.add("productId", item.get("productId"));
            p.add("productName", item.get("productName"));
            p.addProperty("price", yuan(item.get("price").getAsLong()));
            p.addProperty("count", item.get("count").getAsString());
            products.add(p);
            count += item.get("count").getAsInt();
        }
        d.add("productInfo", products);
        d.addProperty("reverseProductCount", String.valueOf(count));
        JsonObject addr = o.get("address").isJsonNull() ? null : o.getAsJsonObject("address");
        if (addr != null) {
            JsonObject a = new JsonObject();
            a.add("consigneeName", addr.get("consigneeName"));
            a.add("consigneeMobile", addr.get("consigneeMobile"));
            a.addProperty("address", addressText(addr));
            a.add("addressLabel", addr.get("addressLabel"));
            d.add("addressInfo", a);
        }
        JsonObject amount = amount(s, o, r.getAsJsonArray("items"), r);
        JsonObject price = new JsonObject();
        price.add("productTotalPrice", amount.get("totalProductRefundAmount"));
        price.add("totalPrice", amount.get("totalFinalRefundAmount"));
        price.add("expressCharge", amount.get("refundExpressRee"));
        price.addProperty("orderExpressCharge", yuan(o.get("express").getAsLong()));
        JsonObject result = new JsonObject();
        JsonObject calc = amount.getAsJsonObject("refundCalcResult");
        result.addProperty("calculateRefundAmount", amount.get("totalFinalRefundAmount").getAsString());
        result.addProperty("deductCreditAmount", "0");
        result.add("refundTOList", calc.get("refundTOList"));
        price.add("refundResult", result);
        d.add("reversePriceInfo", price);
        JsonObject store = store(s, o.get("storeId").getAsLong());
        JsonObject si = new JsonObject();
        si.addProperty("openTime", store.get("openTime").getAsString() + "-" + store.get("closeTime").getAsString());
        si.add("storeAddress", store.get("address"));
        si.add("storeTelephone", store.get("telephone"));
        d.add("storeInfo", si);
        d.addProperty("applyTime", time(r.get("createTime").getAsLong(), "yyyy-MM-dd HH:mm"));
        d.addProperty("auditTime", status != 0 && status != -300 ? time(r.get("statusTime").getAsLong(), "yyyy-MM-dd HH:mm") : "");
        d.addProperty("completeTime", status == 1200 ? time(r.get("statusTime").getAsLong(), "yyyy-MM-dd HH:mm") : "");
        d.add("reverseImageCount", r.get("images"));
        return d;
    }

    private static JsonObject service(int type, int... reasons) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("desc", SERVICES[type]);
        JsonArray list = new JsonArray();
        for (int reason : reasons) {
            JsonObject r = new JsonObject();
            r.addProperty("type", reason);
            r.addProperty("desc", REASONS[reason]);
            list.add(r);
        }
        o.add("reasonList", list);
        return o;
    }

    private static JsonObject mode(int mode, String desc) {
        JsonObject o = new JsonObject();
        o.addProperty("mode", mode);
        o.addProperty("desc", desc);
        return o;
    }

    // ---------------------------------------------------------------- 共用

    /** The next free id of the kind (orderId, reverseId, checkoutId), from start on. */
    static long nextId(StubServer s, String key, long start) {
        JsonObject ids = s.data.has("commerceIds") ? s.data.getAsJsonObject("commerceIds") : new JsonObject();
        s.data.add("commerceIds", ids);
        long max = start - 1;
        if (ids.has(key)) max = ids.get(key).getAsLong();
        for (String list : new String[]{"orders", "reverses"}) {
            for (JsonElement e : s.array(list)) if (e.getAsJsonObject().has(key)) max = Math.max(max, e.getAsJsonObject().get(key).getAsLong());
        }
        ids.addProperty(key, max + 1);
        return max + 1;
    }

    /** The member's credits: the sum of the ledger that AccountApi keeps. */
    static long creditsBalance(StubServer s, String memberId) {
        long total = 0;
        for (JsonElement e : AccountApi.profile(s, memberId).getAsJsonArray("credits")) total += e.getAsJsonObject().get("credits").getAsLong();
        return total;
    }

    static void addCredits(StubServer s, String memberId, long credits, String type, JsonObject order) {
        JsonObject entry = new JsonObject();
        entry.add("resourceId", order.get("orderId"));
        entry.addProperty("credits", credits);
        entry.addProperty("resourceType", type);
        entry.add("storeId", order.get("storeId"));
        entry.addProperty("createTime", time(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        AccountApi.profile(s, memberId).getAsJsonArray("credits").add(entry);
    }

    static JsonObject store(StubServer s, long storeId) {
        for (JsonElement e : s.array("stores")) if (e.getAsJsonObject().get("storeId").getAsLong() == storeId) return e.getAsJsonObject();
        return null;
    }

    static String addressText(JsonObject addr) {
        return str(addr, "cityName") + str(addr, "areaName") + str(addr, "building") + str(addr, "address");
    }

    private static String time(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(millis);
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, StandardCharsets.UTF_8.name());
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String str(JsonObject o, String name) {
        return o != null && o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }
}
