/*
 * Sets a DownloadInfo's downloadedSize from the matching file under the storage root, so a later
 * stage can continue from that offset. It also cuts fileName down to its last path part. It
 * changes the same object it receives and returns it.
 */
package com.norberel.eat.personal.settings.download;

import java.io.File;

import io.reactivex.functions.Function;

import com.norberel.eat.global.StoragePaths;

// 先检查本地文件是否存在，如果存在那么修改下载完成的大小
public final class DownloadedSizeResolver implements Function {
    final DownloadManager manager;
	public DownloadedSizeResolver(DownloadManager manager)
	{
		this.manager=manager;
	}
    public final Object apply(Object value) throws Exception{
        DownloadInfo downloadinfo = (DownloadInfo)value;
        File file = new File(StoragePaths.getRootDir(), downloadinfo.fileName);
        long downloadedSize;
        // A partly written file lets the download resume from its length. No file means starting
        // at 0.
        if (file.exists()) {
            downloadedSize = file.length();
        } else {
            downloadedSize = 0L;
        }
        // Example: a partial file of 3000 bytes sets downloadedSize to 3000, and totalSize from
        // the earlier stage stays as it was.
        downloadinfo.downloadedSize = downloadedSize;
        // getName keeps only the last path part, so "x/y.apk" becomes "y.apk".
        downloadinfo.fileName = file.getName();
        return downloadinfo;
    }
}
