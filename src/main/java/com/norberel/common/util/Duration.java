/*
 * Splits a millisecond duration into whole hours, minutes and seconds by repeated division,
 * carrying the remainder down. Days is never set here.
 */
package com.norberel.common.util;

public final class Duration {
    public long hours;
    public long minutes;
    public long seconds;
    public long days;

    /**
     * Example: 3725000 ms gives hours 1 with remainder 125000, then minutes 2 with remainder 5000,
     * then seconds 5.
     */
    public final void setDuration(long duration) {
        // 获取小时数
        if ((hours = duration / (3600 * 1000)) > 0) {
            setMinutes(duration - hours * 3600 * 1000);
        } else {
            setMinutes(duration);
        }
    }

    private void setMinutes(long duration) {
        // 获取分钟数
        if ((minutes = duration / (60 * 1000)) > 0) {
            setSeconds(duration - minutes * 60 * 1000);
        } else {
            setSeconds(duration);
        }
    }

    private void setSeconds(long duration) {
        // 获取秒数
        seconds = duration / 1000;
    }

    public static String format2Digits(long t) {
        return String.format("%02d", t);
    }
}
