package com.norberel.eat.global.imagemgr;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class ImageConfigs {
	public static final class ImageConfig2 {
		public String[] types;
		public String primaryType;
		public String fallbackType;
		public ImageConfig2(String... types) {
			this.types = types;
		}
	}
	
	/**
	 * Filled only in the static block below and only read afterwards.
	 */
	private final static Map<String, ImageConfigs.ImageConfig2> configMap = new HashMap<String, ImageConfigs.ImageConfig2>();
	static {
		// Lists all three types; N_W is primary and N is its fallback.
		ImageConfig2 ic = new ImageConfig2("N", "N_W", "L");
		ic.primaryType = "N_W";
		ic.fallbackType = "N";
		configMap.put("productdetail_banner", ic);
	}
	
	public static ImageConfig2 getConfig(String key) {
		// A null, empty or unknown key gives null.
		return TextUtils.isEmpty(key)? null : configMap.get(key);
	}
}
