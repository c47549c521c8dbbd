package com.obterel.yuerbao.babymanager.request;

import com.obterel.yuerbao.babymanager.model.BabyList;
import com.valsaro.android.net.BaseApiRequest;

/**
 * The user's babies and the current one.
 */
public class BabyListRequest extends BaseApiRequest<BabyList> {

    public BabyListRequest() {
        setMethod("yuerbao.time.baby.list");

    }
}
