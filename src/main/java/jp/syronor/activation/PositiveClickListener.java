/*
 * Report button of GActivation's license error dialog. The report is always sent. Then, only when
 * ActivationManager is initialized, the activity goes to the background through the
 * ActivityReturner.
 */
package jp.syronor.activation;

import android.content.DialogInterface;

	/**
	 * レポートを送信するアクション
	 *
	 */
	final class PositiveClickListener implements DialogInterface.OnClickListener {
		final GActivation activity;
		
		PositiveClickListener(GActivation activity) {this.activity = activity; }
		
		 /** {@inheritDoc} */
		@Override
		public final void onClick(DialogInterface dialog, int which) {
			ActivationManager.sendReport();
			if (ActivationManager.isInitialized()){
				ActivityReturner ar = ActivationManager.activityReturner;
				ar.finishToBackground(this.activity);	
			}
		}
	}
