/*
 * POST request task that hands the response string to syronorBillingV3Act.handleResponse once the
 * request finishes.
 */
package syronor.hitpoint.callofalgiz.inapp;

import android.content.Context;

import syronor.hitpoint.callofalgiz.network.MessageTask;

/**
 * httpへの非同期通信　POST
 */
final class BillingV3PurchaseTask extends MessageTask {
	final syronorBillingV3Act activity;
	
	BillingV3PurchaseTask(syronorBillingV3Act activity, Context context, String url)
	{
		super(context, url, true);
		this.activity = activity;
	}
	
	@Override
	public final void onResult(String result)
	{
		this.activity.handleResponse(result);
	}
}
