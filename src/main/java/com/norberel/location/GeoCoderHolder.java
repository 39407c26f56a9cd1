/*
 * Holds a Baidu GeoCoder instance, created once when the holder is constructed.
 */
package com.norberel.location;

import com.baidu.mapapi.search.geocode.GeoCoder;

public final class GeoCoderHolder {
    public GeoCoder geoCoder = null;

    public GeoCoderHolder() {
        geoCoder = GeoCoder.newInstance();
    }
}
