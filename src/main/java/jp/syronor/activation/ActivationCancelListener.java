/*
 * Dialog button handler that aborts an activation. It sends the held CActivation's current
 * activity to the background through the shared ActivityReturner, if one is set, and then clears
 * ActivationManager.licensed.
 */
package jp.syronor.activation;

import android.content.DialogInterface;

/**
 * アクティベーションを中止するアクション
 *
 */
final class ActivationCancelListener implements DialogInterface.OnClickListener {
	final CActivation activation;
	
	ActivationCancelListener(CActivation activation){
		this.activation = activation;
	};
	
	 /** {@inheritDoc} */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    	if ( ActivationManager.activityReturner != null ){
    		ActivityReturner ar = ActivationManager.activityReturner;
    		ar.finishToBackground(this.activation.currentActivity);			
    	}
    	// The flag is cleared even when no ActivityReturner is registered, so every press leaves
    	// it false.
    	ActivationManager.licensed = false;
    }
}
