/*
 * Models one billboard entry parsed from JSON: the billboard id, update time and subtitle, plus a
 * LiveChannelInfo built from the nested "detail" object. The m-prefixed accessors read and write
 * the same fields as the plain ones.
 */
package fm.qingting.sdk.model.v6;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelBillboardInfo extends BaseInfo {
    private int billboardId;
    private LiveChannelInfo liveChannelInfo;
    private String subTitle;

    @Override
    public void fromJson(JSONObject object) throws JSONException {
        super.fromJson(object);
        // The id, update_time, sub_title and detail keys are all required; a missing one throws
        // JSONException.
        this.setBillboardId(object.getInt("id"));
        this.setUpdateTime(object.getString("update_time"));
        this.setSubTitle(object.getString("sub_title"));
        object.getJSONObject("detail");
        JSONObject jsonDetail = object.getJSONObject("detail");
        // A new LiveChannelInfo replaces any earlier one on each parse.
        this.liveChannelInfo = new LiveChannelInfo();
        this.liveChannelInfo.fromJson(jsonDetail);
    }

    public int getBillboardId() {
        return this.billboardId;
    }

    public LiveChannelInfo getLiveChannelInfo() {
        return this.liveChannelInfo;
    }

    public String getSubTitle() {
        return this.subTitle;
    }

    @Override
    public String getUplevelType() {
        return "channel_billboard";
    }

    public int getmBillboardId() {
        return this.billboardId;
    }

    public LiveChannelInfo getmLiveChannelInfo() {
        return this.liveChannelInfo;
    }

    public String getmSubTitle() {
        return this.subTitle;
    }

    public String getmTitle() {
        return this.title;
    }

    /**
     * Returns the stored text as-is, unlike getUpdateTime, which converts it to milliseconds.
     */
    public String getmUpdateTime() {
        return this.updateTime;
    }

    public void setBillboardId(int inBillboardId) {
        this.billboardId = inBillboardId;
    }

    public void setLiveChannelInfo(LiveChannelInfo inLiveChannelInfo) {
        this.liveChannelInfo = inLiveChannelInfo;
    }

    public void setSubTitle(String inSubTitle) {
        this.subTitle = inSubTitle;
    }

    public void setmBillboardId(int billboardId) {
        this.billboardId = billboardId;
    }

    public void setmLiveChannelInfo(LiveChannelInfo liveChannelInfo) {
        this.liveChannelInfo = liveChannelInfo;
    }

    public void setmSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setmTitle(String title) {
        this.title = title;
    }

    public void setmUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        return "ChannelBillboardInfo{billboardId=" + this.billboardId + ", subTitle='" + this.subTitle + '\''
                + ", liveChannelInfo=" + this.liveChannelInfo + '}';
    }
}
