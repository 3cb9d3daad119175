/*
 * Base class for a local authorization service binder and the entry point for clients. asInterface
 * returns the in-process implementation when the binder has one, otherwise wraps the binder in
 * AuthorizeServiceProxy, and returns null for null.
 */
package com.market.app.auth.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class AuthorizeServiceStub extends Binder implements AuthorizeService {
  private static final String DESCRIPTOR = "com.kddi.market.alml.service.IAppAuthorizeService";

  public AuthorizeServiceStub() {
    attachInterface(this, DESCRIPTOR);
  }

  public static AuthorizeService asInterface(IBinder binder) {
    if (binder == null) {
      return null;
    }
    IInterface local = binder.queryLocalInterface(DESCRIPTOR);
    if (local instanceof AuthorizeService) {
      return (AuthorizeService)local;
    }
    return new AuthorizeServiceProxy(binder);
  }

  @Override
  public IBinder asBinder() {
    return this;
  }
}
