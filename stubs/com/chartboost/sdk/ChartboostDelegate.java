/*
 * Stand-in for the Chartboost ad SDK's delegate (see Chartboost): the
 * callbacks that the game overrides.
 */
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

/**
 * An interface here, so every callback must be implemented; in the Chartboost SDK the delegate is
 * an abstract class whose methods are optional.
 */
public interface ChartboostDelegate {
    boolean shouldRequestInterstitial(String location);
    boolean shouldDisplayInterstitial(String location);
    boolean shouldRequestMoreApps(String location);
    boolean shouldDisplayMoreApps(String location);
    boolean shouldDisplayRewardedVideo(String location);
    void didCacheInterstitial(String location);
    void didCacheMoreApps(String location);
    void didCacheRewardedVideo(String location);
    void didFailToLoadInterstitial(String location, CBError.CBImpressionError error);
    void didFailToLoadMoreApps(String location, CBError.CBImpressionError error);
    void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error);
    void didDismissInterstitial(String location);
    void didCloseInterstitial(String location);
    void didClickInterstitial(String location);
    void didDisplayInterstitial(String location);
    void didDismissMoreApps(String location);
    void didCloseMoreApps(String location);
    void didClickMoreApps(String location);
    void didDisplayMoreApps(String location);
    void didDismissRewardedVideo(String location);
    void didCloseRewardedVideo(String location);
    void didClickRewardedVideo(String location);
    void didCompleteRewardedVideo(String location, int reward);
    void didDisplayRewardedVideo(String location);
    void didFailToRecordClick(String uri, CBError.CBClickError error);
}
