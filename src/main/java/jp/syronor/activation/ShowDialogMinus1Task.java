/*
 * Runnable posted for result code -1; shows the activity's dialog with the same id, -1.
 */
package jp.syronor.activation;

final class ShowDialogMinus1Task
implements Runnable {
	final AuthResultHandler handler;

	public final void run() {
		handler.activity.showDialog(-1);
	}

	ShowDialogMinus1Task(AuthResultHandler handler1) {
		super();
		handler = handler1;
	}
}
