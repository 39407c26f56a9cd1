package com.norberel.eat.personal.settings.download;

import a.a.g_2;

/***
 * 下载观察者
 */
public abstract class DownloadObserver implements g_2 {
    protected DownloadInfo info;
    protected a.a.b.b_2 disposable;

    @Override
    public void ad(Object o) {
        // Every item must be a DownloadInfo, otherwise the cast throws.
        setInfo((DownloadInfo) o);
    }

    @Override
    public void f(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void a(a.a.b.b_2 disposable) {
        // Kept for subclasses.
        this.disposable = disposable;
    }

    public void setInfo(DownloadInfo info) {
        this.info = info;
    }
}
