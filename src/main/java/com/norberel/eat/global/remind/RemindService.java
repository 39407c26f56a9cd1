/*
 * Runs the reminder jobs that addRemind schedules on API 21 and later. It reads the JSON params
 * from the job extras, shows the notification once per stored reminder, marks it shown and prunes
 * expired rows.
 */
package com.norberel.eat.global.remind;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.PersistableBundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.norberel.common.log.Logger;

/**
 * 设置提醒支持
 */
public class RemindService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.i("RemindService", "onStartJob");
        // 执行提醒操作
        int jobId = params.getJobId();
        PersistableBundle extras = params.getExtras();
        if (extras != null) {
            if (extras.containsKey("remind_params")) {
                String jsonParams = extras.getString("remind_params");
                Logger.i("RemindService", "jsonParams = " + jsonParams);
                if (!TextUtils.isEmpty(jsonParams)) {
                    RemindParams remindParams = new Gson().fromJson(jsonParams, RemindParams.class);
                    if (!RemindHelper.isRemindOpened(remindParams.getProductId(), remindParams.getStoreId(), remindParams.getActivityId())) {
                        // The job id doubles as the notification id, so the remind job and the
                        // pre-start job post separate notifications.
                        RemindHelper.showRemindNotification(this, jobId, remindParams);
                        RemindHelper.markRemindOpened(remindParams);
                    }
                    // 清除无效提醒
                    RemindHelper.clearExpiredReminds();
                    jobFinished(params, false);
                }
            }
        }
        // False tells the system that no work continues after this method returns, including when
        // the extras are missing.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Logger.i("RemindService", "onStopJob");
        // False asks the system not to retry a stopped job.
        return false;
    }
}
