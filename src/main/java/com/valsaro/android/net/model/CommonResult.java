package com.valsaro.android.net.model;

/**
 * A response that carries nothing but the envelope.
 */
public class CommonResult extends ApiError {
}
