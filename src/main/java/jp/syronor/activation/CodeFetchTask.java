/*
 * Runs CActivation.fetchUrl on a background thread with the string given at construction, then
 * passes the result to handleResponse on the UI thread.
 */
package jp.syronor.activation;

import android.os.AsyncTask;

final class CodeFetchTask extends AsyncTask {
	final CActivation activity;
	private final String value;

	protected final Object doInBackground(Object aobj[]) {
		return CActivation.fetchUrl(value);
	}

	protected final void onPostExecute(Object obj) {
		// This cast holds only while fetchUrl returns a String or null.
		String s = (String) obj;
		activity.handleResponse(s);
	}

	CodeFetchTask(CActivation activation, String s) {
		super();
		activity = activation;
		value = s;
	}
}
