/*
 * Holds a version string and a list of configuration groups, with a check for whether any groups
 * are present.
 */
package com.norberel.eat.global.config;

import java.util.List;

/**
 * 配置数据
 *
 */

public class ConfigData {

    /**
     * 版本
     */
    public String zkVersion;

    public List<ConfigGroup> groupList;


    /**
     * True both when groupList is null and when it holds no groups.
     */
    public boolean isGroupEmpty() {
        return groupList == null || groupList.isEmpty();
    }
}
