package com.baidu.mapapi.search.poi;

/**
 * Stand-in for the Baidu search SDK: an indoor POI answer, which the project never asks for.
 */
public class PoiIndoorResult {
}
