// Stand-in for the billing library (not rebuilt here; see README): only what the paywall calls.
package com.android.billingclient.api;

public class BillingFlowParams {

    // Account id, profile id, old sku, old purchase token, developer id, proration mode, product, vr
    public String a;
    public String b;
    public String c;
    public String d;
    public String e;
    public int f;
    public SkuDetails g;
    public boolean h;

    public String a() {
        return a;
    }

    public String b() {
        return e;
    }

    public String c() {
        return d;
    }

    public int d() {
        return f;
    }

    public boolean e() {
        return h;
    }

    public String f() {
        return b;
    }
}
