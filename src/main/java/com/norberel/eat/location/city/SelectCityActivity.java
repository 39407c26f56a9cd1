/*
 * Shows a grid of selectable cities plus the device's located city, and returns the chosen name
 * and code to the caller as an activity result. The list comes from the app-wide cache when it has
 * entries, otherwise from a fetch, and is flattened by LocationUtils before display. A grid tap
 * reaches selectListener through the adapter, and a tap on the located city calls it directly.
 * Either callback builds the result intent and closes the screen.
 */
package com.norberel.eat.location.city;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.norberel.base.BaseActivity;
import com.norberel.eat.EatApplication;
import com.norberel.eat.R;
import com.norberel.eat.location.domain.OutCitiesInfo;
import com.norberel.eat.location.locate.LocationUtils;
import com.norberel.eat.location.select.search.CityPopup;
import com.norberel.eat.location.state.LocationUpdater;
import com.norberel.location.LocationClientHelper;

import java.util.ArrayList;
import java.util.List;

public class SelectCityActivity extends BaseActivity {
    private GridView cityGrid;
    private CityAdapter adapter;
    private List<OutCitiesInfo> cities;
    TextView currentCity;
    private View locationView;

    @Override
    protected void initLayout() {
        setContentView(R.layout.layout_select_city_pop);
        setTitle(R.string.select_city_title);
        cityGrid = findViewById(R.id.city_gridv);
        currentCity = findViewById(R.id.city_cur);
        locationView = findViewById(R.id.city_loc);
        // The located-city row appears only when a city name is known; while it is hidden its text
        // stays unset and its click handler cannot be used.
        String cityName = LocationClientHelper.getInstance().cityName;
        if (TextUtils.isEmpty(cityName)) {
            locationView.setVisibility(View.GONE);
        } else {
            locationView.setVisibility(View.VISIBLE);
            currentCity.setText(cityName);
        }
        // Cities load only if nothing is shown yet. A failed fetch leaves the grid empty with no
        // retry.
        if (cities == null || cities.isEmpty()) {
            List<OutCitiesInfo> resultList = EatApplication.getInstance().appGlobal.cities;
            if (resultList != null && !resultList.isEmpty()) {
                showCities(LocationUtils.flattenCities(resultList));
            } else {
                LocationUpdater.fetchCities((status, citiesData) -> {
                    if (status.isSuccess()) {
                        List<OutCitiesInfo> flattenedList = LocationUtils.flattenCities(citiesData);
                        showCities(flattenedList);
                    }
                });
            }
        }

        // The located city carries only a name, so its code is looked up in the cached city tree.
        // Without a cache it is looked up in freshly fetched data, and the result is passed on
        // with the name.
        currentCity.setOnClickListener(view -> {
            List<OutCitiesInfo> cachedCities = EatApplication.getInstance().appGlobal.cities;
            String selectedCity = currentCity.getText() == null ? "" : currentCity.getText().toString();
            if(selectListener != null && !TextUtils.isEmpty(selectedCity)){
                if(cachedCities != null && !cachedCities.isEmpty()){
                    long cityCode = LocationUtils.findCityCodeInAll(cachedCities, selectedCity);
                    selectListener.onCityPicked(selectedCity, cityCode);
                }else {
                    LocationUpdater.fetchCities((status, citiesData) -> {
                        // When the fetch fails or returns null data, the caller still gets the
                        // name, with -1 as the code.
                        long cityCode = (status.isSuccess() && citiesData != null)
                                ? LocationUtils.findCityCodeInAll(citiesData, selectedCity)
                                : -1;
                        selectListener.onCityPicked(selectedCity, cityCode);
                    });
                }
            }
        });
    }

    @Override
    protected void releaseResources() {

    }

    /**
     * Each call copies the list into a new field and builds a new adapter. A null or empty list
     * returns early and leaves whatever the grid already shows.
     */
    void showCities(List<OutCitiesInfo> outCitiesInfos) {
        if (outCitiesInfos == null || outCitiesInfos.isEmpty()) {
            return;
        }
        cities = new ArrayList<>();
        cities.addAll(outCitiesInfos);
        adapter = new CityAdapter(this);
        adapter.cities = cities;
        // selectListener is a field initializer, so it is already set when initLayout runs and the
        // adapter never gets a null listener from here.
        adapter.listener = selectListener;
        cityGrid.setAdapter(adapter);
    }

    /**
     * Both callbacks return RESULT_OK with "cityName" and "cityCode" extras. onCitySelected
     * ignores a null city and keeps the screen open.
     */
    CityPopup.CityPickListener selectListener = new CityPopup.CityPickListener() {
        @Override
        public void onCitySelected(OutCitiesInfo cityInfo) {
            if (cityInfo != null) {
                Intent intent = new Intent();
                intent.putExtra("cityName", cityInfo.getName());
                intent.putExtra("cityCode", cityInfo.getCode());
                setResult(Activity.RESULT_OK, intent);
                popBackStackOrFinish();
            }
        }

        @Override
        public void onCityPicked(String cityName, long cityCode) {
            Intent intent = new Intent();
            intent.putExtra("cityName", cityName);
            intent.putExtra("cityCode", cityCode);
            setResult(Activity.RESULT_OK, intent);
            popBackStackOrFinish();
        }
    };

}
