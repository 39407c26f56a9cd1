package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu search SDK (com.baidu.mapapi.search), which no registry serves: one point
 * of interest that GeoCoder or PoiSearch answers with.
 */
public class PoiInfo {

    public String name;
    public String address;
    public String city;
    public LatLng location;
}
