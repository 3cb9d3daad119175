/*
 * Probes the game's site with a background HTTP GET before a web page is shown. onPreExecute and
 * onPostExecute call checkStarted and checkFinished on the game screen on the UI thread, around
 * the probe. In between, a status below 400 asks the game to open the page, and an error status or
 * any exception sets the failure label instead.
 */
package syronor.hitpoint.callofalgiz;

import android.os.AsyncTask;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class HttpCheckTask extends AsyncTask<Void, String, Void> {

	private static final String FAILED_LABEL = "通信できませんでした。通信状況をご確認ください。";

	final GameScreen game;

	HttpCheckTask(final GameScreen caller) {
		super();
		this.game = caller;
	}

	private Void checkConnection(){
		HttpClient http = new DefaultHttpClient();
		HttpGet get = new HttpGet(game.siteUrl);

		try {
			HttpResponse response = http.execute(get);
			int code = response.getStatusLine().getStatusCode();

			// Codes below 400 include redirects, so a 302, for example, still counts as reachable.
			if (code < 400) game.requestWebPage();
			else {
				game.setLabel(FAILED_LABEL);
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			game.setLabel(FAILED_LABEL);
		} catch (IOException e) {
			e.printStackTrace();
			game.setLabel(FAILED_LABEL);
		} catch (Exception e) {
			e.printStackTrace();
			game.setLabel(FAILED_LABEL);
		}

		return null;
	}

	@Override
	protected Void doInBackground(Void... arg0) {

		return checkConnection();
	}

	@Override
	protected void onPostExecute(Void result) {
		game.checkFinished();

		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute(){
		game.checkStarted();

		super.onPreExecute();
	}

}
