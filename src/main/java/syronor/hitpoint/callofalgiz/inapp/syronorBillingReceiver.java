/*
 * Forwards three billing broadcasts to syronorBillingService as explicit service intents, copying
 * their extras unchanged. A notify id becomes a GET_PURCHASE_INFORMATION request, a purchase state
 * change keeps its signed data and signature, and a response code keeps its request id and code.
 * Other actions are ignored. No work is done here beyond repackaging, so all handling happens in
 * the service's onStart.
 */
package syronor.hitpoint.callofalgiz.inapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class syronorBillingReceiver extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.i("syronorReceive", "onReceive");

		if ("com.android.vending.billing.IN_APP_NOTIFY".equals(action)) {
			Log.i("syronorReceive", "NOTIFY");
			String notifyId = intent.getStringExtra("notification_id");
			Log.i("syronorReceive", notifyId);

			Intent intentToStartUpdatingService = new Intent(
					"syronor.buy.pace.GET_PURCHASE_INFORMATION");
			// setClass makes the intent explicit, so it reaches only this app's service even
			// though it carries a custom action.
			intentToStartUpdatingService.setClass(context,
					syronorBillingService.class);
			intentToStartUpdatingService.putExtra("notification_id", notifyId);
			context.startService(intentToStartUpdatingService);

		} else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED"
				.equals(action)) {
			String signedData = intent.getStringExtra("inapp_signed_data");
			String signature = intent.getStringExtra("inapp_signature");
			Log.i("syronorReceive", "PURCHASE_STATE_CHANGED");
			Log.i("syronorReceive", "signedData = " + signedData);
			Log.i("syronorReceive", "signature" + signature);

			Intent serviceIntent = new Intent(
					"com.android.vending.billing.PURCHASE_STATE_CHANGED");
			serviceIntent.setClass(context, syronorBillingService.class);
			serviceIntent.putExtra("inapp_signed_data", signedData);
			serviceIntent.putExtra("inapp_signature", signature);
			context.startService(serviceIntent);

		} else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
			// Missing extras default to request id -1 and the ordinal of RESULT_ERROR, so an
			// incomplete broadcast is treated as an error when the service reads it.
			long requestId = intent.getLongExtra("request_id", -1L);
			int responseCode = intent.getIntExtra("response_code",
					ResponseCode.RESULT_ERROR.ordinal());

			Log.i("syronorReceive", "RESPONSE_CODE");
			Log.i("syronorReceive", "id = " + requestId);
			Log.i("syronorReceive", "code = " + responseCode);

			Intent serviceIntent = new Intent(
					"com.android.vending.billing.RESPONSE_CODE");
			serviceIntent.setClass(context, syronorBillingService.class);
			serviceIntent.putExtra("request_id", requestId);
			serviceIntent.putExtra("response_code", responseCode);
			context.startService(serviceIntent);
		}
	}

}
