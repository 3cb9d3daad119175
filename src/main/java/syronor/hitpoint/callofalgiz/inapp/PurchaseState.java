/*
 * Purchase states looked up by ordinal. fromIndex maps any index outside 0–2, such as -1 or 3, to
 * CANCELED, so the order of the constants defines the mapping.
 */
package syronor.hitpoint.callofalgiz.inapp;

/**
 * 購入時のステータスコード
 */
public enum PurchaseState {
    PURCHASED,
    CANCELED,
    REFUNDED;

    public static PurchaseState fromIndex(int index) {
        final PurchaseState[] values = values();
        if(index < 0 || index >= values.length) {
            return CANCELED;
        }
        return values[index];
    }
}
