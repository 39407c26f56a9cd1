/*
 * Groups three counts (unused, used and expired), all set together in the constructor and public,
 * so they can change afterward.
 */
package com.norberel.eat.global.event;

public final class UseCounts {

    public int unuseCount;

    public int usedCount;

    public int expireCount;
    
    public UseCounts(int unuseCount, int usedCount, int expireCount) {
        this.unuseCount = unuseCount;
        this.usedCount = usedCount;
        this.expireCount = expireCount;
    }
    
}
