/*
 * Screen for choosing an ordering address. It shows the located current position, the last
 * receiving address, nearby stores, a store list and a keyword search with history. initLayout
 * reads the entry parameters, settles the city, wires the listeners and only then creates a
 * LocationSelectPresenter, which drives the screen through the SelectAddrView callbacks. Taps on
 * the current position and the last address, and the listener given to the list adapters, all lead
 * into itemListener.onLocationSelected. With enterType 2 that method returns the choice to the
 * caller through setResult; otherwise it writes the choice into LocationUpdater and posts a
 * Validity event. In both cases the screen then closes.
 */
package com.norberel.eat.location.select;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norberel.base.BaseActivity;
import com.norberel.common.log.Logger;
import com.norberel.common.network.Status;
import com.norberel.common.util.ToastUtils;
import com.norberel.eat.EatApplication;
import com.norberel.eat.R;
import com.norberel.eat.global.event.Validity;
import com.norberel.eat.location.city.SelectCityActivity;
import com.norberel.eat.location.domain.LocationCheckMsg;
import com.norberel.eat.location.domain.OutCitiesInfo;
import com.norberel.eat.location.domain.OutStoreInfo;
import com.norberel.eat.location.domain.SearchHistory;
import com.norberel.eat.location.domain.SelectAddrParams;
import com.norberel.eat.location.domain.UserAddr;
import com.norberel.eat.location.locate.LocationUtils;
import com.norberel.eat.location.select.search.SearchHistoryPanel;
import com.norberel.eat.location.select.search.SearchResultAdapter;
import com.norberel.eat.location.state.LocationUpdater;
import com.norberel.eat.personal.dialog.PrefsUtils;
import com.norberel.location.LocationClientHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择订餐地址
 */
public class SelectAddrActivity extends BaseActivity implements SelectAddrContract.SelectAddrView {

    /**
     * 定位服务
     */
    private LocationClientHelper mLocationService= LocationClientHelper.getInstance();

    /**
     * 进入状态
     */
    int enterType;

    /**
     * 位置信息
     */
    private TextView curPosResult;

    /**
     * 位置状态
     */
    private TextView curPosStatus;

    /**
     * 点击重新定位
     */
    private TextView curPosRefresh;

    /**
     * 最近收获地址
     */
    private View lastRecvLayout;
    /**
     * Shows the building of the last address. Tapping it rebuilds a message from selectedAddr.
     */
    private TextView lastRecvContent;

    /**
     * 周边门店
     */
    private List<LocationCheckMsg> nearbyMsgs = new ArrayList<LocationCheckMsg>();

    /**
     * Index 0 in tabViews, so showPanel(0) shows this section and hides the store list.
     */
    private View nearbyLayout;
    private ListView nearbyList;
    private View myNearbyLayout;
    /**
     * Created on the first non-empty nearby result and bound to nearbyMsgs; later results refill
     * that same list and only notify the adapter.
     */
    private SearchResultAdapter nearbyAdapter;

    /**
     * 门店列表
     */
    private View searchStoreListLl;

    /**
     * 区域名称
     */
    private String area = "";

    /**
     * Assigned at the end of initLayout and set back to null in releaseResources. Until it is
     * assigned and after it is cleared, the text watcher starts no search.
     */
    SelectAddrContract.Presenter presenter;

    /**
     * 历史搜索
     */
    private SearchHistoryPanel searchListView;
    /**
     * Handed to SearchHistoryPanel together with searchResultList when that panel is first
     * created.
     */
    private View historyLayout;
    private ListView searchResultList;

    /**
     * 搜索框
     */
    private EditText searchInput;

    /**
     * 搜索地址提示
     */
    private View searchAddrTip;

    /**
     * 城市选项
     */
    private TextView cityText;

    /**
     * 可切换的面板
     */
    private View[] tabViews;

    /**
     * Receives a new StoreListAdapter on every showStoreList call.
     */
    private ListView storeListView;

    /**
     * 当前输入内容
     */
    String mKeyword = "";

    /**
     * 当前城市名称
     */
    String mCity = "上海市";

    /**
     * 当前城市code
     */
    private long cityCode = 310100;

    /**
     * 最近地址
     */
    UserAddr selectedAddr;

