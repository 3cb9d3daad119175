/*
 * GET request task that passes the response string to syronorBillingAct.onInappResult, the same
 * callback PaymentRegTask uses.
 */
package syronor.hitpoint.callofalgiz.inapp;

import android.content.Context;

import syronor.hitpoint.callofalgiz.network.MessageTask;

/**
 * httpへの非同期通信　GET
 */
final class UuidRequestTask extends MessageTask {
	final syronorBillingAct activity;
	
	UuidRequestTask(syronorBillingAct activity, Context context, String url) 
	{
		super(context, url, false);
		this.activity = activity;
	}
	
	@Override
	public final void onResult(String result)
	{
		this.activity.onInappResult(result);
	}
}
