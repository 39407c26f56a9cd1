/*
 * Callback interface that routes item clicks to in-app page, product or web page navigation, plus
 * a per-view click hook.
 */
package com.norberel.eat.home.natives;

import android.view.View;

public interface SpeakActionListener {
	// 打开目标页面
	void openTargetPage(String targetValue, String targetTitle);
	
	// 打开商品
	void openProduct(String entityId);
	
	// 打开网页
	void openWebPage(String targetValue, String targetTitle);

	void onSpeakClick(View view, String nativePageId, String vid);
}
