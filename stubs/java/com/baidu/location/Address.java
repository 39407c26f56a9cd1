package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK: the address of a fix.
 */
public final class Address {

    public final String province;
    public final String city;
    public final String cityCode;
    public final String district;
    public final String address;

    Address(String province, String city, String cityCode, String district, String address) {
        this.province = province;
        this.city = city;
        this.cityCode = cityCode;
        this.district = district;
        this.address = address;
    }

    @Override
    public String toString() {
        return address;
    }
}
