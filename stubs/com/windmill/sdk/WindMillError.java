// Stand-in for the WindMill ad SDK (ToBid), not served: only members ToBidCordova calls.
package com.windmill.sdk;

public class WindMillError {
    // The stand-in's own codes.
    public static final int NOT_STARTED = 610001;
    public static final int EMPTY_PLACEMENT = 610002;
    public static final int NO_FILL = 610003;

    private final int mErrorCode;
    private final String mMessage;

    public WindMillError(int errorCode, String message) {
        mErrorCode = errorCode;
        mMessage = message;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
