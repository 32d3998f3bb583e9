/*
 * Sells credit packs or premium subscriptions through Google Play Billing and records each
 * completed purchase on the current Parse user. onCreate reads the PAYMENT_TYPE and PREMIUM_TYPE
 * extras, fills the feature carousel, creates the billing client and binds it to the Play billing
 * service, with this activity as the purchases listener. Product details loaded by the two query
 * methods go into productItems, and the purchase button sends currentPurchase into
 * launchBillingFlow. Results arrive in onPurchasesUpdated, which acknowledges or consumes each
 * accepted purchase and then saves premium dates, lifetime premium or credits on the user with
 * saveEventually.
 */
package com.jalritec.me.stranger.chat.home.payments;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import c.b.a.a.c0;
import c.b.a.a.d0;
import c.b.a.a.i0;
import c.b.a.a.j0;
import c.b.a.a.s;
import c.b.a.a.t;
import c.b.a.a.u;
import c.b.a.a.z;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.jalritec.me.stranger.chat.R;
import com.jalritec.me.stranger.chat.adapters.payments.CarouselPagerAdapter;
import com.jalritec.me.stranger.chat.adapters.payments.ProductListAdapter;
import com.jalritec.me.stranger.chat.app.Application;
import com.jalritec.me.stranger.chat.callbacks.payments.BillingSetupListener;
import com.jalritec.me.stranger.chat.callbacks.payments.CreditsSaveCallback;
import com.jalritec.me.stranger.chat.callbacks.payments.PremiumPurchaseSaveCallback;
import com.jalritec.me.stranger.chat.callbacks.payments.PremiumSaveCallback;
import com.jalritec.me.stranger.chat.models.carousel.CarouselItem;
import com.jalritec.me.stranger.chat.models.user.AppUser;
import com.jalritec.me.stranger.chat.modules.dotsindicator.SpringDotsIndicator;
import com.jalritec.me.stranger.chat.ui.UiUtils;
import com.jalritec.me.stranger.chat.utils.AppUtils;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * One instance receives both product taps from ProductListAdapter and purchase results from the
 * billing client, so selection state and purchase handling share the fields below.
 */
public class PaymentsActivity extends AppCompatActivity implements ProductListAdapter.ProductHolder.OnProductSelectedListener, PurchasesUpdatedListener {

  // CAROUSEL
  public ArrayList<CarouselItem> carouselItems;
  /**
   * Shows carouselItems; this pager, its adapter and setupProductItems all work on the same list
   * object.
   */
  public ViewPager carouselPager;
  /**
   * Built on carouselItems in onCreate, so it must be notified after every in-place refill of that
   * list.
   */
  public CarouselPagerAdapter carouselAdapter;

  // UI for products showing
  public RecyclerView productRecyclerView;
  /**
   * Message area for an empty or failed product query; hidden at start and made visible only by
   * updateUiState(false).
   */
  public LinearLayout emptyView;
  /**
   * Visible from onCreate and hidden only when products load, so in the failure case it stays on
   * screen together with emptyView.
   */
  public LinearLayout emptyLayout;
  /**
   * Visible from onCreate until the first query callback, after which updateUiState always hides
   * it.
   */
  public LinearLayout loadingView;
  /**
   * Set by the query callbacks to tell an empty result (premium badge) from an error (close icon).
   */
  public ImageView productImage;
  public TextView titleText;
  public TextView briefText;
  public Toolbar toolbar;
  public TextView productListTitle;
  /**
   * Stays hidden until setProducts has run, so launchBillingFlow is only reachable once
   * currentPurchase holds a product.
   */
  public AppCompatButton purchaseButton;

  // PRODUCT LIST
  public List<SkuDetails> productItems;
  /**
   * Shares productItems with the activity; setProducts refills that list in place and then
   * notifies this adapter.
   */
  public ProductListAdapter productAdapter;
  /**
   * The SKU the purchase button buys; reset to the first loaded product on each load and replaced
   * on every onProductSelected.
   */
  public SkuDetails currentPurchase;

  // BILLING LIBRARY
  public BillingClient billingClient;

  // CURRENT USER
  public AppUser currentUser;

  // CREDITS OR PREMIUM TYPE
  public String paymentType;

  /**
   * Read only when paymentType is DATOO_PREMIUM, where it decides which premium feature leads the
   * carousel.
   */
  public String premiumType;

