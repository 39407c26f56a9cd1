/*
 * Registers the stub server's handlers for session creation, client config, image relation, the
 * upgrade check and download, server time, push registration and click counts, cart item count,
 * the area list and the store for a location. Handlers read seeded values from s.data; the push
 * handlers write into it and the session route sets the request's session, so later requests see
 * those changes. Config and image relation return an empty list when the client's version equals
 * the seeded one. nearestStore and distanceKm choose the closest store whose delivery radius
 * covers a point by great-circle distance, and range serves the download bytes whole or as one
 * byte range.
 */
package com.norberel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;

import static com.norberel.stubserver.StubServer.CODE_PARAM_ERROR;
import static com.norberel.stubserver.StubServer.OPEN;
import static com.norberel.stubserver.StubServer.RAW;
import static com.norberel.stubserver.StubServer.SESSION;

/**
 * Part of the stub server (see StubServer): the endpoints of eat/global (GlobalApiService, the
 * image relation, the cart count, the store for a location, the area tree) and the upgrade
 * download.
 */
final class GlobalApi {

    static void register(final StubServer s) {
        s.route("GET", "/mapi/session", OPEN, req -> {
            req.session = s.newSession();
            return req.session.id;
        });

        // 配置: 版本相同时不返回分组
        s.route("GET", "/mapi/client/config", OPEN, req -> {
            JsonObject config = s.data.getAsJsonObject("config");
            String version = config.get("zkVersion").getAsString();
            JsonObject out = new JsonObject();
            out.addProperty("zkVersion", version);
            out.add("groupList", version.equals(req.q("zkVersion")) ? new JsonArray() : config.get("groupList"));
            return out;
        });

        s.route("GET", "/mapi/image/relation", OPEN, req -> {
            JsonObject relation = s.data.getAsJsonObject("imageRelation");
            int version = relation.get("version").getAsInt();
            JsonObject out = new JsonObject();
            out.addProperty("version", version);
            out.add("pageResource", version == req.qLong("imageVersion", 0) ? new JsonArray() : relation.get("pageResource"));
            return out;
        });

        // 升级: 比较客户端公共参数中的版本号
        s.route("GET", "/mapi/cms/getUpgradeVersion", OPEN, req -> {
            JsonObject upgrade = s.data.getAsJsonObject("upgrade");
            long client = req.qLong("appVersionCode", 0);
            boolean need = client < upgrade.get("versionCode").getAsLong();
            JsonObject out = new JsonObject();
            out.addProperty("isNeedUpgrade", need ? 1 : 0);
            out.addProperty("isForcedUpgrade", need && client < upgrade.get("minVersionCode").getAsLong() ? 1 : 0);
            if (need) {
                JsonObject info = new JsonObject();
                String version = upgrade.get("appVersion").getAsString();
                info.addProperty("appVersion", version);
                info.add("title", upgrade.get("title"));
                info.add("content", upgrade.get("content"));
                info.addProperty("downloadUrl", s.baseUrl() + "download/eat-" + version + ".apk");
                out.add("appUpgradeInfo", info);
            }
            return out;
        });

        s.route("GET", "/download/{file}", RAW, req -> {
            byte[] apk = new byte[s.data.getAsJsonObject("upgrade").get("apkSize").getAsInt()];
            // The download is a generated byte pattern of the seeded size, not a real package
            // file.
            for (int i = 0; i < apk.length; i++) apk[i] = (byte) (i * 31 + 7);
            return range(apk, req.headers.get("range"));
        });

        s.route("GET", "/mapi/currentTime", OPEN, req -> {
            JsonObject out = new JsonObject();
            out.addProperty("currentTime", System.currentTimeMillis());
            return out;
        });

        s.route("POST", "/mapi/message/jpush", OPEN, req -> {
            JsonObject body = req.json();
            if (!body.has("registrationId") || body.get("registrationId").getAsString().isEmpty()) {
                throw new StubServer.Fail(CODE_PARAM_ERROR, "参数错误");
            }
            s.data.getAsJsonObject("pushRegistrations").add(
                    body.has("deviceId") ? body.get("deviceId").getAsString() : "", body.get("registrationId"));
            return null;
        });

        s.route("POST", "/mapi/message/clickCount", OPEN, req -> {
            JsonObject body = req.json();
            if (!body.has("id")) throw new StubServer.Fail(CODE_PARAM_ERROR, "参数错误");
            JsonObject clicks = s.data.getAsJsonObject("pushClicks");
            String id = body.get("id").getAsString();
            clicks.addProperty(id, (clicks.has(id) ? clicks.get(id).getAsInt() : 0) + 1);
            return null;
        });

        s.route("GET", "/mapi/cart/itemCount", SESSION, req -> {
            int count = 0;
            for (StubServer.CartItem item : req.session.cart) count += item.count;
            JsonObject out = new JsonObject();
            out.addProperty("count", count);
            return out;
        });

        s.route("GET", "/mapi/store/area/list", OPEN, req -> s.data.get("areas"));

        // 定位点的门店: 1 只有门店, 2 门店和会员的附近地址; 不在配送范围: 5 所在城市没有门店, 6 城市有门店
        s.route("GET", "/mapi/member/addressBook/store", SESSION, req -> {
            double lat = req.qDouble("latitude", 0), lon = req.qDouble("longitude", 0);
            JsonObject out = new JsonObject();
            JsonObject store = nearestStore(s, lat, lon);
            if (store == null) {
                out.addProperty("state", LocationApi.inStoreCity(s, lat, lon) ? 6 : 5);
                return out;
            }
            JsonObject addr = null;
            if (req.member != null) {
                for (JsonElement e : req.member.getAsJsonArray("addresses")) {
                    JsonObject a = e.getAsJsonObject();
                    if (distanceKm(lat, lon, a.get("latitude").getAsDouble(), a.get("longitude").getAsDouble()) <= 1) {
                        addr = a;
                        break;
                    }
                }
            }
            out.addProperty("state", addr == null ? 1 : 2);
            out.add("store", store);
            out.add("addr", addr);
            return out;
        });
    }

