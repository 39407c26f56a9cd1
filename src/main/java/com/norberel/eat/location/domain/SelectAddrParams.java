/*
 * Mutable serializable bundle of entry type, coordinates, city, city code and area, filled field
 * by field after newInstance.
 */
package com.norberel.eat.location.domain;

import java.io.Serializable;

/**
 * 启动选择地址页面时传入的参数
 */
public class SelectAddrParams implements Serializable {

    public int enterType;
    public double lat;
    public double lng;
    public String city;
    public long cityCode;
    public String area;

    public static SelectAddrParams newInstance(){
        return new SelectAddrParams();
    }

}
