/*
 * Stand-in for the Yahoo! Market secret deliverer's callback (the Yahoo activation library):
 * a() tells that the secret request has ended (SecretDeliverCallback implements it).
 */
package jp.co.weltalin.android.ymarket.secretdeliver.common;

public interface c {
	void a();
}
