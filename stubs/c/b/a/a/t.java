// Stand-in for the billing library (not rebuilt here; see README): only what the paywall calls.
package c.b.a.a;

import android.os.Bundle;

import com.android.billingclient.api.BillingClientImpl;

// Buy intent with extra params
public class t extends u {

    public t(BillingClientImpl client, int apiVersion, String sku, String skuType, Bundle extraParams) {
        super(client, sku, skuType);
    }
}
