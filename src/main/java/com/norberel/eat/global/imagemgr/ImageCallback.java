/*
 * Callback that a download task invokes when its image work ends, whether the download succeeded
 * or threw.
 */
package com.norberel.eat.global.imagemgr;

/** 
 * @describe 图片下载回调
 */
public interface ImageCallback<T> {
	void onFinished();
}
