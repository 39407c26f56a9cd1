package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Part of the stand-in for the Baidu search SDK (a geocoding server): the small local table of
 * points that GeoCoder and PoiSearch answer from.
 */
public final class LocalPoiTable {

    /**
     * Only these thirteen points in three cities exist, so a search or a reverse geocode anywhere
     * else finds nothing; Baidu's answers come from its servers.
     */
    private static final Object[][] POINTS = {
            {"人民广场", "黄浦区人民大道120号", "上海市", 31.2365, 121.4812},
            {"南京东路步行街", "黄浦区南京东路300号", "上海市", 31.2405, 121.4900},
            {"外滩", "黄浦区中山东一路", "上海市", 31.2440, 121.4970},
            {"新天地", "黄浦区太仓路181弄", "上海市", 31.2250, 121.4820},
            {"静安寺", "静安区南京西路1686号", "上海市", 31.2290, 121.4540},
            {"徐家汇", "徐汇区虹桥路1号", "上海市", 31.1990, 121.4440},
            {"陆家嘴", "浦东新区陆家嘴环路1000号", "上海市", 31.2420, 121.5080},
            {"五角场", "杨浦区淞沪路8号", "上海市", 31.3040, 121.5200},
            {"王府井", "东城区王府井大街255号", "北京市", 39.9150, 116.4170},
            {"西单", "西城区西单北大街120号", "北京市", 39.9130, 116.3800},
            {"中关村", "海淀区中关村大街15号", "北京市", 39.9840, 116.3220},
            {"武林广场", "下城区武林广场1号", "杭州市", 30.2780, 120.1700},
            {"西湖文化广场", "下城区中山北路", "杭州市", 30.2770, 120.1650},
    };

    private LocalPoiTable() {
    }

    private static List<PoiInfo> all() {
        List<PoiInfo> list = new ArrayList<>();
        for (Object[] point : POINTS) {
            PoiInfo info = new PoiInfo();
            info.name = (String) point[0];
            info.address = (String) point[1];
            info.city = (String) point[2];
            info.location = new LatLng((Double) point[3], (Double) point[4]);
            list.add(info);
        }
        return list;
    }

    /**
     * The points within maxMeters of the given one, nearest first.
     */
    public static List<PoiInfo> nearby(final LatLng center, double maxMeters) {
        List<PoiInfo> list = new ArrayList<>();
        for (PoiInfo info : all()) {
            if (distance(center, info.location) <= maxMeters) {
                list.add(info);
            }
        }
        Collections.sort(list, new Comparator<PoiInfo>() {
            @Override
            public int compare(PoiInfo a, PoiInfo b) {
                return Double.compare(distance(center, a.location), distance(center, b.location));
            }
        });
        return list;
    }

    /**
     * The points of the city whose name or address holds the keyword, in table order.
     */
    public static List<PoiInfo> search(String city, String keyword) {
        List<PoiInfo> list = new ArrayList<>();
        for (PoiInfo info : all()) {
            boolean inCity = city == null || info.city.startsWith(city) || city.startsWith(info.city);
            if (inCity && keyword != null && (info.name.contains(keyword) || info.address.contains(keyword))) {
                list.add(info);
            }
        }
        return list;
    }

    /**
     * Great-circle distance in meters.
     */
    static double distance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
