/*
 * Cart-add response: the inherited ApiError fields plus the cart_id that Gson reads from the
 * reply.
 */
package com.obterel.yuerbao.time.album.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

/**
 * @Description:印照片加入购物车
 */
public class TimePrintPhotoAddCartResult extends ApiError {

    @SerializedName("cart_id")
    public String cart_id;
}
