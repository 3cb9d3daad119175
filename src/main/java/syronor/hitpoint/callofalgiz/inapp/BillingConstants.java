package syronor.hitpoint.callofalgiz.inapp;

/**
 * Billing用定数クラス
 */
public final class BillingConstants {
	/** 未設定を表す値 */
	public static long UNSET = -1;
}
