/*
 * MainActivity is the app's main screen: a bottom bar of five tabs (home, categories, scan, cart,
 * personal) over one fragment container. Tab clicks and GoShoppingEvent go through setCurrentTab,
 * which creates each tab fragment once, shows it, hides the others and posts a tab event when a
 * fragment is shown again. The activity also decides when to start locating the user or loading a
 * store, through a BDLocationManager that it creates on demand and shares with the tab fragments
 * as its callback. It chains the upgrade dialog, the novice-gift login prompt and the address
 * picker through one-shot flags and the shared gift-dismiss listener. It turns EventBus events
 * into the cart badge and the coupon dot, and routes scan results by URL scheme and host.
 */
package com.norberel.eat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.norberel.base.BaseActivity;
import com.norberel.base.BaseFragment;
import com.norberel.common.analytics.Analytics;
import com.norberel.common.log.Logger;
import com.norberel.common.util.NetworkUtils;
import com.norberel.common.util.ToastUtils;
import com.norberel.common.util.UiUtils;
import com.norberel.eat.global.HostConfig;
import com.norberel.eat.global.appstate.LaunchStats;
import com.norberel.eat.global.appstate.path.PathTracker;
import com.norberel.eat.global.debugconfig.DevConfigPanel;
import com.norberel.eat.global.event.AppTabEvent;
import com.norberel.eat.global.event.CartTabEvent;
import com.norberel.eat.global.event.CategoryTabEvent;
import com.norberel.eat.global.event.Counter;
import com.norberel.eat.global.event.CouponDotEvent;
import com.norberel.eat.global.event.GoShoppingEvent;
import com.norberel.eat.global.event.HomeTabEvent;
import com.norberel.eat.global.event.LoginEvent;
import com.norberel.eat.global.event.PersonalTabEvent;
import com.norberel.eat.global.event.TokenExpiredEvent;
import com.norberel.eat.global.event.UpgradeInfoHolder;
import com.norberel.eat.global.event.Validity;
import com.norberel.eat.global.gotoo.StartModules;
import com.norberel.eat.global.imagemgr.ImageCacheManager;
import com.norberel.eat.global.request.AppInitializer;
import com.norberel.eat.global.request.CartProcessor;
import com.norberel.eat.home.HomeFrament;
import com.norberel.eat.home.domain.OutUpgradeInfo;
import com.norberel.eat.location.manager.BDLocationManager;
import com.norberel.eat.location.manager.BdLocationReceiver;
import com.norberel.eat.location.state.StoreSelection;
import com.norberel.eat.personal.PersonalFragment;
import com.norberel.eat.personal.dialog.NewGiftHelper;
import com.norberel.eat.personal.dialog.UpgradeHelper;
import com.norberel.eat.personal.domain.User;
import com.norberel.eat.personal.gift.NoviceGiftDialog;
import com.norberel.eat.personal.gift.DismissDialogTask;
import com.norberel.eat.qr.QrResultActivity;
import com.norberel.eat.qr.scan.UrlParamParser;
import com.norberel.eat.store.category.CategoryFrament;
import com.norberel.eat.store.orderfill.orderfood.FillOrderFoodActivity;
import com.norberel.eat.store.params.BaseResult.OrderStoreResult;
import com.norberel.eat.store.shopcart.ShoppingCartFragment;
import com.norberel.eat.widget.web.params.WebViewArgs;
import com.norberel.location.LocationClientHelper;
import com.norberel.zxing.activity.QrActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private BDLocationManager locationManager;
    private View appTab, appTabImage, categoriesTab, cartTab, cartTabText, personalRedDot, homeTab, personalTab;
    /**
     * Tab index now shown (0 home, 1 categories, 2 scan, 3 cart, 4 personal). It starts at -1 so
     * the first setCurrentTab(0) is not taken for a reselect.
     */
    private int currentTab = -1;
    /**
     * Stays false until the first onResume on a location-aware tab. Until then setCurrentTab does
     * not refresh location, so at launch the refresh comes from onResume alone and not from both
     * initLayout and onResume.
     */
    private boolean tabSwitched = false;

    private HomeFrament homeFragment;
    private CategoryFrament categoryFragment;
    private ShoppingCartFragment cartFragment;
    private PersonalFragment personalFragment;

    private DrawerLayout drawerLayout;
    private View configView;
    private ImageCacheManager imageManager;

    /**
     * Set in initLayout so the first onResume after creation keeps the PathTracker path. Every
     * later resume clears it.
     */
    private boolean skipResumeCheck = false;

    /**
     * Time of the last back press that only showed the exit toast. Starting at 0 means the first
     * press always falls outside the 2000 ms window.
     */
    private long lastBackPressTime = 0;

    private UrlParamParser qrHandler;

    /**
     * upgradePrompted and loginPrompted make each dialog show at most once per activity.
     * loginPending records that the login/gift prompt is due, and showLoginPrompt waits on it.
     */
    private boolean upgradePrompted = false, loginPrompted = false, loginPending = false;

    /**
     * Shared dismiss listener for the gift, upgrade and login prompt dialogs. When one closes, the
     * address picker is marked pending and shown, so the picker comes after those dialogs.
     */
    NoviceGiftDialog.OnGiftDismissListener noviceGiftListener = new NoviceGiftDialog.OnGiftDismissListener() {
        @Override
        public final void onGiftDismissed() {
            if (locationManager != null) {
                locationManager.pickerPending = true;
                locationManager.showAddrPicker();
            }
        }
    };

    @Override
    protected final void initLayout() {
        // This runs before the first onResume, so that resume skips clearing the path tracker.
        skipResumeCheck = true;

        UiUtils.getInstance();
        if (this != null) {
            // Caches the application context, screen size, density and density-scaled alpha values
            // in UiUtils statics so other code can read them without a Context.
            UiUtils.mContext = getApplicationContext();
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            UiUtils.screenWidth = metrics.widthPixels;
            UiUtils.screenHeight = metrics.heightPixels;
            UiUtils.scale = metrics.density;
            UiUtils.defaultAlpha = (int) (UiUtils.DEFAULT_ALPHA_DP * UiUtils.scale);
            UiUtils.maxAlpha = (int) (UiUtils.MAX_ALPHA_DP * UiUtils.scale);
            // 屏幕对角线尺寸（英寸）
            double diagonalInches = Math.sqrt(Math.pow(UiUtils.screenWidth, 2.0) + Math.pow(UiUtils.screenHeight, 2.0)) / (160.0F * UiUtils.scale);
            UiUtils.flagTwo = false;
            // Diagonal in inches is the pixel diagonal over 160 × density. For example, 1080×1920
            // at density 3.0 gives about 2202.9 / 480 ≈ 4.59, so both flags are false. 1600×2560
            // at density 2.0 gives about 3018.9 / 320 ≈ 9.43, so flagOne (≥ 7) and flagTwo (≥ 8)
            // are both true.
            UiUtils.flagOne = diagonalInches >= 7.0;
            if (diagonalInches >= 8.0) {
                UiUtils.flagTwo = true;
            }
            UiUtils.ratio = diagonalInches;
        }

        // Marks the start of launch timing; onResume later calls logLaunchTime.
        LaunchStats.markLaunchStart();
        LaunchStats.logMemoryInfo(this);
        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.main_root);
        configView = findViewById(R.id.main_norberel_config);

        homeTab = findViewById(R.id.tab_home);
        homeTab.setOnClickListener(this);
        categoriesTab = findViewById(R.id.tab_categories);
        categoriesTab.setOnClickListener(this);
        appTab = findViewById(R.id.tab_app);
        appTabImage = findViewById(R.id.tab_app_img);
        appTab.setOnClickListener(this);
        cartTab = findViewById(R.id.tab_cart);
        cartTab.setOnClickListener(this);
        personalTab = findViewById(R.id.tab_personal);
        personalTab.setOnClickListener(this);
        cartTabText = findViewById(R.id.tab_cart_text);
        personalRedDot = findViewById(R.id.tab_personal_redot);

        // In release builds the drawer holding the config panel is locked closed, so it cannot be
        // opened. In debug builds the panel's views are wired to a DevConfigPanel instead.
        if (!HostConfig.DEBUG) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            DevConfigPanel devConfigImpl = new DevConfigPanel(this);
            View panelView = configView;
            devConfigImpl.rootView = panelView;
            devConfigImpl.storeIdText = (TextView) panelView.findViewById(R.id.confit_storeId);
            devConfigImpl.hostText = (TextView) panelView.findViewById(R.id.confit_buildTime);
            devConfigImpl.extraButton = panelView.findViewById(R.id.confit_test);
            devConfigImpl.devButton = panelView.findViewById(R.id.config_dev);
            devConfigImpl.testButton = panelView.findViewById(R.id.config_test);
            devConfigImpl.onlineButton = panelView.findViewById(R.id.config_online);
            devConfigImpl.onlinePreButton = panelView.findViewById(R.id.config_onlinepre);
            devConfigImpl.test2Button = panelView.findViewById(R.id.config_test2);
            devConfigImpl.hostText.setText("打包时间：" + devConfigImpl.getBuildTime());
            devConfigImpl.storeIdText.setOnClickListener(devConfigImpl);
            devConfigImpl.extraButton.setOnClickListener(devConfigImpl);
            devConfigImpl.devButton.setOnClickListener(devConfigImpl);
            devConfigImpl.testButton.setOnClickListener(devConfigImpl);
            devConfigImpl.onlineButton.setOnClickListener(devConfigImpl);
            devConfigImpl.onlinePreButton.setOnClickListener(devConfigImpl);
            devConfigImpl.test2Button.setOnClickListener(devConfigImpl);
            int defaultEnv = DevConfigPanel.defaultHostPos;
            // Inside this branch HostConfig.DEBUG is true, so the saved host position is always
            // the one applied and defaultHostPos is not reached.
            devConfigImpl.switchHost(HostConfig.DEBUG ? devConfigImpl.getSavedHostPos() : defaultEnv, false);
        }

        // Created here so the upgrade and gift callbacks, which set flags on it, find a manager in
        // place.
        ensureLocationManager();
        imageManager = new ImageCacheManager();
        // Starts an image cache refresh with a null argument and false; this class calls nothing
        // else on imageManager until releaseResources cancels it.
        imageManager.refreshCache(null, false);

        // Opens the home tab. tabSwitched is still false, so no location refresh happens here.
        setCurrentTab(0);

        Intent intent = getIntent();
        if (intent != null) {
            // Only when the launching intent carries this extra. An OutUpgradeInfo opens the
            // upgrade dialog. A null or other value instead marks the login prompt as due and
            // shows it now if a store is already chosen. Otherwise a later Validity event shows
            // it.
            if (intent.hasExtra("key_upgrade_info")) {
                Serializable outUpgradeInfo = intent.getSerializableExtra("key_upgrade_info");
                if (outUpgradeInfo != null && outUpgradeInfo instanceof OutUpgradeInfo) {
                    showUpgradeDialog((OutUpgradeInfo) outUpgradeInfo);
                } else {
                    loginPending = true;
                    if (StoreSelection.getInstance().isStoreSelected()) {
                        showLoginPrompt();
                    }
                }
            }
        }

        // Starts app-wide initialization logic after the tabs and location manager exist.
        new AppInitializer().initLogic();

        // Registers after the views exist, because handlers such as setPersonalCouponRedot and
        // updateCartBadge touch them. releaseResources unregisters.
        EventBus.getDefault().register(this);
        logInfo(" getNetWrokState = " + NetworkUtils.getNetworkState(MainActivity.this));
    }

    /**
     * 根据Tab的位置来初始化不同的Fragment
     */
    private void setCurrentTab(int tag) {
        // Reselecting the current tab only posts its tab event, so the fragment can react, for
        // example by refreshing, without a new transaction.
        if (currentTab == tag) {
            postTabEvent(tag);
            return;
        }

        BaseFragment currentFragment = null;
        // Each fragment is created lazily and kept in its field, so switching back reuses the same
        // instance and its state.
        switch (tag) {
            case 0:
                if (homeFragment == null) {
                    homeFragment = new HomeFrament();
                    homeFragment.mainView = cartTabText;
                }
                currentFragment = homeFragment;
                break;
            case 1:
                if (categoryFragment == null) {
                    categoryFragment = new CategoryFrament();
                }
                currentFragment = categoryFragment;
                break;
            // Tab 2 has no fragment. onClick returns before reaching setCurrentTab for the scan
            // tab, and no other caller here passes 2.
            case 2:
                // Not used.
                break;
            case 3:
                if (cartFragment == null) {
                    cartFragment = new ShoppingCartFragment();
                    Bundle argbundle = new Bundle();
                    argbundle.putBoolean("isShowback", false);
                    argbundle.putBoolean("isFullscreen", false);
                    cartFragment.setArguments(argbundle);
                }
                currentFragment = cartFragment;
                break;
            case 4:
                if (personalFragment == null) {
                    personalFragment = new PersonalFragment();
                }
                currentFragment = personalFragment;
                trackEvent("MyPage");
                break;
            // Any other index falls back to the home fragment. updateTabSelection, however, still
            // receives the raw index.
            default:
                if (homeFragment == null) {
                    homeFragment = new HomeFrament();
                    homeFragment.mainView = cartTabText;
                }
                currentFragment = homeFragment;
                break;
        }

        logInfo(" switchFragment, f = " + currentFragment);

        // Read before the transaction. A fragment added for the first time gets no tab event; only
        // a fragment being shown again does.
        boolean alreadyAdded = currentFragment.isAdded();
        switchFragment(currentFragment);
        if (alreadyAdded) {
            postTabEvent(tag);
        }
        // Selection state and currentTab are updated after the switch. refreshLocation below then
        // reads the new currentTab to pick its callback.
        updateTabSelection(tag);
        currentTab = tag;

        // The personal and scan tabs do not depend on location, so switching to them never starts
        // a location or store request.
        if (tabSwitched && tag != 4 && tag != 2) {
            refreshLocation();
        }
    }

    private void refreshLocation() {
        ensureLocationManager();
        // Points the manager's callback at the visible tab's fragment. For tabs 2 and 4 the
        // previous callback is left in place, but neither caller here refreshes on those tabs.
        if (currentTab == 0) {
            locationManager.callback = homeFragment;
        } else if (currentTab == 1) {
            locationManager.callback = categoryFragment;
        } else if (currentTab == 3) {
            locationManager.callback = cartFragment;
        }
        BDLocationManager manager = locationManager;
        // No store chosen yet. Either manage the address picker or find a store from the user's
        // position.
        if (!StoreSelection.getInstance().isStoreSelected()) {
            // A picker exists and storeId is still -1. A logged-in user sees it only if
            // pickerPending was set by a dismissed dialog. A logged-out user has it hidden and
            // dropped, so the next refresh goes down the locating path.
            if (manager.addrPicker != null && StoreSelection.getInstance().storeId == -1L) {
                if (User.getInstance().isLogin()) {
                    if (manager.pickerPending) {
                        manager.addrPicker.show();
                    }
                } else {
                    manager.addrPicker.hide();
                    manager.addrPicker = null;
                }
            } else {
                // Dropping the picker here means any later picker must be rebuilt by the manager.
                manager.addrPicker = null;
                LatLng latLng = BDLocationManager.currentLatLng();
                // With no cached position, start a location request with a loading view. With one,
                // ask for the nearest store directly.
                if (latLng == null) {
                    Logger.v("BDLocationManager", " case locationstore onReceiveLocation start");
                    manager.showLoading();
                    manager.locating = true;
                    manager.startTime = System.currentTimeMillis();
                    manager.locationClient = LocationClientHelper.getInstance();
                    Logger.v("BDLocationManager", "loc is started :" + manager.locationClient.locationClient.isStarted());
                    // 定位超时
                    manager.handler.removeMessages(1);
                    // Removing message 1 first keeps a single pending timeout. Repeated refreshes
                    // restart the 10000 ms window instead of stacking timers.
                    manager.handler.sendEmptyMessageDelayed(1, 10000L);
                    manager.locationListener = new BdLocationReceiver(manager);
                    Logger.v("BDLocationManager", "loc is started :" + manager.locationClient.locationClient.isStarted());
                    manager.locationClient.registerLocationListener(manager.locationListener);
                    Logger.v("BDLocationManager", "loc is started :" + manager.locationClient.locationClient.isStarted());
                    // The listener is registered before the request is started, so the first
                    // location fix is delivered to it.
                    manager.locationClient.startOrRequestLocation();
                } else {
                    Logger.v("BDLocationManager", "case locationstore hasLatLng pullStore");
                    manager.requestStore(latLng.latitude, latLng.longitude);
                }
            }
        } else {
            // A store is already chosen, so any visible picker is hidden and the current tab is
            // told that location is done.
            if (manager.addrPicker != null && manager.addrPicker.isShowing()) {
                manager.addrPicker.hide();
            }
            // callback can still be null, for example when refreshLocation runs while the personal
            // tab is shown before any location-aware tab has been visited.
            if (manager.callback != null) {
                manager.callback.onLocated();
            }
        }
    }

    /**
     * Lazily creates the one manager this activity uses. Every path that touches locationManager
     * calls this first, except releaseResources and the gift listener, which null-check it.
     */
    private void ensureLocationManager() {
        if (locationManager == null) {
            locationManager = BDLocationManager.newInstance(MainActivity.this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume on a location-aware tab re-checks location and store. It also arms
        // tabSwitched so that later tab switches refresh as well.
        if (currentTab != 4 && currentTab != 2) {
            refreshLocation();
            tabSwitched = true;
        }
        LaunchStats.logLaunchTime();
        // The flag is consumed on the first resume; any resume after that clears the navigation
        // path.
        if (skipResumeCheck) {
            skipResumeCheck = false;
        } else {
            PathTracker.getInstance().clear();
        }
    }

    /**
     * Maps a tab index to its event type. Indices outside 0–4 post nothing.
     */
    private static void postTabEvent(int tag) {
        if (tag == 0)
            EventBus.getDefault().post(new HomeTabEvent());
        else if (tag == 1)
            EventBus.getDefault().post(new CategoryTabEvent());
        else if (tag == 2)
            EventBus.getDefault().post(new AppTabEvent());
        else if (tag == 3)
            EventBus.getDefault().post(new CartTabEvent());
        else if (tag == 4)
            EventBus.getDefault().post(new PersonalTabEvent());
    }

    /**
     * 切换Fragment
     */
    private void switchFragment(BaseFragment transferFragment) {
        // setCurrentTab's tab 2 case would pass null here, and this guard returns before any
        // transaction is begun.
        if (transferFragment == null) {
            logDebug(" switchFragment transferFragment is null ");
            return;
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // Hides every fragment the manager holds except the target, so only one tab's content is
        // visible even if others are present.
        List<Fragment> allFragList = getSupportFragmentManager().getFragments();
        if (allFragList != null && !allFragList.isEmpty()) {
            for (Fragment f : allFragList) {
                if (f == transferFragment) {
                    fragmentTransaction.show(f);
                } else {
                    fragmentTransaction.hide(f);
                }
            }
        }

        // A fragment not yet in the manager is added to main_container. Adding leaves it visible
        // while the loop above hides the rest.
        if (transferFragment.isAdded()) {
            fragmentTransaction.show(transferFragment);
        } else {
            fragmentTransaction.add(R.id.main_container, transferFragment);
        }
        // commitAllowingStateLoss does not throw if the state was already saved, for example when
        // GoShoppingEvent arrives while the activity is stopped. The change may then be lost if
        // the activity is recreated.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        // Starts at 0, so an unknown view id falls back to the home tab.
        int tab = 0;
        switch (v.getId()) {
            case R.id.tab_home:
                tab = 0;
                break;
            case R.id.tab_categories:
                tab = 1;
                break;
            // The scan tab never becomes the current tab. A logged-out user is sent to login with
            // request 9998, and onActivityResult starts the scan only if login succeeded.
            case R.id.tab_app:
                trackEventWithLabel("ClickScan", "" + HostConfig.getCurrentStoreId());
                if (!User.getInstance().isLogin()) {
                    StartModules.startLogin(this, 9998, 0, getClass().getSimpleName());
                } else {
                    startScan();
                }
                return;
            case R.id.tab_cart:
                tab = 3;
                trackEventWithAttrs("GoToCart", "" + HostConfig.getCurrentStoreId(), "Source", "FromCartNav");
                break;
            case R.id.tab_personal:
                tab = 4;
                break;
            default:
                break;
        }

        // After any tab click the coupon dot is recomputed, so it disappears when the personal tab
        // is opened.
        setCurrentTab(tab >= 0 ? tab : 0);
        setPersonalCouponRedot(null);
    }

    @Subscribe
    public void setPersonalCouponRedot(CouponDotEvent event) {
        // Hidden first, then shown only off the personal tab while couponCount is above 0.
        // Example: couponCount 2 on the home tab shows the dot; on tab 4 it stays hidden.
        personalRedDot.setVisibility(View.GONE);
        if (currentTab != 4 && EatApplication.getInstance().appGlobal.couponCount > 0)
            personalRedDot.setVisibility(View.VISIBLE);
    }

    private void startScan() {
        Intent intent = new Intent(MainActivity.this, QrActivity.class);
        startActivityForResult(intent, 9999);
        trackEvent("ScanPage");
    }


    /**
     * 重置TabBtn的选中状态
     */
    private void updateTabSelection(int index) {
        // Array order matches the tab indices, so exactly the tab at index is selected. An index
        // outside 0–4 clears every tab.
        View[] tabs = {homeTab, categoriesTab, appTab, cartTab, personalTab};
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventUpgrade(UpgradeInfoHolder event) {
        // An event with upgrade info opens the upgrade dialog. One without it marks the login
        // prompt as due, as in initLayout.
        if (event != null) {
            if (event.upgradeInfo != null) {
                showUpgradeDialog(event.upgradeInfo);
            } else {
                loginPending = true;
                if (StoreSelection.getInstance().isStoreSelected()) {
                    showLoginPrompt();
                }
            }
        }
    }

    private void showUpgradeDialog(OutUpgradeInfo upgradeInfo) {
        // Shows once per activity, and only when there is app upgrade info. Repeated events after
        // that are ignored.
        if (!upgradePrompted && upgradeInfo != null && upgradeInfo.getAppUpgradeInfo() != null) {
            upgradePrompted = true;
            // A forced upgrade, getIsForcedUpgrade() == 1, sets navigationBlocked on the location
            // manager.
            if (1 == upgradeInfo.getIsForcedUpgrade()) {
                ensureLocationManager();
                locationManager.navigationBlocked = true;
            }
            // onNoLocation only marks the login prompt as due; it appears once a store is
            // selected. onClose moves on to the address picker, the same as a dismissed gift
            // dialog.
            UpgradeHelper.showUpgradeDialog(this, upgradeInfo, new UpgradeHelper.UpgradeListener() {
                @Override
                public final void onNoLocation() {
                    loginPending = true;
                }

                @Override
                public final void onClose() {
                    ensureLocationManager();
                    locationManager.pickerPending = true;
                    locationManager.showAddrPicker();
                }
            }, noviceGiftListener);
        }
    }

    private void showLoginPrompt() {
        // Needs loginPending set by the upgrade path and fires once. A Validity event that arrives
        // before loginPending is set shows nothing.
        if (!loginPrompted && loginPending) {
            loginPrompted = true;
            // The click starts login with request 9997, whose result decides which gift dialog
            // onActivityResult shows.
            NewGiftHelper.showNewGiftIfEligible(this, new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    StartModules.startLogin(MainActivity.this, 9997, 0, getClass().getSimpleName());
                }
            }, noviceGiftListener);
        }
    }


    /**
     * 更新购物车数量
     */
    private void updateCartBadge(int purchaseCount) {
        TextView cartNumView = findViewById(R.id.tab_cart_num);

        // Counts above 99 read "99+", and 0 or negative hides the badge. Example: 5 shows "5", 150
        // shows "99+".
        if (purchaseCount > 0) {
            String purchaseCountText = String.valueOf(purchaseCount);
            if (purchaseCount > 99) {
                purchaseCountText = "99+";
            }
            cartNumView.setVisibility(View.VISIBLE);
            cartNumView.setText(purchaseCountText);
        } else {
            cartNumView.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void updateLocationStore(Validity event) {
        // A store has just become valid, so the pending login/gift prompt can now be shown.
        if (StoreSelection.getInstance().isStoreSelected()) {
            showLoginPrompt();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventLogicSucc(LoginEvent event) {
        // After login the cart count is reloaded. The badge changes only when a Counter event
        // arrives, and eventCartCount then reads appGlobal.cartCount.
        CartProcessor cartProcessor = new CartProcessor();
        cartProcessor.loadCartCount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventCartCount(Counter event) {
        // Reads the shared global count rather than a value carried on the event.
        updateCartBadge(EatApplication.getInstance().appGlobal.cartCount);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventLogoutSucc(TokenExpiredEvent event) {
        // Both this handler and eventTokenInvalid subscribe to TokenExpiredEvent, so each such
        // event runs both. This one also zeroes the cart count and hides the badge.
        EatApplication.getInstance().appGlobal.cartCount = 0;
        EatApplication.getInstance().appGlobal.couponCount = 0;
        updateCartBadge(0);
        setPersonalCouponRedot(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventTokenInvalid(TokenExpiredEvent event) {
        // Zeroing couponCount before recomputing makes setPersonalCouponRedot hide the dot on
        // every tab.
        EatApplication.getInstance().appGlobal.couponCount = 0;
        setPersonalCouponRedot(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventToHome(GoShoppingEvent event) {
        // Goes through setCurrentTab, so if home is already shown this only posts HomeTabEvent.
        setCurrentTab(0);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        logDebug(" onNewIntent ... ");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Four request codes are handled here and return early. Any other code is forwarded to the
        // visible tab's fragment.
        if (requestCode == 9998) { // 扫码前登录
            if (User.getInstance().isLogin()) {
                startScan();
            }
            return;
        } else if (requestCode == 9999) { // 扫码结果
            if (data != null && resultCode == RESULT_OK) {
                String scanResult = data.getStringExtra("result");
                // The parser is created once and reused; its activity is the target for the toasts
                // and screens started below.
                if (qrHandler == null) qrHandler = new UrlParamParser(this);
                Map<String, String> result_params = new HashMap<>();
                // The query is parsed first, so its keys cannot overwrite the result, scheme, host
                // and path taken from the link itself.
                UrlParamParser.parseQuery(scanResult, result_params);
                result_params.put("result", scanResult);

                if (!TextUtils.isEmpty(scanResult)) {
                    String[] result_urls = scanResult.split("\\?");
                    if (result_urls != null && result_urls.length > 0) {
                        // Text with no "://" keeps the whole prefix as its scheme and gets no
                        // host, so it ends in the generic result screen.
                        String[] scheme_hosts = result_urls[0].split("://");
                        if (scheme_hosts != null && scheme_hosts.length > 0) {
                            result_params.put("scheme", scheme_hosts[0]);
                            if (scheme_hosts.length > 1) {
                                // the host ends at a path, a backslash (browsers read it as a slash) or a fragment
                                String[] hosts = scheme_hosts[1].split("[/\\\\#]");
                                if (hosts != null && hosts.length > 0) {
                                    result_params.put("host", hosts[0]);
                                    if (hosts.length > 1) {
                                        result_params.put("path", hosts[1]);
                                    }
                                }
                            }
                        }
                    }
                }

                // Logged for every successful scan, before the result is checked.
                Analytics.onEventWithKeyValue(qrHandler.activity, "ClickScanResult", null, "Result", "1");

                // 对result中数据进行校验
                String scheme = result_params.get("scheme");
                String host = result_params.get("host");
                result_params.get("result");

                // The app's own scheme supports only the order-food host; any other host shows a
                // parse-failure toast.
                if ("shopapp".equals(scheme)) { // 专用scheme
                    if ("orderfood".equals(host)) { // 扫码点餐
                        String storeId = result_params.get("storeId");
                        String orderId = result_params.get("orderId");
                        // Both ids must be present and digits only before parsing. For example,
                        // storeId "12" and orderId "34" open the order screen with 12 and 34,
                        // while "12a" shows the parameter-error toast.
                        if (!TextUtils.isEmpty(storeId)
                                && !TextUtils.isEmpty(orderId)
                                && TextUtils.isDigitsOnly(storeId)
                                && TextUtils.isDigitsOnly(orderId)) {

                            OrderStoreResult orderStoreResult = new OrderStoreResult();
                            orderStoreResult.storeId = Long.parseLong(storeId);
                            orderStoreResult.orderId = Long.parseLong(orderId);
                            Activity activity = qrHandler.activity;
                            Intent intent = new Intent(activity, FillOrderFoodActivity.class);
                            intent.putExtra("key_in_params", orderStoreResult);
                            activity.startActivity(intent);
                        } else {
                            ToastUtils.showToast(qrHandler.activity, "二维码参数错误");
                        }
                    } else {
                        ToastUtils.showToast(qrHandler.activity, "二维码信息解析失败");
                    }
                } else if ("http".equals(scheme) || "https".equals(scheme)) { // 网页类型
                    // Matches the exact domain or a subdomain. "a.shop.example" passes, while
                    // "myshop.example" fails because the suffix check needs the leading dot.
                    // Matching links open in the app's web view with the full scanned text.
                    if (!TextUtils.isEmpty(host) && (host.equals("shop.example") || host.endsWith(".shop.example"))) {
                        WebViewArgs webViewArgs = new WebViewArgs();
                        webViewArgs.url = result_params.get("result");
                        StartModules.startWebView(qrHandler.activity, webViewArgs, StartModules.REQUESTCODE_NORESULT);
                    } else {
                        // Other web links are not opened directly; the raw text is shown on the
                        // result screen.
                        Intent intent = new Intent(qrHandler.activity, QrResultActivity.class);
                        intent.putExtra("qrResult", result_params.get("result"));
                        qrHandler.activity.startActivity(intent);
                    }
                } else { // 其它类型扫描结果
                    // Any other scheme, or a null scan string, lands on the same result screen.
                    Intent intent = new Intent(qrHandler.activity, QrResultActivity.class);
                    intent.putExtra("qrResult", result_params.get("result"));
                    qrHandler.activity.startActivity(intent);
                }
            }
            return;
        } else if (requestCode == 9997) { // 新手礼包登录
            NoviceGiftDialog.OnGiftDismissListener listener = noviceGiftListener;
            if (data != null && data.hasExtra("k_novice_pack")) {
                // 0 means the gift was received, 1 means it was already claimed, and any other
                // value, including the default -1, only runs the dismiss listener. An intent
                // without the extra does nothing.
                int result = data.getIntExtra("k_novice_pack", -1);
                if (result == 0) {
                    NoviceGiftDialog noviceGiftDialogSuccess = new NoviceGiftDialog(this);
                    noviceGiftDialogSuccess.listener = listener;
                    noviceGiftDialogSuccess.playGiftAnimation(R.drawable.anim_got_succ_gift);

                    // The success dialog is dismissed after 3310 ms by DismissDialogTask. The
                    // listener set above then continues to the address picker.
                    int hideDelay = 3160 + 150;
                    noviceGiftDialogSuccess.runDelayed(hideDelay, new DismissDialogTask(noviceGiftDialogSuccess));
                    noviceGiftDialogSuccess.show();
                    Analytics.onEvent(this, "NewerGiftResult", "Success");
                } else if (result == 1) {
                    NoviceGiftDialog noviceGiftDialogAlready = new NoviceGiftDialog(this);
                    noviceGiftDialogAlready.listener = listener;
                    noviceGiftDialogAlready.playGiftAnimation(R.drawable.anim_got_gift);
                    int hideDelay = 3060 + 150;
                    noviceGiftDialogAlready.runDelayed(hideDelay, new DismissDialogTask(noviceGiftDialogAlready));
                    noviceGiftDialogAlready.show();
                    Analytics.onEventWithKeyValue(this, "NewerGiftResult", "Unsuccess", "Result", "AlreadyGet");
                } else if (listener != null) {
                    listener.onGiftDismissed();
                }
            }
            return;
        } else if (requestCode == 9996) { // 消息盒子登录
            // Request 9996 is not started in this class. If its login succeeded, the message box
            // opens.
            if (User.getInstance().isLogin()) {
                StartModules.startMsgBox(this, StartModules.REQUESTCODE_NORESULT);
            }
            return;
        }
        logDebug(" onActivityResult ... requestCode = " + requestCode + ",requestCode = " + requestCode);
        // Forwarded only when the tab's fragment exists and is visible. Results arriving on the
        // personal or scan tab are not forwarded.
        if (currentTab == 0) {
            homeFragment.onActivityResult(requestCode, resultCode, data);
        } else if (currentTab == 1) {
            categoryFragment.onActivityResult(requestCode, resultCode, data);
        } else if (currentTab == 3) {
            cartFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final boolean isSlidingEnabled() {
        return false;
    }

    /**
     * 再按一次退出程序
     */
    @Override
    public final void finishActivity() {
        // A second call within 2000 ms of the toast finishes the activity. Example: first press at
        // t shows the toast; a press at t+1500 exits; a press at t+2500 shows the toast again and
        // restarts the window.
        if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
            lastBackPressTime = System.currentTimeMillis();
            ToastUtils.showToast(this, R.string.dubble_click_finish);
        } else {
            super.finishActivity();
        }
    }

    @Override
    protected final void releaseResources() {
        if (locationManager != null) {
            BDLocationManager manager = locationManager;
            // Drops all pending handler messages, such as the location timeout, so none run after
            // the activity is released.
            if (manager.handler != null) {
                manager.handler.removeCallbacksAndMessages(null);
            }
        }
        if (imageManager != null) {
            imageManager.cancel();
            imageManager = null;
        }
        // Clears the user singleton's info when this activity releases its resources.
        User.getInstance().clearUserInfo();
        // Pairs with the register call at the end of initLayout.
        EventBus.getDefault().unregister(this);
        getApplication();
    }
}