    /** The nearest store whose delivery radius covers the point, with its distance, or null. */
    static JsonObject nearestStore(StubServer s, double lat, double lon) {
        JsonObject best = null;
        double bestKm = Double.MAX_VALUE;
        for (JsonElement e : s.array("stores")) {
            JsonObject store = e.getAsJsonObject();
            double km = distanceKm(lat, lon, store.get("latitude").getAsDouble(), store.get("longitude").getAsDouble());
            if (km <= store.get("deliveryRadius").getAsDouble() && km < bestKm) {
                best = store;
                bestKm = km;
            }
        }
        if (best == null) return null;
        best = best.deepCopy();
        best.addProperty("distance", Math.round(bestKm * 1000));
        return best;
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The whole file, or the part a "bytes=start-end" header asks for with a 206. */
    static StubServer.Raw range(byte[] file, String range) {
        String type = "application/vnd.android.package-archive";
        if (range == null || !range.startsWith("bytes=")) {
            StubServer.Raw raw = new StubServer.Raw(200, type, file);
            raw.headers.put("Accept-Ranges", "bytes");
            return raw;
        }
        String[] se = range.substring(6).split("-", 2);
        int start = Integer.parseInt(se[0].trim());
        int end = se.length < 2 || se[1].trim().isEmpty() ? file.length - 1
                : Math.min(Integer.parseInt(se[1].trim()), file.length - 1);
        if (start >= file.length || start > end) {
            StubServer.Raw raw = new StubServer.Raw(416, type, new byte[0]);
            raw.headers.put("Content-Range", "bytes */" + file.length);
            return raw;
        }
        StubServer.Raw raw = new StubServer.Raw(206, type, Arrays.copyOfRange(file, start, end + 1));
        raw.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + file.length);
        return raw;
    }
}
