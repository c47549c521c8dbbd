/*
 * Declares a checked exception type with the four standard Exception constructors (none, message,
 * message and cause, cause), each passing its arguments to super unchanged. It adds no fields or
 * behaviour, so callers can tell it apart only by its type.
 */
package com.valsaro.android.netlibrary;

import com.valsaro.android.nuwa.Hack;

public class HBNetResponseErrorException extends Exception {

    public HBNetResponseErrorException() {
        super();
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    public HBNetResponseErrorException(String message) {
        super(message);
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    public HBNetResponseErrorException(String message, Throwable cause) {
        super(message, cause);
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    public HBNetResponseErrorException(Throwable cause) {
        super(cause);
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }
}
