/*
 * Runs a per-device license activation as an Activity. On each resume, a launch whose action is
 * not VIEW shows an activation prompt, and a VIEW launch runs startActivation. startActivation
 * reads the app ID, endpoint URLs and debug values from manifest metadata. It then either opens
 * the browser to collect user data, or parses the URI the browser returned and passes a query
 * built from it and the device identifiers to CodeFetchTask. handleResponse reads a server reply
 * of the form code:crc, stores the activation in shared preferences on success, and otherwise logs
 * error entries and shows the purchase dialog. State is shared through the static crc and
 * browserUrl fields and through ActivationManager's licensed flag and log entries.
 */
package jp.syronor.activation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Proxy;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class CActivation extends Activity {

	/**
	 * Static, so every instance and isActivated share one value. It is set from debugCRC metadata,
	 * from a server reply, or from the stored preference; zero or less counts as no CRC.
	 */
	private static long crc = 0;

	final void startActivation() {


		String action = null;
		
		Intent intent = null;
		Uri uri = null;
		try {
			// With no network nothing else can run, so this logs fatal code 305 and shows dialog
			// 3.
			if (!DeviceInfo.isNetworkConnected(getApplicationContext())) {
				ActivationManager
						.addLogEntry((new ErrorBuilder()).setCode(305)
								.setTitle("3Gアクセス").setDetail(getString(StringIds.noNetworkMessage))
								.setFatal(true));
				showDialog(3);
				return;
			}
			PackageManager pm = getPackageManager();
			ApplicationInfo appInfo;
			appInfo = pm.getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			// If the manifest has no metadata bundle, the NullPointerException lands in the
			// generic catch and the fields stay null. The finally block then supplies the default
			// URLs.
			this.appId = appInfo.metaData.getString("appID");
			this.accessUrl = appInfo.metaData.getString("accessURL");
			this.browserUrl = appInfo.metaData.getString("browserURL");
			this.debugFlag = appInfo.metaData.getString("debug");

			if ( appInfo.metaData.getString("debugCRC") != null ) { //デバッグ用のCRC値があったか調べる 

				// Long.decode accepts decimal, 0x-prefixed hex or 0-prefixed octal. A malformed
				// value throws NumberFormatException, which is swallowed; the fields read above
				// are already set, since debugCRC is read last.
				this.crc = Long.decode(appInfo.metaData.getString("debugCRC"));
				
			}
		} catch (NumberFormatException e) {

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (browserUrl == null) {
				browserUrl = "http://portal.example/link/cookieget.php?app_code=";
			} else if (browserUrl.equals("")) {
				browserUrl = "http://portal.example/link/cookieget.php?app_code=";
			}
			if (accessUrl == null) {
				accessUrl = "http://portal.example/link/certify.php?app_code=";
			} else if (accessUrl.equals("")) {
				accessUrl = "http://portal.example/link/certify.php?app_code=";
			}
		}
		
		intent = getIntent();
		action = intent.getAction();

		String token = intent.getStringExtra("ACTIVATION");

		// The sentinel survives when the debug metadata is absent or not numeric, because
		// parseInt(null) also throws NumberFormatException. Any numeric debug value replaces it.
		int debug = -1320923751; //マジックナンバー
		try{
			debug = Integer.parseInt(this.debugFlag);
		
		}catch(NumberFormatException e){
		}
		
		// A numeric debug flag forces the parse branch even for a MAIN launch. For example, debug
		// "1" gives debug 1, so the else branch runs and getData() is read.
		if (!Intent.ACTION_VIEW.equals(action) && debug == -1320923751) {

			if (Intent.ACTION_MAIN.equals(action)) {

				final AlertDialog.Builder b = new AlertDialog.Builder(this);
				b.setTitle("起動方法が正しくありません").setMessage("エラーコード：なし")
						.show();
				showPurchaseDialog();

			} else {
				// Only the presence of the ACTIVATION extra is checked, not its value.
				if (token != null) {

					// If the IMSI or the device ID is null, the method falls through and ends
					// without any dialog or log entry.
					if (DeviceInfo.getImsi(this) != null) {
						if (DeviceInfo.getDeviceId2(this) != null) {
							final boolean a= isActivated(this);
							if(!a){
								
								// The current time is appended as stime, so each browser URL
								// differs.
								uri = Uri.parse(browserUrl + appId+"&stime="+(System.currentTimeMillis()));
		
								intent = new Intent(Intent.ACTION_VIEW, uri);
									
								intent.setFlags(0x40000000);
								
								startActivity(intent);
								return;		
								
							}else{
								//二重認証ボタン
								final CActivation me = this;
								// Already activated, so no browser round trip is needed; the OK
								// button is handled by RetryClickListener2.
								AlertDialog.Builder b = new AlertDialog.Builder(me)
								.setTitle("認証済みです").setPositiveButton("OK", new RetryClickListener2(me))
								.setMessage("認証の必要はありません");
								b.show();
								return;
							}	
						}
					}
				} else {
					Log.e("Sample Activation Container", "認証で不明なエラーで落ちました。");
					showPurchaseDialog();
					return;
	
				}
			}
		} else { //認証なので
			try {

				// When there is no data URI, uri.toString() throws, and the outer catch only logs
				// it, so no request is sent.
				uri = intent.getData();
					
				String[] vars = uri.toString().split("&");

				String deviceName = "";
				String osVersion = "";
				String carrier = "";

				try {
						// With fewer than four parts, the index exception is logged as non-fatal
						// 302. Fields assigned before the failure keep their values, the rest stay
						// empty, and the request below is still sent.
						userId = vars[0].split("=")[1];
						deviceName = vars[1].split("=")[1];
						osVersion = vars[2].split("=")[1];
						carrier = vars[3].split("=")[1];
						// The server's "NO DATA" marker is rewritten without a space before it
						// goes into the query string, and a fatal 301 (no cookie) is logged.
						if(userId.equals("NO DATA")){
							userId = "NODATA";
							if(ActivationManager.isInitialized()){
								
								ActivationManager.addLogEntry((new ErrorBuilder()).setCode(301)
										.setTitle("クッキーがありません").setDetail(getString(StringIds.noCookieMessage))
										.setFatal(true));
							}
						}
						
				} catch (Exception e) {

					if(ActivationManager.isInitialized()){
						ActivationManager.addLogEntry((new ErrorBuilder()).setCode(302)
								.setTitle("フォーマットエラー")
								.setFatal(false));
					}
				}

				String path = accessUrl + appId + "&u_id=" + userId + "&si="
						+ DeviceInfo.getImsi(this) + "&ei="
						+ DeviceInfo.getDeviceId2(this) + "&device_name="
						+ deviceName + "&os_version=" + osVersion + "&carrier="
						+ carrier;
				// CodeFetchTask carries out the request and the response handling.
				new CodeFetchTask(this, path).execute();
			} catch (Exception e) {
				Log.e("デバッグ実行、もしくは致命的なエラー", e.toString()); 
			}
		}

	}

	// Clears the licensed flag and hands the activity back to the returner.
	static void finishActivation(CActivation activation) {
		ActivationManager.licensed = false;
		ActivationManager.activityReturner.returnToCaller(activation);
	}

	/**
	 * Returns true only when the stored echo of the device ID matches the current one, the stored
	 * CRC is positive and the stored OK flag is true. With network, the stored IMSI echo must also
	 * match. As a side effect, it overwrites the static crc with the stored value whenever the
	 * identifiers match. Any exception yields false.
	 */
	public static boolean isActivated(Context context) {

		boolean activation = false;
		try {
			SharedPreferences preferences = context.getSharedPreferences(
					"syronorPref", 0);

		
			if (DeviceInfo.isNetworkConnected(context)) {
				if (DeviceInfo.echo(DeviceInfo.getDeviceId2(context)).equals(
						preferences.getString("SYRONOR_IMEI", ""))
						&& DeviceInfo.echo(DeviceInfo.getImsi(context))
								.equals(preferences.getString("SYRONOR_IMSI", ""))) {

					crc = preferences.getLong("SYRONOR_CRC",0);
					if(crc>0){
						
						activation = preferences.getBoolean("SYRONOR_ACTIVATION_IS_OK",
								false);
					}
				}

			} else if (DeviceInfo.echo(DeviceInfo.getDeviceId2(context))
					.equals(preferences.getString("SYRONOR_IMEI", ""))) {
				crc = preferences.getLong("SYRONOR_CRC",0);
				if(crc>0){
					
					activation = preferences.getBoolean("SYRONOR_ACTIVATION_IS_OK",false);
				}
			}
		} catch (Exception ex) {
			Log.e("Sample Activation Container",
					"check preference" + ex.toString());
		}
		return activation;

	}

	/**
	 * Called from every failure path. It sends the caller to the background if a returner is set,
	 * clears the licensed flag and shows dialog 0.
	 */
	final void showPurchaseDialog() {
		if(ActivationManager.activityReturner!=null){
			ActivationManager.activityReturner.finishToBackground(currentActivity);				
		}
		ActivationManager.licensed = false;
		showDialog(0);
	}

	/**
	 * Removes every key in the preference file and commits only when there was at least one. The
	 * lock is on the class, so concurrent calls do not interleave edits.
	 */
	private synchronized static void clearPreferences(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("syronorPref", 0);
		SharedPreferences.Editor ed = preferences.edit();
		Map<String,?> keys = preferences.getAll();
		if(keys.size()>0){
			for(String key:keys.keySet()){
				ed.remove(key);
			}
			ed.commit();
		}
		return;
	}

	
	/**
	 * Returns the body as one string, or "" on an HTTP status of 400 or more, or null on any
	 * exception. Connect and read timeouts are 10 seconds each.
	 */
	final static String fetchUrl(String url) {

		String requestURL = "";
		StringBuilder str = null;
		String strData = null;
		str = new StringBuilder();
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, 10000); // タイムアウトの設定
		HttpConnectionParams.setSoTimeout(params, 10000); // タイムアウトの設定
		// Uses the system's default proxy when one is configured; otherwise the connection is
		// direct.
		String proxyHost = Proxy.getDefaultHost();
		if (proxyHost != null) {
			int proxyPort = Proxy.getDefaultPort();
			HttpHost proxy = new HttpHost(proxyHost, proxyPort);
			client.getParams().setParameter(
					org.apache.http.conn.params.ConnRoutePNames.DEFAULT_PROXY,
					proxy);
		}
		try {
			HttpUriRequest request = new HttpGet(url);

			HttpResponse response = client.execute(request);
			// ステータスコード取得
			int statusCode = response.getStatusLine().getStatusCode();
			// レスポンスデータ取得
			if (statusCode < 400) {
				// 文字列として取得
				InputStream is = response.getEntity().getContent();
				InputStreamReader er = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(er);

				// readLine strips line terminators, so a body of "1:\nab" comes back as "1:ab".
				while ((requestURL = br.readLine()) != null) {
					str.append(requestURL);
				}

				strData = str.toString();
				is.close();
				return strData;

			}
		} catch (IOException e) {
			Log.d("Sample Activation Container",
					"IOException occured in getData.");
			return null;
		} catch (Exception e) {

			Log.d("Sample Activation Container",
					"FatalException occured in getData.");
			return null;
		}
		return "";

	}

	/**
	 * Parses code before crc, and crc as hex. For example, "1:1f" gives code 1 and crc 31, and "1"
	 * gives crc 0. "1:zz" first sets code to 1, then the crc parse fails and code becomes -1,
	 * which goes to the default branch.
	 */
	final void handleResponse(String jsonData) {

		int code = 0;
		String crcNum = "0";

		boolean appCheck = true;
		// A null reply leaves code at 0, so case 0 also runs, and both 304 and 0 entries are
		// logged.
		if (jsonData == null) {
			if (ActivationManager.isInitialized()){
				ActivationManager.addLogEntry((new ErrorBuilder()).setCode(304)
						.setTitle("サーバー応答しない")
						.setDetail(getString(StringIds.serverNoResponseMessage)).setFatal(true));
				appCheck = false;
			}
		} else {

			String[] split = jsonData.split(":");
			String codeStr = split[0];
			if (split.length > 1) {
				crcNum = split[1];
			}
			try {
				code = Integer.parseInt(codeStr);
				// The static crc is replaced even when the code turns out not to be a success.
				crc = Long.decode("0x" + crcNum);
			} catch (NumberFormatException e) {
				code = -1;
				if (ActivationManager.isInitialized()){
					ActivationManager.addLogEntry((new ErrorBuilder()).setCode(303)
							.setTitle("不正な返り値")
							.setFatal(false));
				}
			}
		}
		switch (code) {
		case 0:
			if(ActivationManager.isInitialized()){
				ActivationManager.addLogEntry((new ErrorBuilder()).setCode(0)
						.setTitle("未購入")
						.setDetail(getString(StringIds.notPurchasedMessage))
						.setFatal(true));
			}
			appCheck = false;
			break;
		// Nothing is stored unless ActivationManager is initialized. In that case the method
		// returns without any dialog.
		case 1:
			if(ActivationManager.isInitialized()){
				final SharedPreferences preferences = getSharedPreferences("syronorPref", 0);
				// A missing CRC is stored as Long.MAX_VALUE so that isActivated's crc > 0 test
				// still passes.
				if (crc == 0) {
					crc = Long.MAX_VALUE;
				}
				SharedPreferences.Editor ed = preferences.edit();
				String imei = DeviceInfo.getDeviceId2(this);
				String imsi = DeviceInfo.getImsi(this);
				String imeiEcho = DeviceInfo.echo(imei);
				String imsiEcho = DeviceInfo.echo(imsi);

				// The OK flag, identifier echoes and CRC are written only when a device ID exists;
				// the user ID is written in every case.
				if (imei != null) {
					ed.putBoolean("SYRONOR_ACTIVATION_IS_OK", true);
					ed.putString("SYRONOR_IMEI", imeiEcho);
					ed.putString("SYRONOR_IMSI", imsiEcho);
					ed.putLong("SYRONOR_CRC", crc);
				}
				ed.putString("SYRONOR_ID", userId);
				ed.commit();

				showDialog(2);
				ActivationManager.licensed = false;
			}else{
				return;
			}
			break;

		case 2:
			if(ActivationManager.isInitialized()){
				ActivationManager.addLogEntry((new ErrorBuilder()).setCode(2)
						.setTitle("違う端末")
						.setDetail(getString(StringIds.wrongDeviceMessage))
						.setFatal(false));
			}
			appCheck = false;
			break;

		case 3:
			if(ActivationManager.isInitialized()){		
				ActivationManager.addLogEntry((new ErrorBuilder()).setCode(3)
						.setTitle("非対応")
						.setDetail(getString(StringIds.unsupportedMessage))
						.setFatal(false));
			}
			appCheck = false;
			break;

		// Wipes all stored activation data whether or not ActivationManager is initialized.
		case 500:
			clearPreferences(this);
			AlertDialog.Builder b = new AlertDialog.Builder(this)
					.setTitle("消去")
					.setMessage("認証情報を端末から消去(デバッグ用)");
			b.show();
			appCheck = false;
			break;
		case 999:
			if(ActivationManager.isInitialized()){
				ActivationManager.addLogEntry((new ErrorBuilder()).setCode(999)
						.setTitle("不明なエラー")
						.setDetail("サーバーが不明なエラーと返してきました")
						.setFatal(false));
			}
			appCheck = false;
			break;
		// Logs both the unknown code and a 303 entry.
		default:
		
			if(ActivationManager.isInitialized()){
				ActivationManager.addLogEntry((new ErrorBuilder()).setCode(code)
						.setTitle("不明なエラー")
						.setDetail("不正な入力")
						.setFatal(false));
				ActivationManager.addLogEntry((new ErrorBuilder()).setCode(303)
						.setTitle("不明なエラー")
						.setDetail("不正な入力")
						.setFatal(false));
			}
			appCheck = false;
		}
		if (!appCheck) {
			showPurchaseDialog();
		}
	}

	/**
	 * Back on key-down sends the task to the background instead of finishing. Back on key-up
	 * returns true without default handling, and other keys dispatch normally.
	 */
	@Override
	public final boolean dispatchKeyEvent(KeyEvent event) {

		boolean result = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				result = false;
				moveTaskToBack(true);
			}
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	/**
	 * Activity-managed dialogs are created once per ID and reused, so dialog 0's message reflects
	 * the log entries present at its first showing. With any fatal entry, the message lists the
	 * fatal details, then every code. Otherwise it lists every code under the plain header. An
	 * empty log replaces all of it with the no-error text.
	 */
	@Override
	protected final Dialog onCreateDialog(int id) {
		try {
			if (id == 0) {
				String msg = getString(StringIds.fatalErrorHeader);
				boolean fatalException = false;
				for (ErrorBuilder code : ActivationManager.getLogEntries()) {
					if (code.fatal) {
						fatalException = true;
						msg += "\n" + getString(StringIds.detailPrefix) + code.detail
								+ getString(StringIds.itemSuffix);
					}
				}
				if (!fatalException) {
					msg = getString(StringIds.errorHeader);

					for (ErrorBuilder code : ActivationManager
							.getLogEntries()) {
						msg += getString(StringIds.codePrefix) + code.code
								+ getString(StringIds.itemSuffix);
					}
				}
				if (fatalException) {
					msg += getString(StringIds.errorCodesHeader);
					for (ErrorBuilder code : ActivationManager
							.getLogEntries()) {
						msg += getString(StringIds.codePrefix) + code.code
								+ getString(StringIds.itemSuffix);
					}
				}
				if (ActivationManager.getLogEntries().isEmpty()) {
					msg = getString(StringIds.noErrorMessage);
				}
				return new AlertDialog.Builder(this).setTitle(getString(StringIds.purchaseDialogTitle))
						.setCancelable(false).setMessage(msg)
						.setPositiveButton(getString(StringIds.checkStateButton), new CheckStateClickListener(this))
						.setNegativeButton(getString(StringIds.contactButton), new ContactLinkClickListener(this)).create();
			} else if (id == 1) {
				return new AlertDialog.Builder(this).setTitle(getString(StringIds.activationDialogTitle))
						.setCancelable(false).setMessage(getString(StringIds.activationDialogMessage))
						.setPositiveButton(getString(StringIds.activateButton), new InvokeClickListener(this))
						.setNegativeButton(StringIds.cancelButton, new ActivationCancelListener(this)).create();
			} else if (id == 2) {
				return new AlertDialog.Builder(this).setTitle(getString(StringIds.activatedDialogTitle))
						.setCancelable(false).setPositiveButton("OK", new ResetClickListener(this))
						.setMessage(getString(StringIds.activatedDialogMessage)).create();
			}else if(id == 3){
				return new AlertDialog.Builder(this).setMessage(StringIds.noNetworkMessage).setCancelable(false)
						.setPositiveButton("OK", new RetryClickListener(this)).create();
			}else if(id == 4){
				return new AlertDialog.Builder(this).setMessage(StringIds.confirmDialogMessage).setCancelable(false)
						.setPositiveButton("OK", new ConfirmClickListener(this))
						.setNegativeButton("Cancel",new ProceedClickListener(this))
						.create();
			}

		} catch (Exception e) {
			e.printStackTrace();
			// On failure, an empty dialog built on currentActivity is returned.
			AlertDialog.Builder b = new AlertDialog.Builder(currentActivity);
			return b.create();
		}
		// IDs outside 0 to 4 go to the framework default.
		return super.onCreateDialog(id);
	}

	@Override
	protected final void onDestroy() {

		finish();
		super.onDestroy();
	}

	@Override
	public final void onResume() {

		super.onResume();
		// Set first, because showPurchaseDialog, reached below or from startActivation, reads it.
		currentActivity = this;

		String action = getIntent().getAction();
		// This runs on every resume, so a VIEW intent reruns the whole activation each time the
		// activity returns to the foreground.
		if (!Intent.ACTION_VIEW.equals(action)) {
			showDialog(1);
			ActivationManager.licensed = true;
		} else {
			ActivationManager.licensed = false;
			startActivation();
		}
		if (ActivationManager.getMode() != ActivationMode.Both) {
			Toast.makeText(this, "起動しています・・・", Toast.LENGTH_SHORT).show();
		}

		// An invalid signature is tolerated only in a debuggable build; otherwise code 111 is
		// logged and the purchase dialog is shown.
		if(!DeviceInfo.isSignatureValid(this) && ! DeviceInfo.isDebuggable(getApplicationContext())){
			
			Log.w("Sample Activation Container",
					"署名が間違っています！！！！");

			ActivationManager.addLogEntry((new ErrorBuilder()).getSelf().setCode(111)
					.setDetail("署名エラー"));

			showPurchaseDialog();
		}else{
			Log.v("Sample Activation Container",
					"署名は問題ないです。" + 
							((DeviceInfo.isDebuggable(getApplicationContext())?"デバッグモードで起動中。":"")));
			
		}
	}

	/**
	 * Raw text of the debug metadata, parsed in startActivation.
	 */
	private String debugFlag;
	
	private String appId;

	private String accessUrl = "";

	/**
	 * Static, so the URL resolved by one instance is visible to every instance.
	 */
	static String browserUrl = "";

	/**
	 * Same value as the sentinel literal in startActivation.
	 */
	private final int unsetCode = -1320923751;

	/**
	 * Taken from the returned URI and stored under SYRONOR_ID after a successful activation.
	 */
	private String userId = "";

	CActivation currentActivity;
	
}
