package com.baidu.mapapi.search.poi;

/**
 * Stand-in for the Baidu search SDK: a POI detail answer, which the project never asks for.
 */
public class PoiDetailResult {
}
