/*
 * Describes one collage template as parsed from JSON and passed between components as a
 * Parcelable. A template has an id, a ratio, thumbnail and background image URLs, and a list of
 * piece slots. templateType carries no JSON annotation and separates real templates (default 1)
 * from the placeholder made by emptyTemplate (0). Each slot stores its edges as integers that
 * getRect turns into fractions of the template size.
 */
package com.obterel.yuerbao.time.puzzle;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PuzzleTemplate implements Parcelable {

    /**
     * 0为空项，其他整数为拼图模版项
     */
    public int templateType = 1;
    @Expose
    @SerializedName("template_id")
    public int templateId;
    @Expose
    @SerializedName("ratio")
    public float ratio;
    @Expose
    @SerializedName("thumb_img")
    public String thumbImageUrl;
    @Expose
    @SerializedName("background_img")
    public String backgroundImageUrl;
    @Expose
    @SerializedName("pieces")
    public List<PuzzleTemplateDes> pieces;


    public PuzzleTemplate() {

    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; changing one side without
     * the other misreads every later field.
     */
    protected PuzzleTemplate(Parcel in) {
        templateType = in.readInt();
        pieces = in.createTypedArrayList(PuzzleTemplateDes.CREATOR);
        templateId = in.readInt();
        ratio = in.readFloat();
        backgroundImageUrl = in.readString();
        thumbImageUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(templateType);
        dest.writeTypedList(pieces);
        dest.writeInt(templateId);
        dest.writeFloat(ratio);
        dest.writeString(backgroundImageUrl);
        dest.writeString(thumbImageUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PuzzleTemplate> CREATOR = new Creator<PuzzleTemplate>() {
        @Override
        public PuzzleTemplate createFromParcel(Parcel in) {
            return new PuzzleTemplate(in);
        }

        @Override
        public PuzzleTemplate[] newArray(int size) {
            return new PuzzleTemplate[size];
        }
    };

    /**
     * Placeholder for the "no template" entry; pieces, id and URLs stay unset.
     */
    public static PuzzleTemplate emptyTemplate() {
        PuzzleTemplate template = new PuzzleTemplate();
        template.templateType = 0;
        return template;
    }

    /**
     * One piece slot, with left, top, right and bottom in ten-thousandths of the template's width
     * and height.
     */
    public static class PuzzleTemplateDes implements Parcelable {
        @Expose
        @SerializedName("left")
        public int left;
        @Expose
        @SerializedName("right")
        public int right;
        @Expose
        @SerializedName("top")
        public int top;
        @Expose
        @SerializedName("bottom")
        public int bottom;
        /**
         * Fractional rectangle cached on the first getRect call and carried through parceling; it
         * may be null.
         */
        private RectF rect;

        /**
         * Same order as writeToParcel: left, top, right, bottom, then the cached rectangle.
         */
        protected PuzzleTemplateDes(Parcel in) {
            left = in.readInt();
            top = in.readInt();
            right = in.readInt();
            bottom = in.readInt();
            rect = in.readParcelable(RectF.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(left);
            dest.writeInt(top);
            dest.writeInt(right);
            dest.writeInt(bottom);
            dest.writeParcelable(rect, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<PuzzleTemplateDes> CREATOR = new Creator<PuzzleTemplateDes>() {
            @Override
            public PuzzleTemplateDes createFromParcel(Parcel in) {
                return new PuzzleTemplateDes(in);
            }

            @Override
            public PuzzleTemplateDes[] newArray(int size) {
                return new PuzzleTemplateDes[size];
            }
        };

        public RectF getRect() {
            if (rect == null) {
                // Dividing by 10000 makes left 2500 and right 7500 into 0.25 and 0.75, a slot
                // across the middle half. Once built, the cache is not rebuilt if the integer
                // fields change.
                rect = new RectF(left / 10000.0f, top / 10000.0f, right / 10000.0f, bottom / 10000.0f);
            }
            return rect;
        }
    }
}
