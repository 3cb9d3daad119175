/*
 * Client-side AuthorizeService that turns each call into one binder transaction on the service's
 * IBinder. Each method takes two Parcels from the pool and writes the interface descriptor, then
 * its arguments in declared order. It calls transact with its own code, rethrows any remote error
 * through reply.readException, and recycles both Parcels in finally. Codes run from 1 to 12, one
 * per method, and both codes and write order must match what the service reads.
 */
package com.market.app.auth.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class AuthorizeServiceProxy implements AuthorizeService {
  /**
   * The service's binder; asBinder returns it and every call goes through it.
   */
  private IBinder remote;

  AuthorizeServiceProxy(IBinder remote) {
    this.remote = remote;
  }

  @Override
  public final void clearAuthorization(String publicKey) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      // The service side checks this descriptor before reading the arguments, so it must match
      // exactly.
      data.writeInterfaceToken("com.kddi.market.alml.service.IAppAuthorizeService");
      data.writeString(publicKey);
      // Code 3 with only the key; there is no callback, so the reply's exception is the only
      // outcome.
      this.remote.transact(3, data, reply, 0);
      reply.readException();
    } finally {
      // In finally so both Parcels return to the pool even when transact or readException throws.
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final void registerCallback(String publicKey, AuthorizeCallback authorizeCallback) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.kddi.market.alml.service.IAppAuthorizeService");
      data.writeString(publicKey);
      // A null callback is sent as a null binder; otherwise the callback's binder lets the service
      // call back into this process.
      data.writeStrongBinder(authorizeCallback != null ? authorizeCallback.asBinder() : null);
      // Code 4; flags 0 blocks until the service returns.
      this.remote.transact(4, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final void requestAuthorization(String publicKey, AuthorizeCallback authorizeCallback, long time, String session) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.kddi.market.alml.service.IAppAuthorizeService");
      data.writeString(publicKey);
      data.writeStrongBinder(authorizeCallback != null ? authorizeCallback.asBinder() : null);
      // The long sits between the binder and the session, so the service must read it there with
      // readLong.
      data.writeLong(time);
      data.writeString(session);
      // Code 1.
      this.remote.transact(1, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final void requestLicense(String publicKey, AuthorizeCallback authorizeCallback, String session) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.kddi.market.alml.service.IAppAuthorizeService");
      data.writeString(publicKey);
      data.writeStrongBinder(authorizeCallback != null ? authorizeCallback.asBinder() : null);
      data.writeString(session);
      // Code 2: key, callback binder, session.
      this.remote.transact(2, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final void queryItem(String publicKey, AuthorizeCallback authorizeCallback, String category, String start, String count, String param) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.kddi.market.alml.service.IAppAuthorizeService");
      data.writeString(publicKey);
      data.writeStrongBinder(authorizeCallback != null ? authorizeCallback.asBinder() : null);
      data.writeString(category);
      data.writeString(start);
      data.writeString(count);
      data.writeString(param);
      // Code 7: four strings follow the callback, and count is sent as a string, not a number.
      this.remote.transact(7, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final void queryOrder(String publicKey, AuthorizeCallback authorizeCallback, String productId, String digest, String orderId, String session, String deviceId) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.kddi.market.alml.service.IAppAuthorizeService");
      data.writeString(publicKey);
      data.writeStrongBinder(authorizeCallback != null ? authorizeCallback.asBinder() : null);
      data.writeString(productId);
      data.writeString(digest);
      data.writeString(orderId);
      data.writeString(session);
      data.writeString(deviceId);
      // Code 8, the one call with five strings after the callback.
      this.remote.transact(8, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final void setCallbackEnabled(String publicKey, String session, AuthorizeCallback authorizeCallback, boolean enabled) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.kddi.market.alml.service.IAppAuthorizeService");
      data.writeString(publicKey);
      data.writeString(session);
      data.writeStrongBinder(authorizeCallback != null ? authorizeCallback.asBinder() : null);
      // The boolean goes as an int, 1 for true and 0 for false, so the service reads it back with
      // readInt.
      data.writeInt(enabled ? 1 : 0);
      // Code 12, the highest in use.
      this.remote.transact(12, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final IBinder asBinder() {
    return this.remote;
  }

  @Override
  public final void unregisterCallback(String publicKey, AuthorizeCallback authorizeCallback) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.kddi.market.alml.service.IAppAuthorizeService");
      data.writeString(publicKey);
      data.writeStrongBinder(authorizeCallback != null ? authorizeCallback.asBinder() : null);
      // Code 5, same layout as registerCallback; only the code tells them apart.
      this.remote.transact(5, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final void confirmPurchase(String publicKey, AuthorizeCallback authorizeCallback, String productId, String orderId, String vendor, int deviceInfo) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.kddi.market.alml.service.IAppAuthorizeService");
      data.writeString(publicKey);
      data.writeStrongBinder(authorizeCallback != null ? authorizeCallback.asBinder() : null);
      data.writeString(productId);
      data.writeString(orderId);
      data.writeString(vendor);
      // The int goes last, after three strings.
      data.writeInt(deviceInfo);
      // Code 9.
      this.remote.transact(9, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final void cancelRequests(String publicKey, AuthorizeCallback authorizeCallback) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.kddi.market.alml.service.IAppAuthorizeService");
      data.writeString(publicKey);
      data.writeStrongBinder(authorizeCallback != null ? authorizeCallback.asBinder() : null);
      // Code 11: key and callback only.
      this.remote.transact(11, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final void checkAuthorization(String publicKey, AuthorizeCallback authorizeCallback, String productId, String digest, String session, int deviceInfo) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.kddi.market.alml.service.IAppAuthorizeService");
      data.writeString(publicKey);
      data.writeStrongBinder(authorizeCallback != null ? authorizeCallback.asBinder() : null);
      data.writeString(productId);
      data.writeString(digest);
      data.writeString(session);
      data.writeInt(deviceInfo);
      // Code 10, same layout as confirmPurchase: key, callback, three strings, int.
      this.remote.transact(10, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final void queryPurchase(String publicKey, AuthorizeCallback callback, String productId, String orderId, String vendor, int deviceInfo) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.kddi.market.alml.service.IAppAuthorizeService");
      data.writeString(publicKey);
      data.writeStrongBinder(callback != null ? callback.asBinder() : null);
      data.writeString(productId);
      data.writeString(orderId);
      data.writeString(vendor);
      data.writeInt(deviceInfo);
      // Code 6, again the same layout as confirmPurchase and checkAuthorization.
      this.remote.transact(6, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }
}
