package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves: receives the
 * fixes that LocationClient delivers.
 */
public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);

    void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState);
}
