/*
 * Builds the API call that creates a time album for one baby, sending the baby id as "bid" and
 * queuing it one step below the highest integer priority.
 */
package com.obterel.yuerbao.tool.time.album.request;

import com.obterel.yuerbao.tool.time.album.model.TimeAlbumHomeResult;
import com.valsaro.android.frame.BaseApiRequest;

/**
 * 时光相册 创建
 */

public class TimeAlbumCreateRequest extends BaseApiRequest<TimeAlbumHomeResult> {
    public TimeAlbumCreateRequest(long babyId) {
        setApiMethod("yuerbao.time.album.create");
        addParam("bid", babyId);
        setPriority(Integer.MAX_VALUE - 1);
    }
}
