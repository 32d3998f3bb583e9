// Stand-in for the billing library (not rebuilt here; see README): only what the paywall calls.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {

    // Type (inapp or subs), unused, product ids
    public String a;
    public String b;
    public List<String> c;
}
