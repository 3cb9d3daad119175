/*
 * Called on BillingHelper's handler thread after consumeAsync has consumed one purchase.
 */
package syronor.billing.iab.util;

public interface ConsumeFinishedListener {
    void onConsumeFinished(PurchaseRecord purchase, BillingResult result);
}
