/*
 * Handles the two reminder broadcasts. REMIND comes from the alarms set below API 21: it shows the
 * notification once per stored reminder and then prunes expired rows. REMIND_OPENED comes from
 * tapping that notification: it opens the product directly when the app is in the foreground, and
 * otherwise hands the JSON params to EntryActivity.
 */
package com.norberel.eat.global.remind;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.norberel.common.log.Logger;
import com.norberel.eat.entry.EntryActivity;
import com.norberel.eat.store.detail.ProductDetailNewActivity;
import com.norberel.eat.store.params.ProductDetailParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置提醒时处理
 */
public class RemindReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.norberel.eat.intent.REMIND".equals(intent.getAction())) {
            // 提醒通知到达
            Bundle bundle = intent.getBundleExtra("remind_bundle");
            if (bundle!=null){
                RemindParams params = null;
                if (bundle.containsKey("remind_params")) {
                    params = (RemindParams) bundle.getSerializable("remind_params");
                    Logger.i("RemindReceiver", "ACTION_REMIND: params = " + params);
                }
                if (params != null) {
                    // Built with isNext false for both alarms, so the remind and pre-start
                    // notifications of one reminder share a notification id.
                    int requestCode = RemindHelper.buildRequestCode(params.getProductId(), params.getStoreId(), params.getActivityId(), false);
                    // Skips a reminder whose stored state already marks it as shown.
                    if (!RemindHelper.isRemindOpened(params.getProductId(), params.getStoreId(), params.getActivityId())) {
                        //没有通知过
                        RemindHelper.showRemindNotification(context, requestCode, params);
                        RemindHelper.markRemindOpened(params);
                    }
                    // 清除无效提醒
                    RemindHelper.clearExpiredReminds();
                }
            }
        } else if ("com.norberel.eat.intent.REMIND_OPENED".equals(intent.getAction())) {
            Logger.i("RemindReceiver", "ACTION_REMIND_OPENED");
            // 用户点击通知
            String params = intent.getStringExtra("remind_params");
            if (RemindHelper.isAppInForeground(context)) {
                // App处于前台直接跳转商品详情
                RemindParams remindParams = new Gson().fromJson(params, RemindParams.class);
                ProductDetailParams productDetailParams = new ProductDetailParams(remindParams.getStoreId(), remindParams.getProductId());
                Intent intentToDetail = new Intent(context, ProductDetailNewActivity.class);
                intentToDetail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentToDetail.putExtra("k_product_detail_params", productDetailParams);
                context.startActivity(intentToDetail);
            } else {
                // App处于后台，通过EntryActivity转跳
                Intent toEntry = new Intent(context, EntryActivity.class);
                toEntry.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Forwarded as JSON, marked with etrAct 4, for which EntryUtil opens the product
                // of its productId and storeId.
                try {
                    // If the text is not a JSON object, the exception is printed and the original
                    // text is forwarded unchanged.
                    params = new JSONObject(params).put("etrAct", 4).toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                toEntry.putExtra("params", params);
                context.startActivity(toEntry);
            }
        }
    }
}
