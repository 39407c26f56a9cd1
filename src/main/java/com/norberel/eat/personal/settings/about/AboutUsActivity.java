/*
 * Builds the about screen: it shows the app version, opens the user agreement in a web view on
 * tap, and hides a log viewer behind the version label. The label's listener keeps the times of
 * the last five taps and opens LogListActivity when the oldest of them is at most 1000 ms old, so
 * five taps within one second reach the logs.
 */
package com.norberel.eat.personal.settings.about;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.norberel.base.BaseActivity;
import com.norberel.common.util.DeviceInfo;
import com.norberel.eat.R;
import com.norberel.eat.global.StoragePaths;
import com.norberel.eat.global.gotoo.StartModules;
import com.norberel.eat.personal.settings.log.LogListActivity;
import com.norberel.eat.widget.web.params.WebViewArgs;

public class AboutUsActivity extends BaseActivity {
	private final String TAG = getClass().getSimpleName();

	@Override
	protected final void initLayout() {
		setContentView(R.layout.activity_about);
		setTitle(R.string.aboutus_title);
		final TextView v_version = findViewById(R.id.abt_app_version);
		String versionName = DeviceInfo.getVersionName(this);
		v_version.setText("版本: v" + versionName);


		findViewById(R.id.abt_app_agree).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebViewArgs args = new WebViewArgs();
				args.url = StoragePaths.WebUrls.userAgreementUrl;
				args.title = getString(R.string.login_pro_tip1);
				args.showTitle = true;
				StartModules.startWebView(AboutUsActivity.this, args, StartModules.REQUESTCODE_NORESULT);
			}
		});

		//这里放一个隐藏的功能，一秒内点击五次查看日志
		v_version.setOnClickListener(new View.OnClickListener() {
			// Holds uptimeMillis of the last five taps, oldest first. The slots start at 0 and
			// count as taps at boot time, so they can never fall inside the one-second window once
			// the device has been up longer than that.
			long[] clickTimes = new long[5];

			@Override
			public void onClick(View v) {
				// rotate this array by 1 to the left
				System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
				// add the new clicked time at the tail
				clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
				// Example: taps at 10000, 10200, 10400, 10600 and 10900 leave clickTimes[0] at
				// 10000, and 10900 − 10000 = 900 ≤ 1000, so the log list opens.
				if (SystemClock.uptimeMillis() - clickTimes[0] <= 1000) {
					Intent intent = new Intent(AboutUsActivity.this, LogListActivity.class);
					startActivity(intent);
				}
			}
		});
	}


	@Override
	protected final void releaseResources() {

	}
}
