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
    public final Object apply(Object obj1)
            throws Exception
    {
        String s = (String)obj1;
        DownloadInfo obj = new DownloadInfo(s);
		// This is a blocking network request on the calling thread, and it may yield -1.
		long l=manager.fetchContentLength(s);
        obj.totalSize = l;
        // Every url maps to the same local file name.
        obj.fileName = StoragePaths.apkFileName;
        obj1 = Observable.just(obj);
        return obj1;
    }
}
