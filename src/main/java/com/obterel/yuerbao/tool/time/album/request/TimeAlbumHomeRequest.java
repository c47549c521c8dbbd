/*
 * API request whose result is parsed as a TimeAlbumHomeResult. The constructor fixes the remote
 * method name "yuerbao.time.album.home.get", so every instance targets that one method.
 */
package com.obterel.yuerbao.tool.time.album.request;

import com.obterel.yuerbao.tool.time.album.model.TimeAlbumHomeResult;
import com.valsaro.android.frame.BaseApiRequest;
import com.valsaro.android.nuwa.Hack;

/**
 * 大相册请求
 */
public class TimeAlbumHomeRequest extends BaseApiRequest<TimeAlbumHomeResult> {

    public TimeAlbumHomeRequest() {
        setApiMethod("yuerbao.time.album.home.get");
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }
}
