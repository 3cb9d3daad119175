/*
 * Stand-in for the store licence checker's policy (Android Market licensing library), which
 * LicenseCheckTask makes and hands to the checker g.
 */
package com.android.vending.licensing;

public class r {
}
