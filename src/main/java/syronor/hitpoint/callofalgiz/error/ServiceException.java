/*
 * Checked exception for internal library errors, with an optional message.
 */
package syronor.hitpoint.callofalgiz.error;

/**
 * ライブラリ内部エラークラス
 */
@SuppressWarnings("serial")
public final class ServiceException extends Exception {
    public ServiceException() { super(); }
    public ServiceException(String message) { super(message); }
}
