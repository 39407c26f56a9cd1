/*
 * Mutable holder for one candidate address: its coordinates, names, city code, whether it lies in
 * a delivery region, and the store that serves it. OutCheckAddr.Req.parse reads only latitude and
 * longitude from it and uses the array position as the index. obtain always returns a new
 * instance; nothing is pooled.
 */
package com.norberel.eat.location.domain;

import java.io.Serializable;

/**
 * 选择地址页面的一个候选地址（定位点、搜索结果、附近地址或门店），以及它是否在配送范围内
 */
public class LocationCheckMsg implements Serializable {

    /**
     * Defaults to 0 like longitude, so an unset point reads as 0,0.
     */
    private double latitude;
    private double longitude;
    /** 地址的主名称，如 POI 名称 */
    private String keyAddr;
    private String address;
    private String province;
    private String city;
    private String area;
    /**
     * Has a setter but no getter in this class.
     */
    private long cityCode;
    /** 是否在配送范围内 */
    private boolean inRegion;
    /**
     * 0 until it is set.
     */
    private long storeId;
    private String storeName;

    /**
     * Returns a fresh, empty instance on every call.
     */
    public static LocationCheckMsg obtain() {
        return new LocationCheckMsg();
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getKeyAddr() {
        return keyAddr;
    }

    public void setKeyAddr(String keyAddr) {
        this.keyAddr = keyAddr;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setCityCode(long cityCode) {
        this.cityCode = cityCode;
    }

    public boolean isInRegion() {
        return inRegion;
    }

    public void setInRegion(boolean inRegion) {
        this.inRegion = inRegion;
    }

    public long getStoreId() {
        return storeId;
    }

    public void setStoreId(long storeId) {
        this.storeId = storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }
}
