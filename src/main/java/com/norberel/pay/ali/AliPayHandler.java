/*
 * Starts an Alipay payment on a background thread and reports its outcome as an AlipaySuccEvent
 * posted to EventBus. callAliPay reads the order string and runs PayTask.payV2 off the calling
 * thread. It then passes the result map to MyHandler in an SDK_PAY_FLAG message. handleMessage
 * wraps the map in PayResult, marks success when the status equals SUCC, and posts the event on
 * the handler's thread.
 */
package com.norberel.pay.ali;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.norberel.common.log.Logger;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class AliPayHandler {
	
	/**
	 * Message codes for MyHandler; SDK_AUTH_FLAG is accepted but handled as a no-op.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_AUTH_FLAG = 2;
	
	/**
	 * Built with no explicit looper, so it runs on the looper of the thread that creates
	 * AliPayHandler; that thread must have one.
	 */
	private MyHandler mHandler = new MyHandler(this);
	
	private static final String SUCC = "9000";
	
	private static class MyHandler extends Handler{
        private final WeakReference<AliPayHandler> mService; 

        public MyHandler(AliPayHandler service) {
            mService = new WeakReference<AliPayHandler>(service); 
        }
        
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG:{
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// Only an exact match with SUCC counts as success; any other status, including
				// null, gives hasSucc false.
				boolean hasSucc = TextUtils.equals(resultStatus, SUCC);
				// 构建数据, EventBus发出
				AlipaySuccEvent event = new AlipaySuccEvent();
				event.hasSucc = hasSucc;
				event.payResult = payResult;
				EventBus.getDefault().post(event);
				
				if (TextUtils.equals(resultStatus, SUCC)) {
					Logger.info( "paytag", " alipay sdk succ ");
				} else {
					Logger.info( "paytag", " alipay sdk failed ");
				}
				break;
			}
			case SDK_AUTH_FLAG: {
				break;
			}
			default:
				break;
			}
		}
	};
	
	public void callAliPay(final Activity activity, OutPreAliPayData outPayData){
		final String orderInfo = outPayData.getOrderInfos();
		printLog( " paytag callAliPay , orderInfo=" + orderInfo );
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(activity);
				// payV2 blocks until the payment flow ends, which is why this runs on its own
				// thread.
				Map<String, String> result = alipay.payV2(orderInfo, true);
				printLog( " paytag callAliPay result = " + result );
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				// Hands the result back to the handler's thread, where the event is built and
				// posted.
				mHandler.sendMessage(msg);
			}
		};
		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	public String getAliPayVersion(Activity activity){
		PayTask alipay = new PayTask(activity);
		return alipay.getVersion();
	}
	
	private void printLog(String str){
		Logger.info(getClass().getSimpleName(), str);
	}
	
}
