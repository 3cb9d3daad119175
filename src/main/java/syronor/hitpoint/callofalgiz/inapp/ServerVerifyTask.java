/*
 * Acts on the outcome of server verification for one purchase: a result of 1 is accepted, and any
 * other value ends the activity with "SYRONOR_SERVER_VERIFICATION_FAILED". An accepted purchase
 * whose SKU the server item list marks as owned is consumed through ConsumeListener. Any other
 * accepted purchase is saved to BillingStore directly and registered through requestAccessInfo.
 */
package syronor.hitpoint.callofalgiz.inapp;

import android.content.Context;
import android.util.Log;

import syronor.billing.iab.util.PurchaseRecord;
import syronor.billing.iab.util.ServerVerifier;

final class ServerVerifyTask extends ServerVerifier {
	final PurchaseListener purchaseListener;
	private final PurchaseRecord purchase;
    ServerVerifyTask(PurchaseListener listener, Context activityContext, String publicKey,
    		String developerPayload, String itemCode, PurchaseRecord purchase) {

		super(activityContext, publicKey, developerPayload, itemCode);
		purchaseListener = listener;
		this.purchase = purchase;
    }

    @Override
    protected final void onPostExecute(Object result) {

    	// The result is cast to Long, so the verifier must deliver a Long here.
    	if((Long) result == 1){
            Log.i("SyronorServerVerifier", "OK");

            // Reads ownedInventory, so ItemListTask must have stored it before verification
            // finishes.
            if (!this.purchaseListener.activity.ownedInventory.isEmpty() && this.purchaseListener.activity.ownedInventory.contains2(purchase.getSku()) &&this.purchaseListener.activity.ownedInventory.isOwned(purchase.getSku())) {
                this.purchaseListener.activity.billingHelper.consumeAsync(purchase, this.purchaseListener.activity.consumeListener);
                
            } else {
                this.purchaseListener.activity.userStore.setFlag(false);
                // The SKU and formatted purchase time are saved before requestAccessInfo, which
                // reads them back and does nothing if no item code is stored.
                this.purchaseListener.activity.userStore.saveData(this.purchase.getSku(), syronorBillingV3Act.formatLongDate(this.purchase.getPurchaseTime()), "");
                Log.d("V3Act", "Purchase successful.");
                this.purchaseListener.activity.requestAccessInfo();
            }
    	}else{
    		Log.i("SyronorServerVerifier", "NOT OK");
            this.purchaseListener.activity.finishWithError("SYRONOR_SERVER_VERIFICATION_FAILED");
    	}
    }
}
