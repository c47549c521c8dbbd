/*
 * Models the mine home response. Gson fills the annotated fields directly but keeps the groups
 * array as a raw JsonArray. That array becomes mList only when renderGroups is called, so mList
 * stays null until a caller runs renderGroups after parsing. renderGroups builds its own Gson with
 * MineListDeserializer registered for List<MineBaseModel>. The nested groups then come out as one
 * flat list of entry, tab-entry, banner and divider cells.
 */
package com.obterel.yuerbao.main.mine.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.valsaro.android.analyse.model.BaseAnalyseModel;

import java.lang.reflect.Type;
import java.util.List;

public class MineHomeResult extends BaseAnalyseModel {

    @SerializedName("has_checkin")
    public boolean mHasCheckIn;

    @SerializedName("background_img")
    public String mBgImg;

    @SerializedName("home_url")
    public String mHomeUrl;

    @SerializedName("checkin_field")
    public CheckInLabel mCheckInLabel;

    @SerializedName("baby_records")
    public List<BabyRecord> mRecords;

    @SerializedName("groups")
    private JsonArray mGroupJson;

    @SerializedName("popup")
    public PopupInfo mPopup;

    public List<MineBaseModel> mList;

    public static class BabyRecord {
        @SerializedName("title")
        public String title;

        @SerializedName("desc")
        public String desc;
    }

    public static class CheckInLabel extends BaseAnalyseModel {
        @SerializedName("img_url")
        public String img;

        @SerializedName("desc")
        public String desc;

        @SerializedName("target_url")
        public String targetUrl;

    }

    public void renderGroups() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(new TypeToken<List<MineBaseModel>>() {}.getType(), new MineListDeserializer());
        Gson gson = gsonBuilder.create();
        Type listType = new TypeToken<List<MineBaseModel>>() {}.getType();
        // When the response had no "groups", mGroupJson is null and Gson returns null here, so
        // mList stays null.
        mList = gson.fromJson(mGroupJson, listType);
    }

    public class PopupInfo {
        @SerializedName("content")
        public String content;

        @SerializedName("button_target")
        public String buttonTarget;

        @SerializedName("button_content")
        public String buttonContent;
    }
}
