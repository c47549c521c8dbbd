/*
 * Turns a flat list of search results into RecyclerView rows. getViewType maps each
 * SearchResultItem's string type to one of ten view-type constants. createItemViewHolder inflates
 * the matching layout, and bindItemViewHolder fills that holder from the item's typed payload and
 * sets a click that opens a screen or URL or switches the result tab. Rows are grouped into
 * sections, and isLastInSection treats a section as ending at the list end or just before a "more"
 * row, so the last content row can hide its divider. buildExtras reports a range of rows to the
 * analytics base class as comma-joined content types and image flags.
 */
package com.obterel.yuerbao.tool.search.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.minebex.android.hbrouter.HBRouter;
import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.analy.AnalyseAdapter;
import com.obterel.yuerbao.follow.FollowButton;
import com.obterel.yuerbao.hybrid.UrlRouter;
import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.knowledge.ToolKnowledgeDetailActivity;
import com.obterel.yuerbao.tool.search.event.TabSwitchEvent;
import com.obterel.yuerbao.tool.search.model.SearchGroupMore;
import com.obterel.yuerbao.tool.search.model.SearchItemAskDoctor;
import com.obterel.yuerbao.tool.search.model.SearchItemAskPost;
import com.obterel.yuerbao.tool.search.model.SearchItemIngredient;
import com.obterel.yuerbao.tool.search.model.SearchItemPost;
import com.obterel.yuerbao.tool.search.model.SearchItemRecipe;
import com.obterel.yuerbao.tool.search.model.SearchItemUser;
import com.obterel.yuerbao.tool.search.model.SearchItemWiki;
import com.obterel.yuerbao.tool.search.model.SearchItemWikiComment;
import com.obterel.yuerbao.tool.search.model.SearchResultItem;
import com.obterel.yuerbao.tool.search.widget.SearchEatFitLabelLayout;
import com.obterel.yuerbao.tool.utils.YuerbaoRouter;
import com.obterel.yuerbao.utils.ViewHelper;
import com.google.gson.JsonObject;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.widget.VerticallyCenteredImageSpan;
import com.valsaro.minebex.automation.ViewBindHelper;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

/**
 * Positions passed to the methods below index the inherited items list directly, so getViewType,
 * bindItemViewHolder and buildExtras all read items.get(position) with no offset.
 */
public class SearchResultAdapter extends AnalyseAdapter<SearchResultItem> {
    /**
     * View-type ids. TYPE_POST and TYPE_WIKI_COMMENT share PostViewHolder and its layout but
     * remain distinct types, so RecyclerView keeps their holders in separate recycle pools.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_MORE = 1;
    private static final int TYPE_INGREDIENT = 2;
    private static final int TYPE_RECIPE = 3;
    private static final int TYPE_WIKI = 4;
    private static final int TYPE_ASK_POST = 5;
    private static final int TYPE_ASK_DOCTOR = 6;
    private static final int TYPE_POST = 7;
    private static final int TYPE_WIKI_COMMENT = 8;
    private static final int TYPE_USER = 9;

    /**
     * Set from outside the adapter; only the follow button of user rows reads it, under a fixed
     * key, and a null value skips that binding.
     */
    public JsonObject neZha;
    /**
     * Read once in the constructor, so user rows are compared against the account that was signed
     * in when the adapter was built.
     */
    private int currentUserId;

