package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK: the map that a MapView shows. The stand-in renders no map, so it
 * has nothing to set.
 */
public class BaiduMap {

    BaiduMap() {
    }
}
