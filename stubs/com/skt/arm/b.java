/*
 * Stand-in for the T store ARM library's flag holder: a is true once the app is licensed,
 * which the refusing ArmManager never sets.
 */
package com.skt.arm;

public class b {
	public static boolean a;
}
