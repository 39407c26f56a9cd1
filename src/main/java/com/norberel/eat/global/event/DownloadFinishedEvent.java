/*
 * Carries no data; an instance signals through its type alone.
 */
package com.norberel.eat.global.event;

/**
 * 下载已经完成
 * 
 */
public final class DownloadFinishedEvent {

    public DownloadFinishedEvent () {

    }
}
