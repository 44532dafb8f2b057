/*
 * Two maps keyed by sku collect the store's answer, one for items on sale and one for items owned;
 * adding a second entry with the same sku replaces the first.
 */
package com.ixrefen.scienceengine.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the store answered: the items on sale (SkuDetails) and the items owned (Purchase).
 */
public class Inventory {
    private final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
    private final Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

    public void addSkuDetails(SkuDetails skuDetails) {
        skuMap.put(skuDetails.getSku(), skuDetails);
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    public void addPurchase(Purchase purchase) {
        purchaseMap.put(purchase.getSku(), purchase);
    }

    public boolean hasPurchase(String sku) {
        return purchaseMap.containsKey(sku);
    }

    public List<String> getAllOwnedSkus() {
        // A new list of the owned skus, in no set order; changing it leaves the inventory as it
        // was.
        return new ArrayList<String>(purchaseMap.keySet());
    }
}
