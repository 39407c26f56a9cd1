/*
 * Holds one address check result: a store id and name for the request position given in index. The
 * nested Req builds the request points. Because index refers back to the position parse gave each
 * point, it must be matched against the same array that was sent.
 */
package com.norberel.eat.location.domain;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址是否可收货的检查结果：index 是请求中地址的位置，只返回可收货的地址
 */
public class OutCheckAddr {

    private int index;
    private long storeId;
    private String storeName;

    public int getIndex() {
        return index;
    }

    public long getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    /**
     * 检查请求中的一个地址
     */
    public static class Req {

        public int index;
        public double latitude;
        public double longitude;

        /**
         * 把 LocationCheckMsg 数组转成 pointStr 参数：[{"index":0,"latitude":..,"longitude":..},...]
         * 没有地址时返回空串。
         */
        public static String parse(Object[] points) {
            if (points == null || points.length == 0) {
                return "";
            }
            List<Req> reqs = new ArrayList<>();
            for (int i = 0; i < points.length; i++) {
                // Each element must be a non-null LocationCheckMsg, since both the cast and the
                // getters depend on it.
                LocationCheckMsg msg = (LocationCheckMsg) points[i];
                Req req = new Req();
                // The index is the array position; for example, the third point gets 2.
                req.index = i;
                req.latitude = msg.getLatitude();
                req.longitude = msg.getLongitude();
                reqs.add(req);
            }
            return new Gson().toJson(reqs);
        }
    }
}
