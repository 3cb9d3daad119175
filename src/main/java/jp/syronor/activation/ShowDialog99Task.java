/*
 * Runnable posted for result code -99; shows the activity's dialog with id -99.
 */
package jp.syronor.activation;

final class ShowDialog99Task
implements Runnable {
	final AuthResultHandler handler;

	public final void run() {
		handler.activity.showDialog(-99);
	}

	ShowDialog99Task(AuthResultHandler handler1) {
		super();
		handler = handler1;
	}
}
