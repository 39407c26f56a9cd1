/*
 * Maps the base package's generated R ids into named constants, grouped by resource kind, so the
 * common code reads raw certificates, a dialog style, two layouts, a drawable and the eat_banner
 * attributes without importing that R itself.
 */
package com.norberel.base;

/**
 * Resource ids that the common code reads through the base package's R.
 */
public final class AppRes {

	public static final class CertRes {
		public static final int ueaterdev = R.raw.ueaterdev;
		public static final int ueatercom = R.raw.ueatercom;
	}

	public static final class Style {
		public static final int dialog_transbg = R.style.dialog_transbg;
	}

	public static final class Layout {
		public static final int layout_transparent = R.layout.layout_transparent;
		public static final int loading_new_layout = R.layout.loading_new_layout;
	}

	public static final class drawable {
		public static final int text_indicator_bg = R.drawable.text_indicator_bg;
	}

	public static final class styleable {
		/**
		 * eat_banner is the attribute array to pass when reading a TypedArray. The index constants
		 * below pick entries out of that TypedArray.
		 */
		public static final int[] eat_banner = R.styleable.eat_banner;
		public static final int eat_banner_indicatorGravity = R.styleable.eat_banner_indicatorGravity;
		public static final int eat_banner_indicatorStyle = R.styleable.eat_banner_indicatorStyle;
		public static final int eat_banner_indicatorInterval = R.styleable.eat_banner_indicatorInterval;
		public static final int eat_banner_indicatorSelectRes = R.styleable.eat_banner_indicatorSelectRes;
		public static final int eat_banner_indicatorUnSelectRes = R.styleable.eat_banner_indicatorUnSelectRes;
	}
}
