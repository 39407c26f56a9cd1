/*
 * Base screen that fixes the activity lifecycle around two subclass hooks. onCreate registers the
 * page visit, calls initLayout, then wires the header back button and, when enabled,
 * swipe-to-finish and gesture handling; onDestroy unregisters the visit and calls
 * releaseResources. The back key, the header button and a completed swipe all reach
 * popBackStackOrFinish, which pops fragments before finishing. A bound ViewPager limits swiping to
 * its first page, and onResume/onPause record analytics page timing.
 */
package com.norberel.base;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.norberel.common.activity.SwipeBackGestureListener;
import com.norberel.common.activity.TranslucentActivityHelper;
import com.norberel.common.analytics.Analytics;
import com.norberel.common.log.Logger;
import com.norberel.common.widget.LoadingDialog;
import com.norberel.common.widget.SlidingFinishLayout;
import com.norberel.eat.global.log.PageRegistry;

public abstract class BaseActivity extends AppCompatActivity {
	
	/**
	 * Set by bindViewPager; when that is called inside initLayout, onCreate applies the pager's
	 * current page to the sliding state.
	 */
	private ViewPager viewPager;
	/**
	 * Created in onCreate only when sliding or gestures are enabled and null otherwise, which the
	 * touch and page code checks.
	 */
	private SwipeBackGestureListener touchHelper;
	/**
	 * One reused toast, so a new message replaces the one on screen instead of queuing behind it.
	 */
	private Toast toast;
	private LoadingDialog loadingDialog;
	/**
	 * The same object is added in onCreate and removed in onDestroy, so both calls refer to this
	 * instance's own visit.
	 */
	private PageRegistry.PageVisit pageVisit = new PageRegistry.PageVisit();

	/**
	 * Init Layout
	 */
	protected abstract void initLayout();
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageVisit.pageName = getClass().getSimpleName();
		PageRegistry.getInstance().pageStack.add(pageVisit);
		// initLayout must set the content view here, because the header lookup and the sliding
		// setup below both read the views it creates.
		initLayout();
		View backBtn = findViewById(R.id.header_back);
		if (backBtn != null) {
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
		// Both switches are read after initLayout, so overrides may depend on state it sets; by
		// default only sliding is on.
		if (isSlidingEnabled() || isGestureEnabled()) {
			touchHelper = new SwipeBackGestureListener();
			SwipeBackGestureListener helper = touchHelper;
			helper.activity = this;
			if (isGestureEnabled()) {
				// The listener is also the detector's callback, so detected gestures reach the
				// object that holds the activity.
				helper.gestureDetector = new GestureDetector(this, helper);
			}
			if (isSlidingEnabled()) {
				helper.slidingFinishLayout = new SlidingFinishLayout(this);
				SlidingFinishLayout layout = helper.slidingFinishLayout;
				// move the window content into the sliding layout so the page can be swiped away
				Window window = layout.activity.getWindow();
				layout.decorView = (ViewGroup) window.getDecorView();
				// Color 0 is fully transparent ARGB; clearing both the window and decor
				// backgrounds leaves only the page content drawn while it slides.
				window.setBackgroundDrawable(new ColorDrawable(0));
				layout.decorView.setBackgroundColor(0);
				layout.contentView = layout.decorView.getChildAt(0);
				layout.decorView.removeView(layout.contentView);
				layout.addView(layout.contentView);
				layout.decorView.addView(layout);
				TranslucentActivityHelper.makeTranslucent(layout.activity);
				helper.slidingFinishLayout.setEnableSliding(true);
				helper.slidingFinishLayout.setOnSlidingFinishListener(new SlidingFinishLayout.OnSlidingFinishListener() {
					@Override
					public void onSlidingFinish() {
						onBackPressed();
					}
				});
			}
			// Sliding was just enabled and is narrowed here to page 0; for example, a pager that
			// opens on page 2 starts with sliding off.
			if (viewPager != null) {
				updateSlidingForPage(viewPager.getCurrentItem());
			}
		}
		logDebug(" baseacttag onCreate [" + this + "]");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onPageStart(this, this.getClass().getSimpleName());
		Analytics.onPageStart(this, "PageEvent");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPageEnd(this, this.getClass().getSimpleName());
		Analytics.onPageEnd(this, "PageEvent");
	}

	/**
	 * Release resources, such as Views
	 */
	protected abstract void releaseResources();

	@Override
	protected final void onDestroy() {
		super.onDestroy();
		PageRegistry.getInstance().pageStack.remove(pageVisit);
		// Subclass cleanup runs after the framework's onDestroy and after the visit is
		// unregistered.
		releaseResources();
		logDebug(" baseacttag onDestroy [" + this + "]");
	}

