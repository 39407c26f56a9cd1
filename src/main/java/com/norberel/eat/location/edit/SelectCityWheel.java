/*
 * A three-column picker for province, city and area, where each OutCitiesInfo's getList() gives
 * the next level down. setRecvCities fills the wheels from the first province and its first city.
 * When a wheel's selection changes, refreshChildren reloads the wheels below it, but a wheel being
 * scrolled defers this: onScrollingStarted sets that wheel's flag so onChanged ignores changes,
 * and onScrollingFinished clears it and refreshes once with the final item. A selected item is
 * drawn larger and darker, and each refresh notifies the changed wheel's adapter so the highlight
 * can follow.
 */
package com.norberel.eat.location.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norberel.eat.R;
import com.norberel.eat.location.domain.OutCitiesInfo;
import com.norberel.eat.location.locate.LocationUtils;
import com.norberel.eat.widget.wheel.OnWheelChangedListener;
import com.norberel.eat.widget.wheel.OnWheelScrollListener;
import com.norberel.eat.widget.wheel.WheelView;
import com.norberel.eat.widget.wheel.adapter.AbstractWheelAdapter;
import com.norberel.eat.widget.wheel.adapter.WheelViewAdapter;

import java.util.List;

public class SelectCityWheel extends LinearLayout implements OnWheelChangedListener,OnWheelScrollListener{
	
	private WheelView provinceWheel;
	private WheelView cityWheel;
	private WheelView areaWheel;
	private Context context;
	private List<OutCitiesInfo> cities;
	private OnCitySelectedListener listener;
	
	public SelectCityWheel(Context context) {
		this(context, null);
	}

