// Stand-in for the billing library (not rebuilt here; see README): only what the paywall calls.
package c.b.a.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.BillingResult;

import c.b.a.b.a_2;

// Receives the store's purchase updates: the stand-in's store never pays, so no purchase comes with them
public class d0 extends BroadcastReceiver {

    // Registered
    public boolean b;
    public c0 c_4;

    public d0(c0 manager) {
        c_4 = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BillingResult.Builder builder = BillingResult.newBuilder();
        builder.a = a_2.b(intent.getExtras(), "BillingBroadcastManager");
        builder.b = a_2.a(intent.getExtras(), "BillingBroadcastManager");
        // Purchases are always null here, unlike the billing library, which reads them from the
        // broadcast's extras.
        c_4.a().onPurchasesUpdated(builder.build(), null);
    }
}
