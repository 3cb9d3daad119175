/*
 * Activity that runs the Google license check behind a spinner the user cannot cancel. onCreate
 * first tests the app signature, letting debuggable builds through, and then starts
 * LicenseCheckTask, which chains LicenseQueryTask. LicenseCallback then either calls startGame,
 * handing control back through ActivationManager.activityReturner, or shows the error dialog. The
 * result is cached in the private "syronorPref" preferences under GOOGLE_ACTIVATION_IS_OK, as the
 * DeviceInfo.echo form of TRUE or FALSE. onPause cancels both tasks and dismisses the spinner.
 */
package jp.syronor.activation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

public final class GActivation extends Activity {

	public android.app.ProgressDialog progressDialog;
	private Handler handler;
	com.android.vending.licensing.g licenseChecker ;
	com.android.vending.licensing.k licenseCallback;
	private AsyncTask checkTask;
	AsyncTask activationTask;
	
	public static final synchronized void saveNotActivated(Context context){
		SharedPreferences.Editor editor = context.getSharedPreferences("syronorPref", Context.MODE_PRIVATE).edit();
		editor.putString("GOOGLE_ACTIVATION_IS_OK",DeviceInfo.echo("FALSE"));
		editor.commit();
	}
	
	/**
	 * Returns true only when a stored value exists and DeviceInfo.echoString turns it back into
	 * exactly TRUE. A missing key, FALSE or any other decoded text gives false.
	 */
	public static final synchronized boolean isActivated(Context context){
		boolean isActivated = false;
		SharedPreferences sp = context.getSharedPreferences("syronorPref", Context.MODE_PRIVATE);
		String enc = sp.getString("GOOGLE_ACTIVATION_IS_OK",null);
		if ( enc != null && DeviceInfo.echoString(enc).equals("TRUE")) isActivated = true;
		return isActivated;
	}
	
	final void startGame(){
		ActivityReturner ar = ActivationManager.activityReturner;
		ar.returnToCaller(this);
	}
	
	
	/**
	 * Stores the TRUE marker the same way saveNotActivated stores FALSE, with a blocking commit.
	 * It always returns 0.
	 */
	static final synchronized long saveActivated(Context context){
		
		SharedPreferences.Editor editor = context.getSharedPreferences("syronorPref", Context.MODE_PRIVATE).edit();
		editor.putString("GOOGLE_ACTIVATION_IS_OK",DeviceInfo.echo("TRUE"));
		editor.commit();
		Log.e("認証","認証に成功したのでセーブを保存");
		return 0;
	}
	
	/**
	 * 認証エラー時のダイアログ表示
	 */
	public final void showErrorDialog(){
		// In Both mode no dialog is shown and the failure goes to
		// ActivationManager.launchActivation. Otherwise dialog id 0 from onCreateDialog is opened.
		if (ActivationManager.getMode() == ActivationMode.Both){
			ActivationManager.getInstance().launchActivation();
			
		} else {		
			ActivityReturner ar = ActivationManager.activityReturner;
			showDialog(0);
		}
	}
	
	/**
	 * Lets the cached preference pick the path. The same value is written back (TRUE or FALSE)
	 * before startGame or showErrorDialog runs.
	 */
	public final void handleActivationState(){
		
		
		boolean satisfied = isActivated(this.getApplicationContext());
		if (satisfied){
			saveActivated(this);
			ActivityReturner ar = ActivationManager.activityReturner;
			startGame();
		} else {
			saveNotActivated(this);
			ActivityReturner ar = ActivationManager.activityReturner;
			showErrorDialog();
		}
	}
	
	@Override
	public final boolean dispatchKeyEvent(final KeyEvent event) {
		// On ACTION_DOWN, Back moves the whole task to the background instead of finishing this
		// activity, and the event is reported as unhandled. ACTION_UP is consumed, and other keys
		// use the default dispatch.
		switch (event.getKeyCode()){
		case KeyEvent.KEYCODE_BACK :
			if (event.getAction() == KeyEvent.ACTION_DOWN){
				this.moveTaskToBack(true);
				return false;
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
    public final void onCreate(final Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(android.view.Window.FEATURE_INDETERMINATE_PROGRESS);
		handler = new Handler();
		progressDialog = new android.app.ProgressDialog(this);
		progressDialog.setTitle("License Check");
		progressDialog.setMessage(getString(StringIds.licenseCheckingMessage));
		progressDialog.setIndeterminate(false);
		progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);// Continue without cancel.
		progressDialog.show();
		
		
		Log.w("GActivation" + ActivationManager.getMode(),"toastは出しますか？");
		if (ActivationManager.getMode() != ActivationMode.Both ){
			Toast.makeText(this, "Now starting app...",Toast.LENGTH_SHORT).show();
		} 
		
		//署名チェック。デバッグ可能な場合は通す
		if (!DeviceInfo.isSignatureValid(this) && DeviceInfo.isDebuggable(this.getApplicationContext())==false ) {
			Log.w("GActivation","署名が間違っています！！！！");
			ActivationManager.addLogEntry(new ErrorBuilder().getSelf().setCode(111).setDetail("署名エラー"));
			this.showErrorDialog();
		} else {
			Log.v("GActivation","署名は問題ないです。"+ (DeviceInfo.isDebuggable(this.getApplicationContext())?"デバッグモードで起動中。":""));
			checkTask = new LicenseCheckTask(this);
			checkTask.execute((Void)null);
		}
	}
	
	@Override
    protected final Dialog onCreateDialog(final int id) {
        // Id 0 is the license error dialog with report and close buttons. It cannot be cancelled,
        // so one of the two buttons must be pressed. Ids 1 to 3 only run actions and return null.
        switch(id) {
        case 0:
            return new AlertDialog.Builder(GActivation.this)
            .setTitle(StringIds.licenseErrorTitle)
            .setMessage(StringIds.licenseErrorMessage)
            .setPositiveButton(StringIds.reportButton, new PositiveClickListener(this) )
            .setNegativeButton(StringIds.closeButton, new NegativeClickListener(this))
            .setCancelable(false)
            .create();
        // 1〜3は後続のcaseへフォールスルーする
        case 1:
            startGame();
        case 2:
            startGame();
        case 3:
            showErrorDialog();
        }
        return null;
    }
	
	@Override
    protected final void onDestroy(){
		if (licenseChecker != null) licenseChecker.a(); 
        super.onDestroy();
    }
	
	@Override
	protected final void onPause(){
		// Each task is cancelled, with thread interruption only when the activity is finishing,
		// and its reference is dropped. The spinner is dismissed so it does not outlive the pause.
		if (activationTask != null)activationTask.cancel(this.isFinishing());
		activationTask = null;
		if (checkTask != null) checkTask.cancel(this.isFinishing());
		checkTask = null;
		if (progressDialog != null) progressDialog.dismiss();
		super.onPause();
	}
}
