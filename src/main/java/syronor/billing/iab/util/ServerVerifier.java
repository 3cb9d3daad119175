/*
 * Runs one form POST off the main thread. doInBackground sends the package name, item code and
 * developer payload to VERIFY_URL and parses the whole response body as a number. The constructor
 * captures these values, and an AsyncTask runs only once per instance, so each purchase needs a
 * new ServerVerifier.
 */
package syronor.billing.iab.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Asks the game's billing server to confirm one purchase. The server's answer arrives in
 * onPostExecute as a Long: 1 = confirmed; 0 when it refuses, answers something unreadable or
 * cannot be reached.
 */
public class ServerVerifier extends AsyncTask<String, Void, Object> {
    static final String VERIFY_URL = "https://billing.example/app/item/verify.php";

    private final String packageName;
    private final String developerPayload;
    private final String itemCode;

    public ServerVerifier(Context context, String publicKey, String developerPayload, String itemCode) {
        this.packageName = context.getPackageName();
        this.developerPayload = developerPayload;
        this.itemCode = itemCode;
    }

    @Override
    protected Object doInBackground(String... params) {
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            // Allows 30 s to connect and 30 s of read inactivity before an exception is thrown,
            // which then becomes 0.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 30000);
            HttpConnectionParams.setSoTimeout(client.getParams(), 30000);
            List<NameValuePair> fields = new ArrayList<NameValuePair>();
            fields.add(new BasicNameValuePair("pname", packageName));
            fields.add(new BasicNameValuePair("item_code", itemCode));
            fields.add(new BasicNameValuePair("payload", developerPayload));
            HttpPost post = new HttpPost(VERIFY_URL);
            post.setEntity(new UrlEncodedFormEntity(fields, "UTF-8"));
            HttpResponse response = client.execute(post);
            // The trimmed body is parsed whatever the HTTP status. For example, "1\n" gives 1,
            // while a non-numeric page throws and becomes 0.
            return Long.valueOf(EntityUtils.toString(response.getEntity()).trim());
        } catch (Exception e) {
            Log.d("ServerVerifier", "verification failed: " + e);
            return 0L;
        } finally {
            // Runs on every path and releases the client's connections whether the POST succeeded
            // or threw.
            client.getConnectionManager().shutdown();
        }
    }
}
