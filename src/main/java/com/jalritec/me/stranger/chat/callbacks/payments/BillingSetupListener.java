/*
 * Reacts to the end of billing client setup by driving PaymentsActivity: on success it asks the
 * activity to load products, on failure it fills the activity's views with an error state.
 */
package com.jalritec.me.stranger.chat.callbacks.payments;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.jalritec.me.stranger.chat.R;
import com.jalritec.me.stranger.chat.home.payments.PaymentsActivity;

// Billing set up: query the products of the paywall's type, or show the error state
public class BillingSetupListener implements BillingClientStateListener {

    public PaymentsActivity activity;

    public BillingSetupListener(PaymentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Only 0 in a leads to a product query; every other value shows the error state.
        if (billingResult.a == 0) {
            // DATOO_PREMIUM loads subscriptions; every other payment type loads in-app products.
            if (activity.paymentType.equals("DATOO_PREMIUM")) {
                activity.querySubscriptions();
            } else {
                activity.queryInAppProducts();
            }
        } else {
            activity.updateUiState(false);
            activity.productImage.setImageResource(R.drawable.ic_close);
            activity.titleText.setText(R.string.error_ocurred);
            activity.briefText.setText(R.string.error_try_again_later);
        }
    }
}
