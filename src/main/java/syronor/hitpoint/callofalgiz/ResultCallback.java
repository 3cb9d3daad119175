/*
 * Receives item-list results for the game screen and writes them into its item arrays and into the
 * main activity's busy and state fields. A successful list sets state 1. An error records the
 * response and sets state 2, except in language mode 1, where three default items are loaded and
 * state becomes 1 anyway.
 */
package syronor.hitpoint.callofalgiz;

import android.app.Activity;

import syronor.hitpoint.callofalgiz.network.Callback;

final class ResultCallback extends Callback {
	final GameScreen game;

	ResultCallback(final GameScreen caller, Activity activity) {
		super(activity);
		this.game = caller;
	}

	@Override
	public void onError(String res) {
		((callofalgiz_android)game.context).purchaseResponse = res;
		((callofalgiz_android)game.context).busy = false;
		((callofalgiz_android)game.context).state = 2;

		if (GameScreen.language == 1) {
			// 既定のアイテム情報を使う
			game.itemTotal = 3;
			for (int i = 0; i < game.itemTotal; i++) {
				game.itemNames[i] = game.productIds[i];
				game.itemCosts[i] = game.defaultCosts[i];
				game.itemPrices[i] = game.defaultPrices[i];
			}

			((callofalgiz_android)game.context).state = 1;
		}
	}

	@Override
	public void onItemList(int count, String[] names, int[] codes, int[] prices) {
		//success
		game.itemTotal = count;
		for (int i = 0; i < game.itemTotal; i++) {
			game.itemNames[i] = names[i];
			game.itemCosts[i] = codes[i];
			game.itemPrices[i] = prices[i];
		}

		((callofalgiz_android)game.context).busy = false;
		((callofalgiz_android)game.context).state = 1;
	}
}
