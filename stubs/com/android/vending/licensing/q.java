/*
 * Stand-in for the store licence checker's response data (Android Market licensing library):
 * f is the time of the response, which LicenseCallback keeps. The refusing checker never makes one.
 */
package com.android.vending.licensing;

public class q {
	public long f;
}
