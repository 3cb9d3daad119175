/*
 * Asks the market billing service for purchase information about the given notification ids, and
 * tags the request with a fresh nonce from PurchaseParser.
 */
package syronor.hitpoint.callofalgiz.inapp;

import android.os.Bundle;
import android.os.RemoteException;

final class PurchaseInfoRequest extends PendingRequest {

    public PurchaseInfoRequest(syronorBillingService service, String[] notifyIds) {
        super(service);
        this.notifyIds = notifyIds;
    }

    @Override
    protected final long executeRequest() throws RemoteException {
        nonce = PurchaseParser.generateNonce();
        Bundle request = makeBundle("GET_PURCHASE_INFORMATION");
        request.putLong("NONCE", nonce);
        request.putStringArray("NOTIFY_IDS", notifyIds);
        Bundle response = syronorBillingService.marketService.sendBillingRequest(request);
        return response.getLong("REQUEST_ID", BillingConstants.UNSET);
    }

    /**
     * When the remote call throws, the nonce is given back to PurchaseParser.removeNonce; this
     * replaces the base class's handleRemoteException.
     */
    @Override
    protected final void onRemoteFailure() {
        PurchaseParser.removeNonce(nonce);
    }

    final String[] notifyIds;
    long nonce;
}
