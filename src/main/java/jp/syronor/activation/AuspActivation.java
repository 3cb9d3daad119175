/*
 * Activity that checks a locally stored authentication mark and, if it is missing or expired,
 * connects AuthClient and asks the market service to authorize this package, with the answer going
 * to the AuthResultHandler callback. markAuthenticated and isAuthenticated share one preferences
 * file that holds a flag and an expiry time. Errors are shown as non-cancelable dialogs chosen by
 * id, whose only button goes to ExitClickListener. A connection opened in onCreate is closed in
 * onDestroy.
 */
package jp.syronor.activation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;
import com.market.app.auth.client.AuthClient;
import com.market.app.auth.client.ResultCallback;

public class AuspActivation extends Activity {

    // サービスとの通信に利用するbind manager
    private AuthClient m_auth = null;

    // サービスからの応答を受けるhandler
    private final ResultCallback m_callback = new AuthResultHandler(this);

    /**
     * Created in onCreate on the thread running it, the main thread for an Activity, so work
     * posted to it runs there.
     */
    Handler handler;

    /**
     * 認証済みを記録
     *
     * @param context アプリケーションのContext
     */
    public static void markAuthenticated(Context context) {
        SharedPreferences pref;
        // 認証状態をセーブ
        pref = context.getSharedPreferences("KDDI_AUTH", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("KDDI_AUTH_OK", true);
        // 有効期限は30日
        editor.putLong("KDDI_AUTH_EXPIRED", System.currentTimeMillis() + 30 * (24 * 3600 * 1000L));
        editor.commit();
    }

    static void handleActivation(AuspActivation activation) {
        ActivationManager.activityReturner.returnToCaller(activation);
    }

    /**
     * 認証済みか判定
     *
     * @param context アプリケーションのContext
     * @return true=認証済
     */
    public static boolean isAuthenticated(Context context) {
        SharedPreferences pref;
        // 認証状態を読み込み
        pref = context.getSharedPreferences("KDDI_AUTH", 0);
        boolean isOK = pref.getBoolean("KDDI_AUTH_OK", false);
        long expired = pref.getLong("KDDI_AUTH_EXPIRED", 0);
        // A file that was never written yields false and 0, so it reads as unauthenticated; the
        // strict comparison ends validity at exactly the stored time.
        return isOK && System.currentTimeMillis() < expired;
    }

    /**
     * 初期化
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        handler = new Handler();

        // When already authenticated, nothing is connected and no dialog appears.
        if (isAuthenticated(this.getApplicationContext()) == false) {
            m_auth = new AuthClient();
            final int res = m_auth.connect(this);
            // Only 0 counts as a successful bind; any other code brings up dialog 123.
            if (res == 0) {
                Log.v("AuspActivation", "bind成功、コード＝" + res);
                // unregisterPackage runs before authorize on the same connection, and the Toast is
                // shown before the request goes out.
                m_auth.unregisterPackage(this);
                Toast.makeText(this, "認証を行います", Toast.LENGTH_LONG).show();
                m_auth.authorize(getPackageName(), m_callback, "SYRONOR");
            } else {
                Log.e("AuspActivation", "bind失敗、コード＝" + res);
                // bindに失敗
                showDialog(123);
            }
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // An id with no case leaves the message empty, but the dialog is still built.
        String message = "";
        switch (id) {
            case 125:
                message = "au IDが確認できませんでした。ボタンを押してアプリを終了し、アプリを再起動してください。";
                break;
            // 123 is the id onCreate uses when connect fails.
            case 123:
                // au Marketからのバインドに失敗
                message = "サービスをbindできませんでした。au Marketアプリを確認してもう一度お試しください。";
                break;
            case 1:
                message = "au スマートパスの入会状態が確認できませんでした。";
                break;
            case -1:
                message = "通信に失敗しました。通信環境を確認してお試しください。";
                break;
            case -2:
                message = "KDDIのサーバーと通信できませんでした。しばらくお待ちください。";
                break;
            case -3:
                message = "KDDIのサーバーがメンテナンス中です。しばらくお待ちください。";
                break;
            case -4:
                message = "認証に失敗しました。au IDとパスワードを確認してください。";
                break;
            case -5:
                message = "現在au Marketアプリがアップデート中です。しばらくお待ちください。";
                break;
            case -7:
                message = "認証に失敗した回数が多すぎます、しばらくお待ちください。";
                break;
            case -8:
                message = "不明なエラーが発生しました、しばらくお待ちください。";
                break;
            case -9:
                message = "認証に失敗しました。au IDとパスワードを確認してください。";
                break;
            case -98:
                message = "au Marketアプリに接続できませんでした。もう一度お試し下さい。";
                break;
            case -99:
                message = "不明なエラーが発生しました、端末の再起動などを試してください。";
                break;
        }
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle("認証失敗");
        // Non-cancelable, so the back key cannot dismiss it; OK with ExitClickListener is the only
        // way out.
        ad.setCancelable(false);
        ad.setMessage(message);
        ad.setPositiveButton("OK", new ExitClickListener(this));
        return ad.create();
    }

    @Override
    protected void onDestroy() {
        // Null when onCreate skipped the connection, so there is nothing to disconnect.
        if (m_auth != null) {
            m_auth.disconnect();
        }
        super.onDestroy();
    }
}
