/*
 * Runs the game's Android activity and gives its static methods as entry points for reading and
 * driving ads, in-app purchases, rewarded videos and game services. Every static method reaches
 * the single live instance through mContext, so onCreate must run before any of them is called.
 * Purchases and restores go from the billing helper's inventory and purchase listeners into
 * consumption, and the consume listener sets per-pack flags that callers poll and clear. Rewarded
 * videos record which reward is pending, and the Chartboost or UnityAds completion callback turns
 * it into an earned flag. Interstitials are gated by a cooldown that grows with the number already
 * shown.
 */
package com.lorbevo.goaround;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.google.android.gms.games.Games;
import com.lorbevo.goaround.inappbilling.util.IabHelper;
import com.lorbevo.goaround.inappbilling.util.IabResult;
import com.lorbevo.goaround.inappbilling.util.Inventory;
import com.lorbevo.goaround.inappbilling.util.Purchase;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Extends BaseGameActivity for Play Games sign-in and implements UnityAds' listener so rewarded
 * video completions arrive here.
 */
public class HelloCpp extends BaseGameActivity implements IUnityAdsListener {


    /**
     * Both sign-in callbacks clear signInPending, so gameServicesSignIn can start a new attempt
     * whatever the outcome.
     */
    @Override
    public void onSignInFailed() {
        signInPending = false;
    }

    @Override
    public void onSignInSucceeded() {
        signInPending = false;
    }

    /**
     * Guards against starting a second sign-in while one is still in progress.
     */
    public boolean signInPending = false;

    /**
     * Static handle to the running activity, assigned in onCreate and cast back to HelloCpp by
     * every static method; it stays null until onCreate runs.
     */
    static Context mContext;
    FrameLayout adLayout;

    // AD info
    String adSpaceName = "Takeover";

