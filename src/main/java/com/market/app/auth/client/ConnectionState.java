/*
 * Binding progress held in AuthClient.state, set by connect, ConnectTask and ServiceConnector.
 */
package com.market.app.auth.client;

public enum ConnectionState {
  DISCONNECT,
  CONNECTING,
  CONNECTED;
}
