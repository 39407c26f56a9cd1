/*
 * Read-only points balance held as a double, 0 when not set.
 */
package com.norberel.eat.personal.domain;

import java.io.Serializable;

/**我的积分
 */
public class OutMmbPointsData implements Serializable {
    private double credits;

    public double getCredits() {
        return credits;
    }
}
