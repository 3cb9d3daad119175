/*
 * Receives startSetup's outcome: the isBillingSupported code, or ERROR_SERVICE when binding fails.
 */
package syronor.billing.iab.util;

public interface SetupFinishedListener {
    void onSetupFinished(BillingResult result);
}
