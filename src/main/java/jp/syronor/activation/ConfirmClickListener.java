/*
 * Dialog button handler that asks ActivationManager to send its report on every press, whatever
 * dialog or button index is passed.
 */
package jp.syronor.activation;

import android.content.DialogInterface;

/**
 * 報告を行うアクション
 *
 */
final class ConfirmClickListener implements DialogInterface.OnClickListener {
	final CActivation activation;
	
	ConfirmClickListener(CActivation activation) { this.activation = activation; }
	
	 /** {@inheritDoc} */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		ActivationManager.sendReport();
	}
}
