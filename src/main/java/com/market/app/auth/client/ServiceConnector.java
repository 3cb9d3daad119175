/*
 * Receives the bind result for AuthClient and holds at most one pending ConnectCallback. When the
 * binding arrives, it sets client.service and client.state under the shared lock and runs the
 * pending request. When the service is lost, it fails that request with -98 and clears both
 * fields.
 */
package com.market.app.auth.client;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.market.app.auth.service.AuthorizeServiceStub;

public final class ServiceConnector implements ServiceConnection {
  private ConnectCallback callback;
  final AuthClient client;

  public ServiceConnector(AuthClient client) {
    this.client = client;
  }

  public final void setCallback(ConnectCallback callback) {
    this.callback = callback;
  }

  @Override
  public final void onServiceConnected(ComponentName component, IBinder service) {
    synchronized (AuthClient.lock) {
      client.state = ConnectionState.CONNECTING;
      client.service = AuthorizeServiceStub.asInterface(service);
      // A binder that cannot be turned into an AuthorizeService counts as a failed bind.
      if (client.service == null) {
        if (callback != null) {
          callback.onFailure(-99);
        }
        client.state = ConnectionState.DISCONNECT;
      } else {
        client.state = ConnectionState.CONNECTED;
        if (callback != null) {
          callback.onConnected();
        }
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName component) {
    if (callback != null) {
      // -98 marks a lost connection, distinct from the -99 used for bind and call failures.
      callback.onFailure(-98);
    }
    client.service = null;
    client.state = ConnectionState.DISCONNECT;
  }
}