	@Override
	public void onBackPressed() {
		// Routes back presses to popBackStackOrFinish so fragment entries are popped first; the
		// header button and the swipe-finish listener also call this method.
		popBackStackOrFinish();
	}
	
    public final void addFragment(Fragment target, int resId) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(resId, target);
        // tag is always null here, so every added fragment is pushed onto the back stack.
        String tag = null;
        if (TextUtils.isEmpty(tag)) {
            ft.addToBackStack(null);
        }
        // Allowing state loss lets the call run after onSaveInstanceState, at the cost that the
        // change may be lost if the activity is restored.
        ft.commitAllowingStateLoss();
    }
    
    /**
     * replace the top fragment;
     */
    public final void replaceFragment(Fragment target, int resId) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(resId, target);
        ft.commitAllowingStateLoss();
    }
    
	public void popBackStackOrFinish() {
		FragmentManager fm = getSupportFragmentManager();
		// The last entry is never popped: with 2 entries back pops to 1, and with 1 or 0 the
		// activity finishes.
		if (fm.getBackStackEntryCount() > 1) {
			fm.popBackStack();
		} else {
			finishActivity();
		}
	}

	/**
	 * finish this Activity
	 */
	public void finishActivity() {
		finish();
	}
	
	/**
	 * Show Loading Dialog
	 */
	public final void showLoadingDialog() {
		// The dialog is created lazily once and reused; nothing is shown once the activity is
		// finishing.
		if (!isFinishing()) {
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(this);
			}
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
		}
	}

	/**
	 * Cancel Loading Dialog
	 */
	public final void hideLoadingDialog() {
		if (loadingDialog != null) {
			// Only dismissed while the activity is not finishing.
			if (!isFinishing() && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	}

	/**
	 * Show the Toast
	 * 
	 * @param textResId
	 */
	public void showToast(int textResId) {
		showToast(getString(textResId));
	}

	/**
	 * Show the Toast
	 * 
	 * @param resText
	 */
	public void showToast(String resText) {
		if (toast == null) {
			toast = Toast.makeText(this, resText, Toast.LENGTH_LONG);
		} else {
			// Cancelling the old toast hides it at once, so the new text shows immediately.
			toast.cancel();
		}
		toast.setText(resText);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}
	
	protected final void logInfo(String msg) {
		Logger.i(getClass().getSimpleName(), msg);
	}

	protected final void logDebug(String msg) {
		Logger.d(getClass().getSimpleName(), msg);
	}

	public final void setTitle(String title) {
		TextView titleView = findViewById(R.id.header_title);
		if (titleView != null) {
			titleView.setText(title);
		}
	}
	
	@Override
	public void setTitle(int res) {
	    setTitle(getString(res));
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent me) {
		boolean b = false;
		// The gesture detector sees each event first; when it consumes one by returning true, the
		// view hierarchy never receives that event.
		if (touchHelper != null && isGestureEnabled()) {
			if (touchHelper.gestureDetector != null) {
				b = touchHelper.gestureDetector.onTouchEvent(me);
			}
		}
		if (!b) {
			b = super.dispatchTouchEvent(me);
		}
		return b;
	}

	/**
	 * Override to turn off swipe-to-finish; it is read in onCreate, so later changes have no
	 * effect.
	 */
	public boolean isSlidingEnabled() {
	    return true;
	}
	
	/**
	 * Off by default; onCreate builds the detector only when this is true, and dispatchTouchEvent
	 * checks it again for every event.
	 */
	public boolean isGestureEnabled() {
	    return false;
	}
	
	private void updateSlidingForPage(int pageIndex) {
		if (touchHelper != null) {
			if (touchHelper.slidingFinishLayout != null) {
				// Sliding is allowed only on the first page: page 0 enables it, page 1 or later
				// disables it.
				touchHelper.slidingFinishLayout.setEnableSliding(pageIndex == 0);
			}
		}
	}
	
	protected final void bindViewPager(ViewPager pager) {
		viewPager = pager;
		// After binding, each page selection updates sliding; the listener is never removed.
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				updateSlidingForPage(position);
			}
		});
	}
	
	public final void trackEvent(String ev) {
		// Events are sent with the application context, not the activity.
		Analytics.onEvent(getApplication(), ev);
	}
	public final void trackEventWithLabel(String ev, String label) {
		Analytics.onEvent(getApplication(), ev, label);
	}
	public final void trackEventWithAttrs(String ev, String pName, String pValue,
			String tag) {
		Analytics.onEventWithKeyValue(getApplication(), ev, pName, pValue, tag);
	}
}
