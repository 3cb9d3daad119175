/*
 * Marker interface with no methods, held in AuthClient.eventListener.
 */
package com.market.app.auth.client;

public interface EventListener {
}
