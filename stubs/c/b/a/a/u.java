// Stand-in for the billing library (not rebuilt here; see README): only what the paywall calls.
package c.b.a.a;

import android.os.Bundle;

import com.android.billingclient.api.BillingClientImpl;

import java.util.concurrent.Callable;

// Buy intent: no store can take a payment here, so the answer is always billing unavailable
public class u implements Callable<Bundle> {

    public u(BillingClientImpl client, String sku, String skuType) {
    }

    @Override
    public Bundle call() {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 3);
        answer.putString("DEBUG_MESSAGE", "No store on this machine: nothing can be bought.");
        return answer;
    }
}
