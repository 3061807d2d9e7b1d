/*
 * Stand-in for the DataEye analytics agent (its service is not part of this project): tracks the
 * session in the log, begun on resume, its length on pause, its end on exit.
 */
package com.dataeye;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

public final class DCAgent {
    private static final String TAG = "DCAgent";
    private static long sSessionStart;

    public static void onResume(Context context) {
        sSessionStart = SystemClock.elapsedRealtime();
        Log.i(TAG, "session begun");
    }

    public static void onPause(Context context) {
        Log.i(TAG, "session paused after " + (SystemClock.elapsedRealtime() - sSessionStart) + " ms");
    }

    public static void onKillProcessOrExit() {
        Log.i(TAG, "session ended");
    }
}
