/*
 * Handles the batch consumption started by ItemListTask, matching each result to the purchase at
 * the same index. Each success is saved to BillingStore, and each failure ends the activity with
 * its message.
 */
package syronor.hitpoint.callofalgiz.inapp;

import android.util.Log;

import java.util.List;

import syronor.billing.iab.util.BillingResult;
import syronor.billing.iab.util.MultiConsumeFinishedListener;
import syronor.billing.iab.util.PurchaseRecord;

final class MultiConsumeListener implements MultiConsumeFinishedListener {
    final syronorBillingV3Act activity;

    MultiConsumeListener(syronorBillingV3Act activity) {
        this.activity = activity;
    }

    @Override
    public final void onMultiConsumeFinished(List purchases, List results) {
        Log.d("V3Act", "Multiple consumption finished.");

        // Becomes true if any consumption succeeded. Example: with two purchases where only the
        // first succeeds, the first is saved, finishWithError runs for the second, and
        // requestAccessInfo still runs afterwards.
        boolean anyConsumed = false;
        for(int j=0;j<results.size();j++){
            BillingResult result = (BillingResult) results.get(j);

            if (result.isSuccess()) {
                Log.d("V3Act", "Consumption successful. Provisioning.");

                //アイテム情報をバックアップに保存
                activity.userStore.setFlag(false);
                activity.userStore.saveData(((PurchaseRecord) purchases.get(j)).getSku(), syronorBillingV3Act.formatLongDate(((PurchaseRecord) purchases.get(j)).getPurchaseTime()), "");
                Log.d("V3Act", "Purchase successful.");
                anyConsumed = true;
            }
            else {
                activity.finishWithError(result.getMessage());
            }
        }
        Log.d("V3Act", "End consumption flow.");

        if(anyConsumed) {
            activity.requestAccessInfo();
        }else {
            // If none succeeded, the flow continues through proceedToNextStep instead.
            activity.proceedToNextStep();
        }

    }
}
