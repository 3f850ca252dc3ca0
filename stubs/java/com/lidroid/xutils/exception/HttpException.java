/* Stand-in for xUtils' HttpException: the failure handed to RequestCallBack.onFailure (an HTTP status of 300 or more, or an I/O error). */
package com.lidroid.xutils.exception;

/**
 * Carries no status code, unlike xUtils' HttpException with getExceptionCode(); here a failed
 * status shows only in the message.
 */
public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
