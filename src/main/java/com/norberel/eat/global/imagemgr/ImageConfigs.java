/*
 * Maps a screen key to the image type codes it accepts, the type to prefer and the type to fall
 * back to. Only the product detail banner entry is registered.
 */
package com.norberel.eat.global.imagemgr;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class ImageConfigs {
	public static final class ImageTypeConfig {
		public String[] types;
		public String primaryType;
		public String fallbackType;
		public ImageTypeConfig(String... types) {
			this.types = types;
		}
	}
	
	private final static Map<String, ImageConfigs.ImageTypeConfig> configMap = new HashMap<String, ImageConfigs.ImageTypeConfig>();
	static {
		ImageTypeConfig ic = new ImageTypeConfig("N", "N_W", "L");
		ic.primaryType = "N_W";
		ic.fallbackType = "N";
		configMap.put("productdetail_banner", ic);
	}
	
	public static ImageTypeConfig getConfig(String key) {
		// A null or empty key returns null without a lookup, as does any key that was not
		// registered.
		return TextUtils.isEmpty(key)? null : configMap.get(key);
	}
}
