/*
 * A process-wide singleton bound to the application context. init reads two meta-data strings from
 * the app's own ApplicationInfo and gets a BeldaViaThread from them. Each public send method then
 * builds a Hit stamped with the current wall-clock time and hands it to that thread. init has to
 * run first, or the hits are dropped.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import beldavia.android.analytics.BeldaViaThread;
import beldavia.android.analytics.Hit;

/**
 * Starts the analytics library with the app id and base URL of the manifest's meta-data, and
 * sends the game's hits through it.
 */
public class AnalyticsHelper {
    private static AnalyticsHelper sInstance;
    private final Context mContext;
    private BeldaViaThread mThread;

    public static AnalyticsHelper getInstance(Context context) {
        if (sInstance == null) {
            // Only the first caller's context is used; later calls return the same instance
            // whatever context they pass.
            sInstance = new AnalyticsHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    private AnalyticsHelper(Context context) {
        mContext = context;
    }

    public void init() {
        try {
            ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(
                    mContext.getPackageName(), PackageManager.GET_META_DATA);
            // A manifest with no meta-data leaves ai.metaData null; the NullPointerException that
            // follows is caught below.
            mThread = BeldaViaThread.getInstance(mContext, ai.metaData.getString("analytics.app_id"),
                    ai.metaData.getString("analytics.base_url"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendReachAnalytics() {
        send("reach", "", "", true);
    }

    public void sendLoginAnalytics() {
        send("login", "", "", true);
    }

    public void sendEvent(String category, String action, String label) {
        send(category, action, label, false);
    }

    private void send(String category, String action, String label, boolean realTime) {
        // Hits sent before init, or after it failed, are dropped.
        if (mThread != null) {
            // Every hit gets id 0 and type 0. Reach and login pass realTime true, while sendEvent
            // passes false.
            mThread.sendHit(new Hit(category, action, label, 0, System.currentTimeMillis(), 0, realTime));
        }
    }
}
