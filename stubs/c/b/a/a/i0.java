// Stand-in for the billing library (not rebuilt here; see README): only what the paywall calls.
package c.b.a.a;

import com.android.billingclient.api.ConsumeResponseListener;

// Consume timed out
public class i0 implements Runnable {

    private final ConsumeResponseListener listener;

    public i0(ConsumeResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onConsumeResponse(z.o, null);
    }
}
