/*
 * Runnable posted for result code -40. It shows a fixed long-duration toast, and AuthResultHandler
 * finishes the activity right after posting it.
 */
package jp.syronor.activation;

import android.widget.Toast;

final class ShowSetupHintToast
implements Runnable {
	final AuthResultHandler handler;

	public final void run() {
		Toast.makeText(handler.activity, "au ID\u3068\u30d1\u30b9\u30ef\u30fc\u30c9\u306e\u8a2d\u5b9a\u3092\u884c\u3063\u3066\u4e0b\u3055\u3044", 1).show();
	}

	ShowSetupHintToast(AuthResultHandler handler1) {
		super();
		handler = handler1;
	}
}
