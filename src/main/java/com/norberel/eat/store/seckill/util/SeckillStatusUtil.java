package com.norberel.eat.store.seckill.util;

public final class SeckillStatusUtil {

    /**
     * Returns {@code true} if the seckill session is ongoing.
     *
     * @param status
     *          the seckill status
     */
    public static boolean isOngoing(int status) {
        // Only the status value 1 counts as ongoing; every other value returns false.
        return status == 1;
    }

}
