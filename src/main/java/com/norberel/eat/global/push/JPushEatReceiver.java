/*
 * Receives JPush broadcasts and acts on each by its action. A new registration id is reported to
 * the server once, and custom messages are only logged. A received notification is logged and also
 * posts a PushReceivedEvent on the default EventBus. An opened notification launches EntryActivity
 * with the push extras and reports a click. The report state lives in the app_jpush preferences
 * under the key posted, read and written by the public static reportRegistrationId, so it can also
 * be called outside a broadcast. All requests go through SRequestFactory.createGlobal and
 * SRetrofit.enqueue.
 */
package com.norberel.eat.global.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.norberel.common.log.Logger;
import com.norberel.common.util.DeviceInfo;
import com.norberel.common.network.IRequestListener;
import com.norberel.common.network.RequestResult;
import com.norberel.common.network.SRetrofit;
import com.norberel.common.network.Status;
import com.norberel.eat.entry.EntryActivity;
import com.norberel.eat.global.event.PushReceivedEvent;
import com.norberel.eat.global.domain.JPushClick;
import com.norberel.eat.global.domain.JPushReq;
import com.norberel.eat.global.net.SRequestFactory;
import com.norberel.eat.personal.dialog.PrefsUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Keeps no fields; every value it needs is read from the intent, JPushInterface or preferences on
 * each broadcast.
 */
