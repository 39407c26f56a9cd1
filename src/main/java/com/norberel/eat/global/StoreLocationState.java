/*
 * Holds selection state for the store picker: the chosen city and store positions, cart and coupon
 * counts, the current store and the loaded city list, all initialised empty.
 */
package com.norberel.eat.global;

import com.norberel.eat.location.domain.OutCitiesInfo;
import com.norberel.eat.location.domain.OutStoreInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 门店城市列表和当前门店缓存
 *
 */
public final class StoreLocationState {

	public int selectedCityPos, selectedStorePos;
	// 购物车件数, 优惠券数量
	public int cartCount, couponCount;
	private OutStoreInfo currentStore = new OutStoreInfo();
	// 城市列表
	public List<OutCitiesInfo> cities = new ArrayList<>();

}
