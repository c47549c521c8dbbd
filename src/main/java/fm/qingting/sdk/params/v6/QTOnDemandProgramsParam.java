/*
 * Holds an on-demand channel id for requesting that channel's program list page by page. toArgs
 * emits the id, then the inherited page number and page size.
 */
package fm.qingting.sdk.params.v6;

import fm.qingting.common.QTBaseParam;

/**
 * @description 点播节目列表参数
 */
public class QTOnDemandProgramsParam extends QTBaseParam {
    /**
     * 点播id
     */
    private String channelId = "";

    public QTOnDemandProgramsParam() {

    }

    public String getChannelId() {
        return this.channelId;
    }

    public String getmChannelId() {
        return this.channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setmChannelId(String channelId) {
        this.channelId = channelId;
    }

    @Override
    public String[] toArgs() {
        // The order is id, page, size; channel "7" on page 3 with size 10 gives {"7", "3", "10"}.
        return new String[]{channelId, String.valueOf(getCurrentPage()), String.valueOf(getPageSize())};
    }

    @Override
    public String toString() {
        // Prints the paging values only through the base class's toString.
        return "[channelId:" + channelId + "," + super.toString() + "]";
    }

}
