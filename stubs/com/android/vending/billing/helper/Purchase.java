/* Stand-in for the in-app billing helper (sample code, not served by any registry). Billing cannot be had here:
 * the store answers unpaid, so no purchase is ever made. */
package com.android.vending.billing.helper;

/** A purchase the store has made. */
public interface Purchase {
    String getSku();

    /** 0 when purchased. */
    int getPurchaseState();
}
