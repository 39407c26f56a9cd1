/*
 * A serializable holder for a push click's app type and id, set in the constructor and changeable
 * through setters.
 */
package com.norberel.eat.global.domain;

import java.io.Serializable;

public class JPushClick implements Serializable {
    private int appType;
    private long id;

    public JPushClick(int appType, long id) {
        this.appType = appType;
        this.id = id;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public void setId(long id) {
        this.id = id;
    }
}
