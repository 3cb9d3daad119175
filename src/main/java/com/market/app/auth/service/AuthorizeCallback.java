/*
 * Callback contract the market service uses to report back to a client: each method carries a
 * result code, up to two strings and a map. AuthorizeCallbackProxy sends these calls across
 * processes and ClientCallback receives them. Every method may throw RemoteException because the
 * far end may live in another process.
 */
package com.market.app.auth.service;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

public abstract interface AuthorizeCallback extends IInterface {
  public abstract void onAuthResult(int resultCode, String purchaseToken, String packageName, Map dataMap) throws RemoteException;
  public abstract void onInfo(int resultCode, String dataKey, Map dataMap) throws RemoteException;
  public abstract void onComplete(int resultCode, Map dataMap) throws RemoteException;
  public abstract void onPurchaseResult(int resultCode, String orderId, String productId, Map dataMap) throws RemoteException;
  public abstract void onQueryResult(int resultCode, Map dataMap) throws RemoteException;
  public abstract void onStatusChange(int resultCode, String status, String purchaseToken, Map dataMap) throws RemoteException;
  public abstract void onError(int resultCode, Map dataMap) throws RemoteException;
  public abstract void onNotice(int resultCode, String noticeMessage, String noticeUrl, Map dataMap) throws RemoteException;
  public abstract void onUpdate(int resultCode, String noticeMessage, String noticeUrl, Map dataMap) throws RemoteException;
}
