/* Stand-in for the in-app billing helper (sample code, not served by any registry). Billing cannot be had here:
 * the store answers unpaid. Setup works, the inventory is always empty and every purchase is refused. */
package com.android.vending.billing.helper;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public void erasePurchase(String sku) {
        purchases.remove(sku);
    }
}
