/*
 * Stand-in for the T store ARM (application rights management) manager that TstoreActivation uses.
 * There is no T store here, so every check for an AID ends refused: c = 20 (licence not found),
 * b.a stays false, and the listener set with a(a_2) hears a() on the main thread.
 */
package com.skt.arm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ArmManager {
	private static a_2 listener;
	public int c;

	public ArmManager(Context context) {
	}

	public static void a(a_2 resultListener) {
		listener = resultListener;
	}

	public void a(String aid) {
		c = 20;
		b.a = false;
		final a_2 target = listener;
		if (target != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					target.a();
				}
			});
		}
	}
}
