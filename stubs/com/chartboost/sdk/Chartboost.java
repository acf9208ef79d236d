/*
 * Stand-in for the Chartboost ad SDK, an ad service that is not rebuilt here.
 * Ads are cached and shown by location without network or screen; the
 * delegate hears what a real ad would report.
 */
package com.chartboost.sdk;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public final class Chartboost {

    private static ChartboostDelegate delegate;
    private static boolean started = false;
    private static final Set<String> interstitials = new HashSet<String>();
    private static final Set<String> rewardedVideos = new HashSet<String>();
    // location of the interstitial on screen, null when none is
    private static String onScreen = null;

    /**
     * The app id and signature are ignored in this stub; the Chartboost SDK uses them to identify
     * the app to its service.
     */
    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        started = true;
        interstitials.clear();
        rewardedVideos.clear();
        onScreen = null;
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    /**
     * Empty in this stub, like the other life-cycle hooks; the Chartboost SDK uses them to follow
     * the host activity.
     */
    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    // Closes the ad on screen, if any, and tells whether there was one
    public static boolean onBackPressed() {
        if (onScreen == null)
            return false;
        String location = onScreen;
        onScreen = null;
        delegate.didDismissInterstitial(location);
        delegate.didCloseInterstitial(location);
        return true;
    }

    public static boolean hasInterstitial(String location) {
        return interstitials.contains(location);
    }

    public static void cacheInterstitial(String location) {
        if (started && delegate.shouldRequestInterstitial(location) && interstitials.add(location))
            delegate.didCacheInterstitial(location);
    }

    public static void showInterstitial(String location) {
        if (delegate.shouldDisplayInterstitial(location) && interstitials.remove(location)) {
            onScreen = location;
            delegate.didDisplayInterstitial(location);
        }
    }

    public static boolean hasRewardedVideo(String location) {
        return rewardedVideos.contains(location);
    }

    public static void cacheRewardedVideo(String location) {
        if (started && rewardedVideos.add(location))
            delegate.didCacheRewardedVideo(location);
    }

    // A rewarded video plays to its end at once
    public static void showRewardedVideo(String location) {
        if (delegate.shouldDisplayRewardedVideo(location) && rewardedVideos.remove(location)) {
            delegate.didDisplayRewardedVideo(location);
            delegate.didCompleteRewardedVideo(location, 1);
            delegate.didCloseRewardedVideo(location);
        }
    }
}
