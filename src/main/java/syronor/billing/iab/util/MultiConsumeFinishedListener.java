/*
 * Receives the list form of consumeAsync; results.get(i) is the outcome for purchases.get(i).
 */
package syronor.billing.iab.util;

import java.util.List;

public interface MultiConsumeFinishedListener {
    void onMultiConsumeFinished(List<PurchaseRecord> purchases, List<BillingResult> results);
}
