/*
 * Wraps the static InAppBillingService calls in the listener style the game uses, where every call
 * other than launchPurchaseFlow reports to its listener before it returns, with an IabResult whose
 * code is 0 on success. Purchase data from both the inventory query and the purchase screen goes
 * through verifiedPurchase, which checks the store's signature against the configured public key
 * and only then parses a Purchase. A purchase takes two calls: launchPurchaseFlow records a
 * request code and listener, and handleActivityResult, to which the host activity must forward its
 * results, matches and clears them. consumeAsync then asks the store to drop the purchase by its
 * token.
 */
package com.lorbevo.goaround.inappbilling.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;

// Talks to the Play Store's billing service for the game's in-app purchases,
// and accepts only purchases signed for the public key it is given
public class IabHelper {

    // The store's response codes, and the helper's own
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;

    // Extras of the purchase screen's answer
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final String mPublicKey;
    private boolean mDebugLog = false;
    /**
     * Request code of the purchase in flight; handleActivityResult ignores results carrying any
     * other.
     */
    private int mRequestCode;
    /**
     * Listener of that purchase, null when none is waiting, which makes handleActivityResult
     * return false.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener = null;

    public IabHelper(Context context, String base64PublicKey) {
        // The key is only stored here and decoded anew on each verification, so a malformed key
        // surfaces as failed verification, not at construction.
        mPublicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        // Answers before returning: code 0 when the service supports billing, else 3.
        if (InAppBillingService.isBillingSupported())
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful"));
        else
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing unavailable"));
    }

    // The owned purchases; any whose signature does not verify fails the query
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        Inventory inventory = new Inventory();
        IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed");
        // One failing purchase marks the whole result -1003 and nothing resets it, but the loop
        // goes on, so the listener still gets every purchase that did verify; e.g. three owned
        // with the second bad gives an inventory of two and a failed result.
        for (String[] owned : InAppBillingService.getPurchases()) {
            Purchase purchase = verifiedPurchase(owned[0], owned[1]);
            if (purchase != null)
                inventory.addPurchase(purchase);
            else
                result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for an owned purchase");
        }
        listener.onQueryInventoryFinished(result, inventory);
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        Intent buyIntent = InAppBillingService.getBuyIntent(sku, extraData);
        // A null intent means the store cannot sell the SKU; the listener hears code 4 at once and
        // nothing is recorded, so no later activity result is matched to it.
        if (buyIntent == null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "Item unavailable: " + sku), null);
            return;
        }
        // A second launch before the first answer replaces both values, and the first listener is
        // then never called.
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        act.startActivityForResult(buyIntent, requestCode);
    }

    // Hands the purchase screen's answer to the purchase listener; false when the request is not ours
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null)
            return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the listener runs: clearing afterwards would wipe a listener that a new
        // purchase started from inside this one had just set, and a repeated result now returns
        // false.
        mPurchaseListener = null;

        // No data counts as error 6; data without a RESPONSE_CODE extra reads as 0, leaving the
        // decision to resultCode.
        int response = data == null ? BILLING_RESPONSE_RESULT_ERROR : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        Purchase purchase = null;
        IabResult result;
        // Cancel wins over any response code. Otherwise a failing result code or a non-zero
        // response fails: e.g. RESULT_OK with response 7 gives 7, while another result code with
        // response 0 gives 6, so a failure never carries the success code.
        if (resultCode == Activity.RESULT_CANCELED)
            result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled");
        else if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK)
            result = new IabResult(response == BILLING_RESPONSE_RESULT_OK ? BILLING_RESPONSE_RESULT_ERROR : response, "Purchase failed");
        else {
            // Only this path yields a Purchase; a missing extra gives null data, which
            // verifiedPurchase turns into null through its catch.
            purchase = verifiedPurchase(data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA), data.getStringExtra(RESPONSE_INAPP_SIGNATURE));
            result = purchase != null ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful")
                    : new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed");
        }
        log("Purchase finished: " + result);
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        // The store removes the purchase by its token; false, meaning it held no such token, is
        // reported as code 8.
        if (InAppBillingService.consumePurchase(purchase.mToken))
            listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Consumed " + purchase.getSku()));
        else
            listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Not owned: " + purchase.getSku()));
    }

    // SKU -> the store's price string, for the SKUs that the store sells
    public HashMap<String, String> getIAPPrices(ArrayList<String> skus, String packageName) {
        // SKUs the store does not sell are absent from the map rather than mapped to anything, so
        // callers must expect get to return null.
        return InAppBillingService.getSkuDetails(skus);
    }

    public void dispose() {
        // Only drops the waiting listener, so a purchase answer arriving afterwards makes
        // handleActivityResult return false.
        mPurchaseListener = null;
    }

    // The purchase, when the data is signed for our public key; else null
    private Purchase verifiedPurchase(String purchaseData, String signature) {
        try {
            // A fresh verifier and key are built per call, so no verification state carries over
            // between purchases.
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT))));
            // The signature covers the purchase data string exactly as received, so it must reach
            // here unaltered.
            verifier.update(purchaseData.getBytes());
            // Parsing happens only after the signature holds, so data that does not verify never
            // becomes a Purchase.
            if (verifier.verify(Base64.decode(signature, Base64.DEFAULT)))
                return new Purchase(purchaseData);
        } catch (Exception e) {
            // Any failure lands here, whether a malformed key or signature, null data or
            // signature, or signed data that is not the JSON Purchase needs, and the method then
            // returns null.
            log("Purchase not verified: " + e);
        }
        return null;
    }

    private void log(String message) {
        // Messages are dropped unless enableDebugLogging(true) was called.
        if (mDebugLog)
            Log.d("IabHelper", message);
    }
}
