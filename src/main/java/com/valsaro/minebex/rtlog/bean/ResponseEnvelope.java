/*
 * Top-level parsed reply; a null data means only history is sent.
 */
package com.valsaro.minebex.rtlog.bean;

/**
 * 埋点响应
 */
public class ResponseEnvelope {

    public ResponseData data;

}
