/*
 * Implements the callback interface c; its a method posts a SecretDeliverCallbackRunnable to the
 * YActivation's handler, so handleResult runs on that handler's thread.
 */
package jp.syronor.activation;

final class SecretDeliverCallback implements jp.co.weltalin.android.ymarket.secretdeliver.common.c {
	final YActivation activity;

	SecretDeliverCallback(YActivation activity) {
		this.activity = activity;
	}

	@Override
	public final void a() {
		activity.handler.post(new SecretDeliverCallbackRunnable(this));
	}
}
