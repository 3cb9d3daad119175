/*
 * Adapts PaymentHelper callbacks to the callofalgiz_android activity: a finished purchase calls
 * clearState, an items result goes unchanged to onPurchaseResult, and a check error message goes
 * to setResponse.
 */
package syronor.hitpoint.callofalgiz;

import android.app.Activity;

final class AltWebBridge extends PaymentHelper {

    final callofalgiz_android activity;

    AltWebBridge(callofalgiz_android activity, Activity context, String securityKey) {
        super(context, securityKey);
        this.activity = activity;
    }

    @Override
    public final void onPurchaseDone() {
        this.activity.clearState();
    }

    @Override
    public final void onItemsResult(int resultCode, String[] strArray, String data, String[] args) {
        this.activity.onPurchaseResult(resultCode, strArray, data, args);
    }

    @Override
    public final void onCheckError(String message) {
        this.activity.setResponse(message);
    }
}
