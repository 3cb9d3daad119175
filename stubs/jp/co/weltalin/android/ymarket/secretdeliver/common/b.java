/*
 * Stand-in for the Yahoo! Market secret deliverer's status (the Yahoo activation library),
 * with the states YActivation and ActivationManager switch on.
 */
package jp.co.weltalin.android.ymarket.secretdeliver.common;

public enum b {
	NOT_ACTIVATED,
	CHECK_VERSION_UP,
	ACTIVATED,
	SECRET_GETTED,
	SECRET_CANNOT_GETTED,
	ACTIVATE_FAILED,
	ACTIVATE_CANCELLED,
}
