/*
 * Holds a section id for the home-page on-demand request and emits only that id as its argument.
 */
package fm.qingting.sdk.params.v6;

import fm.qingting.common.QTBaseParam;

/**
 * @description 首页点播频道/节目参数
 */
public class QTRecommendOnDemandParam extends QTBaseParam {
    /**
     * Defaults to "0" rather than an empty string, so an untouched param still sends "0".
     */
    private String sectionId = "0";

    public QTRecommendOnDemandParam() {

    }

    public String getSectionId() {
        return this.sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    @Override
    public String[] toArgs() {
        // No paging values are included, and toString is inherited unchanged.
        return new String[]{sectionId};
    }

}
