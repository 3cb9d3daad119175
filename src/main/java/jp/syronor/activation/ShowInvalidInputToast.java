/*
 * Runnable posted for result code -8. It shows a fixed long-duration toast, and AuthResultHandler
 * finishes the activity right after posting it.
 */
package jp.syronor.activation;

import android.widget.Toast;

final class ShowInvalidInputToast
implements Runnable {
	final AuthResultHandler handler;

	public final void run() {
		Toast.makeText(handler.activity, "\u30a2\u30d7\u30ea\u3067\u4e0d\u660e\u306a\u5165\u529b\u5024\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f", 1).show();
	}

	ShowInvalidInputToast(AuthResultHandler handler1) {
		super();
		handler = handler1;
	}
}
