/*
 * Plain mutable holder for one purchase record: its state, SKU, order ID, purchase token, purchase
 * time and developer payload, set by the constructor and exposed as public fields.
 */
package syronor.hitpoint.callofalgiz.inapp;

/**
 * 購入情報の管理クラス
 */
final public class PurchaseInfo {

	public PurchaseState state;
	/** sku */
	public String sku;
	/** orderId */
	public String orderId;
	/** 購入トークン */
	public String purchaseToken;
	/** 購入時間 */
	public long purchaseTime;
	/** 開発者定義のペイロード */
	public String developerPayload;

	/**
	 * コンストラクタ
	 */
	public PurchaseInfo(PurchaseState _state, 
			String _sku,
			String _orderId, 
			String _purchaseToken, 
			long _purchaseTime,
			String _developerPayload) {
		state = _state;
		sku = _sku;
		orderId = _orderId;
		purchaseToken = _purchaseToken;
		purchaseTime = _purchaseTime;
		developerPayload = _developerPayload;
	}
}
