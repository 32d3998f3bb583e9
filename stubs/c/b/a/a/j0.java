// Stand-in for the billing library (not rebuilt here; see README): only what the paywall calls.
package c.b.a.a;

import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;

import java.util.concurrent.Callable;

// Consumes a purchase in the connected store and answers OK on the main thread
public class j0 implements Callable<Void> {

    private final ConsumeParams params;
    private final ConsumeResponseListener listener;

    public j0(BillingClientImpl client, ConsumeParams params, ConsumeResponseListener listener) {
        this.params = params;
        this.listener = listener;
    }

    @Override
    public Void call() {
        // Every consume answers OK here; the billing library passes on the store service's answer.
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsumeResponse(z.m, params.a));
        return null;
    }
}
