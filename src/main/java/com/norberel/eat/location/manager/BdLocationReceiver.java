/*
 * Receives a single location fix for BDLocationManager and ignores any fix that arrives while the
 * manager is not locating. Otherwise it unregisters itself, stops the client and clears locating
 * at once, and posts the real handling to the manager's handler. There, a missing or invalid fix,
 * or one without a city or address, sends failure message 1 and writes a log record with the
 * elapsed time. A usable fix updates the shared location and requests the store.
 */
package com.norberel.eat.location.manager;

import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.norberel.common.log.Logger;
import com.norberel.eat.global.log.LogManager;
import com.norberel.eat.global.log.LogRecord;
import com.norberel.location.LocationClientHelper;

public final class BdLocationReceiver implements BDLocationListener {
	
    final BDLocationManager manager;

    public BdLocationReceiver(BDLocationManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceiveLocation(final BDLocation location) {
        if (!manager.locating) {
            return;
        }

        manager.handler.post(new Runnable() {

            @Override
            public void run() {
                manager.hideLoading();
                if (manager.callback != null) {
                    manager.callback.onLocated();
                }
                Logger.verbose(BDLocationManager.TAG, " inittag case locationstore " + "onReceiveLocation " + LocationClientHelper.describeLocation(location));
                // Removes any queued message 1 before the result is decided, so an earlier queued
                // failure does not also fire.
                manager.handler.removeMessages(1);
                if (location == null || !LocationClientHelper.isLocationValid(location)
                        || TextUtils.isEmpty(location.getCity())
                        || TextUtils.isEmpty(location.getAddrStr())) {
                    Logger.verbose(BDLocationManager.TAG, "case locationstore onReceiveLocation " + "fail");
                    manager.handler.sendEmptyMessage(1);
                    // Empty text when there is no fix; the cost is measured from
                    // manager.startTime.
                    String str = location == null ? "" : location.toString();
                    long successEnd = System.currentTimeMillis();
                    long costTime = successEnd - manager.startTime;
                    LogRecord record = LogManager.getInstance().createRecord(
                            "定位失败", str, costTime);
                    LogManager.getInstance().writeRecord(record);
                } else {
                    Logger.verbose(BDLocationManager.TAG, "case locationstore onReceiveLocation " + "success");

                    LocationClientHelper.updateLocation(location);
                    manager.requestStore(location.getLatitude(),
                            location.getLongitude());

                }

            }
        });
        
        
        // Runs right after posting, before the Runnable executes, so a single fix ends the
        // session.
        manager.locationClient.unRegisterLocationListener(this);
        manager.locationClient.stop();
        manager.locating = false;
    }

    @Override
    public void onConnectHotSpotMessage(String message, int type) {
        Logger.verbose(
                BDLocationManager.class.getSimpleName(), "" + "   inittag " + " ...3 "
                	 + " onConnectHotSpotMessage " + message + "," + type);
    }

}
