/*
 * Sends formatted messages and exception stack traces to the Android log under the image loader's
 * tag, with one private method doing the formatting for every public entry point.
 */
package com.d.a.c.util;

import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;

final public class Logger {

    private static volatile boolean disabled = false;

    public static void debug(String message, Object... params){
        println(Log.DEBUG, null, message, params);
    }

    public static void info(String message, Object... params) {
        println(Log.INFO, null, message, params);
    }

    public static void warn(String message, Object... params) {
        println(Log.WARN, null, message, params);
    }

    public static void logException(Throwable throwable){
        println(Log.ERROR, throwable, null);
    }

    public static void logError(String message, Object...params) {
        println(Log.ERROR, null, message, params);
    }

    private static void println(int priority, Throwable throwable, String message, Object... params) {
        if (!disabled) {
            // Formatting runs only when params are given, so a message with a stray % and no
            // params is logged as written instead of throwing.
            String msg = params.length > 0 ? String.format(message, params) : message;
            if (throwable !=null) {
                // logException passes no message, so the throwable's own message goes above its
                // stack trace.
                if (msg==null) {
                    msg = throwable.getMessage();
                }
                msg = String.format("%1$s\n%2$s", msg, Log.getStackTraceString(throwable));
            }
            Log.println(priority, ImageLoader.TAG, msg);
        }
    }
}
