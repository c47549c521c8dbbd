/*
 * One row of a mixed search result list: the type string names which payload key to read, and the
 * matching getter returns that payload. Group header and "more" rows use mGroupTitle and mMore
 * instead of content models. Each getter substitutes a fresh empty model when its payload is null,
 * so analyseId can delegate to whichever payload type selects without null checks on the payload.
 */
package com.obterel.yuerbao.tool.search.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.analyse.model.BaseAnalyseModel;

public class SearchResultItem extends BaseAnalyseModel {
    /**
     * Values of type, each equal to the JSON key of the field holding that row's data, e.g.
     * food_material pairs with ingredient.
     */
    public static final String TYPE_GROUP_TITLE = "group_title";
    public static final String TYPE_POST = "post";
    public static final String TYPE_ASK_POST = "ask_post";
    public static final String TYPE_WIKI = "wiki";
    public static final String TYPE_WIKI_COMMENT = "wiki_comment";
    public static final String TYPE_ASK_DOCTOR = "ask_doctor";
    public static final String TYPE_RECIPE = "recipe";
    public static final String TYPE_INGREDIENT = "food_material";
    public static final String TYPE_USER = "user";
    public static final String TYPE_MORE = "more";

    @SerializedName("type")
    public String type;

    /** 分组组头 */
    @SerializedName("group_title")
    public String mGroupTitle;

    @SerializedName("wiki_comment")
    private SearchItemWikiComment wikiComment;

    @SerializedName("wiki")
    private SearchItemWiki wiki;

    @SerializedName("post")
    private SearchItemPost post;

    @SerializedName("ask_post")
    private SearchItemAskPost askPost;

    @SerializedName("ask_doctor")
    private SearchItemAskDoctor askDoctor;

    @SerializedName("recipe")
    private SearchItemRecipe recipe;

    /**
     * Public, unlike most sibling payloads, so it can be read raw and may be null; getIngredient
     * is the null-safe path.
     */
    @SerializedName("food_material")
    public SearchItemIngredient ingredient;

    @SerializedName("user")
    private SearchItemUser user;

    @SerializedName("more")
    public SearchGroupMore mMore;

    /**
     * Returns a new empty instance when absent, not a stored one, so writes to it are lost and its
     * ids read defaults; all getters below follow this pattern.
     */
    public SearchItemWikiComment getWikiComment() {
        return wikiComment == null ? new SearchItemWikiComment() : wikiComment;
    }

    public SearchItemWiki getWiki() {
        return wiki == null ? new SearchItemWiki() : wiki;
    }

    public SearchItemPost getPost() {
        return post == null ? new SearchItemPost() : post;
    }

    public SearchItemAskPost getAskPost() {
        return askPost == null ? new SearchItemAskPost() : askPost;
    }

    public SearchItemIngredient getIngredient() {
        return ingredient == null ? new SearchItemIngredient() : ingredient;
    }

    public SearchItemRecipe getRecipe() {
        return recipe == null ? new SearchItemRecipe() : recipe;
    }

    public SearchItemUser getUser() {
        return user == null ? new SearchItemUser() : user;
    }

    public SearchGroupMore getMore() {
        return mMore == null ? new SearchGroupMore() : mMore;
    }

    public SearchItemAskDoctor getAskDoctor() {
        return askDoctor == null ? new SearchItemAskDoctor() : askDoctor;
    }

    @Override
    public String analyseId() {
        // Picks the payload by type and returns its analyseId, e.g. type "wiki" with wiki_id 42
        // yields "42"; a missing payload yields the empty model's id such as "0". group_title,
        // more and unknown types match no case and return null; a null type makes the String
        // switch throw NullPointerException.
        String analyseId = null;
        switch (type) {
            case TYPE_POST:
                analyseId = getPost().analyseId();
                break;
            case TYPE_ASK_POST:
                analyseId = getAskPost().analyseId();
                break;
            case TYPE_WIKI:
                analyseId = getWiki().analyseId();
                break;
            case TYPE_WIKI_COMMENT:
                analyseId = getWikiComment().analyseId();
                break;
            case TYPE_ASK_DOCTOR:
                analyseId = getAskDoctor().analyseId();
                break;
            case TYPE_RECIPE:
                analyseId = getRecipe().analyseId();
                break;
            // Ingredient ids are strings, so an absent payload gives the text "null", not "0".
            case TYPE_INGREDIENT:
                analyseId = getIngredient().analyseId();
                break;
            // An empty SearchItemUser has uid 0, so a missing user payload yields "0".
            case TYPE_USER:
                analyseId = getUser().analyseId();
                break;
        }
        return analyseId;
    }
}
