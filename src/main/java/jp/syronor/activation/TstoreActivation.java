/*
 * Activity that runs the T store ARM check. onStart reads the AID meta-data value, shows a spinner
 * and starts an ArmManager with that AID; a() then reads the manager's c status. Status 1 marks
 * tstoreActivated and returns to the caller. Status 3 shows a message and schedules
 * TstoreActivationRunnable after two seconds. Any other status shows a message and sends the
 * activity to the background.
 */
package jp.syronor.activation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.skt.arm.ArmManager;
import com.skt.arm.a_2;

public class TstoreActivation extends Activity implements a_2 {

	private ProgressDialog progressDialog;

	private String aid;
	private ArmManager armManager;;
	
	@Override
	public final void a() {
		
		Log.i("DEBUG","onARMResult");
		
		if (progressDialog == null){
			Log.i("DEBUG","null!");
		}
		progressDialog.dismiss();
		Log.i("DEBUG","moving on");
		
		boolean result = false;
    	CharSequence message = null;
    	Log.i("DEBUG","moving 1");
    	Log.i("DEBUG", "netState" + Integer.toString(armManager.c));
    	// Only 1 counts as success. 3 and 20 each pick their own message, and every other value
    	// gets the generic error text.
    	switch (armManager.c) {
	    	case 1:
	    		result = true;
	    		break;
	    	case 3:
	    		message = getText(jp.syronor.activation.StringIds.armRetryMessage);
	    		break;
	    	case 20:
	    		message = getText(jp.syronor.activation.StringIds.armFailedMessage);
	    		break;
	    	default:
	    		message = getText(jp.syronor.activation.StringIds.armErrorMessage);
	    		break;
    	}
    	Log.i("DEBUG","moving 2");
		if (result) {
			Log.i("DEBUG","onARMResult - true");
			ActivationManager.getInstance().tstoreActivated = true;
			ActivityReturner ar = ActivationManager.activityReturner;
			ar.returnToCaller(this);
		} else{
			Log.i("DEBUG","onARMResult - false");
			// When no network is active or connecting, the no-network text replaces whichever
			// message the status chose, including the retry text for status 3.
			ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			boolean netisEnabled = false;
			if (cm != null) {
				NetworkInfo ni = cm.getActiveNetworkInfo();
				if (ni != null && ni.isConnectedOrConnecting()) {
					netisEnabled = true;
				}
			}
			if (!netisEnabled) {
				message = getText(jp.syronor.activation.StringIds.noNetworkMessage);
			}
			ActivationManager.getInstance().tstoreActivated = false;
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			// For status 3 the activity stays open and TstoreActivationRunnable runs after 2000
			// ms, instead of the activity leaving.
			if (armManager.c == 3) {
				new Handler().postDelayed(new TstoreActivationRunnable(this), 2000);
			} else {
				launchMain();
			}
		}
	}
	
	final void launchMain(){
		ActivityReturner ar = ActivationManager.activityReturner;
		ar.finishToBackground(this);
	}
	
	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		switch (event.getKeyCode()){
		case KeyEvent.KEYCODE_BACK :
			if (event.getAction() == KeyEvent.ACTION_DOWN){
				// Unlike GActivation, Back on ACTION_DOWN finishes this activity rather than
				// moving the task back.
				finish();
				return false;
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public void onStart() {
		Log.i("DEBUG","onStart");		
		super.onStart();
		
		PackageManager pm = getPackageManager();
		ApplicationInfo ai;
		try {
			ai = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			// This AID is the value passed to armManager.a below.
			this.aid = ai.metaData.getString("AID");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			finish();
		}
		
		
		try{
			Log.i("DEBUG","run");
			progressDialog = ProgressDialog.show(this, "Auth", "Authenticate Application");
			
			this.armManager = null;
		    
			boolean isActivated = false;
			
			// ARMライブラリのフラグを初期化
			com.skt.arm.b.a = isActivated;
			
			// Any exception while starting the check finishes the activity.
			armManager = new ArmManager(this);
			
			ArmManager.a(this);
			//アクティベーション実施
			armManager.a(aid);
		}catch(Exception e){
			Log.i("DEBUG","run exception!");
			e.printStackTrace();
			finish();
		}				
	}	
}
