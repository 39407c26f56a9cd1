/*
 * Keeps one in-memory list of PageResource entries that mirrors the local database, reached
 * through ImageConfigService. initConfig fills it at once; otherwise the first
 * getPageResourceFromCache loads it. pullConfig sends the stored version over HTTP or HTTPS, and
 * on a non-empty reply stores the new version, replaces the database rows and reloads the list.
 * Readers copy the field into a local before using it, because pullConfig's callback replaces the
 * whole list.
 */
package com.norberel.imgcofig;

import android.content.Context;
import android.content.SharedPreferences;

import com.norberel.base.BaseApplication;
import com.norberel.common.log.Logger;
import com.norberel.common.network.IRequestListener;
import com.norberel.common.network.RequestResult;
import com.norberel.common.network.SRetrofit;
import com.norberel.common.network.Status;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;

/**
 * Process-wide holder of page resources, loaded from the local database and replaced after a
 * successful server pull.
 */
public class ImageConfigProcessor {


    /**
     * Created on first use under the class lock in getInstance.
     */
    private static ImageConfigProcessor mInstance;
    /**
     * SharedPreferences file and key that hold the last version received from the server.
     */
    private static final String SP_NAME = "app_config";
    private static final String K_CONFIG_VERSION = "image_version";

    /**
     * Null until loaded; an empty list counts as loaded.
     */
    private List<PageResource> mCachePageResource;
    private ImageConfigService mService;

    /**
     * Lets the first lookup load from the database once, in case initConfig was never called.
     */
    private AtomicBoolean mFirstLoad;

    private ImageConfigProcessor() {
        this.mFirstLoad = new AtomicBoolean(true);
        this.mService = new ImageConfigService(BaseApplication.getInstance());
    }

    public static synchronized ImageConfigProcessor getInstance() {
        if (mInstance == null) {
            mInstance = new ImageConfigProcessor();
        }
        return mInstance;
    }

    /**
     * Overwrites the cache even when it was already loaded; mFirstLoad stays set, but the first
     * lookup then finds a non-null cache and skips the database.
     */
    public void initConfig() {
        mCachePageResource = mService.getAllPageResource();
        printLog(" initConfig " + mCachePageResource);
    }

    public void pullConfig(final Context context) {

        // 0 is sent when no version has been stored yet.
        int version = getConfigVersion(context);

        final ImageApiService imgService;

        // The scheme is chosen by ImageConfig, and both Retrofit instances come from SRetrofit.
        if (ImageConfig.isHttps()) {
            imgService = SRetrofit.get().httpsRetrofit().create(ImageApiService.class);
        } else {
            imgService = SRetrofit.get().httpRetrofit().create(ImageApiService.class);
        }

        Call<RequestResult<ImageConfigData>> call = imgService.getImgConfigData(version);
        SRetrofit.get().enqueue(call, new IRequestListener<ImageConfigData>() {

            @Override
            public void onSuccess(Call<RequestResult<ImageConfigData>> call, ImageConfigData data, Status status) {
                printLog(" onSucc data = " + data);
                // A failed status, null body or empty list leaves both the stored version and the
                // cache untouched.
                if (status.isSuccess() && data != null && !data.isEmpty()) {
                    // The version is stored before the database write, so it advances even if that
                    // write then fails.
                    setConfigVersion(context, data.version);
                    boolean processUpdateData = mService.processUpdateData(data.pageResource);
                    printLog(" onSucc processUpdateData = " + processUpdateData);
                    if (processUpdateData) {
                        // The cache is reloaded only when the replacement committed, so it always
                        // mirrors the database.
                        mCachePageResource = mService.getAllPageResource();
                    }
                }
            }

            @Override
            public void onFailed(Call<RequestResult<ImageConfigData>> call, Status status, Throwable e) {
                // A failure only logs; the cache and the stored version stay as they were, and
                // nothing retries.
                printLog(" onFailed e = " + e);
            }
        });
    }

    public PageResource getPageResource(int pageType) {
        return getPageResourceFromCache(pageType);
    }

    public PageResource getPageResourceFromCache(int pageType) {

        // After the first lookup, a null cache stays null until initConfig or a successful pull
        // fills it.
        if (mFirstLoad.get()) {
            mFirstLoad.set(false);
            // Only reads the database if the cache is still null.
            getAllPageResource(); // 重新加载 初始化 配置
        }

        // Read once into a local so a refresh that swaps the field cannot change the list
        // mid-loop.
        List<PageResource> cachePageResource = mCachePageResource;

        if (cachePageResource == null || cachePageResource.isEmpty()) {
            return null;
        }

        int size = cachePageResource.size();
        // The first entry with a matching pageType wins.
        for (int i = 0; i < size; i++) {
            PageResource resource = cachePageResource.get(i);
            if (resource.pageType == pageType) {
                return resource;
            }
        }
        return null;
    }


    /**
     * Returns the cached list itself, so every caller shares the same list.
     */
    public List<PageResource> getAllPageResource() {

        List<PageResource> list = mCachePageResource;

        // Only null triggers a load; an empty list from the database is kept and not retried.
        if (list == null) {
            list = mService.getAllPageResource();
            mCachePageResource = list;
        }
        return list;
    }

    private int getConfigVersion(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getInt(K_CONFIG_VERSION, 0);
    }

    private void setConfigVersion(Context context, Integer version) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(K_CONFIG_VERSION, version);
        // apply returns at once and writes to disk in the background.
        editor.apply();
    }

    /**
     * Every line is tagged with the runtime class name.
     */
    private void printLog(String log) {
        Logger.info(getClass().getSimpleName(), log);
    }
}
