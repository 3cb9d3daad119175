/*
 * Sends CONFIRM_NOTIFICATIONS for the given notification ids to the market billing service, and
 * reports whether the service answered RESULT_OK through BillingNotifier.notifyCheckDone.
 */
package syronor.hitpoint.callofalgiz.inapp;

import android.os.Bundle;
import android.os.RemoteException;

final class NotificationConfirmer extends PendingRequest {

    public NotificationConfirmer(syronorBillingService service,
            String[] notifyIds) {
        super(service);
        this.notifyIds = notifyIds;
    }

    @Override
    protected final long executeRequest() throws RemoteException {
        // When BillingNotifier has no launcher, nothing is sent and -1 is returned; a sent request
        // returns its REQUEST_ID, or UNSET if the response has none.
        long requestId = -1L;
        if (BillingNotifier.hasLauncher()) {
            final Bundle request = makeBundle("CONFIRM_NOTIFICATIONS");
            request.putStringArray("NOTIFY_IDS", notifyIds);

            final Bundle response = syronorBillingService.marketService.sendBillingRequest(request);
            BillingNotifier.notifyCheckDone(
                response.getInt("RESPONSE_CODE") == ResponseCode.RESULT_OK.ordinal());
            requestId = response.getLong("REQUEST_ID", BillingConstants.UNSET);
        }
        return requestId;
    }

    final String[] notifyIds;
}
