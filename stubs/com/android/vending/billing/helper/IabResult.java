/* Stand-in for the in-app billing helper (sample code, not served by any registry). Billing cannot be had here:
 * the store answers unpaid. Setup works, the inventory is always empty and every purchase is refused. */
package com.android.vending.billing.helper;

public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String getMessage() {
        return message;
    }
}
