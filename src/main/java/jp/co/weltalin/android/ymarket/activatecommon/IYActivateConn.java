/*
 * Seven int-returning operations that ActivateConnStub exposes over Binder, one transaction code
 * each.
 */
package jp.co.weltalin.android.ymarket.activatecommon;

import android.os.IInterface;

public interface IYActivateConn extends IInterface {

	int processData(int sum, byte[] seed, int agreement);

	int lookup(int autorize);

	int fetchData(boolean complete, byte[] retBuffer);

	int verify(int conID);

	int getState();

	int reset();

	int getVersion();

}
