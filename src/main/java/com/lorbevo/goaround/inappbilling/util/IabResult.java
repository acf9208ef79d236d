/*
 * Pairs a response code with a message; success means exactly code 0, so every other code,
 * including the helper's own -1003, is a failure, and toString gives e.g. "Setup successful
 * (response 0)".
 */
package com.lorbevo.goaround.inappbilling.util;

// The outcome of a billing operation: the store's response code and what it means
public class IabResult {

    private final int mResponse;
    private final String mMessage;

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
        return mMessage + " (response " + mResponse + ")";
    }
}
