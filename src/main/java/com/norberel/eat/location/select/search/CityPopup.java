/*
 * Shows a drop-down grid of cities, with the device's located city offered as a one-tap shortcut
 * above it. City data comes from the app-wide list in EatApplication when that list is non-empty,
 * and otherwise from an asynchronous LocationUpdater.fetchCities call; the popup keeps its own
 * flattened copy and skips reloading once that copy is filled. Tapping the located city looks up
 * its code in the city list and passes the name and code to the CityPickListener. Grid taps go
 * through the same listener, which is handed to each CityAdapter. bindContentView must run before
 * initListeners and showAsDropDown, because both use the views it looks up.
 */
package com.norberel.eat.location.select.search;

import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.norberel.common.network.Status;
import com.norberel.common.util.UiUtils;
import com.norberel.eat.EatApplication;
import com.norberel.eat.R;
import com.norberel.eat.location.city.CityAdapter;
import com.norberel.eat.location.domain.OutCitiesInfo;
import com.norberel.eat.location.locate.LocationUtils;
import com.norberel.eat.location.state.LocationUpdater;
import com.norberel.eat.widget.BasePopupWindow;
import com.norberel.base.BaseActivity;
import com.norberel.location.LocationClientHelper;

import java.util.ArrayList;
import java.util.List;

public final class CityPopup extends BasePopupWindow {
    private GridView cityGrid;
    private CityAdapter cityAdapter;
    private TextView currentCityView;
    private View locationView;
    private CityPickListener listener;
    /**
     * Flattened copy of the cities shown in the grid; it stays null until populateCities receives
     * a non-empty list.
     */
    private List<OutCitiesInfo> cities;

    @Override
    protected final View createContentView(BaseActivity host) {
        return View.inflate(this.activity, R.layout.layout_select_city_pop, null);
    }

    @Override
    protected final void initViews() {
        setTouchable(true);
        // -1 is MATCH_PARENT, so the popup spans the full width while its height stays at a fixed
        // 300dp.
        setWidth(-1);
        setHeight(UiUtils.dpToPx(activity, 300.0F));
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    protected final void bindContentView(View contentView) {
        this.cityGrid = contentView.findViewById(R.id.city_gridv);
        this.currentCityView = contentView.findViewById(R.id.city_cur);
        this.locationView = contentView.findViewById(R.id.city_loc);
        String cityName = LocationClientHelper.getInstance().cityName;
        // With no located city name the shortcut row is hidden, and clicks on the current-city
        // view then find empty text.
        if (TextUtils.isEmpty(cityName)) {
            this.locationView.setVisibility(View.GONE);
        } else {
            this.locationView.setVisibility(View.VISIBLE);
            this.currentCityView.setText(cityName);
        }
    }

    @Override
    protected final void initListeners() {
        this.currentCityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<OutCitiesInfo> cities = EatApplication.getInstance().appGlobal.cities;
                // Missing text becomes "", so the check below reports nothing when no city was
                // located.
                final String cityName = currentCityView.getText() == null ? "" : currentCityView.getText().toString();
                if (listener != null && !TextUtils.isEmpty(cityName)) {
                    if (cities == null || cities.isEmpty()) {
                        LocationUpdater.fetchCities(new LocationUpdater.CityListCallback() {
                            @Override
                            public void onCitiesLoaded(Status status, List<OutCitiesInfo> cities) {
                                // A failed fetch or a null list gives -1 as the code, and the
                                // picked name is still reported, for example ("Shanghai", -1).
                                long cityCode = (status.isSuccess() && cities != null) ? LocationUtils.findCityCodeInAll(cities, cityName) : -1;
                                listener.onCityPicked(cityName, cityCode);
                            }
                        });
                        // Returning here keeps the listener from being called a second time with
                        // an empty list; the callback reports the pick instead.
                        return;
                    }
                    listener.onCityPicked(cityName, LocationUtils.findCityCodeInAll(cities, cityName));
                }
            }
        });
    }

    @Override
    public final void showAsDropDown(View anchor) {
        resetWindowAlpha();
        // Loads only while the popup's own copy is empty, so later shows reuse the grid already
        // built.
        if (this.cities == null || this.cities.isEmpty()) {
            List<OutCitiesInfo> cities = EatApplication.getInstance().appGlobal.cities;
            if (cities == null || cities.isEmpty()) {
                LocationUpdater.fetchCities(new LocationUpdater.CityListCallback() {
                    @Override
                    public void onCitiesLoaded(Status status, List<OutCitiesInfo> cities) {
                        // On failure the grid is left empty, and the next show tries the fetch
                        // again.
                        if (status.isSuccess()) {
                            populateCities(LocationUtils.flattenCities(cities));
                        }
                    }
                });
            } else {
                populateCities(LocationUtils.flattenCities(cities));
            }
        }
        // The popup opens at once, without waiting for an asynchronous fetch; the grid fills in
        // whenever the callback arrives.
        super.showAsDropDown(anchor);
    }

    /**
     * Ignores null or empty input, so an earlier grid survives. Otherwise it replaces the copy and
     * builds a new adapter that shares the popup's listener.
     */
    private void populateCities(List<OutCitiesInfo> cityList) {
        if (cityList != null && !cityList.isEmpty()) {
            cities = new ArrayList();
            cities.addAll(cityList);
            cityAdapter = new CityAdapter(activity);
            cityAdapter.cities = cities;
            cityAdapter.listener = listener;
            cityGrid.setAdapter(cityAdapter);
        }
    }

    @Override
    public final void dismiss() {
        // Every dismissal, including the base class's own calls to dismiss, is routed to
        // dismissNow.
        dismissNow();
    }

    public CityPopup(BaseActivity activity, CityPickListener listener) {
        super(activity);
        this.listener = listener;
    }

    /**
     * onCityPicked receives -1 as cityCode when the name cannot be matched or the city list could
     * not be loaded.
     */
    public interface CityPickListener {
        void onCitySelected(OutCitiesInfo city);
        void onCityPicked(String name, long cityCode);
    }
}
