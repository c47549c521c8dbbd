/*
 * Shows a recipe-style forum post as a header view inside the inherited comment list, holding the
 * cover image, subject, author, recipe facts, rich content, the other images, recommended recipes
 * and a like counter. The presenter created here calls back through the PostDetailView methods
 * (showPost, showAuthor, showRecipeInfo, showRecommendRecipes, setFavorited) to fill that header.
 * A scroll listener fades the top bar from transparent to white as the cover scrolls away and
 * swaps between two icon sets. The shared fields favorited, liked and pastCover decide which
 * collect and like icons are drawn and which action a tap sends.
 */
package com.obterel.yuerbao.forum.postdetail.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.forum.ForumIntentHelper;
import com.obterel.yuerbao.forum.R;
import com.obterel.yuerbao.forum.model.UserModel;
import com.obterel.yuerbao.forum.postdetail.adapter.RecipeImageAdapter;
import com.obterel.yuerbao.forum.postdetail.presenter.PostDetailCallback;
import com.obterel.yuerbao.forum.postdetail.presenter.RecipeDetailPresenter;
import com.obterel.yuerbao.forum.postdetail.model.ForumPostDetailData;
import com.obterel.yuerbao.forum.postdetail.model.PostModel;
import com.obterel.yuerbao.forum.postdetail.model.Recipe;
import com.obterel.yuerbao.forum.sendpost.activity.ForumRecipeEditPostActivity;
import com.obterel.yuerbao.forum.views.SimpleTopBar;
import com.obterel.yuerbao.forum.utils.PinViewHelper;
import com.obterel.yuerbao.forum.utils.ForumMapUtils;
import com.valsaro.android.analyse.annotation.PageAnalyse;
import com.valsaro.android.analyse.annotation.AnalyseField;
import com.valsaro.android.analyse.superclass.AnalyseRecyclerAdapter;
import com.valsaro.android.imageloader.ImageLoader;
import com.valsaro.android.utils.DisplayUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.views.EmptyView;
import com.valsaro.android.widget.longmoment.LongMomentShowView;
import com.valsaro.android.widget.longmoment.MomentContentParser;
import com.valsaro.android.widget.longmoment.model.LinkItem;
import com.valsaro.android.widget.longmoment.model.MomentItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@PageAnalyse(name = "帖子详情页", track = true)
@Router(bundleName = "Forum", value = {"bb/forum/recipe_detail"})
public class ForumRecipeDetailActivity extends BasePostDetailActivity
        implements RecipeDetailPresenter.PostDetailView {

    // Filled from the inherited postIdValue in createPresenter, so this analytics field holds the
    // post id as a string before the presenter exists.
    @AnalyseField(name = "post_id")
    private String postId;

    protected LongMomentShowView longMomentView;
    protected RecyclerView imageRecyclerView;
    protected RecipeImageAdapter imageAdapter;

    private RelativeLayout coverLayout;
    private ImageView coverImage;
    private ImageView avatarImage;
    private TextView nickText;
    private TextView ageFitText;
    private TextView timeCostText;
    private TextView materialText;

    private RecyclerView recommendRecyclerView;
    private RecommendRecipeAdapter recommendAdapter;

    // Running sum of the dy values passed to onScrolled; only the scroll listener changes it, and
    // it is compared against the cover height to pick the top bar's look.
    private int scrollOffset;
    private TextView likeCountText;
    private ImageView collectIcon;
    private ImageView backIcon;
    private ImageView moreIcon;
    // 1 means the post is collected and any other value means it is not; set from the loaded post
    // or from setFavorited, and read by both the icon update and the top bar tap.
    private int favorited;
    // true once the list has scrolled past the cover image
    private boolean pastCover;

    @Override
    protected int getLayoutId() {
        return R.layout.forum_activity_recipe_detail;
    }

    @Override
    protected PostDetailCallback createPresenter(BasePostDetailActivity activity) {
        postId = String.valueOf(postIdValue);
        return new RecipeDetailPresenter(this);
    }

    @Override
    protected void initTopBar() {
        topBar = (SimpleTopBar) findViewById(R.id.top_bar);
        setupTopBarActions(topBar);
    }

    // Rebuilds the bar from empty. onTopBarSelected compares the tapped view's id against the same
    // 2, 6 and 7 passed here, so these numbers must stay in step with it.
    public void setupTopBarActions(SimpleTopBar topBar) {
        topBar.clearAll();

        styleTopBar(topBar);

        collectIcon = new ImageView(this);
        backIcon = new ImageView(this);
        moreIcon = new ImageView(this);

        collectIcon.setImageResource(R.drawable.shequ_ic_navbar_shipu_collect);
        backIcon.setImageResource(R.drawable.shequ_ic_navbar_shipu_back);
        moreIcon.setImageResource(R.drawable.shequ_ic_navbar_shipu_more);

        topBar.addLeftView(2, backIcon, R.drawable.shequ_home_btn_press_gray);
        topBar.addRightView(6, collectIcon, R.drawable.shequ_home_btn_press_gray);
        topBar.addRightView(7, moreIcon, R.drawable.shequ_home_btn_press_gray);
    }

    private void styleTopBar(SimpleTopBar topBar) {
        topBar.setMiddleTuanLayoutVisible(false);
        // The bar starts fully transparent so the cover shows through it; the scroll listener
        // later raises the alpha.
        topBar.setBackground("#00000000");
        topBar.setMiddleTextViewVisible(false);
        topBar.setMiddleText("");
        topBar.setTitleColorResource(R.color.text_main_33);
    }

    @Override
    public void onTopBarSelected(View v) {
        int id = v.getId();
        if (id == 2) {
            onBackPressed();
        } else if (id == 6) {
            // The action depends on the current state: collected (1) cancels and anything else
            // collects. The tracked next_flag is derived from favorited before any change, because
            // favorited is only updated later through setFavorited.
            if (favorited == 1) {
                bottomBar.cancelCollect(4);
            } else {
                bottomBar.collect(4);
            }
            Map map = new HashMap<>();
            map.put("next_flag", PinViewHelper.getNextFlag(favorited));
            trackEvent("帖子详情页_收藏", map);

        } else if (id == 7) {
            showMenu();
            trackClick("帖子详情页_导航栏_菜单按钮");
        }
    }


    @Override
    protected void bindScrollListener() {

        // The listener reads coverImage, backIcon, moreIcon and collectIcon, so the header and top
        // bar views must already exist before the first scroll event.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int topH = topBar.getHeight();
                // Three bands follow. With a 720 px cover and a 120 px bar, coverVisibleH is 600:
                // offsets up to 480 leave the bar transparent, offsets from 481 to 600 fade it in,
                // and offsets above 600 make it opaque and set pastCover.
                int coverVisibleH = coverImage.getHeight() - topH;
                scrollOffset += dy;
                // Cleared on every event and set again only in the last band, so scrolling back up
                // restores the cover-style icons.
                pastCover = false;
                if (scrollOffset <= coverVisibleH - topH) {
                    topBar.setVisibility(View.VISIBLE);
                    topBar.setMiddleTextViewVisible(false);
                    topBar.getBackground().setAlpha(0);
                    setTopBarAlpha(0);
                } else if (scrollOffset <= coverVisibleH && scrollOffset > coverVisibleH - topH) {
                    // The fade spans one bar height. In the example above, an offset of 540 gives
                    // 255 * (540 - 600 + 120) / 120 = 127, about half opacity; the offset never
                    // exceeds coverVisibleH here, so alpha stays within 0 to 255.
                    int alpha = (int) (255 * ((float) (scrollOffset - coverVisibleH + topH) / topH));
                    // Forces full transparency for a negative offset, which can only fall in this
                    // band when coverVisibleH - topH is below zero, for example a cover shorter
                    // than twice the bar height.
                    if (scrollOffset < 0) {
                        alpha = 0;
                    }

                    topBar.getBackground().setAlpha(alpha);
                    topBar.setVisibility(View.VISIBLE);
                    topBar.setMiddleTextViewVisible(true);
                    topBar.setMiddleTextViewTextAlpha(alpha);
                    setTopBarAlpha(alpha);
                } else if (scrollOffset > coverVisibleH) {
                    pastCover = true;
                    topBar.setVisibility(View.VISIBLE);
                    topBar.setMiddleTextViewVisible(true);
                    topBar.setMiddleTextViewTextAlpha(255);
                    setTopBarAlpha(255);
                }

                // The navbar_shipu icons are shown while the cover is under the bar, and the plain
                // icons once the bar has turned opaque.
                if (pastCover) {
                    backIcon.setImageResource(R.drawable.ic_actbar_back);
                    moreIcon.setImageResource(R.drawable.shequ_ic_more);
                } else {
                    backIcon.setImageResource(R.drawable.shequ_ic_navbar_shipu_back);
                    moreIcon.setImageResource(R.drawable.shequ_ic_navbar_shipu_more);
                }

                // The collect icon also depends on pastCover, so it is redrawn on every scroll
                // event to match the band just chosen.
                updateCollectIcon(favorited);
            }
        });
    }

    private void setTopBarAlpha(int alpha) {
        // Formats alpha as two lowercase hex digits and prefixes it to white, so 127 gives
        // "#7fffffff". The value must be within 0 to 255, or the color string gets the wrong
        // length.
        String colorAlpha = String.format("%02x", alpha);
        topBar.setBackground("#" + colorAlpha + "ffffff");

    }


    @Override
    protected void initHeadView() {
        headView = LayoutInflater.from(this).inflate(R.layout.forum_layout_recipe_detail_head
                , recyclerView, false);

        coverLayout = (RelativeLayout) headView.findViewById(R.id.rl_cover);
        // Sizes the cover box to two thirds of the screen width, e.g. 720 px on a 1080 px screen.
        // The params type assumes the box sits in a LinearLayout in the header layout.
        coverLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenUtils.getScreenWidth() * 2 / 3));
        coverImage = (ImageView) headView.findViewById(R.id.iv_cover);
        subjectText = (TextView) headView.findViewById(R.id.tv_subject);
        avatarImage = (ImageView) headView.findViewById(R.id.iv_avatar);
        nickText = (TextView) headView.findViewById(R.id.tv_nick);
        ageFitText = (TextView) headView.findViewById(R.id.tv_age_fit);
        timeCostText = (TextView) headView.findViewById(R.id.tv_time_cost);
        materialText = (TextView) headView.findViewById(R.id.tv_material);
        longMomentView = (LongMomentShowView) headView.findViewById(R.id.long_show_view);

        longMomentView.setLinkClickListener(new LongMomentShowView.LinkClickListener() {
            @Override
            public void onLinkClick(View view, LinkItem linkItem) {
            }
        });
        longMomentView.setVideoClickListener(new LongMomentShowView.VideoClickListener() {
        });

        imageRecyclerView = (RecyclerView) headView.findViewById(R.id.rv_imgs);
        // Both adapters start with empty lists and are filled in place later by showPost and
        // showRecommendRecipes.
        imageAdapter = new RecipeImageAdapter(this, new ArrayList<>());
        imageRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        imageRecyclerView.setAdapter(imageAdapter);

        recommendRecyclerView = (RecyclerView) headView.findViewById(R.id.rv_recomment_recipes);
        recommendAdapter = new RecommendRecipeAdapter(this, new ArrayList<ForumPostDetailData.RecommentRecipe>());
        recommendRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recommendRecyclerView.setAdapter(recommendAdapter);

        likeCountText = (TextView) headView.findViewById(R.id.tv_like_count);

        commentEmptyView = (EmptyView) headView.findViewById(R.id.ev_comment);

        // Every id in underlineIds must exist in the header layout, or findViewById returns null
        // and setLayerType throws.
        setupLayerTypes();
    }

    private static final int[] underlineIds = new int[]{
            R.id.v_underline_1,
            R.id.v_underline_2,
            R.id.v_underline_3,
            R.id.v_underline_4,
    };

    // Switches each listed underline view to software rendering.
    private void setupLayerTypes() {
        for (int id : underlineIds) {
            View view = headView.findViewById(id);
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    public void showPost(final PostModel post) {

        // The header stays hidden until a post arrives, so an unloaded page shows no empty cover
        // block.
        headView.setVisibility(View.VISIBLE);

        // The cover and the header subject are set only when the post has images; without images
        // subjectText keeps whatever it held before, while the bar title below still receives the
        // subject.
        if (PinViewHelper.isNotEmpty(post.mImgs)) {
            ImageLoader.with(this).load(post.mImgs.get(0))
                    .fitCenter().dontAnimate().into(coverImage);
            subjectText.setText(post.mSubject);
        }

        topBar.setMiddleText(post.mSubject);
        // The post content is parsed into moment items, and the long view renders them.
        List<MomentItem> momentItems = MomentContentParser.parse(post.mContent);
        longMomentView.setData(momentItems);

        // The first image is already the cover, so the list shows the rest: images [a, b, c] give
        // the adapter [b, c]. With one image or none the adapter is left as it was.
        if (PinViewHelper.isNotEmpty(post.mImgs) && post.mImgs.size() > 1) {

            //多图在头图中没显示的剩下的
            imageAdapter.getData().clear();
            imageAdapter.getData().addAll(post.mImgs);
            imageAdapter.getData().remove(0);
            imageAdapter.notifyDataSetChanged();
        }

        // Stored before drawing the icon so later scroll-driven redraws and top bar taps use the
        // same state.
        favorited = post.mFavorited;

        updateCollectIcon(post.mFavorited);


        likeButton.setLike(post.mLiked);
        bindLikeState(post);

    }

    @Override
    Class getEditPostClass() {
        return ForumRecipeEditPostActivity.class;
    }

    @Override
    public void onEmptyComments() {
    }


    @Override
    public void onPostLoaded(PostModel post) {
        // showPost also calls bindLikeState, so the like text, icon and click listener are rebound
        // each time either method runs.
        super.onPostLoaded(post);

        bindLikeState(post);
    }


    // Picks one of four icons from two inputs: collected or not, and whether the bar is past the
    // cover (pastCover).
    private void updateCollectIcon(int favorited) {
        int iconId;
        if (favorited == 1) {
            iconId = pastCover ? R.drawable.shequ_ic_navbar_collected
                    : R.drawable.shequ_ic_navbar_shipu_collected;
        } else {
            iconId = pastCover ? R.drawable.shequ_ic_navbar_collect
                    : R.drawable.shequ_ic_navbar_shipu_collect;
        }

        collectIcon.setImageResource(iconId);
    }

    @Override
    public void setFavorited(boolean collect) {
        // Maps the boolean onto the 1/0 convention used by favorited and updateCollectIcon.
        favorited = collect ? 1 : 0;
        updateCollectIcon(collect ? 1 : 0);
    }

    private void bindLikeState(final PostModel post) {

        liked = post.mLiked;
        updateLikeIcon(liked);

        // A positive count is first formatted through ForumMapUtils.setCountText from the string
        // mLikecount; when that returns false the integer count is shown as is. A zero or negative
        // count shows the fixed like label.
        if (post.mLikecountInt > 0) {
            if (!ForumMapUtils.setCountText(post.mLikecount, likeCountText)) {
                likeCountText.setText(String.valueOf(post.mLikecountInt));
            }

        } else {
            likeCountText.setText("赞");
        }

        // The click reads the liked field at tap time rather than the post's value, so it follows
        // the latest state. Only liking is tracked, with next_flag derived from the state before
        // the toggle.
        likeCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (liked != 1) {
                    toggleLike(true);
                    Map params = new HashMap<>();
                    params.put("next_flag", PinViewHelper.getNextFlag(liked));
                    trackEvent("帖子详情页_主楼_点赞",params);
                } else {
                    toggleLike(false);
                }

            }
        });
    }

    private void updateLikeIcon(int liked) {
        if (liked == 1) {
            Drawable drawable = getResources().getDrawable(R.drawable.shequ_ic_spxq_yizhan);
            // setCompoundDrawables draws a drawable using its own bounds, so the bounds are set to
            // the drawable's intrinsic minimum size first; without them the icon would not appear.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            likeCountText.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.shequ_ic_spxq_dianzhan);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            likeCountText.setCompoundDrawables(drawable, null, null, null);
        }
    }

    @Override
    public void showRecommendRecipes(List<ForumPostDetailData.RecommentRecipe> recommentRecipes) {
        // Replaces the adapter's list in place and redraws; the incoming list must not be null,
        // since addAll throws on null.
        recommendAdapter.getData().clear();
        recommendAdapter.getData().addAll(recommentRecipes);
        recommendAdapter.notifyDataSetChanged();
    }

    @Override
    public void showRecipeInfo(Recipe recipe) {
        // Each line gets a fixed label prefix. recipe.mAgeFit and recipe.mTimeCost must be
        // non-null, as their text fields are read directly.
        ageFitText.setText("适合:  " + recipe.mAgeFit.text);
        timeCostText.setText("用时:  " + recipe.mTimeCost.text);
        materialText.setText("食材:  " + recipe.mIngredient);
    }

    @Override
    public void showAuthor(final UserModel user) {

        ImageLoader.with(this).load(user.mAvatar)
                .centerCrop().placeholder(R.drawable.shequ_img_avatar).into(avatarImage);
        nickText.setText(user.mNick);

        // The avatar and the nickname open the same user page and send the same event with the
        // user id.
        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForumIntentHelper.openUserMain(context, String.valueOf(user.mUId));
                Map map = new HashMap<>();
                map.put("uid", user.mUId);
                trackEvent("帖子详情页_主楼_用户昵称与头像", map);
            }
        });

        nickText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForumIntentHelper.openUserMain(context, String.valueOf(user.mUId));
                Map map = new HashMap<>();
                map.put("uid", user.mUId);
                trackEvent("帖子详情页_主楼_用户昵称与头像", map);
            }
        });
    }


    // Feeds the horizontal recommended-recipe row under the post, one square cover with its title
    // per item.
    private static class RecommendRecipeAdapter
            extends AnalyseRecyclerAdapter<ForumPostDetailData.RecommentRecipe> {

        public RecommendRecipeAdapter(Context context, List<ForumPostDetailData.RecommentRecipe> datas) {
            super(context, datas);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecipeViewHolder viewHolder = new RecipeViewHolder(LayoutInflater.from
                    (context).inflate(R.layout.forum_item_recomment_recipe,
                    parent, false));
            return viewHolder;
        }

        @Override
        public void onBindItem(RecyclerView.ViewHolder holder, final int position) {
            RecipeViewHolder recipeHolder = (RecipeViewHolder) holder;

            // The age label is set only when present; otherwise it is cleared.
            if (data.get(position).mAge != null) {
                recipeHolder.ageText.setText(data.get(position).mAge.text);
            } else {
                recipeHolder.ageText.setText("");
            }
            recipeHolder.titleText.setText(data.get(position).mSubject);
            // Scales a 120-unit width on a 375-unit-wide screen to the real screen width, e.g.
            // 1080 * 120 / 375 = 345 px; the cover is made square and the title is given the same
            // width.
            int width = ScreenUtils.getScreenWidth() * 120 / 375;
            recipeHolder.coverImage.getLayoutParams().width = width;
            recipeHolder.coverImage.getLayoutParams().height = width;
            recipeHolder.titleText.getLayoutParams().width = width;
            recipeHolder.titleText.setGravity(Gravity.CENTER_HORIZONTAL);
            ImageLoader.with(context).load(data.get(position).mImg).centerCrop().into(recipeHolder.coverImage);
            recipeHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click uses the position captured when the item was bound to pick the
                    // recipe's type and post id for the detail page it opens.
                    ForumIntentHelper.openPostDetailFrom(context,
                            data.get(position).mType, getData().get(position).mPostId, 1);

                    trackClick(position, "帖子详情页_推荐食谱_食谱");
                }
            });

            // Assumes the cover's parent in the item layout is a LinearLayout. The last item also
            // gets a 9 dp right padding, so the row ends with the same gap it starts with.
            final LinearLayout parentLayout = (LinearLayout) recipeHolder.coverImage.getParent();

            if (position == getCount() - 1) {

                parentLayout.setPadding(DisplayUtils.dp2px(9), 0, DisplayUtils.dp2px(9), DisplayUtils.dp2px(12));

            } else {
                parentLayout.setPadding(DisplayUtils.dp2px(9), 0, 0, DisplayUtils.dp2px(12));
            }
        }

        @Override
        public int getDataItemType(int position) {
            // All items share a single view type.
            return 0;
        }

        @Override
        public int getDataCount() {
            // A null list counts as zero items instead of throwing.
            return data == null ? 0 : data.size();
        }

        /**
         * Caches the title, cover and age views of one item so binding does not search the layout
         * again.
         */
        private static class RecipeViewHolder extends RecyclerView.ViewHolder {

            public TextView titleText;
            public ImageView coverImage;
            public TextView ageText;

            public RecipeViewHolder(View itemView) {
                super(itemView);
                titleText = (TextView) itemView.findViewById(R.id.tv_subject);
                coverImage = (ImageView) itemView.findViewById(R.id.iv_cover);
                ageText = (TextView) itemView.findViewById(R.id.tv_age_fit);
            }
        }
    }
}
