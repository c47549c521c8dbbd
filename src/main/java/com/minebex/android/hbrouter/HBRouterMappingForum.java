/*
 * Registers 35 path strings with HBRouter, each paired with an activity class, an HBExtraTypes
 * object and a fixed tail of arguments. Most paths get their own HBExtraTypes with transfer set to
 * null, but four pairs of paths share one object and one activity class. The class keeps no
 * fields, so every registration lives in HBRouter. map ends with one HBRouter.sort call after all
 * of its map calls, and mapAction has an empty body here.
 */
package com.minebex.android.hbrouter;

import com.minebex.android.hbrouter.annotations.Mapping;

/**
 * Both methods are static and need no instance, and all four mapping classes here carry the same
 * annotation name value.
 */
@Mapping(name = "default")
public final class HBRouterMappingForum{
  /**
   * The body is empty, so calling it adds no action entries; only map contributes registrations
   * from this class.
   */
  public static final void mapAction(){
  }

  /**
   * Every call in this method ends with "4.2.0", true, "", "", so only the fourth argument varies
   * between entries. It is true for ten paths, such as bb/forum/favorite and bb/forum/my_posts.
   * Calling map a second time passes the same 35 paths to HBRouter.map again, with new
   * HBExtraTypes objects.
   */
  public static final void map(){
    // Each HBExtraTypes in this method is created and given setTransfer(null) just before its
    // first map call, so no object is set up after HBRouter receives it.
    HBExtraTypes types = new HBExtraTypes();
    types.setTransfer(null);
    // This is one of the ten entries with true as the fourth argument. Copying a neighbouring
    // entry for a new path also copies this flag, so it has to be chosen for each screen.
    HBRouter.map("yb/video/activity_detail",
        com.obterel.yuerbao.video.activity.activity.ShortVideoActivityDetailActivity.class,
        types,true,"4.2.0",true,"","");

    HBExtraTypes types1 = new HBExtraTypes();
    types1.setTransfer(null);
    HBRouter.map("yb/video/comment_detail",
        com.obterel.yuerbao.video.detail.activity.ShortVideoCommentDetailActivity.class,
        types1,false,"4.2.0",true,"","");

    HBExtraTypes types2 = new HBExtraTypes();
    types2.setTransfer(null);
    HBRouter.map("yb/video/video_detail",
        com.obterel.yuerbao.video.detail.activity.ShortVideoDetailActivity.class,
        types2,false,"4.2.0",true,"","");

    HBExtraTypes types3 = new HBExtraTypes();
    types3.setTransfer(null);
    HBRouter.map("yb/video/edit",
        com.obterel.yuerbao.video.post.activity.ShortVideoEditActivity.class,
        types3,false,"4.2.0",true,"","");

    HBExtraTypes types4 = new HBExtraTypes();
    types4.setTransfer(null);
    HBRouter.map("yb/video/pick_video",
        com.obterel.yuerbao.video.post.ShortVideoPickVideoActivty.class,
        types4,false,"4.2.0",true,"","");

    HBExtraTypes types5 = new HBExtraTypes();
    types5.setTransfer(null);
    HBRouter.map("bb/forum/favorite",
        com.valsaro.minebex.forum.favorites.activity.ForumFavoritesActivity.class,
        types5,true,"4.2.0",true,"","");

    HBExtraTypes types6 = new HBExtraTypes();
    types6.setTransfer(null);
    HBRouter.map("bb/forum/my_fans",com.valsaro.minebex.forum.follow.activity.MyFansActivity.class,
        types6,false,"4.2.0",true,"","");

    HBExtraTypes types7 = new HBExtraTypes();
    types7.setTransfer(null);
    HBRouter.map("bb/forum/my_followings",
        com.valsaro.minebex.forum.follow.activity.MyFollowingsActivity.class,
        types7,false,"4.2.0",true,"","");

    HBExtraTypes types8 = new HBExtraTypes();
    types8.setTransfer(null);
    HBRouter.map("bb/forum/groups",
        com.valsaro.minebex.forum.group.activity.ForumAllGroupActivity.class,
        types8,false,"4.2.0",true,"","");

    HBExtraTypes types9 = new HBExtraTypes();
    types9.setTransfer(null);
    HBRouter.map("bb/forum/group_detail",
        com.valsaro.minebex.forum.group.activity.ForumGroupInfoActivity.class,
        types9,false,"4.2.0",true,"","");

    HBExtraTypes types10 = new HBExtraTypes();
    types10.setTransfer(null);
    HBRouter.map("bb/forum/posts",
        com.valsaro.minebex.forum.group.activity.ForumPostListActivity.class,
        types10,false,"4.2.0",true,"","");

    HBExtraTypes types11 = new HBExtraTypes();
    types11.setTransfer(null);
    HBRouter.map("bb/forum/post_detail_comment_list",
        com.valsaro.minebex.forum.post.activity.CommentActivity.class,
        types11,false,"4.2.0",true,"","");

    HBExtraTypes types12 = new HBExtraTypes();
    types12.setTransfer(null);
    HBRouter.map("bb/forum/post_tag_result",
        com.valsaro.minebex.forum.post.activity.ForumLabelResultActivity.class,
        types12,false,"4.2.0",true,"","");

    HBExtraTypes types13 = new HBExtraTypes();
    types13.setTransfer(null);
    HBRouter.map("bb/forum/my_posts",
        com.valsaro.minebex.forum.post.activity.ForumMyPostActivity.class,
        types13,true,"4.2.0",true,"","");

    // Passes types13 and ForumMyPostActivity again, so bb/forum/my_posts and this path are
    // registered with the same object, the same class and identical trailing arguments. Only the
    // path string tells them apart.
    HBRouter.map("bb/forum/my_commented_posts",
        com.valsaro.minebex.forum.post.activity.ForumMyPostActivity.class,
        types13,true,"4.2.0",true,"","");

    HBExtraTypes types14 = new HBExtraTypes();
    types14.setTransfer(null);
    HBRouter.map("bb/forum/post_detail",
        com.valsaro.minebex.forum.post.activity.ForumPostAndRecipeActivity.class,
        types14,false,"4.2.0",true,"","");

    // This follows the same pattern as above: bb/forum/post_detail and this path both pass types14
    // and ForumPostAndRecipeActivity.
    HBRouter.map("bb/forum/recipe_detail",
        com.valsaro.minebex.forum.post.activity.ForumPostAndRecipeActivity.class,
        types14,false,"4.2.0",true,"","");

    HBExtraTypes types15 = new HBExtraTypes();
    types15.setTransfer(null);
    HBRouter.map("bb/forum/complain",
        com.valsaro.minebex.forum.post.activity.ForumReportActivity.class,
        types15,true,"4.2.0",true,"","");

    HBExtraTypes types16 = new HBExtraTypes();
    types16.setTransfer(null);
    HBRouter.map("yb/user/main",
        com.valsaro.minebex.forum.profile.ProfileSelfActivity.class,
        types16,false,"4.2.0",true,"","");

    HBExtraTypes types17 = new HBExtraTypes();
    types17.setTransfer(null);
    HBRouter.map("bb/forum/activity_square",
        com.valsaro.minebex.forum.promotion.activity.ForumActivitySquareActivity.class,
        types17,false,"4.2.0",true,"","");

    HBExtraTypes types18 = new HBExtraTypes();
    types18.setTransfer(null);
    HBRouter.map("bb/forum/picture_text_reply",
        com.valsaro.minebex.forum.promotion.activity.ForumChildCommentListActivity.class,
        types18,false,"4.2.0",true,"","");

    HBExtraTypes types19 = new HBExtraTypes();
    types19.setTransfer(null);
    HBRouter.map("bb/forum/picture_text_activity",
        com.valsaro.minebex.forum.promotion.activity.ForumPromotionDetailActivity.class,
        types19,false,"4.2.0",true,"","");

    HBExtraTypes types20 = new HBExtraTypes();
    types20.setTransfer(null);
    HBRouter.map("bb/forum/picture_text_browse",
        com.valsaro.minebex.forum.promotion.activity.ForumPromotionGalleryActivity.class,
        types20,false,"4.2.0",true,"","");

    HBExtraTypes types21 = new HBExtraTypes();
    types21.setTransfer(null);
    HBRouter.map("bb/forum/my_recipe",
        com.valsaro.minebex.forum.recipe.activity.MyRecipeActivity.class,
        types21,true,"4.2.0",true,"","");

    HBExtraTypes types22 = new HBExtraTypes();
    types22.setTransfer(null);
    // This yb/web/create_post entry and bb/forum/create_post further down are distinct strings, so
    // each keeps its own class: EditPostWebActivity here and ForumEditPostActivity there.
    HBRouter.map("yb/web/create_post",
        com.valsaro.minebex.forum.sendpost.activity.EditPostWebActivity.class,
        types22,false,"4.2.0",true,"","");

    HBExtraTypes types23 = new HBExtraTypes();
    types23.setTransfer(null);
    HBRouter.map("bb/forum/create_question",
        com.valsaro.minebex.forum.sendpost.activity.ForumAskQuestionActivity.class,
        types23,true,"4.2.0",true,"","");

    // Shares types23 and ForumAskQuestionActivity with bb/forum/create_question, including true as
    // the fourth argument.
    HBRouter.map("bb/forum/describe_question",
        com.valsaro.minebex.forum.sendpost.activity.ForumAskQuestionActivity.class,
        types23,true,"4.2.0",true,"","");

    HBExtraTypes types24 = new HBExtraTypes();
    types24.setTransfer(null);
    HBRouter.map("bb/forum/create_post",
        com.valsaro.minebex.forum.sendpost.activity.ForumEditPostActivity.class,
        types24,false,"4.2.0",true,"","");

    // Shares types24 and ForumEditPostActivity with bb/forum/create_post, both with false as the
    // fourth argument.
    HBRouter.map("bb/forum/create_trial",
        com.valsaro.minebex.forum.sendpost.activity.ForumEditPostActivity.class,
        types24,false,"4.2.0",true,"","");

    HBExtraTypes types25 = new HBExtraTypes();
    types25.setTransfer(null);
    HBRouter.map("bb/forum/invite_to_answer",
        com.valsaro.minebex.forum.sendpost.activity.ForumInviteToAnswerListActivity.class,
        types25,false,"4.2.0",true,"","");

    HBExtraTypes types26 = new HBExtraTypes();
    types26.setTransfer(null);
    HBRouter.map("bb/forum/start_vote",
        com.valsaro.minebex.forum.sendpost.activity.ForumPostVoteActivity.class,
        types26,false,"4.2.0",true,"","");

    HBExtraTypes types27 = new HBExtraTypes();
    types27.setTransfer(null);
    HBRouter.map("bb/forum/picture_text_activity_comment",
        com.valsaro.minebex.forum.sendpost.activity.ForumPromotionEditActivity.class,
        types27,true,"4.2.0",true,"","");

    HBExtraTypes types28 = new HBExtraTypes();
    types28.setTransfer(null);
    HBRouter.map("bb/forum/recipe_publish",
        com.valsaro.minebex.forum.sendpost.activity.ForumRecipeEditPostActivity.class,
        types28,true,"4.2.0",true,"","");

    HBExtraTypes types29 = new HBExtraTypes();
    types29.setTransfer(null);
    HBRouter.map("bb/forum/choose_question_type",
        com.valsaro.minebex.forum.sendpost.activity.ForumSelectAskTypeActivity.class,
        types29,false,"4.2.0",true,"","");

    HBExtraTypes types30 = new HBExtraTypes();
    types30.setTransfer(null);
    // This is the last registration; a new path belongs above the sort call so that it is added
    // before HBRouter.sort runs.
    HBRouter.map("yb/tool/daily_read",
        com.valsaro.minebex.forum.yuer.activity.YuerDailyReadActivity.class,
        types30,false,"4.2.0",true,"","");

    // Called once, after all 35 map calls in this method rather than after each one.
    HBRouter.sort();
  }
}
