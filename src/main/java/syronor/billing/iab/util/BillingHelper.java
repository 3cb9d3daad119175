/*
 * The helper is used in a fixed order. startSetup binds the service, and service is set once
 * onServiceConnected runs. After that, queryInventoryAsync, launchPurchaseFlow and consumeAsync
 * may call it, and dispose unbinds at the end. Inventory and consume calls make their blocking
 * Binder calls on new threads and post the results through handler, so listeners run on the thread
 * that built the helper. A purchase finishes in two steps: launchPurchaseFlow keeps the listener
 * in purchaseListener, and the activity's onActivityResult must pass its result on to
 * handleActivityResult.
 */
package syronor.billing.iab.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's in-app billing service (API version 3, one-time "inapp" items): binds it,
 * checks support, reads owned purchases, launches the buy screen and consumes. Every purchase the
 * store hands over is accepted only when its signature verifies with the app's public key.
 */
public final class BillingHelper {
    static final int API_VERSION = 3;
    static final String ITEM_TYPE = "inapp";
    /**
     * The request code given to startIntentSenderForResult; handleActivityResult ignores results
     * that carry any other code.
     */
    static final int PURCHASE_REQUEST = 10001;
    // the helper's own failures; the store's response codes are 0 and up
    static final int ERROR_SERVICE = -1001;
    static final int ERROR_BAD_RESPONSE = -1002;
    static final int ERROR_VERIFICATION = -1003;

    /**
     * Holds the application context, so the same object binds and unbinds the service whichever
     * Context was passed in.
     */
    private final Context context;
    private final String publicKey;
    /**
     * new Handler() binds to the constructing thread's Looper, so the helper must be built on a
     * Looper thread, usually the main one. Async results are delivered there.
     */
    private final Handler handler = new Handler();
    private boolean debug;
    /**
     * Set when the connection comes up and cleared on disconnect and by dispose; calls made while
     * it is null do not reach the store.
     */
    IInAppBillingService service;
    /**
     * Non-null only after bindService accepted the request, which is what lets dispose unbind.
     */
    ServiceConnection connection;
    /**
     * Holds the one pending buy-screen listener; launching a second purchase before the first
     * result arrives replaces it.
     */
    PurchaseFinishedListener purchaseListener;

