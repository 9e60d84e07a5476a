/*
 * Two independent static switches route every line from i, d, w and e: to android.util.Log at the
 * matching priority while debug is on, and to System.out as "tag: msg" while the system log is
 * open. Both start off, so nothing is written; with both on, each line is written twice.
 */
package com.heytap.smarthome.envsdk.util;

import android.util.Log;

/**
 * Lines go to android.util.Log while debug is on, and to standard output while the system log is
 * open.
 */
public class LogUtil
{
    private static boolean sDebug = false;
    private static boolean sSystemLogOpen = false;

    /**
     * Unboxing a null Boolean here throws NullPointerException; the same holds for
     * setSystemLogOpen.
     */
    public static void setDebug(Boolean debug)
    {
        sDebug = debug;
    }

    public static void setSystemLogOpen(Boolean open)
    {
        sSystemLogOpen = open;
    }

    public static void i(String tag, String msg)
    {
        log(Log.INFO, tag, msg);
    }

    public static void d(String tag, String msg)
    {
        log(Log.DEBUG, tag, msg);
    }

    public static void w(String tag, String msg)
    {
        log(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg)
    {
        log(Log.ERROR, tag, msg);
    }

    private static void log(int priority, String tag, String msg)
    {
        if (sDebug)
        {
            Log.println(priority, tag, msg);
        }
        if (sSystemLogOpen)
        {
            System.out.println(tag + ": " + msg);
        }
    }
}
