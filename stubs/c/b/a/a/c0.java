// Stand-in for the billing library (not rebuilt here; see README): only what the paywall calls.
package c.b.a.a;

import android.content.Context;

import com.android.billingclient.api.PurchasesUpdatedListener;

// Broadcast manager: hands purchase updates to the purchases listener
public class c0 {

    public Context a;
    public d0 b;
    private final PurchasesUpdatedListener listener;

    public c0(Context context, PurchasesUpdatedListener listener) {
        a = context;
        this.listener = listener;
        b = new d0(this);
    }

    public PurchasesUpdatedListener a() {
        return listener;
    }
}
