/*
 * POST request task that passes the response string to syronorBillingAct.onInappResult after the
 * request completes.
 */
package syronor.hitpoint.callofalgiz.inapp;

import android.content.Context;

import syronor.hitpoint.callofalgiz.network.MessageTask;

/**
 * httpへの非同期通信　POST
 */
final class PaymentRegTask extends MessageTask {
	final syronorBillingAct activity;
	
	PaymentRegTask(syronorBillingAct activity, Context context, String url) 
	{
		super(context, url, true);
		this.activity = activity;
	}
	
	@Override
	public final void onResult(String result)
	{
		this.activity.onInappResult(result);
	}
}
