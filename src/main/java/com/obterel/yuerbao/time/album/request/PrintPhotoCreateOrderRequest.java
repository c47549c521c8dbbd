/*
 * Builds the photo print order call. The constructor fixes the method and request type, and the
 * caller then adds each field through a setter before sending. Unlike the chained
 * MomentListRequest, these setters return void.
 */
package com.obterel.yuerbao.time.album.request;

import android.text.TextUtils;

import com.obterel.yuerbao.time.album.model.TimeAlbumDetailsResult;
import com.obterel.yuerbao.time.album.model.TimePrintPhotoCreateOrderResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.utils.CollectionUtils;

import java.util.List;

/**
 * @Description:创建印照片订单
 */

public class PrintPhotoCreateOrderRequest extends BaseApiRequest<TimePrintPhotoCreateOrderResult> {

    public PrintPhotoCreateOrderRequest() {
        setMethod("yuerbao.time.print.order.create");
        setRequestType(2147483646);
    }

    public void setImgs(List<TimeAlbumDetailsResult.AlbumPhoto> photoIdList) {
        if (!CollectionUtils.isEmpty(photoIdList)) {
            GsonBuilder builder = new GsonBuilder();
            builder.excludeFieldsWithoutExposeAnnotation();
            Gson gson = builder.create();
            addParam("imgs", gson.toJson(photoIdList));
        }
    }

    public void setType(int type) {
        addParam("type", type);
    }

    public void setTypeId(int typeId) {
        addParam("type_id", typeId);
    }

    public void setQuantity(int quantity) {
        addParam("quantity", quantity);
    }

    public void setProductCode(String productCode) {
        // product_code is skipped when null or zero-length.
        if (!TextUtils.isEmpty(productCode)) {
            addParam("product_code", productCode);
        }
    }
}
