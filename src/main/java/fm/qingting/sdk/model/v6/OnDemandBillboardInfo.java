/*
 * Holds one on-demand billboard entry. fromJson fills the common fields through the parent, then
 * the billboard id, a ParentInfo, update time, sub title and the program taken from the nested
 * detail object. The program's channel id is then set from the parent's id, linking the entry's
 * program to its parent.
 */
package fm.qingting.sdk.model.v6;

import org.json.JSONException;
import org.json.JSONObject;

public class OnDemandBillboardInfo extends BaseInfo {
	private int billboardId;
	private ParentInfo parentInfo;
	private OnDemandProgramInfo programInfo;
	private String subTitle;

	public void fromJson(JSONObject json) throws JSONException {
		super.fromJson(json);
		setBillboardId(json.getInt("id"));
		// New ParentInfo and OnDemandProgramInfo objects are created on each call, replacing any
		// set earlier through the setters.
		parentInfo = new ParentInfo();
		parentInfo.fromJson(json.getJSONObject("parent_info"));
		setUpdateTime(json.getString("update_time"));
		setSubTitle(json.getString("sub_title"));
		programInfo = new OnDemandProgramInfo();
		programInfo.fromJson(json.getJSONObject("detail"));
		// Placed after programInfo.fromJson, so the parent's id is the last value written to the
		// channel id; parent_info must be parsed first. For example, a parent id of 42 gives
		// channel id "42".
		programInfo.setChannelId(String.valueOf(parentInfo.getParentId()));
	}

	public int getBillboardId() {
		return billboardId;
	}

	public ParentInfo getParentInfo() {
		return parentInfo;
	}

	public OnDemandProgramInfo getProgramInfo() {
		return programInfo;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public String getUplevelType() {
		return null;
	}

	public int getmBillboardId() {
		return billboardId;
	}

	public ParentInfo getmParentInfo() {
		return parentInfo;
	}

	public OnDemandProgramInfo getmProgramInfo() {
		return programInfo;
	}

	public String getmSubTitle() {
		return subTitle;
	}

	public String getmUpdateTime() {
		return getUpdateTime();
	}

	public void setBillboardId(int mBillboardId) {
		this.billboardId = mBillboardId;
	}

	public void setParentInfo(ParentInfo mParentInfo) {
		this.parentInfo = mParentInfo;
	}

	public void setProgramInfo(OnDemandProgramInfo mProgramInfo) {
		this.programInfo = mProgramInfo;
	}

	public void setSubTitle(String mSubTitle) {
		this.subTitle = mSubTitle;
	}

	public void setmBillboardId(int billboardId) {
		this.billboardId = billboardId;
	}

	public void setmParentInfo(ParentInfo mParentInfo) {
		this.parentInfo = mParentInfo;
	}

	public void setmProgramInfo(OnDemandProgramInfo mProgramInfo) {
		this.programInfo = mProgramInfo;
	}

	public void setmSubTitle(String mSubTitle) {
		this.subTitle = mSubTitle;
	}

	public void setmUpdateTime(String updateTime) {
		setUpdateTime(updateTime);
	}
}
