/*
 * API request that reports batched music click counts, configured with its request type and method
 * name in the constructor.
 */
package com.valsaro.android.cameraview.music.request;

import com.google.gson.Gson;
import com.valsaro.android.cameraview.music.model.MusicUseCount;
import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.net.model.ApiError;
import com.valsaro.android.utils.CollectionUtils;

import java.util.List;

public class ClickDataUploadRequest extends BaseApiRequest<ApiError> {

    public ClickDataUploadRequest() {
        setRequestType(2147483646);
        setMethod("yuerbao.user.click.data.upload");
    }

    /**
     * Serializes the list once into a JSON string param, e.g. [{"resource_id":7,"cnt":3}]; a null
     * or empty list adds no param at all.
     */
    public void uploadClickData(List<MusicUseCount> counts) {
        if (!CollectionUtils.isEmpty(counts)) {
            addParam("upload_data", new Gson().toJson(counts));
        }
    }
}
