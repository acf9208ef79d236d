/*
 * Parses the store's JSON purchase data once, in the constructor: productId and purchaseToken are
 * required, so lacking either throws JSONException, while a missing developerPayload becomes an
 * empty string. IabHelper consumes a purchase by its package-private token.
 */
package com.lorbevo.goaround.inappbilling.util;

import org.json.JSONException;
import org.json.JSONObject;

// A purchase, read from the store's purchase data
public class Purchase {

    private final String mSku;
    private final String mDeveloperPayload;
    final String mToken;

    public Purchase(String purchaseData) throws JSONException {
        JSONObject json = new JSONObject(purchaseData);
        mSku = json.getString("productId");
        mDeveloperPayload = json.optString("developerPayload");
        mToken = json.getString("purchaseToken");
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }
}
