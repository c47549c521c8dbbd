package com.valsaro.android.net;

/**
 * 结果Callback, 接受API的返回结果和成功失败
 */
public interface ResultCallback<T> {
    //request成功或失败之后
    void onFinish();
    //request失败的处理
    void onError(Exception e);
    //request成功的操作
    void onSuccess(T data);
}
