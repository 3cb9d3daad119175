/*
 * Adapts MessageTask so that each result string it receives is forwarded to the owning
 * syronorBillingV3Act through handleResponse.
 */
package syronor.hitpoint.callofalgiz.inapp;

import android.content.Context;
import syronor.hitpoint.callofalgiz.network.MessageTask;

final class InAppBillingListener extends MessageTask {

	/**
	 * Set only in the constructor; onResult dereferences it, so a null activity fails only when a
	 * result arrives.
	 */
	final syronorBillingV3Act activity;

	InAppBillingListener(syronorBillingV3Act activity, Context context, String message) {
		super(context, message, false);
		this.activity = activity;
	}

	// Hands the result string on to the billing activity
	@Override
	public final void onResult(String receipt) {
		this.activity.handleResponse(receipt);
	}

}
