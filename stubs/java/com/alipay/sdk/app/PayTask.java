package com.alipay.sdk.app;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask (billing, which no registry serves). A payment answers
 * unpaid: the result of a payment the user cancelled (resultStatus 6001). Only a test's own call of
 * setPaidForTest(true) makes it answer paid (resultStatus 9000, with the pay response built from
 * the order info that was handed in).
 */
public class PayTask {

    private static boolean paidForTest;

    public PayTask(Activity activity) {
    }

    /**
     * For tests only: makes later payments answer paid (true) or unpaid (false).
     */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public String getVersion() {
        return "15.0.0-stub";
    }

    /**
     * Returns at once, with no payment page and no server call; Alipay's payV2 blocks while the
     * user pays and must run off the main thread.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        if (!paidForTest) {
            result.put("resultStatus", "6001");
            result.put("memo", "用户中途取消");
            result.put("result", "");
            return result;
        }
        Map<String, String> order = parseOrderInfo(orderInfo);
        try {
            JSONObject response = new JSONObject();
            JSONObject biz = new JSONObject(order.containsKey("biz_content") ? order.get("biz_content") : "{}");
            response.put("code", "10000");
            response.put("msg", "Success");
            response.put("app_id", order.get("app_id"));
            response.put("charset", order.get("charset"));
            response.put("timestamp", order.get("timestamp"));
            response.put("out_trade_no", biz.optString("out_trade_no"));
            response.put("total_amount", biz.optString("total_amount"));
            response.put("trade_no", "stub" + System.currentTimeMillis());
            JSONObject json = new JSONObject();
            json.put("alipay_trade_app_pay_response", response);
            // The sign is left empty in this stub, so checking Alipay's signature on this result
            // fails.
            json.put("sign", "");
            json.put("sign_type", order.get("sign_type"));
            result.put("result", json.toString());
        } catch (JSONException e) {
            result.put("result", "");
        }
        result.put("resultStatus", "9000");
        result.put("memo", "");
        return result;
    }

    private static Map<String, String> parseOrderInfo(String orderInfo) {
        Map<String, String> map = new HashMap<>();
        if (orderInfo == null) {
            return map;
        }
        for (String pair : orderInfo.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    map.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return map;
    }
}
