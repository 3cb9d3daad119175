/*
 * Runnable posted for result code -6. It shows a fixed long-duration toast, and AuthResultHandler
 * finishes the activity right after posting it.
 */
package jp.syronor.activation;

import android.widget.Toast;

final class ShowMarketUpdateRequiredToast implements Runnable {
	final AuthResultHandler handler;

	public final void run() {
		Toast.makeText(handler.activity, "au Market\u30a2\u30d7\u30ea\u306e\u30a2\u30c3\u30d7\u30c7\u30fc\u30c8\u304c\u5fc5\u8981\u3067\u3059", 1).show();
	}

	ShowMarketUpdateRequiredToast(AuthResultHandler handler1) {
		super();
		handler = handler1;
	}
}
