/*
 * Receives the BillingHelper setup result started in onCreate: a failure ends the activity with
 * the result message, and success starts the inventory query that InventoryListener handles.
 */
package syronor.hitpoint.callofalgiz.inapp;

import android.util.Log;

import syronor.billing.iab.util.BillingResult;
import syronor.billing.iab.util.SetupFinishedListener;

final class SetupListener implements SetupFinishedListener {
    final syronorBillingV3Act activity;

    SetupListener(syronorBillingV3Act activity) {
        this.activity = activity;
    }

    @Override
    public final void onSetupFinished(BillingResult result) {
        Log.d("V3Act", "Setup finished.");

        if (!result.isSuccess()) {
            // Oh no, there was a problem.
            activity.finishWithError(result.getMessage());
            return;
        }

        // Now, let's get an inventory of stuff we own.
        activity.billingHelper.queryInventoryAsync(activity.inventoryListener);
    }
}
