/*
 * Stand-in for the Play Store's billing service, which is not rebuilt here.
 * Its catalogue and owned purchases are empty until a run or a test fills
 * them. It answers unpaid: its purchase screen is only an Intent naming the
 * SKU and payload, and nothing in it makes a purchase paid.
 */
package com.android.vending.billing;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class InAppBillingService {

    // SKU -> price, as the store formats it
    public static final Map<String, String> catalogue = new HashMap<String, String>();
    // purchase token -> {purchase data (JSON), its signature}
    public static final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();

    public static boolean isBillingSupported() {
        return true;
    }

    // SKU -> price for the SKUs of the catalogue among those asked for
    public static HashMap<String, String> getSkuDetails(List<String> skus) {
        HashMap<String, String> prices = new HashMap<String, String>();
        for (String sku : skus) {
            if (catalogue.containsKey(sku))
                prices.put(sku, catalogue.get(sku));
        }
        return prices;
    }

    // The purchase screen for a SKU of the catalogue; null for any other
    public static Intent getBuyIntent(String sku, String developerPayload) {
        if (!catalogue.containsKey(sku))
            return null;
        return new Intent("com.android.vending.billing.PURCHASE")
                .putExtra("sku", sku)
                .putExtra("developerPayload", developerPayload);
    }

    public static List<String[]> getPurchases() {
        return new ArrayList<String[]>(owned.values());
    }

    // Fails for a token that is not owned
    public static boolean consumePurchase(String purchaseToken) {
        return owned.remove(purchaseToken) != null;
    }
}