public class JPushEatReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is ignored instead of failing on getAction.
        if (intent == null) {
            return;
        }
        // Each constant is compared first, so an intent with no action matches no branch and does
        // nothing.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            // The id from the extras is only logged; reportRegistrationId reads the id again from
            // JPushInterface.
            if (bundle != null) {
                String id = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
                Logger.verbose("JPushEatReceiver", "ACTION_REGISTRATION_ID id : " + id);
            }

            // Runs even when the extras bundle is missing. The posted flag inside decides whether
            // a request is actually sent.
            reportRegistrationId(context);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                String title = bundle.getString(JPushInterface.EXTRA_TITLE);
                String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
                String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
                String file = bundle.getString(JPushInterface.EXTRA_MSG_ID);
                // This branch only builds a log line and posts no event, unlike the notification
                // branch.
                String regId = JPushInterface.getRegistrationID(context);

                StringBuilder showMsg = new StringBuilder();
                showMsg.append("ACTION_MESSAGE_RECEIVED : \n")
                        .append("[\n")
                        .append("regId:").append(regId).append(",\n")
                        .append("title:").append(title).append(",\n")
                        .append("message:").append(message).append(",\n")
                        .append("extras:").append(extras).append(",\n")
                        .append("file:").append(file).append("\n").append("]");
                Logger.verbose("JPushEatReceiver", showMsg.toString());
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            String regId = JPushInterface.getRegistrationID(context);
            StringBuilder notifyMsg = new StringBuilder();
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
                String content = bundle.getString(JPushInterface.EXTRA_ALERT);
                String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
                // Bundle.getInt yields 0 when the notification id key is missing.
                int icon = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
                String fileHtml = bundle.getString(JPushInterface.EXTRA_RICHPUSH_HTML_PATH);
                String fileStr = bundle.getString(JPushInterface.EXTRA_RICHPUSH_HTML_RES);
                String file = bundle.getString(JPushInterface.EXTRA_MSG_ID);
                String bigText = bundle.getString(JPushInterface.EXTRA_BIG_TEXT);
                String bigPicPath = bundle.getString(JPushInterface.EXTRA_BIG_PIC_PATH);
                String inboxJson = bundle.getString(JPushInterface.EXTRA_INBOX);
                String prio = bundle.getString(JPushInterface.EXTRA_NOTI_PRIORITY);

                notifyMsg.append("ACTION_NOTIFICATION_RECEIVED :\n")
                        .append("[\n")
                        .append("regId:").append(regId).append(",\n")
                        .append("title:").append(title).append(",\n")
                        .append("content:").append(content).append(",\n")
                        .append("extras:").append(extras).append(",\n")
                        .append("notificationId:").append(icon).append(",\n")
                        .append("fileHtml:").append(fileHtml).append(",\n")
                        .append("fileStr:").append(fileStr).append(",\n")
                        .append("file:").append(file).append(",\n")
                        .append("bigText:").append(bigText).append(",\n")
                        .append("bigPicPath:").append(bigPicPath).append(",\n")
                        .append("inboxJson:").append(inboxJson).append(",\n")
                        .append("prio:").append(prio).append(",\n");
                Logger.verbose("JPushEatReceiver", notifyMsg.append("]").toString());
            }
            // Posted after logging, even when the bundle is null, so subscribers hear of every
            // received notification whatever its extras hold.
            EventBus.getDefault().post(new PushReceivedEvent());
        } else if (JPushInterface.ACTION_NOTIFICATION_CLICK_ACTION.equals(intent.getAction())) {
            Logger.verbose("JPushEatReceiver", "ACTION_NOTIFICATION_CLICK_ACTION");
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            // The raw extras string, possibly null, is passed unchanged under the params key for
            // EntryActivity to read.
            String extras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);

            Intent resultIntent = new Intent(context, EntryActivity.class);
            // Android requires NEW_TASK when an activity is started from a receiver's context
            // rather than from an activity.
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            resultIntent.putExtra("params", extras);
            context.startActivity(resultIntent);

            // Reads the same extra again for the click report. The launch above has already
            // happened whether or not the parsing below succeeds.
            String extrasClick = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);

            if (!TextUtils.isEmpty(extrasClick)) {
                // -1 means no batch id. A JSON object without messageBatchId, or with the value
                // -1, sends no report. For example, {"messageBatchId":42} sends a JPushClick built
                // from 1 and 42.
                long messageBatchId = -1;
                try {
                    // Malformed JSON throws JSONException, which is caught below, so a bad payload
                    // only skips the click report.
                    JSONObject jsonObject = new JSONObject(extrasClick);
                    if (jsonObject.has("messageBatchId")) {
                        // org.json getLong accepts numbers and numeric strings. Any other value
                        // throws and is caught below.
                        messageBatchId = jsonObject.getLong("messageBatchId");
                    }
                    if (messageBatchId != -1) {
                        JPushClick click = new JPushClick(1, messageBatchId);

                        Call<RequestResult<Object>> call = SRequestFactory.createGlobal()
                                .pushClickCount(click);
                        // Both callbacks are empty, so the click report changes no state and is
                        // not retried on failure.
                        SRetrofit.get().enqueue(call, new IRequestListener() {
                            @Override
                            public void onSuccess(Call call, Object data, Status status) {

                            }

                            @Override
                            public void onFailed(Call call, Status status, Throwable error) {

                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends the JPush registration id with the device id. Once one success has been recorded,
     * every later call returns early without a request.
     */
    public static void reportRegistrationId(final Context context) {
        SharedPreferences postedPref = PrefsUtils.getPreferences(context, "app_jpush");

        // Counts as posted only when the stored int is exactly 1. A null preferences object or a
        // missing key gives -1 and lets the report go ahead.
        boolean posted = (postedPref != null ? postedPref.getInt("posted", -1) : -1) == 1;
        if (posted) {
            return;
        }

        // An empty or null id skips the report and leaves the flag unset, so a later call can try
        // again.
        String rid = JPushInterface.getRegistrationID(context);
        String token = DeviceInfo.getDeviceId(context);

        if (!TextUtils.isEmpty(rid)) {
            // 添加注册
            JPushReq req = new JPushReq(rid, token, "1");
            Call<RequestResult<Object>> call = SRequestFactory.createGlobal()
                    .postJPushRegisterId(req);

            // The flag is written only in this callback, so calls made before the first reply each
            // send their own request.
            SRetrofit.get().enqueue(call, new IRequestListener<Object>() {
                @Override
                public void onSuccess(Call call, Object data, Status status) {
                    // A failure or non-success reply leaves the flag unset, so the next
                    // registration broadcast reports again.
                    if (status.isSuccess()) {
                        // Reopens app_jpush inside the callback rather than using postedPref from
                        // the enclosing call.
                        SharedPreferences sp = PrefsUtils.getPreferences(context, "app_jpush");
                        PrefsUtils.putValue(sp, "posted", 1);
                    }
                }

                @Override
                public void onFailed(Call call, Status status, Throwable error) {

                }
            });
        }
    }

}
