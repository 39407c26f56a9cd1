package com.norberel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

import static com.norberel.stubserver.StubServer.CODE_PARAM_ERROR;
import static com.norberel.stubserver.StubServer.OPEN;
import static com.norberel.stubserver.StubServer.RAW;
import static com.norberel.stubserver.StubServer.SESSION;

/**
 * Part of the stub server (see StubServer): the catalogue of stub-data-commerce.json (categories,
 * products, promotions, the flash sale and its reminders) and the product images, small solid
 * PNGs. Also the helpers the cart and order endpoints share: prices in cents, the selling price of
 * a product now, paging.
 */
final class CatalogueApi {

    // 促销类型: 1 单品折扣, 2 单品直降, 3/4 满减, 5/6 满折, 10 秒杀
    static final int PROMO_SECKILL = 10;

    static void register(final StubServer s) {
        // 秒杀场次的相对时间 (分钟) 换成服务器时钟的时间
        long now = System.currentTimeMillis();
        for (JsonElement e : s.data.getAsJsonObject("seckill").getAsJsonArray("rounds")) {
            JsonObject round = e.getAsJsonObject();
            round.addProperty("startTime", now + round.get("startMinutes").getAsLong() * 60000);
            round.addProperty("endTime", now + round.get("endMinutes").getAsLong() * 60000);
        }

        route(s, "GET", "/mapi/product/industryCategory/list", OPEN, req -> children(s, req.qLong("parentId", 0), (int) req.qLong("depth", 1)));

        // state: 2 默认, 10 销量降序, 3 销量升序, 20 价格降序, 21 价格升序
        route(s, "GET", "/mapi/product/industryCategory/{categoryId}/list", OPEN, req -> {
            List<Long> ids = new ArrayList<>();
            subtree(s, Long.parseLong(req.q("categoryId")), ids);
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : s.array("products")) {
                JsonObject p = e.getAsJsonObject();
                if (ids.contains(p.get("categoryId").getAsLong()) && listed(p, storeId(req))) found.add(p);
            }
            int state = (int) req.qLong("state", 2);
            sort(s, found, state == 10 || state == 3 ? "sales" : state == 20 || state == 21 ? "price" : null, state == 3 || state == 21);
            return page(req, items(s, found, storeId(req)), 20);
        });

