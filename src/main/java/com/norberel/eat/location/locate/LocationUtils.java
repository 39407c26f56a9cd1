/*
 * Static helpers for the location screens: searching a nested city list by name or code, checking
 * address fields before saving, turning map POI results into check messages, marking radio buttons
 * that have stores, keeping a short search history in preferences, confirming an address delete
 * over the network, and converting between check messages, addresses and store info. The only
 * shared state is the search-history preference, whose writes run under the class lock.
 */
package com.norberel.eat.location.locate;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.baidu.location.BDLocation;
import com.baidu.location.Poi;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norberel.common.network.IRequestListener;
import com.norberel.common.network.RequestResult;
import com.norberel.common.network.SRetrofit;
import com.norberel.common.network.Status;
import com.norberel.common.util.ToastUtils;
import com.norberel.eat.R;
import com.norberel.eat.global.net.SRequestFactory;
import com.norberel.eat.location.domain.LocationCheckMsg;
import com.norberel.eat.location.domain.OutCheckAddr;
import com.norberel.eat.location.domain.OutCitiesInfo;
import com.norberel.eat.location.domain.OutStoreInfo;
import com.norberel.eat.location.domain.SearchHistory;
import com.norberel.eat.location.domain.UserAddr;
import com.norberel.eat.personal.dialog.PrefsUtils;
import com.norberel.eat.personal.dialog.UserInfoHelper;
import com.norberel.eat.widget.dialog.TwoButtonDialog;
import com.norberel.location.LocationClientHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public final class LocationUtils {

    /**
     * 城市列表是否有效
     */
    public static boolean hasCities(List<OutCitiesInfo> cities) {
        if (cities != null && !cities.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * 根据名字查找城市code
     *
     * @return cityId，找不到时返回 -1
     */
    public static long findCityCode(List<OutCitiesInfo> citiesInfos, String name) {
        if (citiesInfos != null) {
            for (int i = 0; i < citiesInfos.size(); i++) {
                OutCitiesInfo citiesInfo = citiesInfos.get(i);
                // Nameless entries are skipped because an empty name is contained in every query
                // and would match anything.
                if (citiesInfo == null || TextUtils.isEmpty(citiesInfo.getName())) {
                    continue;
                }
                List<OutCitiesInfo> infoList = citiesInfo.getList();
                // Matching works in either direction of containment: a query "Shanghai" matches an
                // entry "Shanghai City", and so does the query "Shanghai City" against an entry
                // "Shanghai". The first match in list order wins, and name must not be null.
                if (citiesInfo.getName().contains(name)
                        || name.contains(citiesInfo.getName())) {
                    return citiesInfo.getCode();
                }
                if (infoList != null) {
                    findCityCode(infoList, name);
                }
            }
        }
        return -1L;
    }

    /**
     * Collects only the children of each top-level entry, one level deep; for entries A{x, y} and
     * B{z} the result is [x, y, z] without A or B.
     */
    public static List<OutCitiesInfo> flattenCities(List<OutCitiesInfo> citiesInfos) {
        List<OutCitiesInfo> infos = new ArrayList<>();
        if (citiesInfos != null) {
            for (OutCitiesInfo info : citiesInfos) {
                if (info != null) {
                    List<OutCitiesInfo> list = info.getList();
                    if (list != null) {
                        infos.addAll(list);
                    }
                }
            }
        }
        return infos;
    }

    /**
     * 只关心城市
     */
    public static long findCityCodeInAll(List<OutCitiesInfo> citiesInfos, String name) {
        // Because only the flattened second level is searched, a top-level entry whose name
        // matches is never returned.
        return findCityCode(flattenCities(citiesInfos), name);
    }

    /**
     * 通过cityId 获取cityName
     */
    public static String findCityName(List<OutCitiesInfo> citiesInfos, long cityId) {
        // Depth-first: each entry's own code is checked before its children, and the first
        // non-empty name found at any depth is returned.
        if (citiesInfos != null) {
            for (int i = 0; i < citiesInfos.size(); i++) {
                OutCitiesInfo citiesInfo = citiesInfos.get(i);
                if (citiesInfo == null) {
                    continue;
                }
                List<OutCitiesInfo> infoList = citiesInfo.getList();
                if (citiesInfo.getCode() == cityId) {
                    return citiesInfo.getName();
                }
                if (infoList != null) {
                    String found = findCityName(infoList, cityId);
                    if (!TextUtils.isEmpty(found)) {
                        return found;
                    }
                }
            }
        }
        // An empty string means no entry at any level had this code.
        return "";
    }

    /**
     * Checks fields in a fixed order and toasts only the first missing one, so a form lacking both
     * name and tag shows just the name message. The phone is only checked for presence here;
     * validatePhone checks its format.
     */
    public static boolean validateAddr(Context context, UserAddr addr) {
        final String name = addr.getConsigneeName();
        final String phone = addr.getConsigneeMobile();
        final String province = addr.getProvinceName();
        final String city = addr.getCityName();
        final String area = addr.getAreaName();
        final String building = addr.getBuilding();
        final String addressNo = addr.getAddress();
        final String tag = addr.getAddressLabel();

        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToast(context, R.string.addr_v_pls_recv_name);
            return false;
        }
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(context, R.string.addr_v_pls_right_phonenum);
            return false;
        }
        if (TextUtils.isEmpty(city)) {
            ToastUtils.showToast(context, R.string.addr_v_pls_recv_city);
            return false;
        }
        if (TextUtils.isEmpty(building)) {
            ToastUtils.showToast(context, R.string.addr_v_pls_recv_building);
            return false;
        }
        if (TextUtils.isEmpty(addressNo)) {
            ToastUtils.showToast(context, R.string.addr_v_pls_recv_addrno);
            return false;
        }
        if (TextUtils.isEmpty(tag)) {
            ToastUtils.showToast(context, R.string.addr_v_pls_recv_addrtag);
            return false;
        }
        return true;
    }

    public static boolean validatePhone(String phone, Context context) {
        if (!UserInfoHelper.isValidPhone(phone)) {
            ToastUtils.showToast(context, R.string.addr_v_pls_right_phonenum);
            return false;
        }
        return true;
    }

    /**
     * 移除为空或地址为空的 msg
     */
    private static List<LocationCheckMsg> removeEmptyMsgs(List<LocationCheckMsg> msgs) {
        // Walks from the end so removals do not skip items; null entries and entries with an empty
        // address are dropped in place, and a null list passes through as null.
        if (msgs != null && !msgs.isEmpty()) {
            for (int i = msgs.size() - 1; i >= 0; i--) {
                LocationCheckMsg msg = msgs.get(i);
                if (msg != null) {
                    if (TextUtils.isEmpty(msg.getAddress())) {
                        msgs.remove(i);
                    }
                } else {
                    msgs.remove(i);
                }
            }
        }
        return msgs;
    }

    /**
     * Returns null when there are no POIs. POIs without coordinates are skipped and entries with
     * no address are removed afterwards, so three POIs where one lacks a location and one lacks an
     * address give a one-item list.
     */
    public static List<LocationCheckMsg> convertPoiList(List<PoiInfo> poiInfos) {
        List<LocationCheckMsg> msgs = null;
        if (poiInfos != null && !poiInfos.isEmpty()) {
            msgs = new ArrayList<>();
            for (PoiInfo poiInfo : poiInfos) {
                final LatLng latLng = poiInfo.location;
                if (latLng != null) {
                    final LocationCheckMsg msg = LocationCheckMsg.obtain();
                    msg.setCity(poiInfo.city);
                    msg.setKeyAddr(poiInfo.name);
                    msg.setAddress(poiInfo.address);
                    msg.setLatitude(latLng.latitude);
                    msg.setLongitude(latLng.longitude);
                    msgs.add(msg);
                }
            }
        }
        return removeEmptyMsgs(msgs);
    }

    /**
     * @param size     radioButton 的数量
     * @param addrList 有商店的地址列表
     * @return 返回一个 boolean 数组, index 位置radioButton 是否标志为选中状态
     */
    public static boolean[] buildCheckedFlags(int size, List<OutCheckAddr> addrList) {
        // Flags start all false and each entry's index marks that position; with size 4 and
        // indexes 0 and 2 the result is [true, false, true, false]. Nothing is marked if the list
        // has more entries than size, and every index must lie below size.
        boolean[] flags = new boolean[size];
        if (addrList != null && !addrList.isEmpty() && addrList.size() <= size) {
            for (int i = 0; i < addrList.size(); i++) {
                flags[addrList.get(i).getIndex()] = true;
            }
        }
        return flags;
    }

    /**
     * 通过 index 查找 storeId
     */
    public static long findStoreId(List<OutCheckAddr> addrList, int index) {
        // Returns the store id of the first entry with this index, or -1 when none matches; the
        // list must not be null.
        for (OutCheckAddr content : addrList) {
            if (content.getIndex() == index) {
                return content.getStoreId();
            }
        }
        return -1;
    }

    public static String findStoreName(List<OutCheckAddr> addrList, int index) {
        // Same scan as findStoreId, returning an empty name when no index matches.
        for (OutCheckAddr content : addrList) {
            if (content.getIndex() == index) {
                return content.getStoreName();
            }
        }
        return "";
    }

    public static List<SearchHistory> loadSearchHistory(Context context) {
        // The history is one JSON array under a single key in its own preference file; null comes
        // back when the file is unavailable or the key holds nothing.
        final SharedPreferences preferences = PrefsUtils.getPreferences(context, "search_history");
        if (preferences != null) {
            final String key = "history";
            final String value = preferences.getString(key, "");
            if (!TextUtils.isEmpty(value)) {
                return new Gson().fromJson(value, new TypeToken<List<SearchHistory>>() {
                }.getType());
            }
        }
        return null;
    }

    /**
     * Synchronized with saveSearchHistory on the class, so concurrent callers do not interleave
     * their read-modify-write of the stored list.
     */
    public static synchronized void saveSearchKeyword(Context context, final String keyword) {
        // Only null or empty keywords are skipped; a whitespace-only keyword passes and is trimmed
        // to an empty one.
        if (!TextUtils.isEmpty(keyword)) {
            List<SearchHistory> tempList = new ArrayList<>();
            List<SearchHistory> usageList = loadSearchHistory(context);
            if (usageList != null && !usageList.isEmpty()) {
                tempList.addAll(usageList);
            }
            String trimmed = keyword.trim();
            // A keyword already stored ends the call with no write, so repeating a search keeps
            // its old position instead of moving to the front.
            for (SearchHistory history : tempList) {
                if (trimmed.equals(history.getKeyword())) {
                    return;
                }
            }
            SearchHistory history = new SearchHistory();
            history.setKeyword(trimmed);
            tempList.add(0, history);
            final int size = tempList.size();
            // 最多保留 5 条搜索记录
            int count = size - 5;
            if (count > 0) {
                // Removes from the tail down to index 5, keeping indexes 0 to 4; with six entries
                // only the oldest, at index 5, goes.
                for (int i = size - 1; i > 4; i--) {
                    tempList.remove(i);
                }
            }
            saveSearchHistory(context, tempList);
        }
    }

    private static synchronized void saveSearchHistory(Context context, List<SearchHistory> histories) {
        SharedPreferences preferences = PrefsUtils.getPreferences(context, "search_history");
        PrefsUtils.putValue(preferences, "history", new Gson().toJson(histories));
    }

    // 隐藏软件盘
    public static void hideKeyboard(Activity activity) {
        // The decor view's window token covers the whole window, so no focused view has to be
        // found first.
        View view = activity.getWindow().getDecorView();
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public interface StatusCallback {
        void onResult(Status status);
    }

    /**
     * 删除收货地址前弹出确认框
     */
    public static void showDeleteConfirm(Context context, final long addrId, final StatusCallback callback) {
        // The right button sends the delete and passes its status to the callback on success or
        // failure, closing the dialog either way; callback must not be null.
        final TwoButtonDialog dialog = new TwoButtonDialog(context);
        dialog.setContent(context.getString(R.string.addr_del_confirm_tip));
        dialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Call<RequestResult<Object>> call = SRequestFactory.createPersonal().deleteUserAddr(addrId);
                SRetrofit.get().enqueue(call, new IRequestListener<Object>() {
                    @Override
                    public void onSuccess(Call call, Object data, Status status) {
                        callback.onResult(status);
                        dialog.dismiss();
                    }

                    @Override
                    public void onFailed(Call call, Status status, Throwable throwable) {
                        callback.onResult(status);
                        dialog.dismiss();
                    }
                });
            }
        });
        dialog.leftClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null status marks the left button; this listener does not call dismiss itself.
                callback.onResult(null);
            }
        };
        dialog.show();
    }

    /**
     * Copies only store id and name into the instance from obtain; null in gives null out.
     */
    public static OutStoreInfo toStoreInfo(LocationCheckMsg msg) {
        if (msg == null) {
            return null;
        }
        OutStoreInfo info = OutStoreInfo.obtain();
        info.setStoreId(msg.getStoreId());
        info.setStoreName(msg.getStoreName());
        return info;
    }

    public static OutStoreInfo addrToStoreInfo(UserAddr addr) {
        if (addr == null) {
            return null;
        }
        OutStoreInfo info = OutStoreInfo.obtain();
        info.setStoreId(addr.getStoreId());
        info.setStoreName(addr.getStoreName());
        return info;
    }

    /**
     * The message's address becomes the building and its coordinates carry over; other fields stay
     * as obtain returns them.
     */
    public static UserAddr msgToUserAddr(LocationCheckMsg msg) {
        if (msg == null) {
            return null;
        }
        UserAddr addr = UserAddr.obtain();
        addr.setBuilding(msg.getAddress());
        addr.setLongitude(msg.getLongitude());
        addr.setLatitude(msg.getLatitude());
        return addr;
    }

    public static String currentLocationName() {
        // Starts from the full address string, then prefers the first nearby POI's name when one
        // exists; stays empty when there is no helper or no last location.
        String name = "";
        LocationClientHelper helper = LocationClientHelper.getInstance();
        if (helper != null) {
            BDLocation location = helper.lastLocation;
            if (location != null) {
                name = location.getAddrStr();
                List<Poi> poiList = location.getPoiList();
                if (poiList != null && !poiList.isEmpty()) {
                    Poi poi = poiList.get(0);
                    if (poi != null) {
                        name = poi.getName();
                    }
                }
            }
        }
        return name;
    }

}
