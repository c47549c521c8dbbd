/*
 * Builds the cart-add call for one printed photo item, sending iid, sku_id and pay_direct to a
 * separate base url set in the constructor.
 */
package com.obterel.yuerbao.time.album.request;

import com.obterel.yuerbao.time.album.model.TimePrintPhotoAddCartResult;
import com.valsaro.android.net.BaseApiRequest;

/**
 * @Description:印照片加入购物车
 */

public class PrintPhotoAddCartRequest extends BaseApiRequest<TimePrintPhotoAddCartResult> {
    public PrintPhotoAddCartRequest(int iid, int skuId, int paymentDirect) {
        setBaseUrl("https://api.shop.example/yeb_gw/route");
        setMethod("minebex.cart.add");
        setRequestType(2147483646);
        addParam("iid", iid);
        addParam("sku_id", skuId);
        addParam("pay_direct", paymentDirect);
    }
}
