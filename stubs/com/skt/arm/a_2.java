/*
 * Stand-in for the T store ARM library's result listener: a() is called when the check has
 * ended (TstoreActivation implements it and reads ArmManager.c).
 */
package com.skt.arm;

public interface a_2 {
	void a();
}
