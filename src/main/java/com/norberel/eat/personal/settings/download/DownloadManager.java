/*
 * Downloads files over HTTP with OkHttp and reports progress as an RxJava stream. DownloadEmitter
 * expects the info's totalSize to be known (fetchContentLength returns it, or -1). Its subscribe
 * requests the remaining byte range, writes into a file under StoragePaths.getRootDir() and emits
 * the same info object after each read. The calls map holds each running Call by url so that
 * cancel can stop it, and the emitter removes its entry when it ends.
 */
package com.norberel.eat.personal.settings.download;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import com.norberel.eat.global.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/***
 * 下载管理器
 */
public class DownloadManager {
    /**
     * Created lazily; getInstance uses double-checked locking on the class.
     */
    private static DownloadManager instance;
    /**
     * One client is shared by the length probe and by all downloads.
     */
    private OkHttpClient client = new OkHttpClient.Builder().build();

    /**
     * Keyed by url. It holds a Call while that download runs, and while the entry exists
     * DownloadUrlFilter drops repeat requests for the same url.
     */
    HashMap<String, Call> calls = new HashMap<>();

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    private DownloadManager() {
    }

    /**
     * Stops a running download and drops its map entry; for an unknown url the remove does
     * nothing. Cancelling makes the blocked execute or read throw, and the emitter's finally then
     * closes its streams.
     */
    public final void cancel(String url) {
        Call call = calls.get(url);
        if (call != null) {
            call.cancel();
        }
        calls.remove(url);
    }

    /***
     * 请求服务器获取文件的大小
     * @param url 下载连接
     * @return -1 或者服务器返回的结果
     */
    final long fetchContentLength(String url) {
        // The probe is a plain GET, so the body is opened only to read its length and is then
        // closed.
        Request request = new Request.Builder().url(url).build();
        // Stays -1 on a network error, on an unsuccessful status, or on a length of zero or less
        // (OkHttp reports -1 when the length is unknown).
        long contentLength = -1;
        try {
            Response proceed = client.newCall(request).execute();
            if (null != proceed && proceed.isSuccessful()) {
                long length = proceed.body().contentLength();
                proceed.close();
                //服务器返回了负数是什么鬼！！
                if (length > 0) {
                    contentLength = length;
                }
            }
        } catch (IOException e) {
            // Errors are only printed, so callers see them as -1.
            e.printStackTrace();
        }
        return contentLength;
    }

    /***
     * 下载发射器
     */
    final class DownloadEmitter implements ObservableOnSubscribe<DownloadInfo> {
        private DownloadInfo info;

        public DownloadEmitter(DownloadInfo info) {
            this.info = info;
        }

        @Override
        public final void subscribe(ObservableEmitter<DownloadInfo> emitter) throws Exception {
            // These values are read once up front; progress is later written back into
            // info.downloadedSize.
            String url = this.info.url;
            long downloadedSize = info.downloadedSize;
            long totalSize = info.totalSize;

            InputStream inputStream = null;
            FileOutputStream os = null;
            // A -1 from fetchContentLength ends the stream here with an error and sends no
            // request.
            if (totalSize == -1) {
                emitter.onError(new Throwable("请求数据为空"));
            } else if (downloadedSize >= totalSize) {
                emitter.onComplete();
            } else {
                // The first emission reports the starting progress before any network work.
                emitter.onNext(info);
                //有文件长度
                long progress = downloadedSize;
                // Asks for data from the first missing byte to totalSize; for example, 1000 bytes
                // on disk and a total of 5000 send "bytes=1000-5000".
                Request request = new Request.Builder()
                        .addHeader("RANGE", "bytes=" + downloadedSize + "-" + totalSize)
                        .url(url)
                        .build();
                final Call call = client.newCall(request);
                // The call is registered before execute so that cancel(url) can reach it while it
                // blocks.
                calls.put(url, call);

                File file = new File(StoragePaths.getRootDir(), info.fileName);//这里准备好了本地要写入的文件
                try {
                    // execute is synchronous and blocks the subscribing thread, so subscribe has
                    // to run off the main thread.
                    Response execute = call.execute();
                    if (!execute.isSuccessful()) {
                        execute.close();
                        // The thrown IOException leaves subscribe, and RxJava's create passes it
                        // to onError.
                        throw new IOException("Unexpected response code: " + execute.code());
                    }
                    inputStream = execute.body().byteStream();
                    // A 206 is opened in append mode because downloadedSize came from the existing
                    // file length, so new bytes must follow it. For example, 1000 bytes on disk plus
                    // one 2048-byte read gives progress 3048. A 200 ignored the range and carries
                    // the whole file, so the file is written again from the start.
                    if (execute.code() != 206) {
                        progress = 0;
                    }
                    os = new FileOutputStream(file, execute.code() == 206);
                    byte[] buffer = new byte[2048];
                    int len;
                    while ((len = inputStream.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                        progress += len;
                        // The same info object is changed and emitted again after each read of at
                        // most 2048 bytes, so observers should read its fields when they receive
                        // it.
                        info.downloadedSize = progress;
                        emitter.onNext(info);
                    }
                    os.flush();
                } finally {
                    // The entry is removed on success, on failure and on cancel alike, so a later
                    // request for the same url is accepted again.
                    calls.remove(url);
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (os != null) {
                        os.close();
                    }
                }
                // Reached only when the copy finished without an exception.
                emitter.onComplete();
            }
        }
    }
}
