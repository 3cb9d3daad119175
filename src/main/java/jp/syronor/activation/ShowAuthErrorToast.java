/*
 * Runnable posted by AuthResultHandler for result codes that have no case of their own. It shows a
 * fixed long-duration toast on the handler's activity.
 */
package jp.syronor.activation;

import android.widget.Toast;

final class ShowAuthErrorToast
implements Runnable {
	final AuthResultHandler handler;

	public final void run() {
		Toast.makeText(handler.activity, "\u8a8d\u8a3c\u3067\u4e0d\u660e\u306a\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f", 1).show();
	}

	ShowAuthErrorToast(AuthResultHandler handler1) {
		super();
		handler = handler1;
	}
}
