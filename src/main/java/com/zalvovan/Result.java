/*
 * Holds the outcome of one request as HttpAsyncTask builds it. The code is SUCCESS for any 2xx
 * status and the status itself otherwise, so a 404 gives code 404. TIMEOUT or NETWORK_UNAVAILABLE
 * come with httpStatusCode 0.
 */
package com.zalvovan;

/**
 * The outcome of a request to a server: success, an HTTP error with its status, or no HTTP answer
 * (status 0) with the reason's code.
 */
public class Result {

    public static final int SUCCESS = 0;
    public static final int NETWORK_UNAVAILABLE = 65539;
    public static final int TIMEOUT = 65540;

    private final int code;
    private final String message;
    private final int httpStatusCode;

    public Result(int code, String message, int httpStatusCode) {
        this.code = code;
        this.message = message;
        this.httpStatusCode = httpStatusCode;
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }
}
