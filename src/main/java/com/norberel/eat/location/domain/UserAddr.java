/*
 * Mutable delivery address holding contact, region codes and names, street details, coordinates, a
 * default flag and the serving store. storeId decides validity. firstInValid is transient, so Java
 * serialization drops it and it comes back false. clear resets every field, including that flag,
 * to its Java default, so a reused instance looks just like a new one from obtain.
 */
package com.norberel.eat.location.domain;

import java.io.Serializable;

/**
 * 用户的收货地址
 */
public class UserAddr implements Serializable {

    /**
     * 0 after obtain or clear.
     */
    private long addrId;
    private String consigneeName;
    private String consigneeMobile;
    /**
     * Has a setter only; clear sets it back to 0.
     */
    private int country;
    /**
     * Province, city and area each come as a long code plus a name. The two are set separately, so
     * nothing here keeps them consistent.
     */
    private long provinceCode;
    private String provinceName;
    private long cityCode;
    private String cityName;
    private long areaCode;
    private String areaName;
    private String building;
    private String address;
    private String addressLabel;
    private double latitude;
    private double longitude;
    /**
     * The getter is isDefault and the setter setIsDefault, both named after the field.
     */
    private boolean isDefault;
    /** 地址所属门店，0 表示不在任何门店的配送范围内 */
    private long storeId;
    /**
     * No setter in this class, but clear still resets it to null.
     */
    private String storeName;

    /** 列表中第一个无效地址，只在客户端使用 */
    private transient boolean firstInValid;

    /**
     * Always returns a new instance, in the same state that clear produces.
     */
    public static UserAddr obtain() {
        return new UserAddr();
    }

    /**
     * 恢复成新建时的状态
     */
    public void clear() {
        // Each field goes back to its Java default, the same value a new object has. A field added
        // to this class must also be reset here, or a reused address would keep its old value.
        addrId = 0;
        consigneeName = null;
        consigneeMobile = null;
        country = 0;
        provinceCode = 0;
        provinceName = null;
        cityCode = 0;
        cityName = null;
        areaCode = 0;
        areaName = null;
        building = null;
        address = null;
        addressLabel = null;
        latitude = 0;
        longitude = 0;
        isDefault = false;
        storeId = 0;
        storeName = null;
        // Reset as well, even though it is transient, because a reused instance would otherwise
        // keep the client-only flag.
        firstInValid = false;
    }

    /**
     * 地址是否在门店配送范围内
     */
    public boolean isValidStoreId() {
        // Only a positive id counts as valid. For example, -1 and 0 give false and 12 gives true.
        return storeId > 0;
    }

    public long getAddrId() {
        return addrId;
    }

    public void setAddrId(long addrId) {
        this.addrId = addrId;
    }

    public String getConsigneeName() {
        return consigneeName;
    }

    public void setConsigneeName(String consigneeName) {
        this.consigneeName = consigneeName;
    }

    public String getConsigneeMobile() {
        return consigneeMobile;
    }

    public void setConsigneeMobile(String consigneeMobile) {
        this.consigneeMobile = consigneeMobile;
    }

    public void setCountry(int country) {
        this.country = country;
    }

    public long getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(long provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public long getCityCode() {
        return cityCode;
    }

    public void setCityCode(long cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public long getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(long areaCode) {
        this.areaCode = areaCode;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressLabel() {
        return addressLabel;
    }

    public void setAddressLabel(String addressLabel) {
        this.addressLabel = addressLabel;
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

    public boolean isDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public long getStoreId() {
        return storeId;
    }

    /**
     * Setting 0 or a negative id makes isValidStoreId return false.
     */
    public void setStoreId(long storeId) {
        this.storeId = storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public boolean isFirstInValid() {
        return firstInValid;
    }

    public void setFirstInValid(boolean firstInValid) {
        // Client-side only; serialization does not keep it, since the field is transient.
        this.firstInValid = firstInValid;
    }
}
