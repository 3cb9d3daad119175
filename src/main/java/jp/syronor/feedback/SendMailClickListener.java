/*
 * On click, builds a plain-text report from a header resource, package, app id, version, device
 * model, OS release and purchase id, then hands it with a subject to a mail app through a mailto
 * ACTION_SENDTO. The context and ids are fixed when MailFeedback builds the dialog.
 */
package jp.syronor.feedback;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Build;

final class SendMailClickListener implements DialogInterface.OnClickListener {
    private final Context context;
    private final String appId;
    private final String purchaseId;

    SendMailClickListener(Context context, String appId, String purchaseId) {
        this.context = context;
        this.appId = appId;
        this.purchaseId = purchaseId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // メール本文作成
        String body = createBody(this.context, this.appId, this.purchaseId);
        // メール送信
        Intent intent = new Intent();
        // SENDTO with mailto data offers only apps that handle that scheme, not every app that can
        // share text.
        intent.setAction(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:support@mail.example"));
        intent.putExtra(Intent.EXTRA_SUBJECT
                , "(" + Build.MODEL + ")" + MailFeedback.getAppName(this.context));
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // NEW_TASK lets startActivity succeed even when the context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * メール本文の生成
     *
     * @param context    アプリケーションコンテキスト
     * @param appId      アプリケーションID
     * @param purchaseId 課金サービスID
     * @return 本文文字列
     */
    private String createBody(Context context, String appId, String purchaseId) {
        StringBuffer sb = new StringBuffer();
        // Any failure while building is appended as text, so the mail still opens with the lines
        // written so far plus the exception.
        try {
            sb.append(context.getString(StringIds.mailHeader));

            sb.append("Package:" + context.getPackageName() + "\n");
            sb.append("AppID:" + appId + "\n");

            PackageManager pm = context.getPackageManager();

            // バージョン取得
            String version = "";
            try {
                PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName()
                        , PackageManager.GET_ACTIVITIES);
                // A null versionName prints as "Version:null"; a failed lookup leaves it empty.
                version = packageInfo.versionName;
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
            sb.append("Version:" + version + "\n");

            sb.append("Device:" + Build.MODEL + "\n");
            sb.append("OS:" + Build.VERSION.RELEASE + "\n");
            sb.append("PurchaseID:" + purchaseId + "\n");
            sb.append("\n");
        } catch (Exception e) {
            sb.append(e.toString());
        }
        return sb.toString();
    }
}
