/*
 * Wraps one Baidu LocationClient set up for high-accuracy fixes with address and POI data, and
 * holds the latest fix with fields taken from it. init builds the single instance from the
 * application context. Callers then register one listener and call startOrRequestLocation to start
 * the client or ask for another fix. Fixes passed to updateLocation are copied into province,
 * city, address, POI list and LatLng. stop detaches the listener and stops the client.
 */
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
public final class LocationClientHelper {
    /**
     * Null until init; getInstance never creates it.
     */
    private static LocationClientHelper instance = null;
    private BDLocationListener locationListener;
    /**
     * Public and mutable, so code outside the class may read or replace the client, last fix, city
     * and callback directly.
     */
    public LocationClient locationClient = null;
    /**
     * The fix last passed to updateLocation, whatever its location type.
     */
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
    public static boolean isValidCoordinate(double latitude, double longitude) {
        // For latitude 39.9 and longitude 116.4 both tests pass; latitude 0.5 fails.
        return !(latitude <= 1.0D) && !(longitude <= 1.0D);
    }

    /**
     * Silently does nothing before init. The location must be non-null, because its fields are
     * read without a check.
     */
    public static synchronized void updateLocation(BDLocation location) {
        // The class lock is held while copying, so two updates cannot mix their fields.
        LocationClientHelper helper = getInstance();
        if (helper != null) {
            helper.lastLocation = location;
            helper.province = location.getProvince();
            helper.cityName = location.getCity();
            helper.address = location.getAddrStr();
            helper.poiList = location.getPoiList();
            helper.latLng = LatLngUtils.toLatLng(location.getLatitude(), location.getLongitude());
        }
    }

    public static boolean isLocationValid(BDLocation location) {
        if (location == null)
            return false;
        // Only type 167 counts as invalid; every other type is accepted.
        switch (location.getLocType())
        {
            case BDLocation.TypeServerError:
                return false;
            default:
                return true;
        }
    }

    /**
     * A null location gives an empty string instead of throwing.
     */
    public static String describeLocation(BDLocation location)
    {
        // Fields are joined as key = value pairs inside square brackets; city and address print as
        // null when absent.
        StringBuffer sb = new StringBuffer();
        if (location  == null)
            return "";
        sb.append("[");
        sb.append("loctype").append(" = ").append(location.getLocType());
        sb.append(", ").append("laltng").append(" = ").append(LatLngUtils.toLatLng(location.getLatitude(), location.getLongitude()));
        sb.append(", ").append("city").append(" = ").append(location.getCity());
        sb.append(", ").append("address").append(" = ").append(location.getAddress());
        sb.append("]");
        return sb.toString();
    }

    /**
     * Requests address and POI data so that updateLocation has city, address and POI fields to
     * copy.
     */
    private LocationClientHelper(Context context)
    {
        // Only the application context reaches the client, whatever context is passed.
        locationClient = new LocationClient(context.getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        // Asks for a fix every 1000 ms once the client is started.
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        option.setIsNeedLocationPoiList(true);
        option.setProdName("com.norberel.eat");
        locationClient.setLocOption(option);
    }

    /**
     * The first call wins, and later contexts are ignored. Only the application context is kept,
     * so no Activity is held.
     */
    public static synchronized void init(Context context)
    {
        // Synchronized with getInstance, so concurrent first calls build only one client.
        if (instance == null)
            instance = new LocationClientHelper(context.getApplicationContext());
    }

    public static synchronized LocationClientHelper getInstance()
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
        // A client that never started is left alone.
        if ((locationClient != null) && (locationClient.isStarted()))
            locationClient.stop();
    }

    /**
     * The previous listener is removed first, so at most one listener is attached through this
     * class.
     */
    public final void registerLocationListener(BDLocationListener listener)
    {
        // Runs even when the new listener is null, so passing null only removes the current one.
        unRegisterLocationListener(locationListener);
        if ((locationClient != null) && (listener != null))
        {
            locationClient.registerLocationListener(listener);
            locationListener = listener;
        }
    }

    public final void unRegisterLocationListener(BDLocationListener listener) {
        if ((locationClient != null) && (listener != null))
            locationClient.unRegisterLocationListener(listener);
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
