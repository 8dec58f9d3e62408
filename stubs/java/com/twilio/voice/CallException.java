// Stands in for Twilio Voice's com.twilio.voice.CallException (native SDK, not served): the error a call
// reports, with its code and message.
package com.twilio.voice;

public class CallException extends Exception {

    private final int errorCode;

    public CallException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