    //Interstitial cooldown rule
    private int interstitialCount = 0;
    /**
     * Counts interstitials shown and when the last one was shown; starting at 0 means the first
     * cooldown check always passes.
     */
    private long lastInterstitialTime = 0L;

    
    static {
        // Loads the native library when the class is first loaded, before any instance or
        // lifecycle call exists.
        System.loadLibrary("hellocpp");
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The superclass setup must come first so the activity is ready before the helpers that
        // take it as a context are created.
        super.onCreate(savedInstanceState);

        // Publishes this instance for the static entry points; a new activity replaces the
        // previous reference.
        mContext = this;

        adLayout = new FrameLayout(this);


        // In-App Billing
        mSkuList.add(SKU_GEM1);
        // The SKU list is used later by gatherIAPP to ask the helper for localized prices of all
        // four packs.
        mSkuList.add(SKU_GEM2);
        mSkuList.add(SKU_GEM3);
        mSkuList.add(SKU_GEM4);

        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(this, base64EncodedPublicKey);

        mHelper.enableDebugLogging(false);


        // Setup is asynchronous: helperLoaded stays false, and both restores and price lookups are
        // refused, until this callback reports success.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // Have we been disposed of in the meantime? If so, quit.
                if (result.isSuccess() && mHelper != null) {
                    // The query starts at once so that any pack bought but not yet consumed is
                    // consumed and granted at launch.
                    helperLoaded = true;
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                }
            }
        });


        // Chartboost
        Chartboost.startWithAppId(this, "YOUR_CHARTBOOST_APP_ID", "YOUR_CHARTBOOST_APP_SIGNATURE");
        // The delegate must be set before Chartboost.onCreate so that the permission and
        // completion callbacks below are in place from the start.
        Chartboost.setDelegate(delegate);
        Chartboost.onCreate(this);

        //UnityAds
        UnityAds.init(this, "YOUR_UNITY_ADS_GAME_ID", this);
        UnityAds.setDebugMode(false);
        UnityAds.setTestMode(false);
        // Points UnityAds at this activity; onResume repeats the call after the activity comes
        // back.
        UnityAds.changeActivity(this);

    }


    /**
     * True only when an interstitial for the "Default" location is already cached.
     */
    public static boolean canShowAd(){
        return Chartboost.hasInterstitial("Default");
    }

    /**
     * Picks a wait time from how many interstitials have been shown: 60 s for the first two, 90 s
     * for the next two, 120 s for the next two, then 150 s. For example, after three shows
     * interstitialCount is 3, so the next one needs lastInterstitialTime plus 90,000 ms to have
     * passed.
     */
    public boolean interstitialCooldownPassed(){
        int waitTime = 0;

        switch (interstitialCount)
        {
            case 0:
            case 1:
                waitTime = 60;
                break;
            case 2:
            case 3:
                waitTime = 90;
                break;
            case 4:
            case 5:
                waitTime = 120;
                break;
            default:
                waitTime = 150;
                break;
        }

        // waitTime is in seconds and the timestamps are in milliseconds, hence the factor of 1000.
        if (System.currentTimeMillis() >= (lastInterstitialTime + waitTime * 1000)){
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Called only after an interstitial was actually shown, so the cooldown and the counter
     * advance once per display.
     */
    public void recordInterstitialShown(){
        lastInterstitialTime = System.currentTimeMillis();
        // Also flips the rule that decides which network is tried first for rewarded videos.
        adRuleFlag = !adRuleFlag;
        interstitialCount++;

    }

    /**
     * Checks the cooldown before availability: if the cooldown has passed but nothing is cached,
     * it starts caching and returns false so a later call can succeed.
     */
    public static boolean wantShowAd(){
        if(((HelloCpp)mContext).interstitialCooldownPassed()){
            if(canShowAd())
                return true;
            else
                cacheAd();
        }
        return false;
    }

    /**
     * Requests a cache only for ad types not already held, so calling this repeatedly does not ask
     * for extra loads.
     */
    public static void cacheAd(){

        if(!Chartboost.hasInterstitial("Default")){
            Chartboost.cacheInterstitial("Default");
        }
        if(!Chartboost.hasRewardedVideo("Default")){
            Chartboost.cacheRewardedVideo("Default");
        }
    }

    /**
     * Does not check the cooldown itself; callers are expected to ask wantShowAd first.
     */
    public static void showAd(){


        if (Chartboost.hasInterstitial("Default"))
        {
            Chartboost.showInterstitial("Default");
            ((HelloCpp)mContext).recordInterstitialShown();
        }

        // Refills the cache after a display, or retries it when nothing was available.
        cacheAd();

    }
    

    // In-App Billing
    // The helper object
    IabHelper mHelper;
    /**
     * The four pack SKUs, filled in onCreate and passed to the price lookup.
     */
    private ArrayList<String> mSkuList = new ArrayList<String>();

    
    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;
    
    // SKUs for the gem packs (consumable)
    static final String SKU_GEM1 = "com.lorbevo.goaround.iap.gems1";
    static final String SKU_GEM2 = "com.lorbevo.goaround.iap.gems2";
    static final String SKU_GEM3 = "com.lorbevo.goaround.iap.gems3";
    static final String SKU_GEM4 = "com.lorbevo.goaround.iap.gems4";


    // Listener that's called when we finish querying the items we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Consumes at most one owned pack per query and returns right after starting it. Any
        // further owned packs are picked up only by a later query, such as the next grrr call.
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                // During a user restore (restoreState 1) a failed query is reported; a failed
                // automatic query at launch stays silent.
                if (restoreState == 1)
                    complain("Restore failed!");
                return;
            }

            // The same block repeats for each SKU in order 1 to 4, so when several are owned the
            // lowest-numbered one is consumed first.
            Purchase Gem1Purchase = inventory.getPurchase(SKU_GEM1);
            if (Gem1Purchase != null && verifyDeveloperPayload(Gem1Purchase))
            {
                mHelper.consumeAsync(inventory.getPurchase(SKU_GEM1), mConsumeFinishedListener);
                // Set for automatic launch queries too, so grr also reports true after a pack was
                // consumed without a user restore.
                restoreRequested = true;
                if (restoreState == 1)
                    restoreState = 2;

                return;
            }
            
            Purchase Gem2Purchase = inventory.getPurchase(SKU_GEM2);
            if (Gem2Purchase != null && verifyDeveloperPayload(Gem2Purchase))
            {
                mHelper.consumeAsync(inventory.getPurchase(SKU_GEM2), mConsumeFinishedListener);
                restoreRequested = true;
                if (restoreState == 1)
                    restoreState = 2;

                return;
            }

            Purchase Gem3Purchase = inventory.getPurchase(SKU_GEM3);
            if (Gem3Purchase != null && verifyDeveloperPayload(Gem3Purchase))
            {
                mHelper.consumeAsync(inventory.getPurchase(SKU_GEM3), mConsumeFinishedListener);
                restoreRequested = true;
                if (restoreState == 1)
                    restoreState = 2;

                return;
            }

            Purchase Gem4Purchase = inventory.getPurchase(SKU_GEM4);
            if (Gem4Purchase != null && verifyDeveloperPayload(Gem4Purchase))
            {
                mHelper.consumeAsync(inventory.getPurchase(SKU_GEM4), mConsumeFinishedListener);
                restoreRequested = true;
                if (restoreState == 1)
                    restoreState = 2;

                return;
            }

            // Nothing left to consume
            if (restoreState == 1)
            {
                complain("Restore failed!");
                restoreState = 0;
            }
            else if (restoreState == 2)
                complain("Restore successful");

            // Clears the wait screen only on this path; when a consume was started, the consume
            // listener clears it instead.
            setWaitScreen(false);

        }
    };


    /**
     * True once billing setup has succeeded; queries and price lookups wait for it.
     */
    boolean helperLoaded = false;
    /**
     * Restore progress: 0 idle, 1 restore asked for and querying, 2 a query during the restore
     * found and began consuming a pack.
     */
    int restoreState = 0;
    /**
     * Set whenever any inventory query starts consuming a leftover pack; grr reads and clears it.
     */
    boolean restoreRequested = false;

    /**
     * Starts a user restore by marking state 1 and querying inventory. If the helper is not set up
     * yet, the state stays 1 with no query, and the next completed query will treat it as a
     * restore.
     */
    public static void grrr()
    {
        ((HelloCpp)mContext).restoreState = 1;
        if (((HelloCpp)mContext).mHelper != null && ((HelloCpp)mContext).helperLoaded)
            ((HelloCpp)mContext).mHelper.queryInventoryAsync(((HelloCpp)mContext).mGotInventoryListener);
    }

    /**
     * Reports true once when a restore found a pack (state 2) or any query consumed a leftover
     * pack, then resets both so the next call returns false until another pack is found.
     */
    public static boolean grr()
    {
        if (((HelloCpp)mContext).restoreState == 2)
        {
            ((HelloCpp)mContext).restoreRequested = false;
            ((HelloCpp)mContext).restoreState = 0;
            return true;
        }
        else if (((HelloCpp)mContext).restoreRequested)
        {
            ((HelloCpp)mContext).restoreRequested = false;
            ((HelloCpp)mContext).restoreState = 0;
            return true;
        }
        else
            return false;
    }



    /**
     * The payload is simply the SKU.
     */
    private String createPayload(String sku)
    {
        return sku;
    }
    
    /**
     * pg1 to pg4 are static wrappers that start the purchase flow for packs 1 to 4 on the live
     * instance.
     */
    public static void pg1()
    {
        ((HelloCpp)mContext).purchaseGem1();
    }



    public static void pg2()
    {
        ((HelloCpp)mContext).purchaseGem2();
    }

    public static void pg3()
    {
        ((HelloCpp)mContext).purchaseGem3();
    }

    public static void pg4()
    {
        ((HelloCpp)mContext).purchaseGem4();
    }

    public static void showSteekez()
    {
    }

    public static void hideSteekez()
    {
    }
    
    

    /**
     * Maps each SKU to the store's formatted price string; null means prices are not loaded yet.
     */
    private HashMap<String,String> iapPrices = null;
    
    /**
     * Leaves iapPrices null when the helper is gone or setup has not finished, so the price
     * getters fall back to defaults and can try again later.
     */
    public void gatherIAPP()
    {
        if (mHelper == null)
        {
            iapPrices = null;
            return;
        }
        if (helperLoaded)
        {
            // Synchronous helper call that returns the price strings for every SKU in mSkuList.
            iapPrices = mHelper.getIAPPrices(mSkuList, "com.lorbevo.goaround");
        }
        else
        {
            iapPrices = null;
        }
    }
    
    /**
     * Only gpg1 loads prices on demand; gpg2 to gpg4 return their defaults until prices exist, so
     * gpg1 should be called before the others. It returns -1 when prices still cannot be loaded.
     */
    public static float gpg1()
    {
        if (((HelloCpp)mContext).iapPrices == null)
        {
            ((HelloCpp)mContext).gatherIAPP();

            if (((HelloCpp)mContext).iapPrices == null)
                return -1;
        }

        // A loaded price map without this SKU falls through to the default 0.99.
        if (((HelloCpp)mContext).iapPrices.containsKey(SKU_GEM1))
        {
            // Now we extract the float price
            String tmp = ((HelloCpp)mContext).iapPrices.get(SKU_GEM1);
            // Assumes the number comes first and the currency sign last. The loop starts at index
            // 1, so the first character is always kept, and it stops at the first character that
            // is not a digit, comma or dot.
            int i = 1;

            // Trace for "0,99€": index 1 ',' makes i 2, index 2 '9' makes i 3, index 3 '9' makes i
            // 4, index 4 '€' stops with i at 4, so the substring is "0,99".
            for (int i2 = i; i2 < tmp.length(); i2++)
            {
                i = i2;
                char c = tmp.charAt(i2);
                if ((c >= '0' && c <= '9'))
                    i++;
                else if (c == ',' || c == '.')
                    i++;
                else
                    break;
            }
            
            // Keep the last character out of the number
            if (i >= tmp.length()) i = tmp.length()-1;

            // Turns a decimal comma into a dot so Float.parseFloat accepts it, giving 0.99 in the
            // trace above. When the string has no trailing sign, the clamp above drops its last
            // digit instead.
            tmp = tmp.substring(0,i).replace(",",".");
            
            // Float.parseFloat throws NumberFormatException if the kept prefix is not a number,
            // for example when the currency sign comes first.
            return Float.parseFloat(tmp);
             
            
        }
        
        // Return non-GP price (default)
        return 0.99f;
    }
    
    /**
     * Same parsing as gpg1 for pack 2, but with no on-demand loading; the default is 1.99 both
     * when prices are missing and when the SKU is absent.
     */
    public static float gpg2()
    {
        if (((HelloCpp)mContext).iapPrices == null)
            return 1.99f;

        // Uses the same scan, clamp and comma replacement as gpg1.
        if (((HelloCpp)mContext).iapPrices.containsKey(SKU_GEM2))
        {
            // Now we extract the float price
            String tmp = ((HelloCpp)mContext).iapPrices.get(SKU_GEM2);
            int i = 1;

            for (int i2 = i; i2 < tmp.length(); i2++)
            {
                i = i2;
                char c = tmp.charAt(i2);
                if ((c >= '0' && c <= '9'))
                    i++;
                else if (c == ',' || c == '.')
                    i++;
                else
                    break;
            }
            
            // Keep the last character out of the number
            if (i >= tmp.length()) i = tmp.length()-1;

            tmp = tmp.substring(0,i).replace(",",".");
            
            return Float.parseFloat(tmp);
        }
        
        // Return non-GP price
        return 1.99f;
    }

    /**
     * Same parsing as gpg1 for pack 3, with 4.99 as the default.
     */
    public static float gpg3()
    {
        if (((HelloCpp)mContext).iapPrices == null)
            return 4.99f;

        if (((HelloCpp)mContext).iapPrices.containsKey(SKU_GEM3))
        {
            // Now we extract the float price
            String tmp = ((HelloCpp)mContext).iapPrices.get(SKU_GEM3);
            int i = 1;

            for (int i2 = i; i2 < tmp.length(); i2++)
            {
                i = i2;
                char c = tmp.charAt(i2);
                if ((c >= '0' && c <= '9'))
                    i++;
                else if (c == ',' || c == '.')
                    i++;
                else
                    break;
            }
            
            // Keep the last character out of the number
            if (i >= tmp.length()) i = tmp.length()-1;

            tmp = tmp.substring(0,i).replace(",",".");
            
            return Float.parseFloat(tmp);
        }
        
        // Return non-GP price
        return 4.99f;
    }

    /**
     * Same parsing as gpg1 for pack 4, with 6.99 as the default.
     */
    public static float gpg4()
    {
        if (((HelloCpp)mContext).iapPrices == null)
            return 6.99f;

        if (((HelloCpp)mContext).iapPrices.containsKey(SKU_GEM4))
        {
            // Now we extract the float price
            String tmp = ((HelloCpp)mContext).iapPrices.get(SKU_GEM4);
            int i = 1;

            for (int i2 = i; i2 < tmp.length(); i2++)
            {
                i = i2;
                char c = tmp.charAt(i2);
                if ((c >= '0' && c <= '9'))
                    i++;
                else if (c == ',' || c == '.')
                    i++;
                else
                    break;
            }
            
            // Keep the last character out of the number
            if (i >= tmp.length()) i = tmp.length()-1;

            tmp = tmp.substring(0,i).replace(",",".");
            
            return Float.parseFloat(tmp);
        }
        
        // Return non-GP price
        return 6.99f;
    }
    
    /**
     * Returns the character code of the last character of pack 1's price, the currency sign under
     * the parsing rule above. It gives '$' when prices or the SKU are missing or the string is
     * empty, and -1 in place of the euro sign.
     */
    public static int gpgu()
    {
        // '$' is widened to its int character code 36, which serves as the default.
        int c = '$';
        
        if (((HelloCpp)mContext).iapPrices == null )
            return c;
        
        if (((HelloCpp)mContext).iapPrices.containsKey(SKU_GEM1))
        {
            String str = ((HelloCpp)mContext).iapPrices.get(SKU_GEM1);
            if (str.length() == 0)
                return c;

            // Takes the final character, matching the price getters, which treat it as the
            // currency sign.
            c = str.charAt(str.length()-1);
            
            // 8364 is the euro sign
            if (c == 8364)
                return -1;
        }
        
        return c;
    }
    
    

    /**
     * purchaseGem1 to purchaseGem4 run the same flow for their SKU. The outcome comes back through
     * onActivityResult, where the helper matches RC_REQUEST and calls mPurchaseFinishedListener.
     */
    public void purchaseGem1()
    {
        setWaitScreen(true);

        String payload = createPayload(SKU_GEM1);

        // mHelper is used without a null check, so this must not be called after onDestroy has
        // cleared it.
        mHelper.launchPurchaseFlow(this, SKU_GEM1, RC_REQUEST,
                mPurchaseFinishedListener, payload);
    }

    public void purchaseGem2()
    {
        setWaitScreen(true);

        String payload = createPayload(SKU_GEM2);

        mHelper.launchPurchaseFlow(this, SKU_GEM2, RC_REQUEST,
                mPurchaseFinishedListener, payload);
    }

    public void purchaseGem3()
    {
        setWaitScreen(true);

        String payload = createPayload(SKU_GEM3);

        mHelper.launchPurchaseFlow(this, SKU_GEM3, RC_REQUEST,
                mPurchaseFinishedListener, payload);
    }

    public void purchaseGem4()
    {
        setWaitScreen(true);

        String payload = createPayload(SKU_GEM4);

        mHelper.launchPurchaseFlow(this, SKU_GEM4, RC_REQUEST,
                mPurchaseFinishedListener, payload);
    }


    
    /**
     * Static entry point for showing a message dialog from outside the activity.
     */
    public static void scomplain(String str)
    {
        ((HelloCpp)mContext).complain(str);
    }
    
    /**
     * Can be called from any thread: the dialog is built and shown on the UI thread, and its
     * single OK button has no listener, so it only dismisses.
     */
    public void complain(final String message){
    	// message is final so the Runnable can capture it.
    	runOnUiThread(new Runnable(){
    		@Override
    		public void run(){
    			AlertDialog.Builder bld = new AlertDialog.Builder(HelloCpp.this);
    			bld.setMessage(message);
    			bld.setNeutralButton("OK", null);
    			bld.create().show();
    		}
    	});
    }

    public void setWaitScreen(boolean set) {
    }

    /**
     * Results reach the superclass only when the helper exists and does not claim them. The
     * purchase flow's result is handled by the helper and dispatched to the purchase listener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (((HelloCpp)mContext).mHelper != null
                && !((HelloCpp)mContext).mHelper.handleActivityResult(requestCode, resultCode, data)) {
                // not handled, pass to super
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    /**
     * Set by the consume listener when a pack has been consumed successfully, and polled through
     * getG1P to getG4P.
     */
    private boolean gem1Purchased = false;
    private boolean gem2Purchased = false;
    private boolean gem3Purchased = false;
    private boolean gem4Purchased = false;

    /**
     * rg1 to rg4 clear a pack's flag once the caller has granted it, so each consumption is
     * reported until it is acknowledged.
     */
    public static void rg1()
    {
        ((HelloCpp)mContext).gem1Purchased = false;
    }

    public static void rg2()
    {
        ((HelloCpp)mContext).gem2Purchased = false;
    }

    public static void rg3()
    {
        ((HelloCpp)mContext).gem3Purchased = false;
    }

    public static void rg4()
    {
        ((HelloCpp)mContext).gem4Purchased = false;
    }
    
    /**
     * getG1P to getG4P report whether pack 1 to 4 has been consumed and not yet cleared.
     */
    public static boolean getG1P()
    {
        return ((HelloCpp)mContext).gem1Purchased;
    }

    public static boolean getG2P()
    {
        return ((HelloCpp)mContext).gem2Purchased;
    }

    public static boolean getG3P()
    {
        return ((HelloCpp)mContext).gem3Purchased;
    }

    public static boolean getG4P()
    {
        return ((HelloCpp)mContext).gem4Purchased;
    }

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // A successful, verified purchase is consumed at once. The pack is granted only when
        // consumption succeeds, in mConsumeFinishedListener, and that listener also clears the
        // wait screen.
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;
            
            // Is it a failure?
            if (result.isFailure()) {
                complain("Error purchasing: " + result);
                setWaitScreen(false);
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                complain("Error purchasing. Authenticity verification failed.");
                setWaitScreen(false);
                return;
            }
            
            // A SKU outside the four packs is left unconsumed and nothing further happens.
            if (purchase.getSku().equals(SKU_GEM1)){
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);

            }else if (purchase.getSku().equals(SKU_GEM2)){
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);

            }else if (purchase.getSku().equals(SKU_GEM3)){
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }else if (purchase.getSku().equals(SKU_GEM4)){
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }
            
        }

    };

    boolean verifyDeveloperPayload(Purchase p) {
            p.getDeveloperPayload();
            return true;
    } 


    // Callback that notifies when a consumption operation finishes.
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Shared by purchases and restores. The wait screen is cleared whether consumption
        // succeeded or not.
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // A failed consume leaves the pack's flag unset, and the purchase stays owned, so a
            // later inventory query can pick it up again.
            if (result.isSuccess()) {
                // successfully consumed, so flag the gem pack as purchased
                if (purchase.getSku().equals(SKU_GEM1))
                    gem1Purchased = true;
                else if (purchase.getSku().equals(SKU_GEM2))
                    gem2Purchased = true;
                else if (purchase.getSku().equals(SKU_GEM3))
                    gem3Purchased = true;
                else if (purchase.getSku().equals(SKU_GEM4))
                    gem4Purchased = true;
            }
            else {
                complain("Error while consuming");
            }
            setWaitScreen(false);
        }
    };





    // ================= Chartboost


    @Override
    public void onStart() {
        // Chartboost's lifecycle calls follow the activity's own, and caching here has ads ready
        // when play starts.
        super.onStart();
            Chartboost.onStart(this);
            cacheAd();
    }

    @Override
    public void onResume() {
        super.onResume();
        Chartboost.onResume(this);
        // Points UnityAds at this activity again after a resume, then refills the ad caches.
        UnityAds.changeActivity(this);
        cacheAd();
    }

    @Override
    public void onPause() {
        super.onPause();
        Chartboost.onPause(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Chartboost.onStop(this);
    }

    /**
     * Disposing of the helper and nulling it makes every billing listener that fires late return
     * at its mHelper null check.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Chartboost.onDestroy(this);

    // Dispose runs before the reference is cleared, so the helper can release its service
    // connection first.
    if (mHelper != null) mHelper.dispose();
    mHelper = null;


    }

    /**
     * Chartboost gets the first chance at the back key, for example to close an ad it is showing;
     * the activity handles it only when Chartboost does not.
     */
    @Override
    public void onBackPressed() {
        if (!Chartboost.onBackPressed())
        super.onBackPressed();
    }

    /**
     * Allows every request and display at every location; the only callback with logic is the
     * rewarded video completion.
     */
    private ChartboostDelegate delegate = new ChartboostDelegate() {
        @Override
        public boolean shouldRequestInterstitial(String location)
        {
            return true;
        }

        @Override
        public boolean shouldDisplayInterstitial(String location) {
            return true;
        }

        @Override
        public boolean shouldRequestMoreApps(String location) {
            return true;
        }

        @Override
        public boolean shouldDisplayMoreApps(String location) {
            return true;
        }

        @Override
        public boolean shouldDisplayRewardedVideo(String location) {
            return true;
        }

        @Override
        public void didCacheInterstitial(String location) {

        }

        @Override
        public void didCacheMoreApps(String location) {
        }

        @Override
        public void didCacheRewardedVideo(String location) {
        }

        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
        }

        @Override
        public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error) {
        }

        @Override
        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
        }

        @Override
        public void didDismissInterstitial(String location) {
        }

        @Override
        public void didCloseInterstitial(String location) {
        }

        @Override
        public void didClickInterstitial(String location) {
        }

        @Override
        public void didDisplayInterstitial(String location) {
        }

        @Override
        public void didDismissMoreApps(String location) {
        }

        @Override
        public void didCloseMoreApps(String location) {
        }

        @Override
        public void didClickMoreApps(String location) {
        }

        @Override
        public void didDisplayMoreApps(String location) {
        }

        @Override
        public void didDismissRewardedVideo(String location) {
        }

        @Override
        public void didCloseRewardedVideo(String location) {
        }

        @Override
        public void didClickRewardedVideo(String location) {
        }

        // Turns the pending rewarded request into an earned flag (1 gem, 2 bonus), ignoring the
        // reward amount, and clears the request so a stray second completion grants nothing.
        @Override
        public void didCompleteRewardedVideo(String location,
                                             int reward) {
            if (rewardRequestState == 1)
                rewardGemEarned = true;
            else if (rewardRequestState == 2)
                rewardBonusEarned = true;
            rewardRequestState = 0;
        }

        @Override
        public void didDisplayRewardedVideo(String location) {

        }

        @Override
        public void didFailToRecordClick(String uri, CBError.CBClickError error) {
        }
    };
    
    /**
     * Starts on a random side, from the parity of the current millisecond. It flips after each
     * interstitial and each rewarded video, which alternates the network tried first.
     */
    boolean adRuleFlag = System.currentTimeMillis()%2 == 0;
    /**
     * Which rewarded video is pending: 0 none, 1 gems, 2 bonus. It is set just before a video is
     * shown and read by both completion callbacks.
     */
    int rewardRequestState = 0;
    /**
     * Earned rewards stay set until resetRewardedAdsG or resetRewardedAdsB clears them.
     */
    boolean rewardGemEarned = false;
    boolean rewardBonusEarned = false;
    
    /**
     * True means Chartboost is tried before UnityAds for the next rewarded video.
     */
    public static boolean getAdRule()
    {
    	return ((HelloCpp)mContext).adRuleFlag;
    }

    /**
     * Shows a gem rewarded video from whichever network has one, trying the preferred one first.
     * The pending state is set before the video so that a completion callback can credit it. When
     * neither network is ready, nothing is shown and the state is left as it was.
     */
    public static void requestRewardedAdsG()
    {
        if (getAdRule())
        {
            // Chartboost's cache is checked for the "Default" location, the same one cacheAd
            // fills.
            if (Chartboost.hasRewardedVideo("Default"))
            {
                ((HelloCpp)mContext).rewardRequestState = 1;
                Chartboost.showRewardedVideo("Default");
                ((HelloCpp)mContext).adRuleFlag = !((HelloCpp)mContext).adRuleFlag;
            }
            else if (UnityAds.canShow() && UnityAds.canShowAds())
            {
                ((HelloCpp) mContext).rewardRequestState = 1;
                ((HelloCpp) mContext).adRuleFlag = !((HelloCpp) mContext).adRuleFlag;
                UnityAds.setZone("rewardedVideoZone", "gems");
                UnityAds.show();
            }
        }
        else
        {
            // UnityAds needs both checks to pass; the zone is set to select the gems reward before
            // show.
            if (UnityAds.canShow() && UnityAds.canShowAds())
            {
                ((HelloCpp) mContext).rewardRequestState = 1;
                ((HelloCpp) mContext).adRuleFlag = !((HelloCpp) mContext).adRuleFlag;
                UnityAds.setZone("rewardedVideoZone", "gems");
                UnityAds.show();
            }
            else if (Chartboost.hasRewardedVideo("Default"))
            {
                ((HelloCpp)mContext).rewardRequestState = 1;
                Chartboost.showRewardedVideo("Default");
                ((HelloCpp)mContext).adRuleFlag = !((HelloCpp)mContext).adRuleFlag;
            }
        }
        // Refills the Chartboost caches whether or not a video was shown.
        cacheAd();
    }

    /**
     * Same selection as requestRewardedAdsG, but marks the request as a bonus (state 2) and uses
     * the "slime" reward in the UnityAds zone.
     */
    public static void requestRewardedAdsB()
    {
        if (getAdRule())
        {
            // Here the flag is flipped before the show call; the resulting state is the same as in
            // the gem version.
            if (Chartboost.hasRewardedVideo("Default"))
            {
                ((HelloCpp)mContext).rewardRequestState = 2;
                ((HelloCpp)mContext).adRuleFlag = !((HelloCpp)mContext).adRuleFlag;
                Chartboost.showRewardedVideo("Default");
            }
            else if (UnityAds.canShow() && UnityAds.canShowAds())
            {
                ((HelloCpp) mContext).rewardRequestState = 2;
                ((HelloCpp) mContext).adRuleFlag = !((HelloCpp) mContext).adRuleFlag;
                UnityAds.setZone("rewardedVideoZone", "slime");
                UnityAds.show();
            }
        }
        else
        {
            if (UnityAds.canShow() && UnityAds.canShowAds())
            {
                ((HelloCpp) mContext).rewardRequestState = 2;
                ((HelloCpp) mContext).adRuleFlag = !((HelloCpp) mContext).adRuleFlag;
                UnityAds.setZone("rewardedVideoZone", "slime");
                UnityAds.show();
            }
            else if (Chartboost.hasRewardedVideo("Default"))
            {
                ((HelloCpp)mContext).rewardRequestState = 2;
                ((HelloCpp)mContext).adRuleFlag = !((HelloCpp)mContext).adRuleFlag;
                Chartboost.showRewardedVideo("Default");
            }
        }
        cacheAd();
    }
    
    /**
     * Clears the gem reward once it has been granted; resetRewardedAdsB does the same for the
     * bonus.
     */
    public static void resetRewardedAdsG()
    {
        ((HelloCpp)mContext).rewardGemEarned = false;
    }
    
    public static void resetRewardedAdsB()
    {
        ((HelloCpp)mContext).rewardBonusEarned = false;
    }
    
    /**
     * Packs both earned flags into one code: bonus adds 1 and gem adds 2, so 0 means none and 3
     * means both.
     */
    public static int rewardedAdsStatus()
    {
        if (((HelloCpp)mContext).rewardBonusEarned && ((HelloCpp)mContext).rewardGemEarned)
        {
        	return 3;
        }
        else if (((HelloCpp)mContext).rewardBonusEarned)
        {
            return 1;
        }
        else if (((HelloCpp)mContext).rewardGemEarned)
        {
            return 2;
        }
        else
        {
            return 0;
        }

    }


    /**
     * Starts a user-initiated sign-in on the UI thread unless one is already pending; the sign-in
     * callbacks clear the pending flag.
     */
    public static void gameServicesSignIn()
    {
        // Checking and setting signInPending happens on the calling thread, before the work is
        // posted to the UI thread.
        if (!((HelloCpp)mContext).signInPending) {
            ((HelloCpp)mContext).signInPending = true;
            ((HelloCpp)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((HelloCpp) mContext).beginUserInitiatedSignIn();
                }
            });
        }
    }

    /**
     * Submits the score only when signed in; otherwise it is dropped and no sign-in is attempted.
     */
    public static void updateTopScoreLeaderboard(String lbName, int score)
    {
        // getApiClient is only valid while signed in, hence the check before every Games call.
        if (((HelloCpp)mContext).isSignedIn() == true) {
            Games.Leaderboards.submitScore(((HelloCpp)mContext).getApiClient(), lbName, score);
        }
    }

    /**
     * Unlocks the achievement only when signed in; otherwise the call does nothing.
     */
    public static void unlockAchievement(String achName)
    {
        if (((HelloCpp)mContext).isSignedIn() == true) {
            Games.Achievements.unlock(((HelloCpp)mContext).getApiClient(), achName);
        }
    }

    /**
     * Opens the leaderboards screen when signed in, and otherwise starts a sign-in, so the user
     * has to choose again after signing in.
     */
    public void leaderboards()
    {
        // The intent is started from the UI thread so this method can be called from any thread.
        if (((HelloCpp)mContext).isSignedIn() == true){
            ((HelloCpp)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((HelloCpp) mContext).startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(((HelloCpp)mContext).getApiClient()), 5001);
                }
            });
        }
        else{
            // Goes through the static method so the pending guard prevents overlapping sign-ins.
            gameServicesSignIn();
        }
    }

    public void achievements()
    {
        if (((HelloCpp)mContext).isSignedIn() == true){
            ((HelloCpp)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((HelloCpp) mContext).startActivityForResult(Games.Achievements.getAchievementsIntent(((HelloCpp)mContext).getApiClient()), 5001);
                }
            });
        }
        else{
            gameServicesSignIn();
        }
    }

    /**
     * Shows a three-button dialog on the UI thread: the positive button opens leaderboards, the
     * neutral one achievements, and Cancel does nothing.
     */
    public static void showLeaderboards()
    {
        ((HelloCpp)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which identifies the pressed button by the DialogInterface button
                        // constants.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ((HelloCpp)mContext).leaderboards();

                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                            case DialogInterface.BUTTON_NEUTRAL:
                                ((HelloCpp)mContext).achievements();
                                break;

                        }
                    }
                };

                // Built on the UI thread because dialogs must be created there.
                AlertDialog.Builder builder = new AlertDialog.Builder(((HelloCpp)mContext));
                builder.setMessage("Where to go?").setPositiveButton("Leaderboards", dialogClickListener)
                        .setNeutralButton("Achievements", dialogClickListener)
                        .setNegativeButton("Cancel", dialogClickListener).show();
            }
        });
    }

    /**
     * UnityAds listener callbacks that need no action here; only onVideoCompleted has logic.
     */
    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onVideoStarted() {

    }

    @Override
    public void onFetchCompleted() {

    }

    @Override
    public void onFetchFailed() {

    }

    /**
     * UnityAds' completion callback. A reward is granted only when b is false, following the same
     * state codes as the Chartboost callback.
     */
    @Override
    public void onVideoCompleted(String s, boolean b) {
        // When b is true nothing is granted.
        if (!b)
        {
            if (rewardRequestState == 1)
                rewardGemEarned = true;
            else if (rewardRequestState == 2)
                rewardBonusEarned = true;
        }
        // The pending request is cleared in every case, so a later video cannot credit it again.
        rewardRequestState = 0;
    }
}
