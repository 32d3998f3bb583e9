// Stand-in for the billing library (not rebuilt here; see README): only what the paywall calls.
package com.android.billingclient.api;

/**
 * Public fields replace the library's getResponseCode and getDebugMessage.
 */
public class BillingResult {

    // Response code and debug message
    public int a;
    public String b;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        public int a;
        public String b;

        public BillingResult build() {
            BillingResult result = new BillingResult();
            result.a = a;
            result.b = b;
            return result;
        }
    }
}
