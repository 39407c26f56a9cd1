/*
 * Full-screen splash screen holding a ViewPager with one SplashFragment, set as the only page
 * (index 0 of max 1) in timed-startup mode. A BannerIndicator view is also looked up from the
 * layout. Sliding is turned off for this screen.
 */
package com.norberel.eat.entry.splash;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;

import com.norberel.base.BaseActivity;
import com.norberel.common.util.DeviceInfo;
import com.norberel.common.util.UiUtils;
import com.norberel.eat.R;
import com.norberel.eat.personal.dialog.PrefsUtils;
import com.norberel.eat.widget.banner.BannerIndicator;
import com.norberel.eat.widget.tab.FragmentTabAdapter;

public class SplashActivity extends BaseActivity {

    private ViewPager pager;
    private BannerIndicator indicator;

    @Override
    protected final void initLayout() {
        UiUtils.setFullScreen(this);

        setContentView(R.layout.activity_splash);

        pager = findViewById(R.id.splash_pager);
        indicator = findViewById(R.id.splash_pager_indicator);

        SharedPreferences prefs = PrefsUtils.getPreferences(this, "splash");

        prefs.getInt("startup", 0);
        prefs.getInt("version", 0);

        SparseArray<Fragment> fragments = new SparseArray<>();
        DeviceInfo.getVersionCode(getApplicationContext());

        Bundle args = new Bundle();
        args.putInt("index", 0);
        args.putInt("max", 1);
        // startup 1 makes the fragment hide its button and leave after a delay instead of showing
        // welcome pages.
        args.putInt("startup", 1);
        SplashFragment split = new SplashFragment();
        split.setArguments(args);
        // Keyed by the current size, so pages get keys 0, 1, 2 in insertion order; here the only
        // key is 0.
        fragments.put(fragments.size(), split);

        pager.setAdapter(new FragmentTabAdapter(getSupportFragmentManager(), fragments));

    }

    @Override
    protected final void releaseResources() {

    }

    @Override
    public final boolean isSlidingEnabled() {
        return false;
    }
}
