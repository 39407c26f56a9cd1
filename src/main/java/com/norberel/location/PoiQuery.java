/*
 * Groups a city, a keyword and a fresh Baidu PoiSearch instance.
 */
package com.norberel.location;

import com.baidu.mapapi.search.poi.PoiSearch;

public final class PoiQuery
{
    public String mCity;
    public String mKeyword;
    public PoiSearch poiSearch = PoiSearch.newInstance();
}
