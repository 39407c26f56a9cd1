/*
 * Checks whether an image path already has a file in the Glide disk cache whose factory the Glide
 * module stored on the application object. isCached wraps the lookup, and ImageCacheInfo compares
 * a wanted image version with a cached one.
 */
package com.norberel.eat.global.imagemgr;

import com.bumptech.glide.load.engine.cache.DiskCache;
import com.norberel.eat.EatApplication;
import com.norberel.eat.store.widget.EmptySignature;
import com.norberel.eat.store.widget.ImageCacheKey;

import java.io.File;

/**
 * 图片缓存相关
 */
public final class CacheUtils {
	public static boolean isCached(String path) {
		File file = getCachedFile(path);
		return file != null && file.exists();
	}
	
	/**
	 * Glide缓存策略
	 */
	public static File getCachedFile(String path) {
		// Stays null when no factory was stored or it builds no cache, which isCached then reports
		// as not cached.
		File file = null;
		DiskCache.Factory ic = EatApplication.getInstance().imageCache;
		if (ic != null) {
			// Each call builds a cache from the stored factory and reads it with a key made of the
			// path plus an empty signature.
			DiskCache cache = ic.build();
			if (cache != null) {
				file = cache.get(new ImageCacheKey(path, EmptySignature.getInstance()));
			}
		}
		return file;
	}
	
	public static final class ImageCacheInfo {
		public String path;
		public String name;
		public int version = -1;
		public int cachedVersion = -1;
		public final boolean hasVersion() {
			return version != -1;
		}
		/**
		 * With no version (-1) a refresh is always needed; version 3 against cachedVersion 2 needs
		 * one, 3 against 3 does not.
		 */
		public final boolean needsRefresh() {
			return !hasVersion() || version > cachedVersion;
		}
	}
}
