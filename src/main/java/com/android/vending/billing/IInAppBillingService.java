/*
 * Declares the in-app billing service's four calls as a Binder interface, with the usual stub and
 * proxy around it. Clients hand the service's IBinder to Stub.asInterface and then call the
 * methods. Across processes, Proxy writes the arguments into a Parcel and transacts under a
 * numeric code, and a Stub subclass reads them back in onTransact, runs its implementation and
 * writes the reply. Both sides must agree on each code and on the exact order of the fields.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IInAppBillingService extends IInterface {
  public abstract int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;
  public abstract Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;
  public abstract Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;
  public abstract int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

  public static abstract class Stub extends Binder implements IInAppBillingService {
    /**
     * Each Proxy call writes this as the interface token, and enforceInterface checks it before
     * any field is read.
     */
    static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * Returns null for null and the object itself when the binder is a same-process
     * implementation. Otherwise it returns a Proxy that marshals every call.
     */
    public static IInAppBillingService asInterface(IBinder binder) {
      if (binder == null) {
        return null;
      }
      IInterface local = binder.queryLocalInterface(DESCRIPTOR);
      if (local instanceof IInAppBillingService) {
        return (IInAppBillingService) local;
      }
      return new Proxy(binder);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // This code asks which interface the binder is. It carries no token, so it is answered
      // before enforceInterface.
      if (code == INTERFACE_TRANSACTION) {
        reply.writeString(DESCRIPTOR);
        return true;
      }
      // Only codes 1, 3, 4 and 5 are handled here; code 2 and anything outside 1–5 go to Binder's
      // default handling.
      if (code < 1 || code > 5 || code == 2) {
        return super.onTransact(code, data, reply, flags);
      }
      // Throws a SecurityException unless the caller wrote DESCRIPTOR as its token.
      data.enforceInterface(DESCRIPTOR);
      // Every Proxy method writes apiVersion and then packageName first, so both are read before
      // the switch picks the remaining fields.
      int apiVersion = data.readInt();
      String packageName = data.readString();
      Bundle bundle = null;
      int result = 0;
      switch (code) {
      case 1:
        result = isBillingSupported(apiVersion, packageName, data.readString());
        break;
      case 3:
        // Java evaluates arguments left to right, so these reads take sku, type and
        // developerPayload in the order Proxy.getBuyIntent wrote them.
        bundle = getBuyIntent(apiVersion, packageName, data.readString(), data.readString(), data.readString());
        break;
      case 4:
        bundle = getPurchases(apiVersion, packageName, data.readString(), data.readString());
        break;
      case 5:
        result = consumePurchase(apiVersion, packageName, data.readString());
        break;
      }
      // The reply layout must match what Proxy reads: an exception header, then a flagged Bundle
      // for codes 3 and 4, or one int for codes 1 and 5.
      reply.writeNoException();
      if (code == 3 || code == 4) {
        writeBundle(reply, bundle);
      } else {
        reply.writeInt(result);
      }
      return true;
    }

    /**
     * Writes 0 for null, or 1 followed by the Bundle. Readers check the flag first, so a null
     * result crosses the process boundary as null.
     */
    static void writeBundle(Parcel parcel, Bundle bundle) {
      if (bundle == null) {
        parcel.writeInt(0);
      } else {
        parcel.writeInt(1);
        bundle.writeToParcel(parcel, 0);
      }
    }

    private static final class Proxy implements IInAppBillingService {
      private IBinder remote;

      Proxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public final IBinder asBinder() {
        return this.remote;
      }

      @Override
      public final int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException {
        // Both Parcels come from a pool and are recycled in finally, even when transact or
        // readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(apiVersion);
          data.writeString(packageName);
          data.writeString(type);
          this.remote.transact(1, data, reply, 0);
          // Rethrows an exception the remote side wrote into the reply, before the int result is
          // read.
          reply.readException();
          return reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(apiVersion);
          data.writeString(packageName);
          data.writeString(sku);
          data.writeString(type);
          data.writeString(developerPayload);
          this.remote.transact(3, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(apiVersion);
          data.writeString(packageName);
          data.writeString(type);
          data.writeString(continuationToken);
          this.remote.transact(4, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(apiVersion);
          data.writeString(packageName);
          data.writeString(purchaseToken);
          this.remote.transact(5, data, reply, 0);
          reply.readException();
          return reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
