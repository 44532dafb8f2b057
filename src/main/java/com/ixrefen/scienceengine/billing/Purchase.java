/*
 * Immutable value pairing a sku with its item type; Inventory keys owned items by the sku.
 */
package com.ixrefen.scienceengine.billing;

/**
 * An item the store says the user owns: its sku and its type, "inapp" or "subs".
 */
public class Purchase {
    private final String sku;
    private final String itemType;

    public Purchase(String sku, String itemType) {
        this.sku = sku;
        this.itemType = itemType;
    }

    public String getSku() {
        return sku;
    }

    public String getItemType() {
        return itemType;
    }
}
