package syronor.hitpoint.callofalgiz;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class InputConfirmListener implements View.OnClickListener {
    final InputEditText mainActivity;

    InputConfirmListener(final InputEditText activity) {
        this.mainActivity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("GETSTRING", mainActivity.et.getText().toString());
        mainActivity.setResult(Activity.RESULT_OK, intent);
        mainActivity.finish();
    }
}
