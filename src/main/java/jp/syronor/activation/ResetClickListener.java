/*
 * Dialog button handler that ends the held CActivation by passing it to the static
 * CActivation.finishActivation, whatever button index is passed.
 */
package jp.syronor.activation;

import android.content.DialogInterface;

final class ResetClickListener implements DialogInterface.OnClickListener {
	final CActivation activation;
	
	ResetClickListener(CActivation activation){this.activation = activation; };
	
	/** {@inheritDoc} */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		CActivation.finishActivation(activation);
	}
}
