/*
 * Splits a URL into query parameters and writes them into a map the caller supplies. The URL is
 * split on "?", the part after it on "&", and each piece on "="; the activity field is only stored
 * by the constructor.
 */
package com.norberel.eat.qr.scan;

import android.text.TextUtils;

import com.norberel.base.BaseActivity;

import java.util.Map;

public final class UrlParamParser {
	
	public BaseActivity activity;
	
	public UrlParamParser(BaseActivity activity) {
		this.activity = activity;
	}
	
	/** 解析URL 查询条件*/
	public static void parseQuery(final String url, Map<String, String> paramResult) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		String[] urlArray = url.split("\\?");
		if (urlArray == null || urlArray.length == 0) {
			return;
		}
		// A URL with no "?" or with more than one gives no parameters; "a?b?c" splits into three
		// parts and is ignored.
		if (urlArray.length != 2 ) {
			return;
		}
		String query = urlArray[1];
		String[] paramKvArray = query.split("&");
		if (paramKvArray == null || paramKvArray.length <= 0) {
			return;
		}
		for (String item : paramKvArray) {
			if (TextUtils.isEmpty(item)) {
				continue;
			}
			String[] paramKv = item.split("=");
			// "k=" splits to one element and is skipped; "k=a=b" stores "a"; a repeated key keeps
			// its last value, because Map.put overwrites.
			if (paramKv != null  && paramKv.length > 1) {
				paramResult.put(paramKv[0], paramKv[1]);
			}
		}
	}
}
