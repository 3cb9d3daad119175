/*
 * Sends RESTORE_TRANSACTIONS with a fresh nonce from PurchaseParser. A non-OK response code goes
 * to BillingNotifier.notifyResult, and the REQUEST_ID, or UNSET, is returned either way.
 */
package syronor.hitpoint.callofalgiz.inapp;

import android.os.Bundle;
import android.os.RemoteException;

final class HistoryChecker extends PendingRequest {
    public HistoryChecker(syronorBillingService service) {
        super(service);
    }

    @Override
    protected final long executeRequest() throws RemoteException {
        nonce = PurchaseParser.generateNonce();
        Bundle request = makeBundle("RESTORE_TRANSACTIONS");
        request.putLong("NONCE", nonce);
        Bundle response = syronorBillingService.marketService.sendBillingRequest(request);
        ResponseCode responseCode = PendingRequest.responseCodeOf(response);
        if (!PendingRequest.isResultOk(response)) {
            BillingNotifier.notifyResult(responseCode);
        }
        return response.getLong("REQUEST_ID", BillingConstants.UNSET);
    }

    /**
     * When the remote call throws, the nonce is removed from PurchaseParser instead of running the
     * base class's handling.
     */
    @Override
    protected final void onRemoteFailure() {
        PurchaseParser.removeNonce(nonce);
    }

    long nonce;
}
