/*
 * Static wrappers over android.util.Log for info lines and for error lines with a throwable.
 */
package com.custom.adhelper.max;

import android.util.Log;

/**
 * Writes the ad helper's messages to android.util.Log.
 */
public class Logger
{
    public static void Info(String tag, String format, Object... args)
    {
        // The format and args go through String.format, so a literal percent sign in the format
        // must be written as %%.
        Log.i(tag, String.format(format, args));
    }

    public static void Exception(String tag, String message, Throwable throwable)
    {
        Log.e(tag, message, throwable);
    }
}
