package syronor.hitpoint.callofalgiz;

import android.app.Activity;

import syronor.hitpoint.callofalgiz.network.Callback;

final class ResultCallback extends Callback {
	final GameScreen mc;

	ResultCallback(final GameScreen caller, Activity activity) {
		super(activity);
		this.mc = caller;
	}

	@Override
	public void onError(String res) {
		((callofalgiz_android)mc.context).purchaseResponse = res;
		((callofalgiz_android)mc.context).busy = false;
		((callofalgiz_android)mc.context).state = 2;

		if (GameScreen.language == 1) {
			// 既定のアイテム情報を使う
			mc.itemTotal = 3;
			for (int i = 0; i < mc.itemTotal; i++) {
				mc.itemNames[i] = mc.productIds[i];
				mc.itemCosts[i] = mc.defaultCosts[i];
				mc.itemPrices[i] = mc.defaultPrices[i];
			}

			((callofalgiz_android)mc.context).state = 1;
		}
	}

	@Override
	public void onItemList(int count, String[] names, int[] codes, int[] prices) {
		//success
		mc.itemTotal = count;
		for (int i = 0; i < mc.itemTotal; i++) {
			mc.itemNames[i] = names[i];
			mc.itemCosts[i] = codes[i];
			mc.itemPrices[i] = prices[i];
		}

		((callofalgiz_android)mc.context).busy = false;
		((callofalgiz_android)mc.context).state = 1;
	}
}
