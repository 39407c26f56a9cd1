/*
 * Shows a Baidu MapView and forwards the activity's resume, pause and release steps to it, so the
 * map pauses and is destroyed along with the screen. mapView is assigned only in initLayout, so
 * these forwards depend on initLayout having run first.
 */
package com.norberel.eat.location;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.norberel.base.BaseActivity;
import com.norberel.eat.R;

public class MapActivity extends BaseActivity {

	private BaiduMap baiduMap;
	private MapView mapView;

	@Override
	protected final void initLayout() {
		setContentView(R.layout.activity_map);
		mapView = findViewById(R.id.mapview);
		baiduMap = mapView.getMap();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected final void releaseResources() {
		mapView.onDestroy();
	}
}
