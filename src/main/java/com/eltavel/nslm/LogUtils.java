/*
 * Writes debug messages to the Android log under one fixed tag; a null message is logged as the
 * text "null".
 */
package com.eltavel.nslm;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "nslm";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
