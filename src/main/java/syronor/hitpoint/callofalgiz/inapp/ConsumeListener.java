/*
 * Handles a single consumption started by ServerVerifyTask. On success it clears the in-flight
 * flag, saves the SKU and formatted purchase time to BillingStore, and starts registration through
 * requestAccessInfo; on failure it ends the activity with the result message.
 */
package syronor.hitpoint.callofalgiz.inapp;

import android.util.Log;

import syronor.billing.iab.util.BillingResult;
import syronor.billing.iab.util.ConsumeFinishedListener;
import syronor.billing.iab.util.PurchaseRecord;

final class ConsumeListener implements ConsumeFinishedListener {
    final syronorBillingV3Act activity;

    ConsumeListener(syronorBillingV3Act activity) {
        this.activity = activity;
    }

    @Override
    public final void onConsumeFinished(PurchaseRecord purchase, BillingResult result) {
        Log.d("V3Act", "Consumption finished. Purchase: " + purchase + ", result: " + result);

        if (result.isSuccess()) {
            Log.d("V3Act", "Consumption successful. Provisioning.");

            //アイテム情報をバックアップに保存
            activity.userStore.setFlag(false);
            // The save has to come before requestAccessInfo, which reads the item code back and
            // skips registration when it is empty.
            activity.userStore.saveData(purchase.getSku(),syronorBillingV3Act.formatLongDate(purchase.getPurchaseTime()),"");
            Log.d("V3Act", "Purchase successful.");
            activity.requestAccessInfo();

        }
        else {
            activity.finishWithError(result.getMessage());
        }
        Log.d("V3Act", "End consumption flow.");
    }
}
