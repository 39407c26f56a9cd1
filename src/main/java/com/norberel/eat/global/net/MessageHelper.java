/*
 * Turns a server Message into display text by replacing each ${name} placeholder with the value
 * the message maps for that name. Placeholders are first collected with a regex and then
 * substituted one by one. If an exception is thrown, the text is returned as far as substitution
 * had got.
 */
package com.norberel.eat.global.net;

import android.text.TextUtils;

import com.norberel.common.network.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @describe 消息提示转换
 */
public class MessageHelper {
	/**
	 * Matches ${, then one or more letters or underscores, then optional digits, then }; e.g.
	 * ${user_name2} matches, ${2a} and ${a2b} do not.
	 */
	private static final String placeRegex = "(\\$\\{)[a-zA-Z_]{1,}[0-9]{0,}(\\})";
	private static final String placeKeyRegex = "[a-zA-Z_]{1,}[0-9]{0,}";
	
	
	public static String convertMessage(Message msg) {
		String result = "";
		// A null message or empty text yields the empty string.
		if (msg != null && !TextUtils.isEmpty(msg.message)) {
			result = msg.message;
			try {
				Matcher matcher = Pattern.compile(placeRegex).matcher(result);
				// 避免没有变量引用的匹配出错
				if (matcher.matches()) {
					// A message that is nothing but one placeholder: start the search again from the beginning.
					matcher.reset();
				}

				// <提取需要替换的类型id>
				List<String> groups = new ArrayList<String>();
				while (matcher.find()) {
					groups.add(matcher.group(0));
				}
				// 访问 getMapValue 替换name
				String key, val;
				for (int i = 0; i < groups.size(); i++) {
					key = groups.get(i);
					// Example: "Hi ${name}" with name mapped to Tom gives the key "name", the
					// value "Tom" and the result "Hi Tom". replace swaps every occurrence at once,
					// and a null value makes it throw, which ends substitution.
					val = msg.getMapValue(key.replace("${", "").replace("}", ""));
					result = result.replace(key, val);
				}
				return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	private static List<String> getKeys(Message msg) {
		Pattern pt = Pattern.compile(placeKeyRegex);
		// 正则查找完成后ngroup则是括号内的内容，而group(0)为全部
		Matcher matcher = pt.matcher(msg.message);
		List<String> groups = null;
		if (matcher.groupCount() > 0) {
			groups = new ArrayList<String>();
			while (matcher.find()) {
				groups.add(matcher.group(1));
			}
		}
		return groups;
	}
}
