/*
 * Runs HelloCpp, the manifest's launcher activity, under Robolectric against the SDK stubs, and
 * checks its static entry points: interstitials and rewarded videos, gem purchases and restore,
 * store prices, Play Games sign-in, scores and dialogs. Each test starts from launch(), which
 * empties the stubs' static state and builds a fresh, not yet created activity. Most tests then
 * call game.setup() to bring it up to resumed. Outcomes are read from HelloCpp's static getters
 * and fields, the stubs' public collections, the activity started for result and the latest
 * AlertDialog.
 */
package com.lorbevo.goaround;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.chartboost.sdk.Chartboost;
import com.google.android.gms.games.Games;
import com.lorbevo.goaround.inappbilling.util.IabHelper;
import com.lorbevo.goaround.inappbilling.util.IabResult;
import com.lorbevo.goaround.inappbilling.util.Purchase;
import com.unity3d.ads.android.UnityAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

// The jobs that HelloCpp offers the native game, through the launcher activity
@RunWith(RobolectricTestRunner.class)
public class HelloCppTest {

    /**
     * Token t1 is the key the tests use in InAppBillingService.owned, so consuming this purchase
     * succeeds only when a test has put that entry there.
     */
    static final String GEM1_DATA =
            "{\"productId\":\"com.lorbevo.goaround.iap.gems1\",\"purchaseToken\":\"t1\",\"developerPayload\":\"p\"}";

    ActivityController<? extends Activity> game;
    HelloCpp activity;

    @Before
    public void launch() throws Exception {
        // The stubs keep their state in static fields that outlive a test, so each test starts
        // empty and fills only what it needs.
        InAppBillingService.catalogue.clear();
        InAppBillingService.owned.clear();
        Games.Leaderboards.bestScores.clear();
        Games.Achievements.unlocked.clear();
        game = Launch.launcher();
        // The cast requires the manifest's launcher activity to be HelloCpp.
        activity = (HelloCpp) game.get();
    }

    static String lastDialog() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    // ---- Start

    @Test
    public void startSetsUpBillingAndAdsAndBackGoesToChartboostFirst() {
        game.setup();
        assertTrue(activity.helperLoaded);
        assertTrue(HelloCpp.canShowAd());
        assertTrue(Chartboost.hasRewardedVideo("Default"));
        assertTrue(UnityAds.canShow());

        // The first back press must not finish: it is expected to close the ad that showAd just
        // displayed, and only the second press reaches the activity.
        HelloCpp.showAd();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        game.pause().stop().destroy();
        // Destroying the activity is expected to release the billing helper.
        assertNull(activity.mHelper);
    }

    // ---- Interstitials

    void lastShownSecondsAgo(int seconds) throws Exception {
        // Moves the private lastInterstitialTime back by reflection so cooldowns can be tested
        // without waiting; it assumes a long of epoch milliseconds, as System.currentTimeMillis
        // gives.
        Field last = HelloCpp.class.getDeclaredField("lastInterstitialTime");
        last.setAccessible(true);
        last.setLong(activity, System.currentTimeMillis() - seconds * 1000L);
    }

    @Test
    public void interstitialIsWantedAgainAfterItsCooldown() throws Exception {
        game.setup();
        assertTrue(HelloCpp.wantShowAd());
        HelloCpp.showAd();
        // True only if an interstitial was on screen, which this call has now closed.
        assertTrue(Chartboost.onBackPressed());
        assertTrue(HelloCpp.canShowAd());
        // An ad is ready again but not wanted, because the cooldown since the show has not yet
        // passed.
        assertFalse(HelloCpp.wantShowAd());
        // 61 seconds after a single show is past the cooldown.
        lastShownSecondsAgo(61);
        assertTrue(HelloCpp.wantShowAd());
    }

    @Test
    public void cooldownGrowsWithTheShowsCount() throws Exception {
        game.setup();
        HelloCpp.showAd();
        HelloCpp.showAd();
        // Worked numbers: after two shows 61 seconds is not enough but 91 is, so the cooldown now
        // lies above 61 and at most 91 seconds, longer than after one show.
        lastShownSecondsAgo(61);
        assertFalse(HelloCpp.wantShowAd());
        lastShownSecondsAgo(91);
        assertTrue(HelloCpp.wantShowAd());
    }

    // ---- Rewarded videos

    @Test
    public void rewardedVideosEarnWhatWasAskedAcrossBothNetworks() {
        game.setup();
        activity.adRuleFlag = true;
        // With the stubs a requested video plays to its end before the call returns, so
        // rewardedAdsStatus can be checked straight away.
        HelloCpp.requestRewardedAdsG();
        assertEquals(2, HelloCpp.rewardedAdsStatus());
        assertFalse(HelloCpp.getAdRule());
        HelloCpp.requestRewardedAdsB();
        assertEquals(3, HelloCpp.rewardedAdsStatus());
        assertTrue(HelloCpp.getAdRule());
        // The status is expected to drop from 3 to 1, not 0, so the B request's effect survives
        // resetRewardedAdsG.
        HelloCpp.resetRewardedAdsG();
        assertEquals(1, HelloCpp.rewardedAdsStatus());
    }

