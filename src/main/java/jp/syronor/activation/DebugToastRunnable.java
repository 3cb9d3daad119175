/*
 * Posted to ActivationManager's handler; it shows a short toast naming the resolved mode and
 * whether the debug app turned the check off, at most once until toastShown is cleared.
 */
package jp.syronor.activation;

import android.content.Context;
import android.widget.Toast;

final class DebugToastRunnable implements Runnable {
	final ActivationManager manager;

	DebugToastRunnable(ActivationManager manager) {
		this.manager = manager;
	}

	@Override
	public final void run() {
		String token = manager.checked
				? "LISENCED"
				: "normal";
		if (!ActivationManager.toastShown) {
			Toast.makeText(
					ActivationManager.appContext,
					"デバッグ用アプリに接続します("
							+ ActivationManager.resolveMode()
									.toString() + ":" + token
							+ ")", Toast.LENGTH_SHORT).show();
		}
		ActivationManager.toastShown = true;
	}
}
