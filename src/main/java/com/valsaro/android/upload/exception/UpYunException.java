/*
 * Serializable checked exception that carries only a message for upload failures.
 */
package com.valsaro.android.upload.exception;

public class UpYunException extends Exception {

    private static final long serialVersionUID = 3854772125385537971L;

    public UpYunException(String mMessage) {
        super(mMessage);
    }
}
