/*
 * Sends REQUEST_PURCHASE for itemId. On RESULT_OK it launches the returned PURCHASE_INTENT through
 * BillingNotifier; any other response code is reported through BillingNotifier.notifyResult.
 */
package syronor.hitpoint.callofalgiz.inapp;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

final class RequestStarter extends PendingRequest {

    public final String itemId;

    public RequestStarter(syronorBillingService service, String itemId) {
        super(service);
        this.itemId = itemId;
    }

    @Override
    protected final long executeRequest() throws RemoteException {
        Bundle request = makeBundle("REQUEST_PURCHASE");
        request.putString("ITEM_ID", itemId);
        Bundle response = syronorBillingService.marketService.sendBillingRequest(request);
        ResponseCode responseCode = PendingRequest.responseCodeOf(response);
        if (PendingRequest.isResultOk(response)) {
            PendingIntent pendingIntent =
                    response.getParcelable("PURCHASE_INTENT");
            // If the intent is missing, the launcher is disposed and UNSET is returned, so no
            // request id is recorded.
            if (pendingIntent != null) {
                Intent intent = new Intent();
                BillingNotifier.launchIntent(pendingIntent, intent);
            } else {
                // If the pendingIntent is null, we can't continue.
                BillingNotifier.disposeLauncher();
                return BillingConstants.UNSET;
            }
        } else {
            BillingNotifier.notifyResult(responseCode);
        }
        // This line is reached both after a launch and after a failure code, so a failed request
        // still yields whatever REQUEST_ID the response carries.
        return response.getLong("REQUEST_ID", BillingConstants.UNSET);
    }
}
