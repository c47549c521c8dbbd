package com.obterel.yuerbao.babymanager.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

import java.util.List;

/**
 * A baby the user follows, as the server sends it. The screens read the same values under
 * several names (babyId, id, bid, mBabyId ...); the server sends each under its own key.
 */
public class Baby extends ApiError {

    @SerializedName("baby_id")
    public long babyId;
    @SerializedName("id")
    public long id;
    @SerializedName("bid")
    public long bid;
    @SerializedName("baby_bid")
    public long mBabyId;

    @SerializedName("name")
    public String name;
    @SerializedName("baby_name")
    public String mNickName;

    @SerializedName("avatar")
    public String avatar;
    @SerializedName("baby_avatar")
    public String avatarUrl;
    @SerializedName("avatar_url")
    public String mAvatar;
    @SerializedName("background")
    public String backgroundUrl;

    /** Seconds. */
    @SerializedName("birthday")
    public long birthday;
    @SerializedName("birthday_time")
    public long birthdayTime;
    @SerializedName("is_born")
    public boolean isBorn;
    @SerializedName("born")
    public boolean born;
    @SerializedName("in_pregnancy")
    public boolean inPregnancy;

    @SerializedName("date")
    public String date;
    @SerializedName("date_desc")
    public String dateDesc;
    @SerializedName("birthday_text")
    public String birthdayText;
    @SerializedName("baby_age")
    public String ageText;
    @SerializedName("baby_day")
    public String babyDay;
    @SerializedName("desc")
    public String desc;

    @SerializedName("moment_count")
    public int momentCount;
    @SerializedName("record_count")
    public int recordCount;
    @SerializedName("m_record_count")
    public int mRecordCount;
    @SerializedName("count")
    public int count;

    /** The user's relation to the baby (1 mother, 2 father, ...). */
    @SerializedName("relation")
    public int relation;
    /** The user's current baby. */
    @SerializedName("chosen")
    public boolean selected;
    @SerializedName("is_manager")
    public boolean isManager;
    @SerializedName("editable")
    public boolean editable;
    @SerializedName("can_publish")
    public boolean canPublish;
    @SerializedName("grow_star_enabled")
    public boolean growStarEnabled;
    @SerializedName("is_new")
    public boolean isNew;
    /** Whether the baby may be marked new until the user has seen it. */
    @SerializedName("is_new_eligible")
    public boolean isNewEligible;
    /** Not sent: set from the preferences while the user has not seen the baby. */
    public transient boolean hasNew;

    @SerializedName("permissions")
    public List<String> permissions;
    @SerializedName("flags")
    public List<String> flags;

    /** A baby the server knows (the empty stand-in for "no baby" is not). */
    public boolean isAvailable() {
        return babyId > 0;
    }

    public boolean hasPermission(String permission) {
        return permissions != null && permissions.contains(permission);
    }

    public boolean hasFlag(String flag) {
        return flags != null && flags.contains(flag);
    }

    public boolean hasEditPermission() {
        return isManager;
    }

    public boolean hasPublishPermission() {
        return canPublish;
    }

    public boolean hasPostPermission() {
        return canPublish || isManager;
    }

    /** Takes the values the server sent for this baby, keeping the local ones. */
    public void updateFrom(Baby other) {
        if (other == null) {
            return;
        }
        boolean keepSelected = selected;
        boolean keepHasNew = hasNew;
        for (java.lang.reflect.Field field : Baby.class.getDeclaredFields()) {
            if (!java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                try {
                    field.set(this, field.get(other));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        selected = keepSelected;
        hasNew = keepHasNew;
    }
}
