/*
 * Second background task: it passes the activity's licenseCallback to licenseChecker.a on a worker
 * thread. It relies on LicenseCheckTask having set both fields.
 */
package jp.syronor.activation;

import android.os.AsyncTask;

	/**
	 * 認証実行
	 *
	 */
	final class LicenseQueryTask extends AsyncTask {
		final GActivation activity;
		LicenseQueryTask(GActivation activity){ super(); this.activity = activity; }
		
		@Override
		protected final Object doInBackground(Object... arg0) {
			activity.licenseChecker.a(activity.licenseCallback);
			return null;
		}
	}
