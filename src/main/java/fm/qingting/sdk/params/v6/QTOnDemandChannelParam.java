/*
 * Holds the id of an on-demand channel for a request for its details. toArgs emits only that id,
 * with no paging.
 */
package fm.qingting.sdk.params.v6;

import fm.qingting.common.QTBaseParam;

/**
 * @description 点播信息参数
 */
public class QTOnDemandChannelParam extends QTBaseParam {
    /**
     * 点播id
     */
    private String channelId = "";

    public QTOnDemandChannelParam() {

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
        // Single-element array; base-class paging is not part of these args.
        return new String[]{channelId};
    }

    @Override
    public String toString() {
        return "[channelId:" + channelId + "," + super.toString() + "]";
    }

}
