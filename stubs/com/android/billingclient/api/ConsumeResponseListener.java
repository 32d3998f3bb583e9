// Stand-in for the billing library (not rebuilt here; see README): only what the paywall calls.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
