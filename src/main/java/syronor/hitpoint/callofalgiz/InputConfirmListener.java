/*
 * Click handler for the text-entry screen's save button. It returns the typed text under the
 * GETSTRING extra with RESULT_OK and closes the screen.
 */
package syronor.hitpoint.callofalgiz;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class InputConfirmListener implements View.OnClickListener {
    final InputEditText activity;

    InputConfirmListener(final InputEditText activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("GETSTRING", activity.editText.getText().toString());
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
