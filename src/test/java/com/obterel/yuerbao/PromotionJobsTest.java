package com.obterel.yuerbao;

import static com.obterel.yuerbao.ForumData.lng;
import static com.obterel.yuerbao.ForumData.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.minebex.android.hbrouter.HBRouter;
import com.valsaro.android.ad.support.loopview.AdsLoopView;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.group.activity.ForumAllGroupActivity;
import com.valsaro.minebex.forum.group.activity.ForumPostListActivity;
import com.valsaro.minebex.forum.home.fragment.ForumHomeChildAnswerFragment;
import com.valsaro.minebex.forum.home.fragment.ForumHomeChildHotFragment;
import com.valsaro.minebex.forum.post.model.ForumHotTabPostData;
import com.valsaro.minebex.forum.promotion.activity.ForumActivitySquareActivity;
import com.valsaro.minebex.forum.promotion.activity.ForumChildCommentListActivity;
import com.valsaro.minebex.forum.promotion.activity.ForumPromotionDetailActivity;
import com.valsaro.minebex.forum.promotion.activity.ForumPromotionGalleryActivity;
import com.valsaro.minebex.forum.sendpost.activity.ForumPromotionEditActivity;
import com.valsaro.minebex.forum.utils.ForumNavigator;
import com.valsaro.minebex.forum.yuer.activity.YuerDailyReadActivity;

import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.ToastUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.ArrayList;

