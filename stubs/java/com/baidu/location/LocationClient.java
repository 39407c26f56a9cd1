package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's LocationClient (a device and a location server, which no
 * registry serves). It delivers, on the main looper, a fix read from the system properties
 * baidu.location.latitude / .longitude / .province / .city / .district / .cityCode / .address /
 * .pois (POI names split by '|'): once after start or requestLocation, and every scan span while
 * started. Without baidu.location.latitude it delivers locType 167 (no fix).
 */
public class LocationClient {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            deliver();
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    /**
     * The context is ignored here, and no API key is needed; Baidu's client needs a key in the
     * manifest.
     */
    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(scan);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(scan);
    }

    public boolean isStarted() {
        return started;
    }

    public int requestLocation() {
        if (!started) {
            return 1;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                deliver();
            }
        });
        return 0;
    }

    private void deliver() {
        if (!started) {
            return;
        }
        BDLocation location = readFix();
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }

    private static BDLocation readFix() {
        String latitude = System.getProperty("baidu.location.latitude");
        if (TextUtils.isEmpty(latitude)) {
            return new BDLocation();
        }
        Address address = new Address(System.getProperty("baidu.location.province"),
                System.getProperty("baidu.location.city"), System.getProperty("baidu.location.cityCode"),
                System.getProperty("baidu.location.district"), System.getProperty("baidu.location.address"));
        List<Poi> pois = new ArrayList<>();
        String names = System.getProperty("baidu.location.pois");
        if (!TextUtils.isEmpty(names)) {
            for (String name : names.split("\\|")) {
                pois.add(new Poi(name));
            }
        }
        return new BDLocation(Double.parseDouble(latitude),
                Double.parseDouble(System.getProperty("baidu.location.longitude", "0")), address, pois);
    }
}
