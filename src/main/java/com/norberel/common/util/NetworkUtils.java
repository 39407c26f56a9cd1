/*
 * Reports connectivity from the active NetworkInfo of ConnectivityManager. getNetworkState folds
 * it into five integer states, and isWifi and getNetworkType are derived from that state.
 * getIpAddress uses the Wi-Fi manager's address on Wi-Fi. Otherwise it scans all network
 * interfaces for an IPv4 address.
 */
package com.norberel.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 网络状态工具类
 */
public final class NetworkUtils {

    public static final int STATE_NONE = 0;
    public static final int STATE_WIFI = 1;
    public static final int STATE_2G = 2;
    public static final int STATE_3G = 3;
    public static final int STATE_4G = 4;

    private NetworkUtils() {
    }

    private static NetworkInfo getActiveInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated the same as no active network, so every caller
        // reports no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveInfo(context);
        // Available only means the network could be used. isNetworkConnected below also requires
        // an established connection.
        return info != null && info.isAvailable();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        return getNetworkState(context) == STATE_WIFI;
    }

    /**
     * 网络状态：0 无网络，1 WIFI，2 2G，3 3G，4 4G
     */
    public static int getNetworkState(Context context) {
        NetworkInfo info = getActiveInfo(context);
        // Connecting or disconnected networks count as none, so callers never get a mobile type
        // for an unusable link.
        if (info == null || !info.isConnected()) {
            return STATE_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return STATE_WIFI;
        }
        // Only the five listed subtypes count as 2G, and only LTE counts as 4G. Every other
        // subtype, including unknown or newer ones, is reported as 3G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return STATE_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return STATE_4G;
            default:
                return STATE_3G;
        }
    }

    /**
     * 网络类型名称，无网络时为空串
     */
    public static String getNetworkType(Context context) {
        switch (getNetworkState(context)) {
            case STATE_WIFI:
                return "WIFI";
            case STATE_2G:
                return "2G";
            case STATE_3G:
                return "3G";
            case STATE_4G:
                return "4G";
            default:
                // STATE_NONE, and any value outside the four known states, maps to an empty
                // string.
                return "";
        }
    }

    public static String getIpAddress(Context context) {
        if (isWifi(context)) {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            int ip = wm.getConnectionInfo().getIpAddress();
            // The Wi-Fi address int keeps the first octet in its lowest byte. For example,
            // 0x0100A8C0 reads as 192.168.0.1.
            return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
        }
        try {
            // Interfaces and their addresses are scanned in the order they are enumerated. The
            // first non-loopback address of 4 bytes, which is IPv4, wins.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    if (!addr.isLoopbackAddress() && addr.getAddress().length == 4) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception during the scan stops it, and the method returns an empty string.
            e.printStackTrace();
        }
        return "";
    }
}
