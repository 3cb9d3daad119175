/*
 * Receives callback transactions for an authorization service and turns each into a call on one of
 * nine handler methods that are left to subclasses. For every code from 1 to 9 it checks the
 * token, reads an int and then, depending on the code, zero to two strings and a HashMap, in that
 * order, before invoking the handler. The sender must write the fields in the same order. After
 * any handled code, an empty reply with no exception is written.
 */
package com.market.app.auth.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class AuthorizeCallbackStub extends Binder implements AuthorizeCallback {
  private static final String DESCRIPTOR = "com.kddi.market.alml.service.IAppAuthorizeServiceCallback";

  public AuthorizeCallbackStub() {
    attachInterface(this, DESCRIPTOR);
  }

  @Override
  public IBinder asBinder() {
    return this;
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    // readHashMap needs a class loader to rebuild map values whose classes belong to this app.
    ClassLoader loader = getClass().getClassLoader();
    switch (code) {
      case INTERFACE_TRANSACTION:
        reply.writeString(DESCRIPTOR);
        return true;
      case 1:
        // Each case checks the token itself, because INTERFACE_TRANSACTION, answered above,
        // carries none.
        data.enforceInterface(DESCRIPTOR);
        onAuthResult(data.readInt(), data.readString(), data.readString(), data.readHashMap(loader));
        break;
      case 2:
        data.enforceInterface(DESCRIPTOR);
        onComplete(data.readInt(), data.readHashMap(loader));
        break;
      case 3:
        data.enforceInterface(DESCRIPTOR);
        onQueryResult(data.readInt(), data.readHashMap(loader));
        break;
      case 4:
        data.enforceInterface(DESCRIPTOR);
        onPurchaseResult(data.readInt(), data.readString(), data.readString(), data.readHashMap(loader));
        break;
      case 5:
        data.enforceInterface(DESCRIPTOR);
        onStatusChange(data.readInt(), data.readString(), data.readString(), data.readHashMap(loader));
        break;
      case 6:
        data.enforceInterface(DESCRIPTOR);
        onNotice(data.readInt(), data.readString(), data.readString(), data.readHashMap(loader));
        break;
      case 7:
        data.enforceInterface(DESCRIPTOR);
        onError(data.readInt(), data.readHashMap(loader));
        break;
      case 8:
        data.enforceInterface(DESCRIPTOR);
        onInfo(data.readInt(), data.readString(), data.readHashMap(loader));
        break;
      case 9:
        data.enforceInterface(DESCRIPTOR);
        onUpdate(data.readInt(), data.readString(), data.readString(), data.readHashMap(loader));
        break;
      // Unknown codes go to Binder's default handling and skip the writeNoException below.
      default:
        return super.onTransact(code, data, reply, flags);
    }
    reply.writeNoException();
    return true;
  }
}
