/*
 * Application subclass that sets up the app's shared services. onCreate stores the instance before
 * the base class runs. initApp then reads the debuggable flag and sets up the hosts, networking,
 * logging, location, push and analytics. It finally subscribes to EventBus. Each subscribed event
 * rebuilds Retrofit's default parameters, so requests carry the current host, session and store
 * values. appGlobal holds app-wide counters, such as the cart count written by CartProcessor.
 */
package com.norberel.eat;

import android.content.pm.ApplicationInfo;
import android.os.SystemClock;

import com.bumptech.glide.load.engine.cache.DiskCache;
import com.norberel.base.BaseApplication;
import com.norberel.common.DebugConfig;
import com.norberel.common.analytics.Analytics;
import com.norberel.common.log.Logger;
import com.norberel.common.network.Params;
import com.norberel.common.network.SRetrofit;
import com.norberel.eat.global.HostConfig;
import com.norberel.eat.global.PlaceholderImageSaver;
import com.norberel.eat.global.PlaceholderImageTask;
import com.norberel.eat.global.SessionRequestListener;
import com.norberel.eat.global.StoragePaths;
import com.norberel.eat.global.StoreLocationState;
import com.norberel.eat.global.debugconfig.DevConfigPanel;
import com.norberel.eat.global.event.DevConfigChangedEvent;
import com.norberel.eat.global.event.LoginEvent;
import com.norberel.eat.global.event.SessionIdUpdatedEvent;
import com.norberel.eat.global.event.StoreChangedEvent;
import com.norberel.eat.global.event.TokenExpiredEvent;
import com.norberel.eat.global.event.UserInfoChangedEvent;
import com.norberel.eat.global.log.LogManager;
import com.norberel.eat.global.net.PubParams;
import com.norberel.imgcofig.ImageConfig;
import com.norberel.location.LocationClientHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import cn.jpush.android.api.JPushInterface;

/**
 * 应用入口
 */
public class EatApplication extends BaseApplication {

    // 门店城市列表、购物车和优惠券数量
    public StoreLocationState appGlobal = new StoreLocationState();
    // 图片磁盘缓存, 由GlideConfiguration设置
    public DiskCache.Factory imageCache;
    // 启动时间, LaunchStats以此计算冷启动耗时
    public long startTime = SystemClock.elapsedRealtime();

    /**
     * Casts the base class's stored instance. The cast holds because onCreate assigns this
     * subclass to it.
     */
    public static EatApplication getInstance() {
        return (EatApplication) instance;
    }

    @Override
    public void onCreate() {
        // Assigned before super.onCreate, so anything the base class runs from there can already
        // use getInstance.
        instance = this;
        super.onCreate();
    }

    @Override
    public void initApp() {
        // 可调试的包使用开发配置
        boolean debug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        HostConfig.DEBUG = debug;
        DebugConfig.setDebug(debug);
        SRetrofit.setDebug(debug);
        Logger.configure(debug, debug, true, true);
        if (debug) {
            // In debug builds, the saved host choice is applied before ImageConfig and the default
            // params read HostConfig below. Moving it later would leave them on the default host.
            DevConfigPanel.applyHostConfig(new DevConfigPanel(this).getSavedHostPos());
        }
        ImageConfig.setImgHost(HostConfig.getImgHost());

        // The context is set before the default params are built, because building PubParams
        // happens in the next step.
        SRetrofit.get().setContext(this);
        updateDefaultParams();
        SRetrofit.get().registerGlobalListener(new SessionRequestListener(this));

        LogManager.getInstance().mContext = this;
        // The context must be in place before expired logs are deleted.
        LogManager.getInstance().deleteExpiredLogs();
        LocationClientHelper.init(this);
        JPushInterface.init(this);
        Analytics.enable();
        Analytics.init(this, "YOUR_TALKINGDATA_APP_ID", "10000");

        // 分享用的logo
        if (!StoragePaths.hasShareLogo()) {
            // The logo is written on a background thread and only when missing, so later launches
            // skip the work.
            new Thread(new PlaceholderImageTask(new PlaceholderImageSaver(), this)).start();
        }

        // Registered last, so the handlers below only run after the default params exist.
        EventBus.getDefault().register(this);
    }

    /**
     * The public params (sessionId, token, storeId) are built once per call, so they are rebuilt
     * whenever one of them changes.
     */
    private void updateDefaultParams() {
        // Reads HostConfig at call time, so a host change from the dev panel takes effect on the
        // next DevConfigChangedEvent.
        SRetrofit.get().setDefaultParam(new Params().baseUrl(HostConfig.getHost())
                .httpMode(HostConfig.HTTP_MODE_CURR)
                .setPubParams(new PubParams().build(this)));
    }

    @Subscribe
    public void onEvent(SessionIdUpdatedEvent event) {
        updateDefaultParams();
    }

    @Subscribe
    public void onEvent(LoginEvent event) {
        updateDefaultParams();
    }

    @Subscribe
    public void onEvent(UserInfoChangedEvent event) {
        updateDefaultParams();
    }

    @Subscribe
    public void onEvent(TokenExpiredEvent event) {
        updateDefaultParams();
    }

    @Subscribe
    public void onEvent(StoreChangedEvent event) {
        updateDefaultParams();
    }

    @Subscribe
    public void onEvent(DevConfigChangedEvent event) {
        updateDefaultParams();
    }
}
