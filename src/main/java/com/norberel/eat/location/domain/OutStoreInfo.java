/*
 * Describes one store: its id, name, location, distance text, phone and opening hours. Only id and
 * name have setters, so an instance made by obtain carries just those two, and every other field
 * stays null or 0. Opening and closing times are strings passed through as given.
 */
package com.norberel.eat.location.domain;

/**
 * 门店信息
 */
public class OutStoreInfo {

    private long storeId;
    private String storeName;
    private String city;
    private String area;
    private String address;
    private double latitude;
    /**
     * Latitude and longitude are plain doubles, so a missing point reads as 0,0.
     */
    private double longitude;
    /** 与当前位置的距离，已格式化 */
    private String distance;
    private String telephone;
    private String openTime;
    private String closeTime;

    /**
     * Returns a new empty store on every call.
     */
    public static OutStoreInfo obtain() {
        return new OutStoreInfo();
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

    public String getCity() {
        return city;
    }

    public String getArea() {
        return area;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getDistance() {
        return distance;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getOpenTime() {
        return openTime;
    }

    public String getCloseTime() {
        return closeTime;
    }
}
