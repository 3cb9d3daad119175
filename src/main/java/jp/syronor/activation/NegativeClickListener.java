/*
 * Close button of GActivation's license error dialog. It sends the activity to the background
 * through the ActivityReturner without reporting, but only when ActivationManager is initialized;
 * otherwise the press does nothing.
 */
package jp.syronor.activation;

import android.content.DialogInterface;

	/**
	 * レポートを送信しないアクション
	 *
	 */
	final class NegativeClickListener implements DialogInterface.OnClickListener {
		final GActivation activity;
		
		NegativeClickListener(GActivation activity){this.activity = activity; };
		
		 /** {@inheritDoc} */
		@Override
		public final void onClick(DialogInterface dialog, int which) {
			if (ActivationManager.isInitialized()){
				ActivityReturner ar = ActivationManager.activityReturner;
				ar.finishToBackground(this.activity);	
			}
		}
	}
