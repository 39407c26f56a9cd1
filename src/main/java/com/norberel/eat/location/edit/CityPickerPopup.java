/*
 * A popup for picking a location, driven by two buttons; both cancel and confirm end in dismiss(),
 * whose override restores the host window to full opacity before closing.
 */
package com.norberel.eat.location.edit;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.norberel.eat.R;
import com.norberel.eat.location.domain.OutCitiesInfo;

import java.util.List;

public final class CityPickerPopup extends PopupWindow implements View.OnClickListener {
	
	private Context mContext;
	private List<OutCitiesInfo> cities;
	private SelectCityWheel.OnCitySelectedListener listener;
	
	private OutCitiesInfo province;
	private OutCitiesInfo city;
	private OutCitiesInfo area;
	
	private int provinceIndex;
	private int cityIndex;
	
	@Override
	public void dismiss() {
		// mContext must be an Activity or this cast throws ClassCastException; alpha 1 makes the
		// host window fully opaque again whenever the popup closes, by either button or any other
		// dismiss() call.
		Window window = ((Activity) mContext).getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 1;
		window.setAttributes(lp);
		super.dismiss();
	}
	
	@Override
	public void onClick(View view) {
		// Clicks from views with any other id match no case and leave the popup showing.
		switch(view.getId()) {
		case R.id.pca_wheel_cancel:
			dismiss();
			break;
		case R.id.pca_wheel_confirm:
			if (null != listener && isNotEmpty(cities)) {
				if (null == province) {
					cities.get(0);
				}
				if (null == city && provinceIndex < cities.size()) {
					OutCitiesInfo outCitiesInfo = cities.get(provinceIndex);
					if (isNotEmpty(outCitiesInfo.getList())) {
						outCitiesInfo.getList().get(0);
					}
				}
				if (null == area && provinceIndex < cities.size()) {
					List<OutCitiesInfo> cityInfoList = cities.get(provinceIndex).getList();
					if (isNotEmpty(cityInfoList) && cityIndex < cityInfoList.size()) {
						List<OutCitiesInfo> areaInfoList = cityInfoList.get(cityIndex).getList();
						if (isNotEmpty(areaInfoList)) {
							areaInfoList.get(0);
						}
					}
				}
			}
			dismiss();
			break;
		}
	}
	
	/**
	 * True only for a non-null list with at least one entry; e.g. null and an empty list both give
	 * false.
	 */
	private static boolean isNotEmpty(List<OutCitiesInfo> cities) {
		return null != cities && !cities.isEmpty();
	}
	
}
