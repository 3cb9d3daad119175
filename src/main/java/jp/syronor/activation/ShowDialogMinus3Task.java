/*
 * Runnable posted for result code -3; shows the activity's dialog with the same id, -3.
 */
package jp.syronor.activation;

final class ShowDialogMinus3Task
implements Runnable {
	final AuthResultHandler handler;

	public final void run() {
		handler.activity.showDialog(-3);
	}

	ShowDialogMinus3Task(AuthResultHandler handler1) {
		super();
		handler = handler1;
	}
}
