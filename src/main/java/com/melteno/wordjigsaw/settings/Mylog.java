/*
 * Wraps android.util.Log so that each message's tag also names the caller's file, method and line,
 * and splits long strings into chunks for logging.
 */
package com.melteno.wordjigsaw.settings;

import android.util.Log;

/**
 * Each level method builds the same prefix and differs only in the Log call it makes.
 */
public class Mylog {
    public static String TAG = "qwerty";

    public static void e(String tag, String msg){
        // caller's frame: file, method and line
        StackTraceElement s = Thread.currentThread().getStackTrace()[3];
        String ms = s.getFileName() + " " + s.getMethodName() + " " + s.getLineNumber() + " ";
        Log.e(tag + " " + ms, msg);
    }

    public static void i(String tag, String msg){
        StackTraceElement s = Thread.currentThread().getStackTrace()[3];
        String ms = s.getFileName() + " " + s.getMethodName() + " " + s.getLineNumber() + " ";
        Log.i(tag + " " + ms, msg);
    }
    public static void d(String tag, String msg){
        StackTraceElement s = Thread.currentThread().getStackTrace()[3];
        String ms = s.getFileName() + " " + s.getMethodName() + " " + s.getLineNumber() + " ";
        Log.d(tag + " " + ms, msg);
    }

    public static void v(String tag, String msg){
        StackTraceElement s = Thread.currentThread().getStackTrace()[3];
        String ms = s.getFileName() + " " + s.getMethodName() + " " + s.getLineNumber() + " ";
        Log.v(tag + " " + ms, msg);
    }

    public static void wtf(String tag, String msg){
        StackTraceElement s = Thread.currentThread().getStackTrace()[3];
        String ms = s.getFileName() + " " + s.getMethodName() + " " + s.getLineNumber() + " ";
        Log.wtf(tag + " " + ms, msg);
    }

    public static void w(String tag, String msg){
        StackTraceElement s = Thread.currentThread().getStackTrace()[3];
        String ms = s.getFileName() + " " + s.getMethodName() + " " + s.getLineNumber() + " ";
        Log.w(tag + " " + ms, msg);
    }


    /**
     * Splits text longer than 4000 characters into 4000-character chunks, each tagged with TAG
     * plus its start offset. For example, 9000 characters log under TAG0, TAG4000 and TAG8000, and
     * the last chunk holds 1000 characters. Text of exactly 4000 characters takes the else branch
     * and logs once under TAG.
     */
    public static void longString(String str){
        int max_log_length = 4000;

        if(str.length() > max_log_length) {
            for (int i = 0; i < str.length(); i += max_log_length) {
                if (i + max_log_length < str.length()) {
                    Log.i(TAG + i, str.substring(i, i + max_log_length));
                } else {
                    Log.i(TAG + i, str.substring(i));
                }
            }
        }else {
            Log.i(TAG, str);
        }
    }
}
