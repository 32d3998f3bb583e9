/*
 * Parse user subclass adding premium status and credit helpers; its setters only change the local
 * object, so callers must save it.
 */
package com.jalritec.me.stranger.chat.models.user;

import com.parse.ParseClassName;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.Date;

@ParseClassName("_User")
public class AppUser extends ParseUser {

    public static ParseQuery<AppUser> queryUsers() {
        return ParseQuery.getQuery(AppUser.class);
    }

    // Premium: a stored premium date still to come, or a lifetime premium bought
    public boolean isPremium() {
        Date premium = getDate("premium");
        // A premium date one minute in the past gives false unless lifetimePremium is true.
        return getBoolean("lifetimePremium") || (premium != null && premium.after(new Date()));
    }

    public void setLifetimePremium(boolean lifetimePremium) {
        put("lifetimePremium", lifetimePremium);
    }

    public void addCredits(int credits) {
        // Missing credits count as 0, so adding 10 gives 10.
        put("credits", getInt("credits") + credits);
    }
}
