/*
 * Stand-in for the Unity Ads SDK (the ad service is not part of this project): after init an ad
 * is ready, and show() plays it to the listener from start to end.
 */
package com.unity3d.ads.android;

import android.app.Activity;
import android.util.Log;

public final class UnityAds {
    private static IUnityAdsListener sListener;
    private static boolean sReady;

    public static void init(Activity activity, String gameId, IUnityAdsListener listener) {
        Log.i("UnityAds", "init " + gameId);
        sListener = listener;
        sReady = true;
        listener.onFetchCompleted();
    }

    public static void setListener(IUnityAdsListener listener) {
        sListener = listener;
    }

    public static boolean canShow() {
        return sReady;
    }

    public static boolean show() {
        if (!sReady) {
            return false;
        }
        Log.i("UnityAds", "show");
        sListener.onShow();
        sListener.onVideoStarted();
        sListener.onVideoCompleted("reward", true);
        sListener.onHide();
        return true;
    }
}
