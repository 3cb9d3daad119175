/*
 * Routes BillingV3Helper callbacks to the callofalgiz_android activity: a completed purchase
 * triggers clearState, item results pass unchanged to onPurchaseResult, and check error messages
 * are handed to setResponse.
 */
package syronor.hitpoint.callofalgiz;

import android.app.Activity;

final class WebBridge extends BillingV3Helper {

    final callofalgiz_android activity;

    WebBridge(callofalgiz_android activity, Activity context, String securityKey) {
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