    public BillingHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
        this.publicKey = base64PublicKey;
    }

    public void enableDebugLogging() {
        debug = true;
    }

    private void log(String msg) {
        if (debug) Log.d("BillingHelper", msg);
    }

    public void startSetup(final SetupFinishedListener listener) {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                int response = ERROR_SERVICE;
                try {
                    if (service != null) {
                        response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE);
                    }
                } catch (RemoteException e) {
                    log("isBillingSupported: " + e);
                }
                log("billing supported: " + response);
                // The listener gets the store's code as it is; 0 is the only value treated as a
                // successful setup.
                listener.onSetupFinished(new BillingResult(response,
                        response == 0 ? "Setup successful." : "Billing is not available (response " + response + ")"));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Limits the implicit action to the store app's package, because Android 5.0 and later
        // refuse to bind an implicit service Intent.
        intent.setPackage("com.android.vending");
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            // Cleared so that dispose does not unbind a connection that was never made; the
            // listener hears ERROR_SERVICE at once.
            connection = null;
            listener.onSetupFinished(new BillingResult(ERROR_SERVICE, "Billing service unavailable on device."));
        }
    }

    public void queryInventoryAsync(final InventoryQueryListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final PurchaseInventory inventory = new PurchaseInventory();
                BillingResult result;
                try {
                    Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE, null);
                    // A null Bundle counts as ERROR_BAD_RESPONSE and a missing RESPONSE_CODE as 0
                    // (see responseOf).
                    int response = responseOf(owned);
                    if (response != 0) {
                        result = new BillingResult(response, "Error refreshing inventory (response " + response + ")");
                    } else {
                        ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                        result = new BillingResult(0, "Inventory refresh successful.");
                        // The two lists are parallel: signature i covers purchase i. A null list
                        // throws and ends in the catch below.
                        for (int i = 0; i < data.size(); i++) {
                            if (!verify(data.get(i), signatures.get(i))) {
                                // Stops at the first bad signature, and purchases already added
                                // stay in the inventory. With three purchases and a bad second
                                // one, the listener gets -1003 and an inventory of one.
                                result = new BillingResult(ERROR_VERIFICATION, "Purchase signature verification failed.");
                                break;
                            }
                            PurchaseRecord purchase = new PurchaseRecord(data.get(i));
                            // Keyed by SKU, so a later purchase with the same SKU replaces the
                            // record but keeps its place in the LinkedHashMap's order.
                            inventory.purchases.put(purchase.getSku(), purchase);
                        }
                    }
                } catch (Exception e) {
                    // Catches RemoteException, JSON parse errors from PurchaseRecord and null
                    // lists alike.
                    result = new BillingResult(ERROR_BAD_RESPONSE, "Error refreshing inventory: " + e);
                }
                final BillingResult done = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(done, inventory);
                    }
                });
            }
        }).start();
    }

    /**
     * Runs getBuyIntent on the caller's thread. Failures before the buy screen opens are reported
     * straight to listener with a null purchase, and they never touch purchaseListener.
     */
    public void launchPurchaseFlow(Activity activity, String sku, PurchaseFinishedListener listener, String payload) {
        try {
            Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE, payload);
            int response = responseOf(buy);
            if (response != 0) {
                listener.onPurchaseFinished(new BillingResult(response, "Unable to buy item (response " + response + ")"), null);
                return;
            }
            PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
            purchaseListener = listener;
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), PURCHASE_REQUEST, new Intent(), 0, 0, 0);
        } catch (RemoteException e) {
            listener.onPurchaseFinished(new BillingResult(ERROR_SERVICE, "Remote exception while starting purchase flow"), null);
        } catch (IntentSender.SendIntentException e) {
            listener.onPurchaseFinished(new BillingResult(ERROR_SERVICE, "Failed to send intent."), null);
        }
    }

    /** True when the result was the buy screen's; the purchase listener then hears of it. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PURCHASE_REQUEST || purchaseListener == null) {
            return false;
        }
        PurchaseFinishedListener listener = purchaseListener;
        // Cleared before reporting, so the same listener is never called for two results.
        purchaseListener = null;
        // A missing Intent is ERROR_BAD_RESPONSE; extras without RESPONSE_CODE count as 0.
        int response = data == null ? ERROR_BAD_RESPONSE : responseOf(data.getExtras());
        if (resultCode != Activity.RESULT_OK || response != 0) {
            // For example, RESULT_CANCELED with response 0 is reported as 1, while RESULT_OK with
            // response 7 stays 7.
            if (response == 0) response = 1; // the user left the buy screen
            listener.onPurchaseFinished(new BillingResult(response, "Problem purchasing item (response " + response + ")"), null);
            return true;
        }
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        try {
            // verify returns false when the data or signature extra is missing, so those cases
            // also end as ERROR_VERIFICATION.
            if (!verify(purchaseData, signature)) {
                listener.onPurchaseFinished(new BillingResult(ERROR_VERIFICATION, "Signature verification failed."), null);
                return true;
            }
            listener.onPurchaseFinished(new BillingResult(0, "Success"), new PurchaseRecord(purchaseData));
        } catch (Exception e) {
            listener.onPurchaseFinished(new BillingResult(ERROR_BAD_RESPONSE, "Failed to parse purchase data."), null);
        }
        return true;
    }

    public void consumeAsync(final PurchaseRecord purchase, final ConsumeFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The Binder call runs on this worker thread; only the listener call is posted to
                // handler.
                final BillingResult result = consume(purchase);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        }).start();
    }

    public void consumeAsync(final List<PurchaseRecord> purchases, final MultiConsumeFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<BillingResult> results = new ArrayList<BillingResult>();
                for (PurchaseRecord purchase : purchases) {
                    // Each purchase is consumed in turn, and a failure does not stop the rest;
                    // results.get(i) belongs to purchases.get(i).
                    results.add(consume(purchase));
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onMultiConsumeFinished(purchases, results);
                    }
                });
            }
        }).start();
    }

    /**
     * After this, service calls find service null, and a late buy-screen result makes
     * handleActivityResult return false.
     */
    public void dispose() {
        if (connection != null) {
            context.unbindService(connection);
        }
        connection = null;
        service = null;
        purchaseListener = null;
    }

    private BillingResult consume(PurchaseRecord purchase) {
        try {
            // purchase.token is the purchaseToken from the purchase JSON, or an empty string when
            // the JSON had none.
            int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.token);
            log("consume " + purchase.getSku() + ": " + response);
            return new BillingResult(response, response == 0 ? "Successful consume of sku " + purchase.getSku()
                    : "Error consuming sku " + purchase.getSku() + " (response " + response + ")");
        } catch (Exception e) {
            return new BillingResult(ERROR_SERVICE, "Remote exception while consuming. PurchaseInfo: " + purchase);
        }
    }

    private static int responseOf(Bundle bundle) {
        if (bundle == null) return ERROR_BAD_RESPONSE;
        Object code = bundle.get("RESPONSE_CODE");
        // The code is read through Number so that an Integer and a Long both work; a Long 0, for
        // example, gives 0. A missing key counts as success.
        return code == null ? 0 : ((Number) code).intValue();
    }

    /** SHA1withRSA over the purchase JSON, checked with the app's base64 X.509 public key. */
    boolean verify(String signedData, String signature) {
        // Null inputs, or a null key, fail the check without throwing.
        if (signedData == null || signature == null || publicKey == null) return false;
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            log("signature check: " + e);
            return false;
        }
    }
}
