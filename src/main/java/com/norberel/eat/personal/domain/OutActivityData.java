/*
 * Read-only response holding an activity count, which stays 0 when not set.
 */
package com.norberel.eat.personal.domain;

import java.io.Serializable;

public class OutActivityData implements Serializable {
    private int activityCount;

    public int getActivityCount() {
        return activityCount;
    }
}
