package com.norvilix.common;

public class Log {
    /** Writes msg to Android's log at info level under tag. */
    public static void info(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }
}
