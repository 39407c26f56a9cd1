/*
 * Gathers facts about the device and the running app: CPU core count and a sampled CPU load read
 * from kernel files, package version and label from PackageManager, the current process name, and
 * a stable device id. The version and label helpers all go through getPackageInfo, so a missing
 * package yields empty strings or zero rather than an exception. collectDeviceInfo merges the
 * version pair with every readable Build field into one string map. getDeviceId keeps its result
 * in shared preferences, so only the first call probes telephony, WiFi or the clock.
 */
package com.norberel.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DeviceInfo {

    /**
     * Counts entries named cpu followed by digits, such as cpu0 to cpu7 giving 8. Any exception,
     * including a null listing when the directory can't be read, leaves the default of 1.
     */
    public static int getCpuCount() {
        int result = 1;
        try {
            class CpuDirFilter implements FileFilter {
                @Override
                public boolean accept(File pathname) {
                    //Check if filename is "cpu", followed by one or more digits
                    return Pattern.matches("cpu[0-9]+", pathname.getName());
                }
            }

            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuDirFilter());
            result = files.length;
        } catch (Exception ignore) {

        }
        return result;
    }

    public static PackageInfo getPackageInfo(Context context) {
        PackageManager pManager = context.getPackageManager();
        PackageInfo pInfo = null;
        try {
            pInfo = pManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pInfo;
    }

    /**
     * A null package info makes the field access throw. That exception is caught, so the result is
     * then an empty string.
     */
    public static String getAppLabel(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        String appLabel = "";
        try {
            int labelRes = packageInfo.applicationInfo.labelRes;
            appLabel = context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appLabel;
    }

    public static String getVersionName(Context context) {
        PackageInfo pInfo = getPackageInfo(context);
        return pInfo == null ? "" : pInfo.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo pInfo = getPackageInfo(context);
        return pInfo == null ? 0 : pInfo.versionCode;
    }

    /**
     * Returns the name of the running process whose pid matches this process, or null when none
     * matches. The loop body always returns on its first pass.
     */
    public static String getProcessName(Context context) {
        String processName = null;

        // ActivityManager
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));

        while (true) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == android.os.Process.myPid()) {
                    processName = info.processName;
                    break;
                }
            }
            return processName;
        }
    }

    /**
     * Once a value is stored under k_deviceId, later calls return it without probing again. The
     * fallback order is the telephony id, then the WiFi MAC address, then the current time in
     * milliseconds, so an id is always written. A time-based id stays fixed after the first call.
     */
    public static String getDeviceId(Context context) {
        SharedPreferences devicesSpf = context.getSharedPreferences("spf_devices", 0);
        String deviceId = devicesSpf.getString("k_deviceId", "");
        if (TextUtils.isEmpty(deviceId)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (null != tm) {
                try {
                    deviceId = tm.getDeviceId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = getMacAddress(context);
            }
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = String.valueOf(System.currentTimeMillis());
            }
            SharedPreferences.Editor editor = devicesSpf.edit();
            editor.putString("k_deviceId", deviceId);
            editor.apply();
        }
        // Trimming happens only on return, so the stored value keeps any surrounding spaces.
        return deviceId == null ? "" : deviceId.trim();
    }

    private static String getMacAddress(Context context) {
        String address = "";
        try {
            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            address = wifiInfo.getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return address;
    }

    /**
     * Collect device parameters.
     */
    public static HashMap<String, String> collectDeviceInfo(Context context) {
        HashMap<String, String> infos = new HashMap<String, String>();
        String versionName = getVersionName(context);
        String versionCode = getVersionCode(context) + "";
        infos.put("versionName", versionName);
        infos.put("versionCode", versionCode);
        // Reads each static field of Build with a null receiver. A field that can't be read or
        // whose value is null throws, is logged and is left out of the map.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                infos.put(field.getName(), field.get(null).toString());
                Log.d("DeviceUtil", field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                Log.e("DeviceUtil", "an error occured when collect crash info", e);
            }
        }
        return infos;
    }

    /**
     * Samples /proc/stat twice and returns the busy share of CPU time between the samples. The
     * result is a fraction from 0 to 1, not a percentage, formatted like cpu:0.37. It is cpu:-1.00
     * when a sample is missing or the totals did not change.
     */
    public static String getCpuUsage() {
        class RunningAppInfo {
            public long idle;
            public long total;
        }
        final RunningAppInfo usage[] = new RunningAppInfo[2];
        usage[0] = new RunningAppInfo();
        usage[1] = new RunningAppInfo();

        final int getTimes = 2;
        int index = 0;
        int cpuCount = 0;
        BufferedReader reader = null;
        // The leading space keeps the digit in names like cpu0 from being counted as a time value.
        Pattern cpuInt = Pattern.compile(" [0-9]+");

        for (; index < getTimes; ++index ) {
            usage[index].idle = 0;
            usage[index].total = 0;
            try {
                FileReader fileReader = new FileReader("/proc/stat");
                reader = new BufferedReader(fileReader, 8192);
                int cpucount = 0;

                while (true) {
                    String line = reader.readLine();
                    // On the second pass, reading stops after as many cpu lines as the first pass
                    // found.
                    if (line == null || (index != 0 && cpucount >= cpuCount)) {
                        break;
                    }

                    if (line.toLowerCase().startsWith("cpu")) {
                        ++cpucount;
                        Matcher m = cpuInt.matcher(line);
                        int lineIndex = 0;

                        while (m.find()) {
                            try {
                                long tmp = Long.parseLong(m.group(0).trim());
                                usage[index].total += tmp;

                                // The fourth number on a cpu line is the idle time, so only it
                                // goes into idle while every number goes into total.
                                if (lineIndex == 3) {
                                    usage[index].idle += tmp;
                                }
                                ++lineIndex;
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // During the first pass the thread sleeps 50 ms after every line read, which
                    // is what spaces the two samples apart.
                    if (index == 0) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        cpuCount = cpucount;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        double percent = -1.0;
        double busy = 0.0;
        double total = 0.0;
        if (usage[0].total > 0 && usage[1].total > 0 && usage[0].total != usage[1].total) {
            // Example: the first sample has total 1000 and idle 600, the second has total 1100 and
            // idle 650. Then busy = 450 - 400 = 50 and total = 100, giving cpu:0.50.
            busy = usage[1].total - usage[1].idle - (usage[0].total - usage[0].idle);
            total = usage[1].total - usage[0].total;
            percent = 1.0 * busy / total;
        }

        return String.format("cpu:%.2f", percent);
    }
}
