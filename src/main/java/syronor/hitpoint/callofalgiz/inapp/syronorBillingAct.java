/*
 * Runs one purchase flow as a small state machine held in state. State 0 requests a uuid from a
 * server, 1 asks the billing service whether in-app billing is supported, 2 means startPayment has
 * sent a payment report, and 3 means finished. onCreate picks the starting state from what the
 * billing store already holds, then advanceState acts on it. Server replies arrive in
 * onInappResult, which updates state and calls advanceState again. Every exit goes through
 * finishWithResult, which releases the dialogs, network task, timer and service binding, then
 * hands a result string back to the caller under the extra RESPONS.
 */
package syronor.hitpoint.callofalgiz.inapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import syronor.hitpoint.callofalgiz.R;
import syronor.hitpoint.callofalgiz.callofalgiz_android;
import syronor.hitpoint.callofalgiz.network.MessageTask;

public class syronorBillingAct extends Activity{

	/**
	 * A 32-byte id returned by the server or read back from the store; startPayment sends it as
	 * u_id.
	 */
	private String uuid;
	private BillingObserverImpl billingObserver;
	private MessageTask networkTask;
	ProgressDialog progressDialog;
	AlertDialog alertDialog;

	String itemId;
	syronorBillingService service;
	public TimeoutWatcher timeoutWatcher;
	String packageName;
	String deviceModel;
	private int state = 0;
	/**
	 * Set by onPause and by the observer before a history check; BillingObserverImpl.onCheckDone
	 * ignores results until it is true.
	 */
	boolean paused;



	/*
	 * 
	 * 自作関数
	 */

