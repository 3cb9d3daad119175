/*
 * Dialog button handler that clears the activation log entries, then either sends currentActivity
 * to the background through ActivationManager's returner when the manager is initialized, or
 * finishes the dialog's own activity.
 */
package jp.syronor.activation;

import android.content.DialogInterface;

final class CheckStateClickListener
implements android.content.DialogInterface.OnClickListener {
	final CActivation activity;

	public final void onClick(DialogInterface dialoginterface, int i) {
		ActivationManager.clearLogEntries();
		if (ActivationManager.isInitialized())
			ActivationManager.activityReturner.finishToBackground(activity.currentActivity);
		else
			activity.finish();
	}

	CheckStateClickListener(CActivation activation) {
		super();
		activity = activation;
	}
}
