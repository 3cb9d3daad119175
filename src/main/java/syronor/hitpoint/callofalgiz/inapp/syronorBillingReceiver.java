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

			Intent localIntent = new Intent(
					"com.android.vending.billing.PURCHASE_STATE_CHANGED");
			localIntent.setClass(context, syronorBillingService.class);
			localIntent.putExtra("inapp_signed_data", signedData);
			localIntent.putExtra("inapp_signature", signature);
			context.startService(localIntent);

		} else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
			long idInt = intent.getLongExtra("request_id", -1L);
			int resEnum = intent.getIntExtra("response_code",
					ResponseCode.RESULT_ERROR.ordinal());

			Log.i("syronorReceive", "RESPONSE_CODE");
			Log.i("syronorReceive", "id = " + idInt);
			Log.i("syronorReceive", "code = " + resEnum);

			Intent localIntent = new Intent(
					"com.android.vending.billing.RESPONSE_CODE");
			localIntent.setClass(context, syronorBillingService.class);
			localIntent.putExtra("request_id", idInt);
			localIntent.putExtra("response_code", resEnum);
			context.startService(localIntent);
		}
	}

}
