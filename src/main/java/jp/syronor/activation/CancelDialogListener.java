/*
 * Dialog click handler that finishes the YActivation it was built with, whichever button was
 * pressed.
 */
package jp.syronor.activation;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
	final YActivation activity;

	CancelDialogListener(YActivation activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
