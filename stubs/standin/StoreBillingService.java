/*
 * Stand-in for the store's in-app billing service (the Play Store app's
 * com.android.vending.billing.IInAppBillingService, API version 3) that syronor.billing.iab.util.BillingHelper
 * binds. It is the host's billing: billing is supported, the user owns nothing, and a purchase ends unpaid
 * (the user cancels: response 1, no buy screen). Only test code may make it paid, by setting `paid`.
 */
package standin;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Shadows;

public class StoreBillingService extends IInAppBillingService.Stub {
	/** The purchases the user owns, each {purchase JSON, signature}; a buy adds to it, a consume removes. */
	public static final List<String[]> owned = new ArrayList<String[]>();
	/** Set by tests only: the signed purchase {JSON, signature} that the next buy completes with. */
	public static String[] paid;

	private final Application app;

	StoreBillingService(Application app) {
		this.app = app;
	}

	/** Makes the store's billing service bindable for the app, as the installed store would be. */
	public static void install(Application app) {
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
				new StoreBillingService(app));
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle b = new Bundle();
		if (paid == null) {
			b.putInt("RESPONSE_CODE", 1);
			return b;
		}
		owned.add(paid);
		Intent buyScreen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
				.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", paid[0]).putExtra("INAPP_DATA_SIGNATURE", paid[1]);
		paid = null;
		b.putInt("RESPONSE_CODE", 0);
		b.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0, buyScreen, PendingIntent.FLAG_IMMUTABLE));
		return b;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>(), data = new ArrayList<String>(), signatures = new ArrayList<String>();
		for (String[] p : owned) {
			skus.add(field(p[0], "productId"));
			data.add(p[0]);
			signatures.add(p[1]);
		}
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", 0);
		b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return b;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (String[] p : owned) {
			if (field(p[0], "purchaseToken").equals(purchaseToken)) {
				owned.remove(p);
				return 0;
			}
		}
		return 8; // item not owned
	}

	private static String field(String json, String name) {
		try {
			return new JSONObject(json).optString(name);
		} catch (Exception e) {
			return "";
		}
	}
}
