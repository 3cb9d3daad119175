/*
 * Stand-in for the store licence checker's callback interface (Android Market licensing library),
 * as LicenseCallback implements it: a() not licensed, a(q) licensed, b() the check could not be made.
 */
package com.android.vending.licensing;

public interface k {
	void a();

	void a(q response);

	void b();
}
