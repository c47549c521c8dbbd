/*
 * Exception that carries a numeric code with its message; the constants cover session, user,
 * unknown and parse errors.
 */
package com.valsaro.android.net.exception;

public class ApiException extends Exception {

    //未知错误
    public static final int UNKNOWN = 1000;
    //解析错误
    public static final int PARSE_ERROR = 1001;

    public static final int USER_ERROR = 100;
    // 登陆态相关的问题
    public static final int SESSION_ERROR = 2;

    public final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }
}
