package jp.syronor.activation;

public enum ActivationMode
{
	/** 常にAndroidマーケットで認証 */
	Android,
	/** 常にKEMCOで認証 */
	Syronor,
	/** 自動判別 */
	Auto,
	/** 無効（常に認証成功）*/
	Disabled,
	/** GoogleとKemcoの両方の認証に対応 */
	Both,
	/** Yahooで認証 */
	Yahoo,
	/** auマーケットで認証 */
	Ausp,
	/** Tstoreで認証 */
	Tstore,
}
