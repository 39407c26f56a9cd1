/*
 * Wraps a latitude and longitude pair, in that order, into a Baidu LatLng point.
 */
package com.norberel.location;

import com.baidu.mapapi.model.LatLng;

public final class LatLngUtils
{
    public static LatLng toLatLng(double paramDouble1, double paramDouble2)
    {
        return new LatLng(paramDouble1, paramDouble2);
    }
}
