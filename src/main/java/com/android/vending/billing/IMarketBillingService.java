/*
 * A single-method Binder interface that sends one request Bundle and gets one response Bundle
 * back. Callers wrap the service's IBinder with Stub.asInterface. Remote calls go through Proxy
 * under TRANSACTION_sendBillingRequest, and a local Stub subclass answers them in onTransact. Both
 * directions encode the Bundle as a presence int (0 for null, 1 before the data).
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMarketBillingService extends IInterface {
  public abstract Bundle sendBillingRequest(Bundle request) throws RemoteException;

  public static abstract class Stub extends Binder implements IMarketBillingService {
    /**
     * Proxy writes this as the token, and onTransact checks it with enforceInterface before
     * reading the request.
     */
    static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";
    static final int TRANSACTION_sendBillingRequest = 1;

    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * Returns a same-process binder that implements the interface directly, wraps anything else in
     * a Proxy, and returns null for null.
     */
    public static IMarketBillingService asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      }
      IInterface local = obj.queryLocalInterface(DESCRIPTOR);
      if (local instanceof IMarketBillingService) {
        return (IMarketBillingService) local;
      }
      return new Proxy(obj);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      switch (code) {
        case INTERFACE_TRANSACTION:
          reply.writeString(DESCRIPTOR);
          return true;
        case TRANSACTION_sendBillingRequest:
          data.enforceInterface(DESCRIPTOR);
          // Reads the flag Proxy wrote, so a null request arrives as null rather than as an empty
          // Bundle.
          Bundle request = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
          Bundle response = sendBillingRequest(request);
          // Marks the reply as free of exceptions; Proxy's readException checks this header before
          // it reads the flag.
          reply.writeNoException();
          if (response != null) {
            reply.writeInt(1);
            response.writeToParcel(reply, 0);
          } else {
            reply.writeInt(0);
          }
          return true;
      }
      return super.onTransact(code, data, reply, flags);
    }

    static final class Proxy implements IMarketBillingService {
      private IBinder remote;

      Proxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public final IBinder asBinder() {
        return this.remote;
      }

      @Override
      public final Bundle sendBillingRequest(Bundle request) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          if (request != null) {
            data.writeInt(1);
            request.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }
          this.remote.transact(TRANSACTION_sendBillingRequest, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
