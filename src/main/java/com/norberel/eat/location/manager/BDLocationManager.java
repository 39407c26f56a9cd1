/*
 * Coordinates finding the user's store from the device location. BdLocationReceiver handles a fix:
 * on failure it sends message 1 to the handler, which stops the location client and then either
 * loads a logged-in user's saved addresses into a picker dialog or reports the failure or opens a
 * selection screen; a usable fix calls requestStore. requestStore asks the server for a store at
 * the coordinates. Depending on the returned state, it saves the store and address through
 * LocationUpdater and posts a Validity event, or it falls back to city selection. showLoading and
 * hideLoading wrap the activity's loading dialog around each request, and navigationBlocked
 * suppresses the selection screens.
 */
package com.norberel.eat.location.manager;

import android.os.Message;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.norberel.base.BaseActivity;
import com.norberel.common.log.Logger;
import com.norberel.common.network.IRequestListener;
import com.norberel.common.network.RequestResult;
import com.norberel.common.network.SRetrofit;
import com.norberel.common.network.Status;
import com.norberel.eat.EatApplication;
import com.norberel.eat.global.event.Validity;
import com.norberel.eat.global.gotoo.StartModules;
import com.norberel.eat.global.net.SRequestFactory;
import com.norberel.eat.global.status.ContextHandler;
import com.norberel.eat.location.domain.OutCitiesInfo;
import com.norberel.eat.location.domain.OutStoreInfo;
import com.norberel.eat.location.domain.OutStoreLoc;
import com.norberel.eat.location.domain.UserAddr;
import com.norberel.eat.location.locate.LocationUtils;
import com.norberel.eat.location.addrselect.AddrSelectDialog;
import com.norberel.eat.location.state.LocationUpdater;
import com.norberel.eat.personal.domain.User;
import com.norberel.location.LatLngUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import retrofit2.Call;

public class BDLocationManager {

    /**
     * Host activity; it also serves as the handler's context, shows the loading dialogs and
     * launches the selection screens.
     */
    BaseActivity activity;
    public static final String TAG = "BDLocationManager";

    /**
     * Unregistered from locationClient when message 1 is handled; that cleanup happens only if
     * both are set.
     */
    public BDLocationListener       locationListener;

    /**
     * Volatile so that a write from one thread is seen by others; BdLocationReceiver ignores fixes
     * while this is false and clears it after one fix.
     */
    public volatile boolean      locating;

    public ContextHandler handler;
    public LocationCallback callback;

    public com.norberel.location.LocationClientHelper locationClient;

    /**
     * Start time in milliseconds; BdLocationReceiver subtracts it from the current time to log how
     * long a failed locate took.
     */
    public long startTime;

    /**
     * When true, openCitySelect and openSelectNoLatLng launch nothing.
     */
    public boolean navigationBlocked;
    /**
     * Whether the saved-address picker may show; MainActivity sets it again when its start
     * dialogs close.
     */
    public boolean pickerPending = true;
    /**
     * Created lazily by AddrListLoader and reused for later loads.
     */
    public AddrSelectDialog addrPicker;
    /**
     * Last non-empty city name from the location helper; it is kept when a later read returns an
     * empty name.
     */
    private String mCity;
    /**
     * City id found for mCity; it keeps its earlier value, initially 0, when the city fetch fails.
     */
    private long cityId;

    public interface LocationCallback {
        void onLocated();

        void onLocateFailed();
    }

    public static BDLocationManager newInstance(BaseActivity activity) {
        BDLocationManager manager = new BDLocationManager(activity);
        return manager;
    }

