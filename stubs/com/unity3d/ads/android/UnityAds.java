/*
 * Stand-in for the Unity Ads SDK, an ad service that is not rebuilt here.
 * Ads are ready as soon as it is initialised; a shown video plays to its end
 * at once, and the listener hears what a real one would report.
 */
package com.unity3d.ads.android;

import android.app.Activity;

public final class UnityAds {

    private static IUnityAdsListener listener = null;
    private static String rewardItemKey = null;

    public static void init(Activity activity, String gameId, IUnityAdsListener unityAdsListener) {
        listener = unityAdsListener;
        // Reports a fetch at once; the Unity Ads SDK fetches ads asynchronously over the network.
        listener.onFetchCompleted();
    }

    public static void setDebugMode(boolean debugMode) {
    }

    public static void setTestMode(boolean testMode) {
    }

    public static void changeActivity(Activity activity) {
    }

    public static boolean canShow() {
        return listener != null;
    }

    public static boolean canShowAds() {
        return listener != null;
    }

    public static void setZone(String zoneId, String itemKey) {
        rewardItemKey = itemKey;
    }

    public static void show() {
        if (!canShow())
            return;
        listener.onShow();
        listener.onVideoStarted();
        listener.onVideoCompleted(rewardItemKey, false);
        listener.onHide();
    }
}
