/*
 * Keeps server-driven feature switches. ConfigDataService stores the groups locally, and a private
 * preference holds the last config version. pullConfig sends that version to the server. A
 * non-empty answer replaces the stored groups and refreshes the cached common group. The flag
 * getters read that cached group and treat a missing group as switched on. getGroup and the order
 * getters go to the database on every call.
 */
package com.norberel.eat.global.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.norberel.base.BaseApplication;
import com.norberel.common.log.Logger;
import com.norberel.common.network.IRequestListener;
import com.norberel.common.network.RequestResult;
import com.norberel.common.network.SRetrofit;
import com.norberel.common.network.Status;
import com.norberel.eat.global.net.SRequestFactory;

import java.util.List;

import retrofit2.Call;

/**
 * 列表配置的信息显示
 *
 */
public class ConfigProcessor {

    /**
     * Private preferences file that holds only the config version string.
     */
    private static final String    SP_NAME    = "app_config";    // 保存配置的文件

    private static final String    K_CONFIG_VERSION      = "version";       // 保存上次的配置版本号


    /**
     * A lazy singleton; getInstance is synchronized so only one instance, and one
     * ConfigDataService, is created.
     */
    private static ConfigProcessor mInstance;

    private ConfigDataService      mConfigService;

    /**
     * Cache of the common group, shared by the three flag getters and refreshed after a successful
     * pull. It stays null while that group isn't stored.
     */
    private ConfigGroup            mCommonGroup;

    public static synchronized ConfigProcessor getInstance() {
        if (mInstance == null) {
            mInstance = new ConfigProcessor();
        }
        return mInstance;
    }

    private ConfigProcessor() {
        mConfigService = new ConfigDataService(BaseApplication.getInstance());
        // The startup read only logs the group count; nothing is cached here.
        List<ConfigGroup> groups = mConfigService.getAllGroup();
        if (groups != null) {
            printLog(" groups , size = " + groups.size());
        }
    }

    /**
     * 筛选是否该显示购物车列表
     *
     * @return
     */
    public boolean isShowCartNum() {
        // The common group is cached after the first successful read. While it is absent, every
        // call queries the database again and the feature is treated as enabled.
        if (mCommonGroup == null)
            mCommonGroup = getGroup(ConfigConstant.G_COMMON);
        return mCommonGroup == null ? true : mCommonGroup.hasConfigTrue(ConfigConstant.Common.K_CARTNUM);
    }

    /**
     * 筛选是否需要支付流程
     */
    public boolean isPayment() {
        if (mCommonGroup == null)
            mCommonGroup = getGroup(ConfigConstant.G_COMMON);
        // Same caching and default as isShowCartNum: with no common group stored, payment counts
        // as required.
        return mCommonGroup == null ? true : mCommonGroup.hasConfigTrue(ConfigConstant.Common.K_PAYMENT);
    }

    /**
     * 筛选是否显示邀请按钮
     */
    public boolean isShowInvite() {
        if (mCommonGroup == null)
            mCommonGroup = getGroup(ConfigConstant.G_COMMON);
        // Same caching and default: with no common group stored, the invite button counts as
        // shown.
        return mCommonGroup == null ? true : mCommonGroup.hasConfigTrue(ConfigConstant.Common.K_INVITE);
    }

    public ConfigGroup getOrderDetailConfig() {
        // Not cached: every call reads the database and may return null.
        return getGroup(ConfigConstant.G_ORDERDETAIL);
    }

    public ConfigGroup getOrderListConfig() {
        return getGroup(ConfigConstant.G_ORDERLIST);
    }

    /**
     * 获取组，可能为Null
     *
     * @param group
     * @return
     */
    public ConfigGroup getGroup(String group) {
        return mConfigService.getGroup(group);
    }

    /**
     * <pre>
     * 拉取配置
     * 1： 若有本地数据，增加版本字段，查询是否更新，如果有更新，直接更新
     * 2： 若无本地数据，拉取最新数据，NULL竟代表更新所有
     * 3： 拉取数据后，是否立即生效，由配置数据的真实效果决定
     * 4： 更新后，更新版本字段
     */
    public void pullConfig(final Context context) {
        // Null on the first run, meaning no local config exists yet.
        final String preVersion = getConfigVersion(context);
        // The stored version is sent as is, so the first request carries a null version.
        Call<RequestResult<ConfigData>> call =
                SRequestFactory.createGlobal().getConfigData(preVersion);
        SRetrofit.get().enqueue(call, new IRequestListener<ConfigData>() {

            @Override
            public void onSuccess(Call call, ConfigData result, Status status) {
                printLog(" onSuccess " + result);
                // A failed status, a null body or an empty group list leaves both the stored rows
                // and the stored version untouched.
                if (status.isSuccess() && result != null && !result.isGroupEmpty()) {
                    // The version is written before the rows are replaced.
                    if (TextUtils.isEmpty(preVersion) || !preVersion.equals(result.zkVersion)) {
                        setConfigVersion(context, result.zkVersion);
                    }
                    boolean ok = mConfigService.processUpdateData(result.groupList);
                    if (ok) {
                        // The cache is refreshed only after a committed replace, so isPayment()
                        // and the other checks see the new values.
                        mCommonGroup = getGroup(ConfigConstant.G_COMMON);
                    }
                }
            }

            @Override
            public void onFailed(Call call, Status status, Throwable throwable) {
                // A failure is only logged. The stored rows, the version and the cached group all
                // stay as they were.
                printLog(" onFailed " + throwable);
            }

        });
    }

    private String getConfigVersion(Context context) {
        // Mode 0 is MODE_PRIVATE.
        SharedPreferences setting = context.getSharedPreferences(SP_NAME, 0);
        // Returns null when no version has been saved yet.
        return setting.getString(K_CONFIG_VERSION, null);
    }

    private void setConfigVersion(Context context, String version) {
        SharedPreferences setting = context.getSharedPreferences(SP_NAME, 0);
        SharedPreferences.Editor editor = setting.edit();
        editor.putString(K_CONFIG_VERSION, version);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    private void printLog(String log) {
        Logger.info(getClass().getSimpleName(), log);
    }
}
