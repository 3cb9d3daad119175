package syronor.hitpoint.callofalgiz;

final class PurchaseRunnable implements Runnable {

	final GameScreen mc;

	PurchaseRunnable(final GameScreen caller) {
		this.mc = caller;
	}

	// 選択中の番号に応じたアイテムIDで購入を開始する
	@Override
	public void run() {
		switch (mc.state[134]) {
		case 0:
			((callofalgiz_android)mc.context).iph.startPayment("kemcoit00390001");
			break;
		case 1:
			((callofalgiz_android)mc.context).iph.startPayment("kemcoit00390002");
			break;
		case 2:
			((callofalgiz_android)mc.context).iph.startPayment("kemcoit00390003");
			break;
		case 3:
			((callofalgiz_android)mc.context).iph.startPayment("");
			break;
		default:
			break;
		}
	}
}
