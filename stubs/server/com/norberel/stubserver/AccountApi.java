package com.norberel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static com.norberel.stubserver.StubServer.CODE_PARAM_ERROR;
import static com.norberel.stubserver.StubServer.LOGIN;
import static com.norberel.stubserver.StubServer.OPEN;
import static com.norberel.stubserver.StubServer.SESSION;

/**
 * Part of the stub server (see StubServer): the member's endpoints (SMS code and login, logout,
 * base info and family day, credits, messages, customer service, the novice gift count). The
 * per-member data is data.accountProfiles[memberId]; each code sent is also put in
 * data.smsOutbox[mobile], where a test reads it as a phone would.
 */
final class AccountApi {

    static final int CODE_VERIFY_CODE_ERROR = 10102;
    static final int CODE_MOBILE_ERROR = 10101;
    // UserInfoHelper.readLongValue decrypts mid with this key
    static final String DECRYPT_KEY = "YOUR_DECRYPT_KEY";

    static void register(final StubServer s) {
        final SecureRandom random = new SecureRandom();
        // sessionId -> {mobile, code}
        final Map<String, String[]> codes = new ConcurrentHashMap<>();
        // memberId -> the cart the member left at logout
        final Map<String, List<StubServer.CartItem>> memberCarts = new ConcurrentHashMap<>();

        // 验证码: 每次发送都开新会话, 游客购物车带过去
        s.route("GET", "/mapi/member/verifyCode", OPEN, req -> {
            String mobile = req.q("mobile");
            if (mobile == null || !mobile.matches("^(1[3-9])\\d{9}$")) {
                throw new StubServer.Fail(CODE_MOBILE_ERROR, "请输入正确的手机号");
            }
            StubServer.Session fresh = s.newSession();
            if (req.session != null) fresh.cart.addAll(req.session.cart);
            req.session = fresh;
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(fresh.id, new String[]{mobile, code});
            s.data.getAsJsonObject("smsOutbox").addProperty(mobile, code);
            return null;
        });

        // 登录: mergeType 0 合并会员原购物车, 1 以当前购物车覆盖
        s.route("POST", "/mapi/member/login", SESSION, req -> {
            JsonObject body = req.json();
            String mobile = str(body, "mobile"), code = str(body, "verifyCode");
            String[] sent = codes.get(req.session.id);
            if (sent == null || !sent[0].equals(mobile) || !sent[1].equals(code)) {
                throw new StubServer.Fail(CODE_VERIFY_CODE_ERROR, "验证码错误，请重新输入");
            }
            codes.remove(req.session.id);
            JsonObject member = memberByMobile(s, mobile);
            boolean newMember = member == null;
            if (newMember) member = newMember(s, mobile);
            String memberId = member.get("memberId").getAsString();
            String token = s.login(req.session, memberId);
            List<StubServer.CartItem> saved = memberCarts.remove(memberId);
            if (saved != null && (!body.has("mergeType") || body.get("mergeType").getAsInt() == 0)) {
                merge(req.session.cart, saved);
            }
            JsonObject out = new JsonObject();
            out.addProperty("token", token);
            out.addProperty("mid", encryptMid(memberId));
            out.addProperty("newMember", newMember);
            out.addProperty("inviteCode", profile(s, memberId).get("inviteCode").getAsString());
            return out;
        });

        // 登出: 令牌作废, 购物车留给会员, 回一个新的游客会话
        s.route("POST", "/mapi/member/logout", LOGIN, req -> {
            String memberId = req.member.get("memberId").getAsString();
            s.tokens.remove(req.q("token"));
            if (req.session != null) {
                memberCarts.put(memberId, new ArrayList<>(req.session.cart));
                req.session.cart.clear();
                req.session.memberId = null;
            }
            req.session = s.newSession();
            return null;
        });

        s.route("GET", "/mapi/member/baseinfo", LOGIN, req -> {
            JsonObject m = req.member;
            JsonObject p = profile(s, m.get("memberId").getAsString());
            JsonObject out = new JsonObject();
            int level = m.get("level").getAsInt();
            out.addProperty("level", level);
            out.add("levelName", m.get("levelName"));
            out.add("userName", m.get("userName"));
            out.add("cardNo", m.get("cardNo"));
            out.add("mobile", m.get("mobile"));
            if (level > 0 && p.has("validFrom")) {
                out.addProperty("expireRange", p.get("validFrom").getAsString() + "-" + p.get("validTo").getAsString());
                out.addProperty("soonExprie", daysUntil(p.get("validTo").getAsString()) <= 30);
            }
            out.add("familyDay", p.get("familyDay"));
            out.add("familyDayType", p.get("familyDayType"));
            out.addProperty("couponCount", CartApi.couponCount(s, m.get("memberId").getAsString(), 1));
            return out;
        });

        // 家庭日: familyDayType 是类型序号 (特别纪念日/会员日/家庭日), 存其名称
        s.route("PUT", "/mapi/member/perfect", LOGIN, req -> {
            JsonObject body = req.json();
            JsonArray types = s.array("familyDayTypes");
            int type = body.has("familyDayType") ? body.get("familyDayType").getAsInt() : -1;
            long day = body.has("familyDay") ? body.get("familyDay").getAsLong() : 0;
            if (type < 0 || type >= types.size() || day <= 0) throw new StubServer.Fail(CODE_PARAM_ERROR, "参数错误");
            JsonObject p = profile(s, req.member.get("memberId").getAsString());
            p.addProperty("familyDay", day);
            p.add("familyDayType", types.get(type));
            if (body.has("sex")) p.add("sex", body.get("sex"));
            return null;
        });

        s.route("GET", "/mapi/credits/count/query", LOGIN, req -> {
            double total = 0;
            for (JsonElement e : profile(s, req.member.get("memberId").getAsString()).getAsJsonArray("credits")) {
                total += e.getAsJsonObject().get("credits").getAsDouble();
            }
            return total;
        });

        // 积分明细: positive 1 获得 (正数), 0 扣除 (负数)
        s.route("GET", "/mapi/credits/detail/page/query", LOGIN, req -> {
            boolean positive = req.qLong("positive", 1) == 1;
            JsonArray matched = new JsonArray();
            for (JsonElement e : profile(s, req.member.get("memberId").getAsString()).getAsJsonArray("credits")) {
                if (e.getAsJsonObject().get("credits").getAsDouble() > 0 == positive) matched.add(e);
            }
            JsonObject out = CatalogueApi.page(req, matched, 20);
            out.add("pagelist", out.remove("list"));
            return out;
        });

        s.route("GET", "/mapi/message/listReadMail", LOGIN, req -> {
            JsonObject out = CatalogueApi.page(req, messages(s, req), 20);
            out.add("stationLetterDTOList", out.remove("list"));
            return out;
        });

        s.route("POST", "/mapi/message/readMail", LOGIN, req -> {
            JsonObject body = req.json();
            long id = body.has("id") ? body.get("id").getAsLong() : -1;
            for (JsonElement e : messages(s, req)) {
                if (e.getAsJsonObject().get("id").getAsLong() == id) {
                    e.getAsJsonObject().addProperty("status", 4);
                    return null;
                }
            }
            throw new StubServer.Fail(CODE_PARAM_ERROR, "消息不存在");
        });

        s.route("GET", "/mapi/message/readMailCount", LOGIN, req -> {
            int unread = 0;
            for (JsonElement e : messages(s, req)) {
                if (e.getAsJsonObject().get("status").getAsInt() == 3) unread++;
            }
            return unread;
        });

        s.route("GET", "/mapi/store/customerService", OPEN, req -> s.array("stores"));

        // 可领取的活动数 (新人礼包: activityType 4, activitySubType 1)
        s.route("GET", "/mapi/activity/availableCount", OPEN, req -> {
            int count = 0;
            for (JsonElement e : s.array("giftActivities")) {
                JsonObject a = e.getAsJsonObject();
                if (a.get("activityType").getAsLong() == req.qLong("activityType", -1)
                        && a.get("activitySubType").getAsLong() == req.qLong("activitySubType", -1)
                        && a.get("remaining").getAsInt() > 0) {
                    count++;
                }
            }
            JsonObject out = new JsonObject();
            out.addProperty("activityCount", count);
            return out;
        });
    }

