// Stand-in for the billing library (not rebuilt here; see README): only what the paywall calls.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {

    // Developer payload, purchase token
    public String a;
    public String b;

    /**
     * The argument is ignored here; the billing library builds these params with
     * newBuilder().setPurchaseToken.
     */
    public AcknowledgePurchaseParams(Object unused) {
    }
}