  // Page change listener for the carousel, does nothing
  public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
  };

  /**
   * The order matters: views and adapters are wired first, the carousel is filled, and the billing
   * connection is started last so that its result can update views that already exist.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    UiUtils.setStatusBarColor(this, R.color.white);
    UiUtils.setupWindow(this);
    // Set the content view
    setContentView(R.layout.activity_payments_product_list);

    // Get the payment type, credits or premium
    paymentType = getIntent().getStringExtra("PAYMENT_TYPE");
    // Neither extra is checked for null; paymentType is compared with equals below, so a missing
    // PAYMENT_TYPE throws a NullPointerException, as does a missing PREMIUM_TYPE when the type is
    // DATOO_PREMIUM.
    premiumType = getIntent().getStringExtra("PREMIUM_TYPE");

    // Get the current user
    currentUser = (AppUser) ParseUser.getCurrentUser();

    // Get the product list
    productItems = new ArrayList<>();
    // productItems starts empty and is filled later by setProducts; the adapter sees changes only
    // after notifyDataSetChanged.
    productAdapter = new ProductListAdapter(this, this, productItems);

    // Carousel items
    carouselItems = new ArrayList<>();
    carouselAdapter = new CarouselPagerAdapter(this, carouselItems);

    // View pager
    carouselPager = findViewById(R.id.productList_carouselPager);

    // The product list
    productRecyclerView = findViewById(R.id.productList_productPackageList);

    // Empty view should the list fail to load any payments
    emptyView = findViewById(R.id.empty_view);

    // Empty layout
    emptyLayout = findViewById(R.id.empty_layout);

    // Loading view
    loadingView = findViewById(R.id.loading);

    // The empty list image
    productImage = findViewById(R.id.image);

    // The empty list text
    titleText = findViewById(R.id.title);

    // The empty list brief
    briefText = findViewById(R.id.brief);

    // Toolbar
    toolbar = findViewById(R.id.toolbar);

    // ProductList title
    productListTitle = findViewById(R.id.productList_title);

    // Purchase button
    purchaseButton = findViewById(R.id.payments_purchaseButton);

    // Set product list visibility
    productRecyclerView.setVisibility(View.GONE);

    // Set empty layout visible
    emptyLayout.setVisibility(View.VISIBLE);

    // Set empty view gone
    emptyView.setVisibility(View.GONE);

    // Set loading view visible
    loadingView.setVisibility(View.VISIBLE);

    // Set the purchase button visibility
    purchaseButton.setVisibility(View.GONE);

    // Set the carousel indicator
    final SpringDotsIndicator springDotsIndicator = findViewById(R.id.productList_carouselIndicator);

    // Set the toolbar as the action bar
    setSupportActionBar(toolbar);

    // Set the toolbar title
    getSupportActionBar().setTitle("");

    // Set the elevation
    getSupportActionBar().setElevation(2.0f);

    // Setup toolbar back button
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // Set products adapter
    productRecyclerView.setAdapter(productAdapter);

    // Vertical layout manager for the product list
    LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

    // With stackFromEnd false the list fills from the top; the cache, fixed-size and nested-scroll
    // settings below only tune how rows are recycled and scrolled.
    layoutManager.setStackFromEnd(false);

    // Set a cache size of 12
    productRecyclerView.setItemViewCacheSize(12);

    // Fixed size
    productRecyclerView.setHasFixedSize(true);

    // Enable nested scroll
    productRecyclerView.setNestedScrollingEnabled(true);

    // Set background resource
    productRecyclerView.setBackgroundResource(R.color.white);

    // Set background color
    productRecyclerView.setBackgroundColor(Color.WHITE);

    // Set the layout manager
    productRecyclerView.setLayoutManager(layoutManager);

    // Set title
    if (paymentType.equals("DATOO_PREMIUM")) {
      // For the premium type the title joins three strings with spaces, for example activate,
      // app_name and premium; every other payment type is treated as a credits screen.
      productListTitle.setText(String.format("%s %s %s", getString(R.string.activate), getString(R.string.app_name), getString(R.string.premium)));
    } else {
      productListTitle.setText(R.string.refill_cre);
    }

    // Set the PageAdapter
    carouselPager.setAdapter(carouselAdapter);

    // Set the indicator
    springDotsIndicator.setViewPager(carouselPager);

    // Set the page change listener
    carouselPager.addOnPageChangeListener(pageChangeListener);

    // Set a click listener to the purchase button
    purchaseButton.setOnClickListener(view -> {
      // Start the billing flow
      launchBillingFlow();
    });

    // Setup carousel items
    setupProductItems();

    // Initialize the billing client
    billingClient = new BillingClientImpl(null, true, 0, this, this, 0);

    // Setup billing library
    BillingSetupListener setupListener = new BillingSetupListener(this);
    // The connection setup runs inline on BillingClientImpl fields and always ends in one of two
    // ways: the service is bound, or setupListener gets a result straight away.
    BillingClientImpl client = (BillingClientImpl) billingClient;
    // When client.a() is true the setup stops here and setupListener receives z.m at once, so a
    // repeat call never binds a second time.
    if (client.a()) {
      c.b.a.b.a_2.a("BillingClient", "Service connection is valid. No need to re-initialize.");
      setupListener.onBillingSetupFinished(z.m);
      return;
    }

    // 1 means connecting, 3 means closed
    int clientState = client.a;
    // Every early return still calls onBillingSetupFinished with its own value (z.d or z.n), so
    // the listener always learns the outcome, even when no bind is attempted.
    if (clientState == 1) {
      c.b.a.b.a_2.b("BillingClient", "Client is already in the process of connecting to billing service.");
      setupListener.onBillingSetupFinished(z.d);
      return;
    }
    if (clientState == 3) {
      c.b.a.b.a_2.b("BillingClient", "Client was already closed and can't be reused. Please create another instance.");
      setupListener.onBillingSetupFinished(z.n);
      return;
    }

    // Set before binding so that a call arriving during the bind lands in the state-1 branch
    // above; the failure path below resets it to 0.
    client.a = 1;

    // Register the purchases updated receiver once
    c0 broadcastManager = client.d;
    d0 broadcastReceiver = broadcastManager.b;
    Context context = broadcastManager.a;
    IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
    // The b flag keeps the PURCHASES_UPDATED receiver from being registered twice when setup runs
    // again after a failed bind.
    if (!broadcastReceiver.b) {
      context.registerReceiver(broadcastReceiver.c_4.b, filter);
      broadcastReceiver.b = true;
    }

    c.b.a.b.a_2.a("BillingClient", "Starting in-app billing setup.");
    // This connection object carries setupListener and is passed to bindService, so after a
    // successful bind the setup result comes through it rather than from this method.
    client.i = client.new a_2(setupListener, null);

    // Bind to the Play Store billing service
    Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
    // The package is fixed on the implicit intent and checked again on the resolved service, so
    // only a service from com.android.vending is bound.
    serviceIntent.setPackage("com.android.vending");
    List<ResolveInfo> services = client.e.getPackageManager().queryIntentServices(serviceIntent, 0);
    // Only the first resolved service is tried; a null or empty list, a null serviceInfo or a null
    // class name all fall through to the unavailable path.
    if (services != null && !services.isEmpty()) {
      ResolveInfo info = services.get(0);
      ServiceInfo serviceInfo = info.serviceInfo;
      if (serviceInfo != null) {
        String packageName = serviceInfo.packageName;
        String className = info.serviceInfo.name;
        if ("com.android.vending".equals(packageName) && className != null) {
          ComponentName component = new ComponentName(packageName, className);
          Intent explicitIntent = new Intent(serviceIntent);
          explicitIntent.setComponent(component);
          // The version string from client.b is sent with the bind intent.
          explicitIntent.putExtra("playBillingLibraryVersion", client.b);
          // On success state 1 is kept and the method returns, leaving the setup result to arrive
          // later through client.i.
          if (client.e.bindService(explicitIntent, client.i, Context.BIND_AUTO_CREATE)) {
            c.b.a.b.a_2.a("BillingClient", "Service was bonded successfully.");
            return;
          }
          c.b.a.b.a_2.b("BillingClient", "Connection to Billing service is blocked.");
        } else {
          c.b.a.b.a_2.b("BillingClient", "The device doesn't have valid Play Store.");
        }
      }
    }

    // Reached on every failure: no service, wrong package or a refused bind. State goes back to 0
    // so setup can run again, and setupListener gets z.c_4.
    client.a = 0;
    c.b.a.b.a_2.a("BillingClient", "Billing service unavailable on device.");
    setupListener.onBillingSetupFinished(z.c_4);
  }

  @Override
  public boolean onSupportNavigateUp() {
    // On back pressed for the toolbar back button
    onBackPressed();
    // Returning true marks the Up press handled after onBackPressed has finished the activity.
    return true;
  }

  @Override
  public void onBackPressed() {
    // When the back key is pressed, just exit the activity
    super.onBackPressed();
  }

  /**
   * A result other than 0 or 1 shows the generic error message; a 0 result with a null list does
   * too, because it fails the first test.
   */
  @Override
  public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
    // Purchases updated, response code 0 is OK
    if (billingResult.a == 0 && purchases != null) {
      // One result can carry several purchases, and each one is granted on its own.
      for (Purchase purchase : purchases) {
        // A raw purchase state of 4 means the purchase is pending
        boolean isAccepted = purchase.c.optInt("purchaseState", 1) != 4;
        // optInt defaults to 1, so a purchase with no purchaseState key counts as accepted; only
        // state 4 is skipped. For example, a JSON object without that key still reaches the
        // switch.
        if (isAccepted) {
          // Do the transaction
          switch (purchase.c.optString("productId")) {
            // Subscription SKUs pass a day count that must equal one of the values extendPremium
            // tests (7, 30, 90 or 180). A productId matching no case is ignored and left neither
            // acknowledged nor consumed.
            case "datoo.1.week":
              purchaseSubscription(7, purchase);
              break;
            case "datoo.1.month":
              purchaseSubscription(30, purchase);
              break;
            case "datoo.3.months":
              purchaseSubscription(90, purchase);
              break;
            case "datoo.6.months":
              purchaseSubscription(180, purchase);
              break;
            // Credit packs are consumed, so they can be bought again; the amount saved is the
            // literal in each case, not a number read from the SKU string.
            case "com.100.credits":
              purchaseCredits(100, purchase);
              break;
            case "com.250.credits":
              purchaseCredits(550, purchase);
              break;
            case "com.1000.credits":
              purchaseCredits(1250, purchase);
              break;
            case "com.2500.credits":
              purchaseCredits(2750, purchase);
              break;
            case "com.5000.credits":
              purchaseCredits(5000, purchase);
              break;
            // The one-off lifetime SKU is acknowledged rather than consumed and always passes
            // true.
            case "datoo.pay.lifetime":
              purchaseLifetimePremium(true, purchase);
              break;
          }
        }
      }
    } else if (billingResult.a == 1) {
      // User canceled, notify user
      AppUtils.showMessage(PaymentsActivity.this, Application.getInstance().getString(R.string.purchase_canceled), true);
    } else {
      // Show something weird happened
      AppUtils.showMessage(PaymentsActivity.this, Application.getInstance().getString(R.string.error_try_again_later), true);
    }
  }

  /**
   * Precondition: currentPurchase is non-null, which the button's visibility guarantees. Every
   * failure is reported through client.a with a result value, and the method returns nothing.
   */
  public void launchBillingFlow() {
    // Start the selected the purchase flow
    SkuDetails skuDetails = currentPurchase;
    // Only g carries data; every other field is cleared, so the replace, extra-parameter and
    // proration checks below depend on the selected SKU alone.
    BillingFlowParams flowParams = new BillingFlowParams();
    String sku = null;
    flowParams.a = null;
    flowParams.b = null;
    flowParams.e = null;
    flowParams.c = null;
    flowParams.d = null;
    flowParams.f = 0;
    flowParams.g = skuDetails;
    flowParams.h = false;

    // Launch the billing flow in the billing client
    BillingClientImpl client = (BillingClientImpl) billingClient;
    // When client.a() is false, z.n is reported and no buy intent is built.
    if (!client.a()) {
      // Not connected to the billing service
      client.a(z.n);
      return;
    }

    SkuDetails selectedSku = flowParams.g;
    // The SKU type comes from c() and the ID from b(); a null in either stops the flow with its
    // own value, z.k or z.l.
    String skuType = selectedSku == null ? null : selectedSku.c();
    if (selectedSku != null) {
      sku = selectedSku.b();
    }
    // Whether selectedSku.b has a rewardToken key decides both an extra capability check and the
    // reward extras added later.
    boolean hasRewardToken = selectedSku != null && selectedSku.b.has("rewardToken");

    if (sku == null) {
      c.b.a.b.a_2.b("BillingClient", "Please fix the input params. SKU can't be null.");
      client.a(z.k);
      return;
    }
    if (skuType == null) {
      c.b.a.b.a_2.b("BillingClient", "Please fix the input params. SkuType can't be null.");
      client.a(z.l);
      return;
    }
    // A subs SKU is only bought when client.j is true; otherwise z.p is reported.
    if (skuType.equals("subs") && !client.j) {
      c.b.a.b.a_2.b("BillingClient", "Current client doesn't support subscriptions.");
      client.a(z.p);
      return;
    }

    // Because c was cleared above, replacesSku is false for flows started here, and the s branch
    // below is never taken from this method.
    boolean replacesSku = flowParams.c != null;
    if (replacesSku && !client.k) {
      c.b.a.b.a_2.b("BillingClient", "Current client doesn't support subscriptions update.");
      client.a(z.q);
      return;
    }
    // With the other fields cleared, this reduces to whether selectedSku.d() is non-null; if so,
    // client.l must be true or z.h is reported.
    if ((flowParams.h || flowParams.b != null || flowParams.a != null || flowParams.e != null
        || flowParams.f != 0 || flowParams.g.d() != null) && !client.l) {
      c.b.a.b.a_2.b("BillingClient", "Current client doesn't support extra params for buy intent.");
      client.a(z.h);
      return;
    }
    if (hasRewardToken && !client.l) {
      c.b.a.b.a_2.b("BillingClient", "Current client doesn't support extra params for buy intent.");
      client.a(z.h);
      return;
    }

    c.b.a.b.a_2.a("BillingClient", "Constructing buy intent for " + sku + ", item type: " + skuType);

    Future<?> future;
    // One of three request objects is built: t with a full extras Bundle when client.l is true,
    // otherwise s for a replacement, otherwise u. Each runs through client.a with 5000 ms.
    if (client.l) {
      // Build the buy intent with extra params
      Bundle extraParams = new Bundle();
      // Each optional key is added only when its value is non-zero or non-empty, so the Bundle
      // holds only the settings that were actually given.
      extraParams.putString("playBillingLibraryVersion", client.b);
      if (flowParams.d() != 0) {
        extraParams.putInt("prorationMode", flowParams.d());
      }
      if (!TextUtils.isEmpty(flowParams.a())) {
        extraParams.putString("accountId", flowParams.a());
      }
      if (!TextUtils.isEmpty(flowParams.f())) {
        extraParams.putString("obfuscatedProfileId", flowParams.f());
      }
      if (flowParams.e()) {
        extraParams.putBoolean("vr", true);
      }
      if (!TextUtils.isEmpty(flowParams.c)) {
        extraParams.putStringArrayList("skusToReplace", new ArrayList<>(Arrays.asList(flowParams.c)));
      }
      if (!TextUtils.isEmpty(flowParams.c())) {
        extraParams.putString("oldSkuPurchaseToken", flowParams.c());
      }
      if (!TextUtils.isEmpty(flowParams.b())) {
        extraParams.putString("developerId", flowParams.b());
      }
      // The pending-purchases flag is sent only when both client.n and client.r are true.
      if (client.n && client.r) {
        extraParams.putBoolean("enablePendingPurchases", true);
      }
      // e() is called with isEmpty directly, so it must not return null here.
      if (!selectedSku.e().isEmpty()) {
        extraParams.putString("skuDetailsToken", selectedSku.e());
      }
      if (!TextUtils.isEmpty(selectedSku.d())) {
        extraParams.putString("skuPackageName", selectedSku.d());
      }
      // The reward token is copied from the SKU JSON, and the two client age settings are added
      // only when non-zero.
      if (hasRewardToken) {
        extraParams.putString("rewardToken", selectedSku.b.optString("rewardToken"));
        int childDirected = client.f;
        if (childDirected != 0) {
          extraParams.putInt("childDirected", childDirected);
        }
        int underAgeOfConsent = client.g;
        if (underAgeOfConsent != 0) {
          extraParams.putInt("underAgeOfConsent", underAgeOfConsent);
        }
      }
      if (!TextUtils.isEmpty(client.t)) {
        extraParams.putString("accountName", client.t);
      }
      // The API version is 9 whenever client.n is true; otherwise flowParams.e() picks 7 or 6. For
      // example, n false and e() false gives 6.
      int apiVersion = client.n ? 9 : flowParams.e() ? 7 : 6;
      future = client.a(new t(client, apiVersion, sku, skuType, extraParams), 5000L, null);
    } else if (replacesSku) {
      future = client.a(new s(client, flowParams, sku), 5000L, null);
    } else {
      future = client.a(new u(client, sku, skuType), 5000L, null);
    }

    // future.get blocks for up to 5000 ms on the thread that ran the click listener, which is the
    // main thread.
    try {
      Bundle buyIntentBundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
      // A non-zero code from the returned Bundle is packed with its debug message into a
      // BillingResult and passed, with no purchases, to the listener returned by client.d.a(); the
      // purchase screen is then not opened.
      int responseCode = c.b.a.b.a_2.b(buyIntentBundle, "BillingClient");
      String debugMessage = c.b.a.b.a_2.a(buyIntentBundle, "BillingClient");
      if (responseCode != 0) {
        c.b.a.b.a_2.b("BillingClient", "Unable to buy item, Error response code: " + responseCode);
        BillingResult.Builder builder = BillingResult.newBuilder();
        builder.a = responseCode;
        builder.b = debugMessage;
        BillingResult result = builder.build();
        client.d.a().onPurchasesUpdated(result, null);
        return;
      }
      // Show the Play Store purchase screen
      Intent intent = new Intent(this, ProxyBillingActivity.class);
      // ProxyBillingActivity gets the PendingIntent and the result receiver client.u, so the
      // purchase outcome arrives later through that receiver and not from this method.
      intent.putExtra("result_receiver", client.u);
      intent.putExtra("BUY_INTENT", (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT"));
      startActivity(intent);
    } catch (TimeoutException | CancellationException e) {
      c.b.a.b.a_2.b("BillingClient", "Time out while launching billing flow: ; for sku: " + sku + "; try to reconnect");
      // A timeout or a cancellation reports z.o, and any other exception reports z.n; in both
      // cases the user stays on this screen.
      client.a(z.o);
      return;
    } catch (Exception e) {
      c.b.a.b.a_2.b("BillingClient", "Exception while launching billing flow: ; for sku: " + sku + "; try to reconnect");
      client.a(z.n);
      return;
    }
    BillingResult okResult = z.m;
  }

  /**
   * Builds the carousel in a fresh list and copies it into carouselItems at the end, so the
   * adapter never sees a half-built list.
   */
  public void setupProductItems() {
    // Setup the in-app product list
    List<CarouselItem> carouselItemsList = new ArrayList<>();

    // Check what kind of product to setup
    if (paymentType.equals("DATOO_PREMIUM")) {
      CarouselItem premiumFavourites = new CarouselItem();
      premiumFavourites.type = "PREMIUM";
      premiumFavourites.description = Application.getInstance().getApplicationContext().getString(R.string.who_added_you);
      premiumFavourites.iconRes = R.drawable.ic_badge_feature_favourites;

      CarouselItem premiumWhoLikedYou = new CarouselItem();
      premiumWhoLikedYou.type = "PREMIUM";
      premiumWhoLikedYou.description = Application.getInstance().getApplicationContext().getString(R.string.who_liked_you);
      premiumWhoLikedYou.iconRes = R.drawable.ic_badge_feature_liked_you;

      CarouselItem premiumMessageDelivery = new CarouselItem();
      premiumMessageDelivery.type = "PREMIUM";
      premiumMessageDelivery.description = Application.getInstance().getApplicationContext().getString(R.string.get_messsage_read);
      premiumMessageDelivery.iconRes = R.drawable.ic_badge_feature_special_delivery;

      CarouselItem premiumChatWithNewbies = new CarouselItem();
      premiumChatWithNewbies.type = "PREMIUM";
      premiumChatWithNewbies.description = Application.getInstance().getApplicationContext().getString(R.string.chat_with_girls);
      premiumChatWithNewbies.iconRes = R.drawable.ic_badge_feature_chat_with_newbies;

      CarouselItem premiumUndo = new CarouselItem();
      premiumUndo.type = "PREMIUM";
      premiumUndo.description = Application.getInstance().getApplicationContext().getString(R.string.undo_no);
      premiumUndo.iconRes = R.drawable.ic_badge_feature_undo;

      CarouselItem premiumChatWithPopulars = new CarouselItem();
      premiumChatWithPopulars.type = "PREMIUM";
      premiumChatWithPopulars.description = Application.getInstance().getApplicationContext().getString(R.string.chat_popular);
      premiumChatWithPopulars.iconRes = R.drawable.ic_badge_feature_chat_with_tired;

      CarouselItem premiumGoIncognito = new CarouselItem();
      premiumGoIncognito.type = "PREMIUM";
      premiumGoIncognito.description = Application.getInstance().getApplicationContext().getString(R.string.go_incognito);
      premiumGoIncognito.iconRes = R.drawable.ic_badge_feature_invisible_mode;

      // Every premium order holds all seven features and puts the one matching the entry point
      // first. For example, DATOO_PREMIUM_UNDO starts with undo and then who liked you, and any
      // other premiumType gets the default order starting with favourites.
      if (premiumType.equals("DATOO_PREMIUM_LIKED")) {
        carouselItemsList.add(premiumWhoLikedYou);
        carouselItemsList.add(premiumUndo);
        carouselItemsList.add(premiumFavourites);
        carouselItemsList.add(premiumMessageDelivery);
        carouselItemsList.add(premiumChatWithNewbies);
        carouselItemsList.add(premiumChatWithPopulars);
        carouselItemsList.add(premiumGoIncognito);
      } else if (premiumType.equals("DATOO_PREMIUM_UNDO")) {
        carouselItemsList.add(premiumUndo);
        carouselItemsList.add(premiumWhoLikedYou);
        carouselItemsList.add(premiumFavourites);
        carouselItemsList.add(premiumMessageDelivery);
        carouselItemsList.add(premiumChatWithNewbies);
        carouselItemsList.add(premiumChatWithPopulars);
        carouselItemsList.add(premiumGoIncognito);
      } else if (premiumType.equals("DATOO_PREMIUM_INCOGNITO")) {
        carouselItemsList.add(premiumGoIncognito);
        carouselItemsList.add(premiumUndo);
        carouselItemsList.add(premiumWhoLikedYou);
        carouselItemsList.add(premiumFavourites);
        carouselItemsList.add(premiumMessageDelivery);
        carouselItemsList.add(premiumChatWithNewbies);
        carouselItemsList.add(premiumChatWithPopulars);
      } else {
        carouselItemsList.add(premiumFavourites);
        carouselItemsList.add(premiumWhoLikedYou);
        carouselItemsList.add(premiumMessageDelivery);
        carouselItemsList.add(premiumChatWithNewbies);
        carouselItemsList.add(premiumUndo);
        carouselItemsList.add(premiumChatWithPopulars);
        carouselItemsList.add(premiumGoIncognito);
      }
    } else {
      // topText joins a fixed number with the credits_ string, for example 200 becomes "200 "
      // followed by that text.
      CarouselItem carouselItem1 = new CarouselItem();
      // Needed for the carousel
      carouselItem1.type = "NORMAL";
      // Can either be credits or top text
      carouselItem1.topText = String.format("%s %s", 200, getString(R.string.credits_));
      carouselItem1.description = Application.getInstance().getApplicationContext().getString(R.string.enyoy_service);
      carouselItem1.iconRes = R.drawable.ic_badge_feature_bundle_sale;

      CarouselItem carouselItem2 = new CarouselItem();
      // Needed for the carousel
      carouselItem2.type = "NORMAL";
      // Can either be credits or top text
      carouselItem2.topText = String.format("%s %s", 50, getString(R.string.credits_));
      carouselItem2.description = Application.getInstance().getApplicationContext().getString(R.string.first_nearby);
      carouselItem2.iconRes = R.drawable.ic_badge_feature_riseup;

      CarouselItem carouselItem3 = new CarouselItem();
      // Needed for the carousel
      carouselItem3.type = "NORMAL";
      // Can either be credits or top text
      carouselItem3.topText = String.format("%s %s", 100, getString(R.string.credits_));
      carouselItem3.description = Application.getInstance().getApplicationContext().getString(R.string.more_visits);
      carouselItem3.iconRes = R.drawable.ic_badge_feature_spotlight;

      CarouselItem carouselItem4 = new CarouselItem();
      // Needed for the carousel
      carouselItem4.type = "NORMAL";
      // Can either be credits or top text
      carouselItem4.topText = String.format("%s %s", 100, getString(R.string.credits_));
      carouselItem4.description = Application.getInstance().getApplicationContext().getString(R.string.more_matches);
      carouselItem4.iconRes = R.drawable.ic_badge_feature_extra_shows;

      CarouselItem carouselItem5 = new CarouselItem();
      // Needed for the carousel
      carouselItem5.type = "NORMAL";
      // Can either be credits or top text
      carouselItem5.topText = String.format("%s %s", 100, getString(R.string.credits_));
      carouselItem5.description = Application.getInstance().getApplicationContext().getString(R.string.you_re_online);
      carouselItem5.iconRes = R.drawable.ic_badge_feature_attention_boost;

      // 3X_POPULAR shows all five items; the other four known types leave out item 1 and lead with
      // their own feature. An unknown paymentType leaves the list empty, so the carousel has no
      // pages.
      if (paymentType.equals("3X_POPULAR")) {
        carouselItemsList.add(carouselItem1);
        carouselItemsList.add(carouselItem2);
        carouselItemsList.add(carouselItem3);
        carouselItemsList.add(carouselItem4);
        carouselItemsList.add(carouselItem5);
      } else if (paymentType.equals("RISE_UP")) {
        carouselItemsList.add(carouselItem2);
        carouselItemsList.add(carouselItem3);
        carouselItemsList.add(carouselItem4);
        carouselItemsList.add(carouselItem5);
      } else if (paymentType.equals("GET_MORE_VISITS")) {
        carouselItemsList.add(carouselItem3);
        carouselItemsList.add(carouselItem2);
        carouselItemsList.add(carouselItem4);
        carouselItemsList.add(carouselItem5);
      } else if (paymentType.equals("ADD_EXTRA_SHOWS")) {
        carouselItemsList.add(carouselItem4);
        carouselItemsList.add(carouselItem2);
        carouselItemsList.add(carouselItem3);
        carouselItemsList.add(carouselItem5);
      } else if (paymentType.equals("SHOW_IM_ONLINE")) {
        carouselItemsList.add(carouselItem5);
        carouselItemsList.add(carouselItem2);
        carouselItemsList.add(carouselItem3);
        carouselItemsList.add(carouselItem4);
      }
    }

    // The list is refilled rather than replaced because the adapter holds this same object;
    // without the notify, the pager would keep showing stale pages.
    carouselItems.clear();
    carouselItems.addAll(carouselItemsList);
    carouselAdapter.notifyDataSetChanged();
  }

  /**
   * Asks for details of the five credit SKUs as inapp items; the result is handled asynchronously
   * in the callback below.
   */
  public void queryInAppProducts() {
    List<String> inAppProductList = new ArrayList<>();
    inAppProductList.add("com.100.credits");
    inAppProductList.add("com.250.credits");
    inAppProductList.add("com.1000.credits");
    inAppProductList.add("com.2500.credits");
    inAppProductList.add("com.5000.credits");

    ArrayList<String> skuArrayList = new ArrayList<>(inAppProductList);
    final SkuDetailsParams params = new SkuDetailsParams();
    params.a = "inapp";
    params.c = skuArrayList;
    params.b = null;
    // A 0 code with at least one SKU loads the list and then shows it. A 0 code with an empty or
    // null list shows the premium badge and the no_subs_found texts, and any other code shows the
    // error texts.
    billingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
      if (billingResult.a == 0) {
        if (skuDetailsList != null && skuDetailsList.size() > 0) {
          // setProducts must run before updateUiState(true) so that currentPurchase is set before
          // the purchase button appears.
          setProducts(skuDetailsList, skuDetailsList.get(0));
          updateUiState(true);
        } else {
          updateUiState(false);
          productImage.setImageResource(R.drawable.ic_badge_feature_premium);
          titleText.setText(R.string.no_subs_found);
          briefText.setText(R.string.no_subs_found_explain);
        }
      } else {
        updateUiState(false);
        productImage.setImageResource(R.drawable.ic_close);
        titleText.setText(R.string.error_ocurred);
        briefText.setText(R.string.error_try_again_later);
      }
    });
  }

  /**
   * Same flow as queryInAppProducts for the four subscription SKUs, typed subs, with the same
   * empty and error texts.
   */
  public void querySubscriptions() {
    List<String> skuList = new ArrayList<>();
    skuList.add("datoo.1.week");
    skuList.add("datoo.1.month");
    skuList.add("datoo.3.months");
    skuList.add("datoo.6.months");

    ArrayList<String> skuArrayList = new ArrayList<>(skuList);
    final SkuDetailsParams params = new SkuDetailsParams();
    params.a = "subs";
    params.c = skuArrayList;
    params.b = null;
    billingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
      if (billingResult.a == 0) {
        if (skuDetailsList != null && skuDetailsList.size() > 0) {
          setProducts(skuDetailsList, skuDetailsList.get(0));
          updateUiState(true);
        } else {
          updateUiState(false);
          productImage.setImageResource(R.drawable.ic_badge_feature_premium);
          titleText.setText(R.string.no_subs_found);
          briefText.setText(R.string.no_subs_found_explain);
        }
      } else {
        updateUiState(false);
        productImage.setImageResource(R.drawable.ic_close);
        titleText.setText(R.string.error_ocurred);
        briefText.setText(R.string.error_try_again_later);
      }
    });
  }

  /**
   * Both branches hide the loading view. The success branch hides emptyLayout, while the failure
   * branch keeps it visible from onCreate and turns emptyView on.
   */
  public final void updateUiState(boolean subAvailable) {
    if (subAvailable) {
      // Set empty layout gone
      emptyLayout.setVisibility(View.GONE);
      // Visibility
      productRecyclerView.setVisibility(View.VISIBLE);
      // Show the purchase button
      purchaseButton.setVisibility(View.VISIBLE);
    } else {
      // Visibility
      productRecyclerView.setVisibility(View.GONE);
      // Show the empty view
      emptyView.setVisibility(View.VISIBLE);
      // Hide the purchase button
      purchaseButton.setVisibility(View.GONE);
    }

    // Loading view visibility
    loadingView.setVisibility(View.GONE);
  }

  /**
   * Precondition: productItemsList is non-empty, because get(0) below would otherwise throw; both
   * callers check the size first.
   */
  public final void setProducts(List<SkuDetails> productItemsList,
                                SkuDetails firstItem) {
    // Update the product list
    productItems.clear();
    productItems.addAll(productItemsList);
    productAdapter.notifyDataSetChanged();
    // Selection resets to the first SKU the query returned, even if another product was picked
    // before this load.
    currentPurchase = productItems.get(0);
  }

  /**
   * Acknowledges the subscription with the token from purchase.a(); premium is extended only when
   * the acknowledge callback fires.
   */
  public void purchaseSubscription(int duration, Purchase purchase) {
    String token = purchase.a();
    AcknowledgePurchaseParams acknowledgeParams = new AcknowledgePurchaseParams(null);
    acknowledgeParams.a = null;
    acknowledgeParams.b = token;

    // The callback ignores billingResult, so premium is extended on any acknowledge response;
    // duration is captured from the switch case.
    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = billingResult -> extendPremium(duration);

    // Acknowledge the purchase
    billingClient.acknowledgePurchase(acknowledgeParams, acknowledgePurchaseResponseListener);
  }

  /**
   * Consumes a credit purchase inline on BillingClientImpl; numCredits comes from the switch in
   * onPurchasesUpdated.
   */
  public void purchaseCredits(int numCredits, Purchase purchase) {
    // Consume the purchase
    String token = purchase.a();
    ConsumeParams consumeParams = new ConsumeParams(null);
    consumeParams.a = token;
    consumeParams.b = null;
    // The listener ignores both arguments and adds numCredits every time it is invoked.
    ConsumeResponseListener onConsumeListener = (BillingResult billingResult, String purchaseToken) -> addCredits(numCredits);

    BillingClientImpl client = ((BillingClientImpl) billingClient);
    // Can't call if initialization to play billing failed or service not connected
    if (!client.a()) {
      // When client.a() is false, the listener is invoked at once with z.n and a null token.
      onConsumeListener.onConsumeResponse(z.n, null);
      return;
    }

    // Runs j0 with a 30000 ms argument and an i0 wrapping the same listener; if no future comes
    // back, the listener is called with client.b().
    Future<?> future =
        client.a(new j0(client, consumeParams, onConsumeListener), 30000L, new i0(onConsumeListener));
    if (future == null)
      onConsumeListener.onConsumeResponse(client.b(), null);
  }

  /**
   * Counts from the current time, not from any earlier premium date. Adding 7 to DAY_OF_WEEK moves
   * the date 7 days ahead, 30 adds days, and 90 or 180 add 3 or 6 calendar months, so 31 January
   * plus 3 months gives 30 April. Any other duration leaves the date at now.
   */
  public void extendPremium(int duration) {
    // Create a new Calendar instance
    Calendar calendar = Calendar.getInstance();

    // If duration is 1 week, then just add 7 days to today
    if (duration == 7) {
      // Add a week
      calendar.add(Calendar.DAY_OF_WEEK, 7);
    } else if (duration == 30) {
      // Add 30 days
      calendar.add(Calendar.DAY_OF_MONTH, 30);
    } else if (duration == 90) {
      // Add 3 months
      calendar.add(Calendar.MONTH, 3);
    } else if (duration == 180) {
      // Add 6 months
      calendar.add(Calendar.MONTH, 6);
    }

    // Update the premium date
    currentUser.put("premium", calendar.getTime());

    // saveEventually queues the change until the network is available, and the callback receives
    // this activity.
    currentUser.saveEventually(new PremiumSaveCallback(this));
  }

  /**
   * Both the increment and the save happen on the device's current user; the callback is given the
   * amount so it can name it.
   */
  public void addCredits(int credits) {
    // Adds credits to current user
    currentUser.addCredits(credits);

    // Save the user credits
    currentUser.saveEventually(new CreditsSaveCallback(this, credits));
  }

  /**
   * Acknowledges the lifetime purchase with the token from purchase.a() and then stores isLifetime
   * on the user.
   */
  public void purchaseLifetimePremium(boolean isLifetime, Purchase purchase) {
    // Purchase for acknowledging a purchase
    String token = purchase.a();
    AcknowledgePurchaseParams acknowledgeParams = new AcknowledgePurchaseParams(null);
    acknowledgeParams.a = null;
    acknowledgeParams.b = token;
    // The flag is set and saved on any acknowledge response, because billingResult is not
    // inspected.
    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = billingResult -> {
      // Set lifetime premium for current user
      currentUser.setLifetimePremium(isLifetime);
      // Save the user
      currentUser.saveEventually(new PremiumPurchaseSaveCallback(this));
    };

    // Acknowledge the purchase
    billingClient.acknowledgePurchase(acknowledgeParams, acknowledgePurchaseResponseListener);
  }

  // When the user selects a product, update UI
  @Override
  public void onProductSelected(SkuDetails product) {
    // Update the product list UI
    productAdapter.notifyDataSetChanged();
    // Update the current product
    currentPurchase = product;
  }

  /**
   * Shows the premium message only when e is null; a failed save shows nothing.
   */
  public void onPremiumSaved(ParseException e) {
    if (e == null)
      // Notify is premium
      AppUtils.showMessage(PaymentsActivity.this, Application.getInstance().getString(R.string.you_are_premium), false);
  }

  /**
   * Same rule as onPremiumSaved: the message appears only when the save succeeded.
   */
  public void onPremiumSaveResult(ParseException e) {
    if (e == null)
      AppUtils.showMessage(PaymentsActivity.this, Application.getInstance().getString(R.string.you_are_premium), false);
  }

  /**
   * On success the message starts with the amount, for example credits 100 shows "100 " followed
   * by the credit_added_to_yo_a text; a failed save shows nothing.
   */
  public void onCreditsAdded(int credits, ParseException e) {
    if (e == null)
      AppUtils.showMessage(PaymentsActivity.this, credits + " " + Application.getInstance().getString(R.string.credit_added_to_yo_a), false);
  }
}
