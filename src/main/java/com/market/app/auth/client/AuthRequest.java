/*
 * One pending license request, driven through ConnectCallback: onPrepare installs its result
 * callback, then onConnected sends requestLicense with the client's callback stub, or onFailure
 * reports a code with null data.
 */
package com.market.app.auth.client;

import android.os.DeadObjectException;
import android.os.RemoteException;

final class AuthRequest implements ConnectCallback {
  final AuthClient client;
  private final ResultCallback resultCallback;
  private final String packageName;
  private final String token;

  AuthRequest(AuthClient client, ResultCallback callback, String packageName, String token) {
    this.client = client;
    this.resultCallback = callback;
    this.packageName = packageName;
    this.token = token;
  }

  @Override
  public final void onPrepare() {
    // Installed before the remote call so that a result arriving straight away finds a callback.
    AuthClient.resultCallback = resultCallback;
  }

  @Override
  public final void onFailure(int result) {
    resultCallback.onResult(result, null);
  }

  @Override
  public final void onConnected() {
    try {
      client.service.requestLicense(packageName, client.callbackStub, token);
    } catch (DeadObjectException e) {
      onFailure(-99);
      // A dead binder means the service process is gone, so state also drops to DISCONNECT; other
      // RemoteExceptions leave state as it is.
      client.state = ConnectionState.DISCONNECT;
    } catch (RemoteException e) {
      onFailure(-99);
    }
  }
}
