/*
 * Runs the settings screen. initLayout binds the rows and makes the activity their one click
 * listener, then shows the app version and the image cache size, and shows the user-info and
 * logout rows by login state. onClick routes each tap by view id to another activity, the app
 * market, the presenter (upgrade check, logout) or a background cache clear. The presenter calls
 * back through the SettingsView methods to show loading, show an upgrade dialog or close the
 * screen after logout. releaseResources cancels a pending clear task and destroys the presenter.
 */
package com.norberel.eat.personal.settings

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.norberel.base.BaseActivity
import com.norberel.common.log.Logger
import com.norberel.common.util.DeviceInfo
import com.norberel.common.util.FileUtil
import com.norberel.eat.R
import com.norberel.eat.global.StoragePaths
import com.norberel.eat.home.domain.OutUpgradeInfo
import com.norberel.eat.personal.dialog.UpgradeHelper
import com.norberel.eat.personal.domain.User
import com.norberel.eat.personal.settings.about.AboutUsActivity
import com.norberel.eat.personal.settings.displayui.DisplayUserInfoActivity
import com.norberel.eat.personal.settings.fillui.FillUserInfoNewActivity

class SettingKotlinActivity : BaseActivity(), View.OnClickListener, SettingsContract.SettingsView {
    private val TAG = "SettingsActivity"
    private var aboutView: TextView? = null
    private var versionNameView: TextView? = null
    private var appMarketView: View? = null
    private var userInfoView: View? = null
    private var logoutView: View? = null
    private var diskClearView: View? = null
    private var diskClearSizeView: TextView? = null
    private var checkUpgradeView: RelativeLayout? = null
    private var presenter: SettingsContract.Presenter? = null

    /**
     * Held only so releaseResources can cancel a clear that is still running.
     */
    private var clearTask: AsyncTask<*, *, *>? = null
    /**
     * True while a clear task runs, so repeated taps on the clear row start no second task;
     * onPostExecute sets it back to false.
     */
    private var clearing: Boolean = false

    override fun setPresenter(presenter: SettingsContract.Presenter) {

    }

    override fun initLayout() {
        setContentView(R.layout.activity_settings)
        setTitle(R.string.settings_title)
        aboutView = findViewById(R.id.setting_about) as TextView
        appMarketView = findViewById(R.id.setting_app_makert)
        userInfoView = findViewById(R.id.setting_userinfo)
        logoutView = findViewById(R.id.setting_logout)
        checkUpgradeView = findViewById(R.id.setting_check_upgrade) as RelativeLayout
        versionNameView = findViewById(R.id.setting_version_name) as TextView
        diskClearSizeView = findViewById(R.id.setting_disk_clear_size) as TextView
        diskClearView = findViewById(R.id.setting_disk_clear)

        appMarketView?.setOnClickListener(this)
        aboutView?.setOnClickListener(this)
        userInfoView?.setOnClickListener(this)
        logoutView?.setOnClickListener(this)
        checkUpgradeView?.setOnClickListener(this)
        diskClearView?.setOnClickListener(this)

        versionNameView?.setText(DeviceInfo.getVersionName(this))

        // Hidden first, so the row shows only for a logged-in user whose userInfo is non-null; the
        // logout row shows for any logged-in user.
        userInfoView?.setVisibility(View.GONE)
        // false means measure the cache folder, not show the success text.
        updateDiskSize(false)

        if (User.getInstance().isLogin()) {
            if (User.getInstance().userInfo != null) {
                userInfoView?.setVisibility(View.VISIBLE)
            }
            logoutView?.setVisibility(View.VISIBLE)
        } else {
            logoutView?.setVisibility(View.GONE)
        }

        // The presenter is built, attached and then created in that order, so create runs with the
        // view already attached and callbacks such as showLoading can reach this activity.
        this.presenter = SettingsPresenter(this)
        this.presenter?.attachView(this)
        this.presenter?.create()
    }

    override fun onClick(v: View) {
        when (v.getId()) {
            R.id.setting_userinfo -> {
                val userInfo = User.getInstance().getUserInfo()
                // Opens the display screen only when the stored info has a positive family day and
                // a non-empty type. Null user info or a family day of 0 goes to the fill screen
                // with enter_type 2.
                if (userInfo != null && userInfo.getFamilyDay() > 0 && !TextUtils.isEmpty(userInfo.getFamilyDayType())) {
                    val userIntent = Intent(this@SettingKotlinActivity,
                            DisplayUserInfoActivity::class.java)
                    startActivity(userIntent)
                } else {
                    val i = Intent(this, FillUserInfoNewActivity::class.java)
                    i.putExtra("enter_type", 2)
                    startActivity(i)
                }
            }

            R.id.setting_app_makert -> {
                val uri = Uri.parse("market://details?id=" + getPackageName())
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // startActivity throws ActivityNotFoundException when no installed app handles the
                // market scheme; the exception is only logged, and the review event is tracked
                // either way.
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
                trackEvent("AndroidAppReview")
            }

            R.id.setting_about -> {
                val intent = Intent(this@SettingKotlinActivity,
                        AboutUsActivity::class.java)
                startActivity(intent)
            }

            R.id.setting_check_upgrade -> {
                if (this.presenter != null) {
                    this.presenter?.checkUpgrade()
                }
                trackEventWithLabel("CheckUpdates", "Click")
            }

            // Clears the image disk cache off the main thread, then shows the result
            R.id.setting_disk_clear -> if (!clearing) {
                clearing = true
                clearTask = object : AsyncTask<Void, Void, Boolean>() {

                    // Returns true unconditionally, so the row always shows the success text once
                    // the task completes.
                    override fun doInBackground(vararg voids: Void): Boolean? {
                        Glide.ar(getApplicationContext()).iv()
                        return true
                    }

                    override fun onPostExecute(result: Boolean?) {
                        super.onPostExecute(result)
                        clearing = false
                        updateDiskSize(true)
                    }

                }.execute()
            }

            R.id.setting_logout -> this.presenter?.logout()

        }
    }

    /**
     * With modifyTips false, this measures the image cache folder and shows the formatted size.
     * With true, it shows the clear-success text and measures nothing. A missing folder, or an
     * exception while measuring, leaves size at 0, so the row shows the formatted zero size.
     */
    private fun updateDiskSize(modifyTips: Boolean) {
        if (!modifyTips) {
            val cacheDir = StoragePaths.getImageCacheDir()
            var size: Long = 0
            if (cacheDir.exists() && cacheDir.isDirectory) {
                try {
                    size = FileUtil.getFileSize(cacheDir)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            val diskSizeStr = FileUtil.formatFileSize(size.toDouble())
            diskClearSizeView?.setText(diskSizeStr)
            Logger.verbose(TAG, diskSizeStr)
        } else {
            diskClearSizeView?.setText(getString(R.string.p_st_diskclear_succ))
        }
    }

    override fun onLogoutSucceeded() {
        popBackStackOrFinish()
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun hideLoading() {
        hideLoadingDialog()
    }

    override fun releaseResources() {
        if (clearTask != null) {
            // cancel(false) lets a running doInBackground finish without interruption. Per
            // AsyncTask, onPostExecute then does not run, so the success text is not shown.
            clearTask?.cancel(false)
            clearTask = null
        }

        if (this.presenter != null) {
            this.presenter?.destroy()
        }
    }

    override fun showUpgradeDialog(outUpgradeInfo: OutUpgradeInfo) {

        UpgradeHelper.showUpgradeDialog(this, outUpgradeInfo, null, null)
    }

}
