/*
 * Immutable record of one store item; the title and price are kept as the display strings the
 * store sent, so no arithmetic is done on the price. Inventory keys these by sku.
 */
package com.ixrefen.scienceengine.billing;

/**
 * An item on sale in the store: its sku, type ("inapp" or "subs"), title and price as the store
 * shows them.
 */
public class SkuDetails {
    private final String sku;
    private final String itemType;
    private final String title;
    private final String price;

    public SkuDetails(String sku, String itemType, String title, String price) {
        this.sku = sku;
        this.itemType = itemType;
        this.title = title;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getItemType() {
        return itemType;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }
}
