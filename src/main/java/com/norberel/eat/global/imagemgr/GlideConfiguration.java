/*
 * A Glide module that sets the bitmap format, the disk cache and the worker pools when Glide
 * starts. It also hands the disk cache factory to the application object, so CacheUtils can read
 * the same cache outside a Glide request. Network loading comes from the OkHttp module it extends.
 */
package com.norberel.eat.global.imagemgr;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.integration.okhttp3.OkHttpGlideModule;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.norberel.common.log.Logger;
import com.norberel.eat.EatApplication;
import com.norberel.eat.global.StoragePaths;

import java.util.concurrent.Executors;

/**
 * @describe 图片加载框架配置
 */
public class GlideConfiguration extends OkHttpGlideModule {
    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        // RGB_565 takes two bytes per pixel instead of four, so bitmaps use half the memory but
        // lose transparency.
        builder.setDecodeFormat(DecodeFormat.PREFER_RGB_565);
        String path = StoragePaths.getImageCacheDir().getAbsolutePath();
        // The cache lives under the app's image cache directory, capped at Glide's default disk
        // cache size.
        DiskCache.Factory cache = new DiskLruCacheFactory(path, DiskCache.Factory.DEFAULT_DISK_CACHE_SIZE);
        builder.setDiskCache(cache);
        builder.setResizeService(Executors.newFixedThreadPool(3));
        builder.setDiskCacheService(Executors.newFixedThreadPool(2));
        EatApplication app = EatApplication.getInstance();
        // Skipped when getInstance returns null; CacheUtils then finds no factory unless one was
        // stored earlier, and treats every path as uncached.
        if (app != null) {
            app.imageCache = cache;
        }
        Logger.info(this.getClass().getSimpleName(), " GlideConfiguration , applyOptions " + context);
    }

    @Override
    public final void registerComponents(Context context, Glide glide) {
        // The parent call registers the OkHttp-based loader; without it that network stack would
        // not be used.
        super.registerComponents(context, glide);
        Logger.info(this.getClass().getSimpleName(),
                " GlideConfiguration , registerComponents " + context + "," + glide);
    }
}
