/*
 * Models one recommended on-demand program. fromJson builds a nested OnDemandProgramInfo from the
 * detail object and copies the parent id from parent_info into both this object and that program
 * as the channel id. It also keeps the parent name as the channel title and turns the thumbs
 * object into a map. getUplevelType links it to RecommendInfo by that class's simple name.
 */
package fm.qingting.sdk.model.v6;

import fm.qingting.SdkUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐音频节目详情
 */
public class RecommendOnDemandInfo extends BaseInfo {

    private OnDemandProgramInfo programInfo;

    private String channelId;

    private String subTitle;

    private String channelTitle;

    private String objectId;

    /**
     * Starts as an empty map so getThumbs has a value before any parse; fromJson replaces it with
     * the map that SdkUtils builds.
     */
    private HashMap thumbs = new HashMap();

    public RecommendOnDemandInfo() {
    }

    @Override
    public void fromJson(JSONObject json) throws JSONException {
        super.fromJson(json);
        setObjectId(json.getString("object_id"));
        setSubTitle(json.getString("sub_title"));

        programInfo = new OnDemandProgramInfo();
        // OnDemandProgramInfo.fromJson throws JSONException for a program_temp detail, so such a
        // recommendation fails here before parent_info is read.
        programInfo.fromJson(json.getJSONObject("detail"));

        JSONObject parentInfo = json.getJSONObject("parent_info");
        channelId = parentInfo.getString("parent_id");
        // Copies the parent id into the nested program so it carries its channel id.
        programInfo.setChannelId(channelId);
        channelTitle = parentInfo.getString("parent_name");

        thumbs = SdkUtils.toHashMap(json.getJSONObject("thumbs"));
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public String getObjectId() {
        return objectId;
    }

    public OnDemandProgramInfo getProgramInfo() {
        return programInfo;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public HashMap getThumbs() {
        return thumbs;
    }

    @Override
    public String getUplevelType() {
        return RecommendInfo.class.getSimpleName();
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setProgramInfo(OnDemandProgramInfo onDemandProgramInfo) {
        this.programInfo = onDemandProgramInfo;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    @Override
    public String toString() {
        return title;
    }
}