    /**
     * 搜索取消按钮、门店列表提示
     */
    View searchRightCancel, storeListTipLayout;
    /**
     * Hides the store list tip that showStoreList makes visible.
     */
    private View storeListTipCancel;


    /**
     * 事件监听
     */
    SearchHistoryPanel.SearchHistoryListener itemListener = new SearchHistoryPanel.SearchHistoryListener() {

        // The keyword is tracked only when non-empty, but it is saved even when empty. Exit type 4
        // (current position, last address) uses keyAddr for both the block and the address. Exit
        // type 3 uses the store name as the block and the message address as the address. Any
        // other exit type only updates the store.
        @Override
        public void onLocationSelected(LocationCheckMsg message, int exitType) {
            if (!TextUtils.isEmpty(mKeyword)) {
                trackEventWithAttrs("AddressSearchKeyword", null, "Keyword", mKeyword);
            }
            LocationUtils.saveSearchKeyword(SelectAddrActivity.this, mKeyword);

            // With enterType 2 nothing is written to LocationUpdater. The message, a success flag
            // and the exit type go back in the result Intent instead.
            if (enterType != 2) {
                if (exitType == 4) {
                    String keyAddr = message.getKeyAddr();
                    LocationUpdater.setBlock(keyAddr);
                    LocationUpdater.setAddress(keyAddr);
                } else if (exitType == 3) {
                    LocationUpdater.setBlock(message.getStoreName());
                    LocationUpdater.setAddress(message.getAddress());
                }
                // Stores the chosen store's id, name, coordinates and city, then posts a Validity
                // event on the default EventBus.
                LocationUpdater.updateStore(message.getStoreId(), message.getStoreName(), message.getLatitude(), message.getLongitude(), message.getCity(), -1);
                EventBus.getDefault().post(new Validity());
            } else {

                Intent data = new Intent();
                data.putExtra("locationMsg", message);
                data.putExtra("locationSucc", true);
                data.putExtra("SelectExit", exitType);
                setResult(RESULT_OK, data);
            }
            // Reached from both branches, so every selection closes the screen.
            popBackStackOrFinish();
        }

        @Override
        public void onHistorySelected(SearchHistory item) {
            if (item != null) {
                String keyword = item.getKeyword();
                if (!TextUtils.isEmpty(keyword)) {
                    if (searchInput != null) {
                        searchInput.setText(keyword);
                        searchInput.setSelection(keyword.length());
                    }
                }
            }
        }
    };
    @Override
    public void onResult(SelectAddrContract.Presenter data) {

    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_select_address);
        setTitle(R.string.select_address_title);
        cityText = findViewById(R.id.search_city);
        searchInput = findViewById(R.id.search_input);
        searchAddrTip = findViewById(R.id.search_addr_tip);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);


        nearbyLayout = findViewById(R.id.search_location_nearby_ll);
        searchStoreListLl = findViewById(R.id.search_store_list_ll);
        historyLayout = findViewById(R.id.search_history_records_ll);
        curPosRefresh = findViewById(R.id.location_curpos_refresh);
        curPosResult = findViewById(R.id.location_curpos_result);
        curPosStatus = findViewById(R.id.location_curpos_status);
        nearbyList = findViewById(R.id.location_nearby_list);
        myNearbyLayout = findViewById(R.id.location_my_nearby_ll);
        lastRecvLayout = findViewById(R.id.location_lasted_recv_ll);
        lastRecvContent = findViewById(R.id.location_lasted_recv_content);
        searchResultList = findViewById(R.id.search_result_list);
        searchRightCancel = findViewById(R.id.search_right_cancel);

        storeListView = findViewById(R.id.search_store_list);
        storeListTipLayout = findViewById(R.id.search_store_list_tip_fl);
        storeListTipCancel = findViewById(R.id.search_store_list_tip_cancel);

        // This array order sets the showPanel indices: 0 is the nearby section and 1 is the store
        // list.
        tabViews = new View[]{nearbyLayout, searchStoreListLl};

        Intent intent = getIntent();
        if (intent != null) {
            // A SelectAddrParams extra takes precedence. Without it, each value is read from its
            // own extra, with -1 as the default for the entry type and the city code.
            SelectAddrParams selectParams = (SelectAddrParams) intent.getSerializableExtra("selectParams");
            if (selectParams != null) {
                this.enterType = selectParams.enterType;
                this.area = selectParams.area;
                this.mCity = selectParams.city;
                cityCode = selectParams.cityCode;
            } else {
                this.enterType = intent.getIntExtra("SelectEnter", -1);
                this.area = intent.getStringExtra("areaName");
                this.mCity = intent.getStringExtra("cityName");
                this.cityCode = intent.getIntExtra("cityCode", -1);
            }

        }

        // City fallback chain: the value from the Intent, then the location service's city name,
        // then the fixed default name. The tracking event fires only when one of the first two
        // gave a name.
        if (TextUtils.isEmpty(mCity)) {
            mCity = mLocationService.cityName;
        }

        if (!TextUtils.isEmpty(mCity)) {
            trackEventWithAttrs("City", "Position", "City", mCity);
        }

        // cityCode is reset only together with the fixed default name. A city taken from the
        // location service keeps whatever code came from the Intent.
        if (TextUtils.isEmpty(mCity)) {
            mCity = "上海市";
            cityCode = 310100;
        }

        setCity(mCity);



        // Tapping the box creates or refreshes the history panel and shows the cancel button.
        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ensureSearchListView();
                searchRightCancel.setVisibility(View.VISIBLE);
            }
        });
        searchRightCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearch();
            }
        });
        // The tag holds the LocationCheckMsg set by showCurrentPosition. After a failed location
        // the tag is null and a tap does nothing. Outside enterType 2 the store and address are
        // saved before the shared selection path runs with exit type 4.
        curPosResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object object = v.getTag();
                if (object != null && object instanceof LocationCheckMsg) {
                    LocationCheckMsg message = (LocationCheckMsg) object;
                    if (enterType != 2) {
                        LocationUpdater.saveStoreAndAddr(LocationUtils.toStoreInfo(message), LocationUtils.msgToUserAddr(message), false);
                    }
                    itemListener.onLocationSelected(message, 4);
                }
            }
        });

        // Relocation is left to the presenter, which reports back through showLocating and
        // showCurrentPosition.
        curPosRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.verbose("SelectPresenterImpl","case onclick");
                presenter.refreshLocation();
            }
        });


        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            // Runs on every edit, including the empty text set by clearSearch and the text set
            // from a history entry. Each run sends the current city and the full text to the
            // presenter.
            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && presenter != null) {
                    Logger.verbose("SelectAddrActivity", s.toString());
                    mKeyword = s.toString();
                    presenter.search(mCity, mKeyword);
                }

            }


        });


        // Builds a LocationCheckMsg from the saved UserAddr. The building goes into both the
        // address and keyAddr, so with exit type 4 the block and the address both become the
        // building.
        lastRecvContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedAddr != null) {
                    LocationCheckMsg message = LocationCheckMsg.obtain();
                    message.setStoreName(selectedAddr.getStoreName());
                    message.setAddress(selectedAddr.getBuilding());
                    message.setKeyAddr(selectedAddr.getBuilding());
                    message.setStoreId(selectedAddr.getStoreId());
                    message.setLatitude(selectedAddr.getLatitude());
                    message.setLongitude(selectedAddr.getLongitude());
                    if (enterType != 2) {
                        LocationUpdater.saveStoreAndAddr(LocationUtils.addrToStoreInfo(selectedAddr), selectedAddr, true);
                    }
                    itemListener.onLocationSelected(message, 4);
                }
            }
        });


        storeListTipCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (storeListTipLayout != null) {
                    storeListTipLayout.setVisibility(View.GONE);
                }
            }
        });


        // If the app already holds a non-empty city list, the picker opens at once with request
        // code 1. Otherwise the cities are fetched first, and the picker opens only on success
        // with a non-empty flattened list. The pick comes back in onActivityResult.
        cityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationUtils.hideKeyboard(SelectAddrActivity.this);
                List<OutCitiesInfo> citiesList = EatApplication.getInstance().appGlobal.cities;
                if (citiesList != null && !citiesList.isEmpty()) {
                    Intent intent = new Intent(SelectAddrActivity.this, SelectCityActivity.class);
                    startActivityForResult(intent, 1);
                } else {
                    LocationUpdater.fetchCities(new LocationUpdater.CityListCallback() {
                        @Override
                        public void onCitiesLoaded(Status status, List<OutCitiesInfo> list) {
                            if (status.isSuccess()) {
                                List<OutCitiesInfo> listTemp = LocationUtils.flattenCities(list);
                                if (listTemp.isEmpty()) {
                                    return;
                                }
                                Intent intent = new Intent(SelectAddrActivity.this, SelectCityActivity.class);
                                startActivityForResult(intent, 1);
                            }
                        }
                    });
                }
            }
        });

        presenter = new LocationSelectPresenter(SelectAddrActivity.this);
        presenter.attachView(this);
        presenter.create();

    }

    /**
     * 设置城市名称
     */
    private void setCity(String cityName) {
        cityText.setText(cityName);
    }


    @Override
    public void resetSearchView() {
        if (searchListView != null) {
            searchListView.refreshHistory();
        }
    }

    /**
     * 清理当前搜索
     */
    public void clearSearch() {
        // Emptying the input also triggers the text watcher, so the presenter is asked to search
        // an empty keyword. The panel's results are then cleared, and both the result list and the
        // history are hidden.
        LocationUtils.hideKeyboard(this);
        searchInput.setText("");
        searchRightCancel.setVisibility(View.GONE);
        if (searchListView != null) {
            if (searchListView.searchResults != null) {
                searchListView.searchResults.clear();
                if (searchListView.resultAdapter != null) {
                    searchListView.resultAdapter.notifyDataSetChanged();
                }
            }
            if (searchListView.searchResultList.getVisibility() == View.VISIBLE) {
                searchListView.searchResultList.setVisibility(View.GONE);
            }
            if (searchListView.historyLayout != null && searchListView.historyLayout.getVisibility() == View.VISIBLE) {
                searchListView.historyLayout.setVisibility(View.GONE);
            }
        }
    }



    @Override
    public void showSearchResults(List<LocationCheckMsg> searchResults) {
        ensureSearchListView();
        if (searchListView != null) {
            searchListView.historyLayout.setVisibility(View.GONE);
            if (!searchListView.searchResults.isEmpty()) {
                searchListView.searchResults.clear();
            }
            if (searchResults != null && !searchResults.isEmpty()) {
                searchListView.searchResults.addAll(searchResults);
            }
            if (searchListView.searchResultList.getVisibility() == View.GONE) {
                searchListView.searchResultList.setVisibility(View.VISIBLE);
            }
            if (searchListView.resultAdapter == null) {
                searchListView.resultAdapter = new SearchResultAdapter(searchListView.activity, searchListView.searchResults, searchListView.sourceType, false);
                searchListView.resultAdapter.listener = searchListView.listener;
                searchListView.resultAdapter.compactMode = false;
                searchListView.searchResultList.setAdapter(searchListView.resultAdapter);
            } else {
                searchListView.resultAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds the panel only once, using the enterType current at that moment. Every call reloads
     * the history and shows the history layout.
     */
    void ensureSearchListView() {
        if (searchListView == null) {
            searchListView = new SearchHistoryPanel(this, historyLayout, searchResultList,enterType);
            searchListView.listener = itemListener;
        }
        searchListView.refreshHistory();
        searchListView.historyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLocating() {
        curPosResult.setHint("正在定位...");
        curPosStatus.setVisibility(View.GONE);
    }


    @Override
    public void showCurrentPosition(LocationCheckMsg info) {
        // On failure the hint asks the user to retry, the tag is cleared and the coordinates stay
        // at -1. On success the status text depends on isInRegion and the message is stored in the
        // tag. The row stays tappable only when the position is in region.
        boolean inRange = false;

        String area = "";
        curPosRefresh.setEnabled(true);
        double longitude = -1;
        double latitude = -1;
        if (info == null) {
            curPosResult.setHint("定位失败，请重新尝试");
            curPosResult.setTag(null);
            setLeftIcon(R.drawable.loc_nav, curPosResult);
            curPosStatus.setVisibility(View.GONE);
            curPosRefresh.setText("");
            setLeftIcon(R.drawable.loc_refresh_focus_tag, curPosRefresh);
        } else {
            curPosRefresh.setText(getResources().getString(R.string.location_refresh_loc));
            setLeftIcon(R.drawable.loc_refresh_focus_tag, curPosRefresh);
            setLeftIcon(0, curPosResult);
            String address = info.getAddress();


            if (info.isInRegion()) {
                curPosStatus.setText(getResources().getString(R.string.location_cur_pos));
                inRange = true;
            } else {
                curPosStatus.setText(getResources().getString(R.string.location_over_range));
            }
            curPosStatus.setVisibility(View.VISIBLE);
            curPosResult.setTag(info);
            area = address;
            longitude = info.getLongitude();
            latitude = info.getLatitude();
        }

        curPosResult.setEnabled(inRange);
        // An empty area clears the text so that the hint shows.
        setLocation(area);
        // First call ever: the preference is missing and reads as true, false is stored and the
        // tracked flag is 1. On every later call the stored false is read, the local value becomes
        // true and the flag is 0.
        boolean is_first = true;
        SharedPreferences sharedPreferences = PrefsUtils.getPreferences(SelectAddrActivity.this, "app_location");
        if (sharedPreferences != null) {
            is_first = sharedPreferences.getBoolean("is_first", true);
        }
        if (is_first == true) {
            is_first = false;
            PrefsUtils.putValue(PrefsUtils.getPreferences(SelectAddrActivity.this, "app_location"), "is_first", is_first);
        } else {
            is_first = true;
        }
        trackEventWithAttrs("AutoPosition", null, "Position", longitude + "," + latitude + "," + System.currentTimeMillis() + "," + (is_first ? 0 : 1));

    }


    @Override
    public void showNearbyStores(List<LocationCheckMsg> result) {
        // A null or empty result hides the nearby section but keeps the previous list contents.
        if (result != null && !result.isEmpty()) {
            this.nearbyMsgs.clear();
            nearbyMsgs.addAll(result);
            if (nearbyAdapter == null) {
                nearbyAdapter = new SearchResultAdapter(this, nearbyMsgs, enterType, true);
                nearbyAdapter.listener = itemListener;
                nearbyList.setAdapter(nearbyAdapter);
            }
            myNearbyLayout.setVisibility(View.VISIBLE);
            nearbyAdapter.notifyDataSetChanged();
        } else {
            myNearbyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showStoreList(List<OutStoreInfo> result) {
        if (storeListTipLayout != null) {
            storeListTipLayout.setVisibility(View.VISIBLE);
        }
        StoreListAdapter adapter = new StoreListAdapter(SelectAddrActivity.this, result);
        adapter.itemClickListener = itemListener;
        storeListView.setAdapter(adapter);
    }

    @Override
    public void showLastAddr(UserAddr lastAddr) {
        this.selectedAddr = lastAddr;
        lastRecvLayout.setVisibility(View.VISIBLE);
        lastRecvContent.setText(lastAddr.getBuilding());
    }

    @Override
    public void showPanel(int index) {
        if (index < tabViews.length) {
            for (int i = 0; i < tabViews.length; i++) {
                View view = tabViews[i];
                if (view != null) {
                    view.setVisibility(i == index ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    @Override
    public long getCityCode() {
        return cityCode;
    }

    @Override
    public int getEnterType() {
        return enterType;
    }

    @Override
    public void showToast(int code) {
        ToastUtils.showToast(SelectAddrActivity.this, code);
    }

    @Override
    public void setLocation(final String address) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (curPosResult != null) {
                    if (TextUtils.isEmpty(address)) {
                        curPosResult.setText("");
                    } else {
                        curPosResult.setText(address);
                    }
                }
            }
        });
    }

    @Override
    protected void releaseResources() {
        if (mLocationService != null) {
            mLocationService.stop();
        }
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {
                String cityName = data.getStringExtra("cityName");
                long citycode = data.getLongExtra("cityCode", -1);
                mCity = cityName;
                cityCode = citycode;
                setCity(mCity);
                if (enterType == 3) {
                    if (presenter != null) {
                        presenter.reloadCity();
                    }
                }
            }
        }
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        hideLoadingDialog();
    }

    /**
     * Only the left drawable is set; 0 clears it, and the other three sides are always cleared.
     */
    private static void setLeftIcon(int icon, TextView label) {
        label.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
    }

}
