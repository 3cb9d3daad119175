/*
 * Dialog button handler that ends the whole process with exit status 0, not just the activity,
 * whichever button index is passed.
 */
package jp.syronor.activation;

import android.content.DialogInterface;

final class ExitClickListener implements DialogInterface.OnClickListener {

	final AuspActivation activity;
	
	public final void onClick(DialogInterface dialoginterface, int i) {
		System.exit(0);
	}
	
	ExitClickListener(AuspActivation activation1) {
		super();
		activity = activation1;
	}
}
