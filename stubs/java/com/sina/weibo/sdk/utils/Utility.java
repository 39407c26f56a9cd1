package com.sina.weibo.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.util.UUID;

/**
 * Stand-in for the Weibo SDK: the ids of share objects, and an app's signature.
 */
public class Utility {

    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }

    /** The MD5 of the package's first signature, or null when it has none or is not installed. */
    public static String getSign(Context context, String packageName) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            return signatures == null || signatures.length == 0 ? null : MD5.hexdigest(signatures[0].toByteArray());
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
