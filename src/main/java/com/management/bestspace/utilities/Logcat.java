package com.management.bestspace.utilities;

import android.util.Log;

/**
 * The app's logging: every call goes to android.util.Log under the given tag.
 */
public class Logcat {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
