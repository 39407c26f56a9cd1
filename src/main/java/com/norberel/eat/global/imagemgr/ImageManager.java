/*
 * Holds one shared TaskExecutor for image loading behind a lazily created singleton; imageLoader
 * starts null and is assigned elsewhere before use.
 */
package com.norberel.eat.global.imagemgr;

import com.norberel.common.threading.TaskExecutor;

/**
 * @describe 图片下载类
 */
public final class ImageManager {
	private static ImageManager instance;
	public TaskExecutor imageLoader;

	private ImageManager() {

	}

	/**
	 * Synchronized so two threads cannot both see null and create separate instances.
	 */
	public static synchronized ImageManager getInstance() {
		if (instance == null) {
			instance = new ImageManager();
		}
		return instance;
	}
}
