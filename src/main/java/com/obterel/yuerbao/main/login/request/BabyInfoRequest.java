/*
 * Builds an API call that fetches baby info for a given code and parses the reply into
 * BabyInfoResult.
 */
package com.obterel.yuerbao.main.login.request;

import com.obterel.yuerbao.main.login.model.BabyInfoResult;
import com.valsaro.android.net.BaseApiRequest;

/**
 * 根据code获取baby信息
 */
public class BabyInfoRequest extends BaseApiRequest<BabyInfoResult> {

    public BabyInfoRequest(String code) {
        setMethod("yuerbao.user.baby.info.get");
        addParam("code", code);
    }

}
