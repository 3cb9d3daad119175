/*
 * Request lifecycle: onPrepare, then onConnected or onFailure with a negative code.
 */
package com.market.app.auth.client;

public interface ConnectCallback {
  void onPrepare();
  
  void onFailure(int result);
  
  void onConnected();
}
