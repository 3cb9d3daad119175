/*
 * Runnable that calls handleResult on the YActivation held by its SecretDeliverCallback.
 */
package jp.syronor.activation;

final class SecretDeliverCallbackRunnable implements Runnable {
	final SecretDeliverCallback callback;

	SecretDeliverCallbackRunnable(SecretDeliverCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void run() {
		callback.activity.handleResult();
	}
}
