/*
 * RxJava function that turns a download url into an Observable emitting one DownloadInfo. Before
 * emitting, it asks the manager for the remote content length and gives the info the fixed apk
 * file name. Because it returns an Observable, it fits a flatMap stage.
 */
package com.norberel.eat.personal.settings.download;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import com.norberel.eat.global.StoragePaths;

//通过网络连接先生成了DownloadInfo
public final class DownloadInfoFactory implements Function {
    final DownloadManager manager;
	public DownloadInfoFactory(DownloadManager manager)
	{
		this.manager=manager;
	}
    public final Object apply(Object value)
            throws Exception
    {
        // Input that is not a String fails this cast, and the stream then ends with an error.
        String url = (String)value;
        DownloadInfo info = new DownloadInfo(url);
		// This is a blocking network request on the calling thread, and it may yield -1.
        info.totalSize = manager.fetchContentLength(url);
        // Every url maps to the same local file name.
        info.fileName = StoragePaths.apkFileName;
        return Observable.just(info);
    }
}
