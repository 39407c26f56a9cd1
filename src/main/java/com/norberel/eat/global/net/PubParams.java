/*
 * Builds a map of shared request parameters: app version name and code, fixed app type, id and
 * channel values, the URL-encoded device id, the session id, the token when a user is logged in,
 * and the store id. If any step throws, filling stops and the entries added so far are returned.
 */
package com.norberel.eat.global.net;

import android.content.Context;

import com.norberel.common.util.DeviceInfo;
import com.norberel.eat.global.HostConfig;
import com.norberel.eat.personal.dialog.PrefsUtils;
import com.norberel.eat.personal.domain.User;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PubParams {
    private static final boolean addParams = true;

    public Map<String, String> build(Context mContext) {
        // Uses the currently selected store from HostConfig.
        return build(mContext, HostConfig.getCurrentStoreId());
    }

    public Map<String, String> build(Context mContext, long storeId) {
        Map<String, String> map = new HashMap<>();
        try {
            map.put("version", DeviceInfo.getVersionName(mContext));
            map.put("appVersionCode", String.valueOf(DeviceInfo.getVersionCode(mContext)));
            map.put("appType", "1");
            map.put("deviceId", urlEncode(DeviceInfo.getDeviceId(mContext)));
            map.put("sessionId", PrefsUtils.getSessionId(mContext));
            map.put("appId", "02");
            map.put("appChannel", "10000");
            // When no user is logged in the token entry is left out entirely rather than set
            // empty.
            if (User.getInstance().isLogin()) {
                map.put("token", PrefsUtils.getToken(mContext));
            }
            // -1 is sent as an empty storeId; any other value as its decimal text, e.g. 15 becomes
            // "15".
            if (storeId == -1)
                map.put("storeId", "");
            else
                map.put("storeId", String.valueOf(storeId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Encodes as UTF-8 form text, spaces becoming +; if encoding throws, as on a null device id,
     * it returns "" so the deviceId entry is still added.
     */
    private String urlEncode(String param) {
        String ret = "";
        try {
            ret = URLEncoder.encode(param, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
