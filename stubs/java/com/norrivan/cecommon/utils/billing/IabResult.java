// Stand-in for the Play in-app billing helper classes: the store sells nothing, so every answer is unpaid.
package com.norrivan.cecommon.utils.billing;

public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return message + " (" + response + ")";
    }
}
