/*
 * Gets a request's result code and data; data is null for local failures -99 and -98.
 */
package com.market.app.auth.client;

import java.util.Map;

public interface ResultCallback {
  void onResult(int result, Map data);
}
