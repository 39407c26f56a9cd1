/*
 * Reports, as int flags where 1 means yes, whether an upgrade is needed and whether it is forced,
 * along with the upgrade details. The nested details are Serializable as well.
 */
package com.norberel.eat.home.domain;

import java.io.Serializable;

/**
 * 版本升级检查结果
 */
public class OutUpgradeInfo implements Serializable {

    /** 1：需要升级 */
    private int isNeedUpgrade;
    /** 1：强制升级 */
    private int isForcedUpgrade;
    private AppUpgradeInfo appUpgradeInfo;

    public int getIsNeedUpgrade() {
        return isNeedUpgrade;
    }

    public int getIsForcedUpgrade() {
        return isForcedUpgrade;
    }

    public AppUpgradeInfo getAppUpgradeInfo() {
        return appUpgradeInfo;
    }
}
