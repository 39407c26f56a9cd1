package com.baidu.mapapi.search.geocode;

/**
 * Stand-in for the Baidu search SDK: the result of a forward geocode, which the project never asks
 * for.
 */
public class GeoCodeResult {
}
