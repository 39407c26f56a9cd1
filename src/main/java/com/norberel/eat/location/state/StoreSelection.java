/*
 * Lazily created singleton for the selected store, its city and coordinates, and the current
 * address and block. When the city name or city id is missing, it is filled on read from the other
 * through the cached city list. isStoreSelected needs both a non-negative store id and the
 * selected flag.
 */
package com.norberel.eat.location.state;

import android.text.TextUtils;

import com.norberel.eat.EatApplication;
import com.norberel.eat.location.domain.OutCitiesInfo;
import com.norberel.eat.location.locate.LocationUtils;

import java.util.List;

public final class StoreSelection {

	private static StoreSelection		ins	= null;

	public static synchronized StoreSelection getInstance() {
		if (ins == null) {
			ins = new StoreSelection();
		}

		return ins;
	}

	private StoreSelection() {

	}

	public long								storeId				= -1;
	public String								storeName;
	public long previousStoreId = -1;
	public boolean						storeSelected;

	/**
	 * Package-private; LocationUpdater.updateStore writes these.
	 */
	String								city; 								// 门店城市名称
	long cityId = -1; 						// 门店城市id

	double											latitude;
	double											longitude;

	boolean cityChanged;

	public String								address;
	public String                               block;

	public String getCity() {

		List<OutCitiesInfo> list = EatApplication.getInstance().appGlobal.cities;

		if (TextUtils.isEmpty(city) && list != null && !list.isEmpty()) {

			// -1 means the id is unknown, so no lookup is tried and city stays empty.
			if (cityId != -1) {
				city = LocationUtils.findCityName(list, cityId);
			}
		}
		return city;
	}

	public long getCityId() {
		List<OutCitiesInfo> list = EatApplication.getInstance().appGlobal.cities;
		// Searches the flattened city list; the result is cached, so once found it is not looked
		// up again.
		if (cityId == -1 && !TextUtils.isEmpty(city) && list != null
				&& !list.isEmpty()) {
			cityId = LocationUtils.findCityCode(
					LocationUtils.flattenCities(list), city);
		}
		return cityId;
	}

	public boolean isStoreSelected() { 
		return storeId > -1 && storeSelected;
	}

	public boolean hasAddress() {
		return !TextUtils.isEmpty(address);
	}
}
