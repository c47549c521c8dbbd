/*
 * Builds the API call that lists puzzle templates for a given number of pictures, typed to a
 * PuzzleTemplateList response.
 */
package com.obterel.yuerbao.time.puzzle;

import com.valsaro.android.net.BaseApiRequest;

public class TemplateListRequest extends BaseApiRequest<PuzzleTemplateList>{
    public TemplateListRequest(int picCount) {
        setMethod("yuerbao.time.puzzle.template.list");
        addQueryParam("pic_count", picCount);
    }
}
