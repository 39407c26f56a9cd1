/*
 * Holds a page type and its list of resource entries. It converts that list to and from a JSON
 * string with Gson, and looks up an entry by its position key.
 */
package com.norberel.imgcofig;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class PageResource {

	public Integer pageType;		// 页面类型
	public List<ResourceOne> resourceList;

	/**
	 * Returns "" when the list is null or serialization throws, so callers never get null back.
	 */
	public String getResourceListStr() {
		String r = "";
		if (resourceList != null) {
			try {
				Gson gson = new Gson();
				r = gson.toJson(resourceList);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return r;
	}

	public void setResourceListStr(String str) {
		TextUtils.isEmpty(str);
		try {
			final Gson gson = new Gson();
			// The anonymous TypeToken subclass keeps the generic element type so Gson builds
			// ResourceOne objects; if parsing throws, the previous list is left as it was.
			resourceList = gson.fromJson(str, new com.google.gson.reflect.TypeToken<List<ResourceOne>>() {
			}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null for a null or empty list or an empty key; if several entries share a position,
	 * the first one in list order wins.
	 */
	public ResourceOne getResourceOne(String position) {
		if (resourceList == null || resourceList.isEmpty()) {
			return null;
		}
		if (TextUtils.isEmpty(position)) {
			return null;
		}
		for (int i = 0; i < resourceList.size(); i++) {
			ResourceOne one = resourceList.get(i);
			if (one.tEquals(position)) {
				return one;
			}
		}
		return null;
	}

	public static class ResourceOne {
		public String resourcePosition;
		public int businessType;
		public int resourceType;
		public String code;
		public int count;

		/**
		 * An empty value on either side never matches, so entries without a position cannot be
		 * found by any key.
		 */
		public boolean tEquals(String position) {
			if (TextUtils.isEmpty(position) || TextUtils.isEmpty(resourcePosition)) {
				return false;
			} else {
				return position.equals(resourcePosition);
			}
		}
	}

}
