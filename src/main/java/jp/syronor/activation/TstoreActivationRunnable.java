/*
 * Runnable that calls launchMain on the TstoreActivation it was created with.
 */
package jp.syronor.activation;

final class TstoreActivationRunnable implements Runnable {
	final TstoreActivation activity;

	TstoreActivationRunnable(TstoreActivation activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.launchMain();
	}
}
