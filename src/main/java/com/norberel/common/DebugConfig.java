/*
 * Process-wide debug flag, true until setDebug changes it.
 */
package com.norberel.common;

public final class DebugConfig {

	private static boolean DEBUG = true;

	public static boolean isDebug() {
		return DEBUG;
	}
	
	public static void setDebug(boolean b) {
		DEBUG = b;
	}

}
