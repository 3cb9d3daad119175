/*
 * First of two chained background tasks behind GActivation. doInBackground creates the
 * LicenseCallback and the license checker, and onPostExecute, on the UI thread, starts
 * LicenseQueryTask. Any exception while building them is logged and swallowed, and the query task
 * is started regardless.
 */
package jp.syronor.activation;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

	/**
	 * 認証を確認するクラス
	 *
	 */
	final class LicenseCheckTask extends AsyncTask {
		
		final GActivation activity;
		LicenseCheckTask(GActivation activity){super(); this.activity = activity; };
		
		/**
		 * ライセンス確認の準備
		 */
		@Override
		protected final Object doInBackground(Object... arg0) {
			try {
				//activity.licenseCheckerを建てる
				activity.licenseCallback = new LicenseCallback(this.activity, (byte) 0);
				// Construct the LicenseChecker with a Policy.
				String base64PublicKey = "";
				try {
					// The key is read from the application meta-data entry android.publickey. If
					// that entry is null or empty, or the lookup throws (a missing meta-data
					// bundle included), the same built-in base64 key is used, so a key is always
					// supplied.
					final PackageManager packageManager = activity.getPackageManager();
					android.content.pm.ApplicationInfo appInfo = packageManager.getApplicationInfo(activity.getPackageName(),PackageManager.GET_META_DATA);
					base64PublicKey = appInfo.metaData.getString("android.publickey");//ここにあらかじめ発行された公開鍵を置くべきのようだ
					if (null == base64PublicKey || "".equals(base64PublicKey)){
						base64PublicKey = new StringBuilder()
						.append("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA0WwajI3C83fulyAqG85PR")
						.append("tWF8L9no6ENsx9iPdWAq3OCKZoEtESluAv49yTvMEB7NSUQND3h1XneSsNDlyv9")
						.append("rJO41PH2aBydhNytf5NOqINi5Yb+9PZLzjhoPTcnqZpLc60y9Pq811+ruLzF0za")
						.append("kz/ULPDUvqAKQj9xFXV7hDZfd3gOninLk/6lzxG78verb/Uu+ZHQslBFAPtvpF0")
						.append("pxtZ60sYzBLsq5ewdqyjVq70V1knHC5YthPpSzhnd9ZL5nj0Ky0XZQr1clQbXd/")
						.append("CnfcLuLFTeuOoYxmO5/JHdFGqUw1O96k4xEZz3sWU5q3HWkH43cNG9dW12BWNIr")
						.append("M6xcYwIDAQAB").toString();
					}
				} catch (Exception e){
					base64PublicKey = new StringBuilder()
					.append("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA0WwajI3C83fulyAqG85PR")
					.append("tWF8L9no6ENsx9iPdWAq3OCKZoEtESluAv49yTvMEB7NSUQND3h1XneSsNDlyv9")
					.append("rJO41PH2aBydhNytf5NOqINi5Yb+9PZLzjhoPTcnqZpLc60y9Pq811+ruLzF0za")
					.append("kz/ULPDUvqAKQj9xFXV7hDZfd3gOninLk/6lzxG78verb/Uu+ZHQslBFAPtvpF0")
					.append("pxtZ60sYzBLsq5ewdqyjVq70V1knHC5YthPpSzhnd9ZL5nj0Ky0XZQr1clQbXd/")
					.append("CnfcLuLFTeuOoYxmO5/JHdFGqUw1O96k4xEZz3sWU5q3HWkH43cNG9dW12BWNIr")
					.append("M6xcYwIDAQAB").toString();
				}
				// The checker receives the activity, a new r instance and the chosen key. It is
				// stored on the activity so LicenseQueryTask and onDestroy can reach it.
				activity.licenseChecker = new com.android.vending.licensing.g(activity, new com.android.vending.licensing.r(),base64PublicKey); 
			} catch (Exception e) {
				Log.e("GActivation","PrepareCheck"+e.toString());
			}
			
			return null;
		}
		
		//認証開始
		@Override
		protected final void onPostExecute(Object result) {
			super.onPostExecute((Void) result);
			// The task is stored in activationTask so that GActivation.onPause can cancel it.
			activity.activationTask = new LicenseQueryTask(activity);
			activity.activationTask.execute((Void) null);
			
		}

	}
