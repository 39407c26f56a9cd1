/*
 * Base observer for download streams. It keeps the latest DownloadInfo from onNext and the
 * Disposable from onSubscribe for subclasses, and only prints errors; onComplete is left to
 * subclasses.
 */
package com.norberel.eat.personal.settings.download;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/***
 * 下载观察者
 */
public abstract class DownloadObserver implements Observer {
    protected DownloadInfo info;
    protected Disposable disposable;

    @Override
    public void onNext(Object o) {
        // The Observer is raw, so each item is cast, and any item that is not a DownloadInfo
        // throws ClassCastException.
        setInfo((DownloadInfo) o);
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        this.disposable = disposable;
    }

    public void setInfo(DownloadInfo info) {
        this.info = info;
    }
}
