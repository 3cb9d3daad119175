package syronor.billing.iab.util;

import org.json.JSONException;
import org.json.JSONObject;

/** One purchase as the store signed it (its purchase JSON). */
public final class PurchaseRecord {
    private final String sku;
    private final long purchaseTime;
    private final String developerPayload;
    final String token;

    PurchaseRecord(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        sku = o.getString("productId");
        purchaseTime = o.optLong("purchaseTime");
        developerPayload = o.optString("developerPayload");
        token = o.optString("purchaseToken");
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    /** The code the game's server knows the item by: the store's product id. */
    public String getItemCode() {
        return sku;
    }

    @Override
    public String toString() {
        return "PurchaseRecord(" + sku + ", " + purchaseTime + ")";
    }
}
