package com.valsaro.android.net.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The envelope fields every gateway answer carries. BaseApiRequest turns a non-empty error code
 * into an ApiException and dispatches an operation code above zero as action://operation_support.
 */
public class ApiError implements Serializable {

    @SerializedName("success")
    public boolean mSuccess;

    @SerializedName("err_code")
    public String mErrorCode;

    @SerializedName("err_msg")
    public String mErrorMsg;

    @SerializedName("message")
    public String mMessage;

    @SerializedName("operate_code")
    public int mOperationCode;

    @SerializedName("operate_data")
    public String mOperationData;

    public boolean isSuccess() {
        return mSuccess;
    }
}
