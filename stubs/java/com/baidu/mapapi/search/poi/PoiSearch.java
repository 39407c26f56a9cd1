package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.LocalPoiTable;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

/**
 * Stand-in for the Baidu search SDK's PoiSearch (a search server, which no registry serves): a city
 * search answers, on the main looper, with the requested page of the points of a small local table
 * in that city whose name or address holds the keyword.
 */
public class PoiSearch {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(final PoiCitySearchOption option) {
        if (option == null || option.keyword == null) {
            return false;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    List<PoiInfo> found = LocalPoiTable.search(option.city, option.keyword);
                    int from = option.pageNum * option.pageCapacity;
                    int to = Math.min(found.size(), from + option.pageCapacity);
                    listener.onGetPoiResult(new PoiResult(from < to ? found.subList(from, to) : null));
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
