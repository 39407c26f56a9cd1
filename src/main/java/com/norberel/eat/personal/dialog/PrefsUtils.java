/*
 * Small helpers around private SharedPreferences files. Named getters read the login token and
 * session id from the "app_login" file and a share activity id from the "share_activity" file. A
 * generic putValue writes one typed value. A null context yields null preferences, so reads fall
 * back to "" or -1 and writes do nothing instead of throwing.
 */
package com.norberel.eat.personal.dialog;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsUtils {

    /**
     * Returns null only for a null context, and every caller in this class checks for that null.
     */
    public static SharedPreferences getPreferences(Context context, String name) {
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getToken(Context context) {
        SharedPreferences prefs = getPreferences(context, "app_login");
        return prefs == null ? "" : prefs.getString("token", "");
    }

    public static String getSessionId(Context context) {
        SharedPreferences prefs = getPreferences(context, "app_login");
        return prefs == null ? "" : prefs.getString("sessionId", "");
    }

    public static void setSessionId(Context context, String sessionId) {
        putValue(getPreferences(context, "app_login"), "sessionId", sessionId);
    }

    // 获取分享活动ID
    public static long getActivityId(Context context) {
        // -1 is returned both when the context is null and when no id has been stored, so callers
        // cannot tell those two cases apart.
        long invalidId = -1;
        SharedPreferences prefs = getPreferences(context, "share_activity");
        return prefs == null ? invalidId : prefs.getLong("activityId", invalidId);
    }

    /**
     * Silently ignores a null value or null preferences. Only String, Long, Boolean, Integer and
     * Float are written. Any other type, e.g. a Double, still opens and applies an editor but
     * stores nothing.
     */
    public static <T> void putValue(SharedPreferences prefs, String key, T value) {
        if (value == null || prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();

        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (int) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (float) value);
        }

        // apply commits to memory at once and writes to disk in the background, so the call
        // returns without waiting for the file write.
        editor.apply();
    }

}
