// Stand-in for the billing library (not rebuilt here; see README): only what the paywall calls.
package com.android.billingclient.api;

public class ConsumeParams {

    // Purchase token, developer payload
    public String a;
    public String b;

    /**
     * Ignores its argument and sets no field, so a and b stay null, whereas the library's
     * ConsumeParams comes from newBuilder().setPurchaseToken(...).build().
     */
    public ConsumeParams(Object unused) {
    }
}
