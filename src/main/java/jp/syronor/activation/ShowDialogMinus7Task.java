/*
 * Runnable posted for result code -7; shows the activity's dialog with the same id, -7.
 */
package jp.syronor.activation;

final class ShowDialogMinus7Task implements Runnable {

	final AuthResultHandler handler;

	public final void run() {
		handler.activity.showDialog(-7);
	}
	
	ShowDialogMinus7Task(AuthResultHandler handler1) {
		super();
		handler = handler1;
	}
}
