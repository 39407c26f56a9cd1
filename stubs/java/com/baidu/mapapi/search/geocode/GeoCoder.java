package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.LocalPoiTable;

/**
 * Stand-in for the Baidu search SDK's GeoCoder (a geocoding server, which no registry serves): a
 * reverse geocode answers, on the main looper, with the points of a small local table that lie
 * within 5 km, nearest first.
 */
public class GeoCoder {

    private static final double NEARBY_METERS = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
        if (option == null || option.location == null) {
            return false;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // The result carries only the nearby points, and none of the address fields
                    // that Baidu's reverse geocode result gives.
                    listener.onGetReverseGeoCodeResult(
                            new ReverseGeoCodeResult(LocalPoiTable.nearby(option.location, NEARBY_METERS)));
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
