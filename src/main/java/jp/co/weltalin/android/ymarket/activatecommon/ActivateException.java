/*
 * Checked exception that carries an int reason code, read back through getErrorCode.
 */
package jp.co.weltalin.android.ymarket.activatecommon;

//理由コードを保持する例外
public final class ActivateException extends Exception 
{
	private int error_code;
	
	public final int getErrorCode()
	{
		return error_code;
	}
	
}
