/*
 * Contract for receiving billing results: the current inventory, and each completed purchase by
 * product id.
 */
package com.ixrefen.scienceengine.billing;

public interface IBilling {
    static final int REQUEST_CODE = 64187;
    void inventoryCallback(Inventory inventory);
    void purchaseCallback(String productId);
}
