// Stand-in for the billing library (not rebuilt here; see README): only what the paywall calls.
// The store's purchase screen: no store runs here, so nothing ever starts it with a buy intent.
package com.android.billingclient.api;

import android.app.Activity;

/**
 * Empty body: nothing happens beyond a plain Activity, unlike the library's activity, which starts
 * the store's purchase flow and passes the result back to the billing client.
 */
public class ProxyBillingActivity extends Activity {
}
