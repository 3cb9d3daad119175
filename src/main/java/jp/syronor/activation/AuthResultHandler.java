/*
 * Turns the numeric result of a license check, delivered through ResultCallback, into a UI
 * reaction on the owning AuspActivation. Each reaction is a small Runnable posted to the
 * activity's handler, so dialogs and toasts run on that handler's thread. For several codes the
 * activity is finished right after posting. Code 0 leads to activation only when the result map
 * reports apassStatus 1.
 */
package jp.syronor.activation;

import android.util.Log;

import com.market.app.auth.client.ResultCallback;

import java.util.Map;

final class AuthResultHandler implements ResultCallback {
	final AuspActivation activity;
	
	@Override
	@SuppressWarnings("rawtypes")
	public final void onResult(int i, final Map authParam) {
		int j = 0;
		// Logs the raw code before branching, so codes with no case of their own still show up in
		// the log.
		Log.d("AuspActivation", (new StringBuilder("\u30e9\u30a4\u30bb\u30f3\u30b9\u8a8d\u8a3c\u7d50\u679c\u3000\u30b3\u30fc\u30c9\uff1d")).append(i).toString());
		try {
			switch (i) {
			default:
				// Any code without a case below, for example 5 or -10, gets the generic error
				// toast and the activity is finished.
				activity.handler.post(new ShowAuthErrorToast(this));
				activity.finish();
				break;

			case 0:
				// A null map leaves j at 0 and takes the dialog 1 path; a missing or non-Integer
				// apassStatus throws and ends in the catch block.
				if (authParam != null)
					j = ((Integer) authParam.get("apassStatus")).intValue();
				if (1 == j) {
					AuspActivation.markAuthenticated(activity.getApplicationContext());
					Log.d("AuspActivation", "\u30b9\u30de\u30fc\u30c8\u30d1\u30b9\u52a0\u5165\u6e08\u307f");
					AuspActivation.handleActivation(activity);
				} else {
					activity.handler.post(new ShowDialog1Task(this));
				}
				break;

			case -1: 
				activity.handler.post(new ShowDialogMinus1Task(this));
				break;

			case -2: 
				activity.handler.post(new ShowDialogMinus2Task(this));
				break;

			case -3: 
				activity.handler.post(new ShowDialogMinus3Task(this));
				break;

			case -40: 
				activity.handler.post(new ShowSetupHintToast(this));
				activity.finish();
				break;

			case -4: 
				activity.handler.post(new ShowAuthFailedToast(this));
				activity.finish();
				break;

			case -5: 
				activity.handler.post(new ShowMarketUpdatingToast(this));
				break;

			case -6: 
				activity.handler.post(new ShowMarketUpdateRequiredToast(this));
				activity.finish();
				break;

			case -7:
				activity.handler.post(new ShowDialogMinus7Task(this));
				break;

			case -8: 
				activity.handler.post(new ShowInvalidInputToast(this));
				activity.finish();
				break;

			case -9: 
				activity.handler.post(new ShowDialogMinus9Task(this));
				activity.finish();
				break;

			case -93: 
				activity.handler.post(new ShowAuthFailureDialog(this, authParam));
				break;

			case -98: 
				activity.handler.post(new ShowDialog98Task(this));
				break;

			case -99: 
				activity.handler.post(new ShowDialog99Task(this));
				break;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			activity.handler.post(new ShowAuthExceptionToast(this));
			activity.finish();
		}
	}
	
	AuthResultHandler(AuspActivation activation1) {
		super();
		activity = activation1;
	}
}
