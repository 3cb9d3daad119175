/*
 * Runnable posted for result code -98; shows the activity's dialog with id -98.
 */
package jp.syronor.activation;

final class ShowDialog98Task
implements Runnable {
	final AuthResultHandler handler;

	public final void run() {
		handler.activity.showDialog(-98);
	}

	ShowDialog98Task(AuthResultHandler handler1) {
		super();
		handler = handler1;
	}
}
