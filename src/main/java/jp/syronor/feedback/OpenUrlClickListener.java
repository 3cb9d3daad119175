/*
 * Dialog button listener that opens the feedback page, whose URL comes from a string resource, in
 * whatever app handles ACTION_VIEW for it.
 */
package jp.syronor.feedback;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class OpenUrlClickListener implements DialogInterface.OnClickListener {
    private final Context context;

    OpenUrlClickListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(StringIds.webUrl)));
        // setFlags replaces all flags and does not add NEW_TASK, so the context must be an
        // Activity; NO_HISTORY drops the viewer from the back stack once the user leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        context.startActivity(intent);
    }
}
