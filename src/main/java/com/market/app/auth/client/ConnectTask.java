/*
 * Decides, under AuthClient.lock, what happens to one pending request. It runs the request at once
 * if a service binder is present, and parks it in ServiceConnector while the bind is CONNECTING.
 * Otherwise it fails the request with -99 and resets state.
 */
package com.market.app.auth.client;

final class ConnectTask implements Runnable {
  final AuthClient client;
  private final ConnectCallback callback;

  ConnectTask(AuthClient client, ConnectCallback callback) {
    this.client = client;
    this.callback = callback;
  }

  @Override
  public final void run() {
    synchronized (AuthClient.lock) {
      // Called before the service check so the static result callback is set whichever branch
      // runs.
      callback.onPrepare();
      if (client.service != null) {
        callback.onConnected();
        return;
      }
        
      if (client.service == null && ConnectionState.CONNECTING == client.state) {
        ServiceConnector sc = (ServiceConnector)client.connection;
        sc.setCallback(callback);
      } else {
        // Reached when no binder is present and no bind is in progress.
        callback.onFailure(-99);
        client.state = ConnectionState.DISCONNECT;
      }
    }
  }
}
