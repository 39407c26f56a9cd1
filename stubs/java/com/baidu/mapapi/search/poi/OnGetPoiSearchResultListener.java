package com.baidu.mapapi.search.poi;

/**
 * Stand-in for the Baidu search SDK: receives PoiSearch's answers on the main looper.
 */
public interface OnGetPoiSearchResultListener {

    void onGetPoiResult(PoiResult result);

    void onGetPoiDetailResult(PoiDetailResult result);

    void onGetPoiIndoorResult(PoiIndoorResult result);
}
