/*
 * Predicate that reads manager.calls, which is keyed by url, as the record of downloads in
 * progress. It only checks the map and never adds or removes entries.
 */
package com.norberel.eat.personal.settings.download;

import io.reactivex.functions.Predicate;

//同一地址没有正在进行的下载时才继续
public final class DownloadUrlFilter implements Predicate {
    final DownloadManager manager;
	public DownloadUrlFilter(DownloadManager manager)
	{
		this.manager=manager;
	}
    public final boolean test(Object value) throws Exception {
        String url = (String)value;
        // Returns true only while no Call is registered for this url.
        return !manager.calls.containsKey(url);
    }
}
