/*
 * Holds one mutable validity flag that starts as false.
 */
package com.norberel.eat.global.event;

public final class Validity {

    public boolean isValid;

    public Validity() {
        this.isValid = false;
    }

}
