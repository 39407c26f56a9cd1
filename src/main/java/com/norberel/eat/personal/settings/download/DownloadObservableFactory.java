/*
 * Wraps each DownloadInfo in an Observable driven by its own DownloadEmitter. Observable.create
 * runs the emitter only on subscription, so no transfer starts until then.
 */
package com.norberel.eat.personal.settings.download;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

//为下载信息创建执行下载的Observable
public final class DownloadObservableFactory implements Function {
    final DownloadManager manager;
	public DownloadObservableFactory(DownloadManager manager)
	{
		this.manager=manager;
	}
	public final Object apply(Object value)
        throws Exception
    {
        DownloadInfo downloadinfo = (DownloadInfo)value;
        // Each DownloadInfo gets its own emitter, created through manager so it shares its client
        // and calls map.
        DownloadManager.DownloadEmitter emitter = manager.new DownloadEmitter(downloadinfo);
        return Observable.create(emitter);
    }
}
