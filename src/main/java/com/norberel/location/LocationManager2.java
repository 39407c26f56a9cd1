package com.norberel.location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * Process-wide location state; init must run before getInstance returns non-null.
 */
public final class LocationManager2 {
    private static LocationManager2 instance = null;
    private BDLocationListener locationListener;
    public LocationClient locationClient = null;
    public BDLocation lastLocation = null;
    private String address;
    public String cityName;
    private List<Poi> poiList;
    private String province;
    private LatLng latLng;
    public LocationCallback callback = null;
    /**
     * Anything at or below 1.0 fails, so zero and all negative latitudes or longitudes are
     * rejected.
     */
    public static boolean isValidCoordinate(double paramDouble1, double paramDouble2) {
        return !(paramDouble1 <= 1.0D) && !(paramDouble2 <= 1.0D);
    }

    /**
     * Silently does nothing before init. The location must be non-null, because its fields are
     * read without a check.
     */
    public static synchronized void updateLocation(BDLocation paramBDLocation) {
        LocationManager2 localLocationManager = getInstance();
        if (localLocationManager != null) {
            localLocationManager.lastLocation = paramBDLocation;
            localLocationManager.province = paramBDLocation.getProvince();
            localLocationManager.cityName = paramBDLocation.getCity();
            localLocationManager.address = paramBDLocation.getAddrStr();
            localLocationManager.poiList = paramBDLocation.getPoiList();
            localLocationManager.latLng = LatLngUtils.toLatLng(paramBDLocation.getLatitude(), paramBDLocation.getLongitude());
        }
    }

    public static boolean isLocationValid(BDLocation paramBDLocation) {
        if (paramBDLocation == null)
            return false;
        // Only type 167 counts as invalid; every other type is accepted.
        switch (paramBDLocation.getLocType())
        {
            case 167:
                return false;
            default:
                return true;
        }
    }

    /**
     * A null location gives an empty string instead of throwing.
     */
    public static String describeLocation(BDLocation paramBDLocation)
    {
        StringBuffer sb = new StringBuffer();
        if (paramBDLocation  == null)
            return "";
        sb.append("[");
        sb.append("loctype").append(" = ").append(paramBDLocation.getLocType());
        sb.append(", ").append("laltng").append(" = ").append(LatLngUtils.toLatLng(paramBDLocation.getLatitude(), paramBDLocation.getLongitude()));
        sb.append(", ").append("city").append(" = ").append(paramBDLocation.getCity());
        sb.append(", ").append("address").append(" = ").append(paramBDLocation.getAddress());
        sb.append("]");
        return sb.toString();
    }

    /**
     * Requests address and POI data so that updateLocation has city, address and POI fields to
     * copy.
     */
    private LocationManager2(Context context)
    {
        locationClient = new LocationClient(context.getApplicationContext());
        LocationClientOption localLocationClientOption = new LocationClientOption();
        localLocationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        localLocationClientOption.setCoorType("bd09ll");
        // Asks for a fix every 1000 ms once the client is started.
        localLocationClientOption.setScanSpan(1000);
        localLocationClientOption.setIsNeedAddress(true);
        localLocationClientOption.setIsNeedLocationPoiList(true);
        localLocationClientOption.setProdName("com.norberel.eat");
        locationClient.setLocOption(localLocationClientOption);
    }

    /**
     * The first call wins, and later contexts are ignored. Only the application context is kept,
     * so no Activity is held.
     */
    public static synchronized void init(Context context)
    {
        if (instance == null)
            instance = new LocationManager2(context.getApplicationContext());
    }

    public static synchronized LocationManager2 getInstance()
    {
        return instance;
    }

    /**
     * The listener is detached before the client stops, and the field is cleared so a later
     * register does not unregister it again.
     */
    public final void stop() {
        unRegisterLocationListener(locationListener);
        locationListener = null;
        if ((locationClient != null) && (locationClient.isStarted()))
            locationClient.stop();
    }

    /**
     * The previous listener is removed first, so at most one listener is attached through this
     * class.
     */
    public final void registerLocationListener(BDLocationListener paramBDLocationListener)
    {
        unRegisterLocationListener(locationListener);
        if ((locationClient != null) && (paramBDLocationListener != null))
        {
            locationClient.registerLocationListener(paramBDLocationListener);
            locationListener = paramBDLocationListener;
        }
    }

    public final void unRegisterLocationListener(BDLocationListener paramBDLocationListener) {
        if ((locationClient != null) && (paramBDLocationListener != null))
            locationClient.unRegisterLocationListener(paramBDLocationListener);
    }

    /**
     * The first call starts the client. Calls while it is running ask for an extra fix instead.
     */
    public final void startOrRequestLocation()
    {
        if (locationClient != null)
        {
            if (!locationClient.isStarted())
                locationClient.start();
            else
                locationClient.requestLocation();
        }
    }
}