	private void releaseResources() {

		// Each resource is released only if present and then nulled, so the second call from
		// onDestroy after finishWithResult skips what is already gone. The service is not nulled,
		// but its unbind ignores a connection that is no longer bound.
		if (networkTask != null) {
			networkTask.cancelTask();
			networkTask = null;
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;

		}
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;

		}
		if (timeoutWatcher != null) {
			timeoutWatcher.stopTimer();
			timeoutWatcher = null;
		}
		if (service != null) {
			Log.i("syronorBillingService","end");
			service.unbindAndStop();
		}
	}

	private void finishWithResult(String result) {
		releaseResources();
		// State 3 matches no case in advanceState or onInappResult, so later replies cannot
		// restart the flow.
		state = 3;
		Intent intent = new Intent(getApplicationContext(),
				callofalgiz_android.class);
		intent.putExtra("RESPONS", result);

		setResult(RESULT_OK, intent);
		finish();
	}

	private void advanceState() {
		switch (state) {
		case 0: {
			String url = "http://shop.example/app/item/getuuid.php?pname="
					+ this.packageName + "&dev=" + this.deviceModel;
			Log.i("nextAct", url);
			// Any earlier request is cancelled so that only one network task is live at a time.
			if (networkTask != null) {
				networkTask.cancelTask();
				networkTask = null;
			}

			// 通信可能かを調べいく
			ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			// Without an active, connected network the flow ends at once with NOTACCESS.
			if (info != null && info.isConnected()) {
				networkTask = new UuidRequestTask(this, this, url);
				networkTask.execute(new String[] { "start" });
				return;
			}
			finishWithResult("NOTACCESS");
			return;

		}
		case 1: {

			service.checkMarketSupported();
			return;

		}
		case 2: {

		}
		}

	}


	public final void onTimeout() {
		//タイムアウトしたときk要する時間以内にサーバーから返答がなかった時
		service.setFlag(false);
		// An empty item id means this run only checked history, so a timeout is reported as NOTPAY
		// rather than TIMEOUT.
		if(itemId.equals(""))
		{
			finishWithResult("NOTPAY");
		}
		else{
			finishWithResult("TIMEOUT");
		}

	}

	public final void onInappResult(String result) {
		//サーバとの通信後にここに来る。
		Log.i("syronorInapp", result + state);

		switch (state) {
		case 0: //uuidが既に存在するかを調べる
			// A reply of exactly 32 bytes is taken as the uuid: it is stored in the service and
			// state moves to 1, so the advanceState call at the end asks whether billing is
			// supported. Any other reply ends the flow and passes the reply itself back, or
			// ACCESSERROR when it is empty.
			if (result.getBytes().length == 32) {
				//すでに存在するとき

				service.setUuid(result);
				uuid = result.toString();
				state = 1;
			} else {
				if ( result.equals("") || result == null) {

					finishWithResult("ACCESSERROR");
				} else {
					finishWithResult(result);
				}

			}
			break;
		case 1: //request発行

			Log.i("syronorInapp", "INAPP");
			break;
		case 2: //purchase-stateが飛んで来ると
			Log.i("syronorInapp", "PAYINFO");
			state = 3;
			// Only the exact reply OK clears the stored purchase data and reports RESULT.
			if (result.equals("OK")) {				
				service.resetStore();
				finishWithResult("RESULT");
			} else if ( result.equals("") || result == null) {
				finishWithResult("ACCESSERROR");
			}else{
				finishWithResult(result);

			}
			break;

		}
		// Runs after every reply; in state 1 it re-runs the support check, and after a finish
		// state 3 does nothing.
		this.advanceState();

	}

	/**
	 * Sends the stored item code, stored time, uuid and package name as u_id, item_code, time and
	 * pname. Nothing is sent when no item code is stored. The timer is stopped and state set to 2
	 * first, so the server's reply is handled by the PAYINFO branch of onInappResult.
	 */
	public final void startPayment() {
		//サーバーに課金完了したことを報告する関数
		String code = service.getItemCode();
		String time = service.getStoredProductIds();
		 String  id = uuid ;
		if (!code.equals("")) {
			
			if (timeoutWatcher != null) {
				timeoutWatcher.stopTimer();
			}
			this.state = 2;
			if (networkTask != null) {
				networkTask.cancelTask();
				networkTask = null;
			}
			
		ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			networkTask = new PaymentRegTask(this, this,
                    "http://shop.example/app/item/paymentreg.php");
           Log.i("u_id",id);
           Log.i("item_code",code);
           Log.i("time",time);

				networkTask.addParam("u_id",id);
				networkTask.addParam("item_code",code);
				networkTask.addParam("time",time);
				networkTask.addParam("pname",packageName);
			networkTask.execute(new String[] { "start" });
			return;
		} else {
			finishWithResult("NOTACCESS");
		}
		}
	}

	public final void exitWithResult(String result) {
		finishWithResult(result);

	}

	/*
	 * 以下はオーバーライド関数
	 * 
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {

		Log.i("syronorInapp", "onCreate");
		super.onCreate(savedInstanceState);

		this.state = 0;
		this.paused = false;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);

		setContentView(R.layout.billing);
		// An empty item id means no purchase is requested, and only the purchase history is
		// checked.
		itemId = getIntent().getStringExtra("SYRONOR_ITEM_ID");
		packageName = getPackageName();
		String encodedModel = "";
		try {
			// The model name is URL-encoded because it is appended to a query string; if encoding
			// fails it stays empty.
			encodedModel = URLEncoder.encode(Build.MODEL, "utf-8");

		} catch (UnsupportedEncodingException e) {
			Log.d("error", "" + e);
		}

		deviceModel = encodedModel;
		prepareBilling();

		// The service is constructed here rather than started by the system, so attach must run
		// before getUuid, because the static accessors read the store that attach creates.
		service.attach(this);
		billingObserver = new BillingObserverImpl(this);
		timeoutWatcher = new TimeoutWatcher(this);
		// Registers the observer so billing callbacks reach this activity; onStart registers it
		// again and onStop clears it.
		BillingNotifier.setLauncher(billingObserver);
		
		uuid = service.getUuid();
		
		Log.i("syronorInapp", uuid);
		// No stored uuid starts at 0 to fetch one, a uuid with no stored item code starts at 1 to
		// check support, and a stored item code selects 2.
		if ( uuid.equals("") || uuid == null) {
			Log.i("syronorInapp", "not_uuid");
			this.state = 0;
		} else {
			
			String code = service.getItemCode();
			
			if ( code.equals("") || code == null) {

				this.state = 1;
			} else {
				this.state = 2;
			}
		}
	    advanceState();
	}
	
	private void prepareBilling() {
		service = new syronorBillingService();

	}
	
	

	@Override
	protected void onDestroy() {
		Log.i("syronorInapp", "onDestroy");
		super.onDestroy();

		this.releaseResources();
		System.gc();

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is reported as not handled and super is not called; every other key is reported as
		// handled.
		case KeyEvent.KEYCODE_BACK:

			return false;

		}
		return true;
	}

	@Override
	protected void onPause() {
		Log.i("syronorInapp", "onPause");
		this.paused = true;
		super.onPause();
		if (timeoutWatcher != null) {
			timeoutWatcher.stopTimer();
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	@Override
	protected void onResume() {
		Log.i("syronorInapp", "onResume");
		super.onResume();
		if (timeoutWatcher != null) {
			// Resuming restarts the timer; if resources were already released, the activity
			// finishes with SUSPENSION.
			timeoutWatcher.startTimer(0);
		} else {
			finishWithResult("SUSPENSION");
		}
	}

	@Override
	protected void onStart() {
		Log.i("syronorInapp", "onStart");
		super.onStart();
		BillingNotifier.setLauncher(billingObserver);

	}

	@Override
	protected void onStop() {
		Log.i("syronorInapp", "onStop");
		super.onStop();
		BillingNotifier.clearLauncher();
		
	}
}
