// Stand-in for the billing library (not rebuilt here; see README): only what the paywall calls.
package c.b.a.a;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingFlowParams;

// Buy intent replacing an old sku
public class s extends u {

    public s(BillingClientImpl client, BillingFlowParams params, String sku) {
        super(client, sku, params.g.c());
    }
}
