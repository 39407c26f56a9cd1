/*
 * Holds the home page modules and the entity lookup. A resource slot's entityIdType picks the
 * inner map, and its entityIdValue picks the entity within that map.
 */
package com.norberel.eat.home.domain;

import java.util.ArrayList;
import java.util.Map;

/**
 * 首页原生页面数据：模块列表和按实体类型、实体id索引的实体信息
 */
public class OutHomeInfo {

    private ArrayList<HomeModuleInfo> moduleList;

    /**
     * 实体类型 -> (实体id -> 实体信息)
     */
    private Map<Long, Map<String, HomeEntityInfo>> entityTypeInfoMap;

    public ArrayList<HomeModuleInfo> getModuleList() {
        return moduleList;
    }

    public Map<Long, Map<String, HomeEntityInfo>> getEntityTypeInfoMap() {
        return entityTypeInfoMap;
    }
}
