/*
 * Runnable posted for result code -2; shows the activity's dialog with the same id, -2.
 */
package jp.syronor.activation;

final class ShowDialogMinus2Task implements Runnable {
	final AuthResultHandler handler;

	public final void run() {
		handler.activity.showDialog(-2);
	}

	ShowDialogMinus2Task(AuthResultHandler handler1) {
		super();
		handler = handler1;
	}
}
