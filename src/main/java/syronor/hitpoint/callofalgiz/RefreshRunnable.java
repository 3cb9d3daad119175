package syronor.hitpoint.callofalgiz;

final class RefreshRunnable implements Runnable {

	final GameScreen mc;

	RefreshRunnable(final GameScreen caller) {
		this.mc = caller;
	}

	@Override
	public void run() {
		mc.callback.checkItemList();
	}
}
