/*
 * Static helpers that write the app's shared location state. These are the cached city list in the
 * application global, the selected store in StoreSelection, and the current store and address in
 * LocationStore. updateStore changes StoreSelection only when the store id differs, and only then
 * posts StoreChangedEvent.
 */
package com.norberel.eat.location.state;

import com.norberel.common.log.Logger;
import com.norberel.common.network.IRequestListener;
import com.norberel.common.network.RequestResult;
import com.norberel.common.network.SRetrofit;
import com.norberel.common.network.Status;
import com.norberel.eat.EatApplication;
import com.norberel.eat.global.StoreLocationState;
import com.norberel.eat.global.event.StoreChangedEvent;
import com.norberel.eat.global.net.SRequestFactory;
import com.norberel.eat.location.domain.OutCitiesInfo;
import com.norberel.eat.location.domain.OutStoreInfo;
import com.norberel.eat.location.domain.UserAddr;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import retrofit2.Call;

public class LocationUpdater {
    public interface CityListCallback {
        void onCitiesLoaded(Status status, List<OutCitiesInfo> cities);
    }

    /**
     * Loads the receivable cities asynchronously. On success it replaces the global cache
     * contents, and it always calls back: with null cities on failure, and with the server status
     * so that callers can check success.
     */
    public static void fetchCities(final CityListCallback callback) {
        Call<RequestResult<List<OutCitiesInfo>>> request =
                SRequestFactory.createPersonal().getCanRecvCityList();
        SRetrofit.get().enqueue(request, new IRequestListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Call call, Object data, Status status) {
                List<OutCitiesInfo> cities = (List<OutCitiesInfo>) data;

                if (status.isSuccess() && cities != null) {
                    StoreLocationState appGlobal = EatApplication.getInstance().appGlobal;
                    if (cities != null) {
                        // clear and addAll keep the same list object, so anything holding
                        // appGlobal.cities sees the new contents.
                        appGlobal.cities.clear();
                        appGlobal.cities.addAll(cities);
                    }
                }

                if (callback != null) {
                    callback.onCitiesLoaded(status, cities);
                }
            }

            @Override
            public void onFailed(Call call, Status status, Throwable t) {
                if (callback != null) {
                    callback.onCitiesLoaded(status, null);
                }
            }
        });
    }

    /**
     * Choosing the same store id again does nothing: name, city and coordinates are not refreshed
     * and no event is posted. For example, passing id 12 while 12 is selected changes nothing,
     * while passing 15 records 12 as previousStoreId.
     */
    public static void updateStore(long storeId, String storeName, double latitude, double longitude,
                                   String cityName, long cityId) {
        String info = " fireUpdateGStore K_STOREID = " + storeId + ", city = " + cityName;
        Logger.info(LocationUpdater.class.getSimpleName(), info);
        boolean needUpdate = storeId != StoreSelection.getInstance().storeId;
        if (needUpdate) {
            StoreSelection.getInstance().storeName = storeName;
            StoreSelection.getInstance().previousStoreId = StoreSelection.getInstance().storeId;
            StoreSelection.getInstance().storeId = storeId;
            StoreSelection.getInstance().storeSelected = true;

            StoreSelection.getInstance().city = cityName;
            StoreSelection.getInstance().cityId = cityId;

            StoreSelection.getInstance().latitude = latitude;
            StoreSelection.getInstance().longitude = longitude;
            // Set on every store change, even when the city stays the same.
            StoreSelection.getInstance().cityChanged = true;

            // 通知门店更改
            EventBus.getDefault().post(new StoreChangedEvent());
        }
    }

    /**
     * addrId ends up as the address id only when addrSelected is true and userAddr is non-null,
     * and -1 otherwise; the second assignment always overwrites the first.
     */
    public static void saveStoreAndAddr(OutStoreInfo store, UserAddr userAddr, boolean addrSelected) {
        LocationStore.getInstance().store = store;
        LocationStore.getInstance().addrSelected = addrSelected;
        LocationStore.getInstance().addr = userAddr;
        if (userAddr != null) {
            LocationStore.getInstance().addrId = userAddr.getAddrId();
        }
        if (addrSelected && userAddr != null) {
            LocationStore.getInstance().addrId = userAddr.getAddrId();
        } else {
            LocationStore.getInstance().addrId = -1;
        }

    }

    public static void setAddress(String address) {
        StoreSelection.getInstance().address = address;
    }

    public static void setBlock(String block) {
        StoreSelection.getInstance().block = block;
    }
}
