/*
 * Holds the static billing state shared by the activity, the observer and the receiver: a
 * BillingStore, the bound market service interface and one pending request. The activity calls
 * attach to create the store, then starts the support check, a purchase request or a history check
 * through helper objects. When the market binding connects, onServiceConnected runs the pending
 * request. Broadcasts forwarded by syronorBillingReceiver arrive in onStart, which records new
 * purchases in the store, confirms their notifications and passes error codes to BillingNotifier,
 * then unbinds and stops.
 */
package syronor.hitpoint.callofalgiz.inapp;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import java.util.ArrayList;
import java.util.Calendar;

public class syronorBillingService extends Service implements ServiceConnection {
	/**
	 * Static, so every instance and the static accessors share one store; it is null until attach
	 * or a purchase broadcast creates it.
	 */
	private static BillingStore store;
	static IMarketBillingService marketService;
	/**
	 * Holds at most one request waiting for the binding; it is cleared after it runs successfully.
	 */
	static PendingRequest pendingRequest = null;
	
	
	public static String getUuid() {
		return syronorBillingService.store.getUuid();
	}

	public static void setFlag(boolean flag) {
		syronorBillingService.store.setFlag(flag);
	}
	
	public static boolean isFlagSet(){
		return store.prefs.getBoolean("SYRONOR_FALG", false);
	}
	public static String getItemCode() {
		return syronorBillingService.store.getBackup();
	}

	public static String getNotifyId() {
		return store.prefs.getString("SYRONOR_NOTIFY", "");

	}

	public static String getStoredProductIds() {
		return syronorBillingService.store.getDay();
	}

	public static void resetStore() {
		syronorBillingService.store.clearData();
	}

	public static void setUuid(String uuid) {
		syronorBillingService.store.setUuid(uuid);
	}

	static void handleRemoteException() {
		marketService = null;
	}

	private boolean confirmNotifications(String[] ids) {
		Log.i("syronorBillingService", "confirmNotifications");
		return new NotificationConfirmer(this, ids).tryRun();
	}

	final boolean bindMarketService() {

		Intent intent = new Intent(
				"com.android.vending.billing.MarketBillingService.BIND");

		// Binding is asynchronous, and the connection arrives later in onServiceConnected.
		if (!bindService(intent, this, Context.BIND_AUTO_CREATE))
			return false;

		return true;
	}

	public final void attach(Context context) {
		// Gives this service, which the activity built itself, the activity's context, so that
		// bindService and unbindService work without the system having started it.
		attachBaseContext(context);
		this.store = new BillingStore(context, context.getPackageName());

	}

	
	public final boolean requestStart(String itemId) {
		Log.i("syronorBillingService", "requestStart");
		return new RequestStarter(this, itemId).tryRun();

	}


public final boolean checkMarketSupported(){
	Log.i("syronorBillingService", "syronor_MarketSuppoted");
	return new MarketSupportChecker(this).tryRun();
	
}

public final boolean checkHistory() {
	Log.i("syronorBillingService", "historrychack");
	return new HistoryChecker(this).tryRun(); 
	
}

