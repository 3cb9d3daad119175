/*
 * Runnable posted for result code -4. It shows a fixed long-duration toast, and AuthResultHandler
 * finishes the activity right after posting it.
 */
package jp.syronor.activation;

import android.widget.Toast;

final class ShowAuthFailedToast
implements Runnable {
	final AuthResultHandler handler;

	public final void run() {
		Toast.makeText(handler.activity, "\u8a8d\u8a3c\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002au ID\u3068\u30d1\u30b9\u30ef\u30fc\u30c9\u3092\u78ba\u8a8d\u3057\u3066\u304f\u3060\u3055\u3044", 1).show();
	}

	ShowAuthFailedToast(AuthResultHandler handler1) {
		super();
		handler = handler1;
	}
}
