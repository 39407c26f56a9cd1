package com.norberel.eat.personal.settings.download;

import a.a.d.e;

//为下载信息创建执行下载的Observable
public final class DownloadManager$1 implements e {
    final DownloadManager manager;
	public DownloadManager$1(DownloadManager manager)
	{
		this.manager=manager;
	}
	public final Object apply(Object obj1)
        throws Exception
    {
        DownloadInfo downloadinfo = (DownloadInfo)obj1;
        // Each DownloadInfo gets its own emitter, created through manager so it shares its client
        // and calls map.
        DownloadManager.DownloadEmitter emitter = manager.new DownloadEmitter(downloadinfo);
        a.a.e.b.b_2.requireNonNull(emitter, "source is null");
        return a.a.f.a_2.a(new a.a.e.e.a.b_2(emitter));
    }
}
