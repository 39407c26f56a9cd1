package com.norberel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import static com.norberel.stubserver.StubServer.CODE_PARAM_ERROR;
import static com.norberel.stubserver.StubServer.LOGIN;
import static com.norberel.stubserver.StubServer.OPEN;

/**
 * Part of the stub server (see StubServer): the endpoints of the location area (the member's
 * address book, the delivery-area check, the stores of a city). A store delivers to the points
 * within its deliveryRadius (km); an address gets the store whose area holds it. The store for a
 * located point and the area tree are in GlobalApi; the orders are OrderApi's. Data:
 * stub-data-location.json (cityCenters: where each city lies).
 */
final class LocationApi {

    static final int CODE_NO_USERADDRS = 10114;
    static final int CODE_NO_LASTORDER = 10116;

    static void register(final StubServer s) {
        // 收货地址列表: 有门店的在前, 其中默认地址在前
        s.route("GET", "/mapi/member/addressBook/list", LOGIN, req -> {
            JsonArray book = req.member.getAsJsonArray("addresses");
            if (book.size() == 0) throw new StubServer.Fail(CODE_NO_USERADDRS, "您还没有收货地址");
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : book) list.add(e.getAsJsonObject());
            list.sort((a, b) -> rank(a) - rank(b));
            return list;
        });

        // 最近一笔订单的收货地址 (仍在地址簿中)
        s.route("GET", "/mapi/member/addressBook/latelyOrder", LOGIN, req -> {
            JsonObject last = null;
            for (JsonElement e : s.array("orders")) {
                JsonObject o = e.getAsJsonObject();
                if (req.member.get("memberId").equals(o.get("memberId")) && o.get("address").isJsonObject()
                        && (last == null || o.get("createTime").getAsLong() > last.get("createTime").getAsLong())) {
                    last = o;
                }
            }
            JsonObject addr = last == null ? null : find(req.member, last.getAsJsonObject("address").get("addrId").getAsLong());
            if (addr == null) throw new StubServer.Fail(CODE_NO_LASTORDER, "没有最近的订单");
            return addr;
        });

        s.route("POST", "/mapi/member/addressBook", LOGIN, req -> {
            JsonObject addr = req.json();
            long id = 0;
            for (JsonElement m : s.array("members")) {
                for (JsonElement e : m.getAsJsonObject().getAsJsonArray("addresses")) {
                    id = Math.max(id, e.getAsJsonObject().get("addrId").getAsLong());
                }
            }
            addr.addProperty("addrId", id + 1);
            assignStore(s, addr);
            if (isDefault(addr)) clearDefault(req.member);
            req.member.getAsJsonArray("addresses").add(addr);
            return addr.get("storeId");
        });

        // 只改传来的字段: 字符串 "" 和编码、经纬度 -1 表示不变, isDefault 总是传
        s.route("PUT", "/mapi/member/addressBook", LOGIN, req -> {
            JsonObject body = req.json();
            JsonObject addr = find(req.member, body.has("addrId") ? body.get("addrId").getAsLong() : 0);
            if (addr == null) throw new StubServer.Fail(CODE_PARAM_ERROR, "地址不存在");
            boolean moved = false;
            for (String key : body.keySet()) {
                JsonElement v = body.get(key);
                if (key.equals("addrId") || key.equals("storeId") || key.equals("storeName") || v.isJsonNull()
                        || v.getAsJsonPrimitive().isString() && v.getAsString().isEmpty()
                        || v.getAsJsonPrimitive().isNumber() && v.getAsDouble() == -1) {
                    continue;
                }
                if (key.equals("isDefault") && v.getAsBoolean()) clearDefault(req.member);
                moved |= key.equals("latitude") || key.equals("longitude");
                addr.add(key, v);
            }
            if (moved) assignStore(s, addr);
            return null;
        });

