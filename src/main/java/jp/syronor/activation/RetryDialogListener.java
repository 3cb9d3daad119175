/*
 * Dialog click handler that calls a on the YActivation's deliverer, passing that activity's
 * canonical class name.
 */
package jp.syronor.activation;

import android.content.DialogInterface;

final class RetryDialogListener implements DialogInterface.OnClickListener {
	final YActivation activity;

	RetryDialogListener(YActivation activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.deliverer.a(activity.getClass()
				.getCanonicalName());
	}
}
