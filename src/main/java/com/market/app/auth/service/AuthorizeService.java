/*
 * Remote interface of the market's authorization service as this client calls it. Every method
 * takes a public key first, all but clearAuthorization take a callback, and none returns a value.
 * Results come back later through AuthorizeCallback. AuthorizeServiceProxy packs these calls into
 * binder transactions.
 */
package com.market.app.auth.service;

import android.os.IInterface;
import android.os.RemoteException;

public abstract interface AuthorizeService extends IInterface {
  public abstract void registerCallback(String publicKey, AuthorizeCallback authorizeCallback) throws RemoteException;
  public abstract void unregisterCallback(String publicKey, AuthorizeCallback authorizeCallback) throws RemoteException;
  public abstract void requestAuthorization(String publicKey, AuthorizeCallback authorizeCallback, long time, String session) throws RemoteException;
  /**
   * The call AuthRequest.onConnected makes, with the client's callback stub and the session
   * string.
   */
  public abstract void requestLicense(String publicKey, AuthorizeCallback authorizeCallback, String session) throws RemoteException;
  /**
   * Takes no callback, so a RemoteException is the only sign of how it went.
   */
  public abstract void clearAuthorization(String publicKey) throws RemoteException;
  public abstract void checkAuthorization(String publicKey, AuthorizeCallback authorizeCallback, String productId, String digest, String session, int provider) throws RemoteException;
  public abstract void confirmPurchase(String publicKey, AuthorizeCallback authorizeCallback, String productId, String orderId, String session, int provider) throws RemoteException;
  public abstract void cancelRequests(String publicKey, AuthorizeCallback authorizeCallback) throws RemoteException;
  /**
   * Session comes before the callback here, unlike the other methods.
   */
  public abstract void setCallbackEnabled(String publicKey, String session, AuthorizeCallback authorizeCallback, boolean enabled) throws RemoteException;
  public abstract void queryItem(String publicKey, AuthorizeCallback authorizeCallback, String category, String start, String count, String param) throws RemoteException;
  public abstract void queryOrder(String publicKey, AuthorizeCallback authorizeCallback, String productId, String digest, String orderId, String session, String deviceId) throws RemoteException;
  public abstract void queryPurchase(String publicKey, AuthorizeCallback callback, String productId, String digest, String session, int provider) throws RemoteException;
}
