package no.velmeren.onthisdayfree.Billing;

/**
 * Stand-in for the billing result: a response code, 0 for success, and a message.
 */
public class IabResult {
    private int mResponse;
    private String mMessage;

    /**
     * Keeps the message as given; the sample appends the response's description.
     */
    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response: " + mResponse + ")";
    }
}
