/*
 * Dialog button handler that reopens the purchase dialog on the held CActivation each time it is
 * pressed.
 */
package jp.syronor.activation;

import android.content.DialogInterface;

final class RetryClickListener implements DialogInterface.OnClickListener {
	final CActivation activation;
	
	RetryClickListener(CActivation activation) {this.activation = activation;}
	
	/** {@inheritDoc} */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activation.showPurchaseDialog();
	}
}
