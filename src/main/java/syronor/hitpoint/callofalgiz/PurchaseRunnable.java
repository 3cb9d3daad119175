/*
 * Posted task that starts a purchase for the item chosen on the game screen. Slot 134 of the game
 * state picks one of three fixed product ids or an empty id, and any other value does nothing.
 */
package syronor.hitpoint.callofalgiz;

final class PurchaseRunnable implements Runnable {

	final GameScreen game;

	PurchaseRunnable(final GameScreen caller) {
		this.game = caller;
	}

	// 選択中の番号に応じたアイテムIDで購入を開始する
	@Override
	public void run() {
		switch (game.state[134]) {
		case 0:
			((callofalgiz_android)game.context).iph.startPayment("kemcoit00390001");
			break;
		case 1:
			((callofalgiz_android)game.context).iph.startPayment("kemcoit00390002");
			break;
		case 2:
			((callofalgiz_android)game.context).iph.startPayment("kemcoit00390003");
			break;
		case 3:
			((callofalgiz_android)game.context).iph.startPayment("");
			break;
		default:
			break;
		}
	}
}
