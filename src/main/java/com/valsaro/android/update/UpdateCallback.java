package com.valsaro.android.update;

import com.valsaro.android.update.model.UpdateResponse;

/**
 * status is 0, 1, 3, -1 or 10; response is null for 3 and -1.
 */
public interface UpdateCallback {

    /***
     * 更新结果回调
     *
     * @param status   更新结果
     * @param response 更新信息详情
     *
     */
    void onResult(int status, UpdateResponse response);
}
