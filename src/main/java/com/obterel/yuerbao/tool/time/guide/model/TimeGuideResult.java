/*
 * Maps a JSON response onto a list of popup entries and a moment flag, through Gson field names.
 * The moment flag starts as true. The popup getter first gives a hot-patch proxy the chance to
 * handle the call, then lazily fills in an empty list.
 */
package com.obterel.yuerbao.tool.time.guide.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.BaseModel;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * data
 */
public class TimeGuideResult extends BaseModel {
    /**
     * When this is set and the proxy supports method id 2909, the getter returns the proxy's
     * result instead of running its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    @SerializedName("popups")
    private List<PopupInfo> mPopupInfos;
    @SerializedName("is_create_moment")
    public boolean mHasPostMoment = true;

    public List<PopupInfo> getPopupInfos(){
        // hot-patch dispatch
        if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2909)){
            return (List<PopupInfo>) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 2909);
        }
        // A missing "popups" field leaves this null, so an empty list is stored and returned, and
        // callers can iterate without a null check.
        if(mPopupInfos == null){
            mPopupInfos = new ArrayList<>(0);
        }
        return mPopupInfos;
    }

    /**
     * 弹框状态: 推荐宝宝; 被推荐弹框; 升星配置
     */
    public static final class PopupInfo implements Serializable {
        /**
         * A fixed UID keeps serialized entries readable after compatible field changes.
         */
        private static final long serialVersionUID = -7895840400875642877L;
        @SerializedName("type")
        public int popupType;
        @SerializedName("bid")
        public long babyID;
        @SerializedName("name")
        public String name;
        @SerializedName("avatar")
        public String avatar;
        @SerializedName("content")
        public String content;
        @SerializedName("button_content")
        public String buttonContent;
        @SerializedName("target_url")
        public String targetUrl;
        @SerializedName("star_cnt")
        public int starNum;
        @SerializedName("total_star_cnt")
        public int totalStarNum;
    }

    //推荐好友
    public static final int INVATIVE_POP_TYPE = 1;
    public static final int BE_INVATIVE_POP_TYPE = 2;
    public static final int GROW_STAR_POP_TYPE = 3;
}
