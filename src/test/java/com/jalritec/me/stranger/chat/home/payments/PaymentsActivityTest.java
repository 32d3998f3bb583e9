/*
 * Drives the paywall against the local Backend with a test store: BillingClientImpl.setTestStore
 * decides whether clients built afterwards are connected and which SkuDetails they offer. Each
 * test resets the backend, creates and logs in "me", sets a store if it needs one, opens
 * PaymentsActivity and then checks its fields, toasts or the saved user. Purchases skip any buy
 * flow: tests hand Purchase and BillingResult objects straight to onPurchasesUpdated. The store is
 * static, so it must be set before open and is cleared after every test.
 */
package com.jalritec.me.stranger.chat.home.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.Window;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.jalritec.me.stranger.chat.Backend;
import com.jalritec.me.stranger.chat.models.carousel.CarouselItem;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaymentsActivityTest {

    /**
     * WEEK and MONTH are "subs" and CREDITS is "inapp"; the client keeps only products of the
     * queried type, so a premium paywall lists the first two and a credits paywall only CREDITS.
     */
    static final String WEEK = "{\"productId\":\"datoo.1.week\",\"type\":\"subs\",\"title\":\"One week\",\"price\":\"1.00\"}";
    static final String MONTH = "{\"productId\":\"datoo.1.month\",\"type\":\"subs\",\"title\":\"One month\",\"price\":\"3.00\"}";
    static final String CREDITS = "{\"productId\":\"com.100.credits\",\"type\":\"inapp\",\"title\":\"100 credits\",\"price\":\"1.00\"}";

    String me;

    @Before
    public void signIn() throws Exception {
        Backend.reset();
        me = Backend.user("me");
        ParseUser.logIn("me", Backend.PASSWORD);
    }

    @After
    public void noStore() {
        // testStore is static: left set, every later test's client would start connected, and
        // withoutAStoreTheErrorStateShows would find products.
        BillingClientImpl.setTestStore(null);
    }

    /**
     * Must run before open, since a client copies the test store when it is built. With no
     * arguments it sets an empty list, which still counts as a connected store, unlike null.
     */
    static void store(String... products) throws Exception {
        List<SkuDetails> details = new ArrayList<>();
        for (String product : products) {
            details.add(new SkuDetails(product));
        }
        BillingClientImpl.setTestStore(details);
    }

    static PaymentsActivity open(String paymentType, String premiumType) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentsActivity.class)
                .putExtra("PAYMENT_TYPE", paymentType).putExtra("PREMIUM_TYPE", premiumType);
        PaymentsActivity activity = Robolectric.buildActivity(PaymentsActivity.class, intent).setup().get();
        Backend.waitUntil(() -> activity.loadingView.getVisibility() == View.GONE);
        return activity;
    }

    static String firstCarouselText(PaymentsActivity activity) {
        CarouselItem first = activity.carouselItems.get(0);
        // Items without topText give the description alone, e.g. "See who liked you"; others give
        // "200 credits / Enjoy every service three times more".
        return first.topText == null ? first.description : first.topText + " / " + first.description;
    }

    static String title(PaymentsActivity activity) {
        return activity.titleText.getText().toString();
    }

    static List<Purchase> purchase(String productId, int state) throws Exception {
        return List.of(new Purchase("{\"productId\":\"" + productId + "\",\"purchaseToken\":\"token\",\"purchaseState\":" + state + "}"));
    }

    static BillingResult result(int code) {
        BillingResult.Builder builder = BillingResult.newBuilder();
        // The code goes straight into the builder's field a; the tests use 0 for OK, 1 for user
        // canceled and 6 for error.
        builder.a = code;
        return builder.build();
    }

    @Test
    public void premiumPaywallShowsItsTitleAndCarouselForEachPremiumType() throws Exception {
        // Pairs of premium type and expected first carousel text; "OTHER" checks that an unknown
        // type still gets the seven-item carousel.
        String[][] firsts = {{"DATOO_PREMIUM_LIKED", "See who liked you"}, {"DATOO_PREMIUM_UNDO", "Undo a no"},
                {"DATOO_PREMIUM_INCOGNITO", "Go incognito"}, {"OTHER", "See who added you to favorites"}};
        for (String[] first : firsts) {
            PaymentsActivity activity = open("DATOO_PREMIUM", first[0]);
            assertEquals("Activate Chat App Premium", activity.productListTitle.getText().toString());
            assertEquals(7, activity.carouselAdapter.getCount());
            assertEquals(first[1], firstCarouselText(activity));
        }
    }

    @Test
    public void creditsPaywallShowsCreditsTitleAndCarouselForEachType() throws Exception {
        // Triples of payment type, carousel size and first text: 3X_POPULAR has five items, the
        // other credit types four; PREMIUM_TYPE is null here.
        String[][] firsts = {{"3X_POPULAR", "5", "200 credits / Enjoy every service three times more"},
                {"RISE_UP", "4", "50 credits / Be first among people nearby"}, {"GET_MORE_VISITS", "4", "100 credits / Get more visits"},
                {"ADD_EXTRA_SHOWS", "4", "100 credits / Get extra shows and more matches"},
                {"SHOW_IM_ONLINE", "4", "100 credits / Show people you are online"}};
        for (String[] first : firsts) {
            PaymentsActivity activity = open(first[0], null);
            assertEquals("Refill your credits", activity.productListTitle.getText().toString());
            assertEquals(first[1], String.valueOf(activity.carouselAdapter.getCount()));
            assertEquals(first[2], firstCarouselText(activity));
        }
    }

    @Test
    public void withoutAStoreTheErrorStateShows() throws Exception {
        // With no store set, the client is built with a null store, is never connected and its
        // query answers service disconnected.
        PaymentsActivity activity = open("DATOO_PREMIUM", "DATOO_PREMIUM_LIKED");
        assertEquals("An error occurred", title(activity));
        assertEquals(View.VISIBLE, activity.emptyView.getVisibility());
        assertEquals(View.GONE, activity.purchaseButton.getVisibility());
    }

    @Test
    public void storeProductsOfThePaywallTypeAreListedOnceFirstSelected() throws Exception {
        store(WEEK, MONTH, CREDITS);
        PaymentsActivity premium = open("DATOO_PREMIUM", "DATOO_PREMIUM_LIKED");
        // Products keep store order after filtering to subscriptions, and the first becomes
        // currentPurchase without a click.
        assertEquals(List.of("datoo.1.week", "datoo.1.month"), List.of(premium.productItems.get(0).b(), premium.productItems.get(1).b()));
        assertEquals(2, premium.productItems.size());
        assertEquals("datoo.1.week", premium.currentPurchase.b());
        assertEquals(View.VISIBLE, premium.purchaseButton.getVisibility());

        PaymentsActivity credits = open("RISE_UP", null);
        assertEquals(1, credits.productItems.size());
        assertEquals("com.100.credits", credits.currentPurchase.b());
    }

    @Test
    public void noProductsOrAFailedQueryShowTheirStates() throws Exception {
        // An empty store is connected and answers OK with no products, which shows "No products
        // found" rather than the error.
        store();
        PaymentsActivity activity = open("DATOO_PREMIUM", "DATOO_PREMIUM_LIKED");
        assertEquals("No products found", title(activity));

        ((BillingClientImpl) activity.billingClient).a = 3;
        // Field a set to 3 (closed) makes the client report not ready, so this query answers
        // service disconnected; that answer is posted to the main looper, hence the wait.
        activity.queryInAppProducts();
        Backend.waitUntil(() -> "An error occurred".equals(title(activity)));
    }

    @Test
    public void selectingAProductMakesItTheCurrentPurchase() throws Exception {
        store(WEEK, MONTH);
        PaymentsActivity activity = open("DATOO_PREMIUM", "DATOO_PREMIUM_LIKED");
        Backend.waitUntil(() -> activity.productRecyclerView.findViewHolderForAdapterPosition(1) != null);
        activity.productRecyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("datoo.1.month", activity.currentPurchase.b());
        assertEquals(1, activity.productAdapter.selectedPosition);
    }

    @Test
    public void purchaseButtonEndsInTheMessageForTheUnpaidAnswer() throws Exception {
        store(CREDITS);
        PaymentsActivity activity = open("3X_POPULAR", null);
        // The expected toast is the same one the error answer (code 6) shows in
        // pendingCanceledAndFailedPurchasesGrantNothing.
        activity.purchaseButton.performClick();
        assertEquals("Something went wrong, try again later.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void subscriptionPurchaseSavesThePremiumDate() throws Exception {
        store(WEEK);
        PaymentsActivity activity = open("DATOO_PREMIUM", "DATOO_PREMIUM_LIKED");
        // For an expiry about seven days on, e.g. 604,800,000 ms plus a little after before,
        // dividing by 86,400,000 truncates to 7; the delta of 1 accepts 6 to 8.
        long before = System.currentTimeMillis();
        activity.onPurchasesUpdated(result(0), purchase("datoo.1.week", 1));
        Backend.waitUntil(() -> "You are premium now".equals(ShadowToast.getTextOfLatestToast()));
        // Parse saves a Date as an object whose "iso" field holds an ISO-8601 time, which
        // Instant.parse reads.
        String premium = Backend.fetchUser(me).getJSONObject("premium").getString("iso");
        long days = (java.time.Instant.parse(premium).toEpochMilli() - before) / 86_400_000L;
        assertEquals(7, days, 1);
        assertTrue(activity.currentUser.isPremium());
    }

    @Test
    public void creditPurchaseAddsAndSavesTheCredits() throws Exception {
        store(CREDITS);
        PaymentsActivity activity = open("3X_POPULAR", null);
        // The purchase names com.250.credits although the store listed only com.100.credits, so
        // the grant follows the purchased product id; 550 is checked in the toast and as the saved
        // balance.
        activity.onPurchasesUpdated(result(0), purchase("com.250.credits", 1));
        Backend.waitUntil(() -> "550 credits added to your account".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(550, Backend.fetchUser(me).getInt("credits"));
    }

    @Test
    public void lifetimePurchaseSavesLifetimePremium() throws Exception {
        store(WEEK);
        PaymentsActivity activity = open("DATOO_PREMIUM", "DATOO_PREMIUM_LIKED");
        // datoo.pay.lifetime is not in the store either; the lifetimePremium flag comes from the
        // purchase alone.
        activity.onPurchasesUpdated(result(0), purchase("datoo.pay.lifetime", 1));
        Backend.waitUntil(() -> "You are premium now".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Backend.fetchUser(me).getBoolean("lifetimePremium"));
    }

    @Test
    public void pendingCanceledAndFailedPurchasesGrantNothing() throws Exception {
        store(WEEK);
        PaymentsActivity activity = open("DATOO_PREMIUM", "DATOO_PREMIUM_LIKED");
        // The pending purchase must show no toast: the canceled and error toasts are checked right
        // after their calls, and the count of 2 confirms nothing else appeared before the user is
        // read back.
        activity.onPurchasesUpdated(result(0), purchase("datoo.1.week", 4));
        activity.onPurchasesUpdated(result(1), null);
        assertEquals("Purchase canceled", ShadowToast.getTextOfLatestToast());
        activity.onPurchasesUpdated(result(6), null);
        assertEquals("Something went wrong, try again later.", ShadowToast.getTextOfLatestToast());
        Backend.waitUntil(() -> ShadowToast.shownToastCount() == 2);
        JSONObject user = Backend.fetchUser(me);
        assertFalse(user.has("premium"));
        assertFalse(activity.currentUser.isPremium());
    }

    @Test
    public void upClosesThePaywall() throws Exception {
        PaymentsActivity activity = open("DATOO_PREMIUM", "DATOO_PREMIUM_LIKED");
        // RoboMenuItem with android.R.id.home stands for the toolbar's up button, sent as an
        // options-panel selection.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }
}
