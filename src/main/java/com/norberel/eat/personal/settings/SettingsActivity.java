/*
 * Builds the settings screen and sends every row's click to a single handler. Upgrade checks and
 * logout go to a SettingsPresenter, which initLayout creates and attaches. The presenter calls
 * back through the SettingsView methods to toggle the loading dialog, show the upgrade dialog and
 * close the screen after logout. Cache clearing uses an ImageCacheManager created on first tap,
 * and its completion callback resets the in-progress flag and replaces the size text.
 * releaseResources cancels that manager and destroys the presenter, which cancels its pending
 * requests.
 */
package com.norberel.eat.personal.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norberel.base.BaseActivity;
import com.norberel.common.log.Logger;
import com.norberel.common.util.DeviceInfo;
import com.norberel.common.util.FileUtils;
import com.norberel.eat.R;
import com.norberel.eat.global.StoragePaths;
import com.norberel.eat.global.imagemgr.ImageCacheManager;
import com.norberel.eat.global.log.LogManager;
import com.norberel.eat.home.domain.OutUpgradeInfo;
import com.norberel.eat.personal.dialog.UpgradeHelper;
import com.norberel.eat.personal.domain.OutUserInfo;
import com.norberel.eat.personal.domain.User;
import com.norberel.eat.personal.settings.about.AboutUsActivity;
import com.norberel.eat.personal.settings.displayui.DisplayUserInfoActivity;
import com.norberel.eat.personal.settings.fillui.FillUserInfoNewActivity;

import java.io.File;

/**
 * 设置界面
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener, SettingsContract.SettingsView {

    /**
     * 应用市场评分
     */
    private View appMarketView;
    private TextView aboutText;
    private View userInfoView;
    /**
     * 退出登录
     */
    private View logoutView;

    /**
     * 检查更新
     */
    private RelativeLayout checkUpgradeView;

    /**
     * 版本号
     */
    private TextView versionText;

    /**
     * 清缓存
     */
    private View diskClearView;
    private TextView diskClearSizeText;
    /**
     * Stops a second cache refresh from starting while one runs; it is set on tap and cleared only
     * in the refresh callback.
     */
    private boolean isClearingDisk;

    /**
     * Created on the first clear-cache tap and reused after that; releaseResources cancels it and
     * sets it to null.
     */
    private ImageCacheManager imageCacheManager;

    private SettingsContract.Presenter presenter;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_settings);
        setTitle(R.string.settings_title);

        aboutText = findViewById(R.id.setting_about);
        appMarketView = findViewById(R.id.setting_app_makert);
        userInfoView = findViewById(R.id.setting_userinfo);
        logoutView = findViewById(R.id.setting_logout);
        checkUpgradeView = findViewById(R.id.setting_check_upgrade);
        versionText = findViewById(R.id.setting_version_name);
        diskClearSizeText = findViewById(R.id.setting_disk_clear_size);
        diskClearView = findViewById(R.id.setting_disk_clear);

        appMarketView.setOnClickListener(this);
        aboutText.setOnClickListener(this);
        userInfoView.setOnClickListener(this);
        logoutView.setOnClickListener(this);
        checkUpgradeView.setOnClickListener(this);
        diskClearView.setOnClickListener(this);
        versionText.setText(DeviceInfo.getVersionName(this));
        // The user-info row starts hidden and is shown below only for a logged-in user with stored
        // user info, while the logout row follows login state alone.
        userInfoView.setVisibility(View.GONE);

        // 显示缓存大小
        updateDiskCacheSize(false);

        if (User.getInstance().isLogin()) {
            OutUserInfo userInfo = User.getInstance().getUserInfo();
            if (userInfo != null) {
                userInfoView.setVisibility(View.VISIBLE);
            }
            logoutView.setVisibility(View.VISIBLE);
        } else {
            logoutView.setVisibility(View.GONE);
        }

        // The presenter gets this activity both as its Context, for dialogs and toasts, and as its
        // view. attachView must run before any click reaches it, since logout and checkUpgrade
        // both call the view.
        presenter = new SettingsPresenter(this);
        presenter.attachView(this);
        presenter.create();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_userinfo:
                OutUserInfo userInfo  = User.getInstance().getUserInfo();

                // The display screen opens only when stored info has a positive family day and a
                // non-empty family day type; otherwise the fill-in screen opens with enter_type 2.
                if (userInfo != null && userInfo.getFamilyDay() > 0
                    && !TextUtils.isEmpty(userInfo.getFamilyDayType())) {
                    startActivity(new Intent(this, DisplayUserInfoActivity.class));
                } else {
                    Intent intent = new Intent(this, FillUserInfoNewActivity.class);
                    intent.putExtra("enter_type", 2);
                    startActivity(intent);
                }

                break;
            case R.id.setting_app_makert:
                // Targets the store listing for this app's own package; if no app handles the
                // market scheme, the exception is only printed, and the event is tracked either
                // way.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                trackEvent("AndroidAppReview"); // 应用市场评分
                break;

            case R.id.setting_about:
                // 关于我们
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            case R.id.setting_check_upgrade:
                if (presenter != null) {
                    presenter.checkUpgrade();
                }
                trackEventWithLabel("CheckUpdates", "Click"); // 检查更新
                break;
            case R.id.setting_disk_clear:
                if (!isClearingDisk) {
                    isClearingDisk = true;
                    if (imageCacheManager == null) {
                        imageCacheManager = new ImageCacheManager();
                    }
                    // When the refresh reports completion, the flag is cleared and the label shows
                    // the success string rather than a recomputed size.
                    imageCacheManager.refreshCache(new Runnable() {
                        @Override
                        public void run() {
                            isClearingDisk = false;
                            updateDiskCacheSize(true);
                        }
                    }, true);
                    // Expired logs are deleted on the same tap, and only when no clear was already
                    // in progress.
                    LogManager.getInstance().deleteExpiredLogs();
                }
                break;
            case R.id.setting_logout:
                presenter.logout();
                break;
        }
    }

    /**
     * With isCleared false, it sums the image cache directory and shows the formatted size; a
     * missing directory or a size error leaves the count at zero before formatting. With true, it
     * shows the cleared message.
     */
    private void updateDiskCacheSize(boolean isCleared) {
        if (!isCleared) {
            long cacheSize = 0;
            File cacheDir = StoragePaths.getImageCacheDir();
            if (cacheDir.exists() && cacheDir.isDirectory()) {
                try {
                    cacheSize = FileUtils.getFileSize(cacheDir);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            String cacheSizeStr = FileUtils.formatFileSize(cacheSize);
            diskClearSizeText.setText(cacheSizeStr);
            Logger.verbose("SettingsActivity", cacheSizeStr);
        } else {
            diskClearSizeText.setText(getString(R.string.p_st_diskclear_succ));
        }
    }

    @Override
    public void onResult(SettingsContract.Presenter data) {

    }

    @Override
    public void onLogoutSucceeded() {
        popBackStackOrFinish();
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        hideLoadingDialog();
    }

    /**
     * Dropping the manager means a later clear tap builds a new one; destroying the presenter
     * cancels requests tagged with its class name.
     */
    @Override
    protected void releaseResources() {
        if (imageCacheManager != null) {
            imageCacheManager.cancel();
            imageCacheManager = null;
        }
        if (presenter != null) {
            presenter.destroy();
        }
    }

    @Override
    public void showUpgradeDialog(OutUpgradeInfo upgradeInfo) {
        UpgradeHelper.showUpgradeDialog(SettingsActivity.this, upgradeInfo, null, null);
    }
}
