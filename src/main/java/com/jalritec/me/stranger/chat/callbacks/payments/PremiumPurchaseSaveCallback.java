/*
 * Forwards a Parse save result to PaymentsActivity.onPremiumSaveResult; the exception is null when
 * the save succeeded, and all handling is left to the activity.
 */
package com.jalritec.me.stranger.chat.callbacks.payments;

import com.jalritec.me.stranger.chat.home.payments.PaymentsActivity;
import com.parse.ParseException;
import com.parse.SaveCallback;

public class PremiumPurchaseSaveCallback implements SaveCallback {

    public PaymentsActivity activity;

    public PremiumPurchaseSaveCallback(PaymentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void done(ParseException e) {
        activity.onPremiumSaveResult(e);
    }
}