    @Test
    public void chartboostWithoutAVideoFallsBackToUnity() {
        game.setup();
        // Playing the Default rewarded video directly first means the one cached at setup is used
        // up, and the G request must still bring the status to 2.
        Chartboost.showRewardedVideo("Default");
        activity.adRuleFlag = true;
        HelloCpp.requestRewardedAdsG();
        assertEquals(2, HelloCpp.rewardedAdsStatus());
    }

    @Test
    public void skippedUnityVideoEarnsNothing() {
        game.setup();
        activity.rewardRequestState = 1;
        // A skipped completion must earn nothing and still reset the request state that was set to
        // 1.
        activity.onVideoCompleted("gems", true);
        assertEquals(0, HelloCpp.rewardedAdsStatus());
        assertEquals(0, activity.rewardRequestState);
    }

    // ---- Gem packs

    Intent purchaseScreenForGem1() {
        // The SKU must be in the catalogue before setup, since getBuyIntent returns null for SKUs
        // outside it and then no purchase screen is started.
        InAppBillingService.catalogue.put(HelloCpp.SKU_GEM1, "0,99 €");
        game.setup();
        HelloCpp.pg1();
        // Robolectric only records the purchase screen and does not run it; the tests answer it
        // themselves with receiveResult.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(HelloCpp.RC_REQUEST, started.requestCode);
        assertEquals(HelloCpp.SKU_GEM1, started.intent.getStringExtra("sku"));
        return started.intent;
    }

    @Test
    public void cancelledPurchaseEndsInAnErrorAndNoGems() {
        // receiveResult hands the answer to the activity's onActivityResult as if the screen had
        // finished; cancelled with no data gives code 1 in IabHelper.
        shadowOf(activity).receiveResult(purchaseScreenForGem1(), Activity.RESULT_CANCELED, null);
        assertTrue(lastDialog().startsWith("Error purchasing: "));
        assertFalse(HelloCpp.getG1P());
    }

