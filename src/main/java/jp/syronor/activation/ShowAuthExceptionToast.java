/*
 * Runnable posted by AuthResultHandler when handling a result throws. It shows a fixed
 * long-duration toast, while the handler itself finishes the activity.
 */
package jp.syronor.activation;

import android.widget.Toast;

final class ShowAuthExceptionToast
implements Runnable {
	final AuthResultHandler handler;

	public final void run() {
		Toast.makeText(handler.activity, "\u8a8d\u8a3c\u3067\u4e0d\u660e\u306a\u4f8b\u5916\u304c\u767a\u751f\u3057\u307e\u3057\u305f", 1).show();
	}

	ShowAuthExceptionToast(AuthResultHandler handler1) {
		super();
		handler = handler1;
	}
}
