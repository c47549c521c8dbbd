/*
 * Print-order creation response: Gson fills the target url plus the integer iid, sku_id, num and
 * biz_data fields alongside the inherited ApiError fields.
 */
package com.obterel.yuerbao.time.album.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

/**
 * @Description:创建印照片订单
 */
public class TimePrintPhotoCreateOrderResult extends ApiError {
    @SerializedName("target_url")
    public String targetUrl;

    @SerializedName("iid")
    public int iid;

    @SerializedName("sku_id")
    public int skuId;

    @SerializedName("num")
    public int num;

    @SerializedName("biz_data")
    public int biz_data;
}
