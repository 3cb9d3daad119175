/*
 * Handles the end of the purchase flow launched in proceedToNextStep. On success, with a network
 * connected, it passes the public key, developer payload, item code and purchase to a
 * ServerVerifyTask. A failure ends the activity with the result message, and a missing network
 * ends it with "NOTACCESS".
 */
package syronor.hitpoint.callofalgiz.inapp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import syronor.billing.iab.util.BillingResult;
import syronor.billing.iab.util.PurchaseFinishedListener;
import syronor.billing.iab.util.PurchaseRecord;

final class PurchaseListener implements PurchaseFinishedListener {
    final syronorBillingV3Act activity;

    PurchaseListener(syronorBillingV3Act activity) {
        this.activity = activity;
    }

    @Override
    public final void onPurchaseFinished(BillingResult result, PurchaseRecord purchase) {
        Log.d("V3Act", "Purchase finished: " + result + ", purchase: "
                + purchase);

        // Is it a failure?
        if (result.isFailure()) {
            Log.d("V3Act", "Purchase failed. Calling errorAct");
            activity.finishWithError(result.getMessage());


            // For response code 7, the purchase time of itemId is read from inventoryResult and
            // posted for registration, so the inventory must already hold a purchase for that
            // item.
            if(result.getResponse()==7){
                //アイテムをすでに所有している処理
                activity.postAccessRequest("https://billing.example/app/item/paymentreg.php",
                        activity.uid, activity.itemId,
                        syronorBillingV3Act.formatLongDate(activity.inventoryResult.getPurchase(activity.itemId).getPurchaseTime()));

            }
            return;
        }
        // Is the purchase signature valid?

        ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            // The task is stored in the activity's verifier field, and its outcome arrives in
            // ServerVerifyTask.onPostExecute.
            activity.verifier = new ServerVerifyTask(this, activity.context,
                    activity.publicKey, purchase.getDeveloperPayload(), purchase.getItemCode(), purchase);
            activity.verifier.execute(new String[]{"start"});
        } else {
            activity.finishWithError("NOTACCESS");
        }

    }
}
