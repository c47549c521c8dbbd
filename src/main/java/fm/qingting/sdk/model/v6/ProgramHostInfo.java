/*
 * Models a program host read from JSON, with type broadcaster under program_live. fromJson copies
 * the username into both the inherited name and its own username field, stores the thumb value as
 * the avatar URL, and fills the Weibo and QQ fields. belongRadio is set only through its setter.
 */
package fm.qingting.sdk.model.v6;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgramHostInfo extends BaseInfo {

    private String username;
    private String weiboName;
    private String weiboId;
    private String qqId;
    private String qqName;
    private String avatarUrl;
    private String belongRadio;

    @Override
    public String getType() {
        return "broadcaster";
    }

    @Override
    public String getUplevelType() {
        return "program_live";
    }

    @Override
    public void fromJson(JSONObject json) throws JSONException {
        setId(Integer.toString(json.getInt("id")));
        setName(json.getString("username"));
        setUsername(json.getString("username"));
        setAvatarUrl(json.getString("thumb"));// thumb is avatar url
        setWeiboName(json.getString("weibo_name"));
        setWeiboId(json.getString("weibo_id"));
        setQqName(json.getString("qq_name"));
        setQqId(json.getString("qq_id"));
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getBelongRadio() {
        return belongRadio;
    }

    public String getQqId() {
        return qqId;
    }

    public String getQqName() {
        return qqName;
    }

    public String getUsername() {
        return username;
    }

    public String getWeiboId() {
        return weiboId;
    }

    public String getWeiboName() {
        return weiboName;
    }

    public void setAvatarUrl(String avatarUrl) {
        // null becomes "", so avatarUrl is never null once set; setBelongRadio does the same.
        this.avatarUrl = avatarUrl == null ? "" : avatarUrl;
    }

    public void setBelongRadio(String belongRadio) {
        this.belongRadio = belongRadio == null ? "" : belongRadio;
    }

    public void setQqId(String qqId) {
        this.qqId = qqId;
    }

    public void setQqName(String qqName) {
        this.qqName = qqName;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setWeiboId(String weiboId) {
        this.weiboId = weiboId;
    }

    public void setWeiboName(String weiboName) {
        this.weiboName = weiboName;
    }
}
