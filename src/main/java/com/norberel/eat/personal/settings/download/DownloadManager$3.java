package com.norberel.eat.personal.settings.download;

import a.a.d.e;

import com.norberel.eat.global.StoragePaths;

//通过网络连接先生成了DownloadInfo
public final class DownloadManager$3 implements e {
    final DownloadManager manager;
	public DownloadManager$3(DownloadManager manager)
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
        obj1 = a.a.c_2.ae(obj);
        return obj1;
    }
}