	public void onStart(Intent paramIntent, int paramInt) {

		String sku = null;
		String action = paramIntent.getAction();
		if ("syronor.buy.pace.GET_PURCHASE_INFORMATION".equals(action)) {

			String notifyId = paramIntent.getStringExtra("notification_id");
			String[] notifyIds = new String[] { notifyId };
			Log.i("syronorBillingService", "requestPureInfoGet");
			new PurchaseInfoRequest(this, notifyIds).tryRun();
		} else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED"
				.equals(action)) {
			String signedData = paramIntent.getStringExtra("inapp_signed_data");
			String sign = paramIntent.getStringExtra("inapp_signature");
			// When the system starts the service from a broadcast, attach may never have run, so
			// the store is created here from this service's own context.
			if (this.store == null) {
				String pacName = getPackageName();
				this.store = new BillingStore(this, pacName);

				Log.i("pur_pacName", pacName);
			}
			ArrayList purchases = PurchaseParser.parse(signedData, sign);
			if (purchases != null) {
				ArrayList localArrayList = new ArrayList();
				Log.i("syronorBillingService", "purchaseStateChanged");
				String storedId = store.getOldNotify();
				// Every non-null token goes into the confirmation list, but a purchased item is
				// saved only when its token is not already in the stored notify string, so a
				// repeated broadcast does not record the same purchase twice.
				for (PurchaseInfo purchaseState : (ArrayList<PurchaseInfo>) purchases) {
					if (purchaseState.purchaseToken != null) {
						localArrayList.add(purchaseState.purchaseToken);
					}

					if (purchaseState.state == PurchaseState.PURCHASED) {
						if (storedId.indexOf(purchaseState.purchaseToken) == -1) {
							sku = purchaseState.sku;
							long time = purchaseState.purchaseTime;
							
							// purchaseTime in milliseconds is formatted in the default time zone
							// as year-month-day hour:minute:second. Month index 2 becomes 03 after
							// the plus one, and 5 seconds becomes 05.
							Calendar calendar = Calendar.getInstance();
							calendar.setTimeInMillis(time);

							int year = calendar.get(Calendar.YEAR);
							int month = 1 + calendar.get(Calendar.MONTH);
							int day = calendar.get(Calendar.DAY_OF_MONTH);
							int hour = calendar.get(Calendar.HOUR_OF_DAY);
							int minute = calendar.get(Calendar.MINUTE);
							int seconds = calendar.get(Calendar.SECOND);
							
							String long_date  =year+ "-";
							long_date += twoDigits(month) +"-";
							long_date += twoDigits(day) +" ";
							long_date += twoDigits(hour) + ":";
							long_date += twoDigits(minute) + ":";
							long_date += twoDigits(seconds);
							Log.i("syronor_Service","long_date = "+long_date);
							store.saveData(sku, long_date, purchaseState.purchaseToken);
						}
					}
				}
				// Notifications are confirmed only when at least one token was collected.
				if (!localArrayList.isEmpty())
					confirmNotifications((String[]) localArrayList
							.toArray(new String[localArrayList.size()]));
			}

		} else if ("syronor.buy.pace.CONFIRM_NOTIFICATION".equals(action)) {
			String[] notifyIds = paramIntent
					.getStringArrayExtra("notification_id");
			confirmNotifications(notifyIds);

		} else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
			int responseCodeIndex = paramIntent.getIntExtra("response_code",
					ResponseCode.RESULT_ERROR.ordinal());
			ResponseCode responseCode = ResponseCode.fromIndex(responseCodeIndex);
			// Only failures are passed to the observer; RESULT_OK is dropped here.
			if (responseCode != ResponseCode.RESULT_OK) {
				BillingNotifier.notifyResult(responseCode);

			}
		} 

		Log.i("syronorBillingService", "Service");
		// Each start command ends by unbinding and stopping this instance.
		unbindAndStop();

	}

	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		// The interface is kept once created, so a reconnect reuses the first one.
		if (this.marketService == null) {
			this.marketService = IMarketBillingService.Stub.asInterface(service);
		}
		
		 // A pending request that runs is cleared; one that fails triggers another bind and stays
		 // pending for the next connection.
		 if ((this.pendingRequest == null) || (this.pendingRequest.execute())){
			 this.pendingRequest = null;
		 }else{
	     bindMarketService();
		 }

	}

	public void onServiceDisconnected(ComponentName name) {
		Log.i("syronorBillingService", "ServiceCut");
		this.marketService = null;

	}

	public final void unbindAndStop() {
		try {
			Log.i("syronorBillingService", "unbind");
			// unbindService throws IllegalArgumentException when this connection is not bound;
			// that case is ignored so that stopSelf still runs.
			this.unbindService(this);
		} catch (IllegalArgumentException e) {
		}

		stopSelf();
	}
	private static String twoDigits(int n) {
	    // Pads 0 to 9 with a leading zero: 7 gives 07, and 12 stays 12.
	    return (n<=9) ? ("0"+n) : String.valueOf(n);
	}
}
