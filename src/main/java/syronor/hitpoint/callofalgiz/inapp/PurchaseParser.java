/*
 * Guards purchase data with one-time nonces kept in a process-wide set. generateNonce records a
 * random nonce for a request, and parse accepts signed JSON only if its nonce is in the set,
 * building one PurchaseInfo per order and then forgetting the nonce. The set is accessed only
 * through the synchronized methods.
 */
package syronor.hitpoint.callofalgiz.inapp;

import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 購入情報の解析クラス. リクエストに付けたnonceを覚え、マーケットの署名付きデータを解析する.
 */
public final class PurchaseParser {

	private static final SecureRandom random = new SecureRandom();
	/**
	 * Shared by all callers; because a successful parse removes the nonce, each nonce is accepted
	 * at most once.
	 */
	private static final HashSet<Long> knownNonces = new HashSet<Long>();

	/**
	 * nonceの生成と登録
	 */
	public static synchronized long generateNonce() {
		long nonce = random.nextLong();
		knownNonces.add(nonce);
		return nonce;
	}

	/**
	 * nonceの削除
	 */
	public static synchronized void removeNonce(long nonce) {
		knownNonces.remove(nonce);
	}

	private static synchronized boolean isNonceKnown(long nonce) {
		return knownNonces.contains(nonce);
	}

	/**
	 * 署名付きデータの解析. nonceが不明かデータが読めなければnull.
	 */
	public static ArrayList<PurchaseInfo> parse(String signedData, String signature) {
		if (signedData == null) {
			return null;
		}
		ArrayList<PurchaseInfo> purchases = new ArrayList<PurchaseInfo>();
		long nonce;
		try {
			JSONObject json = new JSONObject(signedData);
			// A missing nonce reads as 0, so it passes only if 0 had been registered.
			nonce = json.optLong("nonce");
			if (!isNonceKnown(nonce)) {
				Log.i("PurchaseParser", "unknown nonce");
				return null;
			}
			JSONArray orders = json.optJSONArray("orders");
			// A missing orders array yields an empty list, not null.
			int count = (orders == null) ? 0 : orders.length();
			for (int i = 0; i < count; i++) {
				JSONObject order = orders.getJSONObject(i);
				purchases.add(new PurchaseInfo(
						PurchaseState.fromIndex(order.getInt("purchaseState")),
						order.getString("productId"),
						order.optString("orderId", ""),
						order.has("notificationId") ? order.getString("notificationId") : null,
						order.getLong("purchaseTime"),
						order.optString("developerPayload", null)));
			}
		} catch (JSONException e) {
			Log.i("PurchaseParser", "JSON exception: " + e);
			return null;
		}
		// The nonce is removed only after every order has parsed; on a JSON error it stays
		// registered.
		removeNonce(nonce);
		return purchases;
	}
}
