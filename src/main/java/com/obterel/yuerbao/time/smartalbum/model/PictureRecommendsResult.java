/*
 * One page of recommendation cards: getList gives PageModel the "items" array, and the page also
 * carries a "photo_shop" entry.
 */
package com.obterel.yuerbao.time.smartalbum.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;

import java.util.List;

public class PictureRecommendsResult extends PageModel<PictureRecommend> {

    @SerializedName("items")
    public List<PictureRecommend> mRecommends;


    @SerializedName("photo_shop")
    public PhotoShop mPhotoShop;
    /**
     * Returns the parsed field as is, so it is null when the JSON has no "items".
     */
    @Override
    public List<PictureRecommend> getList() {
        return mRecommends;
    }

}