    @Test
    public void paidAnswerThatDoesNotVerifyEndsInAnErrorAndNoGems() {
        // A well-formed success answer whose signature the test expects verifiedPurchase to
        // reject, so IabHelper reports -1003.
        Intent answer = new Intent()
                .putExtra(IabHelper.RESPONSE_CODE, IabHelper.BILLING_RESPONSE_RESULT_OK)
                .putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA, GEM1_DATA)
                .putExtra(IabHelper.RESPONSE_INAPP_SIGNATURE, "c2lnbmF0dXJl");
        shadowOf(activity).receiveResult(purchaseScreenForGem1(), Activity.RESULT_OK, answer);
        assertTrue(lastDialog().startsWith("Error purchasing"));
        assertFalse(HelloCpp.getG1P());
    }

    @Test
    public void purchasePastTheCheckIsConsumedAndFlagged() throws Exception {
        game.setup();
        InAppBillingService.owned.put("t1", new String[] {GEM1_DATA, "signature"});
        // Calls the purchase listener directly with a success, skipping the screen and the
        // signature check; the owned entry under t1 lets the consume succeed.
        activity.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "OK"), new Purchase(GEM1_DATA));
        assertTrue(HelloCpp.getG1P());
        HelloCpp.rg1();
        assertFalse(HelloCpp.getG1P());
    }

    @Test
    public void purchaseTheStoreDoesNotOwnIsNotConsumed() throws Exception {
        game.setup();
        // With no owned entry for t1 the consume fails with code 8, which must end in this dialog
        // and leave the pack unflagged.
        activity.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "OK"), new Purchase(GEM1_DATA));
        assertEquals("Error while consuming", lastDialog());
        assertFalse(HelloCpp.getG1P());
    }

    // ---- Restore

    @Test
    public void restoreWithNothingOwnedFails() {
        game.setup();
        // With nothing owned the query itself succeeds with an empty inventory, and that must
        // still count as a failed restore.
        HelloCpp.grrr();
        assertEquals("Restore failed!", lastDialog());
        assertFalse(HelloCpp.grr());
    }

    @Test
    public void restoreOfAnUnverifiedPurchaseFails() {
        game.setup();
        // The owned entry does not pass verifiedPurchase, so the query reports -1003 with an empty
        // inventory.
        InAppBillingService.owned.put("t1", new String[] {GEM1_DATA, "signature"});
        HelloCpp.grrr();
        assertEquals("Restore failed!", lastDialog());
        assertFalse(HelloCpp.grr());
        assertFalse(HelloCpp.getG1P());
    }

    // ---- Prices

    @Test
    public void pricesComeFromTheStore() {
        // Filled before setup, when the test expects the prices to be fetched.
        InAppBillingService.catalogue.put(HelloCpp.SKU_GEM1, "0,99 €");
        InAppBillingService.catalogue.put(HelloCpp.SKU_GEM2, "1,99 €");
        InAppBillingService.catalogue.put(HelloCpp.SKU_GEM3, "4,99 €");
        InAppBillingService.catalogue.put(HelloCpp.SKU_GEM4, "6,99 €");
        game.setup();
        // Exact float comparisons: "0,99 €" must give 0.99f, so a comma decimal separator and a
        // trailing sign must be accepted.
        assertEquals(0.99f, HelloCpp.gpg1(), 0);
        assertEquals(1.99f, HelloCpp.gpg2(), 0);
        assertEquals(4.99f, HelloCpp.gpg3(), 0);
        assertEquals(6.99f, HelloCpp.gpg4(), 0);
        // With '€' as the first pack's last character gpgu is expected to give -1, while the next
        // test gets '$' back as itself.
        assertEquals(-1, HelloCpp.gpgu());
    }

    @Test
    public void currencySignIsTheFirstPacksLastCharacter() {
        InAppBillingService.catalogue.put(HelloCpp.SKU_GEM1, "0.99$");
        game.setup();
        assertEquals(0.99f, HelloCpp.gpg1(), 0);
        assertEquals('$', HelloCpp.gpgu());
    }

    @Test
    public void emptyStoreGivesTheDefaults() {
        game.setup();
        // An empty catalogue makes getSkuDetails return an empty map, and these fixed values are
        // expected in its place.
        assertEquals(0.99f, HelloCpp.gpg1(), 0);
        assertEquals(1.99f, HelloCpp.gpg2(), 0);
        assertEquals(4.99f, HelloCpp.gpg3(), 0);
        assertEquals(6.99f, HelloCpp.gpg4(), 0);
        assertEquals('$', HelloCpp.gpgu());
    }

    // ---- Play Games

    @Test
    public void signInFromTheGameThreadBeginsOnceOnTheUiThread() throws Exception {
        game.setup();
        // Two calls from a thread other than the UI thread, made before the UI thread runs
        // anything.
        Thread gameThread = new Thread(() -> {
            HelloCpp.gameServicesSignIn();
            HelloCpp.gameServicesSignIn();
        });
        gameThread.start();
        gameThread.join();
        // Pending but not signed in, so the work was posted to the UI thread rather than done on
        // the caller's.
        assertTrue(activity.signInPending);
        assertFalse(activity.isSignedIn());

        ShadowLooper ui = shadowOf(Looper.getMainLooper());
        // Idle after one task: the second call posted nothing more while the first was pending.
        ui.runOneTask();
        assertTrue(ui.isIdle());
        assertTrue(activity.isSignedIn());
        assertFalse(activity.signInPending);
    }

    @Test
    public void scoresAndAchievementsAreSentOnlyWhenSignedIn() {
        game.setup();
        HelloCpp.updateTopScoreLeaderboard("lb", 120);
        HelloCpp.unlockAchievement("ach");
        // Before sign-in nothing reaches the Games stubs.
        assertTrue(Games.Leaderboards.bestScores.isEmpty());
        assertTrue(Games.Achievements.unlocked.isEmpty());

        // Called on the test thread, which Robolectric treats as the main thread; the asserts that
        // follow require the sign-in to take effect without running the looper.
        HelloCpp.gameServicesSignIn();
        HelloCpp.updateTopScoreLeaderboard("lb", 120);
        HelloCpp.unlockAchievement("ach");
        // The stub keeps the highest score per leaderboard, here the only one sent, 120.
        assertEquals(Long.valueOf(120), Games.Leaderboards.bestScores.get("lb"));
        assertTrue(Games.Achievements.unlocked.contains("ach"));
    }

    /**
     * Opens the leaderboards dialog, presses one button and returns the screen started for result
     * with code 5001, or null when none was started.
     */
    Intent choose(int button) {
        HelloCpp.showLeaderboards();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Where to go?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        // Lets posted UI work, such as a sign-in, run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started == null)
            return null;
        assertEquals(5001, started.requestCode);
        return started.intent;
    }

    @Test
    public void leaderboardsDialogOpensPlayGamesScreensWhenSignedIn() {
        game.setup();
        // Signed out, the positive button signs in instead of opening a screen.
        assertNull(choose(AlertDialog.BUTTON_POSITIVE));
        assertTrue(activity.isSignedIn());

        // Screens are told apart by the action the Games stub gives their intents.
        assertEquals(Games.Leaderboards.getAllLeaderboardsIntent(null).getAction(),
                choose(AlertDialog.BUTTON_POSITIVE).getAction());
        assertEquals(Games.Achievements.getAchievementsIntent(null).getAction(),
                choose(AlertDialog.BUTTON_NEUTRAL).getAction());
        assertNull(choose(AlertDialog.BUTTON_NEGATIVE));
    }

    // ---- Messages

    @Test
    public void complainShowsTheMessageWithOk() {
        game.setup();
        HelloCpp.scomplain("Out of gems");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Out of gems", lastDialog());
        // The test reads the button text, so the dialog must put OK in the neutral slot.
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
    }
}
