/*
 * Runnable posted when code 0 lacks apassStatus 1; shows the activity's dialog with id 1.
 */
package jp.syronor.activation;

final class ShowDialog1Task
implements Runnable {
	final AuthResultHandler handler;

	public final void run() {
		handler.activity.showDialog(1);
	}

	ShowDialog1Task(AuthResultHandler handler1) {
		super();
		handler = handler1;
	}
}
