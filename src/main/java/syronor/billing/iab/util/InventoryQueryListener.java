/*
 * Receives queryInventoryAsync's result on the helper's handler thread; after a failure the
 * inventory may be partial.
 */
package syronor.billing.iab.util;

public interface InventoryQueryListener {
    void onQueryInventoryFinished(BillingResult result, PurchaseInventory inventory);
}
