// Stand-in for the billing library (not rebuilt here; see README): only what the paywall calls.
package com.android.billingclient.api;

/**
 * Declares only two operations; the billing library's BillingClient also has startConnection,
 * launchBillingFlow, consumeAsync and isReady.
 */
public abstract class BillingClient {

    public abstract void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener);

    public abstract void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener);
}
