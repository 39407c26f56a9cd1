/*
 * Base fragment that mirrors BaseActivity. onCreateView and onDestroyView are final and hand off
 * to createContentView and releaseViews, onViewCreated wires the header back button to
 * popBackStackOrFinish, and onResume/onPause record analytics page timing. Loading-dialog and
 * event-tracking calls are forwarded to the host, which must be a BaseActivity, since these
 * methods cast getActivity() to it and the cast would throw otherwise.
 */
package com.norberel.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norberel.common.analytics.Analytics;
import com.norberel.common.log.Logger;

public abstract class BaseFragment extends Fragment {
	
	/**
	 * @param inflater the LayoutInflater object
	 */
	protected abstract View createContentView(LayoutInflater inflater,
			ViewGroup container);

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		logDebug(" baseacttag frgt onCreateView [" + this + "]");
		// The returned view becomes the fragment's root, which onViewCreated and setTitle search.
		return createContentView(inflater, container);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Analytics.onPageStart(getContext(), this.getClass().getSimpleName());
		Analytics.onPageStart(getContext(), "PageEvent");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Analytics.onPageEnd(getContext(), this.getClass().getSimpleName());
		Analytics.onPageEnd(getContext(), "PageEvent");
	}
	/**
	 * Release views in the fragment
	 */
	protected abstract void releaseViews();

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		// releaseViews runs after the framework's onDestroyView; the fragment may still live on
		// and create a new view later.
		releaseViews();
		logDebug(" baseacttag frgt onDestroyView [" + this + "]");
	}
	/**
     * Puts a child fragment into the given container.
     */
    public final void replaceChildFragment(Fragment target, int resId) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(resId, target);
        ft.commitAllowingStateLoss();
    }

	public final void popBackStackOrFinish() {
		// Uses the manager this fragment belongs to, with the same rule as the activity: more than
		// one entry pops, otherwise the host activity finishes.
		FragmentManager fm = getFragmentManager();
		if (fm.getBackStackEntryCount() > 1) {
			fm.popBackStack();
		} else {
			getActivity().finish();
		}
	}
    
    /**
     * 显示loading
     */
    protected final void showLoadingDialog() {
    	BaseActivity act = (BaseActivity) getActivity();
        if (act != null && !act.isFinishing()) {
            // Only forwarded while added, so a fragment that is not attached to the activity does
            // not show the shared dialog.
            if (isAdded()) {
                act.showLoadingDialog();
            }
        } else {
            // Logged both when the activity is missing and when it is already finishing.
            logError(" act is null ");
        }
    }
    
    /**
     * 隐藏loading
     */
    protected final void hideLoadingDialog() {
    	BaseActivity act = (BaseActivity) getActivity();
        if (act != null && !act.isFinishing()) {
            if (isAdded()) {
                act.hideLoadingDialog();
            }
        } else {
            logError(" act is null ");
        }
    }
    
	public final void logInfo(String msg) {
		Logger.i(getClass().getSimpleName(), msg);
	}

	private void logDebug(String msg) {
		Logger.d(getClass().getSimpleName(), msg);
	}

	protected final void logError(String msg) {
		Logger.e(getClass().getSimpleName(), msg);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Subclasses that override this must call super, or the back button stays unwired.
		super.onViewCreated(view, savedInstanceState);
		View backBtn = view.findViewById(R.id.header_back);
		if (backBtn != null) {
			backBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					popBackStackOrFinish();
				}
			});
		}
	}

	public void setTitle(String title) {
		// getView() is null before onCreateView returns and after the view is destroyed; a title
		// set then is dropped.
		View view = getView();
		if (view != null) {
			TextView titleView = view.findViewById(R.id.header_title);
			if (titleView != null) {
				titleView.setText(title);
			}
		}
	}

	public final void setTitle(int title) {
		setTitle(getString(title));
	}
	
    public final void trackEvent(String event) {
        // The event is dropped without logging when the fragment is detached.
        BaseActivity act = (BaseActivity) getActivity();
        if (act != null) {
            act.trackEvent(event);
        }
    }
    
    public final void trackEventWithLabel(String event, String label) {
        BaseActivity act = (BaseActivity) getActivity();
        if (act != null) {
            act.trackEventWithLabel(event, label);
        }
    }
    
    public final void trackEventWithAttrs(String ev, String pName, String pValue,
            String tag) {
        BaseActivity act = (BaseActivity) getActivity();
        if (act != null) {
            act.trackEventWithAttrs(ev, pName, pValue, tag);
        }
    }
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// Adds the added and hidden state, which the lifecycle debug logs print through this.
		sb.append(super.toString()).append(", [ isAdd = ").append(isAdded())
				.append(", isHidden = ").append(isHidden()).append(" ]");
		return sb.toString();
	}
	
}