        s.route("DELETE", "/mapi/member/addressBook/{id}", LOGIN, req -> {
            JsonObject addr = find(req.member, req.qLong("id", 0));
            if (addr == null) throw new StubServer.Fail(CODE_PARAM_ERROR, "地址不存在");
            req.member.getAsJsonArray("addresses").remove(addr);
            return null;
        });

        // pointStr: [{index, latitude, longitude}]; 答复配送范围内的点及其门店
        s.route("GET", "/mapi/store/address/delivery/check", OPEN, req -> {
            JsonArray points;
            try {
                points = JsonParser.parseString(req.q("pointStr")).getAsJsonArray();
            } catch (RuntimeException e) {
                throw new StubServer.Fail(CODE_PARAM_ERROR, "参数错误");
            }
            JsonArray out = new JsonArray();
            for (JsonElement e : points) {
                JsonObject p = e.getAsJsonObject();
                JsonObject store = GlobalApi.nearestStore(s, p.get("latitude").getAsDouble(), p.get("longitude").getAsDouble());
                if (store != null) {
                    JsonObject o = new JsonObject();
                    o.add("index", p.get("index"));
                    o.add("storeId", store.get("storeId"));
                    o.add("storeName", store.get("storeName"));
                    out.add(o);
                }
            }
            return out;
        });

        // 城市的门店, 按离定位点的距离排序
        s.route("GET", "/mapi/store/list", OPEN, req -> {
            long city = req.qLong("city", -1);
            double lat = req.qDouble("latitude", 0), lon = req.qDouble("longitude", 0);
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : s.array("stores")) {
                JsonObject store = e.getAsJsonObject();
                if (store.get("cityCode").getAsLong() == city) {
                    store = store.deepCopy();
                    double km = GlobalApi.distanceKm(lat, lon, store.get("latitude").getAsDouble(), store.get("longitude").getAsDouble());
                    store.addProperty("km", km);
                    store.addProperty("distance", km < 1 ? Math.round(km * 1000) + "m" : String.format("%.1fkm", km));
                    list.add(store);
                }
            }
            list.sort((a, b) -> Double.compare(a.get("km").getAsDouble(), b.get("km").getAsDouble()));
            list.forEach(store -> store.remove("km"));
            return list;
        });
    }

    /** Whether the point lies in a city (cityCenters) that has stores. */
    static boolean inStoreCity(StubServer s, double lat, double lon) {
        for (JsonElement e : s.array("cityCenters")) {
            JsonObject city = e.getAsJsonObject();
            if (GlobalApi.distanceKm(lat, lon, city.get("latitude").getAsDouble(), city.get("longitude").getAsDouble())
                    <= city.get("radius").getAsDouble()) {
                for (JsonElement st : s.array("stores")) {
                    if (st.getAsJsonObject().get("cityCode").getAsLong() == city.get("cityCode").getAsLong()) return true;
                }
            }
        }
        return false;
    }

    /** The store whose area holds the address, or storeId 0. */
    private static void assignStore(StubServer s, JsonObject addr) {
        JsonObject store = GlobalApi.nearestStore(s, addr.get("latitude").getAsDouble(), addr.get("longitude").getAsDouble());
        addr.addProperty("storeId", store == null ? 0 : store.get("storeId").getAsLong());
        addr.add("storeName", store == null ? null : store.get("storeName"));
    }

    private static int rank(JsonObject addr) {
        return (addr.get("storeId").getAsLong() > 0 ? 0 : 2) + (isDefault(addr) ? 0 : 1);
    }

    private static boolean isDefault(JsonObject addr) {
        return addr.has("isDefault") && addr.get("isDefault").getAsBoolean();
    }

    private static void clearDefault(JsonObject member) {
        for (JsonElement e : member.getAsJsonArray("addresses")) e.getAsJsonObject().addProperty("isDefault", false);
    }

    private static JsonObject find(JsonObject member, long addrId) {
        for (JsonElement e : member.getAsJsonArray("addresses")) {
            if (e.getAsJsonObject().get("addrId").getAsLong() == addrId) return e.getAsJsonObject();
        }
        return null;
    }
}
