/*
 * Exception pairing a message with a numeric error code.
 */
package com.valsaro.android.net.exception;

public class ResponseException extends Exception{
    public int errCode = 0;

    public ResponseException(int errCode, String message) {
        super(message);
        this.errCode = errCode;
    }
}
