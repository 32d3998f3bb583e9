// Stand-in for the billing library (not rebuilt here; see README): only what the paywall calls.
package c.b.a.a;

import com.android.billingclient.api.BillingResult;

// The billing results the paywall names
public class z {

    public static final BillingResult c_4 = result(3, "Billing service unavailable on device.");
    public static final BillingResult d = result(5, "Client is already in the process of connecting to billing service.");
    public static final BillingResult h = result(5, "Client does not support extra params.");
    public static final BillingResult k = result(5, "SKU can't be null.");
    public static final BillingResult l = result(5, "SKU type can't be null.");
    public static final BillingResult m = result(0, "");
    public static final BillingResult n = result(-1, "Service disconnected.");
    public static final BillingResult o = result(-3, "Timeout communicating with service.");
    public static final BillingResult p = result(-2, "Client does not support subscriptions.");
    public static final BillingResult q = result(-2, "Client does not support subscriptions update.");

    private static BillingResult result(int responseCode, String debugMessage) {
        BillingResult.Builder builder = BillingResult.newBuilder();
        builder.a = responseCode;
        builder.b = debugMessage;
        return builder.build();
    }
}
