/*
 * Billing response codes looked up by ordinal: fromIndex(0) is RESULT_OK and fromIndex(6) is
 * RESULT_ERROR. Any index outside 0–6, for example -1 or 7, also gives RESULT_ERROR, so the order
 * of the constants fixes the mapping.
 */
package syronor.hitpoint.callofalgiz.inapp;

/**
 * レスポンスコード
 */
public enum ResponseCode {
    RESULT_OK,
    RESULT_USER_CANCELED,
    RESULT_SERVICE_UNAVAILABLE,
    RESULT_BILLING_UNAVAILABLE,
    RESULT_ITEM_UNAVAILABLE,
    RESULT_DEVELOPER_ERROR,
    RESULT_ERROR;

    public static ResponseCode fromIndex(int index) {
        final ResponseCode[] values = values();
        if(index < 0 || index >= values.length) {
            return RESULT_ERROR;
        }
        return values[index];
    }
}
