/*
 * Builds a feedback dialog with mail, web and cancel buttons, each backed by its own listener that
 * holds the context and ids it needs. Without a purchase id, one is put together from stored
 * preference values. For an Activity, the dialog is created and shown on its UI thread through
 * ShowDialogRunnable, so callers need not be on that thread. getAppName also supplies the mail
 * subject in SendMailClickListener.
 */
package jp.syronor.feedback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * フィードバックメール送信用ダイアログ表示
 */
public final class MailFeedback {

    /**
     * フィードバックダイアログを表示する
     *
     * @param context    ダイアログを表示するアクティビティ(アプリケーションコンテキストでは表示できない)
     * @param appId      アプリケーションID
     * @param purchaseId 課金ID
     */
    public static void showFeedbackDialog(Context context, String appId, String purchaseId) {
        // 課金IDの取得
        if(purchaseId == null || purchaseId.length() == 0){
            // Three ids from three preference files are joined, each defaulting to empty, so
            // stored "A", nothing, and "C" give "AC".
            String syronorId = context.getSharedPreferences("syronorPref", Context.MODE_PRIVATE).getString("SYRONOR_ID", "");
            String uuid = context.getSharedPreferences("PAYLIB_KEY", Context.MODE_PRIVATE).getString("UUID_KEY", "");
            String installId = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("UID", "");
            purchaseId = syronorId + uuid + installId;
        }
        // ダイアログ表示
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setMessage(context.getString(StringIds.dialogMessage));
        dialogBuilder.setPositiveButton(
                context.getString(StringIds.mailLabel), new SendMailClickListener(context, appId, purchaseId));
        dialogBuilder.setNeutralButton(
                context.getString(StringIds.webLabel), new OpenUrlClickListener(context));
        dialogBuilder.setNegativeButton(
                context.getString(StringIds.cancelLabel), new CancelClickListener());
        // Only an Activity offers runOnUiThread, which runs the task at once on the UI thread and
        // otherwise posts it there.
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new ShowDialogRunnable(dialogBuilder));
        } else {
            dialogBuilder.create().show();
        }
    }

    /**
     * アプリケーション名の取得
     *
     * @param context アプリケーションコンテキスト
     * @return アプリケーション名(取得できない場合は空文字)
     */
    static String getAppName(Context context) {
        String appName = "";
        PackageManager pm = context.getPackageManager();
        try {
            // getApplicationLabel falls back to the package name when no label is set; the empty
            // default survives only if the lookup throws.
            ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), 0);
            appName = pm.getApplicationLabel(applicationInfo).toString();
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }
}
