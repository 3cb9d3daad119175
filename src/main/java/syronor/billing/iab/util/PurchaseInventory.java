/*
 * Filled by BillingHelper.queryInventoryAsync with verified purchases. getPurchase returns null
 * for an SKU that is not owned, and getAllOwnedSkus returns a new list in the order the store
 * reported them.
 */
package syronor.billing.iab.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The purchases the store reports as owned, by SKU. */
public final class PurchaseInventory {
    final Map<String, PurchaseRecord> purchases = new LinkedHashMap<String, PurchaseRecord>();

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public PurchaseRecord getPurchase(String sku) {
        return purchases.get(sku);
    }

    public List<String> getAllOwnedSkus() {
        return new ArrayList<String>(purchases.keySet());
    }
}
