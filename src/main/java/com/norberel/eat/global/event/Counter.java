/*
 * Carries one mutable integer count, set in the constructor.
 */
package com.norberel.eat.global.event;

public final class Counter {

    public int count;
    
    public Counter(int count) {
        this.count = count;
    }
}