    public SearchResultAdapter(Context context) {
        super(context, null);
        // Assumes the account manager returns a user info object at construction time, since mUId
        // is read from it directly.
        currentUserId = AccountManager.getInstance().getUserInfo().mUId;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Every value getViewType can return has a case below, so holder stays null only for a
        // view type this adapter never produces.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_TITLE:
                holder = new TitleViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.tool_search_result_title, parent, false));
                break;
            case TYPE_MORE:
                holder = new MoreViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.tool_search_result_more, parent, false));
                break;
            case TYPE_INGREDIENT:
                holder = new IngredientViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.tool_search_result_eat_or_not_item, parent, false));
                break;
            case TYPE_RECIPE:
                holder = new RecipeViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.tool_search_result_recipe_item, parent, false));
                break;
            case TYPE_WIKI:
                holder = new WikiViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.tool_search_result_knowledge_item, parent, false));
                break;
            case TYPE_ASK_POST:
                holder = new AskPostViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.tool_search_result_ask_post_item, parent, false));
                break;
            case TYPE_ASK_DOCTOR:
                holder = new AskDoctorViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.tool_search_result_ask_doctor_item, parent, false));
                break;
            case TYPE_POST:
            case TYPE_WIKI_COMMENT:
                holder = new PostViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.tool_search_result_post_item, parent, false));
                break;
            case TYPE_USER:
                holder = new UserViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.forum_item_search_user, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each case below casts holder to the class that createItemViewHolder builds for the same
        // view type; a mismatch would throw ClassCastException.
        int viewType = getViewType(position);
        final SearchResultItem item = items.get(position);
        // Computed once before the switch; each content row uses it to hide its bottom divider
        // when it closes a section.
        boolean isLastInSection = isLastInSection(position);

        switch (viewType) {
            case TYPE_TITLE:
                TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                // Unknown item types also land here through getViewType's default, so they show as
                // title rows with their mGroupTitle.
                titleViewHolder.title.setText(item.mGroupTitle);
                break;
            case TYPE_MORE:
                final SearchGroupMore more = item.getMore();
                MoreViewHolder moreViewHolder = (MoreViewHolder) holder;
                moreViewHolder.title.setText(more.mTitle);
                if (more.getNeZha() != null) {
                    // The JSON object stored under a fixed key of the row's getNeZha() data goes
                    // to ViewBindHelper together with the view; every content row below repeats
                    // this with its own key and skips it when getNeZha() is null.
                    ViewBindHelper.bindItemData(moreViewHolder.title, more.getNeZha().getAsJsonObject("\u67e5\u770b\u66f4\u591a"));
                }
                moreViewHolder.title.setOnClickListener(v -> {
                    // A null or empty target leaves the click doing nothing.
                    if (!TextUtils.isEmpty(more.mTargetUrl)) {
                        // Links to a result tab switch the tab in place instead of opening a page
                        String relativeUrl = "bb/forum/searchResult_focus?tab=";
                        int index = more.mTargetUrl.indexOf(relativeUrl);
                        if (index != -1) {
                            // Everything after "tab=" up to the end of the URL becomes the tab
                            // name: for "bb/forum/searchResult_focus?tab=post" the event carries
                            // "post", and any later query parameters would stay attached to it.
                            String tab = more.mTargetUrl.substring(index + relativeUrl.length(), more.mTargetUrl.length());
                            EventBus.getDefault().post(new TabSwitchEvent(tab));
                        } else {
                            UrlRouter.openUrl(more.mTargetUrl, context);
                        }
                    }
                });
                break;
            case TYPE_INGREDIENT:
                final SearchItemIngredient ingredient = item.getIngredient();
                IngredientViewHolder ingredientViewHolder = (IngredientViewHolder) holder;
                ImageLoader.with(context).load(ingredient.mImg).defaultPlaceholder().centerCrop().into(ingredientViewHolder.image);
                // Name and description may carry HTML markup, which fromHtml turns into styled
                // text.
                ingredientViewHolder.name.setText(Html.fromHtml(ingredient.mName));
                // Both branches set visibility explicitly because a recycled holder keeps whatever
                // visibility the previous row left.
                if (TextUtils.isEmpty(ingredient.mDesc)) {
                    ingredientViewHolder.ageEatText.setVisibility(View.GONE);
                } else {
                    ingredientViewHolder.ageEatText.setVisibility(View.VISIBLE);
                    ingredientViewHolder.ageEatText.setText(Html.fromHtml(ingredient.mDesc));
                }
                // The label layout is given the new list and then redrawn; populateViews has to
                // follow setItems for the labels to match this item.
                ingredientViewHolder.eatFitLayout.setItems(ingredient.mFits);
                ingredientViewHolder.eatFitLayout.populateViews();
                if (ingredient.getNeZha() != null) {
                    ViewBindHelper.bindItemData(ingredientViewHolder.itemView, ingredient.getNeZha().getAsJsonObject("\u98df\u6750"));
                }
                ingredientViewHolder.itemView.setOnClickListener(v -> {
                    // The ingredient id is appended to a fixed page address and opened through
                    // UrlRouter.
                    UrlRouter.openUrl("http://m.app.example/recipe/can-eat.html?ingredient_id=" + ingredient.mIngredientId, context);
                });
                break;
            case TYPE_RECIPE:
                final SearchItemRecipe recipe = item.getRecipe();
                RecipeViewHolder recipeViewHolder = (RecipeViewHolder) holder;
                ImageLoader.with(context).load(recipe.mImg).defaultPlaceholder().centerCrop().into(recipeViewHolder.image);
                recipeViewHolder.name.setText(Html.fromHtml(recipe.mSubject));
                recipeViewHolder.timeCost.setText(recipe.mTimeText);
                // The age text fills the placeholder of a string resource instead of being shown
                // raw.
                recipeViewHolder.ageFit.setText(context.getString(R.string.suitblae_age, recipe.mAgeText));

                // The fixed prefix is joined before HTML parsing, so markup in the ingredient text
                // is rendered together with it.
                recipeViewHolder.ingredients.setText(Html.fromHtml("食材：" + recipe.mIngredientText));
                if (recipe.getNeZha() != null) {
                    ViewBindHelper.bindItemData(recipeViewHolder.itemView, recipe.getNeZha().getAsJsonObject("\u98df\u8c31"));
                }
                recipeViewHolder.itemView.setOnClickListener(v -> {
                    // Recipes open the post-detail screen with the post id turned into a string;
                    // posts use the same call with a different fixed first argument.
                    YuerbaoRouter.openPostDetail(context, 2, recipe.mPostId + "");
                });
                // Same rule for every content row: no divider under the last row of a section.
                recipeViewHolder.divider.setVisibility(isLastInSection ? View.GONE : View.VISIBLE);
                break;
            case TYPE_WIKI:
                final SearchItemWiki wiki = item.getWiki();
                WikiViewHolder wikiViewHolder = (WikiViewHolder) holder;
                if (wiki.mIsAudio) {
                    // The span covers characters 0 to length-1 of the six-character "video ", so
                    // the icon replaces the word and the trailing space separates it from the
                    // subject; non-audio titles get no icon.
                    SpannableStringBuilder audio = new SpannableStringBuilder("video ");
                    audio.setSpan(new VerticallyCenteredImageSpan(context, R.drawable.yuer_search_ic_voice),
                            0, audio.length() - 1,
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    audio.append(Html.fromHtml(wiki.mSubject));
                    wikiViewHolder.title.setText(audio);
                } else {
                    wikiViewHolder.title.setText(Html.fromHtml(wiki.mSubject));
                }
                ViewHelper.setTextOrHide(wikiViewHolder.readCount, wiki.mReadCount);
                ViewHelper.setTextOrHide(wikiViewHolder.commentCount, wiki.mCommentCount);
                wikiViewHolder.content.setText(Html.fromHtml(wiki.mContent));
                if (wiki.getNeZha() != null) {
                    ViewBindHelper.bindItemData(wikiViewHolder.itemView, wiki.getNeZha().getAsJsonObject("\u77e5\u8bc6"));
                }
                wikiViewHolder.itemView.setOnClickListener(v -> {
                    Intent intent = new Intent(context, ToolKnowledgeDetailActivity.class);
                    // The wiki id is passed to the detail activity as a string extra under
                    // "wiki_id".
                    intent.putExtra("wiki_id", wiki.mWikiId + "");
                    context.startActivity(intent);
                });
                // A wiki without an image URL hides the image view so the text can use the space;
                // the visible branch resets visibility for recycled rows.
                if (TextUtils.isEmpty(wiki.mImgUrl)) {
                    wikiViewHolder.image.setVisibility(View.GONE);
                } else {
                    wikiViewHolder.image.setVisibility(View.VISIBLE);
                    ImageLoader.with(context).load(wiki.mImgUrl).defaultPlaceholder().into(wikiViewHolder.image);
                }
                wikiViewHolder.divider.setVisibility(isLastInSection ? View.GONE : View.VISIBLE);
                break;
            case TYPE_ASK_POST:
                final SearchItemAskPost askPost = item.getAskPost();
                AskPostViewHolder askPostViewHolder = (AskPostViewHolder) holder;
                // Characters 0 to 5 cover exactly "[pin]", so the icon replaces the marker and the
                // space stays between icon and subject.
                SpannableStringBuilder content = new SpannableStringBuilder("[pin] ");
                content.setSpan(new VerticallyCenteredImageSpan(context.getApplicationContext(), R.drawable.img_mother_ask),
                        0, 5,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                content.append(Html.fromHtml(askPost.mSubject));
                askPostViewHolder.content.setText(content);
                // The int count is converted to a string first; passing an int to setText would be
                // treated as a string resource id.
                askPostViewHolder.count.setText(Integer.toString(askPost.mCommentCountInt));
                askPostViewHolder.date.setText(askPost.mUpdateAt);
                if (askPost.getNeZha() != null) {
                    ViewBindHelper.bindItemData(askPostViewHolder.itemView, askPost.getNeZha().getAsJsonObject("\u95ee\u7b54"));
                }
                askPostViewHolder.itemView.setOnClickListener(v -> {
                    UrlRouter.openUrl(askPost.mTargetUrl, context);
                });
                askPostViewHolder.divider.setVisibility(isLastInSection ? View.GONE : View.VISIBLE);
                break;
            case TYPE_ASK_DOCTOR:
                final SearchItemAskDoctor askDoctor = item.getAskDoctor();
                AskDoctorViewHolder askDoctorViewHolder = (AskDoctorViewHolder) holder;
                SpannableStringBuilder question = new SpannableStringBuilder("[pin] ");
                question.setSpan(new VerticallyCenteredImageSpan(context.getApplicationContext(), R.drawable.img_mother_ask),
                        0, 5,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                question.append(Html.fromHtml(askDoctor.mSubject));
                askDoctorViewHolder.question.setText(question);

                // Built like the question but with a different icon in front of the summary, so
                // the two lines are told apart visually.
                SpannableStringBuilder answer = new SpannableStringBuilder("[pin] ");
                answer.setSpan(new VerticallyCenteredImageSpan(context.getApplicationContext(), R.drawable.img_mother_first),
                        0, 5,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                answer.append(Html.fromHtml(askDoctor.mSummary));
                askDoctorViewHolder.answer.setText(answer);
                if (askDoctor.getNeZha() != null) {
                    ViewBindHelper.bindItemData(askDoctorViewHolder.itemView, askDoctor.getNeZha().getAsJsonObject("\u95ee\u533b\u751f"));
                }
                // With no topic, the topic view is cleared.
                if (askDoctor.mTopic != null) {
                    askDoctorViewHolder.topic.setText(askDoctor.mTopic.name);
                } else {
                    askDoctorViewHolder.topic.setText("");
                }
                askDoctorViewHolder.date.setText(askDoctor.mUpdateAt);
                askDoctorViewHolder.itemView.setOnClickListener(v -> {
                    UrlRouter.openUrl(askDoctor.mTargetUrl, context);
                });
                askDoctorViewHolder.divider.setVisibility(isLastInSection ? View.GONE : View.VISIBLE);
                break;
            case TYPE_POST:
                final SearchItemPost post = item.getPost();
                PostViewHolder postViewHolder = (PostViewHolder) holder;
                // Posts and wiki comments both set max lines on every bind, two here and three for
                // comments, since they use the same holder class and layout.
                postViewHolder.content.setMaxLines(2);
                // Empty fields are set to "" rather than skipped, so a recycled holder never shows
                // the previous row's text.
                if (!TextUtils.isEmpty(post.mSubject)) {
                    postViewHolder.title.setText(Html.fromHtml(post.mSubject));
                } else {
                    postViewHolder.title.setText("");
                }
                if (!TextUtils.isEmpty(post.mContent)) {
                    postViewHolder.content.setText(Html.fromHtml(post.mContent));
                } else {
                    postViewHolder.content.setText("");
                }
                // Without a user, the avatar drawable and name are cleared for the same recycling
                // reason.
                if (post.mUser != null) {
                    ImageLoader.with(context).load(post.mUser.mAvatar).avatarPlaceholder().circleCrop().into(postViewHolder.avatar);
                    postViewHolder.userName.setText(post.mUser.mNick);
                } else {
                    postViewHolder.avatar.setImageDrawable(null);
                    postViewHolder.userName.setText("");
                }
                postViewHolder.updateAt.setText(post.mCreateAt);
                postViewHolder.commentCount.setText(post.mCommentCount);
                if (post.getNeZha() != null) {
                    ViewBindHelper.bindItemData(postViewHolder.itemView, post.getNeZha().getAsJsonObject("\u5e16\u5b50"));
                }
                postViewHolder.itemView.setOnClickListener(v -> {
                    YuerbaoRouter.openPostDetail(context, 0, post.mPostId + "");
                });
                // A post with no image hides the image view; otherwise it is made visible again
                // and loaded.
                if (TextUtils.isEmpty(post.mImg)) {
                    postViewHolder.postImage.setVisibility(View.GONE);
                } else {
                    postViewHolder.postImage.setVisibility(View.VISIBLE);
                    ImageLoader.with(context).load(post.mImg).defaultPlaceholder().into(postViewHolder.postImage);
                }
                postViewHolder.divider.setVisibility(isLastInSection ? View.GONE : View.VISIBLE);
                break;
            case TYPE_WIKI_COMMENT:
                final SearchItemWikiComment wikiComment = item.getWikiComment();
                PostViewHolder commentViewHolder = (PostViewHolder) holder;
                if (!TextUtils.isEmpty(wikiComment.mSubject)) {
                    commentViewHolder.title.setText(Html.fromHtml(wikiComment.mSubject));
                } else {
                    commentViewHolder.title.setText("");
                }
                // Wiki comments allow one more content line than posts, which set two.
                commentViewHolder.content.setMaxLines(3);
                if (!TextUtils.isEmpty(wikiComment.mContent)) {
                    // Characters 0 to 5 cover "[tag]", so the icon replaces that marker; an empty
                    // content gets neither icon nor text.
                    SpannableStringBuilder builder = new SpannableStringBuilder("[tag] ");
                    builder.setSpan(new VerticallyCenteredImageSpan(context, R.drawable.forum_tag_experience),
                            0, 5,
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    builder.append(Html.fromHtml(wikiComment.mContent));
                    commentViewHolder.content.setText(builder);
                } else {
                    commentViewHolder.content.setText("");
                }
                if (wikiComment.mUser != null) {
                    ImageLoader.with(context).load(wikiComment.mUser.mAvatar).avatarPlaceholder().circleCrop().into(commentViewHolder.avatar);
                    commentViewHolder.userName.setText(wikiComment.mUser.mNick);
                } else {
                    commentViewHolder.avatar.setImageDrawable(null);
                    commentViewHolder.userName.setText("");
                }
                if (wikiComment.getNeZha() != null) {
                    ViewBindHelper.bindItemData(commentViewHolder.itemView, wikiComment.getNeZha().getAsJsonObject("\u7ecf\u9a8c"));
                }
                commentViewHolder.updateAt.setText(wikiComment.mCreateTime);
                // For wiki comments the shared comment-count view shows the like count instead.
                commentViewHolder.commentCount.setText(wikiComment.mLikeCount);
                commentViewHolder.itemView.setOnClickListener(v -> {
                    UrlRouter.openUrl(wikiComment.mTargetUrl, context);
                });
                // Always hidden for wiki comments, since this case never loads an image into it.
                commentViewHolder.postImage.setVisibility(View.GONE);
                commentViewHolder.divider.setVisibility(isLastInSection ? View.GONE : View.VISIBLE);
                break;
            case TYPE_USER:
                SearchItemUser searchItemUser = item.getUser();
                UserViewHolder userViewHolder = (UserViewHolder) holder;
                // The signed-in user's own row hides the follow button; any other row shows it,
                // set with that user's id and follow state before the neZha binding.
                if (currentUserId == searchItemUser.uid) {
                    userViewHolder.followButton.setVisibility(View.GONE);
                } else {
                    userViewHolder.followButton.setVisibility(View.VISIBLE);
                    userViewHolder.followButton.setUserId(searchItemUser.uid);
                    userViewHolder.followButton.setFollowState(searchItemUser.followState);
                    if (neZha != null) {
                        ViewBindHelper.bindItemData(userViewHolder.followButton, neZha.getAsJsonObject("\u5173\u6ce8"));
                    }
                }
                // The avatar loads on every bind, with an avatar placeholder, so recycled rows do
                // not keep the previous user's picture.
                ImageLoader.with(context).avatarPlaceholder().load(searchItemUser.avatar).into(userViewHolder.avatar);
                userViewHolder.nick.setText(Html.fromHtml(searchItemUser.nick));
                userViewHolder.babyAge.setText(searchItemUser.baby_age);
                userViewHolder.fansCount.setText(searchItemUser.fans_cnt);

                if (searchItemUser.getNeZha() != null) {
                    ViewBindHelper.bindItemData(userViewHolder.itemView, searchItemUser.getNeZha().getAsJsonObject("\u7528\u6237"));
                }
                userViewHolder.itemView.setOnClickListener(v -> {
                    Bundle args = new Bundle();
                    // The uid is passed as a string under "user_id" to the user route opened
                    // through HBRouter.
                    args.putString("user_id", String.valueOf(searchItemUser.uid));
                    HBRouter.open(context, "yuerbao://yb/user/main", args);
                });
                break;
        }
    }

    @Override
    public int getViewType(int position) {
        int type;
        // Switching on a String needs a non-null value, so a null type throws
        // NullPointerException. Every string not listed, "group_title" included, maps to
        // TYPE_TITLE.
        switch (items.get(position).type) {
            case "group_title":
                type = TYPE_TITLE;
                break;
            case "more":
                type = TYPE_MORE;
                break;
            case "food_material":
                type = TYPE_INGREDIENT;
                break;
            case "recipe":
                type = TYPE_RECIPE;
                break;
            case "post":
                type = TYPE_POST;
                break;
            case "wiki_comment":
                type = TYPE_WIKI_COMMENT;
                break;
            case "ask_post":
                type = TYPE_ASK_POST;
                break;
            case "ask_doctor":
                type = TYPE_ASK_DOCTOR;
                break;
            case "wiki":
                type = TYPE_WIKI;
                break;
            case "user":
                type = TYPE_USER;
                break;
            default:
                type = TYPE_TITLE;
                break;
        }

        return type;
    }

    @Override
    public int getDataCount() {
        // Every item is a row, so the count is the list size with no extra rows.
        return items.size();
    }

    // An item is last in its section when it ends the list or a "more" row follows it
    private boolean isLastInSection(int position) {
        // The increment only changes the local copy, moving the check to the next row. For [title,
        // post, post, more], position 2 looks at 3, a "more" row, and returns true; position 1
        // looks at a post and returns false; the final index always returns true.
        if (++position >= getDataCount()) {
            return true;
        }
        int viewType = getViewType(position);
        return viewType == TYPE_MORE;
    }

    /**
     * The inflated title layout is the TextView itself, so it is cast directly instead of looked
     * up by id.
     */
    private class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView title;

        public TitleViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView;
        }
    }

    /**
     * The title view here is both the label and the click target set in bindItemViewHolder.
     */
    private class MoreViewHolder extends RecyclerView.ViewHolder {
        private TextView title;

        public MoreViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }

    /**
     * Holds the views for ingredient rows; eatFitLayout rebuilds its labels on each bind through
     * setItems then populateViews.
     */
    private class IngredientViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView name;
        private TextView ageEatText;
        private SearchEatFitLabelLayout eatFitLayout;

        public IngredientViewHolder(View view) {
            super(view);
            this.image = (ImageView) view.findViewById(R.id.iv_search_ingredient_img);
            this.name = (TextView) view.findViewById(R.id.tv_search_ingredient_name);
            this.ageEatText = (TextView) view.findViewById(R.id.tv_search_ingredient_age_eat_text);
            this.eatFitLayout = (SearchEatFitLabelLayout) view.findViewById(R.id.layout_search_ingredient_eat_fit);
        }
    }

    /**
     * Holds the views for recipe rows, including the divider hidden at the end of a section.
     */
    private class RecipeViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView name;
        private TextView timeCost;
        private TextView ageFit;
        private TextView ingredients;
        View divider;

        private RecipeViewHolder(View view) {
            super(view);
            this.image = (ImageView) view.findViewById(R.id.iv_search_recipe_img);
            this.name = (TextView) view.findViewById(R.id.tv_search_recipe_name);
            this.timeCost = (TextView) view.findViewById(R.id.tv_search_recipe_time_cost);
            this.ageFit = (TextView) view.findViewById(R.id.tv_search_recipe_age_fit);
            this.ingredients = (TextView) view.findViewById(R.id.tv_search_recipe_ingredients);
            this.divider = view.findViewById(R.id.divider);
        }
    }

    /**
     * Holds the views for wiki rows; the image view is shown or hidden per item depending on its
     * image URL.
     */
    private class WikiViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView content, commentCount, readCount;
        View divider;
        private ImageView image;

        private WikiViewHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.tv_title);
            this.content = (TextView) view.findViewById(R.id.tv_content);
            this.image = (ImageView) view.findViewById(R.id.iv_wiki_img);
            this.commentCount = (TextView) view.findViewById(R.id.tv_comment_count);
            this.readCount = (TextView) view.findViewById(R.id.tv_read_count);
            this.divider = view.findViewById(R.id.divider);
        }
    }

    /**
     * Holds the views for ask-post rows: iconized subject, comment count, date and divider.
     */
    private class AskPostViewHolder extends RecyclerView.ViewHolder {
        private TextView content, count, date;
        View divider;

        private AskPostViewHolder(View view) {
            super(view);
            this.content = (TextView) view.findViewById(R.id.tv_content);
            this.count = (TextView) view.findViewById(R.id.tv_count);
            this.date = (TextView) view.findViewById(R.id.tv_date);
            this.divider = view.findViewById(R.id.divider);
        }
    }

    /**
     * Holds the views for ask-doctor rows, with separate question and answer lines that each get
     * their own icon.
     */
    private class AskDoctorViewHolder extends RecyclerView.ViewHolder {
        TextView question, answer, topic, date;
        View divider;

        private AskDoctorViewHolder(View view) {
            super(view);
            this.question = (TextView) view.findViewById(R.id.tv_question);
            this.answer = (TextView) view.findViewById(R.id.tv_answer);
            this.topic = (TextView) view.findViewById(R.id.tv_topic);
            this.date = (TextView) view.findViewById(R.id.tv_date);
            this.divider = view.findViewById(R.id.divider);
        }
    }

    /**
     * Shared by posts and wiki comments; both binding cases fill or clear every field here, so
     * neither type leaves stale values for the other.
     */
    private class PostViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView content, userName, commentCount, updateAt;
        private ImageView postImage;
        private RoundedImageView avatar;
        private View divider;

        private PostViewHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.tv_title);
            this.content = (TextView) view.findViewById(R.id.tv_content);
            this.avatar = (RoundedImageView) view.findViewById(R.id.iv_user_avatar);
            this.userName = (TextView) view.findViewById(R.id.tv_user_name);
            this.updateAt = (TextView) view.findViewById(R.id.tv_update_at);
            this.commentCount = (TextView) view.findViewById(R.id.tv_comment_count);
            this.postImage = (ImageView) view.findViewById(R.id.iv_post_img);
            this.divider = view.findViewById(R.id.divider);
        }
    }

    /**
     * Holds the views for user rows; the follow button's visibility depends on whether the row is
     * the signed-in user.
     */
    private class UserViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView nick;
        TextView babyAge;
        TextView fansCount;
        FollowButton followButton;

        public UserViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.iv_search_user_avatar);
            nick = (TextView) itemView.findViewById(R.id.tv_search_user_nick);
            babyAge = (TextView) itemView.findViewById(R.id.tv_search_user_baby_age);
            fansCount = (TextView) itemView.findViewById(R.id.tv_search_user_fans_count);
            followButton = (FollowButton) itemView.findViewById(R.id.btn_follow);
        }
    }

    @Override
    public HashMap<String, Object> buildExtras(int start, int end) {
        // Returns null when there are no items or the range is out of bounds; start is inclusive
        // and end exclusive, so end may equal the size but start may not, and start equal to end
        // yields an empty map.
        if (CollectionUtils.isEmpty(items)) {
            return null;
        }
        int size = items.size();
        if (start < 0 || start >= size || end < 0 || end > size) {
            return null;
        }

        HashMap<String, Object> analyticMap = new HashMap<>();
        StringBuilder contentType = new StringBuilder();
        StringBuilder feature = new StringBuilder();
        try {
            SearchResultItem item;
            String typeTemp, featureTemp;
            // Title and "more" rows get null from both helpers and add nothing to either list.
            for (int i = start; i < end; i++) {
                item = items.get(i);
                typeTemp = getContentType(item);
                if (!TextUtils.isEmpty(typeTemp)) {
                    contentType.append(typeTemp).append(",");
                }

                featureTemp = getFeatureFlag(item);
                if (!TextUtils.isEmpty(featureTemp)) {
                    feature.append(featureTemp).append(",");
                }
            }

            // Each entry carries a trailing comma, so the last character is dropped: a range of a
            // post with an image, a title and a wiki without an image gives content_type
            // "post,wiki" and feature "1,0". A key is put only when at least one entry exists.
            int length = contentType.length();
            if (length > 0) {
                analyticMap.put("content_type", contentType.substring(0, length - 1));
            }

            length = feature.length();
            if (length > 0) {
                analyticMap.put("feature", feature.substring(0, length - 1));
            }
        } catch (Exception e) {
            return null;
        }

        return analyticMap;
    }

    /**
     * Returns "1" when the item's image URL is non-empty and "0" otherwise; types that are never
     * checked for an image always get "0", and title or "more" rows get null.
     */
    private String getFeatureFlag(SearchResultItem item) {
        String feature = null;
        switch (item.type) {
            case "post":
                feature = TextUtils.isEmpty(item.getPost().mImg) ? "0" : "1";
                break;
            case "recipe":
                feature = TextUtils.isEmpty(item.getRecipe().mImg) ? "0" : "1";
                break;
            case "food_material":
                feature = TextUtils.isEmpty(item.getIngredient().mImg) ? "0" : "1";
                break;
            case "user":
            case "ask_doctor":
            case "ask_post":
            case "wiki_comment":
                feature = "0";
                break;
            case "wiki":
                feature = TextUtils.isEmpty(item.getWiki().mImgUrl) ? "0" : "1";
                break;
        }
        return feature;
    }

    /**
     * Returns the type string itself for each of the eight content types and null for anything
     * else, so only content rows appear in content_type.
     */
    private String getContentType(SearchResultItem item) {
        String type = null;
        switch (item.type) {
            case "post":
            case "recipe":
            case "food_material":
            case "user":
            case "ask_doctor":
            case "ask_post":
            case "wiki_comment":
            case "wiki":
                type = item.type;
                break;
        }
        return type;
    }

}
