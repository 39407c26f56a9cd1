/*
 * Carries one download's url, target file name and byte counters; the counters are updated in
 * place as bytes arrive.
 */
package com.norberel.eat.personal.settings.download;

/***
 * 下载信息
 */
public final class DownloadInfo {
    String url;
    String fileName;
    public long downloadedSize;
    public long totalSize;

    public DownloadInfo(String url) {
        this.url = url;
    }
}
