/*
 * Creates and shows a dialog from a stored builder, so MailFeedback can move both steps onto an
 * Activity's UI thread.
 */
package jp.syronor.feedback;

import android.app.AlertDialog;

final class ShowDialogRunnable implements Runnable {
    private final AlertDialog.Builder builder;

    ShowDialogRunnable(AlertDialog.Builder builder) {
        this.builder = builder;
    }

    @Override
    public final void run() {
        this.builder.create().show();
    }
}
