package com.norberel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static com.norberel.stubserver.StubServer.CODE_PARAM_ERROR;
import static com.norberel.stubserver.StubServer.OPEN;

/**
 * Part of the stub server (see StubServer): the home tab's labels and native page (modules from
 * data.homePages, their product entities as the catalogue lists them, the flash-sale module from
 * the seckill round in progress) and the store's share activity. "{host}" in a seeded link or
 * image stands for the server's own address.
 */
final class HomeApi {

    static void register(final StubServer s) {
        s.route("GET", "/mapi/cms/getHomePageLabel", OPEN, req -> host(s, s.array("homeLabels")));

        // 首页模块, 以及模块引用的实体 (实体类型 -> 实体id -> 实体信息)
        s.route("GET", "/mapi/cms/getPageInfo", OPEN, req -> {
            JsonObject pages = s.data.getAsJsonObject("homePages");
            String key = req.q("pageType") + "/" + req.q("templateId");
            if (!pages.has(key)) throw new StubServer.Fail(CODE_PARAM_ERROR, "页面不存在");
            long storeId = CatalogueApi.storeId(req);
            JsonArray modules = host(s, pages.get(key)).getAsJsonArray();
            JsonObject round = null;
            for (JsonElement e : s.data.getAsJsonObject("seckill").getAsJsonArray("rounds")) {
                if (CatalogueApi.roundStatus(e.getAsJsonObject()) == 1) round = e.getAsJsonObject();
            }
            JsonArray moduleList = new JsonArray();
            for (JsonElement e : modules) {
                JsonObject module = e.getAsJsonObject();
                if ("homeDays".equals(module.get("moduleType").getAsString())) {
                    if (round == null) continue;
                    module.add("startTime", round.get("startTime"));
                    module.add("endTime", round.get("endTime"));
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
                    JsonObject product = type == 1 ? CatalogueApi.product(s, Long.parseLong(id)) : null;
                    if (product != null) entities.getAsJsonObject(String.valueOf(type)).add(id, entity(s, product, storeId));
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

    /** The home entity of a product: as the product lists show it in the store (CatalogueApi.listItem). */
    private static JsonObject entity(StubServer s, JsonObject p, long storeId) {
        JsonObject item = CatalogueApi.listItem(s, p, storeId);
        JsonObject out = new JsonObject();
        out.add("name", item.get("productTitle"));
        out.add("productSubtitle", item.get("productSubtitle"));
        // ImageConfig 的商品图地址: pageType 2 product_icon (业务 0, 规格 N, jpg)
        long n = p.get("productId").getAsLong();
        out.addProperty("image", s.baseUrl() + (n % 99) + "/" + (n % 37) + "/" + n + "_1_0_N.jpg");
        out.add("price", item.get("price"));
        out.add("originPrice", item.get("originalPrice"));
        out.add("promoTypeId", item.get("promoTypeId"));
        out.add("promoType", item.get("promoType"));
        out.addProperty("canSale", CatalogueApi.sellable(s, p, storeId));
        return out;
    }
}
