/*
 * Describes one home module: its type, title, sort value, display window in milliseconds and
 * resource slots. The type is kept as a raw string and tested only through the isX methods. Each
 * of these is an equals against one TYPE constant, so an unknown or null type makes every test
 * false and the module matches no branch.
 */
package com.norberel.eat.home.domain;

import java.util.ArrayList;

/**
 * 首页模块
 */
public class HomeModuleInfo {

    public static final String TYPE_BANNER = "banner";
    public static final String TYPE_HOME_NEWS = "homeNews";
    public static final String TYPE_HOME_DAYS = "homeDays";
    public static final String TYPE_HOME_ACTIVITY = "homeActivity";
    public static final String TYPE_HOME_PURES = "homePures";
    public static final String TYPE_HOME_RECOMMENDS = "homeRecommends";
    public static final String TYPE_EAT_SPEAK = "eatSpeak";

    private String moduleType;
    private String title;
    /**
     * Carried as given; this class applies no ordering.
     */
    private int sort;
    /** 开始时间，毫秒 */
    private long startTime;
    /** 结束时间，毫秒 */
    private long endTime;
    private ArrayList<HomeResourceInfo> resourceList;

    public String getTitle() {
        return title;
    }

    public int getSort() {
        return sort;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Returns the field itself, so a caller's changes show in this module. It is null when the
     * data has no list.
     */
    public ArrayList<HomeResourceInfo> getResourceList() {
        return resourceList;
    }

    public boolean isBanner() {
        // Calling equals on the constant keeps a null moduleType from throwing.
        return TYPE_BANNER.equals(moduleType);
    }

    public boolean isHomeNews() {
        return TYPE_HOME_NEWS.equals(moduleType);
    }

    public boolean isHomeDays() {
        return TYPE_HOME_DAYS.equals(moduleType);
    }

    public boolean isHomeActivity() {
        return TYPE_HOME_ACTIVITY.equals(moduleType);
    }

    public boolean isHomePures() {
        return TYPE_HOME_PURES.equals(moduleType);
    }

    public boolean isHomeRecommends() {
        return TYPE_HOME_RECOMMENDS.equals(moduleType);
    }

    public boolean isEatSpeak() {
        return TYPE_EAT_SPEAK.equals(moduleType);
    }
}
