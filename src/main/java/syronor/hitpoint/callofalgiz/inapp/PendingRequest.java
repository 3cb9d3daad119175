/*
 * Base class for market billing requests. Subclasses build a Bundle with makeBundle, send it in
 * executeRequest through the shared syronorBillingService.marketService, and return a request id.
 * tryRun sends the request at once when the service is bound; otherwise it binds the service and
 * stores itself in syronorBillingService.pendingRequest.
 */
package syronor.hitpoint.callofalgiz.inapp;

import android.os.Bundle;
import android.os.RemoteException;

abstract class PendingRequest {

    protected static ResponseCode responseCodeOf(Bundle bundle) {
        int responseCodeIndex = bundle.getInt("RESPONSE_CODE");
        return ResponseCode.fromIndex(responseCodeIndex);
    }

    /**
     * Compares the raw code with the ordinal of RESULT_OK, so the order of the ResponseCode
     * constants matters; a bundle without the key reads as 0.
     */
    protected static boolean isResultOk(Bundle bundle) {
        return bundle.getInt("RESPONSE_CODE")
        == ResponseCode.RESULT_OK.ordinal();
    }

    PendingRequest(syronorBillingService service) {
        this.service = service;
    }

    protected abstract long executeRequest() throws RemoteException;

    protected final Bundle makeBundle(String type) {
        Bundle request = new Bundle();
        request.putString("BILLING_REQUEST", type);
        request.putInt("API_VERSION", 1);
        request.putString("PACKAGE_NAME", service.getPackageName());
        return request;
    }

    protected void onRemoteFailure() {
    	syronorBillingService.handleRemoteException();
    }

    // Runs the request now, or binds the market service and keeps it pending
    public final boolean tryRun() {
        // Only a failed bind makes this false; a request left pending still counts as started.
        boolean started = true;
        if (!execute()) {
            if (service.bindMarketService()) {
                syronorBillingService.pendingRequest = this;
            } else {
                started = false;
            }
        }
        return started;
    }

    /**
     * Returns false both when no service is bound and when the remote call throws, and in the
     * second case onRemoteFailure runs first; either way, tryRun then tries to bind.
     */
    public final boolean execute() {
        if (syronorBillingService.marketService != null) {
            try {
                requestId = executeRequest();
                return true;
            } catch (RemoteException e) {
                onRemoteFailure();
            }
        }
        return false;
    }

    final syronorBillingService service;
    protected long requestId;
}
