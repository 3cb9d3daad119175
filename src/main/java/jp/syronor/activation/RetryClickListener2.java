/*
 * Dialog button handler that passes its CActivation to the static CActivation.finishActivation
 * whenever any button is clicked.
 */
package jp.syronor.activation;

import android.content.DialogInterface;

final class RetryClickListener2
implements android.content.DialogInterface.OnClickListener {
	final CActivation activity;

	public final void onClick(DialogInterface dialoginterface, int i) {
		CActivation.finishActivation(activity);
	}

	RetryClickListener2(CActivation activation) {
		super();
		activity = activation;
	}
}
