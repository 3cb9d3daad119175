/*
 * Stand-in for the store licence checker (Android Market licensing library) that GActivation,
 * LicenseCheckTask and LicenseQueryTask use. There is no store here to ask, so every check ends
 * "not licensed": k.a() on the main thread, where the callback shows its dialog. a() releases it.
 */
package com.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class g {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean destroyed;

	public g(Context context, r policy, String publicKey) {
	}

	public synchronized void a(final k callback) {
		if (destroyed) {
			return;
		}
		handler.post(new Runnable() {
			public void run() {
				callback.a();
			}
		});
	}

	public synchronized void a() {
		destroyed = true;
		handler.removeCallbacksAndMessages(null);
	}
}
