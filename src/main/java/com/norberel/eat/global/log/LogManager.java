/*
 * Turns request outcomes and free-form messages into numbered text entries in one log file per
 * local date, and prunes old files. InterfaceHandler is a Runnable that classifies one request
 * outcome and sends it through buildRecord and then writeRecord; createRecord reaches buildRecord
 * the same way for events with no request. buildRecord takes the current page and access path from
 * PageRegistry, while writeRecord keeps a running entry number in SharedPreferences that restarts
 * whenever a new day's file is created. mContext must be set on the singleton before records are
 * built or written.
 */
package com.norberel.eat.global.log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.norberel.common.log.Logger;
import com.norberel.common.network.NetworkStatisticsHelper;
import com.norberel.common.network.RequestResult;
import com.norberel.common.util.DateUtils;
import com.norberel.common.util.FileUtils;
import com.norberel.common.util.NetworkUtils;
import com.norberel.eat.R;
import com.norberel.eat.global.StoragePaths;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public final class LogManager<T> {

    /**
     * Produces the yyyyMMdd stamp that names the log file, so all entries written on the same
     * local date share one file.
     */
    @SuppressLint("SimpleDateFormat")
    private DateFormat dateFormat = new java.text.SimpleDateFormat("yyyyMMdd");

    /**
     * 各项日志记录之间的分隔符
     */

    private String logSeparator = "****************************************\n";
    private static LogManager instance;
    /**
     * While this is null the counter is neither read nor saved, so every entry gets the number 1.
     */
    public Context mContext;

    /**
     * Lazy creation, synchronized so that concurrent first calls cannot build two instances.
     */
    public static synchronized LogManager getInstance() {
        if (instance == null) {
            instance = new LogManager<>();
        }

        return instance;
    }

    /**
     * Captures one request's URL and outcome so that run can produce the log entry later.
     */
    public static final class InterfaceHandler implements Runnable {
        final LogManager logManager;
        final String url;

        final RequestResult result;

        final Throwable error;

        public InterfaceHandler(LogManager logManager, String url, RequestResult result, Throwable error) {
            this.logManager = logManager;
            this.url = url;
            this.result = result;
            this.error = error;
        }

        @Override
        public void run() {
            Logger.info(logManager.getClass().getSimpleName(), " handleInterfaceLog start ");

            // The label is chosen in order: a result with a successful status is normal; otherwise
            // a missing network gives the R.string.nonet_tip text, which needs mContext set;
            // anything else is an interface failure.
            String errorType = "";
            if (result != null && result.getStatus().isSuccess()) {
                errorType = "正常";
            } else if (!NetworkUtils.isNetworkAvailable(logManager.mContext)) {
                errorType = logManager.mContext.getString(R.string.nonet_tip);
            } else {
                errorType = "接口返回异常-eat开小差了";
            }

            String status = "";
            String data = "";

            // A result takes precedence over an error: its JSON dump becomes the data and its
            // netCode becomes the status. An error alone gives only its toString and leaves the
            // status empty, and with neither, both stay empty.
            if (result != null) {
                data = formatResult(result);
                status = String.valueOf(result.getStatus().netCode);
            } else if (error != null) {
                data = error.toString();
            }

            // The time is looked up by the same URL string, so the value is whatever the
            // statistics helper holds for that URL when run executes.
            long consumeTime = NetworkStatisticsHelper.getInstance().getConsumeTimeByUrl(url);

            logManager.writeRecord(
                    logManager.buildRecord(errorType,
                            url,
                            status,
                            data,
                            consumeTime));

            Logger.info(logManager.getClass().getSimpleName(), " handleInterfaceLog end ");
        }
    }

    /**
     * For entries not tied to a request, URL and status stay empty and the message goes into the
     * response-data field.
     */
    public LogRecord createRecord(String errorType, String extraMsg, long consumeTime) {
        return buildRecord(errorType, "", "", extraMsg, consumeTime);
    }

    /**
     * 构造一条记录
     */
    public LogRecord buildRecord(String errorType, String url, String status, String data, long consumeTime) {
        // Every field except count is filled here; writeRecord assigns the number when the entry
        // is stored.
        LogRecord logRecord = new LogRecord();

        // A null or empty type from NetworkUtils is shown as no network instead of being left
        // blank.
        String networkType = NetworkUtils.getNetworkType(mContext);
        if (TextUtils.isEmpty(networkType)) {
            networkType = "无网络";
        }
        PageRegistry pageRegistry = PageRegistry.getInstance();

        PageRegistry.PageVisit pageVisit = null;

        // The last element of the stack is the current page; with a null or empty stack the page
        // stays an empty string.
        List<PageRegistry.PageVisit> pageStack = pageRegistry.pageStack;
        if (pageStack != null && !pageStack.isEmpty()) {
            pageVisit = pageStack.get(pageRegistry.pageStack.size() - 1);

        }

        String page = "";
        if (pageVisit != null) {
            page = pageRegistry.getPageName(pageVisit.pageName);
        }

        logRecord.time = DateUtils.formatDate(new Date().getTime(), "yyyy-MM-dd HH:mm:ss");
        logRecord.pageErrorType = errorType;
        logRecord.page = page;
        // This is null when the page stack is empty, and it then prints as the text null in the
        // entry.
        logRecord.accessPath = PageRegistry.getInstance().getAccessPath();
        logRecord.networkState = networkType;
        logRecord.requestUrl = url;
        logRecord.interfaceStatus = status;
        logRecord.responseData = data;
        logRecord.consumeTime = String.valueOf(consumeTime);

        return logRecord;
    }

    /**
     * A null record is ignored; any exception while writing is printed and the entry is dropped,
     * so the caller never sees it.
     */
    public void writeRecord(LogRecord record) {
        if (record == null) return;
        try {
            // The stamp is put into StoragePaths.logFileFormat, so the file name changes at local
            // midnight.
            String dateName = dateFormat.format(new Date());
            String fileName = String.format(StoragePaths.logFileFormat, dateName);

            File logFile = new File(StoragePaths.getErrorLogDir(), fileName);
            // A missing file means the first entry for this date: a header with model and OS
            // release is written first, and the counter is reset to 0.
            if (!logFile.exists()) {
                DeviceInfo deviceInfo = new DeviceInfo();
                deviceInfo.model = Build.MODEL;
                deviceInfo.systemVersion = Build.VERSION.RELEASE;

                StringBuffer sb = new StringBuffer();
                sb.append("**************************************************\n");
                sb.append("系统环境\n")
                        .append("   手机型号：" + deviceInfo.model + "\n")
                        .append("   系统版本：" + deviceInfo.systemVersion + "\n");
                sb.append("**************************************************\n");

                FileUtils.writeBytes(logFile, sb.toString().getBytes());

                // 新建文件时，日志条数归零
                saveLogCount(0);
            }

            // apply in saveLogCount updates the in-memory preferences at once, so this read
            // already sees the reset; a counter left at 12 on the day before becomes 0, and
            // today's first entry is numbered 1.
            SharedPreferences preferences = getPreferences(mContext);
            int logCount = 0;
            if (preferences != null) {
                logCount = preferences.getInt("spf_logcount", 0);
            }

            // Pre-increment makes numbering start at 1; the number is saved before the text is
            // written, so a failed write still uses up that number.
            record.count = ++logCount;

            saveLogCount(logCount);

            StringBuffer s = new StringBuffer();
            s.append("***********************" + String.format("第%s条", record.count) + "***********************\n")
                    .append("发生时间：" + record.time + "\n")
                    .append("页面错误类型：" + record.pageErrorType + "\n")
                    .append("发生页面：" + record.page + "\n")
                    .append("访问路径：" + record.accessPath + "\n")
                    .append("网络状态和类型：" + record.networkState + "\n")
                    .append("接口请求URL：" + record.requestUrl + "\n")
                    .append("接口网络状态：" + record.interfaceStatus + "\n")
                    .append("接口返回数据：" + record.responseData + "\n")
                    .append("请求耗时：" + record.consumeTime + "ms" + "\n");
            s.append("**************************************************\n");

            FileUtils.writeBytes(logFile, s.toString().getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 格式化数据
     */
    static String formatResult(RequestResult result) {

        // Gson serializes the result's fields and org.json reparses them only to pretty-print with
        // two-space indentation. On JSONException the empty string is returned, so the entry shows
        // no data.
        String rs = "";
        try {
            Gson gson = new Gson();
            String json = gson.toJson(result);
            JSONObject jsonObject = new JSONObject(json);
            rs = jsonObject.toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rs;
    }


    /**
     * Lists the directory on the calling thread, then parses and deletes on a new single-thread
     * executor, so the method returns before any file is removed.
     */
    public void deleteExpiredLogs(){
        String sdState = Environment.getExternalStorageState();

        // Nothing is pruned unless external storage is mounted.
        if (!sdState.equals(Environment.MEDIA_MOUNTED)) {
            Logger.info(getClass().getSimpleName(), " clearLog sdcard not mounted ");
            return;
        }

        final File[] logFiles = StoragePaths.getErrorLogDir().listFiles();

        // A null listing, such as for a missing or unreadable directory, or an empty one leaves
        // nothing to prune.
        if (logFiles == null || logFiles.length <= 0) return;

        ExecutorService executors = Executors.newSingleThreadExecutor();
        executors.submit(new Runnable() {
            @Override
            public void run() {
                String curDate = DateUtils.formatDate(new Date().getTime(), "yyyyMMdd");
                for (File file : logFiles) {
                    String filename = file.getName();
                    try{
                        // 文件名中 "_" 之后、"." 之前的部分为 yyyyMMdd 日期
                        String dateName = filename.substring(0, filename.indexOf(".")).split("_")[1];

                        // Names with no '.' or no '_' before it, or with a date that does not
                        // parse, throw into the catch below, so that file is skipped and the loop
                        // goes on.
                        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
                        Calendar a = Calendar.getInstance();
                        Calendar b = Calendar.getInstance();

                        a.setTime(df.parse(dateName));
                        b.setTime(df.parse(curDate));
                        // Both dates parse to midnight, so the gap is whole days except across a
                        // daylight-saving change; rounding absorbs that hour, so 7 days less 1
                        // hour gives 6.96, which rounds to 7.
                        int diff = (int) Math.round((b.getTimeInMillis() - a.getTimeInMillis()) / (24d * 60 * 60 * 1000));

                        Logger.info(LogManager.this.getClass().getSimpleName(), " deleteExpiredLog diffDay = "+diff+", [dateName="+dateName+"]");

                        // Strictly more than 7 days: a file dated 7 days back is kept and one
                        // dated 8 days back is deleted, while future-dated names give a negative
                        // diff and are kept.
                        if(diff > 7){
                            //删除文件
                            file.delete();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }

            }
        });
    }

    /**
     * Stored with apply, which writes to disk asynchronously; nothing is stored when mContext is
     * null.
     */
    private void saveLogCount(int logCount) {
        SharedPreferences preference = getPreferences(mContext);
        if (preference != null) {
            SharedPreferences.Editor edit = preference.edit();
            edit.putInt("spf_logcount", logCount);
            edit.apply();
        }
    }

    /**
     * The counter lives under spf_logcount in the private file log_spf; a null context gives null,
     * which callers treat as no storage.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context == null ? null :
                context.getSharedPreferences("log_spf", Context.MODE_PRIVATE);

    }
}
