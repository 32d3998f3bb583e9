// Stand-in for the billing library (not rebuilt here; see README): only what the paywall calls.
// No store runs on this machine: the paywall's setup finds no store service, and a buy intent is
// never paid. Only a test's own call to setTestStore gives it a connected store with products.
package com.android.billingclient.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ResultReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import c.b.a.a.c0;
import c.b.a.a.z;

public class BillingClientImpl extends BillingClient {

    private static List<SkuDetails> testStore;

    // 0 disconnected, 1 connecting, 2 connected, 3 closed
    public int a;
    public String b;
    public c0 d;
    public Context e;
    // Child directed, under age of consent
    public int f;
    public int g;
    public a_2 i;
    // Supports subscriptions, subscription updates, extra buy intent params, pending purchases; pending purchases enabled
    public boolean j;
    public boolean k;
    public boolean l;
    public boolean n;
    public boolean r;
    // Account name
    public String t;
    public ResultReceiver u;

    private final List<SkuDetails> store;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public BillingClientImpl(String version, boolean enablePendingPurchases, int childDirected, Context context,
                             PurchasesUpdatedListener listener, int underAgeOfConsent) {
        b = version == null ? "stand-in" : version;
        r = enablePendingPurchases;
        f = childDirected;
        g = underAgeOfConsent;
        e = context.getApplicationContext();
        d = new c0(e, listener);
        store = testStore;
        if (store != null) {
            // A test store makes the client ready from construction with every feature on; the
            // billing library's client stays disconnected until startConnection succeeds.
            a = 2;
            j = k = l = n = true;
        }
    }

    // Tests only: the products of a store that clients made from now on are connected to; null for none
    public static void setTestStore(List<SkuDetails> products) {
        testStore = products;
    }

    public boolean a() {
        return a == 2 && store != null;
    }

    public void a(BillingResult result) {
        d.a().onPurchasesUpdated(result, null);
    }

    public <T> Future<T> a(Callable<T> callable, long timeoutMillis, Runnable onTimeout) {
        Future<T> future = executor.submit(callable);
        mainHandler.postDelayed(() -> {
            if (!future.isDone()) {
                future.cancel(true);
                if (onTimeout != null) {
                    onTimeout.run();
                }
            }
        }, timeoutMillis);
        return future;
    }

    public BillingResult b() {
        return a() ? z.m : z.n;
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        if (!a()) {
            mainHandler.post(() -> listener.onSkuDetailsResponse(z.n, null));
            return;
        }
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails product : store) {
            if (params.c.contains(product.b()) && product.c().equals(params.a)) {
                found.add(product);
            }
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(z.m, found));
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        // The purchase token is never checked here; the billing library answers a developer error
        // for an empty one.
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(a() ? z.m : z.n));
    }

    // The store service's connection: no store service can be reached here
    public class a_2 implements ServiceConnection {

        private final BillingClientStateListener listener;

        public a_2(BillingClientStateListener listener, Object unused) {
            this.listener = listener;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Even a reached service is reported as billing unavailable here, unlike the billing
            // library, which asks the service and reports its answer.
            a = 0;
            listener.onBillingSetupFinished(z.c_4);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            a = 0;
        }
    }
}
