/*
 * Holds verified purchases keyed by SKU; a second purchase of the same SKU replaces the first, and
 * getPurchase gives null for any SKU not held.
 */
package com.lorbevo.goaround.inappbilling.util;

import java.util.HashMap;
import java.util.Map;

// The purchases that the store says are owned, by SKU
public class Inventory {

    private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }

    void addPurchase(Purchase purchase) {
        mPurchases.put(purchase.getSku(), purchase);
    }
}