        // sort: 0 综合, 4 销量, 1 价格从低到高, 2 价格从高到低
        route(s, "GET", "/mapi/search/product/list", OPEN, req -> {
            String title = req.q("title") == null ? "" : req.q("title").trim();
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : s.array("products")) {
                JsonObject p = e.getAsJsonObject();
                if (p.get("title").getAsString().contains(title) && listed(p, storeId(req))) found.add(p);
            }
            int sort = (int) req.qLong("sort", 0);
            sort(s, found, sort == 4 ? "sales" : sort == 1 || sort == 2 ? "price" : null, sort == 1);
            return page(req, items(s, found, storeId(req)), 20);
        });

        // 促销活动或优惠券活动的商品
        route(s, "GET", "/mapi/activity/queryProductByActivityId", OPEN, req -> {
            JsonObject activity = activity(s, req.qLong("activityId", 0));
            if (activity == null) throw new StubServer.Fail(CODE_PARAM_ERROR, "活动不存在");
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement id : activity.getAsJsonArray("productIds")) {
                JsonObject p = product(s, id.getAsLong());
                if (listed(p, storeId(req))) found.add(p);
            }
            JsonObject page = page(req, items(s, found, storeId(req)), 20);
            JsonObject out = new JsonObject();
            JsonArray tags = new JsonArray();
            if (activity.has("steps")) {
                for (JsonElement step : activity.getAsJsonArray("steps")) tags.add(stepName(activity, step.getAsJsonObject()));
            }
            out.add("multiStepTagList", tags);
            out.addProperty("promoType", activity.has("promoType") ? activity.get("promoType").getAsInt() : 0);
            out.add("productStoreList", page.get("list"));
            out.add("basePagination", page.get("basePagination"));
            return out;
        });

        // 商品基本信息: 不可售时在消息中带 10207 下架, 10208 售罄, 10209 仅线下, 10210 本店无此商品
        route(s, "GET", "/mapi/product/{productId}/baseInfo", OPEN, req -> {
            JsonObject p = product(s, Long.parseLong(req.q("productId")));
            if (p == null) throw new StubServer.Fail(10204, "商品不存在");
            long storeId = storeId(req);
            List<StubServer.Fail> messages = new ArrayList<>();
            String id = p.get("productId").getAsString();
            if (!inStore(p, storeId)) {
                messages.add(new StubServer.Fail(10210, "本店暂无此商品", "productId", id));
            } else if (p.get("saleStatus").getAsInt() != 1) {
                messages.add(new StubServer.Fail(10207, "商品已下架", "productId", id));
            } else if (p.get("offlineOnly").getAsBoolean()) {
                messages.add(new StubServer.Fail(10209, "仅限门店购买", "productId", id));
            } else if (stock(s, p) <= 0) {
                messages.add(new StubServer.Fail(10208, "商品已售罄", "productId", id));
            }
            return new StubServer.Reply(baseInfo(s, p, storeId), messages);
        });

        route(s, "GET", "/mapi/product/detail", OPEN, req -> {
            JsonObject p = product(s, req.qLong("productId", 0));
            if (p == null) throw new StubServer.Fail(10204, "商品不存在");
            return p.get("detail");
        });

        // 分享的商品在当前门店能否购买: 0 售罄, 1 当前价高于分享价, 2 低于, 3 相同
        route(s, "GET", "/mapi/product/check/share", OPEN, req -> {
            JsonObject p = product(s, req.qLong("productId", 0));
            if (p == null) throw new StubServer.Fail(10204, "商品不存在");
            long current = price(s, p, storeId(req)), shared = price(s, p, req.qLong("shareStoreId", -1));
            JsonObject out = new JsonObject();
            out.addProperty("currentPrice", current / 100.0);
            out.addProperty("sharePrice", shared / 100.0);
            out.addProperty("status", !sellable(s, p, storeId(req)) ? 0 : current > shared ? 1 : current < shared ? 2 : 3);
            return out;
        });

        // 开抢提醒: operateType 0 设置, 1 取消
        route(s, "PUT", "/mapi/activity/remind", SESSION, req -> {
            JsonObject round = round(s, req.qLong("activityId", 0));
            long productId = req.qLong("productId", 0);
            if (round == null || roundItem(round, productId) == null) throw new StubServer.Fail(CODE_PARAM_ERROR, "活动不存在");
            JsonArray reminds = reminds(s, req);
            String key = round.get("activityId").getAsString() + ":" + productId;
            JsonArray kept = new JsonArray();
            for (JsonElement e : reminds) if (!e.getAsString().equals(key)) kept.add(e);
            if (req.qLong("operateType", 0) == 0) {
                if (roundStatus(round) != 0) throw new StubServer.Fail(CODE_PARAM_ERROR, "活动已开始，无需提醒");
                kept.add(key);
            }
            s.data.getAsJsonObject("seckillReminds").add(remindOwner(req), kept);
            return null;
        });

        route(s, "GET", "/mapi/activity/roundInfo", OPEN, req -> {
            JsonObject seckill = s.data.getAsJsonObject("seckill");
            JsonArray list = new JsonArray();
            for (JsonElement e : seckill.getAsJsonArray("rounds")) {
                JsonObject round = e.getAsJsonObject();
                JsonObject tab = new JsonObject();
                tab.add("title", round.get("title"));
                tab.add("startTime", round.get("startTime"));
                tab.add("endTime", round.get("endTime"));
                tab.addProperty("bannerImageUrl", s.baseUrl() + "seckill/" + round.get("activityId").getAsString() + "/banner.png");
                tab.add("description", round.get("description"));
                tab.add("activityId", round.get("activityId"));
                tab.addProperty("shareImageUrl", "");
                tab.addProperty("status", roundStatus(round));
                list.add(tab);
            }
            JsonObject out = new JsonObject();
            out.add("pageTitle", seckill.get("pageTitle"));
            out.add("imgUrl", seckill.get("imgUrl"));
            out.add("roundInfoTOList", list);
            out.addProperty("currentTime", System.currentTimeMillis());
            return out;
        });

        // 秒杀商品, index 为页码 (从 1 开始)
        route(s, "GET", "/mapi/activity/getProduct", OPEN, req -> {
            JsonObject round = round(s, req.qLong("activityId", 0));
            if (round == null) throw new StubServer.Fail(CODE_PARAM_ERROR, "活动不存在");
            JsonArray reminds = reminds(s, req);
            JsonArray all = new JsonArray();
            for (JsonElement e : round.getAsJsonArray("products")) {
                JsonObject item = e.getAsJsonObject();
                JsonObject p = product(s, item.get("productId").getAsLong());
                JsonObject o = new JsonObject();
                o.add("productId", p.get("productId"));
                o.add("productTitle", p.get("title"));
                o.add("productSubtitle", p.get("subTitle"));
                o.addProperty("price", yuan(price(s, p, storeId(req))));
                o.add("activitInventory", item.get("inventory"));
                o.add("purchasedCount", item.get("purchased"));
                o.add("activityPrice", item.get("activityPrice"));
                o.addProperty("status", roundStatus(round));
                o.addProperty("imgUrl", "");
                o.addProperty("remind", reminds.contains(new com.google.gson.JsonPrimitive(round.get("activityId").getAsString() + ":" + p.get("productId").getAsString())));
                all.add(o);
            }
            int size = s.data.getAsJsonObject("seckill").get("pageSize").getAsInt();
            JsonObject page = pageOf((int) Math.max(1, req.qLong("index", 1)), size, all);
            JsonObject out = new JsonObject();
            out.add("basePagination", page.get("basePagination"));
            out.add("productActivityList", page.get("list"));
            return out;
        });

        // 图片 (商品, 分类, 详情, 秒杀横幅, 售后照片): 由文件名决定颜色的小 PNG
        route(s, "GET", "/{p1}/{p2}/{file}", RAW, req -> image(req.path));
    }

    /** Registers a route whose handler runs under the server's lock, since the handlers share the data. */
    static void route(StubServer s, String method, String pattern, int access, StubServer.Handler handler) {
        s.route(method, pattern, access, req -> {
            synchronized (s) {
                return handler.handle(req);
            }
        });
    }

    static StubServer.Raw image(String path) {
        BufferedImage img = new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.45f, 0.9f);
        for (int x = 0; x < 24; x++) {
            for (int y = 0; y < 24; y++) img.setRGB(x, y, color.getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new StubServer.Raw(200, "image/png", out.toByteArray());
    }

    /** The children of parentId, each with its own children down to depth levels. */
    private static JsonArray children(StubServer s, long parentId, int depth) {
        JsonArray list = new JsonArray();
        if (depth <= 0) return list;
        for (JsonElement e : s.array("categories")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("parentId").getAsLong() != parentId) continue;
            JsonObject o = c.deepCopy();
            o.add("list", children(s, c.get("categoryId").getAsLong(), depth - 1));
            list.add(o);
        }
        return list;
    }

    private static void subtree(StubServer s, long categoryId, List<Long> ids) {
        ids.add(categoryId);
        for (JsonElement e : s.array("categories")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("parentId").getAsLong() == categoryId) subtree(s, c.get("categoryId").getAsLong(), ids);
        }
    }

    private static void sort(StubServer s, List<JsonObject> list, String by, boolean ascending) {
        if (by == null) return;
        Comparator<JsonObject> c = "sales".equals(by)
                ? Comparator.comparingLong(p -> p.get("sales").getAsLong())
                : Comparator.comparingLong(p -> unitPrice(s, p, -1));
        list.sort(ascending ? c : c.reversed());
    }

    private static JsonArray items(StubServer s, List<JsonObject> products, long storeId) {
        JsonArray list = new JsonArray();
        for (JsonObject p : products) list.add(listItem(s, p, storeId));
        return list;
    }

    /** A product as the lists show it (ProductListChildData). */
    static JsonObject listItem(StubServer s, JsonObject p, long storeId) {
        long productId = p.get("productId").getAsLong();
        JsonObject o = new JsonObject();
        o.addProperty("status", p.get("saleStatus").getAsInt());
        o.addProperty("saleInventory", stock(s, p));
        o.addProperty("saleStatus", p.get("saleStatus").getAsString());
        o.addProperty("storeId", storeId);
        o.add("productSubtitle", p.get("subTitle"));
        o.add("productId", p.get("productId"));
        o.add("productTitle", p.get("title"));
        o.addProperty("price", yuan(unitPrice(s, p, storeId)));
        JsonObject attr = p.has("saleAttributes") ? p.getAsJsonArray("saleAttributes").get(0).getAsJsonObject() : null;
        o.addProperty("salesAttributeName", attr == null ? "" : attr.get("attributeName").getAsString());
        o.addProperty("salesAttributeValue", attr == null ? "" : attr.get("attributeValue").getAsString());
        JsonObject single = singlePromo(s, productId);
        JsonObject multi = multiPromo(s, productId);
        JsonObject sk = seckillItem(s, productId);
        JsonObject promo = sk != null ? null : single != null ? single : multi;
        o.addProperty("promoType", sk != null ? "秒杀" : promo == null ? "" : promoName(promo.get("promoType").getAsInt()));
        o.addProperty("originalPrice", yuan(price(s, p, storeId)));
        o.addProperty("promoActivityId", sk != null ? sk.get("activityId").getAsLong() : promo == null ? 0 : promo.get("activityId").getAsLong());
        o.addProperty("limitBuyContent", limitText(p));
        o.addProperty("promoTypeId", sk != null ? PROMO_SECKILL : promo == null ? 0 : promo.get("promoType").getAsInt());
        o.addProperty("activityStatus", sk != null ? 1 : 0);
        return o;
    }

    /** The product detail's base info (ProductData). */
    private static JsonObject baseInfo(StubServer s, JsonObject p, long storeId) {
        long productId = p.get("productId").getAsLong();
        long now = System.currentTimeMillis();
        JsonObject o = new JsonObject();
        o.add("productId", p.get("productId"));
        o.add("title", p.get("title"));
        o.add("subTitle", p.get("subTitle"));
        o.addProperty("serverCurrentTime", now);
        o.addProperty("originalPrice", p.get("originalPrice").getAsString());
        JsonObject single = singlePromo(s, productId);
        o.addProperty("salePrice", yuan(single != null ? cents(single.getAsJsonObject("promoPrices").get(String.valueOf(productId)).getAsString()) : price(s, p, storeId)));
        o.addProperty("limitBuyContent", limitText(p));
        o.add("saleStatus", p.get("saleStatus"));
        o.add("imgNum", p.get("imgNum"));
        if (single != null) {
            JsonObject sp = new JsonObject();
            sp.add("activityId", single.get("activityId"));
            sp.add("promoActivityName", single.get("name"));
            sp.add("activitySubType", single.get("promoType"));
            sp.addProperty("activityStartTime", now - 86400000L);
            sp.addProperty("acitivityEndTime", now + 7 * 86400000L);
            o.add("simplePromoInfo", sp);
        }
        JsonArray promos = new JsonArray();
        JsonObject multi = multiPromo(s, productId);
        if (multi != null) {
            JsonObject pi = new JsonObject();
            pi.add("activityId", multi.get("activityId"));
            pi.addProperty("promoActivityName", String.join("，", stepNames(multi)));
            pi.add("activitySubType", multi.get("promoType"));
            promos.add(pi);
        }
        o.add("collectionPromos", promos);
        // 秒杀: 进行中或即将开始的场次
        for (JsonElement e : s.data.getAsJsonObject("seckill").getAsJsonArray("rounds")) {
            JsonObject round = e.getAsJsonObject();
            JsonObject item = roundItem(round, productId);
            int status = roundStatus(round);
            if (item != null && status != -1) {
                JsonObject r = new JsonObject();
                r.add("activityId", round.get("activityId"));
                r.add("activityName", round.get("title"));
                r.add("activityPrice", item.get("activityPrice"));
                r.addProperty("activitySubType", PROMO_SECKILL);
                r.add("activityStartDate", round.get("startTime"));
                r.add("activityEndDate", round.get("endTime"));
                r.addProperty("activityState", status);
                o.add("futurePromoInfo", r);
                break;
            }
        }
        // 同款的各销售属性商品
        JsonArray products = new JsonArray();
        JsonArray types = new JsonArray();
        for (JsonElement e : s.array("products")) {
            JsonObject other = e.getAsJsonObject();
            boolean same = other == p || p.has("spuId") && other.has("spuId") && other.get("spuId").equals(p.get("spuId"));
            if (!same) continue;
            JsonObject item = new JsonObject();
            item.add("productId", other.get("productId"));
            item.add("saleAttributes", other.has("saleAttributes") ? other.get("saleAttributes") : new JsonArray());
            products.add(item);
        }
        if (p.has("saleAttributes")) {
            for (JsonElement e : p.getAsJsonArray("saleAttributes")) {
                JsonObject t = new JsonObject();
                t.add("attributeId", e.getAsJsonObject().get("attributeId"));
                t.add("attributeTypePriority", e.getAsJsonObject().get("attributePriority"));
                types.add(t);
            }
        }
        o.add("products", products);
        o.add("saleAttributeTypeList", types);
        o.add("specifications", p.get("specifications"));
        JsonObject category = category(s, p.get("categoryId").getAsLong());
        o.add("categoryName", category.get("name"));
        o.addProperty("categoryPath", categoryPath(s, category));
        o.add("brand", p.get("brand"));
        o.add("originPlace", p.get("originPlace"));
        o.addProperty("deliveryService", "门店配送，最快2小时送达");
        o.addProperty("expressPolicy", "满" + s.data.getAsJsonObject("commerce").get("freeDeliveryPrice").getAsString() + "元免运费");
        o.addProperty("storeId", String.valueOf(storeId));
        return o;
    }

    private static JsonObject category(StubServer s, long id) {
        for (JsonElement e : s.array("categories")) {
            if (e.getAsJsonObject().get("categoryId").getAsLong() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private static String categoryPath(StubServer s, JsonObject c) {
        JsonObject parent = category(s, c.get("parentId").getAsLong());
        return (parent == null ? "" : categoryPath(s, parent) + "/") + c.get("name").getAsString();
    }

    static JsonObject product(StubServer s, long id) {
        for (JsonElement e : s.array("products")) {
            if (e.getAsJsonObject().get("productId").getAsLong() == id) return e.getAsJsonObject();
        }
        return null;
    }

    /** The public parameter storeId, or -1 when no store is chosen. */
    static long storeId(StubServer.Req req) {
        return req.qLong("storeId", -1);
    }

    static boolean inStore(JsonObject p, long storeId) {
        if (!p.has("storeIds")) return storeId != -1;
        for (JsonElement e : p.getAsJsonArray("storeIds")) if (e.getAsLong() == storeId) return true;
        return false;
    }

    /** Shown in lists: on sale, and sold in the store (or no store chosen). */
    private static boolean listed(JsonObject p, long storeId) {
        return p != null && p.get("saleStatus").getAsInt() == 1 && (storeId == -1 || inStore(p, storeId));
    }

    /** Can be bought online in the store now. */
    static boolean sellable(StubServer s, JsonObject p, long storeId) {
        return inStore(p, storeId) && p.get("saleStatus").getAsInt() == 1 && !p.get("offlineOnly").getAsBoolean() && stock(s, p) > 0;
    }

    /** The stock now: a running flash sale's remaining count, else the product's stock. */
    static int stock(StubServer s, JsonObject p) {
        JsonObject sk = seckillItem(s, p.get("productId").getAsLong());
        return sk != null ? sk.get("inventory").getAsInt() - sk.get("purchased").getAsInt() : p.get("stock").getAsInt();
    }

    /** The regular price in the store, in cents. */
    static long price(StubServer s, JsonObject p, long storeId) {
        String key = String.valueOf(storeId);
        if (p.has("storePrices") && p.getAsJsonObject("storePrices").has(key)) return cents(p.getAsJsonObject("storePrices").get(key).getAsString());
        return cents(p.get("salePrice").getAsString());
    }

    /** The price to pay for one now, in cents: a running flash sale's price, a single promotion's, or the regular one. */
    static long unitPrice(StubServer s, JsonObject p, long storeId) {
        long productId = p.get("productId").getAsLong();
        JsonObject sk = seckillItem(s, productId);
        if (sk != null) return cents(sk.get("activityPrice").getAsString());
        JsonObject single = singlePromo(s, productId);
        if (single != null) return cents(single.getAsJsonObject("promoPrices").get(String.valueOf(productId)).getAsString());
        return price(s, p, storeId);
    }

    /** The promotion type that sets the product's unit price (single promotion or flash sale), or null. */
    static Integer unitPromoType(StubServer s, long productId) {
        if (seckillItem(s, productId) != null) return PROMO_SECKILL;
        JsonObject single = singlePromo(s, productId);
        return single == null ? null : single.get("promoType").getAsInt();
    }

    static JsonObject singlePromo(StubServer s, long productId) {
        return promo(s, productId, true);
    }

    /** The multi-step promotion (full cut or full discount) that holds the product, or null. */
    static JsonObject multiPromo(StubServer s, long productId) {
        return promo(s, productId, false);
    }

    private static JsonObject promo(StubServer s, long productId, boolean single) {
        for (JsonElement e : s.array("promotions")) {
            JsonObject promo = e.getAsJsonObject();
            if (promo.has("promoPrices") != single) continue;
            for (JsonElement id : promo.getAsJsonArray("productIds")) if (id.getAsLong() == productId) return promo;
        }
        return null;
    }

    static JsonObject activity(StubServer s, long activityId) {
        for (String key : new String[]{"promotions", "couponActivities"}) {
            for (JsonElement e : s.array(key)) {
                if (e.getAsJsonObject().get("activityId").getAsLong() == activityId) return e.getAsJsonObject();
            }
        }
        return null;
    }

    static String promoName(int promoType) {
        switch (promoType) {
            case 1: return "折扣";
            case 2: return "直降";
            case 3: case 4: return "满减";
            case 5: case 6: return "满折";
            default: return "促销";
        }
    }

    /** "满100减10" or "满30享9折". */
    static String stepName(JsonObject promo, JsonObject step) {
        String need = plain(step.get("need").getAsString());
        int type = promo.get("promoType").getAsInt();
        return type == 5 || type == 6 ? "满" + need + "享" + step.get("benefit").getAsString() + "折"
                : "满" + need + "减" + plain(step.get("benefit").getAsString());
    }

    private static List<String> stepNames(JsonObject promo) {
        List<String> names = new ArrayList<>();
        for (JsonElement step : promo.getAsJsonArray("steps")) names.add(stepName(promo, step.getAsJsonObject()));
        return names;
    }

    /** The index of the highest step the amount reaches, or -1. */
    static int reachedStep(JsonObject promo, long amount) {
        int reached = -1;
        JsonArray steps = promo.getAsJsonArray("steps");
        for (int i = 0; i < steps.size(); i++) {
            if (amount >= cents(steps.get(i).getAsJsonObject().get("need").getAsString())) reached = i;
        }
        return reached;
    }

    /** What the multi-step promotion takes off the amount, in cents. */
    static long promoBenefit(JsonObject promo, long amount) {
        int i = reachedStep(promo, amount);
        if (i < 0) return 0;
        String benefit = promo.getAsJsonArray("steps").get(i).getAsJsonObject().get("benefit").getAsString();
        int type = promo.get("promoType").getAsInt();
        return type == 5 || type == 6 ? amount - Math.round(amount * Double.parseDouble(benefit) / 10) : cents(benefit);
    }

    static String limitText(JsonObject p) {
        int limit = p.get("limit").getAsInt();
        return limit > 0 ? "每人限购" + limit + "件" : "";
    }

    static JsonObject round(StubServer s, long activityId) {
        for (JsonElement e : s.data.getAsJsonObject("seckill").getAsJsonArray("rounds")) {
            if (e.getAsJsonObject().get("activityId").getAsLong() == activityId) return e.getAsJsonObject();
        }
        return null;
    }

    static JsonObject roundItem(JsonObject round, long productId) {
        for (JsonElement e : round.getAsJsonArray("products")) {
            if (e.getAsJsonObject().get("productId").getAsLong() == productId) return e.getAsJsonObject();
        }
        return null;
    }

    /** 0 not started, 1 running, -1 over, by the server's clock. */
    static int roundStatus(JsonObject round) {
        long now = System.currentTimeMillis();
        return now < round.get("startTime").getAsLong() ? 0 : now < round.get("endTime").getAsLong() ? 1 : -1;
    }

    /** The product's item in a running round that still has stock, or null. */
    static JsonObject seckillItem(StubServer s, long productId) {
        for (JsonElement e : s.data.getAsJsonObject("seckill").getAsJsonArray("rounds")) {
            JsonObject round = e.getAsJsonObject();
            JsonObject item = roundItem(round, productId);
            if (item != null && roundStatus(round) == 1 && item.get("inventory").getAsInt() > item.get("purchased").getAsInt()) {
                JsonObject copy = item.deepCopy();
                copy.add("activityId", round.get("activityId"));
                return copy;
            }
        }
        return null;
    }

    private static String remindOwner(StubServer.Req req) {
        return req.member != null ? req.member.get("memberId").getAsString() : req.session.id;
    }

    private static JsonArray reminds(StubServer s, StubServer.Req req) {
        JsonObject all = s.data.getAsJsonObject("seckillReminds");
        String owner = req.member != null ? req.member.get("memberId").getAsString() : req.session != null ? req.session.id : "";
        return all.has(owner) ? all.getAsJsonArray(owner) : new JsonArray();
    }

    /** {basePagination, list} of the page the request asks for (currentPage from 1, pageCount). */
    static JsonObject page(StubServer.Req req, JsonArray all, int defCount) {
        return pageOf((int) Math.max(1, req.qLong("currentPage", 1)), (int) Math.max(1, req.qLong("pageCount", defCount)), all);
    }

    static JsonObject pageOf(int page, int count, JsonArray all) {
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * count; i < Math.min(all.size(), page * count); i++) list.add(all.get(i));
        // MultiPageParams reads offset/count; currentPage/pageCount are the server's names for them
        JsonObject pagination = new JsonObject();
        pagination.addProperty("offset", page);
        pagination.addProperty("count", count);
        pagination.addProperty("currentPage", page);
        pagination.addProperty("pageCount", count);
        pagination.addProperty("totalCount", all.size());
        JsonObject out = new JsonObject();
        out.add("basePagination", pagination);
        out.add("list", list);
        return out;
    }

    static long cents(String yuan) {
        return Math.round(Double.parseDouble(yuan) * 100);
    }

    static String yuan(long cents) {
        return String.format("%d.%02d", cents / 100, Math.abs(cents % 100));
    }

    /** "100.00" -> "100", "12.50" -> "12.5". */
    private static String plain(String yuan) {
        return new java.math.BigDecimal(yuan).stripTrailingZeros().toPlainString();
    }
}
