/*
 * Builds the paged request for the care list. The bid parameter is added only when the given value
 * is non-empty, so a null or empty value sends the request without it.
 */
package com.obterel.yuerbao.tool.antenatal.request;

import android.text.TextUtils;

import com.obterel.yuerbao.tool.antenatal.model.AntenatalCareList;
import com.valsaro.android.loader.PageRequest;

public class CareListRequest extends PageRequest<AntenatalCareList> {

    public CareListRequest(String isMark) {
        setMethod("yuerbao.tool.antenatal.care.list");
        if (!TextUtils.isEmpty(isMark))
            addParam("bid", isMark);
    }

}