    private BDLocationManager(BaseActivity activity) {
        this.activity = activity;
        this.handler = new ContextHandler(activity) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (getContext() == null) {
                    return;
                }
                switch (msg.what) {
                    // Message 1 signals a failed locate; BdLocationReceiver sends it.
                    case 1:
                        Logger.verbose(TAG, "inittag case locationstore MSG_WHAT_LOC_FAIL");

                        if (activity.isFinishing()) {
                            return;
                        }
                        // Hidden first because the logged-in path shows it again for the address
                        // request below.
                        hideLoading();
                        // Stops locating so that no later fix is delivered after the failure has
                        // been handled.
                        if (locationClient != null && locationListener != null) {
                            locationClient.unRegisterLocationListener(locationListener);
                            locationClient.stop();
                        }
                        if (User.getInstance().isLogin()) {
                            showLoading();
                            // Logged-in users are offered their saved addresses instead of a
                            // selection screen; AddrListLoader handles the reply.
                            Call<RequestResult<List<UserAddr>>> call = SRequestFactory.createPersonal().getAllUserAddr();
                            SRetrofit.get().enqueue(call, new AddrListLoader(BDLocationManager.this));
                            Logger.verbose(TAG, "case locationstore MSG_WHAT_LOC_FAIL userLogin");
                        } else {
                            if (activity != null && !activity.isFinishing()) {
                                // A registered callback takes over failure handling; the manager
                                // opens the no-coordinate selection screen itself only when there
                                // is no callback.
                                if (callback != null) {
                                    callback.onLocateFailed();
                                } else {
                                    openSelectNoLatLng();
                                }
                            }

                            Logger.verbose(TAG, "case locationstore MSG_WHAT_LOC_FAIL toSelectNoLatLng");
                        }

                        break;

                    default:
                        break;
                }
            }
        };
    }

    /**
     * Looks up the store that serves the given coordinates. State 1 uses the returned store with
     * the device position and current location name as the address, saved as not user-selected.
     * States 2 to 4 use the store plus a server-returned address, saved as selected. State 5, a
     * missing store or address, an unsuccessful status or a failed request falls back to city
     * selection. Any other state opens the no-coordinate selection screen.
     */
    public void requestStore(double latitude, double longitude) {
        showLoading();
        Call<RequestResult<OutStoreLoc>> call =
                SRequestFactory.createLocation().getStore(latitude, longitude);

        SRetrofit.get().enqueue(call, new IRequestListener() {
            @Override
            public void onSuccess(Call call, Object retObj, Status status) {
                OutStoreLoc storeLoc = (OutStoreLoc) retObj;
                hideLoading();
                Logger.verbose(TAG, "code : " + status.isSuccess() + ", status : " + status + ", loc : " + storeLoc);
                if (status.isSuccess() && storeLoc != null) {
                    if (storeLoc != null) {
                        int state = storeLoc.getState();
                        switch (state) {
                            case 1:
                                OutStoreInfo store = storeLoc.getStore();
                                BDLocation curLoc = com.norberel.location.LocationClientHelper.getInstance().lastLocation;
                                if (store != null) {
                                    long storeId = store.getStoreId();

                                    String curLocText = LocationUtils.currentLocationName();

                                    UserAddr addr = UserAddr.obtain();
                                    addr.setLatitude(curLoc.getLatitude());
                                    addr.setLongitude(curLoc.getLongitude());

                                    // false marks the address as not chosen by the user, so
                                    // saveStoreAndAddr sets addrId to -1.
                                    LocationUpdater.saveStoreAndAddr(store, addr, false);
                                    LocationUpdater.setBlock(curLocText);
                                    LocationUpdater.setAddress(curLocText);
                                    // City id is 0 because this path has no city code, and the
                                    // store's coordinates are stored rather than the device's.
                                    LocationUpdater.updateStore(storeId, store.getStoreName(), store.getLatitude(), store.getLongitude(), store.getCity(), 0);
                                    // Validity is posted after updateStore, which itself posts
                                    // StoreChangedEvent only when the store id changed.
                                    EventBus.getDefault().post(new Validity());

                                } else {
                                    selectCity();
                                }
                                break;
                            case 2:
                            case 3:
                            case 4:
                                store = storeLoc.getStore();
                                UserAddr addr = storeLoc.getAddr();

                                if (store != null && addr != null) {

                                    long storeId = store.getStoreId();

                                    // true keeps the returned address id in LocationStore.
                                    LocationUpdater.saveStoreAndAddr(store, addr, true);

                                    LocationUpdater.setAddress(addr.getBuilding());
                                    LocationUpdater.setBlock(addr.getBuilding());
                                    // This path passes the address coordinates and city, not the
                                    // store's.
                                    LocationUpdater.updateStore(storeId, store.getStoreName(), addr.getLatitude(), addr.getLongitude(), addr.getCityName(), addr.getCityCode());

                                    EventBus.getDefault().post(new Validity());
                                } else {
                                    selectCity();
                                }
                                break;
                            case 5:
                                selectCity();
                                break;

                            default:
                                openSelectNoLatLng();
                                break;
                        }
                    }

                } else {
                    selectCity();
                }
            }

            @Override
            public void onFailed(Call call, Status status, Throwable t) {
                hideLoading();
                Logger.verbose(TAG, "code : " + status.isSuccess() + ", status : " + status + ", loc : " + null);
                selectCity();
            }
        });
    }

    /**
     * Resolves the city id for mCity and then opens city selection with the name and the id. If
     * the global city cache is empty, it fetches the list first. Loading is hidden in both
     * branches, including after a failed fetch, in which case cityId keeps its earlier value.
     */
    private void selectCity() {
        String curCity = com.norberel.location.LocationClientHelper.getInstance().cityName;
        if (!TextUtils.isEmpty(curCity)) mCity = curCity;
        //获取定位城市id
        List<OutCitiesInfo> list = EatApplication.getInstance().appGlobal.cities;
        if (list == null || list.isEmpty()) {
            LocationUpdater.fetchCities(new LocationUpdater.CityListCallback() {
                @Override
                public void onCitiesLoaded(Status status, List<OutCitiesInfo> cities) {
                    hideLoading();
                    if (status.isSuccess() && cities != null) {
                        cityId = LocationUtils.findCityCodeInAll(cities, mCity);
                    }
                    openCitySelect(mCity, cityId);
                }
            });
        } else {
            hideLoading();
            cityId = LocationUtils.findCityCodeInAll(list, mCity);
            openCitySelect(mCity, cityId);
        }


    }

    /**
     * Package-private so that AddrListLoader and BdLocationReceiver can close the dialog; it does
     * nothing without an activity.
     */
    final void hideLoading() {
        if (activity != null) {
            activity.hideLoadingDialog();
        }
    }

    public void showLoading() {
        if (activity != null) {
            activity.showLoadingDialog();
        }
    }

    /**
     * Device position of the helper's last fix as a map LatLng, or null before any fix.
     */
    public static LatLng currentLatLng() {
        BDLocation location = com.norberel.location.LocationClientHelper.getInstance().lastLocation;
        if (location != null) {
            return LatLngUtils.toLatLng(location.getLatitude(), location.getLongitude());
        }
        return null;
    }

    /**
     * Choosing an address makes it current: its building becomes both address and block, and its
     * store becomes the selected store. Cancelling launches startSelectNoIdNolatlngHasaddrs.
     */
    AddrSelectDialog.AddrSelectListener pickerListener = new AddrSelectDialog.AddrSelectListener() {

        @Override
        public void onAddrSelected(UserAddr addr) {
            LocationUpdater.setAddress(addr.getBuilding());
            LocationUpdater.setBlock(addr.getBuilding());
            LocationUpdater.updateStore(addr.getStoreId(), addr.getStoreName(), addr.getLatitude(), addr.getLongitude(), addr.getCityName(), addr.getCityCode());
            EventBus.getDefault().post(new Validity());
        }

        @Override
        public void onCancel() {
            StartModules.startSelectNoIdNolatlngHasaddrs(activity, StartModules.REQUESTCODE_NORESULT);
        }

    };

    private void openCitySelect(String city, long cid) {

        if (!navigationBlocked) {

            StartModules.startSelectNoIdHaslatlng(activity, city, cid, StartModules.REQUESTCODE_NORESULT);
        }
    }

    private void openSelectNoLatLng() {

        if (!navigationBlocked) {
            StartModules.startSelectNoIdNolatlng(activity, StartModules.REQUESTCODE_NORESULT);
        }
    }

    /**
     * Shows the picker only when pickerPending allows it, the dialog exists and it is not already
     * showing, so repeated calls do not open it twice.
     */
    public void showAddrPicker() {
        if (pickerPending && addrPicker != null
                && !addrPicker.isShowing()) {

            addrPicker.show();
        }
    }

}
