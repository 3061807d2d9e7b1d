/*
 * Stand-in for the charging ad service (an ad service, not part of this project): keeps and logs
 * that it was started.
 */
package com.beldavia.service;

import android.content.Context;
import android.util.Log;

public final class ChargingAdService {
    static Context sContext;

    public static void start(Context context) {
        sContext = context;
        Log.i("ChargingAdService", "started");
    }
}
