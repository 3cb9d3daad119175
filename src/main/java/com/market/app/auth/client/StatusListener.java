/*
 * Marker interface with no methods, held in AuthClient.statusListener.
 */
package com.market.app.auth.client;

public interface StatusListener {
}
