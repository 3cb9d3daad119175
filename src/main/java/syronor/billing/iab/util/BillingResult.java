package syronor.billing.iab.util;

/**
 * The store's response code (0 = OK, 1 = user cancelled, 7 = item already owned, ...) or one of
 * BillingHelper's own negative codes, with a message for the user.
 */
public final class BillingResult {
    private final int response;
    private final String message;

    BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String getMessage() {
        return message;
    }

    public int getResponse() {
        return response;
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (response " + response + ")";
    }
}
