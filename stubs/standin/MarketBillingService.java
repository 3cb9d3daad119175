/*
 * Stand-in for the market's in-app billing service (version 2, "com.android.vending.billing.
 * MarketBillingService.BIND") of the SDK 7 devices that syronorBillingService binds. It answers
 * UNPAID: billing is supported, a purchase request gives a PURCHASE_INTENT whose checkout ends
 * without a purchase (the market then broadcasts RESPONSE_CODE with RESULT_USER_CANCELED), and
 * restoring transactions finds nothing. Only test code may set `paid`: the checkout then buys the
 * item and the market's IN_APP_NOTIFY / PURCHASE_STATE_CHANGED broadcasts follow. Signatures are
 * left empty: the app does not check them.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.android.vending.billing.IMarketBillingService;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MarketBillingService extends IMarketBillingService.Stub {
	static final String CHECKOUT = "standin.market.CHECKOUT";
	static final int RESULT_OK = 0;
	static final int RESULT_USER_CANCELED = 1;
	static final int RESULT_DEVELOPER_ERROR = 5;

	/** Test code only: the checkout buys the item. */
	public static boolean paid;

	private final Context context;
	private long lastRequestId;
	/** Bought orders by notification id (paid only). */
	private final Map<String, JSONObject> orders = new LinkedHashMap<String, JSONObject>();

	private MarketBillingService(Context context) {
		this.context = context;
	}

	/** Makes the stand-in the service that the market's BIND action reaches, and its checkout. */
	public static MarketBillingService install(Application app) {
		final MarketBillingService market = new MarketBillingService(app);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.MarketBillingService.BIND"),
				new ComponentName("com.android.vending", "com.android.vending.billing.MarketBillingService"),
				market);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				market.checkout(intent);
			}
		}, new IntentFilter(CHECKOUT), Context.RECEIVER_NOT_EXPORTED);
		return market;
	}

	@Override
	public Bundle sendBillingRequest(Bundle request) {
		String type = request.getString("BILLING_REQUEST");
		String pname = request.getString("PACKAGE_NAME");
		Bundle response = new Bundle();
		response.putInt("RESPONSE_CODE", RESULT_OK);
		if ("CHECK_BILLING_SUPPORTED".equals(type)) {
			return response;
		}
		long requestId = ++lastRequestId;
		response.putLong("REQUEST_ID", requestId);
		if ("REQUEST_PURCHASE".equals(type)) {
			Intent checkout = new Intent(CHECKOUT).setPackage(context.getPackageName())
					.putExtra("request_id", requestId).putExtra("ITEM_ID", request.getString("ITEM_ID"))
					.putExtra("PACKAGE_NAME", pname);
			response.putParcelable("PURCHASE_INTENT", PendingIntent.getBroadcast(context, (int) requestId,
					checkout, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		} else if ("GET_PURCHASE_INFORMATION".equals(type)) {
			JSONArray found = new JSONArray();
			for (String id : request.getStringArray("NOTIFY_IDS")) {
				if (orders.containsKey(id)) found.put(orders.get(id));
			}
			try {
				String signedData = new JSONObject().put("nonce", request.getLong("NONCE")).put("orders", found).toString();
				broadcast(pname, new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
						.putExtra("inapp_signed_data", signedData).putExtra("inapp_signature", ""));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			respond(pname, requestId, RESULT_OK);
		} else if ("CONFIRM_NOTIFICATIONS".equals(type)) {
			for (String id : request.getStringArray("NOTIFY_IDS")) orders.remove(id);
			respond(pname, requestId, RESULT_OK);
		} else if ("RESTORE_TRANSACTIONS".equals(type)) {
			// nothing was bought that could be restored
			respond(pname, requestId, RESULT_OK);
		} else {
			response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
		}
		return response;
	}

	/** The market's checkout screen: unpaid, the user leaves it without buying. */
	private void checkout(Intent intent) {
		String pname = intent.getStringExtra("PACKAGE_NAME");
		long requestId = intent.getLongExtra("request_id", -1L);
		if (!paid) {
			respond(pname, requestId, RESULT_USER_CANCELED);
			return;
		}
		String notifyId = "notify" + requestId;
		try {
			orders.put(notifyId, new JSONObject().put("notificationId", notifyId).put("orderId", "order" + requestId)
					.put("packageName", pname).put("productId", intent.getStringExtra("ITEM_ID"))
					.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		respond(pname, requestId, RESULT_OK);
		broadcast(pname, new Intent("com.android.vending.billing.IN_APP_NOTIFY").putExtra("notification_id", notifyId));
	}

	private void respond(String pname, long requestId, int code) {
		broadcast(pname, new Intent("com.android.vending.billing.RESPONSE_CODE")
				.putExtra("request_id", requestId).putExtra("response_code", code));
	}

	private void broadcast(String pname, Intent intent) {
		context.sendBroadcast(intent.setPackage(pname));
	}
}
