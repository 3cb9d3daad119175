/*
 * Serves the binder side of IYActivateConn: each incoming transaction code is matched to one
 * interface method, its arguments are read from data, the subclass's implementation is called, and
 * its int result is written to reply. Every handled code first checks the interface token, then
 * writes a no-exception header before any result, so the calling side must write and read in
 * exactly that order. Codes not handled here go to Binder's own handling.
 */
package jp.co.weltalin.android.ymarket.activatecommon;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ActivateConnStub extends Binder implements IYActivateConn {

    public ActivateConnStub() {
        // Registering the descriptor lets queryLocalInterface in the same process return this
        // object directly instead of going through transactions.
        attachInterface(this, "jp.co.weltalin.android.ymarket.activatecommon.IYActivateConn");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean ok = true;
        switch(code) {
            case INTERFACE_TRANSACTION:
                // Answers the standard descriptor query so a caller can check which interface this
                // binder serves.
                reply.writeString("jp.co.weltalin.android.ymarket.activatecommon.IYActivateConn");
                break;

            case TRANSACTION_getState:
                // enforceInterface throws SecurityException unless the caller wrote this same
                // descriptor as the first value in data.
                data.enforceInterface("jp.co.weltalin.android.ymarket.activatecommon.IYActivateConn");
                int i1 = getState();
                reply.writeNoException();
                reply.writeInt(i1);
                break;

            case TRANSACTION_getVersion:
                data.enforceInterface("jp.co.weltalin.android.ymarket.activatecommon.IYActivateConn");
                int j1 = getVersion();
                reply.writeNoException();
                reply.writeInt(j1);
                break;

            case TRANSACTION_fetchData:
                data.enforceInterface("jp.co.weltalin.android.ymarket.activatecommon.IYActivateConn");
                boolean flag1;
                    // The boolean travels as an int, and any nonzero value means true.
                    flag1 = data.readInt() != 0;
                // The length prefix only sizes an output buffer, whose contents are not read from
                // data: 16 gives a zeroed 16-byte array for fetchData to fill, and a negative
                // value passes null. The buffer is written back after the int result.
                int k1 = data.readInt();
                byte abyte0[];
                if(k1 < 0)
                    abyte0 = null;
                else
                    abyte0 = new byte[k1];
                int l1 = fetchData(flag1, abyte0);
                reply.writeNoException();
                reply.writeInt(l1);
                reply.writeByteArray(abyte0);
                break;

            case TRANSACTION_verify:
                data.enforceInterface("jp.co.weltalin.android.ymarket.activatecommon.IYActivateConn");
                int k = verify(data.readInt());
                reply.writeNoException();
                reply.writeInt(k);
                break;
            case TRANSACTION_processData:
                data.enforceInterface("jp.co.weltalin.android.ymarket.activatecommon.IYActivateConn");
                // Java evaluates arguments left to right, so the wire order is sum, seed array,
                // agreement.
                int l = processData(data.readInt(), data.createByteArray(), data.readInt());
                reply.writeNoException();
                reply.writeInt(l);
                break;
            case TRANSACTION_lookup:
                data.enforceInterface("jp.co.weltalin.android.ymarket.activatecommon.IYActivateConn");
                int j = lookup(data.readInt());
                reply.writeNoException();
                reply.writeInt(j);
                break;
            case TRANSACTION_reset:
                {
                    data.enforceInterface("jp.co.weltalin.android.ymarket.activatecommon.IYActivateConn");
                    reset();
                    reply.writeNoException();
                    // reset's own return value is dropped; the reply always carries 0.
                    reply.writeInt(0);
                }
                break;
            default:
                // Codes outside 1 to 7, such as ping or dump, fall through to Binder.
                ok = super.onTransact(code, data, reply, flags);
        }
        return ok;
    }

    /**
     * The codes 1 to 7 must match the ones the calling proxy sends; 1 equals
     * FIRST_CALL_TRANSACTION, so all seven lie in the range for user calls.
     */
    static final int TRANSACTION_lookup = 6;
    static final int TRANSACTION_verify = 5;
    static final int TRANSACTION_processData = 4;
    static final int TRANSACTION_reset = 7;
    static final int TRANSACTION_fetchData = 3;
    static final int TRANSACTION_getVersion = 2;
    static final int TRANSACTION_getState = 1;
}
