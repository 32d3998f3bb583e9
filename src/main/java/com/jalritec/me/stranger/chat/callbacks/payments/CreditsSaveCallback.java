/*
 * Forwards a Parse save result, null on success, to PaymentsActivity.onCreditsAdded along with the
 * credit count given at construction, so the activity knows how many were added.
 */
package com.jalritec.me.stranger.chat.callbacks.payments;

import com.jalritec.me.stranger.chat.home.payments.PaymentsActivity;
import com.parse.ParseException;
import com.parse.SaveCallback;

public class CreditsSaveCallback implements SaveCallback {

    public PaymentsActivity activity;
    public int credits;

    public CreditsSaveCallback(PaymentsActivity activity, int credits) {
        this.activity = activity;
        this.credits = credits;
    }

    @Override
    public void done(ParseException e) {
        activity.onCreditsAdded(credits, e);
    }
}
