/*
 * OK button handler for the failure dialog. It takes the Intent stored under "intent" in the
 * result map passed down from the auth callback, starts it from the activity, then finishes that
 * activity.
 */
package jp.syronor.activation;

import android.content.DialogInterface;
import android.content.Intent;

import java.util.Map;

final class OpenIntentClickListener
implements android.content.DialogInterface.OnClickListener {
	final ShowAuthFailureDialog parent;
	private final Map params;

	public final void onClick(DialogInterface dialoginterface, int i) {
		Intent intent = (Intent) params.get("intent");
		parent.handler.activity.startActivity(intent);
		parent.handler.activity.finish();
	}

	OpenIntentClickListener(ShowAuthFailureDialog showauthfailuredialog, Map map) {
		super();
		parent = showauthfailuredialog;
		params = map;
	}
}
