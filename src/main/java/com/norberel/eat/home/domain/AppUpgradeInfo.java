/*
 * Holds the upgrade details nested in OutUpgradeInfo: the offered version, title and content text,
 * and a download address. It is Serializable along with its parent.
 */
package com.norberel.eat.home.domain;

import java.io.Serializable;

/**
 * 新版本信息
 */
public class AppUpgradeInfo implements Serializable {

    private String appVersion;
    private String title;
    private String content;
    private String downloadUrl;

    public String getAppVersion() {
        return appVersion;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
