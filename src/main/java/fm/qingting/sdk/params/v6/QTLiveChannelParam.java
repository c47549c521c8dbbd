/*
 * Carries one channel id for requesting a channel's live information. toArgs returns only that id,
 * and both accessor pairs share the field.
 */
package fm.qingting.sdk.params.v6;

import fm.qingting.common.QTBaseParam;

/**
 * @description 电台直播信息参数
 */
public class QTLiveChannelParam extends QTBaseParam {
    /**
     * 电台id
     */
    private String channelId = "";

    public QTLiveChannelParam() {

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
        // Only the id is sent; paging values from the base class are not included.
        return new String[]{channelId};
    }

    @Override
    public String toString() {
        return "[channelId:" + channelId + "," + super.toString() + "]";
    }
}
