/*
 * Builds the paged request for one care detail, naming the detail method and sending the care
 * number as the care_no query parameter.
 */
package com.obterel.yuerbao.tool.antenatal.request;

import com.obterel.yuerbao.tool.antenatal.model.AntenatalDetailResult;
import com.valsaro.android.loader.PageRequest;

public class CareDetailRequest extends PageRequest<AntenatalDetailResult> {

    public CareDetailRequest(String careNo) {
        setMethod("yuerbao.tool.antenatal.care.get");
        addQueryParam("care_no", careNo);
    }

}
