/*
 * Forwards analytics calls to TCAgent only after enable() has set a static flag. enable() must run
 * before init(), or init is skipped entirely. The flag, not a successful init, gates every other
 * method, so calls made after enable() reach TCAgent even if init was skipped or threw. Each
 * forwarding method catches any Throwable from the SDK and prints it, so analytics failures never
 * reach the caller.
 */
package com.norberel.common.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据统计辅助类（TD）
 */
public final class Analytics
{

    /**
     * Starts false and is set only by enable(). No method clears it, so once enabled, tracking
     * stays on for the process.
     */
    private static boolean initialized = false;

    public static void enable()
    {
        Analytics.initialized = true;
    }

    public static void init(Context context, String appId, String channel)
    {
        if (initialized)
        {
            try
            {
                // An SDK failure here is printed and swallowed, and later calls are still
                // forwarded because the flag stays true.
                TCAgent.init(context, appId, channel);
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }
        }
    }

    public static void onPageStart(Context context, String pageName)
    {
        if (initialized)
        {
            try
            {
                TCAgent.onPageStart(context, pageName);
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }
        }
    }

    public static void onPageEnd(Context context, String pageName)
    {
        if (initialized)
        {
            try
            {
                TCAgent.onPageEnd(context, pageName);
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }
        }
    }

    public static void onEvent(Context context, String eventId)
    {
        if (initialized)
        {
            try
            {
                TCAgent.onEvent(context, eventId);
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }
        }
    }

    public static void onEvent(Context context, String eventId, String label)
    {
        if (initialized)
        {
            try
            {
                TCAgent.onEvent(context, eventId, label);
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }
        }
    }

    /**
     * The raw Map is handed to TCAgent as given, without copying or checking it.
     */
    public static void onEvent(Context context, String eventId, String label, Map parameters)
    {
        if (initialized)
        {
            try
            {
                TCAgent.onEvent(context, eventId, label, parameters);
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }
        }
    }

    public static void onEventWithKeyValue(Context context, String eventId, String label, String key, String value)
    {
        if (initialized)
        {
            // Both key and value must be non-empty to attach parameters. For example, key "source"
            // with value "push" sends {source=push}, while an empty value falls back to the
            // label-only overload with no map.
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value))
            {
                // A fresh one-entry map is built per call, so no state is shared between events.
                Map<String, Object> args = new HashMap<>();
                args.put(key, value);
                onEvent(context, eventId, label, args);
            }
            else
            {
                onEvent(context, eventId, label);
            }
        }
    }
}
