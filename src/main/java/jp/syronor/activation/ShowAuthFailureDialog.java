/*
 * Runnable posted for result code -93. It builds an alert dialog on the handler's activity with a
 * single OK button, and forwards the result map to OpenIntentClickListener, which starts the
 * Intent stored in it.
 */
package jp.syronor.activation;

import java.util.Map;

final class ShowAuthFailureDialog
implements Runnable {
	final AuthResultHandler handler;
	private final Map params;

	public final void run() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(handler.activity);
		builder.setTitle("\u8a8d\u8a3c\u5931\u6557");
		// Because the dialog is not cancelable, Back cannot dismiss it and OK is the only way out.
		builder.setCancelable(false);
		builder.setMessage("au ID\u306e\u8a2d\u5b9a\u304c\u7121\u52b9\u306b\u306a\u3063\u3066\u3044\u307e\u3059\u3002\u7d9a\u3051\u308b\u306b\u306fau ID\u3092\u6709\u52b9\u306b\u3057\u3066\u4e0b\u3055\u3044");
		builder.setPositiveButton("OK", new OpenIntentClickListener(this, params));
		builder.show();
	}

	ShowAuthFailureDialog(AuthResultHandler handler1, Map map) {
		super();
		handler = handler1;
		params = map;
	}
}
