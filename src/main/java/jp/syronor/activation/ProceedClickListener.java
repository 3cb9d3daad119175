/*
 * Dialog button handler that passes currentActivity to
 * ActivationManager.activityReturner.finishToBackground. It neither clears log entries nor checks
 * initialization first.
 */
package jp.syronor.activation;

import android.content.DialogInterface;

final class ProceedClickListener implements android.content.DialogInterface.OnClickListener {
	final CActivation activity;
	public final void onClick(DialogInterface dialoginterface, int i) {
		ActivationManager.activityReturner.finishToBackground(activity.currentActivity);
	}

	ProceedClickListener(CActivation activation) {
		super();
		activity = activation;
	}


}
