package com.valsaro.im.xmppsdk.exception;

/**
 * Failure of an IM operation: bad login data, a message that does not parse.
 */
public class IMException extends Exception {

    public IMException(String message) {
        super(message);
    }

    public IMException(String message, Throwable cause) {
        super(message, cause);
    }
}
