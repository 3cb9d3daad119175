/*
 * Runnable posted for result code -5. It shows a long-duration toast and then the activity's
 * dialog -5, and for this code the activity is not finished.
 */
package jp.syronor.activation;

import android.widget.Toast;

final class ShowMarketUpdatingToast
implements Runnable {
	final AuthResultHandler handler;

	public final void run() {
		Toast.makeText(handler.activity, "au Market\u30a2\u30d7\u30ea\u304c\u73fe\u5728\u30a2\u30c3\u30d7\u30c7\u30fc\u30c8\u4e2d\u3067\u3059", 1).show();
		handler.activity.showDialog(-5);
	}

	ShowMarketUpdatingToast(AuthResultHandler handler1) {
		super();
		handler = handler1;
	}
}
