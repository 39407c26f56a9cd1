/*
 * Runs an address-picking screen. It gets the device position from the shared location client and
 * finds keyword-matched and nearby places with the map search services. It then asks the server
 * which of those addresses fall inside a delivery region and passes them to the attached view.
 * Asynchronous results go through one Handler keyed by message code: 5 starts locating, 3 carries
 * a usable fix, 2 publishes it, 4 is the timeout or failure path, and 1 carries POI search
 * results. Server calls are enqueued under TAG so destroy can cancel them together. attachView
 * must be called before create, which sets up the search and geocoder.
 */
package com.norberel.eat.location.select;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.norberel.location.GeoCoderHolder;
import com.norberel.location.LatLngUtils;
import com.norberel.location.LocationClientHelper;
import com.norberel.location.PoiQuery;
import com.norberel.common.log.Logger;
import com.norberel.common.network.IRequestListener;
import com.norberel.common.network.RequestResult;
import com.norberel.common.network.SRetrofit;
import com.norberel.common.network.Status;
import com.norberel.common.util.NetworkUtils;
import com.norberel.eat.R;
import com.norberel.eat.global.net.PubParamsHelper;
import com.norberel.eat.global.net.SRequestFactory;
import com.norberel.eat.global.status.ContextHandler;
import com.norberel.eat.location.domain.LocationCheckMsg;
import com.norberel.eat.location.domain.OutCheckAddr;
import com.norberel.eat.location.domain.OutStoreInfo;
import com.norberel.eat.location.domain.UserAddr;
import com.norberel.eat.location.locate.LocationUtils;
import com.norberel.eat.personal.domain.User;
import com.norberel.eat.widget.dialog.TwoButtonDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * Acts as the listener for both the POI search and the geocoder, so their callbacks arrive on the
 * methods below; create registers it with each.
 */
public final class LocationSelectPresenter implements OnGetGeoCoderResultListener,OnGetPoiSearchResultListener,SelectAddrContract.Presenter {

    /**
     * The random suffix makes the tag differ between presenter instances, so cancelling by this
     * tag in destroy targets only the calls this instance enqueued.
     */
    final String TAG = "SelectPresenterImpl" + Math.random();
    SelectAddrContract.SelectAddrView view;
    Context mContext;
    Handler handler;
    private LocationClientHelper locationClientHelper;
    private PoiQuery poiSearchHolder;
    private GeoCoderHolder geoCoderHolder;

    private BDLocationListener locationListener;
    /**
     * Counts location attempts: 1 means the first attempt is running, 2 means the single retry is
     * running. Both the success path and the final failure reset it to 1.
     */
    private int locationRetryCount;
    /**
     * Read in onGetPoiResult so that a POI result arriving after the keyword was cleared is
     * dropped instead of repopulating the list.
     */
    private volatile boolean searchActive;

