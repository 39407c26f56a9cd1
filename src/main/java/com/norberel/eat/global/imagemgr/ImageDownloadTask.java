/*
 * A task for the common threading executor that fetches one image URL into Glide's disk cache at a
 * given size without decoding it, then notifies an optional callback. Width and height must be set
 * to positive values before it runs; otherwise it only logs an error and never calls the callback.
 */
package com.norberel.eat.global.imagemgr;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.norberel.common.log.Logger;
import com.norberel.common.threading.ExecutableTask;

import java.io.File;

/**
 * @describe 图片下载任务
 */
public class ImageDownloadTask extends ExecutableTask {
	public int width, height;
	private String url;
	private Context mContext;
	public ImageCallback callback;

	/**
	 * @param context
	 *            当前界面
	 * @param url
	 *            下载地址
	 */
	public ImageDownloadTask(Context context, String url) {
		this.mContext = context;
		this.url = url;
	}

	@Override
	protected final void execute() {
		if (width > 0 && height > 0) {
			int width = this.width;
			int height = this.height;
			// 只下载文件，不解码
			FutureTarget<File> target = Glide.with(mContext).load(url).downloadOnly(width, height);
			try {
				File gifFile = (File) target.get();
				Logger.info(ImageDownloadTask.class.getSimpleName(), " downloadOnlyTask... "+gifFile);
				if (callback != null) {
					callback.onFinished();
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (callback != null) {
					callback.onFinished();
				}
			}
		} else {
			Logger.error(this.getClass().getSimpleName(), "  image size invalid , width = " + width + ", height = " + height);
		}
	}
}
