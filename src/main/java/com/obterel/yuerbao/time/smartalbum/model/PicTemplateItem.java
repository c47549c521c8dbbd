/*
 * Gson-mapped, Parcelable model of one template item in a recommendation card. It holds image
 * URLs, a puzzle template, a click URL, source URLs, example images, link targets, face data and
 * image info. The parcel constructor must read fields in exactly the order writeToParcel writes
 * them. The nested FaceInfo, Point, BBox and EmotionInfo types follow the same rule. targets and
 * localKey are not parcelled, so both come back null after a parcel round trip. Only Gson fills
 * targets, since TargetLink is not Parcelable.
 */
package com.obterel.yuerbao.time.smartalbum.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obterel.yuerbao.time.puzzle.PuzzleTemplate;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PicTemplateItem implements Parcelable {

    /**
     * Private, so outside readers go through getImageUrls, which never returns null.
     */
    @SerializedName("imgs")
    private List<String> imageUrls;
    @SerializedName("template_info")
    public PuzzleTemplate templateInfo;
    @SerializedName("target_url_click")
    public String targetUrl;
    @SerializedName("source_url")
    public String sourceUrl;
    @SerializedName("source_urls")
    public List<String> sourceUrls;
    @SerializedName("example_imgs")
    public List<String> exampleImages;
    /**
     * Filled from JSON only; writeToParcel leaves it out.
     */
    @SerializedName("targets")
    public List<TargetLink> targets;
    @SerializedName("face_info")
    public List<FaceInfo> faceInfos;
    /**
     * Besides being skipped by Gson, it is not written to the parcel either.
     */
    public transient String localKey; // 不序列化

    @SerializedName("img_info")
    public EmotionInfo imageInfo;


    /**
     * Replaces a missing "imgs" array with an empty list stored in the field. Later calls
     * therefore return the same list, and that list is what gets parcelled.
     */
    public List<String> getImageUrls() {
        if (imageUrls == null) {
            imageUrls = new ArrayList<>(0);
        }
        return imageUrls;
    }


    /**
     * Same lazy empty-list rule for example images. The field is also public, so code that reads
     * it directly can still see null.
     */
    public List<String> getExampleImages() {
        if (exampleImages == null) {
            exampleImages = new ArrayList<>(0);
        }
        return exampleImages;
    }

    /**
     * Mirrors writeToParcel field by field. A list written as null comes back as null rather than
     * empty.
     */
    protected PicTemplateItem(Parcel in) {
        imageUrls = in.createStringArrayList();
        // The PuzzleTemplate class loader is passed so the nested parcelable's class can be found
        // when unparcelling.
        templateInfo = in.readParcelable(PuzzleTemplate.class.getClassLoader());
        targetUrl = in.readString();
        sourceUrl = in.readString();
        faceInfos = in.createTypedArrayList(FaceInfo.CREATOR);
        imageInfo = in.readParcelable(EmotionInfo.class.getClassLoader());
        sourceUrls = in.createStringArrayList();
        exampleImages = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added here must be read at the same point in the parcel constructor, or every
        // later field is read misaligned.
        dest.writeStringList(imageUrls);
        dest.writeParcelable(templateInfo, flags);
        dest.writeString(targetUrl);
        dest.writeString(sourceUrl);
        dest.writeTypedList(faceInfos);
        dest.writeParcelable(imageInfo, flags);
        dest.writeStringList(sourceUrls);
        dest.writeStringList(exampleImages);
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild instances from a
     * parcel.
     */
    public static final Creator<PicTemplateItem> CREATOR = new Creator<PicTemplateItem>() {
        @Override
        public PicTemplateItem createFromParcel(Parcel source) {
            return new PicTemplateItem(source);
        }

        @Override
        public PicTemplateItem[] newArray(int size) {
            return new PicTemplateItem[size];
        }
    };

    /**
     * Face data for one detected face: bounding box, scale, landmark points, image angle,
     * roll/pitch/yaw, a rotation matrix and a score. Parcel order differs from declaration order
     * because scale is written and read last.
     */
    public static class FaceInfo implements Parcelable {

        @SerializedName("bbox")
        public BBox bbox;
        @SerializedName("scale")
        public float scale;
        @SerializedName("facePoints")
        public List<Point> facePoints;
        @SerializedName("imgAngle")
        public float imageAngle;
        @SerializedName("roll")
        public float roll;
        @SerializedName("pitch")
        public float pitch;
        @SerializedName("yaw")
        public float yaw;
        @SerializedName("rotatMat")
        public float[] rotationMatrix;

        @SerializedName("score")
        public float score;


        /**
         * No-argument constructor for building an instance in code or by Gson.
         */
        public FaceInfo() {
        }

        protected FaceInfo(Parcel in) {
            bbox = in.readParcelable(BBox.class.getClassLoader());
            facePoints = in.createTypedArrayList(Point.CREATOR);
            imageAngle = in.readFloat();
            roll = in.readFloat();
            pitch = in.readFloat();
            yaw = in.readFloat();
            rotationMatrix = in.createFloatArray();
            score = in.readFloat();
            // Read last to match writeToParcel, where scale also comes after score.
            scale = in.readFloat();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(bbox, flags);
            dest.writeTypedList(facePoints);
            dest.writeFloat(imageAngle);
            dest.writeFloat(roll);
            dest.writeFloat(pitch);
            dest.writeFloat(yaw);
            dest.writeFloatArray(rotationMatrix);
            dest.writeFloat(score);
            dest.writeFloat(scale);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<FaceInfo> CREATOR = new Creator<FaceInfo>() {
            @Override
            public FaceInfo createFromParcel(Parcel source) {
                return new FaceInfo(source);
            }

            @Override
            public FaceInfo[] newArray(int size) {
                return new FaceInfo[size];
            }
        };

        /**
         * A landmark coordinate given as two floats, x then y, in both JSON and parcel.
         */
        public static class Point implements Parcelable {

            @SerializedName("x")
            public float x;
            @SerializedName("y")
            public float y;

            public Point() {
            }

            protected Point(Parcel in) {
                x = in.readFloat();
                y = in.readFloat();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeFloat(x);
                dest.writeFloat(y);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public static final Creator<Point> CREATOR = new Creator<Point>() {
                @Override
                public Point createFromParcel(Parcel source) {
                    return new Point(source);
                }

                @Override
                public Point[] newArray(int size) {
                    return new Point[size];
                }
            };
        }

        /**
         * Four floats x, y, w, h, parcelled in that order and also settable through the
         * constructor.
         */
        public static class BBox implements Parcelable {
            @SerializedName("x")
            public float x;
            @SerializedName("y")
            public float y;
            @SerializedName("w")
            public float w;
            @SerializedName("h")
            public float h;

            public BBox(float x, float y, float w, float h) {
                this.x = x;
                this.y = y;
                this.w = w;
                this.h = h;
            }

            protected BBox(Parcel in) {
                x = in.readFloat();
                y = in.readFloat();
                w = in.readFloat();
                h = in.readFloat();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeFloat(x);
                dest.writeFloat(y);
                dest.writeFloat(w);
                dest.writeFloat(h);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public static final Creator<BBox> CREATOR = new Creator<BBox>() {
                @Override
                public BBox createFromParcel(Parcel source) {
                    return new BBox(source);
                }

                @Override
                public BBox[] newArray(int size) {
                    return new BBox[size];
                }
            };
        }

    }

    /**
     * Image info read from "img_info": URL, image id, template id, a face count and a face list.
     * The parcel order is imageId, templateId, imageUrl, faceNum, faceInfos, which differs from
     * declaration order. It has no public constructor.
     */
    public static final class EmotionInfo implements Parcelable {
        @SerializedName("img_url")
        public String imageUrl;
        @SerializedName("img_id")
        public long imageId;
        @SerializedName("template_id")
        public int templateId;
        /**
         * Stored separately from faceInfos and never checked against that list's size.
         */
        @SerializedName("face_num")
        public int faceNum;
        @SerializedName("face_info")
        public List<FaceInfo> faceInfos;

        protected EmotionInfo(Parcel in) {
            imageId = in.readLong();
            templateId = in.readInt();
            imageUrl = in.readString();
            faceNum = in.readInt();
            faceInfos = in.createTypedArrayList(FaceInfo.CREATOR);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(imageId);
            dest.writeInt(templateId);
            dest.writeString(imageUrl);
            dest.writeInt(faceNum);
            dest.writeTypedList(faceInfos);
        }

        public static final Creator<EmotionInfo> CREATOR = new Creator<EmotionInfo>() {
            @Override
            public EmotionInfo createFromParcel(Parcel source) {
                return new EmotionInfo(source);
            }

            @Override
            public EmotionInfo[] newArray(int size) {
                return new EmotionInfo[size];
            }
        };


    }

    /**
     * Link with display text, target URL and action string, read from JSON only.
     */
    public class TargetLink {
        @SerializedName("text")
        public String text;
        @SerializedName("target_url")
        public String targetUrl;
        @SerializedName("action")
        public String action;

    }
}
