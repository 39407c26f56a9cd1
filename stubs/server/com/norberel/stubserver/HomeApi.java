package com.norberel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static com.norberel.stubserver.StubServer.CODE_PARAM_ERROR;
import static com.norberel.stubserver.StubServer.OPEN;

/**
 * Part of the stub server (see StubServer): the home tab's labels and native page (modules from
 * data.homePages, their product entities from the commerce catalogue, the flash-sale module from
 * the seckill round in progress) and the store's share activity. "{host}" in a seeded link or
 * image stands for the server's own address.
 */
final class HomeApi {

    static void register(final StubServer s) {
        // seckill 场次的分钟数以服务启动时间为基准
        final long t0 = System.currentTimeMillis();

        s.route("GET", "/mapi/cms/getHomePageLabel", OPEN, req -> host(s, s.array("homeLabels")));

        // 首页模块, 以及模块引用的实体 (实体类型 -> 实体id -> 实体信息)
        s.route("GET", "/mapi/cms/getPageInfo", OPEN, req -> {
            JsonObject pages = s.data.getAsJsonObject("homePages");
            String key = req.q("pageType") + "/" + req.q("templateId");
            if (!pages.has(key)) throw new StubServer.Fail(CODE_PARAM_ERROR, "页面不存在");
            long storeId = req.qLong("storeId", -1), now = System.currentTimeMillis();
            JsonArray modules = host(s, pages.get(key)).getAsJsonArray();
            JsonObject round = null;
            for (JsonElement e : s.data.getAsJsonObject("seckill").getAsJsonArray("rounds")) {
                JsonObject r = e.getAsJsonObject();
                if (t0 + r.get("startMinutes").getAsLong() * 60000 <= now && now < t0 + r.get("endMinutes").getAsLong() * 60000) round = r;
            }
            JsonArray moduleList = new JsonArray();
            for (JsonElement e : modules) {
                JsonObject module = e.getAsJsonObject();
                if ("homeDays".equals(module.get("moduleType").getAsString())) {
                    if (round == null) continue;
                    module.addProperty("startTime", t0 + round.get("startMinutes").getAsLong() * 60000);
                    module.addProperty("endTime", t0 + round.get("endMinutes").getAsLong() * 60000);
                    JsonArray resources = new JsonArray();
                    for (JsonElement p : round.getAsJsonArray("products")) {
                        JsonObject res = new JsonObject();
                        res.addProperty("entityIdType", 1);
                        res.addProperty("entityIdValue", p.getAsJsonObject().get("productId").getAsString());
                        resources.add(res);
                    }
                    module.add("resourceList", resources);
                }
                moduleList.add(module);
            }
            JsonObject entities = new JsonObject();
            for (JsonElement m : moduleList) {
                for (JsonElement r : m.getAsJsonObject().getAsJsonArray("resourceList")) {
                    JsonObject res = r.getAsJsonObject();
                    long type = res.has("entityIdType") ? res.get("entityIdType").getAsLong() : 0;
                    if (type <= 0) continue;
                    if (!entities.has(String.valueOf(type))) entities.add(String.valueOf(type), new JsonObject());
                    String id = res.get("entityIdValue").getAsString();
                    JsonObject product = type == 1 ? product(s, id) : null;
                    if (product != null) {
                        entities.getAsJsonObject(String.valueOf(type)).add(id, entity(s, product, storeId, round));
                    }
                }
            }
            JsonObject out = new JsonObject();
            out.add("moduleList", moduleList);
            out.add("entityTypeInfoMap", entities);
            return out;
        });

        // 门店的分享活动; 没有时 data 为空
        s.route("GET", "/mapi/activity/shareActivityId", OPEN, req -> {
            for (JsonElement e : s.array("shareActivities")) {
                for (JsonElement id : e.getAsJsonObject().getAsJsonArray("storeIds")) {
                    if (id.getAsLong() == req.qLong("storeId", -1)) {
                        JsonObject out = new JsonObject();
                        out.add("activityId", e.getAsJsonObject().get("activityId"));
                        return out;
                    }
                }
            }
            return null;
        });
    }

    /** A copy of the seeded JSON with "{host}" replaced by the server's address. */
    private static JsonElement host(StubServer s, JsonElement seed) {
        return s.gson.fromJson(s.gson.toJson(seed).replace("{host}", s.baseUrl()), JsonElement.class);
    }

    private static JsonObject product(StubServer s, String id) {
        for (JsonElement e : s.array("products")) {
            if (e.getAsJsonObject().get("productId").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The home entity of a product in the store: its price there, a direct promotion, or the flash-sale price. */
    private static JsonObject entity(StubServer s, JsonObject p, long storeId, JsonObject round) {
        String id = p.get("productId").getAsString();
        String price = p.get("salePrice").getAsString();
        if (p.has("storePrices") && p.getAsJsonObject("storePrices").has(String.valueOf(storeId))) {
            price = p.getAsJsonObject("storePrices").get(String.valueOf(storeId)).getAsString();
        }
        boolean canSale = p.get("saleStatus").getAsInt() == 1 && p.get("stock").getAsInt() > 0
                && !p.get("offlineOnly").getAsBoolean();
        if (p.has("storeIds")) {
            boolean inStore = false;
            for (JsonElement e : p.getAsJsonArray("storeIds")) inStore |= e.getAsLong() == storeId;
            canSale &= inStore;
        }
        JsonObject out = new JsonObject();
        out.add("name", p.get("title"));
        out.add("productSubtitle", p.get("subTitle"));
        // ImageConfig 的商品图地址: pageType 2 product_icon (业务 0, 规格 N, jpg)
        long n = p.get("productId").getAsLong();
        out.addProperty("image", s.baseUrl() + (n % 99) + "/" + (n % 37) + "/" + n + "_1_0_N.jpg");
        out.addProperty("price", price);
        for (JsonElement e : s.array("promotions")) {
            JsonObject promo = e.getAsJsonObject();
            for (JsonElement pid : promo.getAsJsonArray("productIds")) {
                if (pid.getAsString().equals(id)) {
                    out.add("promoTypeId", promo.get("promoType"));
                    out.add("promoType", promo.get("name"));
                    if (promo.has("promoPrices") && promo.getAsJsonObject("promoPrices").has(id)) {
                        out.addProperty("originPrice", price);
                        out.add("price", promo.getAsJsonObject("promoPrices").get(id));
                    }
                }
            }
        }
        if (round != null) {
            for (JsonElement e : round.getAsJsonArray("products")) {
                JsonObject item = e.getAsJsonObject();
                if (item.get("productId").getAsString().equals(id)) {
                    out.addProperty("originPrice", price);
                    out.add("price", item.get("activityPrice"));
                    canSale &= item.get("purchased").getAsInt() < item.get("inventory").getAsInt();
                }
            }
        }
        out.addProperty("canSale", canSale);
        return out;
    }
}
