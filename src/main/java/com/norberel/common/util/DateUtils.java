/*
 * Formats epoch milliseconds with a SimpleDateFormat pattern in the default locale and time zone,
 * and returns an empty string if the pattern is invalid or null.
 */
package com.norberel.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具类
 */
public final class DateUtils
{
    public static String formatDate(long datetime, String format)
    {
        String result = "";
        try
        {
            SimpleDateFormat dateFormat = new SimpleDateFormat(format);
            result = dateFormat.format(new Date(datetime));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }
}
