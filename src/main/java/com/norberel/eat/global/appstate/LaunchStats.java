/*
 * Records launch and session start times in static fields and logs memory, CPU and launch-duration
 * figures through one logging helper. markLaunchStart and markSessionStart must run before
 * logLaunchTime, getLaunchSeconds and getSessionSeconds, which subtract those stored wall-clock
 * times from the current time; if a mark was never made, the stored start is 0. The static
 * firstBoot flag is shared by every call, so the cold-start line is logged at most once per
 * process.
 */
package com.norberel.eat.global.appstate;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.SystemClock;
import android.text.format.Formatter;

import com.norberel.common.log.Logger;
import com.norberel.common.util.DeviceInfo;
import com.norberel.eat.EatApplication;

public class LaunchStats {
    /**
     * Cleared on the first logLaunchTime call, which limits the cold-start log to that one call.
     */
    private static boolean firstBoot = true;
    private static long sessionStartTime;
    private static long launchStartTime;

    public static void logMemoryInfo(Activity activity) {
        //打印内存情况
        ActivityManager activityManager = (ActivityManager)
                activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        long availMem = memoryInfo.availMem;
        // Turns the raw byte count into a readable size string for the log line.
        String availMemStr = Formatter.formatFileSize(activity.getBaseContext(), availMem);

        //打印CPU使用率
        int cpuCounts = DeviceInfo.getCpuCount();
        String cpuRate = DeviceInfo.getCpuUsage();
        printLog(" initStatis availMem = " + availMemStr);
        printLog(" initStatis cpuCounts = " + cpuCounts);
        printLog(" initStatis cpuRate = " + cpuRate);
    }

    public static void markLaunchStart() {
        launchStartTime = System.currentTimeMillis();
    }

    public static void markSessionStart() {
        sessionStartTime = System.currentTimeMillis();
    }

    //热启动/冷启动时间
    public static void logLaunchTime() {
        long launchEndTime = SystemClock.elapsedRealtime();
        // launchStartTime is wall-clock time, so measure against the same clock
        long launchHotTime = System.currentTimeMillis() - launchStartTime;
        printLog(" calcLaunchTime hotBootTime = " + launchHotTime);
        if (firstBoot) {
            firstBoot = false;
            // Only on the first call: the application's startTime is subtracted from the
            // elapsedRealtime reading taken at the top of this method.
            long launchCodeTime = launchEndTime - EatApplication.getInstance().startTime;
            printLog(" calcLaunchTime clodBootTime = " + launchCodeTime);
        }
    }

    public static long getSessionSeconds() {
          // Integer division truncates, so 2999 ms since the mark gives 2.
          return (System.currentTimeMillis() - sessionStartTime) / 1000;
    }

    public static long getLaunchSeconds() {
        return (System.currentTimeMillis() - launchStartTime) /1000;
    }

    private static void printLog(String log) {
        Logger.info(LaunchStats.class.getSimpleName(), log);
    }


}
