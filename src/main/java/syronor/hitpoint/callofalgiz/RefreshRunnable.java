/*
 * Posted task that asks the game screen's callback to reload the item list.
 */
package syronor.hitpoint.callofalgiz;

final class RefreshRunnable implements Runnable {

	final GameScreen game;

	RefreshRunnable(final GameScreen caller) {
		this.game = caller;
	}

	@Override
	public void run() {
		game.callback.checkItemList();
	}
}
