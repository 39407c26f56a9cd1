/*
 * Switches an activity window between translucent and opaque by calling Activity's non-public
 * convertToTranslucent and convertFromTranslucent methods through reflection. The translucent path
 * picks a method signature by SDK level: from API 21 it passes the activity's current
 * ActivityOptions, and before that only a listener. Both paths pass null as the listener. Both
 * catch every Throwable, so where a method is missing the call simply does nothing.
 */
package com.norberel.common.activity;

import android.app.Activity;
import android.app.ActivityOptions;
import android.os.Build;

import java.lang.reflect.Method;

public final class TranslucentActivityHelper {
    public static void restoreOpaque(Activity activity) {
        try {
            // Returns the window to opaque. Any reflection failure is swallowed, leaving the
            // window unchanged.
            Method method = Activity.class.getDeclaredMethod("convertFromTranslucent");
            method.setAccessible(true);
            method.invoke(activity);
        } catch (Throwable ignored) {
        }
    }

    public static void makeTranslucent(Activity activity) {
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                Method getActivityOptions = Activity.class.getDeclaredMethod("getActivityOptions");
                getActivityOptions.setAccessible(true);
                // Reads the activity's own ActivityOptions so the conversion call receives them
                // unchanged.
                Object options = getActivityOptions.invoke(activity);
                // The listener type is not public API, so it is found by scanning Activity's
                // nested classes by name. If none matches, the class stays null, getDeclaredMethod
                // throws, and the catch below ends the attempt.
                Class[] classes = Activity.class.getDeclaredClasses();
                Class<?> translucentConversionListenerClazz = null;
                for (Class clazz : classes) {
                    if (clazz.getSimpleName().contains("TranslucentConversionListener")) {
                        translucentConversionListenerClazz = clazz;
                    }
                }
                Method convertToTranslucent = Activity.class.getDeclaredMethod("convertToTranslucent",
                        translucentConversionListenerClazz, ActivityOptions.class);
                convertToTranslucent.setAccessible(true);
                // Null is passed as the listener, so no callback is requested when the conversion
                // completes.
                convertToTranslucent.invoke(activity, null, options);
            } catch (Throwable ignored) {
            }
        } else {
            try {
                Class[] classes = Activity.class.getDeclaredClasses();
                Class<?> translucentConversionListenerClazz = null;
                for (Class clazz : classes) {
                    if (clazz.getSimpleName().contains("TranslucentConversionListener")) {
                        translucentConversionListenerClazz = clazz;
                    }
                }
                Method method = Activity.class.getDeclaredMethod("convertToTranslucent",
                        translucentConversionListenerClazz);
                method.setAccessible(true);
                // Wrapping null in an Object array passes it as the single argument rather than as
                // a null varargs array.
                method.invoke(activity, new Object[]{null});
            } catch (Throwable ignored) {
            }
        }
    }
}
