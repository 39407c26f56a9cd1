/*
 * Builds a demo banner of five numbered, full-size TextViews with fixed colors, feeds them to a
 * BannerPager through an adapter that hands back the prebuilt views, and links a BannerIndicator
 * to that pager. A button on the same layout opens an order detail screen for a fixed order id
 * without expecting a result. The pager follows the fragment lifecycle: onResume resumes it,
 * onPause turns looping off, and releaseViews destroys it.
 */
package com.norberel.eat.qr.capture;

import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norberel.base.BaseFragment;
import com.norberel.eat.R;
import com.norberel.eat.global.gotoo.StartModules;
import com.norberel.eat.widget.banner.BannerAdapter;
import com.norberel.eat.widget.banner.BannerIndicator;
import com.norberel.eat.widget.banner.BannerPager;

import java.util.HashMap;

public class QrFrament extends BaseFragment 
{
	/**
	 * Set in onViewCreated, so the lifecycle callbacks below assume the view has been created.
	 */
	private BannerPager pager;
	private BannerIndicator indicator;
	
	@Override
	protected final View createContentView(LayoutInflater inflater, ViewGroup container) 
	{
		return inflater.inflate(R.layout.fragment_other, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		super.onViewCreated(view, savedInstanceState);
		
		pager = view.findViewById(R.id.auto_pager);
		indicator = view.findViewById(R.id.auto_pager_indicator);
		
		// Keys are page indices 0 to 4, and pageCount comes from this map's size, so textColors
		// needs an entry for every index; a missing key gives null, and unboxing it in
		// setTextColor throws.
		HashMap<Integer, Integer> bgColors = new HashMap<Integer, Integer>();
		bgColors.put(0, Color.WHITE);
		bgColors.put(1, Color.BLACK);
		bgColors.put(2, Color.BLUE);
		bgColors.put(3, Color.GRAY);
		bgColors.put(4, Color.GREEN);
		int pageCount = bgColors.size();
		
		HashMap<Integer, Integer> textColors = new HashMap<Integer, Integer>();
		textColors.put(0, Color.BLACK);
		textColors.put(1, Color.WHITE);
		textColors.put(2, Color.WHITE);
		textColors.put(3, Color.WHITE);
		textColors.put(4, Color.WHITE);
		
		SparseArray<TextView> views = new SparseArray<>();
		// Each page gets its index as text, for example page 2 shows "2" in white on blue.
		for (int i = 0; i < pageCount; i++) {
			TextView txv = new TextView(getActivity());
			txv.setText(String.valueOf(i));
			txv.setBackgroundColor(bgColors.get(i));
			txv.setTextSize(40f);
			txv.setTextColor(textColors.get(i));
			txv.setGravity(Gravity.CENTER);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			txv.setLayoutParams(lp);
			// Views are keyed by position and built once here; the adapter reuses these same
			// instances.
			views.put(i, txv);
		}
		
		pager.setAdapter(new PagerViewAdapter(views));
		indicator.setIndicatorWithPager(pager);
		// The indicator is sized from pageCount, so it has as many entries as the adapter has
		// views.
		indicator.setIndicatorSize(pageCount);
		indicator.setIndicatorDrawables();
		indicator.createIndicators();
		
		view.findViewById(R.id.btn_detail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The order id is a fixed literal, and REQUESTCODE_NORESULT means no
				// onActivityResult comes back.
				StartModules.startOrderDetail(getActivity(), StartModules.REQUESTCODE_NORESULT, 317337002213113856L);
			}
		});
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		pager.onResume();
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
		// Pausing only turns looping off; when the fragment becomes visible again, onResume calls
		// pager.onResume.
		pager.setLoop(false);
	}
	
	@Override
	protected final void releaseViews() 
	{
		pager.onDestroy();
	}
	
	final class PagerViewAdapter extends BannerAdapter<TextView>
	{
		public PagerViewAdapter(SparseArray<TextView> views) {
			super(views);
		}

		@Override
		protected final View createView(ViewGroup container, int position) 
		{
			// Adds the prebuilt TextView for this position to the container and returns that same
			// instance as the page.
			container.addView(views.get(position));
			return views.get(position);
		}
	}
}
