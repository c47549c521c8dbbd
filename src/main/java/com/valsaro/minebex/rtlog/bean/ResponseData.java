/*
 * Items to report, plus a success flag that must be true before any item is used.
 */
package com.valsaro.minebex.rtlog.bean;

public class ResponseData {

    public ResponseItem[] items;

    public boolean success;

}
