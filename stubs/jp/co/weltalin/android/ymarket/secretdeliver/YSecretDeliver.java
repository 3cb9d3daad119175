/*
 * Stand-in for the Yahoo! Market secret deliverer (the Yahoo activation library) that YActivation
 * and ActivationManager use. There is no Yahoo! Market here, so it always refuses: the app starts
 * NOT_ACTIVATED, asking the market to activate it (a(String)) ends ACTIVATE_FAILED, and asking for
 * the secret (a(c)) ends SECRET_CANNOT_GETTED. b() is the error code, a(int)/b(int) its title/text.
 */
package jp.co.weltalin.android.ymarket.secretdeliver;

import android.content.Context;

import jp.co.weltalin.android.ymarket.secretdeliver.common.b;
import jp.co.weltalin.android.ymarket.secretdeliver.common.c;

public class YSecretDeliver {
	private static final int NOT_REGISTERED = 1;
	private static final int NO_SECRET = 2;

	private b status = b.NOT_ACTIVATED;
	private int error;

	public YSecretDeliver(Context context) {
	}

	public b a() {
		return status;
	}

	public int b() {
		return error;
	}

	/** Asks the market to activate the app for the given activity class: refused. */
	public void a(String className) {
		status = b.ACTIVATE_FAILED;
		error = NOT_REGISTERED;
	}

	/** Asks the market for the app's secret: refused. */
	public void a(c callback) {
		status = b.SECRET_CANNOT_GETTED;
		error = NO_SECRET;
		callback.a();
	}

	public String a(int code) {
		return "Yahoo!マーケット認証エラー";
	}

	public String b(int code) {
		return code == NOT_REGISTERED ? "Yahoo!マーケットでこのアプリの購入が確認できませんでした。"
				: "アプリの認証キーを取得できませんでした。";
	}
}
