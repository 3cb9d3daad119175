/*
 * Asks the market billing service whether billing is supported and passes the yes-or-no answer to
 * BillingNotifier.notifySupported; it runs through PendingRequest like the other request types.
 */
package syronor.hitpoint.callofalgiz.inapp;

import android.os.Bundle;
import android.os.RemoteException;

final class MarketSupportChecker extends PendingRequest {

    MarketSupportChecker(syronorBillingService service) {
        super(service);
    }

    @Override
    protected final long executeRequest() throws RemoteException {
        Bundle request = makeBundle("CHECK_BILLING_SUPPORTED");
        Bundle response = syronorBillingService.marketService.sendBillingRequest(request);
        BillingNotifier.notifySupported(isResultOk(response));
        // This has no request ID, so we pass BillingConstants.UNSET.
        return BillingConstants.UNSET;
    }
}
