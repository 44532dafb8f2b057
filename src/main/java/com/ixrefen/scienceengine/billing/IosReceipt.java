/*
 * Turns an iOS receipt JSON string into an Inventory of the purchases that are valid at a given
 * time. The JSON is mapped onto the nested ReceiptContainer classes, skipping unknown fields.
 * Every entry of latest_receipt_info becomes a Purchase unless it is an expired subscription.
 */
package com.ixrefen.scienceengine.billing;

import com.badlogic.gdx.utils.Json;
import com.ixrefen.scienceengine.Topic;

public class IosReceipt {

    public static Inventory getPurchases(String receiptData, long timeNowMillis) {
        Inventory inventory = new Inventory();
        Json json = new Json();
        json.setIgnoreUnknownFields(true);
        ReceiptContainer container = json.fromJson(ReceiptContainer.class, receiptData);
        for (ReceiptContainer.Receipt receipt : container.latest_receipt_info) {
            String sku = receipt.product_id;
            if (Topic.isSubscription(sku)) {
                long expires = (long)receipt.expires_date_ms;
                // The comparison is strict: a subscription expiring at 5000 is kept when now is
                // 4999 and dropped from 5000 on, while non-subscriptions are added with no time
                // check.
                if (timeNowMillis < expires) {
                    inventory.addPurchase(new Purchase(sku, "subs"));
                }
            } else {
                inventory.addPurchase(new Purchase(sku, "inapp"));
            }
        }
        return inventory;
    }

    static class ReceiptContainer {
        Receipt[] latest_receipt_info;
        String status;

        static class Receipt {
            double expires_date_ms;
            boolean is_trial_period;
            String product_id;
            String cancellation_date;
            int quantity;
        }
    }
}
