/*
 * Dialog button handler that calls startActivation on the CActivation it was built with, whichever
 * button index is passed.
 */
package jp.syronor.activation;

import android.content.DialogInterface;

final class InvokeClickListener
implements android.content.DialogInterface.OnClickListener {
	final CActivation activity;

	public final void onClick(DialogInterface dialoginterface, int i) {
		activity.startActivation();
	}

	InvokeClickListener(CActivation activation) {
		super();
		activity = activation;
	}
}
