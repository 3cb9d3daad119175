/*
 * Receives the purchase outcome; purchase is null unless the result is a success.
 */
package syronor.billing.iab.util;

public interface PurchaseFinishedListener {
    void onPurchaseFinished(BillingResult result, PurchaseRecord purchase);
}
