/*
 * Checked exception for a failed server response, carrying the numeric code in a public field and
 * through code().
 */
package com.valsaro.android.upload.exception;

/**
 * 服务器响应异常
 */
public class RespException extends Exception {

    public int code;

    public RespException(int code, String detail) {
        super(detail);
        this.code = code;
    }


    public int code() {
        return code;
    }
}
