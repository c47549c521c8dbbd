/*
 * Gson model for one home feed entry and the nested payload classes its blocks use. Beside the
 * type string there is one field per block key: tool_box, tool_title, grow_change, grow_recipe,
 * grow_question and grow_audio. Several payloads pair a GrowthItem tip with block-specific
 * content: RecipeItem with Recipe, QuestionItem with NormalProblem and AudioItem with Radio.
 */
package com.valsaro.minebex.forum.home.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.analyse.model.BaseAnalyseModel;

import java.util.List;

/**
 * One home feed entry: a type plus one payload per block kind. The holders read only their own
 * field: GrowthRecipeHolder reads growRecipe, ToolBoxHolder reads toolBox, and CareTitleHolder reads
 * toolTitle.
 */
public class YuerHomeItem {

    /**
     * Group heading payload with a top image, a top title, content text and a target URL.
     */
    public static class GroupTitle extends BaseAnalyseModel {
        @SerializedName("top_img")
        public String top_img;
        @SerializedName("top_title")
        public String top_title;
        @SerializedName("content")
        public String content;
        @SerializedName("target_url")
        public String target_url;
    }

    /**
     * CareTitleHolder shows img and content, opens target_url on tap and saves the care_id value
     * held in id to preferences per baby.
     */
    public static class ToolTitle extends BaseAnalyseModel {
        @SerializedName("img")
        public String img;
        @SerializedName("content")
        public String content;
        @SerializedName("target_url")
        public String target_url;
        @SerializedName("care_id")
        public int id;
    }

    /**
     * One entry in ToolBoxHolder's row: name is the label and the tracked title, img is the icon
     * and url is the route opened on tap.
     */
    public static class ToolBox extends BaseAnalyseModel {
        @SerializedName("url")
        public String url;
        @SerializedName("img")
        public String img;
        @SerializedName("name")
        public String name;
    }

    @SerializedName("type")
    public String type;

    @SerializedName("tool_box")
    public List<ToolBox> toolBox;

    @SerializedName("tool_title")
    public ToolTitle toolTitle;

    @SerializedName("grow_change")
    public GrowthData growChange;

    @SerializedName("grow_recipe")
    public RecipeItem growRecipe;

    @SerializedName("grow_question")
    public QuestionItem growQuestion;

    @SerializedName("grow_audio")
    public AudioItem growAudio;

    /**
     * Shared under the baby_grow key by GrowthData, RecipeItem, QuestionItem and AudioItem.
     */
    public static class GrowthItem extends BaseAnalyseModel {
        @SerializedName("content_detail")
        public String content_detail;
        @SerializedName("target_url")
        public String target_url;
    }

    /**
     * Payload of grow_change: a mama tip and a baby tip, plus one yes/no Problem.
     */
    public static class GrowthData {
        @SerializedName("mama_grow")
        public GrowthItem mamaGrowth;
        @SerializedName("baby_grow")
        public GrowthItem babyGrowth;
        @SerializedName("problem")
        public Problem question;

        public static class Problem extends BaseAnalyseModel {
            @SerializedName("problem_content")
            public String problem_content;
            @SerializedName("option_yes")
            public String option_yes;
            @SerializedName("option_no")
            public String option_no;
            @SerializedName("user_chose")
            public int user_chose;
            @SerializedName("target_url")
            public String target_url;
            @SerializedName("grow_id")
            public int grow_id;
        }
    }

    /**
     * GrowthRecipeHolder shows subject as the card title, age_fit in the date view and img as the
     * picture, and opens target_url on tap.
     */
    public static class Recipe extends BaseAnalyseModel {
        @SerializedName("img")
        public String img;
        @SerializedName("want_cnt")
        public String want_cnt;
        @SerializedName("age_fit")
        public String age_fit;
        @SerializedName("subject")
        public String subject;
        @SerializedName("post_id")
        public long post_id;
        @SerializedName("target_url")
        public String target_url;
    }

    /**
     * Read by GrowthRecipeHolder. Either field may be null, and each null hides only its own view.
     */
    public static class RecipeItem {
        @SerializedName("baby_grow")
        public GrowthItem babyGrow;

        @SerializedName("recipe")
        public Recipe recipe;
    }

    /**
     * Payload of grow_question: a growth tip paired with a NormalProblem.
     */
    public static class QuestionItem {
        @SerializedName("baby_grow")
        public GrowthItem growthTip;

        @SerializedName("normal_problem")
        public NormalProblem problem;
    }

    /**
     * Unlike GrowthData.Problem, it has no user choice or target URL; the outcome text comes as
     * HTML from select_desc_html.
     */
    public static class NormalProblem {

        @SerializedName("select_desc_html")
        public String resultHtml;

        @SerializedName("option_yes")
        public String optionYes;

        @SerializedName("option_no")
        public String optionNo;

        @SerializedName("grow_id")
        public int growId;
    }

    /**
     * Audio entry with ids, cover image, titles, descriptions, the audio_url stream and a target
     * URL; duration and audio_period are strings, not numbers.
     */
    public static class Radio extends BaseAnalyseModel {

        @SerializedName("audio_id")
        public long audio_id;

        @SerializedName("wiki_id")
        public long wiki_id;

        @SerializedName("img")
        public String img;

        @SerializedName("audio_desc")
        public String audio_desc;

        @SerializedName("audio_period")
        public String audio_period;

        @SerializedName("course_desc")
        public String course_desc;

        @SerializedName("listener_cnt_desc")
        public String listener_cnt_desc;

        @SerializedName("audio_title")
        public String audio_title;

        @SerializedName("audio_url")
        public String audio_url;

        @SerializedName("target_url")
        public String target_url;

        @SerializedName("duration")
        public String duration;
    }

    /**
     * Payload of grow_audio: a growth tip paired with one Radio.
     */
    public static class AudioItem {
        @SerializedName("baby_grow")
        public GrowthItem growthTip;

        @SerializedName("audio")
        public Radio audio;
    }
}