    /** The hex of AES (ECB, PKCS5 padding: the JDK's "AES") over the member id, as AesCrypto.decrypt reads it. */
    static String encryptMid(String memberId) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(DECRYPT_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            StringBuilder hex = new StringBuilder();
            for (byte b : cipher.doFinal(memberId.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The member's profile in accountProfiles, made on first use. */
    static JsonObject profile(StubServer s, String memberId) {
        JsonObject profiles = s.data.getAsJsonObject("accountProfiles");
        if (!profiles.has(memberId)) {
            JsonObject p = new JsonObject();
            p.addProperty("inviteCode", "EAT" + memberId);
            p.addProperty("familyDay", 0);
            p.add("familyDayType", null);
            p.add("credits", new JsonArray());
            p.add("messages", new JsonArray());
            profiles.add(memberId, p);
        }
        return profiles.getAsJsonObject(memberId);
    }

    private static JsonArray messages(StubServer s, StubServer.Req req) {
        return profile(s, req.member.get("memberId").getAsString()).getAsJsonArray("messages");
    }

    private static JsonObject memberByMobile(StubServer s, String mobile) {
        for (JsonElement e : s.array("members")) {
            if (e.getAsJsonObject().get("mobile").getAsString().equals(mobile)) return e.getAsJsonObject();
        }
        return null;
    }

    /** A level-0 member for a mobile that logs in the first time. */
    private static JsonObject newMember(StubServer s, String mobile) {
        long max = 0;
        for (JsonElement e : s.array("members")) max = Math.max(max, e.getAsJsonObject().get("memberId").getAsLong());
        String memberId = String.valueOf(max + 1);
        JsonObject m = new JsonObject();
        m.addProperty("memberId", memberId);
        m.addProperty("mobile", mobile);
        m.addProperty("userName", mobile.substring(0, 3) + "****" + mobile.substring(7));
        m.addProperty("level", 0);
        m.add("levelName", s.data.get("newMemberLevelName"));
        m.addProperty("cardNo", "88" + String.format("%07d", max + 1));
        m.add("addresses", new JsonArray());
        s.array("members").add(m);
        return m;
    }

    private static void merge(List<StubServer.CartItem> cart, List<StubServer.CartItem> saved) {
        for (StubServer.CartItem item : saved) {
            StubServer.CartItem same = null;
            for (StubServer.CartItem c : cart) {
                if (c.productId == item.productId && c.storeId == item.storeId) same = c;
            }
            if (same == null) cart.add(item);
            else same.count += item.count;
        }
    }

    private static long daysUntil(String date) {
        try {
            long end = new SimpleDateFormat("yyyy.MM.dd").parse(date).getTime();
            return (end - System.currentTimeMillis()) / 86400000L;
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }
}
