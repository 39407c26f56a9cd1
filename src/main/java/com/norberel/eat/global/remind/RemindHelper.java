/*
 * Schedules, tracks and cancels product reminders and builds the notification they show. addRemind
 * sets one wake-up at the remind time and, when the activity starts far enough after it, a second
 * one ten seconds before the start. It uses JobScheduler jobs on API 21 and later and AlarmManager
 * broadcasts before that, then records the reminder through RemindDao. The ids of both wake-ups
 * come from buildRequestCode, which cancelRemind recomputes to cancel them. RemindService and
 * RemindReceiver call the state checks, markRemindOpened and clearExpiredReminds when a wake-up
 * arrives.
 */
package com.norberel.eat.global.remind;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.google.gson.Gson;
import com.norberel.common.log.Logger;
import com.norberel.eat.R;

import java.util.List;

/**
 * 设置提醒工具类
 */
public final class RemindHelper {

    /**
     * 添加提醒
     * JobScheduler              >=21
     * AlarmManager              <21
     *
     * @param context
     * @param params  {@link RemindParams}
     * @return 是否触发设置操作
     */
    public static boolean addRemind(Context context, RemindParams params) {
        if (params.getRemindTime() <= System.currentTimeMillis()) {
            // 不能设置过期的通知
            return false;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // >=21 使用JobScheduler
                long startRemindTime = params.getRemindTime() - System.currentTimeMillis();
                if (params.getProductId() > 0 && startRemindTime > 0) {
                    Logger.i("RemindHelper", "addScheduleRemind: " +
                            "productId = " + params.getProductId() +
                            ", storeId = " + params.getStoreId() +
                            ", activityId = " + params.getActivityId() +
                            " remindTime = " + params.getRemindTime());

                    // The same ids always give the same job id, so scheduling a reminder again
                    // replaces its pending job rather than adding another.
                    int jobId = buildRequestCode(params.getProductId(), params.getStoreId(), params.getActivityId(), false);
                    //设置定时任务
                    JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                    ComponentName componentName = new ComponentName(context, RemindService.class);
                    JobInfo.Builder builder = new JobInfo.Builder(jobId, componentName);
                    // 通用信息
                    Gson gson = new Gson();
                    // PersistableBundle cannot hold a Serializable, so the params travel as JSON
                    // and RemindService parses them back with Gson.
                    String json = gson.toJson(params);
                    PersistableBundle bundle = new PersistableBundle();
                    bundle.putString("remind_params", json);
                    builder.setMinimumLatency(startRemindTime);
                    builder.setExtras(bundle);
                    // Persisted jobs are kept across a device restart.
                    builder.setPersisted(true);
                    builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                    builder.setRequiresCharging(false);
                    builder.setRequiresDeviceIdle(false);
                    jobScheduler.schedule(builder.build());

                    // 活动开始前通知
                    long diffMillis = System.currentTimeMillis();
                    // The second wake-up needs the start to be at least 10 s away and more than 10
                    // s after the remind time. With now 0, remindTime 60000 and startTime 300000,
                    // the first job waits 60000 ms and the second waits 300000 - 0 - 10000 =
                    // 290000 ms.
                    if (params.getStartTime() - diffMillis >= 10 * 1000
                            && (params.getStartTime() - params.getRemindTime() > 10 * 1000)) {
                        //定时任务
                        long startRemindTimeNext = params.getStartTime() - diffMillis - 10 * 1000;
                        // isNext changes the id, so this job does not replace the first one.
                        int jobIdNext = buildRequestCode(params.getProductId(), params.getStoreId(), params.getActivityId(), true);
                        JobInfo.Builder builderNext = new JobInfo.Builder(jobIdNext, componentName);
                        builderNext.setMinimumLatency(startRemindTimeNext);
                        // Reuses the same extras, so both jobs deliver identical params.
                        builderNext.setExtras(bundle);
                        builderNext.setPersisted(true);
                        builderNext.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                        builderNext.setRequiresCharging(false);
                        builderNext.setRequiresDeviceIdle(false);
                        jobScheduler.schedule(builderNext.build());
                    }

                    //记录到数据库
                    RemindDao.getInstance().insertRemind(params);
                    return true;
                }
            } else if (params.getProductId() > 0 && params.getRemindTime() > System.currentTimeMillis()) {
                //低版本采取alarm方式
                Logger.i("RemindHelper", "addAlarmRemind: " +
                        "productId = " + params.getProductId() +
                        ", storeId = " + params.getStoreId() +
                        ", activityId = " + params.getActivityId() +
                        " remindTime = " + params.getRemindTime());

                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // 提醒通知
                PendingIntent pendingIntent = buildPendingIntent(context, params, false);
                // Alarms take an absolute wall-clock time rather than a delay, and RTC_WAKEUP
                // wakes the device to deliver the broadcast.
                alarmManager.set(AlarmManager.RTC_WAKEUP, params.getRemindTime(), pendingIntent);
                // 活动开始前通知
                long diffMillis = System.currentTimeMillis();
                if (params.getStartTime() - diffMillis >= 10 * 1000
                        && (params.getStartTime() - params.getRemindTime() > 10 * 1000)) {
                    // The second alarm has its own request code and fires at startTime - 10000,
                    // the same moment the job path targets.
                    PendingIntent pendingIntentNext = buildPendingIntent(context, params, true);
                    long time = params.getStartTime() - 10 * 1000;
                    alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntentNext);
                }
                //记录到数据库
                RemindDao.getInstance().insertRemind(params);
                return true;
            }
        }
        return false;
    }

    /**
     * 取消提醒
     *
     * @param context
     * @param productId
     * @param storeId
     * @param activityId
     * @return 是否成功取消
     */
    public static boolean cancelRemind(Context context, long productId, long storeId, long activityId) {
        if (productId <= 0 || storeId <= 0) {
            return false;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (productId > 0) {
                    int jobId = buildRequestCode(productId, storeId, activityId, false);
                    // 取消定时任务
                    JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                    jobScheduler.cancel(jobId);

                    int jobIdNext = buildRequestCode(productId, storeId, activityId, true);
                    jobScheduler.cancel(jobIdNext);

                    // 删除数据库记录
                    removeRemindFromDb(productId, storeId, activityId);
                    return true;
                }
            } else {
                //低版本的取消
                RemindParams remindParams = new RemindParams(storeId, productId, null, activityId, 0L, 0L, 0L);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                PendingIntent pendingIntentPre = buildPendingIntent(context, remindParams, false);
                alarmManager.cancel(pendingIntentPre);
                PendingIntent pendingIntentNext = buildPendingIntent(context, remindParams, true);
                alarmManager.cancel(pendingIntentNext);

                // 删除数据库记录
                removeRemindFromDb(remindParams.getProductId(), remindParams.getStoreId(), remindParams.getActivityId());
                return true;
            }
            return false;
        }
    }

    /**
     * Every reminder broadcast has the same action, so the request code keeps the two alarms of
     * one reminder, and those of different reminders, apart. FLAG_CANCEL_CURRENT drops any earlier
     * PendingIntent with that code, so the new one carries fresh extras.
     */
    private static PendingIntent buildPendingIntent(Context context, RemindParams remindParams, boolean isNext) {
        Intent intent = new Intent("com.norberel.eat.intent.REMIND");
        Bundle bundle = new Bundle();
        bundle.putSerializable("remind_params", remindParams);
        intent.putExtra("remind_bundle", bundle);
        int requestCode = buildRequestCode(remindParams.getProductId(), remindParams.getStoreId(), remindParams.getActivityId(), isNext);
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * 显示提醒通知
     *
     * @param context
     * @param requestCode 通知id
     * @param params
     */
    public static void showRemindNotification(Context context, int requestCode, RemindParams params) {
        if (params != null) {
            NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder = new Notification.Builder(context);
            builder.setSmallIcon(R.drawable.notification_logo);
            builder.setContentTitle(context.getString(R.string.remind_notification_title));
            // The product name fills the placeholder in the content string resource.
            builder.setContentText(context.getString(R.string.remind_notification_content, params.getProductName()));
            // 声音、振动等均使用默认设置
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setPriority(Notification.PRIORITY_MAX);
            String json = new Gson().toJson(params);
            Intent intentToService = new Intent("com.norberel.eat.intent.REMIND_OPENED");
            intentToService.putExtra("remind_params", json);
            // The notification id is the request code, so each reminder notification has its own
            // PendingIntent carrying its own params.
            builder.setContentIntent(PendingIntent.getBroadcast(context, requestCode, intentToService, PendingIntent.FLAG_UPDATE_CURRENT));
            Notification notification = builder.build();
            // Auto-cancel removes the notification when the user taps it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // Posting again with the same requestCode replaces the earlier notification instead of
            // adding one.
            notifyManager.notify(requestCode, notification);
        }
    }

    /**
     * 是否在本地记录中已经有提醒
     *
     * @param productId
     * @param storeId
     * @param activityId
     * @return
     */
    public static boolean isRemindSet(long productId, long storeId, long activityId) {
        // True only when all three ids are positive and a row exists for them; it does not ask the
        // system whether a job or alarm is still pending.
        if (productId <= 0 || storeId <= 0 || activityId <= 0) {
            return false;
        } else {
            RemindParams remindParams = RemindDao.getInstance().getRemind(productId, storeId, activityId);
            return remindParams != null;
        }
    }

    /**
     * 是否已经提醒用户了
     *
     * @param productId
     * @param storeId
     * @param activityId
     * @return
     */
    public static boolean isRemindOpened(long productId, long storeId, long activityId) {
        // A reminder counts as shown when its stored remind_state is 1, the value markRemindOpened
        // writes, and a missing row counts as not shown.
        if (productId <= 0 || storeId <= 0 || activityId <= 0) {
            return false;
        } else {
            RemindParams remindParams = RemindDao.getInstance().getRemind(productId, storeId, activityId);
            if (remindParams != null) {
                return remindParams.getRemindState() == 1;
            } else {
                return false;
            }
        }
    }

    /**
     * 已经提醒通知了
     */
    public static void markRemindOpened(RemindParams remindParams) {
        // Needs the same three positive ids as the lookups. The object is changed in place and
        // written whole by updateRemind, so its other fields overwrite the stored ones.
        if (remindParams!=null&&remindParams.getProductId() > 0 && remindParams.getStoreId() > 0 && remindParams.getActivityId() > 0) {
            remindParams.setRemindState(1);
            RemindDao.getInstance().updateRemind(remindParams);
        }
    }

    /**
     * 删除数据库记录
     *
     * @param productId
     * @param storeId
     * @param activityId
     */
    private static void removeRemindFromDb(long productId, long storeId, long activityId) {
        Logger.i("RemindHelper", "removeRemindfromDB: productId = " + productId
                + ", storeId = " + storeId + ", activityId = " + activityId);
        String whereClause = "product_id = ? and store_id = ? and activity_id = ?";
        String[] whereArgs = new String[]{String.valueOf(productId), String.valueOf(storeId), String.valueOf(activityId)};
        RemindDao.getInstance().deleteReminds(whereClause, whereArgs);
    }

    /**
     * 清理无效的通知
     */
    public static void clearExpiredReminds() {
        // Deletes rows whose end time has passed, and rows whose start time has passed after their
        // notification was shown. The time is written into the clause as a number, so no arguments
        // are passed. At curTime 1000, a row with end_time 900 is deleted, while one with
        // start_time 800, end_time 5000 and remind_state 0 stays.
        long curTime = System.currentTimeMillis();
        StringBuilder whereClauseBuilder = new StringBuilder();
        whereClauseBuilder.append("end_time")
                .append(" <= ")
                .append(curTime)
                .append(" or ")
                .append("(")
                .append("start_time")
                .append(" <= ")
                .append(curTime)
                .append(" and ")
                .append("remind_state")
                .append(" = ")
                .append(1)
                .append(")");
        RemindDao.getInstance().deleteReminds(whereClauseBuilder.toString(), null);
    }

    /**
     * 构建请求码
     *
     * @param productId
     * @param storeId
     * @param activityId
     * @param isNext     是否是活动开始前通知，true：活动开始前通知，false：提醒通知
     * @return
     */
    public static int buildRequestCode(long productId, long storeId, long activityId, boolean isNext) {
        // Joins storeId, activityId and productId as decimal text, adds "second" for the pre-start
        // wake-up and returns the string's hashCode. For example, storeId 12, activityId 3 and
        // productId 45 give "12345", and with isNext give "12345second", two different codes. The
        // result may be negative.
        StringBuilder strBuilder = new StringBuilder("");
        strBuilder.append(storeId)
                .append(activityId)
                .append(productId);
        if (isNext) {
            strBuilder.append("second");
        }
        return strBuilder.toString().hashCode();
    }

    /**
     * 判断app是否在前台
     *
     * @return
     */
    public static boolean isAppInForeground(Context context) {
        // True when a running process of foreground importance lists this app's package; a null
        // context gives false.
        boolean isForeground = false;
        if (context != null) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : processInfo.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            isForeground = true;
                            // break leaves only the package loop; the outer loop goes on but never
                            // resets the flag.
                            break;
                        }
                    }
                }
            }
        }
        return isForeground;
    }
}
