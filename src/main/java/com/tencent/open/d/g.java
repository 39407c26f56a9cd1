/*
 * Reads an installed app's version name and compares dotted version strings, so the installed QQ
 * version can be tested against a given one.
 */
package com.tencent.open.d;

import android.content.Context;
import android.content.pm.PackageManager;

public final class g {
  /**
   * Returns the package's versionName, or null when the package is not installed.
   */
  public static String a(Context context, String paramString) {
    PackageManager packageManager = context.getPackageManager();
    String str1 = null;
    try {
      str1 = packageManager.getPackageInfo(paramString, 0).versionName;
    } catch (PackageManager.NameNotFoundException nameNotFoundException) {
      str1 = null;
    } 
    return str1;
  }
  
  /**
   * Compares each part as an integer. Null sorts below any string, and "8.2.10" beats "8.2.9"
   * because 10 is greater than 9. When one string runs out of parts first, the longer one wins, so
   * "8.2.0" beats "8.2". A non-numeric part within the compared range falls back to plain string
   * comparison.
   */
  public static int a(String paramString1, String paramString2) {
    if (paramString1 == null && paramString2 == null)
      return 0; 
    if (paramString1 != null && paramString2 == null)
      return 1; 
    if (paramString1 == null && paramString2 != null)
      return -1; 
    String[] arrayOfString1 = paramString1.split("\\.");
    String[] arrayOfString2 = paramString2.split("\\.");
    try {
      int i = 0;
      while (i < arrayOfString1.length && i < arrayOfString2.length) {
        int j = Integer.parseInt(arrayOfString1[i]);
        int k = Integer.parseInt(arrayOfString2[i]);
        if (j < k)
          return -1; 
        if (j > k)
          return 1; 
        i++;
      } 
      return (arrayOfString1.length > i) ? 1 : ((arrayOfString2.length > i) ? -1 : 0);
    } catch (NumberFormatException numberFormatException) {
      return paramString1.compareTo(paramString2);
    } 
  }
  
  /**
   * Returns -1 when QQ is not installed and paramString is non-null; otherwise it returns the
   * result of a(String, String) on the installed QQ version.
   */
  public static int J(Context paramContext, String paramString) {
    return a(a(paramContext, "com.tencent.mobileqq"), paramString);
  }
}
