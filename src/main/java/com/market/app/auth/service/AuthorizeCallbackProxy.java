/*
 * Sends AuthorizeCallback calls through an IBinder to a callback object in another process. Every
 * method takes two Parcels from the pool and writes the interface descriptor, then its arguments
 * in a fixed order. It calls transact with the method's own code, lets reply.readException rethrow
 * any error the far side reported, and recycles both Parcels in finally. Codes and argument orders
 * must match what the receiving side reads; a change to either breaks the call with no compile
 * error.
 */
package com.market.app.auth.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

final class AuthorizeCallbackProxy implements AuthorizeCallback {
  /**
   * The far side's binder; every call goes through it, and asBinder hands it back.
   */
  private IBinder remote;
  
  AuthorizeCallbackProxy(IBinder remote) {
    this.remote = remote;
  }

  @Override
  public final IBinder asBinder() {
    return this.remote;
  }

  @Override
  public final void onAuthResult(int resultCode, String purchaseToken, String packageName, Map dataMap) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      // The receiver checks this descriptor before reading any argument, so it must match the
      // receiving side's descriptor exactly.
      data.writeInterfaceToken("com.kddi.market.alml.service.IAppAuthorizeServiceCallback");
      data.writeInt(resultCode);
      data.writeString(purchaseToken);
      data.writeString(packageName);
      data.writeMap(dataMap);
      // Code 1; flags 0 makes this a two-way call that blocks until the far side returns.
      this.remote.transact(1, data, reply, 0);
      // Rethrows, as a local exception, any exception the far side wrote into the reply.
      reply.readException();
    } finally {
      // In finally so both Parcels go back to the pool even when transact or readException throws.
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final void onInfo(int resultCode, String dataKey, Map dataMap) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.kddi.market.alml.service.IAppAuthorizeServiceCallback");
      data.writeInt(resultCode);
      data.writeString(dataKey);
      // writeMap writes each entry, so every key and value must be a type Parcel can write, or the
      // call throws before anything is sent.
      data.writeMap(dataMap);
      // Code 8: result code, key string, map.
      this.remote.transact(8, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final void onComplete(int resultCode, Map dataMap) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.kddi.market.alml.service.IAppAuthorizeServiceCallback");
      data.writeInt(resultCode);
      data.writeMap(dataMap);
      // Code 2: result code then map, with no strings.
      this.remote.transact(2, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final void onPurchaseResult(int resultCode, String orderId, String productId, Map dataMap) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.kddi.market.alml.service.IAppAuthorizeServiceCallback");
      data.writeInt(resultCode);
      data.writeString(orderId);
      data.writeString(productId);
      data.writeMap(dataMap);
      // Code 4: result code, orderId, productId, map.
      this.remote.transact(4, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final void onQueryResult(int resultCode, Map dataMap) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.kddi.market.alml.service.IAppAuthorizeServiceCallback");
      data.writeInt(resultCode);
      data.writeMap(dataMap);
      // Code 3, same layout as onComplete; only the code tells them apart.
      this.remote.transact(3, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final void onStatusChange(int resultCode, String orderId, String productId, Map dataMap) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.kddi.market.alml.service.IAppAuthorizeServiceCallback");
      data.writeInt(resultCode);
      data.writeString(orderId);
      data.writeString(productId);
      data.writeMap(dataMap);
      // Code 5, same layout as onPurchaseResult.
      this.remote.transact(5, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final void onError(int resultCode, Map dataMap) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.kddi.market.alml.service.IAppAuthorizeServiceCallback");
      data.writeInt(resultCode);
      data.writeMap(dataMap);
      // Code 7: result code and map.
      this.remote.transact(7, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final void onNotice(int resultCode, String noticeMessage, String noticeUrl, Map dataMap) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.kddi.market.alml.service.IAppAuthorizeServiceCallback");
      data.writeInt(resultCode);
      data.writeString(noticeMessage);
      data.writeString(noticeUrl);
      data.writeMap(dataMap);
      // Code 6: result code, message, URL, map.
      this.remote.transact(6, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final void onUpdate(int resultCode, String noticeMessage, String noticeUrl, Map dataMap) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.kddi.market.alml.service.IAppAuthorizeServiceCallback");
      data.writeInt(resultCode);
      data.writeString(noticeMessage);
      data.writeString(noticeUrl);
      data.writeMap(dataMap);
      // Code 9, same layout as onNotice; only the code tells them apart.
      this.remote.transact(9, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }
}
