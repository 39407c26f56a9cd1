package com.baidu.location;

import java.util.List;

/**
 * Stand-in for the Baidu location SDK: one fix as LocationClient delivers it.
 */
public class BDLocation {

    /** Network fix (success). */
    public static final int TypeNetWorkLocation = 161;
    /** No fix could be made. */
    public static final int TypeServerError = 167;

    private int locType = TypeServerError;
    private double latitude = 4.9E-324;
    private double longitude = 4.9E-324;
    private Address address;
    private List<Poi> poiList;

    BDLocation() {
    }

    /**
     * Every fix made here is reported as a network fix (161); the Baidu SDK also delivers GPS and
     * offline fixes, which carry other type codes.
     */
    BDLocation(double latitude, double longitude, Address address, List<Poi> poiList) {
        this.locType = TypeNetWorkLocation;
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        this.poiList = poiList;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Address getAddress() {
        return address;
    }

    public String getAddrStr() {
        return address == null ? null : address.address;
    }

    public String getProvince() {
        return address == null ? null : address.province;
    }

    public String getCity() {
        return address == null ? null : address.city;
    }

    public String getCityCode() {
        return address == null ? null : address.cityCode;
    }

    public String getDistrict() {
        return address == null ? null : address.district;
    }

    public List<Poi> getPoiList() {
        return poiList;
    }

    @Override
    public String toString() {
        return "BDLocation[locType=" + locType + ", latitude=" + latitude + ", longitude=" + longitude
                + ", address=" + getAddrStr() + "]";
    }
}
