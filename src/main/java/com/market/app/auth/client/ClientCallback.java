/*
 * Receives the service's callbacks in this process and hands them to AuthClient's static listener
 * fields. One instance is made per AuthClient and sent as the callback binder with each
 * requestLicense. onAuthResult is the path that reaches app code: it gives the result code and
 * data map to the ResultCallback that AuthRequest.onPrepare installed.
 */
package com.market.app.auth.client;

import com.market.app.auth.service.AuthorizeCallbackStub;

import java.util.Map;

final class ClientCallback extends AuthorizeCallbackStub {
  final AuthClient client;

  ClientCallback(AuthClient client) {
    this.client = client;
  }

  @Override
  public final void onAuthResult(int code, String session, String license, Map data) {
    if (AuthClient.resultCallback != null) {
      AuthClient.resultCallback.onResult(code, data);
    }
  }

  @Override
  public final void onInfo(int code, String session, Map data) {
    if (AuthClient.statusListener != null) {
      StatusListener listener = AuthClient.statusListener;
    }
  }

  @Override
  public final void onComplete(int code, Map data) {
    if (AuthClient.sessionListener != null) {
      SessionListener listener = AuthClient.sessionListener;
    }
  }

  @Override
  public final void onPurchaseResult(int code, String session, String extra, Map data) {
    if (AuthClient.eventListener != null) {
      EventListener listener = AuthClient.eventListener;
    }
  }

  @Override
  public final void onQueryResult(int code, Map data) {
    if (AuthClient.sessionListener != null) {
      SessionListener listener = AuthClient.sessionListener;
    }
  }

  @Override
  public final void onStatusChange(int code, String session, String extra, Map data) {
    if (AuthClient.eventListener != null) {
      EventListener listener = AuthClient.eventListener;
    }
  }

  @Override
  public final void onError(int code, Map data) {
    if (AuthClient.eventListener != null) {
      EventListener listener = AuthClient.eventListener;
    }
  }

  @Override
  public final void onNotice(int code, String session, String extra, Map data) {
    if (AuthClient.eventListener != null) {
      EventListener listener = AuthClient.eventListener;
    }
  }

  @Override
  public final void onUpdate(int code, String session, String extra, Map data) {
    if (AuthClient.noticeListener != null) {
      NoticeListener listener = AuthClient.noticeListener;
    }
  }
}