/** The forum's campaign (activity) jobs and the daily reading, each opened from its route against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PromotionJobsTest {

    /**
     * Runs once before any test, so every test in the class works against the same backend and
     * sees rows left by tests run before it.
     */
    @BeforeClass
    public static void backend() throws Exception {
        AppHost.backend();
    }

    /**
     * Fails with the url as the message when HBRouter.open returns false. Otherwise the host runs
     * for millis and the activity host.run returns is handed back, which the tests treat as the
     * screen the route opened.
     */
    private static Activity open(AppHost host, String url, long millis) {
        assertTrue(url, HBRouter.open(host.app, url));
        return host.run(millis);
    }

    /** A campaign of this display type and status, on its own post by the operator; returns its id. */
    private static long campaign(String title, int displayType, int status) throws Exception {
        // Every campaign is posted by the same operator phone; a later test compares a row's nick
        // against ForumData.nick of this user.
        long operator = ForumData.user("13900000300");
        long post = ForumData.post(operator, 1, title, "活动规则");
        // In the tests below, display type 2 is the picture-and-text campaign and 3 a promotion;
        // status 0 gives the not-started toast, 1 is shown as 进行中 and 2 as 已结束. The new row's id
        // is read back from the object insert returns.
        return ForumData.store().table("activities").insert(row("title", title, "excerpt", "晒出宝宝的笑脸", "img", "campaigns/banner_750x300.jpg",
                "display_type", displayType, "activity_status", status, "post_id", post, "gmt_create", ForumData.now()))
                .get("id").getAsLong();
    }

    /**
     * Reads back the post_id that campaign() stored, so a test can attach answers (comments) to
     * that campaign's post.
     */
    private static long postOf(long activity) throws Exception {
        return lng(ForumData.store().table("activities").get(activity), "post_id");
    }

    /**
     * One running campaign and one not started; only the running one gets a comment from the
     * signed-in user, and that comment is what the 我参与的 tab has to pick up.
     */
    @Test
    public void activitySquareListsTheCampaignsAndTheJoinedOnes() throws Exception {
        AppHost host = new AppHost();
        long me = ForumData.signIn(host, "13900000301");
        long joined = campaign("萌宝笑脸大赛", 2, 1);
        campaign("亲子手工秀", 2, 0);
        ForumData.comment(me, postOf(joined), "我家宝宝笑得最甜");
        // An ad booked at position 225 whose target is the groups route; the end of the test
        // clicks the banner and expects ForumAllGroupActivity.
        ForumData.store().table("ads").insert(row("position", 225, "img", "http://images.example/ads/225.png",
                "target", "yuerbao://bb/forum/groups"));
        Activity top = open(host, "yuerbao://bb/forum/activity_square", 3000);
        assertEquals(ForumActivitySquareActivity.class, top.getClass());
        assertTrue(ForumData.shows(top, "萌宝笑脸大赛"));
        assertTrue(ForumData.shows(top, "亲子手工秀"));

        // 我参与的 must keep 萌宝笑脸大赛, which has the user's comment, and drop 亲子手工秀, which has none.
        ForumData.tap(top, "我参与的");
        host.run(2000);
        assertTrue(ForumData.shows(top, "萌宝笑脸大赛"));
        assertFalse(ForumData.shows(top, "亲子手工秀"));

        // The banner shows the ad booked for position 225; a tap opens its target.
        ForumData.tap(top, "最新活动");
        // The label must read 最新活动 again before the banner is clicked, so the click lands on the
        // latest-campaign tab's banner.
        host.run(1000);
        assertEquals("最新活动", ((TextView) top.findViewById(R.id.tv_activity_label)).getText().toString());
        ((AdsLoopView) top.findViewById(R.id.adloop_act_adloopview)).getViewPager().getChildAt(0).performClick();
        // The activity host.run returns after the click must be the one the ad's target route
        // opens.
        assertEquals(ForumAllGroupActivity.class, host.run(2000).getClass());
    }

    /**
     * An answer by another user, later given one photo, on a running picture-and-text campaign.
     */
    @Test
    public void campaignRouteShowsTheAnswersAndLikesOne() throws Exception {
        AppHost host = new AppHost();
        long me = ForumData.signIn(host, "13900000302");
        long activity = campaign("宝宝睡姿大赏", 2, 1);
        long answer = ForumData.comment(ForumData.user("13900000303"), postOf(activity), "趴着睡的小青蛙");
        JsonArray photos = new JsonArray();
        photos.add("campaigns/frog.jpg");
        // imgs is added to the stored row after insert, so the detail screen loads the answer with
        // one photo path.
        ForumData.store().table("post_comments").get(answer).add("imgs", photos);
        Activity top = open(host, "yuerbao://bb/forum/picture_text_activity?activity_id=" + activity + "&post_id=" + postOf(activity), 3000);
        assertEquals(ForumPromotionDetailActivity.class, top.getClass());
        assertTrue(ForumData.shows(top, "趴着睡的小青蛙"));

        // Tapping 赞 must lead to a likes row of kind post_comment, targeting this answer, by the
        // signed-in user; await must find it within 3000 ms.
        ForumData.tap(top, "赞");
        assertTrue(ForumData.await(host, "likes", l -> "post_comment".equals(l.get("kind").getAsString())
                && lng(l, "target") == answer && lng(l, "uid") == me, 3000));

        // Tapping the answer browses its photos.
        ForumData.tap(top, "趴着睡的小青蛙");
        Activity gallery = host.run(1000);
        assertEquals(ForumPromotionGalleryActivity.class, gallery.getClass());
        assertTrue(ForumData.shows(gallery, "趴着睡的小青蛙"));

        // The top share shows an image and opens the share sheet.
        gallery.finish();
        host.run(500);
        AppHost.tapImage(top, top.findViewById(R.id.iv_share));
        host.run(300);
        // The share sheet is recognised by the share grid inside the latest dialog.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.gv_dialog_share));
    }

    /**
     * Two answers: the older one has text only and is listed last, the newer one has one photo.
     * Tapping the text-only answer must still open the gallery, and the index 1/1 shows the
     * gallery holds a single photo.
     */
    @Test
    public void anAnswerWithoutPhotosBelowOneWithAPhotoOpensTheGallery() throws Exception {
        AppHost host = new AppHost();
        ForumData.signIn(host, "13974121001");
        long activity = campaign("宝宝的小手", 2, 1);
        ForumData.comment(ForumData.user("13974121002"), postOf(activity), "只写了几句话"); // the older answer, listed last
        long answer = ForumData.comment(ForumData.user("13974121003"), postOf(activity), "小手抓着奶瓶");
        JsonArray photos = new JsonArray();
        photos.add("campaigns/frog.jpg");
        ForumData.store().table("post_comments").get(answer).add("imgs", photos);
        Activity top = open(host, "yuerbao://bb/forum/picture_text_activity?activity_id=" + activity + "&post_id=" + postOf(activity), 3000);
        ForumData.tap(top, "只写了几句话");
        Activity gallery = host.run(1000);
        assertEquals(ForumPromotionGalleryActivity.class, gallery.getClass());
        assertEquals("1/1", ((TextView) gallery.findViewById(R.id.tv_gallery_index)).getText().toString());
    }

    @Test
    public void joiningOpensTheAnswerEditorOnlyWhileTheCampaignRuns() throws Exception {
        ToastUtils.cancelToast(); // the toast is kept across applications; start with a fresh one
        AppHost host = new AppHost();
        ForumData.signIn(host, "13900000307");
        long author = ForumData.user("13900000308");
        // Status 0: tapping 参与活动 must only show the not-started toast.
        long early = campaign("七夕亲子照", 2, 0);
        ForumData.comment(author, postOf(early), "提前来占座");
        Activity top = open(host, "yuerbao://bb/forum/picture_text_activity?activity_id=" + early, 3000);
        ForumData.tap(top, "参与活动");
        assertEquals("活动还没有开始哦", ShadowToast.getTextOfLatestToast());

        // Status 1: the same tap must now lead to the answer editor.
        long running = campaign("夏日戏水", 2, 1);
        ForumData.comment(author, postOf(running), "泳池里的小鸭子");
        top = open(host, "yuerbao://bb/forum/picture_text_activity?activity_id=" + running, 3000);
        ForumData.tap(top, "参与活动");
        // The answer editor opens and asks for photos at once. An answer has no title: the editor shows the campaign's
        // #label# over the body, the body's counter under it, then the photos.
        host.run(1000).finish(); // the picker
        // With the picker finished, the next run returns the editor.
        Activity editor = host.run(500);
        assertEquals(ForumPromotionEditActivity.class, editor.getClass());
        // An answer has no title, so the title field must not be shown; tv_title carries the
        // campaign's name framed by #.
        assertFalse(editor.findViewById(R.id.edt_title).isShown());
        assertEquals("#夏日戏水#", ((TextView) editor.findViewById(R.id.tv_title)).getText().toString());
        // The four views are passed in the order they must stack, from the label down to the photo
        // list.
        AppHost.assertColumn(editor.findViewById(R.id.tv_title), editor.findViewById(R.id.edt_body), editor.findViewById(R.id.tvBodyCount),
                editor.findViewById(R.id.rcy_select_img));

        // A promotion's (display type 3) editor leads with its title field, the field's counter at its end.
        top = open(host, "yuerbao://bb/forum/picture_text_activity?activity_id=" + campaign("宝宝的第一幅画", 3, 1), 3000);
        // For display type 3 the join button reads 去晒图 rather than 参与活动.
        ForumData.tap(top, "去晒图");
        // The photo picker opens first here as well and is finished at once.
        host.run(1000).finish();
        editor = host.run(500);
        // The title field and its counter must share one row within ll_edt_title's width, and the
        // title field, label and body must stack in that order.
        AppHost.assertOneRow(editor.findViewById(R.id.ll_edt_title).getWidth(), editor.findViewById(R.id.edt_title), editor.findViewById(R.id.tv_title_count));
        AppHost.assertColumn(editor.findViewById(R.id.edt_title), editor.findViewById(R.id.tv_title), editor.findViewById(R.id.edt_body));
    }

    /**
     * A reply whose parent_id and root_id both point at the answer, so it belongs to that answer's
     * thread, which the picture_text_reply route lists.
     */
    @Test
    public void replyListRouteShowsTheRepliesAndSendsOne() throws Exception {
        ToastUtils.cancelToast(); // the toast is kept across applications; start with a fresh one
        AppHost host = new AppHost();
        long me = ForumData.signIn(host, "13900000304");
        long author = ForumData.user("13900000305");
        long activity = campaign("第一次吃辅食", 2, 1);
        long post = postOf(activity);
        long answer = ForumData.comment(author, post, "南瓜泥吃了半碗");
        ForumData.store().table("post_comments").insert(row("post_id", post, "uid", author, "parent_id", answer, "root_id", answer,
                "content", "第二天又吃了一碗", "gmt_create", ForumData.now()));
        Activity top = open(host, "yuerbao://bb/forum/picture_text_reply?comment_id=" + answer + "&post_id=" + post, 3000);
        assertEquals(ForumChildCommentListActivity.class, top.getClass());
        assertTrue(ForumData.shows(top, "第二天又吃了一碗"));

        ((EditText) top.findViewById(R.id.et_comment)).setText("  ");
        top.findViewById(R.id.btn_send).performClick();
        assertEquals("还没有输入内容哦", ShadowToast.getTextOfLatestToast());

        ((EditText) top.findViewById(R.id.et_comment)).setText("宝宝真棒");
        top.findViewById(R.id.btn_send).performClick();
        // A sent reply must be stored with the signed-in uid, root_id equal to the answer and the
        // typed content; await must find it within 4000 ms.
        assertTrue(ForumData.await(host, "post_comments", c -> lng(c, "uid") == me && lng(c, "root_id") == answer
                && "宝宝真棒".equals(c.get("content").getAsString()), 4000));
    }

    @Test
    public void forumHomeMixesInTheGroupsTheRunningCampaignAndTheQuestions() throws Exception {
        AppHost host = new AppHost();
        long me = ForumData.signIn(host, "13900000310");
        // The first campaign gets a 900x300 banner image; its row is later checked to stack nick,
        // subject, picture and the counts line.
        ForumData.store().table("activities").get(campaign("宝宝游泳大赛", 2, 1)).addProperty("img", "campaigns/banner_900x300.jpg");
        long splash = campaign("夏日玩水记", 2, 1);
        // The second campaign's image is a stored 400x400 PNG of the single colour 0xFF3399FF, so
        // its row can be checked to draw it square with that colour at the centre.
        ForumData.store().putFile("campaigns/splash_400x400.png", ForumData.png(400, 0xFF3399FF), "image/png");
        ForumData.store().table("activities").get(splash).addProperty("img", "campaigns/splash_400x400.png");
        ForumData.store().table("activities").get(splash).addProperty("deadline", "12月31日截止");
        // Two answers by different users, so the partakers line must read 2人参与.
        ForumData.comment(ForumData.user("13974040001"), postOf(splash), "玩水真开心");
        ForumData.comment(ForumData.user("13974040002"), postOf(splash), "我家也去了");
        // A question post by another user; its title is looked for later in the questions tab.
        ForumData.post(ForumData.user("13900000311"), 4, "宝宝几个月可以游泳", "五个月了", 4, "question");
        host.launch(4000);
        // The forum home fragment is found by its tag in the activity the home route (tab 0)
        // opened.
        Fragment forum = ((FragmentActivity) open(host, "yuerbao://bb/forum/home?tab=0", 1000)).getSupportFragmentManager()
                .findFragmentByTag("bb/forum/home");
        // The recommend feed: a row of the groups not joined yet, and the campaign's row (waited for, as answers come
        // later on a loaded machine).
        ForumHotTabPostData groups = null;
        RecyclerView feed = null;
        int at = 0;
        int[] campaigns = new int[2];
        // Polls for up to 15 seconds, running the host 200 ms per round, until the groups row and
        // both campaign rows are found; a product of zero means a campaign's position has not been
        // set yet.
        for (long end = System.currentTimeMillis() + 15000; !(groups != null && campaigns[0] * campaigns[1] > 0) && System.currentTimeMillis() < end; host.run(200)) {
            for (Fragment tab : forum.getChildFragmentManager().getFragments()) {
                if (tab instanceof ForumHomeChildHotFragment) {
                    // Only the hot tab's list is read; its adapter items are all
                    // ForumHotTabPostData.
                    feed = tab.getView().findViewById(R.id.recycler_view);
                    BaseRecyclerAdapter<?> adapter = (BaseRecyclerAdapter<?>) feed.getAdapter();
                    for (int i = 0; i < adapter.getItems().size(); i++) {
                        ForumHotTabPostData row = (ForumHotTabPostData) adapter.getItems().get(i);
                        // Adapter positions count the header, so item i sits at position i + 1
                        // when there is one; the third item (i = 2) with a header is at position
                        // 3.
                        int position = i + (adapter.hasHeader() ? 1 : 0);
                        // Content type 5 is taken as the groups row only when it lists as many
                        // groups as the store holds, since the user has joined none yet.
                        if (row.mContentType == 5 && row.mRecommendGroups.size() == ForumData.count("groups", g -> true)) {
                            groups = row;
                            at = position;
                        }
                        int which = Arrays.asList("夏日玩水记", "宝宝游泳大赛").indexOf(row.mSubject); // not the campaigns of the class's other tests
                        // Content type 6 is a campaign row; which is 0 for 夏日玩水记 and 1 for 宝宝游泳大赛,
                        // the order texts and the square-picture checks rely on.
                        if (row.mContentType == 6 && which >= 0) {
                            campaigns[which] = position;
                        }
                    }
                }
            }
        }
        assertTrue(groups != null);
        assertTrue(campaigns[0] * campaigns[1] > 0);

        // The groups' row: the cells stand side by side in a strip, each whole; a finger at the third cell's
        // centre opens that group and joins none, one on the first cell's 加入 joins that group.
        View tabs = forum.getView().findViewById(R.id.tabs);
        ((View) tabs.getParent().getParent()).scrollTo(0, tabs.getTop() - forum.getView().findViewById(R.id.toolbar).getHeight());
        ((android.support.v7.widget.LinearLayoutManager) feed.getLayoutManager()).scrollToPositionWithOffset(at, 0);
        // The outer scroller is moved so the tabs sit just under the toolbar, and the feed puts
        // the groups row at its top; the run lets layout settle before the view holder is read.
        host.run(300);
        LinearLayout strip = feed.findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.ll_group_container);
        // Each cell's name must match the group at the same index in the row's data.
        for (int i = 0; i < groups.mRecommendGroups.size(); i++) {
            assertEquals(groups.mRecommendGroups.get(i).groupName, ((TextView) strip.getChildAt(i).findViewById(R.id.tv_group_name)).getText().toString());
        }
        // The first three cells must sit side by side within the feed's width.
        AppHost.assertOneRow(feed.getWidth(), strip.getChildAt(0), strip.getChildAt(1), strip.getChildAt(2));
        AppHost.assertReadsInWindow(strip.getChildAt(0).findViewById(R.id.tv_join_group)); // 加入's red reads on the cell
        // home is kept to check that finishing the group page comes back to it.
        Activity home = host.top();
        // A finger on the third cell must open that group's post list, showing its slogan from the
        // store, and must not add any group_members row for the user.
        assertTrue(AppHost.fingerOn(home, strip.getChildAt(2)));
        Activity page = host.run(2000);
        assertEquals(ForumPostListActivity.class, page.getClass());
        assertTrue(ForumData.shows(page, ForumData.store().table("groups").get(Long.parseLong(groups.mRecommendGroups.get(2).groupId)).get("slogan").getAsString()));
        assertEquals(0, ForumData.count("group_members", m -> lng(m, "uid") == me));
        page.finish();
        assertEquals(home, host.run(500));
        // The first group's id is taken before tapping 加入; the join must store a membership whose
        // group_id, turned into a string, equals it, because groupId is a String.
        String first = groups.mRecommendGroups.get(0).groupId;
        assertTrue(AppHost.fingerOn(home, strip.getChildAt(0).findViewById(R.id.tv_join_group)));
        assertTrue(ForumData.await(host, "group_members", m -> lng(m, "uid") == me && first.equals(String.valueOf(lng(m, "group_id"))), 3000));
        // Each campaign's row ends with its line of end date and partakers. The banner's row, brought on screen, shows
        // whole: its writer's nick, its title, its picture, then that line. The square picture's row shows the picture (at
        // the picture's ratio), end date, partakers, title and nick whole.
        String[] texts = {"12月31日截止", "2人参与", "# 夏日玩水记 #", ForumData.nick(ForumData.user("13900000300"))};
        int[] ids = {R.id.tv_deadline, R.id.tv_part_count, R.id.tv_subject, R.id.tv_user_nick};
        // Index 1 (the banner campaign) is checked first and index 0 last, so the square-picture
        // row is the one on screen when the loop ends and is read again below.
        for (int i = 1; i >= 0; i--) {
            feed.scrollToPosition(campaigns[i]);
            host.run(300);
            View row = feed.findViewHolderForAdapterPosition(campaigns[i]).itemView, counts = row.findViewById(R.id.tv_part_count);
            // The row's height must equal the bottom of the counts line's parent plus the row's
            // bottom padding, so that line ends the row.
            assertEquals("campaign " + i, ((View) counts.getParent()).getBottom() + row.getPaddingBottom(), row.getHeight());
            if (i == 1) {
                // The banner row is asked fully on screen; the visible part returned by shown must
                // then be as tall as the row.
                row.requestRectangleOnScreen(new Rect(0, 0, row.getWidth(), row.getHeight()), true);
                host.run(500);
                assertEquals(row.getHeight(), AppHost.shown(row).height());
                AppHost.assertColumn(row.findViewById(R.id.tv_user_nick), row.findViewById(R.id.tv_subject), row.findViewById(R.id.iv_activity_img), counts);
            }
        }
        // The square-picture row for 夏日玩水记, still laid out from the loop's last pass.
        View row = feed.findViewHolderForAdapterPosition(campaigns[0]).itemView;
        ImageView picture = row.findViewById(R.id.iv_activity_img);
        // max with 1 keeps Bitmap.createBitmap from a zero height, which it rejects; a zero-height
        // picture still fails the size check below.
        Bitmap shown = Bitmap.createBitmap(picture.getWidth(), Math.max(picture.getHeight(), 1), Bitmap.Config.ARGB_8888);
        picture.draw(new Canvas(shown));
        // Width and height must be equal for the 400x400 image, and the centre pixel must be its
        // colour; both go in one string so a failure shows both.
        assertEquals(picture.getWidth() + " " + 0xFF3399FF, picture.getHeight() + " " + shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        for (int i = 0; i < ids.length; i++) {
            TextView text = row.findViewById(ids[i]);
            // Height divided by line height must be 1, i.e. one line each; with integer division a
            // height of 60 at a line height of 40 also gives 1.
            assertEquals(texts[i] + " 1", text.getText() + " " + text.getHeight() / text.getLineHeight());
        }

        // The questions tab shows the question as a parenting-question row (its plain title).
        ((ViewPager) forum.getView().findViewById(R.id.viewpager)).setCurrentItem(2);
        // Page 2 of the pager is the questions tab; after 3000 ms its ForumHomeChildAnswerFragment
        // must contain the question's title.
        host.run(3000);
        for (Fragment tab : forum.getChildFragmentManager().getFragments()) {
            if (tab instanceof ForumHomeChildAnswerFragment) {
                assertTrue(AppHost.find(tab.getView(), "宝宝几个月可以游泳") != null);
            }
        }
    }

    @Test
    public void groupPageShowsTheNoticeOfARunningCampaign() throws Exception {
        AppHost host = new AppHost();
        ForumData.signIn(host, "13900000312");
        // A running campaign whose end_time lies after now; the group page is expected to show its
        // excerpt as a notice.
        long activity = campaign("周末亲子烘焙", 2, 1);
        ForumData.store().table("activities").get(activity).addProperty("end_time", ForumData.now() + 86400);
        open(host, "yuerbao://bb/forum/posts?group_id=1", 1000);
        // The notice shows two seconds after the list of campaigns comes in, for five seconds.
        PopupWindow notice = null;
        // Up to 60 rounds of 100 ms (6 seconds), enough for the 2-second delay, stopping once the
        // latest popup window is showing.
        for (int i = 0; i < 60 && (notice == null || !notice.isShowing()); i++) {
            host.run(100);
            notice = shadowOf(host.app).getLatestPopupWindow();
        }
        assertTrue(notice != null && notice.isShowing());
        // The notice text must be the excerpt that campaign() stored.
        assertEquals("晒出宝宝的笑脸", ((TextView) notice.getContentView().findViewById(R.id.tv_pop_content)).getText().toString());
    }

    @Test
    public void postOfARunningCampaignShowsTheBadgeWhoseTapShowsThePrize() throws Exception {
        AppHost host = new AppHost();
        ForumData.signIn(host, "13900000313");
        // A running promotion given an 80 px badge image, a badge delay of 1 and a 200 px prize
        // image, each a single colour.
        long activity = campaign("宝宝爬行比赛", 3, 1);
        ForumData.store().putFile("campaigns/badge.png", ForumData.png(80, 0xFFFFCC00), "image/png");
        ForumData.store().putFile("campaigns/prize.png", ForumData.png(200, 0xFFCC0033), "image/png");
        JsonObject row = ForumData.store().table("activities").get(activity);
        row.addProperty("badge_img", "campaigns/badge.png");
        row.addProperty("badge_delay", 1);
        row.addProperty("prize_img", "campaigns/prize.png");
        long post = ForumData.post(ForumData.user("13900000314"), 1, "三秒爬到终点", "我家宝宝爬得飞快");
        // Linking the post to the campaign through activity_id is what the post detail needs to
        // show the badge.
        ForumData.store().table("posts").get(post).addProperty("activity_id", activity);
        Activity top = open(host, "yuerbao://bb/forum/post_detail?post_id=" + post, 500);
        View badge = top.findViewById(R.id.iv_activity_img);
        // 500 ms after opening the badge must still be hidden; after 2500 ms more it must show,
        // 80dp wide, with an image set.
        assertFalse(badge.isShown());
        host.run(2500);
        assertTrue(badge.isShown() && badge.getWidth() == AndroidUtils.dp2px(80) && ((ImageView) badge).getDrawable() != null);

        badge.performClick();
        host.run(2000);
        // The prize dialog is a MaterialDialog whose custom view is the image; pixel (10, 10) must
        // be the prize PNG's colour.
        ImageView prize = (ImageView) ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        assertEquals(0xFFCC0033, ((BitmapDrawable) prize.getDrawable()).getBitmap().getPixel(10, 10));
    }

    @Test
    public void dailyReadRouteListsTodaysArticles() {
        AppHost host = new AppHost();
        Activity top = open(host, "yuerbao://yb/tool/daily_read", 3000);
        assertEquals(YuerDailyReadActivity.class, top.getClass());
        // The seeded knowledge articles, under today's stamp.
        assertTrue(ForumData.shows(top, "新生儿黄疸怎么办"));
        assertTrue(ForumData.shows(top, "宝宝几个月可以添加辅食"));
    }

    @Test
    public void dailyReadOpenedOfflineShowsTheFailureAndATapLoadsTheArticles() {
        AppHost host = new AppHost();
        // Only the opening runs offline, so the later tap to reload runs with the network back.
        Activity top = AppHost.offline(() -> open(host, "yuerbao://yb/tool/daily_read", 3000));
        // On failure the message lists the texts that were visible.
        assertTrue(AppHost.visibleTexts(top).toString(), ForumData.shows(top, "加载失败"));
        ForumData.tap(top, "点击屏幕重新加载");
        host.run(3000);
        assertTrue(ForumData.shows(top, "新生儿黄疸怎么办"));
    }

    @Test
    public void answerRouteSendsThePickedPhotoWithTheText() throws Exception {
        ToastUtils.cancelToast(); // the toast is kept across applications; start with a fresh one
        AppHost host = new AppHost();
        long me = ForumData.signIn(host, "13900000306");
        long activity = campaign("我的拿手辅食", 2, 1);
        long post = postOf(activity);
        Activity[] editor = new Activity[1];
        // The editor is captured as soon as it is created, because the photo picker it starts at
        // once is what the route's run leaves on top.
        host.app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle state) {
                if (a instanceof ForumPromotionEditActivity) {
                    editor[0] = a;
                }
            }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle state) { }
            public void onActivityDestroyed(Activity a) { }
        });
        // The editor asks for photos at once (the picker's result is delivered as the picker would).
        open(host, "yuerbao://bb/forum/picture_text_activity_comment?post_id=" + post + "&activity_id=" + activity, 2000);
        assertTrue(editor[0] instanceof ForumPromotionEditActivity);
        // A 16x16 JPEG written to the app's cache dir is used as the picked photo.
        File photo = new File(host.app.getCacheDir(), "puree.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getPath());
        // The editor's pending request is answered with RESULT_OK and a one-path list under
        // com.valsaro.android.OutputPaths, the result shape of the picker.
        shadowOf(editor[0]).receiveResult(shadowOf(editor[0]).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("com.valsaro.android.OutputPaths", paths));
        host.run(300);

        // Too short a text is refused.
        ((EditText) editor[0].findViewById(R.id.edt_body)).setText("好吃");
        // Menu item 10010 is selected directly; with two characters the send must be refused with
        // the 10-250 characters toast.
        editor[0].onOptionsItemSelected(new RoboMenuItem(10010));
        assertEquals("请输入10-250个字的正文", ShadowToast.getTextOfLatestToast());

        ((EditText) editor[0].findViewById(R.id.edt_body)).setText("南瓜蒸熟压成泥，加一点米粉，宝宝很爱吃");
        editor[0].onOptionsItemSelected(new RoboMenuItem(10010));
        // The stored answer must carry the signed-in uid, the post, the text and exactly one
        // image; await allows 6000 ms for the upload and send.
        assertTrue(ForumData.await(host, "post_comments", c -> lng(c, "uid") == me && lng(c, "post_id") == post
                && c.get("content").getAsString().startsWith("南瓜蒸熟") && c.getAsJsonArray("imgs").size() == 1, 6000));
    }

    /**
     * Neither the author nor the reader signs in; the reply list route is opened on a fresh host.
     */
    @Test
    public void replyListShowsEachReplyAcrossTheScreen() throws Exception {
        long author = ForumData.user("13900000315");
        long post = postOf(campaign("宝宝爬爬赛", 2, 1));
        long answer = ForumData.comment(author, post, "小手小脚一起动");
        ForumData.reply(author, answer, "爬得真快呀");
        Activity top = open(new AppHost(), "yuerbao://bb/forum/picture_text_reply?comment_id=" + answer + "&post_id=" + post, 3000);
        // The row is as wide as the list, so its nick, text and time each show whole on one line: the nick with the time at
        // the line's end, over the text.
        View row = AppHost.rowOf(AppHost.find(top.getWindow().getDecorView(), "爬得真快呀"));
        // The row must be as wide as its parent list.
        assertEquals(((View) row.getParent()).getWidth(), row.getWidth());
        for (int id : new int[]{R.id.tv_nick, R.id.tv_content, R.id.tv_update}) {
            // Nick, content and time must each take exactly one line.
            assertEquals(1, ((TextView) row.findViewById(id)).getLineCount());
        }
        // Nick and time share one row; the nick then sits above the content.
        AppHost.assertOneRow(row.getWidth(), row.findViewById(R.id.tv_nick), row.findViewById(R.id.tv_update));
        AppHost.assertColumn(row.findViewById(R.id.tv_nick), row.findViewById(R.id.tv_content));
    }

    @Test
    public void myCampaignsShowEachAnswerUnderItsTitleAndStateWithItsThumbnailsInARow() throws Exception {
        AppHost host = new AppHost();
        long me = ForumData.signIn(host, "13974050001");
        // Each entry holds a campaign title, its expected state text and the user's answer;
        // pictures gives each answer's photo count.
        String[][] answers = {{"宝宝学步记", "进行中", "第一步迈出去啦"}, {"辅食小厨神", "已结束", "今天做了南瓜羹"}, {"晒晒小手印", "进行中", "小手印满一张纸"}};
        int[] pictures = {3, 1, 2};
        for (int i = 2; i >= 0; i--) { // the newest campaign is listed first
            // 进行中 maps to status 1 and anything else to 2, matching the state text the row must
            // show.
            long answer = ForumData.comment(me, postOf(campaign(answers[i][0], 2, "进行中".equals(answers[i][1]) ? 1 : 2)), answers[i][2]);
            JsonArray photos = new JsonArray();
            for (int n = 0; n < pictures[i]; n++) {
                // File names join the answer's index and the photo's, e.g. campaigns/mine01.png
                // for answer 0's second photo.
                ForumData.store().putFile("campaigns/mine" + i + n + ".png", ForumData.png(200, 0xFF3366CC), "image/png");
                photos.add("campaigns/mine" + i + n + ".png");
            }
            ForumData.store().table("post_comments").get(answer).add("imgs", photos);
        }
        Activity top = open(host, "yuerbao://bb/forum/activity_square", 3000);
        // A finger on 我参与的 must land, then the list of the user's answers loads.
        assertTrue(AppHost.fingerOn(top, AppHost.find(top.getWindow().getDecorView(), "我参与的")));
        host.run(2000);
        // Each row (scrolled whole into view): its title left of its state on one line, its text below, its thumbnails side
        // by side below the text (unused ones hidden in their places); the row ends with them, the next one 10dp under it.
        View above = null;
        for (int i = 0; i < 3; i++) {
            // The answer text's parent is taken as the row.
            View row = (View) AppHost.find(top.getWindow().getDecorView(), answers[i][2]).getParent();
            View list = (View) row.getParent();
            // Scrolls only down, by how far the row's bottom passes the list's height; a bottom of
            // 1900 in a 1600-high list scrolls 300, a row already inside scrolls 0.
            list.scrollBy(0, Math.max(0, row.getBottom() - list.getHeight()));
            host.run(300);
            // The row is looked up again after the scroll so the checks use the view that now
            // holds this answer.
            row = (View) AppHost.find(top.getWindow().getDecorView(), answers[i][2]).getParent();
            TextView title = row.findViewById(R.id.tv_title);
            TextView state = row.findViewById(R.id.tv_type);
            // Title and state read together, e.g. 参与了 # 宝宝学步记 #进行中.
            assertEquals("参与了 # " + answers[i][0] + " #" + answers[i][1], title.getText().toString() + state.getText());
            Rect t = AppHost.shown(title), s = AppHost.shown(state), text = AppHost.shown(row.findViewById(R.id.tv_content));
            // The title must be visible, end at or before the state's left edge, and have its
            // centre within 1 px of the state's.
            assertTrue("row " + i + ": title " + t + " state " + s, t.height() > 0 && t.right <= s.left && Math.abs(t.centerY() - s.centerY()) <= 1);
            // The text must be visible and start below both title and state.
            assertTrue("row " + i + ": text " + text, text.height() > 0 && text.top >= Math.max(t.bottom, s.bottom));
            Rect first = AppHost.shown(row.findViewById(R.id.iv_one)), before = null;
            int thumbnails = 0;
            for (int id : new int[]{R.id.iv_one, R.id.iv_two, R.id.iv_three}) {
                Rect p = AppHost.shown(row.findViewById(id));
                // Every thumbnail slot, hidden or not, must keep a width, share the first slot's
                // top and height, start below the text and sit right of the slot before it.
                assertTrue("row " + i + ": thumbnail " + p, p.width() > 0 && p.top >= text.bottom && p.top == first.top
                        && p.height() == first.height() && (before == null || p.left >= before.right));
                before = p;
                thumbnails += row.findViewById(id).isShown() ? 1 : 0;
            }
            // The count of shown slots must equal the photos stored for that answer, e.g. 3, 1 and
            // 2.
            assertEquals("row " + i + " thumbnails shown", pictures[i], thumbnails);
            // The row must end at the thumbnails' bottom plus its bottom padding.
            assertEquals("row " + i + " bottom", first.bottom + row.getPaddingBottom(), AppHost.shown(row).bottom);
            if (above != null) {
                // Each row after the first must start 10dp below the previous row's bottom.
                assertEquals("row " + i + " top", above.getBottom() + AndroidUtils.dp2px(10), row.getTop());
            }
            above = row;
        }
    }
}
