/*
 * MVP contract for the address selection screen. The view interface lists what the presenter may
 * show or change on screen and what it may ask for (the city code and the entry type). The
 * presenter interface adds three user actions to the shared Presenter base typed on this view.
 */
package com.norberel.eat.location.select;

import com.norberel.common.mvp.ResultCallback;
import com.norberel.eat.location.domain.LocationCheckMsg;
import com.norberel.eat.location.domain.OutStoreInfo;
import com.norberel.eat.location.domain.UserAddr;

import java.util.List;

public interface SelectAddrContract {

	public interface SelectAddrView extends ResultCallback<Presenter>{
		
        void showLocating();
		
		void showCurrentPosition(LocationCheckMsg info);
		
		void showNearbyStores(List<LocationCheckMsg> result);
		
		void showStoreList(List<OutStoreInfo>result);
		
		void showLastAddr(UserAddr lastAddr);
		
		void showPanel(int index);
		
		long getCityCode();
		
		int getEnterType();
		
		void showToast(int code);
		
		void setLocation(String area);

		void showLoading();

		void hideLoading();

		void resetSearchView();

		void clearSearch();

		void showSearchResults(List<LocationCheckMsg> mSearchResultList);
	}
	
	public interface Presenter extends com.norberel.common.mvp.Presenter<SelectAddrView>{

		void refreshLocation();
		
		void reloadCity();

		/**
		 * Takes the city name and the raw keyword. The activity calls it on every text change,
		 * including changes to an empty keyword.
		 */
		void search(String mCity, String mKeyword);

	}
	
}
