/*
 * Wraps the OutUpgradeInfo reference given to the constructor. The field is public, so it may be
 * replaced or be null.
 */
package com.norberel.eat.global.event;

import com.norberel.eat.home.domain.OutUpgradeInfo;

/**
 * 保存升级信息
 * 
 */

public final class UpgradeInfoHolder {

    public OutUpgradeInfo upgradeInfo;
    
    public UpgradeInfoHolder (OutUpgradeInfo upgradeInfo){
        this.upgradeInfo = upgradeInfo;
    }
}
