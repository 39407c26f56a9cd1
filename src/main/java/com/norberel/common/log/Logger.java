/*
 * Writes to logcat under one fixed tag, with a separate on/off switch per level, and prefixes each
 * message with a bracketed module name. logWithCaller additionally formats its arguments and names
 * the calling class and method taken from the stack. configure sets the four lower levels but
 * always turns error logging back on, so error output cannot be switched off through it.
 */
package com.norberel.common.log;

import android.util.Log;

import java.util.Locale;

/**
 * 日志记录器
 */
public class Logger {

    private static String tag = "com.norberel.log";
    private static boolean verboseEnabled = true;
    private static boolean debugEnabled = true;
    private static boolean infoEnabled = true;
    private static boolean warnEnabled = true;
    private static boolean errorEnabled = true;

    public static void configure(boolean verboseEnabled, boolean debugEnabled, boolean infoEnabled, boolean warnEnabled) {
        Logger.verboseEnabled = verboseEnabled;
        Logger.debugEnabled = debugEnabled;
        Logger.infoEnabled = infoEnabled;
        Logger.warnEnabled = warnEnabled;
        Logger.errorEnabled = true;
    }

    public static void logWithCaller(String format, Object... v) {

        if (!verboseEnabled) return;

        // Formatting uses Locale.US so digits and decimal points don't vary with the device
        // locale. A malformed format string throws to the caller.
        String message = String.format(Locale.US, format, v);

        StackTraceElement[] allTrace = new Throwable().fillInStackTrace().getStackTrace();
        String callerClazz = "<unknown>";

        // Skips frames that belong to Logger itself, so the first remaining frame is the caller.
        // If every frame is Logger's, the name stays "<unknown>".
        for (int i = 0; i < allTrace.length; i++) {
            if (allTrace[i].getClassName().equals(Logger.class.getName())) continue;

            String clazz = allTrace[i].getClassName();
            // Strips the package and then any outer-class prefix. For example, "com.a.Foo$Bar"
            // becomes "Foo$Bar" and then "Bar", so only the innermost class name is shown.
            clazz = clazz.substring(clazz.lastIndexOf('.') + 1);
            clazz = clazz.substring(clazz.lastIndexOf('$') + 1);

            callerClazz = clazz + "." + allTrace[i].getMethodName();

            break;
        }

        // Produces, for example, "[12] Bar.onClick: loaded 3 items", where 12 is the current
        // thread id.
        String msg = String.format(Locale.US, "[%d] %s: %s", Thread.currentThread().getId(), callerClazz, message);
        Log.v(tag, msg);
    }

    /**
     * The second argument is appended as-is and is never used as a format pattern.
     */
    public static void i(String module, String format) {
        if (infoEnabled) {
            Log.i(tag, "[" + module + "] " + format);
        }
    }

    public static void v(String module, String format) {
        if (verboseEnabled) {
            Log.v(tag, "[" + module + "] " + format);
        }
    }

    public static void info(String module, String format) {
        i(module, format);
    }

    public static void verbose(String module, String format) {
        v(module, format);
    }

    public static void error(String module, String format) {
        e(module, format);
    }

    public static void d(String module, String format) {
        if (debugEnabled) {
            Log.d(tag, "[" + module + "] " + format);
        }
    }

    public static void e(String module, String format) {
        if (errorEnabled) {
            Log.e(tag, "[" + module + "] " + format);
        }
    }
}
