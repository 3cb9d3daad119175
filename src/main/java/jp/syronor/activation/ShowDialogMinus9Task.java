/*
 * When run, shows dialog id -9 on the activity held by its AuthResultHandler.
 */
package jp.syronor.activation;

final class ShowDialogMinus9Task implements Runnable {

	final AuthResultHandler handler;

	public final void run() {
		handler.activity.showDialog(-9);
	}

	ShowDialogMinus9Task(AuthResultHandler handler1) {
		super();
		handler = handler1;
	}
}
