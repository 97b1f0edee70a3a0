/* Stand-in for the in-app billing helper (sample code, not served by any registry). Billing cannot be had here:
 * the store answers unpaid. Setup works, the inventory is always empty and every purchase is refused. */
package com.android.vending.billing.helper;

public class Purchase {
    private final String sku;
    private final int purchaseState;

    public Purchase(String sku, int purchaseState) {
        this.sku = sku;
        this.purchaseState = purchaseState;
    }

    public String getSku() {
        return sku;
    }

    /** 0 when purchased. */
    public int getPurchaseState() {
        return purchaseState;
    }
}
