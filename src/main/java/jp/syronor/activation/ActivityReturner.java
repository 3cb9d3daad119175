/*
 * Leaves an activation screen in one of two ways: it restarts the host's activity class recorded
 * by ActivationManager.init, or, when not initialized, moves the task to the background. Both
 * methods first reset ActivationManager.toastShown, so the next debug check shows its toast again.
 */
package jp.syronor.activation;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public final class ActivityReturner {
	final ActivationManager manager;

	public ActivityReturner(ActivationManager manager) {
		this.manager = manager;
	}

	protected static void returnToCaller(Activity activity) {
		ActivationManager.toastShown = false;

		if (ActivationManager.isInitialized()) {
			Intent restart = new Intent(activity, ActivationManager.hostContext.getClass());
			restart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			restart.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			activity.startActivity(restart);
			activity.finish();
		} else {
			Log.e("SyronorContainer",
					"呼び出し元のクラスに戻れません。Activityスタックが空になっていないか、まだinitされているか確認してください。");
			activity.moveTaskToBack(true);
		}
	}

	protected static void finishToBackground(Activity activity) {
		ActivationManager.toastShown = false;
		activity.moveTaskToBack(true);
	}
}
