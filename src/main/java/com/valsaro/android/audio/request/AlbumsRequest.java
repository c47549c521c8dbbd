package com.valsaro.android.audio.request;

import com.valsaro.android.audio.model.Albums;
import com.valsaro.android.loader.PageRequest;

/** The albums of one category, page by page. */
public class AlbumsRequest extends PageRequest<Albums> {

    public AlbumsRequest(int categoryId) {
        setMethod("yuerbao.audio.album.list");
        addParam("category_id", categoryId);
    }
}
