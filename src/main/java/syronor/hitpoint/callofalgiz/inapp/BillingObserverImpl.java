/*
 * Turns billing callbacks into outcomes for the owning billing activity. Error response codes end
 * the activity with a fixed result string. A supported-billing answer either starts a purchase
 * request or a history check. A finished check either clears the shared flag or ends with an
 * error. The shared flag is read and written through static methods of syronorBillingService: it
 * is set once a request has been started and cleared on a user cancel or a successful check, so a
 * later launch checks history instead of requesting again.
 */
package syronor.hitpoint.callofalgiz.inapp;

import android.util.Log;

final class BillingObserverImpl extends syronor.hitpoint.callofalgiz.inapp.BillingObserver {
		final syronorBillingAct activity;
		public BillingObserverImpl(syronorBillingAct act) {
			super(act);
			this.activity = act;
		}

		@Override
		public final void onResult(ResponseCode paramResponseCode) {
			// RESULT_OK causes no action here. Every other code finishes the activity, and only a
			// user cancel also clears the flag, so the next launch may start a new request.
			if(paramResponseCode != ResponseCode.RESULT_OK){
				if(paramResponseCode == ResponseCode.RESULT_USER_CANCELED){
					activity.exitWithResult("BILLINGERROR_USER_CANCELED");
					 syronorBillingService.setFlag(false);
				}else if(paramResponseCode == ResponseCode.RESULT_SERVICE_UNAVAILABLE){
					activity.exitWithResult("BILLINGERROR_RESULT_SERVICE_UNAVAILABLE");
				}else if(paramResponseCode == ResponseCode.RESULT_BILLING_UNAVAILABLE){
					activity.exitWithResult("BILLINGERROR_RESULT_BILLING_UNAVAILABLE");
				}else if(paramResponseCode == ResponseCode.RESULT_ITEM_UNAVAILABLE){
					activity.exitWithResult("BILLINGERROR_RESULT_ITEM_UNAVAILABLE");
				}else if(paramResponseCode == ResponseCode.RESULT_DEVELOPER_ERROR){
					activity.exitWithResult("BILLINGERROR_RESULT_DEVELOPER_ERROR");
				}else if(paramResponseCode == ResponseCode.RESULT_ERROR){
					activity.exitWithResult("BILLINGERROR_RESULT_ERROR");
				}else{
					activity.exitWithResult("BILLINGERRORNOT_SERVER");
				}
			}
					

		}

		@Override
		public final void onCheckDone(boolean paramBoolean) {
			// Acts only once the activity has been marked paused, which onSupported does before
			// starting the history check and onPause does when the activity loses focus.
			if(activity.paused){
				if(paramBoolean){
					syronorBillingService.setFlag(false);
					Log.i("nextAct", syronorBillingService.getNotifyId());
				}else{
					activity.exitWithResult("BILLINGERROR_NOTREPUEST");				
				}
			}
		}

		@Override
		public final void onSupported(boolean supported) {
			if (supported) {
				// A new request starts only when no request is flagged and an item id was passed
				// in; otherwise the history check path is taken.
				if (!syronorBillingService.isFlagSet() && !activity.itemId.equals("") && activity.itemId != null) {
					activity.service.requestStart(activity.itemId);
					syronorBillingService.setFlag(true);
				} else {
					activity.paused = true;
				    activity.service.checkHistory();

				}
			} else {
				activity.exitWithResult("BILLINGERROR_NOTSUPPORTED");

			}
		}

		@Override
		public final void dispose() {
			
		}

		@Override
		public final void onFailure(ResponseCode paramResponseCode) {
			// Same mapping as onResult, except that every non-cancel error collapses into a single
			// result string.
			if(paramResponseCode != ResponseCode.RESULT_OK){
				if(paramResponseCode == ResponseCode.RESULT_USER_CANCELED){
					activity.exitWithResult("BILLINGERROR_USER_CANCELED");
					syronorBillingService.setFlag(false);
				}else{
					activity.exitWithResult("BILLINGERRORNOT_SERVER");
				}
			}		
		}
}
