/*
 * Serializable holder for one number read from a response; read-only.
 */
package com.norberel.eat.personal.domain;

import java.io.Serializable;

public class OutRFUpload implements Serializable {
    private int number;

    public int getNumber() {
        return number;
    }
}
