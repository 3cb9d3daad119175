/*
 * Connects an app to the market's authorization service and asks it for a license. connect checks
 * that the market package is installed, then starts and binds the service, and ServiceConnector
 * fills in service and state once the binding arrives. authorize posts a ConnectTask that either
 * sends the request at once or parks it until then. connect must come first: with state still
 * DISCONNECT the request fails with -99.
 */
package com.market.app.auth.client;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.RemoteException;

import com.market.app.auth.service.AuthorizeCallbackStub;
import com.market.app.auth.service.AuthorizeService;

public final class AuthClient extends MarketChecker {
  private static final String MARKET_PACKAGE = "com.kddi.market";
  /**
   * Held by ConnectTask and ServiceConnector so that checking service and parking a callback
   * cannot interleave with the binding arriving.
   */
  static final Object lock = new Object();
  AuthorizeService service;
  AuthorizeCallbackStub callbackStub;
  /**
   * Static so ClientCallback can reach it; each authorize replaces it and disconnect clears it.
   */
  static ResultCallback resultCallback;
  static StatusListener statusListener;
  static SessionListener sessionListener;
  static EventListener eventListener;
  static NoticeListener noticeListener;
  private Context context;
  private boolean bound;
  ConnectionState state;
  ServiceConnection connection;
  private Handler handler;

  public AuthClient() {
    this.bound = false;
    this.state = ConnectionState.DISCONNECT;
    this.connection = new ServiceConnector(this);
    // new Handler() takes the constructing thread's Looper, so the client must be built on a
    // thread that has one; ConnectTask runs there.
    this.handler = new Handler();
    this.callbackStub = new ClientCallback(this);
  }

  // Returns 0 on success, -1 if the market app is missing, -2 on a security error, -99 if binding failed.
  public final int connect(Context context) {
    this.context = context;
    boolean result;

    try {
      if (!isMarketInstalled(context)) {
        return -1;
      }

      Intent startIntent = new Intent(AuthorizeService.class.getName());
      startIntent.setPackage(MARKET_PACKAGE);
      // Starting as well as binding gives the service a started state that unbinding alone does
      // not end.
      context.startService(startIntent);
      // Only moves out of DISCONNECT, so calling connect again while CONNECTED keeps that state.
      if (ConnectionState.DISCONNECT == state) {
        state = ConnectionState.CONNECTING;
      }

      Intent intent = new Intent(AuthorizeService.class.getName());
      intent.setPackage(MARKET_PACKAGE);
      // Flag 1 is Context.BIND_AUTO_CREATE; false means the system refused the bind, which resets
      // state and returns -99.
      result = context.bindService(intent, connection, 1);
      bound = true;
    } catch (SecurityException e) {
      state = ConnectionState.DISCONNECT;
      return -2;
    }

    if (!result) {
      state = ConnectionState.DISCONNECT;
    }

    return result ? 0 : -99;
  }

  public final void disconnect() {
    if (!bound) {
      return;
    }

    // unbindService does not deliver onServiceDisconnected, so service and state are reset here by
    // hand.
    context.unbindService(connection);
    service = null;
    resultCallback = null;
    sessionListener = null;
    eventListener = null;
    statusListener = null;

    ServiceConnector sc = (ServiceConnector)connection;
    // Drops any parked request, so a binding that arrives late runs nothing.
    sc.setCallback(null);
    bound = false;
    state = ConnectionState.DISCONNECT;
  }

  public final void authorize(String publicKey, ResultCallback callback, String session) {
    if (callback == null) {
      throw new NullPointerException();
    }
    
    AuthRequest request = new AuthRequest(this, callback, publicKey, session);
    // The request runs later on the handler's thread; failures reach the callback, not the caller.
    handler.post(new ConnectTask(this, request));
  }

  public final void unregisterPackage(Context context) {
    if (service == null) {
      return;
    }
    
    try {
      // Does nothing when no service is held; remote errors are ignored and the method returns
      // normally.
      service.clearAuthorization(context.getPackageName());
    } catch (DeadObjectException e) {
    } catch (RemoteException r) {
    }
  }
}