    public LocationSelectPresenter(Context context) {
        this.locationClientHelper = LocationClientHelper.getInstance();
        this.locationRetryCount = 1;
        this.searchActive = true;
        this.mContext = context;
        // When getContext() returns null the message is ignored, so late results after the context
        // is gone do nothing.
        this.handler = new ContextHandler(mContext) {
            @Override
            public final void handleMessage(Message message) {
                Context context = getContext();
                if (context == null) {
                    return;
                }
                switch (message.what) {
                    case 1:
                        final List<PoiInfo> poiList = ((PoiResult) message.obj).getAllPoi();
                        LocationResultCallback callback = new LocationResultCallback() {
                            @Override
                            public final void onResult(List<LocationCheckMsg> list) {

                                view.showSearchResults(list);
                            }
                        };
                        // If conversion yields no entries, no region check is made and the view's
                        // search list is left as it was.
                        List<LocationCheckMsg> convertPoiList = LocationUtils.convertPoiList(poiList);
                        if (convertPoiList != null && !convertPoiList.isEmpty()) {
                            String valueOf = OutCheckAddr.Req.parse(convertPoiList.toArray());
                            checkRegionAndNotify(convertPoiList, valueOf, callback);
                        }
                        break;
                    case 2:
                        Logger.verbose(TAG, "            case MSG_WHAT_LOCATION_RESULT   mLocationManager.start()" + locationClientHelper.locationClient.isStarted());
                        // A single-element list is built so the current position goes through the
                        // same region check as search results. The original object is kept as a
                        // fallback if the check returns nothing.
                        final LocationCheckMsg locationResultCallback = (LocationCheckMsg) message.obj;
                        List<LocationCheckMsg> arrayList = new ArrayList<>();
                        arrayList.add(locationResultCallback);
                        String valueOf2 = OutCheckAddr.Req.parse(arrayList.toArray());

                        final double latitude = locationResultCallback.getLatitude();
                        double longitude = locationResultCallback.getLongitude();

                        // With invalid coordinates neither the region check nor the reverse
                        // geocode runs, so the view receives no current-position update from this
                        // message.
                        if (LocationClientHelper.isValidCoordinate(latitude, longitude)) {
                            // Shows the checked entry when the server returned one; otherwise it
                            // shows the unchecked position, so the view always gets a position
                            // here.
                            checkRegionAndNotify(arrayList, valueOf2, new LocationResultCallback() {
                                @Override
                                public final void onResult(List<LocationCheckMsg> list) {
                                    if (list == null || list.isEmpty()) {
                                        view.showCurrentPosition(locationResultCallback);
                                    } else {
                                        view.showCurrentPosition(list.get(0));
                                    }
                                }
                            });
                            // The reverse geocode result comes back in onGetReverseGeoCodeResult,
                            // which fills the nearby list. The null checks cover the geocoder
                            // having been released in destroy.
                            if (geoCoderHolder != null) {
                                ReverseGeoCodeOption location = new ReverseGeoCodeOption().location(LatLngUtils.toLatLng(latitude, longitude));
                                if (location != null) {
                                    GeoCoderHolder geoCodeHolder = geoCoderHolder;
                                    if(geoCodeHolder.geoCoder != null) {
                                        geoCodeHolder.geoCoder.reverseGeoCode(location);
                                    }
                                }
                            }
                        }

                        break;
                    case 3:
                        Logger.verbose(TAG, "            case MSG_WHAT_LOCATION_SUCC");
                        // A fix arrived, so the retry counter goes back to its initial value and
                        // the pending timeout (code 4) is cancelled so it cannot report a failure
                        // afterwards.
                        locationRetryCount = 1;
                        removeMessages(4);
                        // Unregistering stops further fixes from this listener; a new listener is
                        // made on the next code 5.
                        if (locationListener != null) {
                            locationClientHelper.unRegisterLocationListener(locationListener);
                        }
                        Object obj = message.obj;
                        if (obj != null) {
                            if (obj instanceof BDLocation) {
                                BDLocation bdLocation = (BDLocation) obj;
                                Logger.verbose(TAG, "            case MSG_WHAT_LOCATION_SUCC Addr :" + bdLocation.getAddrStr());
                                // Converted on the handler and re-posted as code 2, so publishing
                                // and region checking follow the same path whatever produced the
                                // fix.
                                LocationCheckMsg checkMsg = buildLocationMsg(bdLocation);

                                Message obtain = Message.obtain();
                                obtain.what = 2;
                                obtain.obj = checkMsg;
                                handler.sendMessage(obtain);
                            }
                        }
                        break;
                    case 4:
                        // Clears any queued success (3) and duplicate timeouts (4) so only one
                        // outcome is handled per attempt.
                        removeMessages(3);
                        removeMessages(4);
                        // Trace: refreshLocation arms a timeout at 10001 ms. When it fires with
                        // the counter at 1, the counter becomes 2, locating restarts and a new
                        // 10001 ms timeout is armed. If that one also fires, the else branch
                        // reports failure.
                        if (locationRetryCount == 1) {
                            // first timeout: try locating once more
                            locationRetryCount++;
                            locationClientHelper.startOrRequestLocation();
                            sendEmptyMessageDelayed(4, 10001);
                            break;
                        } else {
                            // Final failure: the counter resets for the next refresh, the listener
                            // is removed and the view is told there is no position.
                            locationRetryCount = 1;
                            if (locationListener != null) {
                                locationClientHelper.unRegisterLocationListener(locationListener);
                            }
                            Logger.verbose(TAG, "            case MSG_WHAT_LOCATION_FAIL  isStarted :" + locationClientHelper.locationClient.isStarted());
                            view.showCurrentPosition(null);
                            LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
                            // The settings dialog appears only when the GPS provider is off or no
                            // LocationManager is available. A failure with GPS enabled just leaves
                            // the empty position.
                            if (locationManager == null ? true : !locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
                                final TwoButtonDialog dialog = new TwoButtonDialog(mContext);
                                dialog.setTitle(R.string.location_no_enable);
                                dialog.setContentResource(R.string.location_enable_tip);
                                dialog.setLeftText(R.string.location_perm_dialog_left);
                                dialog.setRightText(R.string.location_perm_dialog_right);
                                dialog.setRightClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        Intent intent = new Intent();
                                        intent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        mContext.startActivity(intent);
                                    }
                                });
                                dialog.show();
                            }
                            break;
                        }
                    case 5:
                        Logger.verbose(TAG, "            case MSG_WHAT_LOCATION_START");
                        // A fresh listener is created on every start and stored in the field, so
                        // the success and failure paths can unregister exactly this one.
                        locationListener = new BDLocationListener() {
                            /**
                             * Receive a location info after calling location manager's requestLocation
                             * @param locationResult given location result
                             */
                            @Override
                            public void onReceiveLocation(BDLocation locationResult) {
                                Logger.verbose(TAG, " inittag  ...1 locationResult = " + LocationClientHelper.describeLocation(locationResult));
                                // A fix counts only if it is valid and carries a non-empty address
                                // string. It is then stored in the helper, which is where
                                // reloadCity and the store list read lastLocation from.
                                if (LocationClientHelper.isLocationValid(locationResult) && !TextUtils.isEmpty(locationResult.getAddrStr())) {
                                    LocationClientHelper.updateLocation(locationResult);
                                    Message message = Message.obtain();
                                    message.what = 3;
                                    message.obj = locationResult;
                                    handler.sendMessage(message);
                                    return;
                                }
                                // Any unusable fix goes straight to the timeout path, so it uses
                                // up the retry immediately instead of waiting 10001 ms.
                                handler.sendEmptyMessage(4);
                            }

                            /**
                             * Receive notification message from connecting hot spot
                             * @param connectString information from connecting hot spot
                             * @param errorCode error code
                             */
                            @Override
                            public void onConnectHotSpotMessage(String connectString, int errorCode) {
                                Logger.verbose(TAG, "   inittag  ...1  onConnectHotSpotMessage " + connectString + "," + errorCode);

                            }
                        };
                        // The listener is registered before locating starts so the first fix
                        // cannot be missed.
                        locationClientHelper.registerLocationListener(locationListener);
                        Logger.verbose(TAG, "            case MSG_WHAT_LOCATION_START  mLocationManager.start()" + locationClientHelper.locationClient.isStarted());
                        locationClientHelper.startOrRequestLocation();
                        break;
                }
            }
        };
    }



    /**
     * Receives the addresses after the region check, reordered with in-region entries first, or
     * the unmodified input list when the check fails or yields nothing.
     */
    public interface LocationResultCallback {

        void onResult(List<LocationCheckMsg> results);
    }

    @Override
    public final void attachView(SelectAddrContract.SelectAddrView view) {
        this.view = view;
    }

    @Override
    public final void create() {
        this.poiSearchHolder = new PoiQuery();
        this.poiSearchHolder.poiSearch.setOnGetPoiSearchResultListener(this);
        this.geoCoderHolder = new GeoCoderHolder();
        this.geoCoderHolder.geoCoder.setOnGetGeoCodeResultListener(this);
        // Enter type 3 shows panel 1 with the store list for the last known location. Any other
        // type shows panel 0, loads the last order address for a logged-in user and starts
        // locating.
        if (view.getEnterType() == 3) {
            view.showPanel(1);
            reloadCity();
        } else {
            view.showPanel(0);
            if (User.getInstance().isLogin()) {
                view.showLoading();
                // The last order address is shown only when the status is a success and the body
                // is non-null. Loading is hidden on both outcomes.
                final Call<RequestResult<UserAddr>> call = SRequestFactory.createLocation().getLastedOrderAddr();
                enqueueRequest(call, new IRequestListener() {
                    @Override
                    public void onSuccess(Call origin, Object result, Status status) {
                        UserAddr userAddr = (UserAddr) result;
                        view.hideLoading();
                        if (status.isSuccess() && userAddr != null) {
                            view.showLastAddr(userAddr);
                        }
                    }

                    @Override
                    public void onFailed(Call origin, Status status, Throwable tr) {
                        view.hideLoading();
                    }
                });
            }
            refreshLocation();
        }
    }

    @Override
    public final void search(String city, String keyword) {

        // An empty keyword clears the results and turns searchActive off, so any search still in
        // flight is discarded when it returns.
        if (TextUtils.isEmpty(keyword)) {
            searchActive = false;
            view.showSearchResults(null);
            view.resetSearchView();
            return;
        }
        if (TextUtils.isEmpty(city)) {
            // no city chosen yet: search in Shanghai
            this.poiSearchHolder.mCity = "\u4e0a\u6d77\u5e02";
        } else {
            this.poiSearchHolder.mCity = city;
        }
        Logger.verbose("RetrofitLog","city:"+city+", searchStart : "+keyword);
        this.poiSearchHolder.mKeyword = keyword;
        // Requests only the first page (page 0) with at most 10 places. Results arrive
        // asynchronously in onGetPoiResult.
        this.poiSearchHolder.poiSearch.searchInCity(new PoiCitySearchOption()
                .city(this.poiSearchHolder.mCity)
                .keyword(this.poiSearchHolder.mKeyword)
                .pageNum(0)
                .pageCapacity(10));
        // The flag is turned on after the request is issued so the coming result is accepted.
        searchActive = true;
    }

    @Override
    public final void onGetPoiResult(PoiResult poiResult) {
        Logger.verbose("RetrofitLog", "searchEnd");
        if (poiResult != null) {
            Logger.verbose("RetrofitLog", "case onGetPoiResult");
            // Requires mContext to be an Activity; results are posted as code 1 only while it is
            // not finishing and a search is active.
            if (!((Activity) mContext).isFinishing() && searchActive) {
                Message message = Message.obtain();
                message.obj = poiResult;
                message.what = 1;
                handler.sendMessage(message);
            }
        } else {
            // A null result clears the list and resets the search view, as an empty keyword does.
            view.showSearchResults(null);
            view.resetSearchView();
        }
    }

    @Override
    public final void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    @Override
    public final void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
    }


    @Override
    public final void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
    }

    @Override
    public final void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        Logger.verbose("RetrofitLog", "case onGetReverseGeoCodeResult");
        if (reverseGeoCodeResult != null) {
            // Nearby POIs from the reverse geocode go through the same region check as search
            // results, and the outcome fills the nearby-stores list.
            final List<LocationCheckMsg> list = LocationUtils.convertPoiList(reverseGeoCodeResult.getPoiList());
            if (list != null && !list.isEmpty()) {
                String parse = OutCheckAddr.Req.parse(list.toArray());

                checkRegionAndNotify(list, parse, new LocationResultCallback() {
                    @Override
                    public final void onResult(List<LocationCheckMsg> list2) {

                        view.showNearbyStores(list2);
                    }
                });
            }
        }
    }

    /**
     * Sends the serialized addresses to the server and calls back with the same address objects,
     * annotated and reordered. The items are mutated in place because the copied list holds the
     * same references.
     */
    private void checkRegionAndNotify(final List<LocationCheckMsg> poiList, String req, final LocationResultCallback callback) {
        // When the serialized request is empty no call is made and the callback is never invoked.
        if (!TextUtils.isEmpty(req)) {
            enqueueRequest(SRequestFactory.createPersonal(PubParamsHelper.copyPubParams(-1L)).getValidAddrs(req), new IRequestListener(){
                @Override
                public final void onSuccess(Call origin, Object object, Status status) {
                    List valids = (List) object;
                    if (status.isSuccess() && callback != null) {
                        List primary = poiList;
                        List valid = new ArrayList<>();
                        List invalid = new ArrayList<>();
                        List addrList = new ArrayList<>();
                        addrList.addAll(primary);
                        List result = new ArrayList<>();
                        // checks holds one flag per input address. The loop indexes addrList with
                        // it, so its length must not exceed the list size.
                        boolean[] checks = LocationUtils.buildCheckedFlags(primary.size(),valids);
                        if (valids != null) {
                            // Example: for three addresses with flags [true, false, true], entries
                            // 0 and 2 get inRegion true plus store id and name, entry 1 gets
                            // inRegion false, and the result order is 0, 2, 1.
                            for (int i = 0; i < checks.length; i++) {
                                LocationCheckMsg addr = (LocationCheckMsg) addrList.get(i);
                                if (checks[i]) {
                                   long storeId = LocationUtils.findStoreId(valids,i);
                                   String name = LocationUtils.findStoreName(valids,i);
                                    addr.setInRegion(true);
                                    addr.setStoreId(storeId);
                                    addr.setStoreName(name);
                                    valid.add(addr);
                                } else {
                                    addr.setInRegion(false);
                                    invalid.add(addr);
                                }
                            }
                        }
                        // addresses inside a delivery region come first
                        if (!valid.isEmpty()) {
                            // Valid entries are added before invalid ones, keeping their original
                            // relative order within each group.
                            result.addAll(valid);
                        }
                        if (!invalid.isEmpty()) {
                            result.addAll(invalid);
                        }
                        if(callback != null){
                            // An empty result happens when valids is null and the loop is skipped;
                            // the untouched input list is passed back then.
                            if(result.isEmpty()){
                                callback.onResult(poiList);
                            } else {
                                callback.onResult(result);
                            }
                        }
                    } else {
                        // A non-success status falls back to the input list, so callers still
                        // display something without region data.
                        if(callback!=null) {
                            callback.onResult(poiList);
                        }
                    }
                }

                @Override
                public final void onFailed(Call origin, Status status, Throwable tr) {
                    // A network failure also passes back the input list unchanged, so callers
                    // never need their own error handling.
                    if(callback!=null) {
                        callback.onResult(poiList);
                    }
                }
            });
        }
    }

    /**
     * 刷新定位
     */
    @Override
    public final void refreshLocation() {
        // Without a network, locating is not started and the view is told at once that there is no
        // position.
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            view.showToast(R.string.nonet_tip);
            view.showCurrentPosition(null);
            return;
        }
        // Start (5) and the 10001 ms timeout (4) are posted together. Whichever of success or
        // timeout is handled first removes the other.
        handler.sendEmptyMessage(5);
        handler.sendEmptyMessageDelayed(4, 10001);
        view.setLocation("");
        view.showLocating();
    }



    /**
     * Only the coordinates and region names come from the fix. The key address and address both
     * use LocationUtils.currentLocationName(), not the fix's own address string.
     */
    private static LocationCheckMsg buildLocationMsg(BDLocation location) {
        LocationCheckMsg addr = LocationCheckMsg.obtain();
        addr.setLatitude(location.getLatitude());
        addr.setLongitude(location.getLongitude());
        String currentLocationName = LocationUtils.currentLocationName();
        addr.setKeyAddr(currentLocationName);
        addr.setAddress(currentLocationName);
        addr.setCity(location.getCity());
        addr.setProvince(location.getProvince());
        addr.setArea(location.getDistrict());
        // A city code that is not a valid long throws NumberFormatException, which is caught, so
        // the message keeps no city code instead of failing.
        try {
            if (!TextUtils.isEmpty(location.getCityCode())) {
                addr.setCityCode(Long.valueOf(location.getCityCode()));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return addr;
    }

    @Override
    public final void reloadCity() {
        // Uses the fix saved by the location listener. When none exists yet, no request is sent
        // and no loading indicator is shown.
        BDLocation location = locationClientHelper.lastLocation;
        if (location != null) {
            long cityCode = view.getCityCode();
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            final Call<RequestResult<List<OutStoreInfo>>> call = SRequestFactory.createLocation().getStoreList(cityCode, latitude, longitude);
            view.showLoading();
            enqueueRequest(call, new IRequestListener() {
                @Override
                public void onSuccess(Call responseCall, Object obj, Status status) {
                    List<OutStoreInfo> list = (List<OutStoreInfo>) obj;
                    view.hideLoading();
                    if (status.isSuccess()) {
                        view.showStoreList(list);
                    }
                }

                @Override
                public void onFailed(Call origin, Status status, Throwable tr) {
                    view.hideLoading();
                }
            });
        }
    }


    /**
     * Every request goes through this method so it carries TAG, which lets destroy cancel all of
     * them.
     */
    private <T> void enqueueRequest(Call<RequestResult<T>> origin, IRequestListener callback) {
        SRetrofit.get().enqueue(TAG, origin, callback);
    }



    @Override
    public final void destroy() {
        // Pending calls are cancelled first so their listeners do not update the view during
        // teardown.
        SRetrofit.get().cancelCalls(TAG);
        if (this.poiSearchHolder != null) {
            this.poiSearchHolder.poiSearch.destroy();
        }
        if (this.geoCoderHolder != null) {
            GeoCoderHolder geoCodeHolder = this.geoCoderHolder;
            if (geoCodeHolder.geoCoder != null) {
                geoCodeHolder.geoCoder.destroy();
                // The field is cleared so the null check before reverse geocoding skips a released
                // geocoder.
                geoCodeHolder.geoCoder = null;
            }
        }
        if (locationClientHelper != null) {
            // `locationClientHelper` is the shared `LocationClientHelper` instance, so this stops the
            // location client for every user of it.
            locationClientHelper.stop();
        }
        if (this.handler != null) {
            // Dropping all queued messages (including a pending timeout) prevents handler code
            // from running after teardown.
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
        if(view != null){
            view.hideLoading();
            // Reports a null result to the view as the final step of teardown.
            view.onResult(null);
        }
    }
}
