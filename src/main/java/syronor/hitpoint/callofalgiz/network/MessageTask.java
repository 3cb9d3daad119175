/*
 * Base asynchronous HTTP task. The constructor creates an HttpClient with 30-second connect and
 * read timeouts and the WebView user agent, addParam collects form fields, and execute runs a GET
 * or a POST in doInBackground. The response body lands in the shared result field, with its lines
 * joined without separators, and is handed to onResult on the UI thread for subclasses to
 * override. A status of 400 or above gives an empty string, and a POST I/O error gives
 * "IOException". The client is shut down after one request, so each instance serves a single call.
 */
package syronor.hitpoint.callofalgiz.network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/*
 * 通信の基底クラス
 */
public class MessageTask extends AsyncTask {
	
	String url;
	List params;
	Context context;
	public String result = "";
	boolean usePost = false;
	HttpClient client;
	
	/**
	 * Creates a WebView to read the default user agent, which Android requires on the main thread.
	 */
	public MessageTask(Context _ctx,String _url,boolean _usePost) {
		usePost = _usePost;
		context = _ctx;
		url = _url;
		if(params == null) params = new ArrayList(1);
		//クライアントの生成
		shutdownClient();
		client = new DefaultHttpClient();
		HttpParams httpParams = client.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		WebView wv = new WebView(context);
		WebSettings ws = wv.getSettings();
		String useragent = ws.getUserAgentString();
		httpParams.setParameter(CoreProtocolPNames.USER_AGENT,useragent);
	}
    
    private void shutdownClient(){
    	//クライアントの終了
    	if(client != null){
    		client.getConnectionManager().shutdown();
    		client = null;
    	}
    }

	/**
	 * Reads the body with the platform default charset; readLine strips line breaks, so a body
	 * "a\nb" returns "ab".
	 */
	private String getData() {
		String result = "";
		try{
			Log.i("httpres","getData: try");
			final HttpGet method = new HttpGet(url);
			HttpResponse httpRes = client.execute(method);
			int status = httpRes.getStatusLine().getStatusCode();
			// Any status below 400, including redirects, counts as success and its body is read.
			if(status < HttpStatus.SC_BAD_REQUEST) {
				Log.i("httpres","getData: access "+httpRes.getStatusLine().getStatusCode());
				InputStream io = httpRes.getEntity().getContent();
				InputStreamReader isr = new InputStreamReader(io);
				BufferedReader br = new BufferedReader(isr);
				StringBuilder r = new StringBuilder();
				String line;
				while((line = br.readLine()) != null){
					r.append(line);
				}
			result = r.toString();
			io.close();
			}
		}catch (IOException e){
			Log.d("httpres","error: "+e);
		}
		return result;
	}
	
	private String postData() {
		String result = "";
		try{
			Log.i("httpres","postData: try");
			final HttpPost method = new HttpPost(url);
			// Sends the addParam fields as a UTF-8 URL-encoded form body; an empty list sends an
			// empty body.
			method.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpRes = client.execute(method);
			int status = httpRes.getStatusLine().getStatusCode();
			if(status < HttpStatus.SC_BAD_REQUEST) {
				Log.i("httpres","postData: access "+httpRes.getStatusLine().getStatusCode());
				InputStream io = httpRes.getEntity().getContent();
				InputStreamReader isr = new InputStreamReader(io);
				BufferedReader br = new BufferedReader(isr);
				StringBuilder r = new StringBuilder();
				String line;
				while((line = br.readLine()) != null){
					r.append(line);
				}
				result = r.toString();
				io.close();
			}
		}catch (IOException e){
			Log.i("httpres","error: "+e.getMessage());
			e.printStackTrace();
			// Gives subclasses a distinct result string for a failed POST instead of an empty one.
			result = "IOException";
		}
		return result;
	}
	
	/**
	 * cancel(true) may interrupt the running request; by AsyncTask rules a cancelled task skips
	 * onPostExecute, so onResult is not called.
	 */
	final public void cancelTask()
	{
		this.cancel(true);
	}
	
	public void onResult(String result)
	{
	}
	
	/**
	 * Call this before execute, because postData reads the list when it builds the request.
	 */
	final public void addParam(String name, String value)
	{
		if(params == null) params = new ArrayList(1);
		params.add(new BasicNameValuePair(name, value));
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		Log.i("httpres","doInBackground");
		if(usePost) result = postData();
		else result = getData();
		Log.i("httpres","miss");
		// Releases the client's connections, so this instance cannot send another request.
		shutdownClient();
		return null;
	}
	
	@Override
	protected void onPostExecute(Object param) {
		Log.i("httpres","onPostExecute");
		this.cancel(true);
		// Runs on the UI thread, so onResult overrides may update views.
		this.onResult(result);
	}
}
