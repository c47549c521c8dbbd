/*
 * Models the server's time-guide popup response, read by Gson through the SerializedName keys,
 * with any error details carried by the ApiError base. The response holds a list of PopupInfo
 * entries, each describing one popup: its type code, baby ID, avatar, name, text, button label,
 * target URL and star counts. getPopupInfos never returns null.
 */
package com.obterel.yuerbao.time.guide.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TimeGuideResult extends ApiError {

    /**
     * Named codes 1 to 3 for popup kinds; nothing in this class checks popupType against them.
     */
    public static final int INVATIVE_POP_TYPE = 1;
    public static final int BE_INVATIVE_POP_TYPE = 2;
    public static final int GROW_STAR_POP_TYPE = 3;

    @SerializedName("popups")
    private List<PopupInfo> mPopupInfos;

    /**
     * When "popups" is absent or null the field stays null, so the first call stores an empty list
     * and later calls return that same instance.
     */
    public List<PopupInfo> getPopupInfos() {
        if (mPopupInfos == null) {
            mPopupInfos = new ArrayList<>(0);
        }
        return mPopupInfos;
    }

    public final static class PopupInfo implements Serializable {

        /**
         * A fixed serialVersionUID lets instances written by Java serialization still be read
         * after compatible field changes.
         */
        private static final long serialVersionUID = -7895840400875642877L;

        @SerializedName("type")
        public int popupType;

        @SerializedName("bid")
        public long babyID;

        @SerializedName("avatar")
        public String avatar;

        @SerializedName("name")
        public String name;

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
}