	public SelectCityWheel(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * All three wheels are created here and this view listens to each of them; the handlers tell
	 * them apart by identity, so they must remain these same instances.
	 */
	public SelectCityWheel(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		provinceWheel = new WheelView(this.context);
		cityWheel = new WheelView(this.context);
		areaWheel = new WheelView(context);
		provinceWheel.setLayoutParams(createWheelParams());
		cityWheel.setLayoutParams(createWheelParams());
		areaWheel.setLayoutParams(createWheelParams());
		provinceWheel.setDrawShadows(false);
		cityWheel.setDrawShadows(false);
		areaWheel.setDrawShadows(false);
		provinceWheel.setWheelBackground(R.drawable.pca_wheel_bg);
		cityWheel.setWheelBackground(R.drawable.pca_wheel_bg);
		areaWheel.setWheelBackground(R.drawable.pca_wheel_bg);
		// Adding order fixes the columns left to right as province, city, area.
		addView(provinceWheel);
		addView(cityWheel);
		addView(areaWheel);
		provinceWheel.addChangingListener(this);
		provinceWheel.addScrollingListener(this);
		cityWheel.addChangingListener(this);
		cityWheel.addScrollingListener(this);
		areaWheel.addChangingListener(this);
		areaWheel.addScrollingListener(this);
	}
	
	public void setRecvCities(List<OutCitiesInfo> cities) {
		this.cities = cities;
		// A null list leaves every wheel's adapter as it was.
		if (null != cities) {
			provinceWheel.setViewAdapter(new CityWheelAdapter(context, provinceWheel, this.cities));
			// City and area adapters are replaced only when the first province and its first city
			// are non-null and the province has cities; otherwise those wheels keep their earlier
			// adapters.
			if (LocationUtils.hasCities(cities) && cities.size() > 0) {
				OutCitiesInfo province = cities.get(0);
				if (null != province) {
					List<OutCitiesInfo> pCities = province.getList();
					if (LocationUtils.hasCities(pCities) && pCities.size() > 0) {
						OutCitiesInfo firstCity = pCities.get(0);
						if (null != firstCity) {
							List<OutCitiesInfo>	areas = firstCity.getList();
							cityWheel.setViewAdapter(new CityWheelAdapter(context, cityWheel, pCities));
							// The area list may be null or empty, giving an adapter with 0 items,
							// so its current item is set only when areas exist.
							areaWheel.setViewAdapter(new CityWheelAdapter(context, areaWheel, areas));
							provinceWheel.setCurrentItem(0);
							cityWheel.setCurrentItem(0);
							if (LocationUtils.hasCities(areas) && areas.size() > 0) {
								areaWheel.setCurrentItem(0);
							}
						}
					}
				}
			}
		}
	}
	
	private static LinearLayout.LayoutParams createWheelParams() {
		// Width 0 with weight 1 makes the three wheels share the row equally; e.g. a 300px-wide
		// row gives each 100px.
		return new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
	}
	
	/**
	 * Declares no methods.
	 */
	public static interface OnCitySelectedListener {
	}
	
	/**
	 * Each adapter keeps its wheel so getItemView can compare an index with that wheel's current
	 * item.
	 */
	final class CityWheelAdapter extends AbstractWheelAdapter {
		
		List<OutCitiesInfo> cities;
		private WheelView wheel;
		
		private CityWheelAdapter(Context context, WheelView wheel) {
			super(context);
			this.wheel = wheel;
		}
		
		public CityWheelAdapter(Context context, WheelView wheel, List<OutCitiesInfo> cities) {
			this(context, wheel);
			this.cities = cities;
		}

		@Override
		public View getItemView(int index, View convertView, ViewGroup parent) {
			TextView tv = null;
			if (null == convertView) {
				convertView = LayoutInflater.from(context).inflate(
									R.layout.view_cities_pop_item, null);
			}
			tv = (TextView) convertView;
			int current = wheel.getCurrentItem();
			// The current item is drawn in color_333333 at size 16, others in color_999999 at 14;
			// e.g. with item 2 current, index 2 is large and index 1 small.
			if (index == current) {
				tv.setTextColor(context.getResources().getColor(R.color.color_333333));
				tv.setTextSize(16);
			} else {
				tv.setTextColor(context.getResources().getColor(R.color.color_999999));
				tv.setTextSize(14);
			}
			tv.setText(cities.get(index).getName());
			return tv;
		}

		@Override
		public int getItemsCount() {
			// A null list counts as 0 items, which lets a wheel hold a province or city that has
			// no children.
			return (cities == null ? 0 : cities.size());
		}

		@Override
		protected CharSequence getItemText(int index) {
			return cities.get(index).getName();
		}
		
	}
	
	@Override
	public final void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == provinceWheel) {
			// Changes during a drag are ignored here; onScrollingFinished refreshes once with the
			// final item.
			if (!provinceScrolling) {
				refreshChildren(wheel, newValue);
			}
		} else if (wheel == cityWheel) {
			if (!cityScrolling) {
				refreshChildren(wheel, newValue);
			}
		} else if (wheel == areaWheel) {
			// The area wheel has no wheel below it, so refreshing it only updates its own
			// highlight.
			if (!areaScrolling) {
				refreshChildren(wheel, newValue);
			}
		}
	}
	
	@Override
	public final void onScrollingStarted(WheelView wheel) {
		if (wheel == provinceWheel) {
			provinceScrolling = true;
		} else if (wheel == cityWheel) {
			cityScrolling = true;
		} else if (wheel == areaWheel) {
			areaScrolling = true;
		}
	}
	
	@Override
	public final void onScrollingFinished(WheelView wheel) {
		if (wheel == provinceWheel) {
			provinceScrolling = false;
			// The refresh uses the item the wheel settled on, since onChanged skipped every change
			// during the scroll.
			refreshChildren(wheel, provinceWheel.getCurrentItem());
		} else if (wheel == cityWheel) {
			cityScrolling = false;
			refreshChildren(wheel, cityWheel.getCurrentItem());
		} else if (wheel == areaWheel) {
			areaScrolling = false;
			refreshChildren(wheel, areaWheel.getCurrentItem());
		}
	}
	
	/**
	 * One flag per wheel, true between onScrollingStarted and onScrollingFinished.
	 */
	boolean provinceScrolling;
	boolean cityScrolling;
	boolean areaScrolling;
	
	private static CityWheelAdapter asCityAdapter(WheelViewAdapter adapter) {
		// Returns null for a null adapter or any adapter of another type.
		if (null == adapter || !(adapter instanceof CityWheelAdapter)) {
			return null;
		}
		return (CityWheelAdapter) adapter;
	}
	
	// Reloads the lower wheels after the selection of a wheel changed.
	private void refreshChildren(WheelView wheel, int newValue) {
		// On a province change the city wheel gets that province's cities and resets to 0. The
		// area wheel gets the first city's areas, which may be none.
		if (wheel == provinceWheel) {
			// cities must be non-null here, so setRecvCities must have run with a non-null list
			// first; e.g. choosing index 2 loads cities.get(2).getList() into the city wheel.
			OutCitiesInfo province = cities.get(newValue);
			if (null != province) {
				List<OutCitiesInfo> pCities = province.getList();
				// A null city list still gets an adapter, which reports 0 items.
				cityWheel.setViewAdapter(new CityWheelAdapter(context, cityWheel, pCities));
				cityWheel.setCurrentItem(0);
				OutCitiesInfo firstCity = (null != pCities && !pCities.isEmpty()) ? pCities.get(0) : null;
				List<OutCitiesInfo> areas = null;
				if (null != firstCity) {
					areas = firstCity.getList();
				}
				areaWheel.setViewAdapter(new CityWheelAdapter(context, areaWheel, areas));
				if (LocationUtils.hasCities(areas)) {
					areaWheel.setCurrentItem(0);
				}
			}
		} else if (wheel == cityWheel) {
			// The province comes from the province wheel's current item; its city list must be
			// non-null for this get.
			int pIndex = provinceWheel.getCurrentItem();
			OutCitiesInfo province = cities.get(pIndex);
			if (null != province) {
				List<OutCitiesInfo> pCities = province.getList();
				OutCitiesInfo city = pCities.get(newValue);
				if (null != city) {
					List<OutCitiesInfo> areas = city.getList();
					areaWheel.setViewAdapter(new CityWheelAdapter(context, areaWheel, areas));
					if (LocationUtils.hasCities(areas)) {
						areaWheel.setCurrentItem(0);
					}
				}
			}
		}
		// Notifies the changed wheel's adapter so its highlight can follow the new current item.
		CityWheelAdapter adapter = asCityAdapter(wheel.getViewAdapter());
		if (null != adapter) {
			adapter.notifyDataChanged();
		}
		if (null != listener) {
			OutCitiesInfo selectedP = null;
			OutCitiesInfo selectedC = null;
			OutCitiesInfo selectedA = null;
			if (provinceWheel != null && !provinceScrolling) {
				CityWheelAdapter provinceAdapter = asCityAdapter(provinceWheel.getViewAdapter());
				int currentItem = provinceWheel.getCurrentItem();
				if (null != provinceAdapter) {
					selectedP = provinceAdapter.cities.get(currentItem);
				}
			}
			if (cityWheel != null && !cityScrolling) {
				CityWheelAdapter cityAdapter = asCityAdapter(cityWheel.getViewAdapter());
				int currentItem = cityWheel.getCurrentItem();
				// Index checks guard against an empty or null city list, which gives 0 items.
				if (null != cityAdapter && currentItem >= 0 && currentItem < cityAdapter.getItemsCount()) {
					selectedC = cityAdapter.cities.get(currentItem);
				}
			}
			if (areaWheel != null && !areaScrolling) {
				CityWheelAdapter areaAdapter = asCityAdapter(areaWheel.getViewAdapter());
				int currentItem = areaWheel.getCurrentItem();
				if (null != areaAdapter && currentItem >= 0 && currentItem < areaAdapter.getItemsCount()) {
					selectedA = areaAdapter.cities.get(currentItem);
				}
			}
			if (provinceWheel != null && cityWheel != null && areaWheel != null) {
				provinceWheel.getCurrentItem();
				cityWheel.getCurrentItem();
				areaWheel.getCurrentItem();
			}
		}
		
	}

	public OnCitySelectedListener getListener() {
		return listener;
	}

	public void setListener(OnCitySelectedListener listener) {
		this.listener = listener;
	}

}
