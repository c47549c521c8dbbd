/*
 * Robolectric tests that open the forum's screens through their router routes and then check both
 * what is drawn and what the backend's tables hold afterwards. The backend is started once for the
 * class, and each test seeds rows through ForumData: users, posts, comments, favourites, groups
 * and config. A test then opens a route with open or HBRouter.open and lets AppHost.run pump the
 * app for a given number of milliseconds. It takes the activity that run returns as the screen on
 * top, then taps, types or hands results back by hand. Effects that go through the network are
 * confirmed with ForumData.await, which waits for a matching row in a named table; layout and
 * legibility are checked with AppHost's geometry and contrast helpers. The backend's store lives
 * across tests, so tests sign in with their own phone numbers, and several remove the config, ad
 * and expression rows they add in finally blocks; the private helpers at the end share the
 * row-layout and menu checks.
 */
package com.obterel.yuerbao;

import static com.obterel.yuerbao.ForumData.lng;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.minebex.android.hbrouter.HBRouter;
import com.obterel.yuerbao.config.ConfigManager;
import com.obterel.yuerbao.main.setting.SettingActivity;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.emojifaces.EmojiHelper;
import com.valsaro.minebex.forum.favorites.activity.ForumFavoritesActivity;
import com.valsaro.minebex.forum.follow.activity.MyFansActivity;
import com.valsaro.minebex.forum.follow.activity.MyFollowingsActivity;
import com.valsaro.minebex.forum.group.activity.ForumAllGroupActivity;
import com.valsaro.minebex.forum.group.activity.ForumGroupInfoActivity;
import com.valsaro.minebex.forum.group.activity.ForumPostGroupActivity;
import com.valsaro.minebex.forum.group.activity.ForumPostListActivity;
import com.valsaro.minebex.forum.home.fragment.ForumHomeChildAnswerFragment;
import com.valsaro.minebex.forum.home.fragment.ForumHomeChildHotFragment;
import com.valsaro.minebex.forum.home.fragment.ForumHomeChildMyConcernFragment;
import com.valsaro.minebex.forum.post.activity.CommentActivity;
import com.valsaro.minebex.forum.post.activity.ForumLabelResultActivity;
import com.valsaro.minebex.forum.post.activity.ForumMyPostActivity;
import com.valsaro.minebex.forum.post.activity.ForumPostAndRecipeActivity;
import com.valsaro.minebex.forum.post.activity.ForumPostNativeActivity;
import com.valsaro.minebex.forum.post.activity.ForumReportActivity;
import com.valsaro.minebex.forum.post.model.Comment;
import com.valsaro.minebex.forum.post.model.ForumHotTabPostData;
import com.valsaro.minebex.forum.post.model.ForumPostData;
import com.valsaro.minebex.forum.profile.ProfileSelfActivity;
import com.valsaro.minebex.forum.promotion.activity.ForumPromotionGalleryActivity;
import com.valsaro.minebex.forum.promotion.model.ForumPromotionItem;
import com.valsaro.minebex.forum.recipe.activity.MyRecipeActivity;
import com.valsaro.minebex.forum.recipe.fragment.RecipePostListFragment;
import com.valsaro.minebex.forum.sendpost.activity.EditPostWebActivity;
import com.valsaro.minebex.forum.sendpost.activity.ForumAskQuestionActivity;
import com.valsaro.minebex.forum.sendpost.activity.ForumEditPostActivity;
import com.valsaro.minebex.forum.sendpost.activity.ForumInviteToAnswerListActivity;
import com.valsaro.minebex.forum.sendpost.activity.ForumPostVoteActivity;
import com.valsaro.minebex.forum.sendpost.activity.ForumRecipeEditPostActivity;
import com.valsaro.minebex.forum.sendpost.activity.ForumSelectAskTypeActivity;
import com.valsaro.minebex.forum.utils.ForumNavigator;

import com.valsaro.android.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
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
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import backend.Json;
import backend.Store;

/** The forum's jobs, each opened from its route as the app opens it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForumJobsTest {

    /**
     * Runs once before any test in the class, so every AppHost created by a test talks to the same
     * backend and the same store; rows a test writes stay there for later tests unless that test
     * deletes them.
     */
    @BeforeClass
    public static void backend() throws Exception {
        AppHost.backend();
    }

    /**
     * Router entry used by most tests. The assertion fails with the URL as its message if the
     * router refuses it, and the host then runs for millis so the opened screen can load. Callers
     * check the returned activity's class, because a screen that closes itself on bad extras
     * leaves some other activity on top instead.
     */
    private static Activity open(AppHost host, String url, long millis) {
        assertTrue(url, HBRouter.open(host.app, url));
        return host.run(millis);
    }

    /** Taps the add cell of top's picture grid; the picker hands back this many photos, tall and wide by turns. */
    private static ArrayList<String> pickPhotos(AppHost host, Activity top, RecyclerView pics, int count) throws IOException {
        // The first cell of the grid is the add tile; clicking its picture starts the picker,
        // which the next run brings to the top and finish closes straight away, so the photos are
        // delivered below by hand rather than through the picker's own screen.
        pics.getChildAt(0).findViewById(R.id.iv_pic).performClick();
        host.run(500).finish(); // the picker
        host.run(500);
        ArrayList<String> photos = new ArrayList<>();
        // Writes count PNG files into the app's cache directory, each under a unique temp name so
        // repeated calls in one test do not overwrite each other.
        for (int i = 0; i < count; i++) {
            File photo = File.createTempFile("picked", ".png", host.app.getCacheDir());
            try (FileOutputStream out = new FileOutputStream(photo)) {
                // Sizes alternate by index parity: i = 0 gives 300 wide by 600 high, i = 1 gives
                // 600 by 300, i = 2 is tall again. A grid therefore receives both portrait and
                // landscape pictures to lay out as cells.
                Bitmap.createBitmap(300 + 300 * (i % 2), 600 - 300 * (i % 2), Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            photos.add(photo.getAbsolutePath());
        }
        // The picker's request is taken from the activity's queue of starts-for-result and
        // answered with RESULT_OK and the paths under the OutputPaths extra. receiveResult
        // delivers that straight to top's onActivityResult, and the run afterwards lets the grid
        // rebind with the new pictures.
        shadowOf(top).receiveResult(shadowOf(top).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("com.valsaro.android.OutputPaths", photos));
        host.run(500);
        return photos;
    }

    @Test
    public void allGroupsRouteListsTheGroupsAndJoinsOne() throws Exception {
        AppHost host = new AppHost();
        // signIn returns the signed-in user's id; the membership checks below match group_members
        // rows on it.
        long me = ForumData.signIn(host, "13900000101");
        Activity top = open(host, "yuerbao://bb/forum/groups", 3000);
        assertEquals(ForumAllGroupActivity.class, top.getClass());
        assertTrue(ForumData.shows(top, "新手爸妈"));
        // The categories stand in a column beside the groups; a group's row reads its avatar, its name over its
        // counts and 加入 in one row; a finger at the row's centre opens the group, only one on 加入 joins it.
        Rect categories = AppHost.shown(top.findViewById(R.id.list_group_categorys)), groups = AppHost.shown(top.findViewById(R.id.list_groups));
        // The category column must end at or before the groups list starts horizontally and share
        // its top edge, so the two lists stand side by side rather than one above the other.
        assertTrue(categories + " " + groups, categories.right <= groups.left && categories.top == groups.top);
        // rowOf climbs from the name's text view to the list row that holds it; the avatar, count
        // and join button are looked up inside that row.
        View name = AppHost.find(top.findViewById(R.id.list_groups), "新手爸妈"), row = AppHost.rowOf(name);
        AppHost.assertOneRow(groups.right, row.findViewById(R.id.iv_group_avatar), name, row.findViewById(R.id.tv_joinGroup));
        AppHost.assertReadsInWindow(row.findViewById(R.id.tv_joinGroup)); // 加入's red reads on the row
        assertTrue(AppHost.shown(name).bottom <= AppHost.shown(row.findViewById(R.id.tv_meb_count)).top);
        assertTrue(AppHost.fingerOn(top, row));
        assertEquals(ForumPostListActivity.class, host.run(2000).getClass());
        // Opening the group from the row's centre must not join it: at this point no membership
        // row exists for this user in any group.
        assertEquals(0, ForumData.count("group_members", m -> lng(m, "uid") == me));
        // Finishing the group page brings back the same list activity instance, so row and its
        // child views are still the ones on screen for the next tap.
        host.top().finish();
        assertEquals(top, host.run(500));

        assertTrue(AppHost.fingerOn(top, row.findViewById(R.id.tv_joinGroup)));
        // The join is a backend call, so the test waits up to three seconds for the membership row
        // and then gives the list half a second to rebind before reading 已加入 on it.
        assertTrue(ForumData.await(host, "group_members", m -> lng(m, "uid") == me, 3000));
        host.run(500);
        assertTrue(ForumData.shows(top, "已加入"));
    }

    @Test
    public void groupInfoRouteShowsTheRulesAndItsButtonJoinsThenQuits() throws Exception {
        AppHost host = new AppHost();
        long me = ForumData.signIn(host, "13900000102");
        // The id is looked up by name in the groups table instead of being written into the test,
        // so the route receives whatever id the store gave 辅食营养.
        long group = ForumData.store().table("groups").first(g -> "辅食营养".equals(g.get("name").getAsString())).get("id").getAsLong();
        Activity top = open(host, "yuerbao://bb/forum/group_detail?group_id=" + group, 3000);
        assertEquals(ForumGroupInfoActivity.class, top.getClass());
        assertTrue(ForumData.shows(top, "友善交流，禁止广告"));
        // The head reads the avatar, the name and 加入 (at its own size) in one row, the name above the
        // introduction, each count after its label; 加入 and 已加入 read on their art.
        View head = top.findViewById(R.id.ll_info_head);
        TextView join = top.findViewById(R.id.btn_join);
        AppHost.assertOneRow(head.getWidth(), top.findViewById(R.id.iv_group_avatar), top.findViewById(R.id.tv_group_name), join);
        assertTrue(AppHost.shown(top.findViewById(R.id.tv_group_name)).bottom <= AppHost.shown(top.findViewById(R.id.tv_group_intro)).top);
        // The member and post labels are found by their text inside the head, and each count view
        // must follow its label on the same line across the head's width.
        AppHost.assertOneRow(head.getWidth(), AppHost.find(head, "成员"), top.findViewById(R.id.tv_meb_count), AppHost.find(head, "帖子"),
                top.findViewById(R.id.tv_post_count));
        // contrastBehindText compares the button's own text colour with what is drawn behind the
        // button; the label must reach 4.5:1 both as 加入 here and as 已加入 after the join.
        assertTrue(AppHost.contrastBehindText(join, join.getCurrentTextColor()) >= 4.5);

        assertTrue(AppHost.fingerOn(top, join));
        assertTrue(ForumData.await(host, "group_members", m -> lng(m, "uid") == me && lng(m, "group_id") == group, 3000));
        host.run(500);
        assertEquals("已加入", join.getText().toString());
        assertTrue(AppHost.contrastBehindText(join, join.getCurrentTextColor()) >= 4.5);
        // A second tap on the same button, which now reads 已加入, quits the group: two seconds later
        // no membership row for this user and this group remains.
        assertTrue(AppHost.fingerOn(top, join));
        host.run(2000);
        assertEquals(0, ForumData.count("group_members", m -> lng(m, "uid") == me && lng(m, "group_id") == group));
    }

    @Test
    public void groupInfoWithoutAGroupCloses() {
        AppHost host = new AppHost();
        // The route has no group_id, so the info page finishes itself during the one-second run
        // and whatever activity is on top afterwards must be of some other class.
        Activity top = open(host, "yuerbao://bb/forum/group_detail", 1000);
        assertFalse(top instanceof ForumGroupInfoActivity);
    }

    @Test
    public void groupPostsRouteListsThePostsOfTheGroup() throws Exception {
        AppHost host = new AppHost();
        // A post of three pictures and a newer one of one picture (stored as the stand-in keeps uploads), after an older one.
        long mom = ForumData.user("13987110001");
        // Posts are inserted oldest first: a plain post, then the one that will get three
        // pictures, then the one that will get a single picture, and then the newer text posts
        // below, so the list shows the newest first.
        ForumData.post(mom, 4, "宝宝几个月能吃鸡蛋", "先试蛋黄");
        long three = ForumData.post(mom, 4, "周末带娃去动物园", "看了长颈鹿和大象");
        long one = ForumData.post(mom, 4, "今天的辅食南瓜泥", "蒸熟压成泥就好");
        JsonArray imgs = new JsonArray();
        // Each pass stores a 200 px square of one colour under a path built from the array's size
        // before the add, giving zoo0, zoo1 and zoo2; the posts' imgs arrays hold these store
        // paths.
        for (int color : new int[]{0xFFCC3333, 0xFF33AA33, 0xFF3333CC}) {
            ForumData.store().putFile("posts/zoo" + imgs.size() + ".png", ForumData.png(200, color), "image/png");
            imgs.add("posts/zoo" + imgs.size() + ".png");
        }
        ForumData.store().table("posts").get(three).add("imgs", imgs);
        // The newer post receives a one-element array holding only the first picture path, so it
        // lists as a one-picture row.
        ForumData.store().table("posts").get(one).add("imgs", Json.arr(imgs.get(0)));
        long author = ForumData.user("13900000103");
        ForumData.post(author, 4, "宝宝发烧三十八度怎么护理", "物理降温，多喝水，注意观察精神状态");
        // A newer post with the operator's tag of type 11 (right_pins), which reads in bg_green_70d294.
        long pinned = ForumData.post(ForumData.user("13981080001"), 4, "宝宝湿疹怎么护理", "保湿很重要");
        // right_pins holds one object with title 求助 and type 11; the list must draw that title as
        // a tag in the row.
        ForumData.store().table("posts").get(pinned).add("right_pins", Json.arr(ForumData.row("title", "求助", "type", 11)));
        Activity top = open(host, "yuerbao://bb/forum/posts?group_id=4", 3000);
        assertEquals(ForumPostListActivity.class, top.getClass());
        assertTrue(ForumData.shows(top, "宝宝发烧三十八度怎么护理"));
        // On the group picture's placeholder the header's texts and 加入 read (4.5:1), 排行榜 on one line; the bar
        // draws the name at tv_group_name's place, as large: its pixels lie there, none above it.
        for (int id : new int[]{R.id.tv_group_desc, R.id.tv_member_count, R.id.tv_post_count, R.id.tv_rankings}) {
            // Each header text must be legible on whatever the window draws behind it, here the
            // placeholder shown before a group picture loads.
            AppHost.assertReadsInWindow(top.findViewById(id));
        }
        TextView join = top.findViewById(R.id.btn_join), rankings = top.findViewById(R.id.tv_rankings), name = top.findViewById(R.id.tv_group_name);
        assertTrue(AppHost.contrastBehindText(join, join.getCurrentTextColor()) >= 4.5);
        // getLineCount of 1 means 排行榜 did not wrap; the width and height are in the message so a
        // failure shows how much room the label had.
        assertEquals(rankings.getWidth() + " " + rankings.getHeight(), 1, rankings.getLineCount());
        // The whole decor view is drawn into a 320 by 470 bitmap so the pixel scan below can read
        // the colours actually drawn in the window.
        Bitmap drawn = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        top.getWindow().getDecorView().draw(new Canvas(drawn));
        int[] place = new int[2], letters = new int[2];
        name.getLocationInWindow(place);
        // For every column across the name's width, pixels from the window's top down to the
        // name's bottom are compared with the name's text colour. letters[0] counts matches above
        // the name's top, letters[1] matches within the name. Example: place = [16, 40] and a 30
        // px high name scan y from 0 to 69; y below 40 counts in letters[0].
        for (int x = place[0]; x < place[0] + name.getWidth(); x++) {
            for (int y = 0; y < place[1] + name.getHeight(); y++) {
                letters[y < place[1] ? 0 : 1] += drawn.getPixel(x, y) == name.getCurrentTextColor() ? 1 : 0;
            }
        }
        // The name's colour must appear at its own place and nowhere above it, so the bar draws
        // the group's name at exactly the header's position and not a second copy higher up.
        assertTrue(Arrays.toString(place) + " " + Arrays.toString(letters), letters[0] == 0 && letters[1] > 0);
        TextView tag = (TextView) AppHost.find(top.findViewById(android.R.id.list), "求助");
        assertNotNull(AppHost.visibleTexts(top).toString(), tag);
        host.run(500); // the list settles under the group's header
        int[] at = new int[2];
        tag.getLocationInWindow(at);
        // Scrolls only by how far the tag's bottom lies below the window's bottom. Example: a tag
        // at y 440 and 24 px high in a 470 px window needs 440 + 24 - 470 = -6, which Math.max
        // turns into 0, so a tag already on screen is not moved.
        top.findViewById(android.R.id.list).scrollBy(0, Math.max(0, at[1] + tag.getHeight() - top.getWindow().getDecorView().getHeight()));
        host.run(500);
        AppHost.shown(tag);
        // The right pin's tag must use exactly this text colour.
        assertEquals(0xFF70D294, tag.getCurrentTextColor());

        // Two rows on one screen: under the first (a text row) the next one's title shows. Each row, brought to the
        // list's top, shows whole: the writer's line above the title, the title above its summary or pictures, the three
        // pictures one row of thumbnails, and no blank band (a text row is about its lines' height).
        RecyclerView list = top.findViewById(android.R.id.list);
        AppHost.shown(AppHost.find(list, "宝宝发烧三十八度怎么护理"));
        // Each entry pairs a title with the text expected under it. null marks the three-picture
        // post, for which the first thumbnail is the view checked under the title instead of a
        // summary.
        for (String[] texts : new String[][]{{"宝宝湿疹怎么护理", "保湿很重要"}, {"今天的辅食南瓜泥", "蒸熟压成泥就好"}, {"周末带娃去动物园", null}}) {
            // The picture rows come after the text rows, so when a title is not among the rows
            // laid out, the list jumps to its last item and the host runs before the title is
            // looked up again.
            if (AppHost.find(list, texts[0]) == null) { // the picture rows come after the two text rows
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                host.run(500);
            }
            View title = AppHost.find(list, texts[0]), row = AppHost.rowOf(title);
            // Scrolling by the row's top moves that row to the list's top edge, so a row of normal
            // height fits on screen whole.
            list.scrollBy(0, row.getTop());
            host.run(500);
            Rect whole = AppHost.shown(row);
            View nick = row.findViewById(R.id.tv_user_name);
            View below = texts[1] != null ? AppHost.find(row, texts[1]) : row.findViewById(R.id.iv_fst);
            String where = whole + " " + AppHost.shown(nick) + " " + AppHost.shown(title) + " " + AppHost.shown(below);
            // The shown rectangle's height equal to the row's height means nothing of the row is
            // clipped. The writer line must end before the title begins, and the title before the
            // text or picture below it.
            assertTrue(where, whole.height() == row.getHeight() && AppHost.shown(nick).bottom <= AppHost.shown(title).top
                    && AppHost.shown(title).bottom <= AppHost.shown(below).top);
            if (texts[1] == null) {
                View[] pics = {row.findViewById(R.id.iv_fst), row.findViewById(R.id.iv_mid), row.findViewById(R.id.iv_last)};
                // The three thumbnails must share one row across the list's width and the same
                // top, and each must already hold a drawable, so the pictures are loaded and not
                // merely laid out.
                AppHost.assertOneRow(list.getWidth(), pics);
                for (View pic : pics) {
                    assertTrue(AppHost.shown(pic).toString(), pic.getTop() == pics[0].getTop() && ((ImageView) pic).getDrawable() != null);
                }
            } else if (texts[0].startsWith("宝宝")) {
                // The row may be at most 50 dp taller than its writer line, title, summary and
                // read count stacked. Example at density 2: lines of 40 + 44 + 36 + 30 = 150 px
                // allow a row of up to 250 px.
                int lines = row.findViewById(R.id.ll_left_user_container).getHeight() + title.getHeight() + below.getHeight()
                        + row.findViewById(R.id.tv_read_count).getHeight();
                assertTrue(row.getHeight() + " px for " + lines + " px of lines", row.getHeight() <= lines + 50 * top.getResources().getDisplayMetrics().density);
            }
        }
        // A finger on a row opens its post.
        View row = AppHost.rowOf(AppHost.find(list, "周末带娃去动物园"));
        // The row found for the three-picture post is tapped at its centre, and the post page
        // opened must show that post's title.
        assertTrue(AppHost.fingerOn(top, row));
        Activity post = host.run(2000);
        assertEquals(ForumPostAndRecipeActivity.class, post.getClass());
        assertTrue(ForumData.shows(post, "周末带娃去动物园"));
    }

    @Test
    public void groupPostsRouteOpensTheTabItsLinkNames() throws Exception {
        AppHost host = new AppHost();
        Activity top = open(host, "yuerbao://bb/forum/posts?group_id=4&tab_id=2", 3000);
        // The link's tab_id of 2 must land the pager on index 1.
        assertEquals(1, ((android.support.v4.view.ViewPager) top.findViewById(R.id.tab_viewpager)).getCurrentItem());
    }

    @Test
    public void navigatorOpensATypeTwoPostAsARecipe() throws Exception {
        // A list row without a target_url opens its post by type; type 2 is a recipe.
        AppHost host = new AppHost();
        long recipe = ForumData.post(ForumData.user("13900080801"), 2, "山药小米粥", "山药蒸熟压泥", 2, "recipe");
        Activity top = open(host, "yuerbao://bb/forum/posts?group_id=2", 3000);
        // The recipe's id and the type string "2" are passed straight to the navigator with the
        // group list as its context. The page it opens must be the post-and-recipe activity
        // showing its recipe title 食谱详情.
        ForumNavigator.openPostFromSource(top, 2, String.valueOf(recipe), "2", 0);
        Activity opened = host.run(3000);
        assertEquals(ForumPostAndRecipeActivity.class, opened.getClass());
        assertTrue(AppHost.visibleTexts(opened).toString(), ForumData.shows(opened, "食谱详情"));
    }

    @Test
    public void postDetailRouteShowsThePostAndTheStarFavouritesIt() throws Exception {
        AppHost host = new AppHost();
        long me = ForumData.signIn(host, "13900000104");
        long author = ForumData.user("13900000105");
        long post = ForumData.post(author, 1, "第一次带娃出远门", "带上常用药和换洗衣物，提前订好酒店");
        // is_talent set on the author's user row must make the detail header show the iv_auth
        // badge.
        ForumData.store().table("users").get(author).addProperty("is_talent", true);
        Activity top = open(host, "yuerbao://bb/forum/post_detail?post_id=" + post, 3000);
        assertEquals(ForumPostAndRecipeActivity.class, top.getClass());
        assertTrue(ForumData.shows(top, "第一次带娃出远门"));
        assertEquals(View.VISIBLE, top.findViewById(R.id.iv_auth).getVisibility());

        // Posts are favourites of biz_type 1; the same star takes the favourite back.
        top.findViewById(R.id.iv_action_fav).performClick();
        assertTrue(ForumData.await(host, "favorites", f -> lng(f, "uid") == me && lng(f, "biz_id") == post && lng(f, "biz_type") == 1, 3000));
        host.run(500);
        top.findViewById(R.id.iv_action_fav).performClick();
        host.run(2000);
        assertEquals(0, ForumData.count("favorites", f -> lng(f, "uid") == me && lng(f, "biz_id") == post));

        // The comment bar's share, the bar's more and back each show an image and answer a finger.
        ImageView share = top.findViewById(R.id.iv_comment_view_share_icon);
        ImageView more = top.findViewById(R.id.iv_action_more);
        ImageView back = top.findViewById(R.id.iv_action_back);
        // tapImage taps the image view. The share action's sheet is the latest dialog and must
        // contain the share grid; it is dismissed so the next check starts from the bare page.
        AppHost.tapImage(top, share);
        host.run(300);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertNotNull(sheet.findViewById(R.id.gv_dialog_share));
        sheet.dismiss();
        // 更多 opens a popup window rather than a dialog. It is read through the application's
        // shadow, must offer 举报, and is dismissed before back is tapped.
        AppHost.tapImage(top, more);
        host.run(300);
        assertNotNull(AppHost.find(shadowOf(host.app).getLatestPopupWindow().getContentView(), "举报"));
        shadowOf(host.app).getLatestPopupWindow().dismiss();
        AppHost.tapImage(top, back);
        host.run(300);
        // Back finishes the detail page itself rather than opening anything.
        assertTrue(top.isFinishing());
    }

    @Test
    public void postDetailLikesAFloorAndSendsACommentThatShowsAtOnce() throws Exception {
        ToastUtils.cancelToast(); // the toast is kept across applications; start with a fresh one
        AppHost host = new AppHost();
        long me = ForumData.signIn(host, "13900000135");
        long author = ForumData.user("13900000136");
        long post = ForumData.post(author, 1, "宝宝几点起床", "每天六点就醒了");
        long floor = ForumData.comment(author, post, "我家也是六点");
        Activity top = open(host, "yuerbao://bb/forum/post_detail?post_id=" + post, 3000);

        // The like icon stands at the end of the floor's writer line, at its own size, and a finger on it likes the floor.
        ImageView like = top.findViewById(R.id.iv_like);
        View row = AppHost.rowOf(like);
        // The floor's avatar, nick and like icon must stand in one row across the row's width,
        // with the icon last.
        AppHost.assertOneRow(row.getWidth(), row.findViewById(R.id.iv_avatar), row.findViewById(R.id.tv_nick), like);
        // The icon's laid-out width equals its drawable's intrinsic width, so it is drawn at its
        // own size and not stretched across the line.
        assertEquals(like.getDrawable().getIntrinsicWidth(), like.getWidth());
        AppHost.tapImage(top, like);
        // A like on a floor is stored in likes with kind post_comment, the comment's id as target
        // and the liker's uid.
        assertTrue(ForumData.await(host, "likes", l -> "post_comment".equals(l.get("kind").getAsString())
                && lng(l, "target") == floor && lng(l, "uid") == me, 3000));

        ((EditText) top.findViewById(R.id.et_middle)).setText("六点半也算早");
        top.findViewById(R.id.tv_send).performClick();
        // The comment row shows up in the store first. The toast 发布成功 and the new text in the list
        // come from the app's handling of the reply, which gets one more second of run.
        assertTrue(ForumData.await(host, "post_comments", c -> lng(c, "uid") == me && lng(c, "post_id") == post, 4000));
        host.run(1000);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertTrue(ForumData.shows(top, "六点半也算早"));
    }

    @Test
    public void questionOwnerAgreesWithAnAnswer() throws Exception {
        AppHost host = new AppHost();
        long me = ForumData.signIn(host, "13900000138");
        long author = ForumData.user("13900000139");
        // The signed-in user asks the question, so the page offers the question owner's controls,
        // 赞同 and 感谢, on the other user's answer.
        long post = ForumData.post(me, 4, "宝宝几个月可以吃盐", "快一岁了", 4, "question");
        long answer = ForumData.comment(author, post, "一岁以后再吃");
        // The operator marked the author a 热心妈妈, with the tag's page.
        ForumData.store().table("users").get(author).addProperty("is_top_user", 1);
        // top_user_url points the 热心妈妈 tag at the settings route, so a tap on the tag must land on
        // SettingActivity.
        ForumData.store().table("users").get(author).addProperty("top_user_url", "yuerbao://yb/setting");
        Activity top = open(host, "yuerbao://bb/forum/post_detail?post_id=" + post, 3000);
        // An answer to one's own question offers to agree and to thank (adopt) it: its writer's nick above it, 感谢 under it.
        View answerText = AppHost.find(top.getWindow().getDecorView(), "一岁以后再吃"), row = AppHost.rowOf(answerText);
        ((View) row.getParent()).scrollBy(0, row.getTop());
        host.run(300);
        AppHost.assertColumn(row.findViewById(R.id.tv_nick), answerText, AppHost.find(row, "感谢"));
        ForumData.tap(top, "赞同");
        assertTrue(ForumData.await(host, "likes", l -> "post_comment".equals(l.get("kind").getAsString())
                && lng(l, "target") == answer && lng(l, "uid") == me, 3000));
        // The liked 赞同 reads: white on #FF4965.
        host.run(500);
        // ll_helpful is the button and tv_helpful its label. After the like, the label's colour
        // must reach at least 3:1 against what ll_helpful draws behind it.
        assertTrue(AppHost.contrastBehindText(top.findViewById(R.id.ll_helpful), ((TextView) top.findViewById(R.id.tv_helpful)).getCurrentTextColor()) >= 3);
        ForumData.tap(top, "热心妈妈");
        assertEquals(SettingActivity.class, host.run(2000).getClass());
    }

    @Test
    public void postDetailWithoutAPostIdCloses() {
        AppHost host = new AppHost();
        // Without post_id the detail page closes during the one-second run, so the top activity
        // must be something else.
        Activity top = open(host, "yuerbao://bb/forum/post_detail", 1000);
        assertFalse(top instanceof ForumPostAndRecipeActivity);
    }

    @Test
    public void commentListRouteShowsTheFloorAndSendsAReply() throws Exception {
        ToastUtils.cancelToast(); // the toast is kept across applications; start with a fresh one
        AppHost host = new AppHost();
        long me = ForumData.signIn(host, "13900000106");
        long author = ForumData.user("13900000107");
        long post = ForumData.post(author, 1, "一岁宝宝吃什么辅食", "大家都给宝宝吃什么");
        long floor = ForumData.comment(author, post, "蒸蛋羹和软米饭");
        JsonArray imgs = new JsonArray();
        // Two 200 px squares of different colours are stored as floors/meal0 and floors/meal1 and
        // listed on the floor's own row, so the floor page shows two pictures.
        for (int color : new int[]{0xFFCC6633, 0xFF3399CC}) {
            ForumData.store().putFile("floors/meal" + imgs.size() + ".png", ForumData.png(200, color), "image/png");
            imgs.add("floors/meal" + imgs.size() + ".png");
        }
        ForumData.store().table("post_comments").get(floor).add("imgs", imgs);
        Activity top = open(host, "yuerbao://bb/forum/post_detail_comment_list?post_id=" + post + "&comment_id=" + floor, 3000);
        assertEquals(CommentActivity.class, top.getClass());
        assertTrue(ForumData.shows(top, "蒸蛋羹和软米饭"));
        // The floor reads its writer's line (the like at its end), its text, its two pictures side by side, its floor line.
        View header = AppHost.rowOf(top.findViewById(R.id.tv_content));
        RecyclerView pictures = header.findViewById(R.id.rv_img);
        // The floor's header must show the avatar, nick and like in one row, then nick, text,
        // picture grid and floor line stacked top to bottom.
        AppHost.assertOneRow(header.getWidth(), header.findViewById(R.id.iv_avatar), header.findViewById(R.id.tv_nick), header.findViewById(R.id.iv_like));
        AppHost.assertColumn(header.findViewById(R.id.tv_nick), header.findViewById(R.id.tv_content), pictures, header.findViewById(R.id.tv_floor_info));
        assertEquals(2, pictures.getChildCount());
        AppHost.assertOneRow(header.getWidth(), pictures.getChildAt(0), pictures.getChildAt(1));
        for (int i = 0; i < 2; i++) {
            ImageView picture = pictures.getChildAt(i).findViewById(R.id.iv_post_img);
            // Waits in 100 ms steps, at most 40 of them (4 s), until the picture has a drawable
            // and is square, and stops early once both hold.
            for (int t = 0; t < 40 && (picture.getDrawable() == null || picture.getWidth() != picture.getHeight()); t++) {
                host.run(100); // the pictures load later on a loaded machine
            }
            assertTrue(AppHost.shown(picture).toString(), picture.getDrawable() != null && picture.getWidth() == picture.getHeight());
        }

        // A blank reply is refused on the spot.
        EditText input = top.findViewById(R.id.et_comment);
        AppHost.assertOneRow(input.getRootView().getWidth(), input, top.findViewById(R.id.tv_send)); // one reply bar
        // Three spaces count as blank: the send is refused on the spot with the toast 还没有输入内容哦,
        // before any request reaches the store.
        input.setText("   ");
        top.findViewById(R.id.tv_send).performClick();
        assertEquals("还没有输入内容哦", ShadowToast.getTextOfLatestToast());

        input.setText("我家也是这样吃的");
        // While the reply is on its way (the stand-in's store held), the sending dialog's 正在发送… reads on its own card.
        synchronized (AppHost.backend().store().table("post_comments")) {
            assertTrue(AppHost.fingerOn(top, top.findViewById(R.id.tv_send)));
            host.run(100);
            // The sending dialog's progress label must be legible on the dialog's own card, not on
            // the page dimmed behind it.
            AppHost.assertReadsInWindow(ShadowDialog.getLatestDialog().findViewById(R.id.tv_progress));
        }
        // Waits up to 4 s for a comments row with this user, post and exact reply text.
        assertTrue(ForumData.await(host, "post_comments", c -> lng(c, "uid") == me && lng(c, "post_id") == post
                && "我家也是这样吃的".equals(c.get("content").getAsString()), 4000));
        // The app takes the answer: the input is cleared and the reloaded floor shows the reply.
        for (int i = 0; i < 40 && (input.length() > 0 || !ForumData.shows(top, "我家也是这样吃的")); i++) {
            host.run(100);
        }
        assertEquals("", input.getText().toString());
        assertTrue(AppHost.visibleTexts(top).toString(), ForumData.shows(top, "我家也是这样吃的"));
    }

    @Test
    public void favoritesRouteListsTheFavouritedPostsAndALongPressRemovesOne() throws Exception {
        AppHost host = new AppHost();
        long me = ForumData.signIn(host, "13900000108");
        long post = ForumData.post(me, 1, "宝宝湿疹护理心得", "保湿最重要");
        long cook = ForumData.user("13900047101");
        // Experiences live in the wiki_comments table; the two rows inserted below get their ids
        // from the insert's returned row.
        Store.Table experiences = ForumData.store().table("wiki_comments");
        // Two of each kind: posts, knowledge articles (the seeded 1 and 3), experiences and recipes.
        long[][] kept = {{1, post}, {1, ForumData.post(cook, 4, "出牙期流口水怎么办", "勤擦下巴")}, {2, 1}, {2, 3},
                {3, lng(experiences.insert(ForumData.row("wiki_id", 1, "uid", cook, "parent_id", 0, "content", "多晒太阳黄疸退得快")), "id")},
                {3, lng(experiences.insert(ForumData.row("wiki_id", 3, "uid", cook, "parent_id", 0, "content", "每天一杯酸奶")), "id")},
                {4, ForumData.recipe(cook, "西兰花虾仁粥", "西兰花，虾仁，大米", 2, 0xFF66AA33)}, {4, ForumData.recipe(cook, "鳕鱼豆腐羹", "鳕鱼，豆腐", 3, 0xFF3377CC)}};
        for (long[] f : kept) {
            // Each pair becomes a favourites row owned by the signed-in user and stamped with the
            // current time.
            ForumData.store().table("favorites").insert(ForumData.row("uid", me, "biz_type", f[0], "biz_id", f[1], "gmt_create", ForumData.now()));
        }
        Activity top = open(host, "yuerbao://bb/forum/favorite", 3000);
        assertEquals(ForumFavoritesActivity.class, top.getClass());
        // The tabs stand above the list. A post row: its title, then its count, date and group on one line; a finger opens it.
        assertTrue(AppHost.shown(top.findViewById(R.id.tabs)).bottom <= AppHost.shown(top.findViewById(R.id.tab_viewpager)).top);
        // readingRows finds the post's row and checks its title line above the line of comment
        // count, date and group; opens then taps it and checks that the opened page carries this
        // post's id.
        opens(host, top, readingRows(top, "宝宝湿疹护理心得", new int[]{R.id.tv_post_title},
                new int[]{R.id.tv_comment_count, R.id.tv_update_at, R.id.tv_group_name}), post);

        // A long press offers to remove the favourite.
        View row = AppHost.find(top.getWindow().getDecorView(), "宝宝湿疹护理心得");
        while (!row.isLongClickable()) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        // host.tap presses the confirm button by its text from R.string.confirm in the dialog the
        // long press opened.
        assertTrue(host.tap(top.getString(R.string.confirm)));
        host.run(2000);
        // Removal takes the favourite out of the store and the row out of the list; both are
        // checked after two seconds.
        assertEquals(0, ForumData.count("favorites", f -> lng(f, "uid") == me && lng(f, "biz_id") == post));
        assertFalse(ForumData.shows(top, "宝宝湿疹护理心得"));
        // Knowledge and experiences: the title, then the summary; recipes as my recipes show them.
        // Each row titled with its article (the seeded wiki 3): an experience's, not its own text again.
        for (String[] tab : new String[][]{{"知识", "孕期如何补钙"}, {"经验", "每天一杯酸奶"}}) {
            toTab(host, top, tab[0]);
            View titled = readingRows(top, tab[1], new int[]{R.id.tv_post_title}, new int[]{R.id.tv_summary});
            assertEquals("孕期如何补钙", ((TextView) titled.findViewById(R.id.tv_post_title)).getText().toString());
        }
        toTab(host, top, "食谱");
        // The time argument of ForumData.recipe shows as the texts these checks expect: 1 as
        // 10分钟内, 2 as 10-30分钟, 3 as 30-60分钟 and 4 as 1小时以上.
        recipeRows(top, "鳕鱼豆腐羹", 0xFF3377CC, "鳕鱼，豆腐", "30-60分钟");
    }

    @Test
    public void followingsAndFansRoutesListThePeople() throws Exception {
        AppHost host = new AppHost();
        long me = ForumData.signIn(host, "13900000109");
        long star = ForumData.user("13900000110");
        long fan = ForumData.user("13900000111");
        // dad is a user whose first baby was born 100 days ago, so that user's row shows an age.
        long dad = parent("13900000140");
        ForumData.store().table("users").get(star).addProperty("introduce", "新手爸爸一枚");
        ForumData.store().table("users").get(dad).addProperty("introduce", "二胎奶爸");
        ForumData.follow(me, star);
        ForumData.follow(me, dad);
        ForumData.follow(fan, me);

        // Each row reads "age | intro", blank before the bar for a user without a baby.
        Activity top = open(host, "yuerbao://bb/forum/my_followings?uid=" + me, 3000);
        assertEquals(MyFollowingsActivity.class, top.getClass());
        assertTrue(ForumData.shows(top, ForumData.nick(star)));
        List<String> texts = AppHost.visibleTexts(top);
        // A row's second line is the age, " | ", then the intro. star has no baby, so the line
        // begins with the separator; dad's line begins with 3个月 and a day count matched by the
        // pattern.
        assertTrue(texts.toString(), texts.contains(" | 新手爸爸一枚") && texts.stream().anyMatch(t -> t.matches("3个月\\d+天 \\| 二胎奶爸")));

        top = open(host, "yuerbao://bb/forum/my_fans?uid=" + me, 3000);
        assertEquals(MyFansActivity.class, top.getClass());
        assertTrue(ForumData.shows(top, ForumData.nick(fan)));
        // The fan has neither a baby nor an intro, so the line is the bare separator.
        assertTrue(AppHost.visibleTexts(top).toString(), AppHost.visibleTexts(top).contains(" | "));
    }

    @Test
    public void followingsAndFansOpenedOfflineShowTheFailureAndATapLoadsThePeople() throws Exception {
        AppHost host = new AppHost();
        long me = ForumData.signIn(host, "13900000141");
        long star = ForumData.user("13900000142");
        // The users follow each other, so the followings list and the fans list each hold star
        // once loaded.
        ForumData.follow(me, star);
        ForumData.follow(star, me);
        for (String route : new String[]{"my_followings", "my_fans"}) {
            // Each list is opened inside AppHost.offline, so its first load fails and shows 加载失败.
            // The tap on 点击屏幕重新加载 then runs outside it, and the reload must list star.
            Activity top = AppHost.offline(() -> open(host, "yuerbao://bb/forum/" + route + "?uid=" + me, 3000));
            assertTrue(route + " " + AppHost.visibleTexts(top), ForumData.shows(top, "加载失败"));
            ForumData.tap(top, "点击屏幕重新加载");
            host.run(3000);
            assertTrue(route + " " + AppHost.visibleTexts(top), ForumData.shows(top, ForumData.nick(star)));
        }
    }

    @Test
    public void userHomeRouteFollowsTheUser() throws Exception {
        AppHost host = new AppHost();
        long me = ForumData.signIn(host, "13900000112");
        long other = ForumData.user("13900000113");
        // With no other user left to suggest, the recommendation dialog below would have no cell
        // to read.
        ForumData.user("13900000114"); // someone left to recommend once the other is followed
        // is_talent on the viewed user's row makes the profile show iv_auth.
        ForumData.store().table("users").get(other).addProperty("is_talent", true);
        Activity top = open(host, "yuerbao://yb/user/main?user_id=" + other, 3000);
        assertEquals(ProfileSelfActivity.class, top.getClass());
        assertEquals(View.VISIBLE, top.findViewById(R.id.iv_auth).getVisibility());
        // The header's texts (the name, the 关注 label, 举报) read on the dimmed picture drawn behind them.
        View header = top.findViewById(R.id.collapsing_toolbar);
        Rect headerAt = AppHost.shown(header);
        // The header is drawn into a bitmap of its own size. Each text's colour is compared with
        // the header pixel under the text's top-left corner, located by subtracting the header's
        // on-screen origin from the text's.
        Bitmap drawn = Bitmap.createBitmap(header.getWidth(), header.getHeight(), Bitmap.Config.ARGB_8888);
        header.draw(new Canvas(drawn));
        for (int id : new int[]{R.id.tv_profile_user_baby_name, R.id.tv_profile_followings_count_title, R.id.tv_banned_post}) {
            TextView text = top.findViewById(id);
            Rect at = AppHost.shown(text);
            double ratio = AppHost.contrast(text.getCurrentTextColor(), drawn.getPixel(at.left - headerAt.left, at.top - headerAt.top));
            assertTrue(text.getText() + " " + ratio, ratio >= 4.5);
        }
        // 关注 reads in its colour, bg_red_ff4965.
        assertEquals(0xFFFF4965, ((TextView) top.findViewById(R.id.tv_profile_follow)).getCurrentTextColor());

        // follow_type 0 follows (FollowRequest.TYPE_FOLLOW).
        top.findViewById(R.id.fl_profile_follow).performClick();
        // A click on the follow frame stores a follows row with this user as uid and the viewed
        // user as followed.
        assertTrue(ForumData.await(host, "follows", f -> lng(f, "uid") == me && lng(f, "followed") == other, 3000));
        // Following offers more people; their cells draw a background their nicks read on over the undimmed page.
        host.run(1000);
        // The recommendation dialog is a support DialogFragment found by its tag,
        // RecommendFollowingDialog; the nick of its first cell must be legible in the dialog's
        // window.
        android.support.v4.app.DialogFragment more = (android.support.v4.app.DialogFragment) ((FragmentActivity) top)
                .getSupportFragmentManager().findFragmentByTag("RecommendFollowingDialog");
        TextView nick = ((RecyclerView) more.getView().findViewById(R.id.rv_recommend_followings)).getChildAt(0).findViewById(R.id.tv_recommend_follow_nick);
        AppHost.assertReadsInWindow(nick);

        // One's own home names its bar item 编辑资料, which opens the profile editor.
        top = open(host, "yuerbao://yb/user/main?user_id=" + me, 3000);
        // 编辑资料 reads on the bar as its back icon and title do.
        AppHost.assertReadsInWindow((TextView) AppHost.find(top.findViewById(R.id.toolbar), "编辑资料"));
        AppHost.tapInBar(top, "编辑资料");
        assertEquals(com.obterel.yuerbao.main.mine.activity.MyProfileActivity.class, host.run(2000).getClass());
    }

    @Test
    public void complainRouteReportsWithTheChosenReason() throws Exception {
        ToastUtils.cancelToast(); // the toast is kept across applications; start with a fresh one
        AppHost host = new AppHost();
        long me = ForumData.signIn(host, "13900000114");
        // The route carries correlationID 4711 and reportType 2; the report row stores the
        // correlation id as the string "4711".
        Activity top = open(host, "yuerbao://bb/forum/complain?correlationID=4711&reportType=2", 2000);
        assertEquals(ForumReportActivity.class, top.getClass());

        // Without a reason nothing is sent.
        top.findViewById(R.id.btn_complete).performClick();
        assertEquals("请选择举报内容", ShadowToast.getTextOfLatestToast());

        // Picking 垃圾广告 and completing sends the report; the test waits up to 3 s for a reports row
        // of this user with that correlation id.
        ForumData.tap(top, "垃圾广告");
        top.findViewById(R.id.btn_complete).performClick();
        assertTrue(ForumData.await(host, "reports", r -> lng(r, "uid") == me && "4711".equals(r.get("correlation_id").getAsString()), 3000));
    }

    @Test
    public void myPostsRouteListsOwnPosts() throws Exception {
        AppHost host = new AppHost();
        long me = ForumData.signIn(host, "13900000115");
        // Two posts of different types and two recipes are stored for the signed-in user; first is
        // the post whose row is tapped.
        long first = ForumData.post(me, 2, "我做的南瓜小米粥", "南瓜蒸熟压泥，和小米一起煮");
        ForumData.post(me, 4, "宝宝出牙发烧了", "三十八度");
        ForumData.recipe(me, "紫薯山药糕", "紫薯，山药", 2, 0xFF8844AA);
        long cake = ForumData.recipe(me, "鸡蛋蔬菜饼", "鸡蛋，胡萝卜，面粉", 3, 0xFFEE9933);
        Activity top = open(host, "yuerbao://bb/forum/my_posts", 3000);
        assertEquals(ForumMyPostActivity.class, top.getClass());
        assertTrue(AppHost.shown(top.findViewById(R.id.tabs)).bottom <= AppHost.shown(top.findViewById(R.id.tab_viewpager)).top);
        // A post row: its title, then its comment count, date and group on one line; a finger on it opens the post.
        opens(host, top, readingRows(top, "我做的南瓜小米粥", new int[]{R.id.tv_post_title},
                new int[]{R.id.tv_comment_count, R.id.tv_update_at, R.id.tv_group_name}), first);
        // My recipes belong in the 食谱 tab, not among the posts.
        assertFalse(ForumData.shows(top, "鸡蛋蔬菜饼"));
        // 食谱: my recipes, each with its cover, ingredients and time.
        toTab(host, top, "食谱");
        // cake's cover colour, ingredients and time text (3 shows as 30-60分钟) identify its row,
        // which must then open the recipe by its id.
        opens(host, top, recipeRows(top, "鸡蛋蔬菜饼", 0xFFEE9933, "鸡蛋，胡萝卜，面粉", "30-60分钟"), cake);
    }

    /** The post editor as a group's list opens it, for group 1. */
    private static Activity openPostEditor(AppHost host) {
        // The extras mark the editor as opened from a list and carry group_id "1", so a post sent
        // from it goes to group 1 without the group picker that the tab's editor opens.
        Bundle extras = new Bundle();
        extras.putBoolean("key_coming_from_list", true);
        extras.putString("group_id", "1");
        assertTrue(HBRouter.open(host.app, "yuerbao://bb/forum/create_post", extras));
        return host.run(2000);
    }

    @Test
    public void createPostRouteSendsThePostToItsGroup() throws Exception {
        AppHost host = new AppHost();
        long me = ForumData.signIn(host, "13900000116");
        Activity top = openPostEditor(host);
        assertEquals(ForumEditPostActivity.class, top.getClass());

        ((EditText) top.findViewById(R.id.edt_title)).setText("新手妈妈求助夜奶");
        EditText body = top.findViewById(R.id.edt_body);
        body.setText("宝宝八个月了晚上还要喝三次奶，怎么慢慢断掉夜奶呢");
        // The faces panel's system page: a tapped face goes into the body.
        body.requestFocus();
        body.setSelection(body.length());
        top.findViewById(R.id.rl_add_expression).performClick();
        host.run(1000);
        // codePointToString turns the code point into the face's text; the tap finds the face's
        // cell by that text on the faces panel's system page.
        String face = EmojiHelper.codePointToString(0x1F600);
        ForumData.tap(top, face);
        assertTrue(body.getText().toString().endsWith(face));
        // The pictures panel's add tile opens the picker, which hands back two photos.
        ArrayList<String> photos = new ArrayList<>();
        // Two 300 by 200 PNG files are written to the cache directory under fixed names for the
        // picker's answer.
        for (int i = 0; i < 2; i++) {
            File photo = new File(host.app.getCacheDir(), "night" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            photos.add(photo.getAbsolutePath());
        }
        // The pictures panel opens first; its grid's first cell is the add tile whose click starts
        // the picker.
        top.findViewById(R.id.rl_add_pic).performClick();
        host.run(500);
        RecyclerView pics = top.findViewById(R.id.rcy_select_img);
        pics.getChildAt(0).findViewById(R.id.iv_pic).performClick();
        // The picker's request is answered directly with the two paths, and the run lets the grid
        // show them before sending.
        shadowOf(top).receiveResult(shadowOf(top).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("com.valsaro.android.OutputPaths", photos));
        host.run(500);
        // The menu item with id Menu.FIRST sends the post.
        top.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST));
        // Waits up to 8 s for a post by this user in group 1 with this subject and exactly two
        // stored pictures.
        assertTrue(ForumData.await(host, "posts", p -> lng(p, "uid") == me && lng(p, "group_id") == 1
                && "新手妈妈求助夜奶".equals(p.get("subject").getAsString()) && p.has("imgs") && p.getAsJsonArray("imgs").size() == 2, 8000));
        // The body, sent as a section of text items, reads as typed.
        assertEquals(body.getText().toString(), ForumData.store().table("posts").first(p -> lng(p, "uid") == me).get("text").getAsString());
    }

    @Test
    public void createPostRouteRefusesAShortTitle() {
        ToastUtils.cancelToast(); // the toast is kept across applications; start with a fresh one
        AppHost host = new AppHost();
        // Opened without extras, the editor checks the title before anything else is needed.
        assertTrue(HBRouter.open(host.app, "yuerbao://bb/forum/create_post"));
        Activity top = host.run(2000);
        ((EditText) top.findViewById(R.id.edt_title)).setText("求助");
        ((EditText) top.findViewById(R.id.edt_body)).setText("宝宝八个月了晚上还要喝三次奶");
        top.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST));
        // A two-character title is refused with forum_question_min_title formatted with 4, the
        // length that message names.
        assertEquals(top.getString(R.string.forum_question_min_title, 4), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webCreatePostRouteLoadsTheConfiguredEditorForTheGroup() throws Exception {
        AppHost host = new AppHost();
        String editor = AppHost.backend().baseUrl() + "/h5/create_post";
        // The editor's address is stored in config under web_create_post_url in module
        // yuerbao_system_config.
        ForumData.store().table("config").insert(ForumData.row("module", "yuerbao_system_config", "key", "web_create_post_url", "value", editor));
        // fetch starts loading config; the loop runs the host in 100 ms steps until the key is no
        // longer empty or 3 s pass, so the route below reads the new address.
        ConfigManager.fetch(null);
        long end = System.currentTimeMillis() + 3000;
        while (ConfigManager.getString2("web_create_post_url", "").isEmpty() && System.currentTimeMillis() < end) {
            host.run(100);
        }
        Activity top = open(host, "yuerbao://yb/web/create_post?group_id=3", 2000);
        assertEquals(EditPostWebActivity.class, top.getClass());
        // The web editor is a fragment in fragment_container; its url argument must be the
        // configured address with the route's group_id appended as the query.
        Fragment web = ((android.support.v4.app.FragmentActivity) top).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertNotNull(web);
        assertEquals(editor + "?group_id=3", web.getArguments().getString("url"));
    }

    @Test
    public void pictureTextBrowseStartsAtTheEntrysFirstPictureAndTapsToggleTheCaption() {
        AppHost host = new AppHost();
        Gson gson = new Gson();
        ArrayList<ForumPromotionItem> entries = new ArrayList<>();
        // Two entries are built from JSON: the first with two pictures, the second with a single
        // img.
        entries.add(gson.fromJson("{\"content\":\"第一份\",\"imgs\":[\"a.jpg\",\"b.jpg\"],\"user\":{\"nick\":\"小鱼妈\"}}", ForumPromotionItem.class));
        entries.add(gson.fromJson("{\"content\":\"第二份\",\"img\":\"c.jpg\",\"user\":{\"nick\":\"豆豆爸\"}}", ForumPromotionItem.class));
        Intent intent = new Intent(host.app, ForumPromotionGalleryActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putParcelableArrayListExtra("promotion_list", entries);
        // promotion_position 1 opens the second entry. Its one picture follows the first entry's
        // two, so the index reads 3/3 and the caption shows that entry's writer.
        intent.putExtra("promotion_position", 1);
        intent.putExtra("promotion_title", "晒晒宝宝的早餐");
        host.app.startActivity(intent);
        Activity top = host.run(1000);
        assertEquals(ForumPromotionGalleryActivity.class, top.getClass());
        assertEquals("3/3", ((TextView) top.findViewById(R.id.tv_gallery_index)).getText().toString());
        assertEquals("豆豆爸", ((TextView) top.findViewById(R.id.tv_gallery_user)).getText().toString());
        assertTrue(ForumData.shows(top, "晒晒宝宝的早餐"));

        ((ForumPromotionGalleryActivity) top).onImageClick();
        assertEquals(View.GONE, top.findViewById(R.id.ll_gallery_caption).getVisibility());
        ((ForumPromotionGalleryActivity) top).onImageClick();
        assertEquals(View.VISIBLE, top.findViewById(R.id.ll_gallery_caption).getVisibility());
    }

    @Test
    public void pictureTextBrowseWithoutPicturesCloses() {
        AppHost host = new AppHost();
        // Started with no list at all, the gallery closes itself within half a second.
        host.app.startActivity(new Intent(host.app, ForumPromotionGalleryActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Activity top = host.run(500);
        assertFalse(top instanceof ForumPromotionGalleryActivity);
    }

    @Test
    public void chooseQuestionTypeRouteListsTheTags() throws Exception {
        AppHost host = new AppHost();
        Activity top = open(host, "yuerbao://bb/forum/choose_question_type", 3000);
        assertEquals(ForumSelectAskTypeActivity.class, top.getClass());
        // One picture tile a tag of the stand-in's list; the tile is its picture alone, as tall as the picture shows it.
        RecyclerView list = top.findViewById(R.id.ryc_question_list);
        // The adapter holds exactly one item per question_tags row in the store.
        assertEquals(ForumData.count("question_tags", t -> true), ((BaseRecyclerAdapter<?>) list.getAdapter()).getItems().size());
        View tile = null;
        // The first laid-out child that contains the icon view is the tile checked; its height
        // must be above zero, so the picture gives the tile its size.
        for (int i = 0; i < list.getChildCount() && tile == null; i++) {
            tile = list.getChildAt(i).findViewById(R.id.iv_question_icon);
        }
        assertTrue(tile.getHeight() > 0);
    }

    @Test
    public void myRecipeRouteListsTheFavouritedRecipes() throws Exception {
        AppHost host = new AppHost();
        long me = ForumData.signIn(host, "13900000117");
        long cook = ForumData.user("13900000118");
        long recipe = ForumData.recipe(cook, "西兰花虾仁粥", "西兰花，虾仁，大米", 2, 0xFF66AA33);
        // Recipes are favourites of biz_type 4 (the fourth tab of the favourites screen).
        for (long r : new long[]{recipe, ForumData.recipe(cook, "鳕鱼豆腐羹", "鳕鱼，豆腐", 3, 0xFF3377CC)}) {
            ForumData.store().table("favorites").insert(ForumData.row("uid", me, "biz_type", 4, "biz_id", r, "gmt_create", ForumData.now()));
        }
        // Two recipes published by the signed-in user go to the second tab, not to the favourites.
        ForumData.recipe(me, "番茄牛肉面", "番茄，牛肉，面条", 4, 0xFFCC4422);
        ForumData.recipe(me, "虾皮冬瓜汤", "虾皮，冬瓜", 1, 0xFF88BB99);
        Activity top = open(host, "yuerbao://bb/forum/my_recipe", 3000);
        assertEquals(MyRecipeActivity.class, top.getClass());
        // The bar: 返回, and 编辑 on its line; the favourited recipes with their covers, ingredients and times.
        TextView edit = top.findViewById(R.id.action_bar_edit);
        // The back control and 编辑 must share one row across the root's width.
        AppHost.assertOneRow(edit.getRootView().getWidth(), top.findViewById(R.id.action_bar_back), edit);
        assertEquals("编辑", edit.getText().toString());
        // The favourited recipe's time 2 reads 10-30分钟, and a tap on its row must open the recipe
        // by its id.
        opens(host, top, recipeRows(top, "西兰花虾仁粥", 0xFF66AA33, "西兰花，虾仁，大米", "10-30分钟"), recipe);
        // The second tab lists the recipes I published, not the ones I favourited.
        toTab(host, top, "发布的食谱");
        View published = null;
        // The published tab's view is taken from the RecipePostListFragment among the activity's
        // fragments, so texts of the favourites tab, still in the hierarchy, do not count.
        for (Fragment tab : ((FragmentActivity) top).getSupportFragmentManager().getFragments()) {
            if (tab instanceof RecipePostListFragment) {
                published = tab.getView();
            }
        }
        assertNotNull(AppHost.find(published, "番茄牛肉面"));
        assertNull(AppHost.find(published, "西兰花虾仁粥"));
        // The published recipe's time 4 reads 1小时以上.
        recipeRows(top, "番茄牛肉面", 0xFFCC4422, "番茄，牛肉，面条", "1小时以上");
    }

    @Test
    public void aQuestionWithoutAnswersShowsItsAskerItsTagWhichListsTheTaggedQuestions() throws Exception {
        AppHost host = new AppHost();
        long asker = ForumData.signIn(host, "13900000119");
        String[][] questions = {{"宝宝夜里总哭闹怎么办", "四个月大"}, {"宝宝白天不肯睡觉", "五个月了，抱着才睡"}};
        long question = 0;
        // Both questions carry tag_id "2" and kind question; question keeps the id of the last one
        // inserted, the one the detail page opens.
        for (String[] q : questions) {
            question = lng(ForumData.store().table("posts").insert(ForumData.row("uid", asker, "group_id", 1, "subject", q[0], "content", q[1],
                    "text", q[1], "type", 4, "kind", "question", "tag_id", "2", "gmt_create", ForumData.now(), "gmt_modified", ForumData.now())), "id");
        }
        Activity detail = open(host, "yuerbao://bb/forum/post_detail?post_id=" + question, 3000);
        // Robolectric's WebView renders nothing: the question's body is finished as the engine would.
        WebView body = ToolJobsTest.first(detail.getWindow().getDecorView(), WebView.class);
        // onPageFinished is called by hand with the last loaded URL, running the page's after-load
        // steps; after a second's run the tag 睡眠 can be tapped.
        shadowOf(body).getWebViewClient().onPageFinished(body, shadowOf(body).getLastLoadedUrl());
        host.run(1000);
        ForumData.tap(detail, "睡眠");
        Activity top = host.run(3000);
        assertEquals(ForumLabelResultActivity.class, top.getClass());
        // Each question's row reads its writer's line at the row's top, then its title and summary, indented as the other
        // rows; a finger on a row opens its question.
        int padding = Math.round(12 * top.getResources().getDisplayMetrics().density), indent = Math.round(15 * top.getResources().getDisplayMetrics().density);
        View row = null;
        for (String[] q : questions) {
            // row is reassigned on each pass, so after the loop it holds the second question's
            // row.
            View title = AppHost.find(top.getWindow().getDecorView(), q[0]), writer = (row = AppHost.rowOf(title)).findViewById(R.id.ll_left_user_container);
            AppHost.assertColumn(writer, title, AppHost.find(row, q[1]));
            // Joined into one string, the comparison shows both measures on failure: the writer
            // line's top must equal the padding and the title's left the indent.
            assertEquals(q[0], padding + " " + indent, writer.getTop() + " " + title.getLeft());
        }
        // The tap on the row kept from the loop must open questions[1], the last of the two.
        assertTrue(AppHost.fingerOn(top, row));
        assertTrue(ForumData.shows(host.run(2000), questions[1][0]));
        assertEquals(ForumPostAndRecipeActivity.class, host.top().getClass());
    }

    @Test
    public void moderationReasonsListTheServersReasons() {
        AppHost host = new AppHost();
        // key_type 1 opens the reasons page; the reason 人身攻击 must come from the backend's list.
        host.app.startActivity(new Intent(host.app, ForumPostNativeActivity.class).putExtra("key_type", 1)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Activity top = host.run(3000);
        assertEquals(ForumPostNativeActivity.class, top.getClass());
        assertTrue(ForumData.shows(top, "人身攻击"));
    }

    @Test
    public void forumTabsPublishButtonsEditorTakesTheTitleAboveTheBodyAndSendsThePostToTheGroupPicked() throws Exception {
        AppHost host = new AppHost();
        long me = ForumData.signIn(host, "13900000137");
        // The app is launched first, then the forum home route is opened from the activity on top.
        host.launch(4000);
        assertTrue(HBRouter.open(host.top(), "yuerbao://bb/forum/home"));
        Activity home = host.run(3000);
        home.findViewById(R.id.iv_forum_post).performClick();
        host.run(300);
        // The forum home is a fragment tagged with its route name; the publish chooser is a child
        // dialog fragment tagged ForumPostDialogFragment.
        Fragment forum = ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("bb/forum/home");
        View choices = ((android.support.v4.app.DialogFragment) forum.getChildFragmentManager().findFragmentByTag("ForumPostDialogFragment")).getView();
        // The chooser draws its own background, on which its choices read over the dimmed page.
        for (int id : new int[]{R.id.iv_close_dialog, R.id.iv_forum_ask, R.id.iv_forum_send_post, R.id.iv_forum_send_recipe, R.id.iv_forum_send_video}) {
            TextView choice = choices.findViewById(id);
            AppHost.assertReadsInWindow(choice);
        }
        ForumData.tap(choices, "发帖");
        Activity edit = host.run(2000);
        assertEquals(ForumEditPostActivity.class, edit.getClass());
        // The title field stands first and the body under it, each whole in the window and named by its hint.
        EditText title = edit.findViewById(R.id.edt_title);
        EditText body = edit.findViewById(R.id.edt_body);
        Rect[] at = {new Rect(), new Rect()};
        // getGlobalVisibleRect returns each field's visible box. The title must end before the
        // body begins; equal visible and full heights mean neither is clipped, and each is at
        // least one line tall.
        assertTrue(title.getGlobalVisibleRect(at[0]) && body.getGlobalVisibleRect(at[1]));
        assertTrue("title at " + at[0] + ", body at " + at[1], at[0].bottom <= at[1].top);
        assertTrue(at[0].height() == title.getHeight() && title.getHeight() >= title.getLineHeight());
        assertTrue(at[1].height() == body.getHeight() && body.getHeight() >= body.getLineHeight());
        assertEquals("标题", String.valueOf(title.getHint()));
        assertEquals("正文", String.valueOf(body.getHint()));
        // The user taps the upper field and types the title, then the lower one and types the body.
        String[] typed = {"孕晚期腿抽筋怎么办", "最近晚上总是腿抽筋，补钙有用吗"};
        // Each field is tapped so it takes focus, and the text is committed through the focused
        // view's input connection, the path a keyboard uses, instead of setText.
        for (int i = 0; i < 2; i++) {
            AppHost.fingerOn(edit, i == 0 ? title : body);
            host.run(100);
            edit.getWindow().getDecorView().findFocus().onCreateInputConnection(new EditorInfo()).commitText(typed[i], 1);
        }
        // Sending from the tab's editor, which carries no group, opens the group picker.
        edit.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST));

        // A post from the tab asks for its group.
        Activity picker = host.run(3000);
        assertEquals(ForumPostGroupActivity.class, picker.getClass());
        // A group's row reads its avatar, name and checkbox in one row; a finger at the row's centre checks it.
        View pick = AppHost.find(picker.getWindow().getDecorView(), "孕期交流");
        // The group's avatar, name and checkbox must share one row across the window's width.
        AppHost.assertOneRow(picker.getWindow().getDecorView().getWidth(), AppHost.rowOf(pick).findViewById(R.id.iv_group_avatar), pick,
                AppHost.rowOf(pick).findViewById(R.id.cb_check_group));
        assertTrue(AppHost.fingerOn(picker, AppHost.rowOf(pick)));
        host.run(300);
        // The name is found again after the tap, so the checkbox read belongs to the row laid out
        // now.
        pick = AppHost.find(picker.getWindow().getDecorView(), "孕期交流");
        assertTrue(((android.widget.CheckBox) AppHost.rowOf(pick).findViewById(R.id.cb_check_group)).isChecked());
        // Menu item 1 confirms the pick. The picker's result intent is handed to the editor as the
        // answer to its pending request, and the editor then sends the post.
        picker.onOptionsItemSelected(new RoboMenuItem(1));
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        long group = ForumData.store().table("groups").first(g -> "孕期交流".equals(g.get("name").getAsString())).get("id").getAsLong();
        // The stored post must belong to the picked group and carry the title and body exactly as
        // typed.
        assertTrue(ForumData.await(host, "posts", p -> lng(p, "uid") == me && lng(p, "group_id") == group
                && typed[0].equals(p.get("subject").getAsString()) && typed[1].equals(p.get("text").getAsString()), 5000));
    }

    @Test
    public void forumHomeHeaderShowsTheBabysAgeAndAPregnancysDaysToGo() throws Exception {
        AppHost host = new AppHost();
        // A baby born 100 days ago, and one expected in 60 days (gender 3, as the app makes a pregnancy).
        long born = ToolFixture.signInWithBaby(host);
        long me = lng(ForumData.store().table("babies").get(born), "owner");
        // The second baby has gender 3 and a due date 60 days ahead; the baby_members row makes
        // the user its manager, so both babies get header pages.
        long expected = ForumData.store().table("babies").insert(ForumData.row("owner", me, "baby_name", "二宝",
                "baby_gender", 3, "due_date", ForumData.now() + 60 * ToolFixture.DAY, "gmt_create", ForumData.now())).get("id").getAsLong();
        ForumData.store().table("baby_members").insert(ForumData.row("uid", me, "bid", expected, "relation", 2, "is_manager", true));
        assertTrue(HBRouter.open(host.top(), "yuerbao://bb/forum/home"));
        Activity home = host.run(4000);
        Fragment forum = ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("bb/forum/home");
        ViewGroup pager = forum.getView().findViewById(R.id.yuer_home_header_view_pager);
        List<String> header = new ArrayList<>();
        // Each header page contributes "nick|age" as one string; pages are read from the pager's
        // children in child order.
        for (int i = 0; i < pager.getChildCount(); i++) {
            header.add(((TextView) pager.getChildAt(i).findViewById(R.id.tv_yuer_home_header_baby_nick)).getText() + "|"
                    + ((TextView) pager.getChildAt(i).findViewById(R.id.tv_yuer_home_header_baby_age)).getText());
        }
        // The pattern allows any day count after 3个月, since the born baby's exact days depend on
        // the fixture.
        assertTrue(header.toString(), header.stream().anyMatch(h -> h.matches("小满\\|3个月\\d+天")));
        assertTrue(header.toString(), header.contains("孕31周| 距出生还有60 天"));
        // Each page leads with the name (a pregnancy's week), then the age (the days to go), then the height.
        int[] lines = {R.id.tv_yuer_home_header_baby_nick, R.id.tv_yuer_home_header_baby_age, R.id.tv_yuer_home_header_baby_height};
        for (int i = 0; i < pager.getChildCount(); i++) {
            // For each page the window tops of nick, age and height are collected; they must rise
            // strictly in that order, so the three lines are stacked.
            int[] at = new int[2], tops = new int[3];
            for (int k = 0; k < 3; k++) {
                pager.getChildAt(i).findViewById(lines[k]).getLocationInWindow(at);
                tops[k] = at[1];
            }
            assertTrue(Arrays.toString(tops), tops[0] < tops[1] && tops[1] < tops[2]);
        }
    }

    @Test
    public void adsBookedForTheTimeHomeAndTheForumHomeShowAndOpenTheirTargets() throws Exception {
        // The time home's position 8 shows its ad's title; the forum home's 511 its picture in a dialog with 关闭.
        Store.Table ads = ForumData.store().table("ads");
        // Two ads are booked: position 8 with a title that opens the groups list, and position 511
        // with a picture that opens the commented-posts page.
        long line = lng(ads.insert(ForumData.row("position", 8, "title", "秋季育儿讲座报名", "target", "yuerbao://bb/forum/groups")), "id");
        long picture = lng(ads.insert(ForumData.row("position", 511, "img", "http://images.example/ads/511.png",
                "target", "yuerbao://bb/forum/my_commented_posts")), "id");
        // The ads are deleted in finally, so the dialog and the line do not show up for later
        // tests even when an assertion fails.
        try {
            AppHost host = new AppHost();
            ToolFixture.signInWithBaby(host);
            // After signInWithBaby the time home is on top, where the position-8 ad shows as its
            // title text.
            ForumData.tap(host.top(), "秋季育儿讲座报名");
            assertEquals(ForumAllGroupActivity.class, host.run(3000).getClass());

            assertTrue(HBRouter.open(host.top(), "yuerbao://bb/forum/home"));
            host.run(4000);
            // Opening the forum home shows the 511 ad as the latest dialog; its 关闭 label must be
            // legible in the dialog's window.
            Dialog dialog = ShadowDialog.getLatestDialog();
            AppHost.assertReadsInWindow((TextView) AppHost.find(dialog.getWindow().getDecorView(), "关闭"));
            ((View) dialog.findViewById(R.id.iv_ads).getParent()).performClick();
            assertEquals(ForumMyPostActivity.class, host.run(3000).getClass());
        } finally {
            ads.delete(line);
            ads.delete(picture);
        }
    }

    @Test
    public void askQuestionRouteStopsAtTheHiddenColoursOfItsSuggestionHeader() throws Exception {
        // The app hides the colour and text literals of the similar-questions header (""): the content
        // page can't parse them and the page dies as it opens (README).
        AppHost host = new AppHost();
        ForumData.signIn(host, "13900000120");
        try {
            // Opening the route must throw StringIndexOutOfBoundsException; the third frame of its
            // trace must be parseColor, tying the throw to colour parsing.
            open(host, "yuerbao://bb/forum/create_question", 2000);
            fail("the question page opened");
        } catch (StringIndexOutOfBoundsException e) {
            assertEquals("parseColor", e.getStackTrace()[2].getMethodName());
        }
    }

    @Test
    public void inviteToAnswerRouteListsTheFollowedPeopleAndInvitesOne() throws Exception {
        AppHost host = new AppHost();
        long me = ForumData.signIn(host, "13900000121");
        long expert = ForumData.user("13900000122");
        // Following the expert puts them on the invite list, which lists followed people.
        ForumData.follow(me, expert);
        long question = ForumData.post(me, 4, "宝宝不爱喝水怎么办", "一岁了", 4, "question");
        Activity top = open(host, "yuerbao://bb/forum/invite_to_answer?post_id=" + question, 3000);
        assertEquals(ForumInviteToAnswerListActivity.class, top.getClass());
        assertTrue(ForumData.shows(top, ForumData.nick(expert)));
        // 邀请 (#FF4965) reads in its #FF4D68 outline.
        TextView invite = (TextView) AppHost.find(top.getWindow().getDecorView(), "邀请");
        // The invite label must reach 3:1 against what its outline draws behind it.
        assertTrue(AppHost.contrastBehindText(invite, invite.getCurrentTextColor()) >= 3);

        ForumData.tap(top, "邀请");
        // The invite is stored with the expert as invited_uid and the question's id as post_id;
        // the label then changes to 已邀请.
        assertTrue(ForumData.await(host, "invites", i -> lng(i, "invited_uid") == expert && lng(i, "post_id") == question, 3000));
        host.run(500);
        assertTrue(ForumData.shows(top, "已邀请"));
    }

    @Test
    public void createPostWithAVoteSendsThePoll() throws Exception {
        AppHost host = new AppHost();
        long me = ForumData.signIn(host, "13900000123");
        Activity edit = openPostEditor(host);
        // The vote control opens the vote page, a separate activity, on top of the editor.
        edit.findViewById(R.id.rl_vote).performClick();
        Activity vote = host.run(1000);
        assertEquals(ForumPostVoteActivity.class, vote.getClass());
        // An option's delete shows; a finger on it takes an added third option away.
        ViewGroup options = vote.findViewById(R.id.ll_vote_container);
        // One tap on 添加选项 adds a third option; a tap on the first option's delete icon takes one
        // away, leaving two.
        assertTrue(AppHost.fingerOn(vote.getWindow().getCallback(), vote.findViewById(R.id.tv_add_option)));
        host.run(300);
        AppHost.tapImage(vote.getWindow().getCallback(), options.getChildAt(0).findViewById(R.id.iv_del));
        host.run(300);
        assertEquals(2, options.getChildCount());

        // Saving asks for two options that are not blank.
        ToastUtils.cancelToast();
        ((EditText) vote.findViewById(R.id.edt_title)).setText("几点睡觉");
        ((EditText) options.getChildAt(0).findViewById(R.id.edt_option)).setText("八点");
        // Menu item 1 saves. With only the first option filled, saving is refused with 投票选项不能低于2个.
        vote.onOptionsItemSelected(new RoboMenuItem(1));
        assertEquals("投票选项不能低于2个", ShadowToast.getTextOfLatestToast());
        ((EditText) options.getChildAt(1).findViewById(R.id.edt_option)).setText("九点");
        // With both options filled, saving finishes the vote page. Its result goes back to the
        // editor by hand, keyed by the vote page's own intent.
        vote.onOptionsItemSelected(new RoboMenuItem(1));
        assertTrue(vote.isFinishing());
        shadowOf(edit).receiveResult(vote.getIntent(), Activity.RESULT_OK, shadowOf(vote).getResultIntent());
        host.run(300);

        ((EditText) edit.findViewById(R.id.edt_title)).setText("宝宝晚上几点睡");
        ((EditText) edit.findViewById(R.id.edt_body)).setText("大家家里的宝宝一般晚上几点睡觉呢");
        edit.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST));
        // Waits up to 5 s for a post of this user whose poll object contains the second option's
        // text.
        assertTrue(ForumData.await(host, "posts", p -> lng(p, "uid") == me && p.has("poll")
                && p.getAsJsonObject("poll").toString().contains("九点"), 5000));
    }

    @Test
    public void aSavedVoteOfFiveOptionsReopensNumberedAndFull() throws Exception {
        AppHost host = new AppHost();
        ForumData.signIn(host, "13900002117");
        Activity edit = openPostEditor(host);
        edit.findViewById(R.id.rl_vote).performClick();
        Activity vote = host.run(1000);
        ViewGroup options = vote.findViewById(R.id.ll_vote_container);
        // Three taps on add take the two starting options to five.
        for (int i = 0; i < 3; i++) {
            assertTrue(AppHost.fingerOn(vote.getWindow().getCallback(), vote.findViewById(R.id.tv_add_option)));
            host.run(300);
        }
        assertEquals(5, options.getChildCount());
        ((EditText) vote.findViewById(R.id.edt_title)).setText("宝宝几点睡");
        // The options are filled 7点 through 11点, (7 + i) for i from 0 to 4.
        for (int i = 0; i < 5; i++) {
            ((EditText) options.getChildAt(i).findViewById(R.id.edt_option)).setText((7 + i) + "点");
        }
        vote.onOptionsItemSelected(new RoboMenuItem(1));
        assertTrue(vote.isFinishing());
        shadowOf(edit).receiveResult(vote.getIntent(), Activity.RESULT_OK, shadowOf(vote).getResultIntent());
        host.run(300);

        // Opened again, the five options read 选项1..选项5 and no sixth can be added.
        edit.findViewById(R.id.rl_vote).performClick();
        // The editor reopens the vote page from the saved vote.
        Activity again = host.run(1000);
        assertEquals(ForumPostVoteActivity.class, again.getClass());
        ViewGroup reopened = again.findViewById(R.id.ll_vote_container);
        // Five rows come back, the last hinted 选项5, and the add control is GONE, so no sixth
        // option can be added.
        assertEquals(5, reopened.getChildCount());
        assertEquals("选项5", String.valueOf(((EditText) reopened.getChildAt(4).findViewById(R.id.edt_option)).getHint()));
        assertEquals(View.GONE, again.findViewById(R.id.tv_add_option).getVisibility());
    }

    @Test
    public void createTrialRouteSendsATrialReportForTheActivity() throws Exception {
        AppHost host = new AppHost();
        long me = ForumData.signIn(host, "13900000124");
        // The trial route opens the ordinary post editor, carrying activity_id 88.
        Activity top = open(host, "yuerbao://bb/forum/create_trial?activity_id=88", 2000);
        assertEquals(ForumEditPostActivity.class, top.getClass());
        ((EditText) top.findViewById(R.id.edt_title)).setText("纸尿裤试用报告");
        ((EditText) top.findViewById(R.id.edt_body)).setText("用了一周，很透气，宝宝屁屁没有红");
        // A trial report needs no group: it is sent straight away.
        top.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST));
        // The stored post must be of kind trial and keep the route's activity_id 88.
        assertTrue(ForumData.await(host, "posts", p -> lng(p, "uid") == me && "trial".equals(p.get("kind").getAsString())
                && lng(p, "activity_id") == 88, 5000));
    }

    @Test
    public void recipePublishRouteSendsTheRecipeWithItsCover() throws Exception {
        AppHost host = new AppHost();
        long me = ForumData.signIn(host, "13900000125");
        Activity recipe = open(host, "yuerbao://bb/forum/recipe_publish?group_id=2", 3000);
        assertEquals(ForumRecipeEditPostActivity.class, recipe.getClass());

        // The cover: the picker and the cropper hand back a picture.
        File cover = new File(host.app.getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(cover)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        recipe.findViewById(R.id.rl_cover).performClick();
        // Four requests are answered in turn: a pick and its crop, then, after 修改封面 is tapped when
        // i is 2, another pick and its crop. getNextStartedActivity takes the same start off the
        // application's queue, so the next for-result request read is the new one.
        for (int i = 0; i < 4; i++) {
            if (i == 2) { // 修改封面, drawn over the picked cover, picks another
                host.run(300);
                AppHost.tapImage(recipe, recipe.findViewById(R.id.iv_add_cover));
                host.run(300);
            }
            Intent started = shadowOf(recipe).getNextStartedActivityForResult().intent;
            shadowOf(host.app).getNextStartedActivity();
            shadowOf(recipe).receiveResult(started, Activity.RESULT_OK,
                    new Intent().putExtra("com.valsaro.android.OutputPath", cover.getAbsolutePath()));
        }
        // Age and time come from the stand-in's recipe options, picked on the wheel.
        for (int row : new int[]{R.id.ll_baby_lifecycle, R.id.ll_time_consuming}) {
            recipe.findViewById(row).performClick();
            assertTrue(host.tap("确定"));
        }
        ((EditText) recipe.findViewById(R.id.edt_title)).setText("南瓜小米粥");
        ((EditText) recipe.findViewById(R.id.edt_material)).setText("南瓜，小米");
        ((EditText) recipe.findViewById(R.id.edt_body)).setText("南瓜蒸熟压成泥，和小米一起煮半小时");
        recipe.onOptionsItemSelected(new RoboMenuItem(1));
        // Waits up to 8 s for a recipe by this user with its title, a positive age_id and time_id,
        // and exactly one picture, the cover.
        assertTrue(ForumData.await(host, "posts", p -> lng(p, "uid") == me && "recipe".equals(p.get("kind").getAsString())
                && "南瓜小米粥".equals(p.get("subject").getAsString()) && lng(p, "age_id") > 0 && lng(p, "time_id") > 0
                && p.getAsJsonArray("imgs").size() == 1, 8000));
    }

    @Test
    public void recipePublishRefusesARecipeWithoutACover() throws Exception {
        ToastUtils.cancelToast(); // the toast is kept across applications; start with a fresh one
        AppHost host = new AppHost();
        ForumData.signIn(host, "13900000126");
        Activity recipe = open(host, "yuerbao://bb/forum/recipe_publish", 2000);
        ((EditText) recipe.findViewById(R.id.edt_title)).setText("南瓜小米粥");
        // Sending with a title but no cover is refused with 添加个食谱封面吧.
        recipe.onOptionsItemSelected(new RoboMenuItem(1));
        assertEquals("添加个食谱封面吧", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forumHomeTabShowsTheRecommendFeedAndTheFollowedPeoplesPosts() throws Exception {
        AppHost host = new AppHost();
        long me = ForumData.signIn(host, "13900000127");
        long friend = ForumData.user("13900000128");
        long stranger = ForumData.user("13900000129");
        ForumData.follow(me, friend);
        // The suggestions are the ten users with the most posts (other tests' users have one to three): the stranger has four.
        for (int i = 0; i < 3; i++) {
            ForumData.post(stranger, 1, "宝宝辅食日记" + i, "今天吃了米粉");
        }
        ForumData.post(friend, 1, "周末带娃去公园野餐", "准备了水果和三明治");
        ForumData.post(stranger, 1, "宝宝第一次叫妈妈", "激动得哭了");
        host.launch(4000);
        assertTrue(HBRouter.open(host.top(), "yuerbao://bb/forum/home"));
        Activity home = host.run(4000);
        assertTrue(ForumData.shows(home, "宝宝第一次叫妈妈"));
        assertTrue(ForumData.shows(home, "周末带娃去公园野餐"));
        // A row of the recommend feed suggests people to follow: the stranger, not the friend.
        Fragment forum = ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("bb/forum/home");
        RecyclerView feed = null;
        // The recommend feed is the ForumHomeChildHotFragment among the home fragment's children;
        // its recycler_view is searched.
        for (Fragment child : forum.getChildFragmentManager().getFragments()) {
            if (child instanceof ForumHomeChildHotFragment) {
                feed = child.getView().findViewById(R.id.recycler_view);
            }
        }
        BaseRecyclerAdapter<?> feedAdapter = (BaseRecyclerAdapter<?>) feed.getAdapter();
        int card = 0;
        // Counts items until the first one of content type 11, the suggestion row; that row must
        // be the third item, index 2.
        while (card < feedAdapter.getItems().size() && ((ForumHotTabPostData) feedAdapter.getItems().get(card)).mContentType != 11) {
            card++;
        }
        assertEquals(2, card);
        // With a header, adapter positions run one ahead of the item list, so the scroll target
        // adds one.
        feed.scrollToPosition(feedAdapter.hasHeader() ? card + 1 : card);
        host.run(1000);
        View suggested = null;
        // The first laid-out child that holds fl_recommend_container is the suggestion row.
        for (int i = 0; i < feed.getChildCount() && suggested == null; i++) {
            suggested = feed.getChildAt(i).findViewById(R.id.fl_recommend_container);
        }
        assertEquals(View.VISIBLE, suggested.getVisibility());
        assertNotNull(AppHost.find(suggested, ForumData.nick(stranger)));
        assertNull(AppHost.find(suggested, ForumData.nick(friend)));
        // The stranger's cell holds its avatar, nick and a whole one-line 关注 within its column; a finger on 关注 follows
        // (taken back at the stand-in, for the followed tab below).
        View cell = AppHost.rowOf(AppHost.find(suggested, ForumData.nick(stranger)));
        // requestRectangleOnScreen scrolls the cell's whole area into view, immediately because
        // the second argument is true.
        cell.requestRectangleOnScreen(new Rect(0, 0, cell.getWidth(), cell.getHeight()), true);
        host.run(500);
        Rect column = AppHost.shown(cell);
        View follow = cell.findViewById(R.id.btn_follow);
        for (View part : new View[]{cell.findViewById(R.id.iv_recommend_follow_avatar), cell.findViewById(R.id.tv_recommend_follow_nick), follow}) {
            // Avatar, nick and follow button must each have width and lie inside the cell's
            // visible rectangle.
            assertTrue(AppHost.shown(part) + " in " + column, part.getWidth() > 0 && column.contains(AppHost.shown(part)));
        }
        assertEquals(1, ((TextView) AppHost.find(follow, "关注")).getLineCount());
        assertTrue(AppHost.fingerOn(home, follow));
        assertTrue(ForumData.await(host, "follows", f -> lng(f, "uid") == me && lng(f, "followed") == stranger, 3000));
        // The follows row is deleted again, so the followed tab below lists the friend's post
        // alone.
        ForumData.store().table("follows").deleteWhere(f -> lng(f, "uid") == me && lng(f, "followed") == stranger);

        // The followed tab lists the friend's one post, beside the row of suggested people (the app takes a feed of one
        // row for that row alone).
        ((android.support.v4.view.ViewPager) forum.getView().findViewById(R.id.viewpager)).setCurrentItem(1);
        host.run(3000);
        RecyclerView followed = null;
        for (Fragment child : forum.getChildFragmentManager().getFragments()) {
            if (child instanceof ForumHomeChildMyConcernFragment) {
                followed = child.getView().findViewById(R.id.recycler_view);
            }
        }
        assertNotNull(followed);
        List<?> rows = ((BaseRecyclerAdapter<?>) followed.getAdapter()).getItems();
        // Two rows: the friend's post first, then a row of content type 11, the suggestion row
        // that the followed feed shows beside the posts.
        assertEquals(2, rows.size());
        assertEquals("周末带娃去公园野餐", ((ForumHotTabPostData) rows.get(0)).mSubject);
        assertEquals(11, ((ForumHotTabPostData) rows.get(1)).mContentType);
        // Once they come, the tab shows no 正在加载… above them.
        assertFalse(AppHost.visibleTexts((View) followed.getParent()).contains("正在加载…"));

        // The questions tab lists the questions, as parenting-question rows.
        ForumData.store().table("posts").insert(ForumData.row("uid", stranger, "group_id", 4, "subject", "宝宝几个月可以吃盐",
                "content", "快一岁了", "text", "快一岁了", "type", 4, "kind", "question", "gmt_create", ForumData.now(),
                "gmt_modified", ForumData.now()));
        ((android.support.v4.view.ViewPager) forum.getView().findViewById(R.id.viewpager)).setCurrentItem(2);
        host.run(3000);
        assertTrue(ForumData.shows(home, "宝宝几个月可以吃盐"));

        // The recipes tab, a plain tab, lists the recipes as text rows under the author.
        ForumData.store().table("posts").insert(ForumData.row("uid", friend, "group_id", 2, "subject", "山药小米粥",
                "content", "山药蒸熟压泥", "text", "山药蒸熟压泥", "type", 2, "kind", "recipe", "gmt_create", ForumData.now(),
                "gmt_modified", ForumData.now()));
        ((android.support.v4.view.ViewPager) forum.getView().findViewById(R.id.viewpager)).setCurrentItem(3);
        host.run(3000);
        assertTrue(ForumData.shows(home, "山药小米粥"));
    }

    @Test
    public void forumHomesRecipesTabShowsANewRecipeOnAPullAfterItsFirstLoad() throws Exception {
        // A plain tab (the recipes) ends its loading once its list comes, so a later pull loads it again.
        AppHost host = new AppHost();
        long me = ForumData.signIn(host, "13900012101");
        ForumData.store().table("posts").insert(ForumData.row("uid", me, "group_id", 2, "subject", "红薯燕麦饼",
                "content", "红薯蒸熟压泥", "text", "红薯蒸熟压泥", "type", 2, "kind", "recipe", "gmt_create", ForumData.now(),
                "gmt_modified", ForumData.now()));
        host.launch(4000);
        assertTrue(HBRouter.open(host.top(), "yuerbao://bb/forum/home"));
        Activity home = host.run(4000);
        View forum = ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("bb/forum/home").getView();
        ((android.support.v4.view.ViewPager) forum.findViewById(R.id.viewpager)).setCurrentItem(3);
        host.run(3000);
        assertTrue(ForumData.shows(home, "红薯燕麦饼"));
        // The second recipe is stamped one unit later than now, so it counts as the newer one.
        ForumData.store().table("posts").insert(ForumData.row("uid", me, "group_id", 2, "subject", "南瓜鸡蛋羹",
                "content", "南瓜蒸熟打匀", "text", "南瓜蒸熟打匀", "type", 2, "kind", "recipe", "gmt_create", ForumData.now() + 1,
                "gmt_modified", ForumData.now() + 1));
        ((com.handmark.pulltorefresh.library.PullToRefreshBase<?>) forum.findViewById(R.id.ptr_yuer)).setRefreshing(true);
        host.run(3000);
        assertTrue(AppHost.visibleTexts(home).toString(), ForumData.shows(home, "南瓜鸡蛋羹"));
    }

    @Test
    public void postOwnerDeletesThePostWithAReason() throws Exception {
        ToastUtils.cancelToast();
        AppHost host = new AppHost();
        long me = ForumData.signIn(host, "13900000130");
        long post = ForumData.post(me, 1, "二手婴儿车转让", "九成新");
        Activity detail = open(host, "yuerbao://bb/forum/post_detail?post_id=" + post, 3000);
        // The owner's 更多 menu is a popup whose content view is a RecyclerView of its entries.
        detail.findViewById(R.id.iv_action_more).performClick();
        host.run(300);
        RecyclerView menu = (RecyclerView) shadowOf(host.app).getLatestPopupWindow().getContentView();
        // Its items (删除, 编辑) are parted by a 1 px line, not a band.
        assertEquals(1, menu.getChildAt(1).getTop() - menu.getChildAt(0).getBottom());
        // The dark menu's white 删除 reads on the menu's own background.
        assertTrue(AppHost.contrastBehindText(menu, ((TextView) AppHost.find(menu, "删除")).getCurrentTextColor()) >= 4.5);
        // 删除 opens the reasons page; picking 广告 and completing returns the reason to the detail
        // page by hand.
        ForumData.tap(menu, "删除");
        Activity reasons = host.run(2000);
        assertEquals(ForumPostNativeActivity.class, reasons.getClass());
        ForumData.tap(reasons, "广告");
        reasons.findViewById(R.id.btn_complete).performClick();
        shadowOf(detail).receiveResult(reasons.getIntent(), Activity.RESULT_OK, shadowOf(reasons).getResultIntent());
        // The deletion marks the post's row with a deleted field rather than removing it; the test
        // waits for that field.
        assertTrue(ForumData.await(host, "posts", p -> lng(p, "id") == post && p.has("deleted"), 3000));
        // The app's answer runs on the main looper after the store has the deletion.
        awaitToast(host, "删除成功");
    }

    @Test
    public void userHomeListsTheUsersPosts() throws Exception {
        AppHost host = new AppHost();
        long other = ForumData.user("13900000131");
        ForumData.post(other, 1, "双胞胎的日常", "每天都很热闹");
        long pics = ForumData.post(other, 1, "三顿辅食照", "早中晚各一顿，都吃光了");
        JsonArray imgs = new JsonArray();
        for (int i = 0; i < 3; i++) {
            // 0x40 * i raises the lowest byte per picture: i = 1 gives 0xFF33AA66 + 0x40 =
            // 0xFF33AAA6, i = 2 gives 0xFF33AAE6, so the three pictures differ.
            ForumData.store().putFile("posts/meal" + i + ".png", ForumData.png(300, 0xFF33AA66 + 0x40 * i), "image/png");
            // Here the imgs hold full file URLs from the backend rather than store paths.
            imgs.add(AppHost.backend().fileUrl("posts/meal" + i + ".png"));
        }
        ForumData.store().table("posts").get(pics).add("imgs", imgs);
        // One video and two recipes are added, so the profile's tabs count 帖子 2, 食谱 2 and 小视频 1.
        ForumData.video(other, "双胞胎一起爬");
        ForumData.recipe(other, "番茄鸡蛋面", "番茄，鸡蛋，面条", 2, 0xFFCC3333);
        long porridge = ForumData.recipe(other, "南瓜燕麦粥", "南瓜，燕麦", 1, 0xFFDD8822);
        // video_topbar's value is an object of header text and target_url that the videos page
        // shows above its list.
        JsonObject topbar = ForumData.row("module", "app", "key", "video_topbar");
        topbar.add("value", ForumData.row("content", "晒视频赢积分", "target_url", "yuerbao://bb/forum/groups"));
        ForumData.store().table("config").insert(topbar);
        Activity top = open(host, "yuerbao://yb/user/main?user_id=" + other, 4000);
        assertEquals(ProfileSelfActivity.class, top.getClass());
        assertTrue(ForumData.shows(top, "帖子 2"));
        // With the header scrolled away both rows (MyPostAdapter's) show whole on the screen, each its title above its
        // summary and counts, as tall as those lines; the picture post's picture (the row's img, its first) beside its text.
        ((android.support.design.widget.AppBarLayout) top.findViewById(R.id.appbar)).setExpanded(false, false);
        host.run(500);
        float dp = top.getResources().getDisplayMetrics().density;
        View row = null;
        for (String subject : new String[]{"双胞胎的日常", "三顿辅食照"}) {
            row = AppHost.find(top.getWindow().getDecorView(), subject);
            assertNotNull(subject + " not on screen: " + AppHost.visibleTexts(top), row);
            row = AppHost.rowOf(row);
            Rect shown = AppHost.shown(row), title = AppHost.shown(row.findViewById(R.id.tv_post_title)),
                    summary = AppHost.shown(row.findViewById(R.id.tv_post_summary)), counts = AppHost.shown(row.findViewById(R.id.tv_comment_count));
            ImageView picture = row.findViewById(R.id.iv_post_img);
            int text = title.height() + summary.height() + Math.round(4 * dp), lines = counts.height() + Math.round(32 * dp);
            String at = subject + " " + shown + " title " + title + " summary " + summary + " counts " + counts;
            assertTrue(at, shown.height() == row.getHeight() && title.bottom <= summary.top && summary.bottom <= counts.top);
            if (subject.equals("双胞胎的日常")) {
                // The plain post shows no picture and may be at most text + lines + 2 px high; the
                // 2 px absorb rounding.
                assertTrue(at, !picture.isShown() && row.getHeight() <= text + lines + 2);
            } else {
                Rect pic = AppHost.shown(picture);
                // The picture post's picture must have a drawable, stand right of both title and
                // summary, and begin above the summary's bottom; the row may be as tall as the
                // taller of its text and picture, plus lines and 2 px.
                assertTrue(at + " picture " + pic, picture.getDrawable() != null && pic.left >= Math.max(title.right, summary.right)
                        && pic.top < summary.bottom && row.getHeight() <= Math.max(text, pic.height()) + lines + 2);
            }
        }
        // A finger on a row, shown whole, opens its post.
        opens(host, top, row, pics);
        // 食谱: the user's recipes, each with its cover, ingredients and time; a finger on one opens it.
        toTab(host, top, "食谱 2");
        opens(host, top, recipeRows(top, "南瓜燕麦粥", 0xFFDD8822, "南瓜，燕麦", "10分钟内"), porridge);
        // The videos page has the operator's header; its 去看看 opens the header's target.
        ForumData.tap(top, "小视频 1");
        host.run(2000);
        assertTrue(AppHost.visibleTexts(top).toString(), ForumData.shows(top, "晒视频赢积分"));
        ForumData.tap(top, "去看看");
        assertEquals(ForumAllGroupActivity.class, host.run(2000).getClass());
    }

    @Test
    public void recipeDetailRouteShowsTheRecipe() throws Exception {
        AppHost host = new AppHost();
        long cook = ForumData.user("13900000132");
        // The recipe row carries ingredients, age_id and time_id as well as text, so the page can
        // show its facts.
        long recipe = ForumData.store().table("posts").insert(ForumData.row("uid", cook, "group_id", 2, "subject", "鳕鱼土豆泥",
                "content", "鳕鱼蒸熟去刺", "text", "鳕鱼蒸熟去刺", "type", 2, "kind", "recipe", "ingredients", "鳕鱼，土豆",
                "age_id", 2, "time_id", 2, "gmt_create", ForumData.now(), "gmt_modified", ForumData.now())).get("id").getAsLong();
        Activity top = open(host, "yuerbao://bb/forum/recipe_detail?post_id=" + recipe, 3000);
        assertEquals(ForumPostAndRecipeActivity.class, top.getClass());
        // The recipe, with its facts, is a page in the web view.
        WebView body = findWebView(top.getWindow().getDecorView());
        // The page is read from the data last passed to loadDataWithBaseURL; it must contain the
        // ingredients and the recipe text.
        String page = shadowOf(body).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("鳕鱼，土豆") && page.contains("鳕鱼蒸熟去刺"));
    }

    /**
     * Depth-first search in child order that returns the first WebView met, the view itself
     * included, or null when the tree has none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void commentedPostsRouteListsThePostsICommentedOn() throws Exception {
        AppHost host = new AppHost();
        long me = ForumData.signIn(host, "13900000133");
        long author = ForumData.user("13900000134");
        long post = ForumData.post(author, 1, "宝宝长牙期间发烧吗", "最近有点低烧");
        // One comment by the signed-in user on another user's post is enough for the route's tab
        // to list that post.
        ForumData.comment(me, post, "我家长牙时也低烧过");
        Activity top = open(host, "yuerbao://bb/forum/my_commented_posts", 3000);
        assertEquals(ForumMyPostActivity.class, top.getClass());
        assertTrue(ForumData.shows(top, "宝宝长牙期间发烧吗"));
    }

    @Test
    public void forumHomeShowsTheBabysGrowthCardsAndHeightAndAnAnsweredQuestionLeaves() throws Exception {
        AppHost host = new AppHost();
        // A baby of 3 months (born 100 days ago), measured once.
        long bid = ToolFixture.signInWithBaby(host);
        // One growth row stamped now gives the header's height and weight, 62.5 cm and 6.4 kg.
        ForumData.store().table("growth").insert(ForumData.row("bid", bid, "gmt_record", ForumData.now(), "height", 62.5, "weight", 6.4));
        // The audio of its age with a picture and a length (75 s) on its row.
        JsonObject audio = ForumData.store().table("audios").first(a -> "宝宝夜醒频繁怎么办".equals(a.get("title").getAsString()));
        ForumData.store().putFile("audios/night.png", ForumData.png(120, 0xFF8E24AA), "image/png");
        audio.addProperty("img", "audios/night.png");
        audio.addProperty("duration", 75);
        assertTrue(HBRouter.open(host.top(), "yuerbao://bb/forum/home"));
        Activity home = host.run(4000);
        View forum = ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("bb/forum/home").getView();
        // The audio card shows that picture beside its title, over its length; the growth card starts with
        // 今日成长 (no blank band above it), and hides its question's views with the container the holder hides.
        View title = AppHost.find(forum, "宝宝夜醒频繁怎么办"), album = forum.findViewById(R.id.iv_radio_album);
        TextView length = forum.findViewById(R.id.tv_radio_duration);
        AppHost.assertOneRow(forum.getWidth(), album, title);
        // middle reads the album's middle pixel, which must be the stored picture's colour.
        assertEquals(0xFF8E24AA, TimeJobsTest.middle(album));
        // 75 seconds reads 01:15, one minute fifteen, and the length must sit under the title.
        assertTrue("01:15".contentEquals(length.getText()) && AppHost.shown(title).bottom <= AppHost.shown(length).top);
        View card = forum.findViewById(R.id.ll_growth_requestion);
        // Climbs from the question view to the child of ll_growth_change_container that holds it,
        // the whole growth card.
        while (card.getParent() != forum.findViewById(R.id.ll_growth_change_container)) {
            card = (View) card.getParent();
        }
        // The card's first line may start no lower than the card's top padding, so there is no
        // blank band above it.
        assertTrue(card.findViewById(R.id.tv_baby_growth).getTop() + " px", card.findViewById(R.id.tv_baby_growth).getTop() <= card.getPaddingTop());
        for (int id : new int[]{R.id.iv_growth_requestion, R.id.iv_growth_requestion_yes, R.id.iv_growth_requestion_no}) {
            assertFalse(card.findViewById(id).isShown());
        }
        // The month's knowledge, its question, the audio of its age, the vaccine due, the tools; the header's measures.
        for (String text : new String[]{"今日成长：夜醒多与饥饿", "宝宝会翻身了吗？", "宝宝夜醒频繁怎么办", "接种提醒：乙肝疫苗（第一针）",
                "身高体重", "身高62.5cm", "体重6.4kg"}) {
            assertTrue(text + " in " + AppHost.visibleTexts(home), ForumData.shows(home, text));
        }
        // Answering 会了 replaces the question with its answer; after a pull the question is gone
        // and the knowledge line remains.
        ForumData.tap(forum.findViewById(R.id.ll_growth_change_container), "会了");
        host.run(2000);
        assertTrue(ForumData.shows(home, "多数宝宝在3-6个月学会翻身"));
        ((com.handmark.pulltorefresh.library.PullToRefreshBase<?>) forum.findViewById(R.id.ptr_yuer)).setRefreshing(true);
        host.run(3000);
        assertFalse(ForumData.shows(home, "宝宝会翻身了吗？"));
        assertTrue(ForumData.shows(home, "今日成长：夜醒多与饥饿"));
        // The audio row stays in the store for other tests, so its added picture and length are
        // removed here.
        audio.remove("img");
        audio.remove("duration");
    }

    // The post detail's group header and exit prompts, the sections filled from the store, the ages
    // beside authors' names and a user's experiences.

    /** The stand-in's id of a new user with this phone whose first baby was born 100 days ago (3个月…天). */
    private static long parent(String phone) throws Exception {
        // The baby is stored for the phone first, then ForumData.user returns the id of the user
        // with that phone.
        ToolFixture.baby(phone);
        return ForumData.user(phone);
    }

    @Test
    public void postDetailShowsItsGroupAndAgesAndLeavingOffersToFollow() throws Exception {
        AppHost host = new AppHost();
        long me = ForumData.signIn(host, "13900044001");
        long author = parent("13900044002");
        long post = ForumData.post(author, 1, "宝宝百天照怎么拍", "找个光线好的窗边");
        ForumData.comment(author, post, "我用了白色床单当背景");
        Activity top = open(host, "yuerbao://bb/forum/post_detail?post_id=" + post, 3000);
        // The author's age in the header and beside the floor; the toolbar names the group and opens it.
        assertTrue(AppHost.visibleTexts(top).toString(), AppHost.visibleTexts(top).stream().filter(t -> t.matches("3个月\\d+天")).count() >= 2);
        assertEquals("新手爸妈", ((TextView) top.findViewById(R.id.toolbar_title)).getText().toString());
        // The subtitle of the toolbar opens the group's post list.
        top.findViewById(R.id.toolbar_sub_title).performClick();
        assertEquals(ForumPostListActivity.class, host.run(2000).getClass());

        // With the operator's exit setting 1, leaving offers the people to follow (their rows without the 达人 dot),
        // and its 关注 follows them.
        JsonObject setting = ForumData.store().table("config").insert(ForumData.row("key", "post_exit_window", "value", 1));
        try {
            top = open(host, "yuerbao://bb/forum/post_detail?post_id=" + post, 3000);
            // Back on a freshly opened detail page shows the follow dialog instead of leaving.
            top.onBackPressed();
            host.run(1000);
            android.support.v4.app.DialogFragment people = (android.support.v4.app.DialogFragment) ((FragmentActivity) top)
                    .getSupportFragmentManager().findFragmentByTag("FollowInterestedDialogFragment");
            assertEquals(View.GONE, people.getView().findViewById(R.id.iv_auth).getVisibility());
            // Its window is wide enough for each nick whole (the stand-in's 用户NNNN, a four-character nick's width or more), and the
            // nicks and 换一批/关注/跳过 read on its own background over the dimmed post.
            RecyclerView cells = people.getView().findViewById(R.id.rv_person);
            for (int i = 0; i < cells.getChildCount(); i++) {
                TextView nick = cells.getChildAt(i).findViewById(R.id.tv_recommend_follow_nick);
                // getEllipsisCount(0) of 0 means the nick's first line is not cut short with an
                // ellipsis.
                assertEquals(nick.getText().toString(), 0, nick.getLayout().getEllipsisCount(0));
                AppHost.assertReadsInWindow(nick);
            }
            for (int id : new int[]{R.id.tv_change, R.id.tv_follow, R.id.tv_skip}) {
                TextView button = people.getView().findViewById(id);
                AppHost.assertReadsInWindow(button);
            }
            // 关注 in the dialog follows the offered people; the test waits for any follows row of
            // this user.
            assertTrue(AppHost.fingerOn(people.getDialog(), people.getView().findViewById(R.id.tv_follow)));
            assertTrue(ForumData.await(host, "follows", f -> lng(f, "uid") == me, 3000));

            // Setting 2 offers the author alone, once.
            setting.addProperty("value", 2);
            long other = parent("13900044003");
            long second = ForumData.post(other, 1, "宝宝夜里总哭", "是不是肠绞痛");
            top = open(host, "yuerbao://bb/forum/post_detail?post_id=" + second, 3000);
            top.onBackPressed();
            host.run(500);
            // With setting 2 back offers only the post's author; the follow button's text from
            // R.string.follow_button is tapped.
            assertTrue(host.tap(top.getString(R.string.follow_button)));
            assertTrue(ForumData.await(host, "follows", f -> lng(f, "uid") == me && lng(f, "followed") == other, 3000));
        } finally {
            ForumData.store().table("config").deleteWhere(c -> c == setting);
        }
        // 我的关注 rows read the baby's age before the intro.
        top = open(host, "yuerbao://bb/forum/my_followings?uid=" + me, 3000);
        // On the followings page the age must now precede " | " and the intro.
        assertTrue(AppHost.visibleTexts(top).toString(), AppHost.visibleTexts(top).stream().anyMatch(t -> t.matches("3个月\\d+天 \\| .*")));
    }

    @Test
    public void questionsTabAndAGroupShowTheirHotMoms() throws Exception {
        AppHost host = new AppHost();
        long me = ForumData.signIn(host, "13900044004");
        long mom = ForumData.user("13900044005");
        // A group of its own: posts that other tests send into the seeded groups make their writers members there.
        long groupId = ForumData.group("热心妈妈圈", "孕期问答");
        ForumData.comment(mom, ForumData.post(me, groupId, "孕期可以吃螃蟹吗", "听说寒凉", 4, "question"), "少吃一点没关系");
        // The questions tab's strip counts those who answered.
        host.launch(4000);
        assertTrue(HBRouter.open(host.top(), "yuerbao://bb/forum/home"));
        Activity home = host.run(4000);
        Fragment forum = ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("bb/forum/home");
        // A finger on the tab once the page is scrolled up to the tabs.
        View tabs = forum.getView().findViewById(R.id.tabs);
        ((View) tabs.getParent().getParent()).scrollTo(0, tabs.getTop() - forum.getView().findViewById(R.id.toolbar).getHeight());
        host.run(300);
        assertTrue(AppHost.fingerOn(home, AppHost.find(tabs, "问答")));
        host.run(3000);
        // The host draws no frames; a frame moves the pager to the tab.
        home.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
        // The strip must read some number followed by 位热心妈妈参与回答.
        assertTrue(AppHost.visibleTexts(home).toString(), AppHost.visibleTexts(home).stream().anyMatch(t -> t.matches("\\d+位热心妈妈参与回答")));
        Fragment answers = forum.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof ForumHomeChildAnswerFragment).findFirst().get();
        // The head shows its tags, a whole chip first, in ll_tag_container and the moms' count in
        // ll_mom_count_container.
        RecyclerView tags = answers.getView().findViewById(R.id.rv_tag);
        // At least one tag chip must exist, and the first one must be shown at its full width.
        assertTrue(tags.getHeight() + " px", tags.getChildCount() > 0 && AppHost.shown(tags.getChildAt(0)).width() == tags.getChildAt(0).getWidth());
        assertTrue(AppHost.shown(answers.getView().findViewById(R.id.ll_tag_container)).contains(AppHost.shown(tags)));
        assertTrue(AppHost.shown(answers.getView().findViewById(R.id.ll_mom_count_container)).contains(AppHost.shown(answers.getView().findViewById(R.id.tv_mom_count))));
        // Each group not joined yet is a row of its avatar, its name over its counts and
        // 加入, shown whole; 加入 joins, a finger at a row's centre opens its group.
        RecyclerView list = answers.getView().findViewById(android.R.id.list);
        BaseRecyclerAdapter<?> adapter = (BaseRecyclerAdapter<?>) list.getAdapter();
        int row = 0;
        // Walks the items until the first one of content type 5, the row of recommended groups; it
        // throws if none comes before the list's end.
        while (((ForumPostData) adapter.getItems().get(row)).mContentType != 5) {
            row++;
        }
        List<ForumPostData.Group> offered = ((ForumPostData) adapter.getItems().get(row)).mRecommendGroups;
        // A header shifts adapter positions by one, so the row index is raised before scrolling to
        // it.
        row += adapter.hasHeader() ? 1 : 0;
        list.scrollToPosition(row);
        host.run(300);
        ViewGroup cells = list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.ll_group_container);
        for (int i = 0; i < offered.size(); i++) {
            // Each offered group's cell must read the group's name and 加入, in the order of the
            // recommendation list.
            assertEquals(offered.get(i).mGroupName + " 加入", ((TextView) cells.getChildAt(i).findViewById(R.id.tv_group_name)).getText() + " "
                    + ((TextView) cells.getChildAt(i).findViewById(R.id.tv_joinGroup)).getText());
        }
        // Scrolls the list by the distance from its top to the first cell's top on screen, so the
        // cell starts at the list's top and shows whole.
        int[] cell = new int[2];
        int[] top = new int[2];
        cells.getChildAt(0).getLocationOnScreen(cell);
        list.getLocationOnScreen(top);
        list.scrollBy(0, cell[1] - top[1]);
        host.run(300);
        View first = cells.getChildAt(0);
        assertEquals(first.getHeight(), AppHost.shown(first).height());
        AppHost.assertOneRow(list.getWidth(), first.findViewById(R.id.iv_group_avatar), first.findViewById(R.id.tv_group_name), first.findViewById(R.id.tv_joinGroup));
        AppHost.assertReadsInWindow(first.findViewById(R.id.tv_joinGroup)); // 加入's red reads on the row
        assertTrue(AppHost.shown(first.findViewById(R.id.tv_group_name)).bottom <= AppHost.shown(first.findViewById(R.id.tv_post_count)).top);
        assertTrue(AppHost.fingerOn(home, cells.getChildAt(0).findViewById(R.id.tv_joinGroup)));
        // The group id in the recommendation is a string, so the stored numeric group_id is
        // compared as text.
        assertTrue(ForumData.await(host, "group_members", m -> lng(m, "uid") == me && offered.get(0).mGroupId.equals(String.valueOf(lng(m, "group_id"))), 4000));
        host.run(500);
        // A tap at the cell's centre opens the group's list, which must show the group's slogan
        // from the store.
        assertTrue(AppHost.fingerOn(home, cells.getChildAt(0)));
        Activity page = host.run(2000);
        assertEquals(ForumPostListActivity.class, page.getClass());
        assertTrue(ForumData.shows(page, ForumData.store().table("groups").get(Long.parseLong(offered.get(0).mGroupId)).get("slogan").getAsString()));
        page.finish();

        // A group's header shows its members who posted or commented there; 排行榜 opens the operator's ranking page.
        ForumData.store().table("group_members").insert(ForumData.row("group_id", groupId, "uid", mom, "gmt_create", ForumData.now()));
        // group_ranking_url points at the groups route, so 排行榜 and the hot moms' icons must open
        // the groups list.
        JsonObject ranking = ForumData.store().table("config").insert(ForumData.row("key", "group_ranking_url", "value", "yuerbao://bb/forum/groups"));
        try {
            Activity group = open(host, "yuerbao://bb/forum/posts?group_id=" + groupId, 3000);
            assertEquals(View.VISIBLE, group.findViewById(R.id.rl_hot_mom).getVisibility());
            // Collapsed, the bar is opaque over the header, the hot moms' row doesn't show through it.
            android.support.design.widget.AppBarLayout appBar = group.findViewById(R.id.appbar);
            // The app bar is collapsed without animation, and the window is drawn for the pixel
            // check on the bar.
            appBar.setExpanded(false, false);
            host.run(1000);
            Rect bar = AppHost.shown(group.findViewById(R.id.toolbar));
            Bitmap drawn = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
            group.getWindow().getDecorView().draw(new Canvas(drawn));
            // Every pixel in two rows, 4 px inside the bar's top and bottom, must equal the pixel
            // at the bar's left 4 px below its top, so the collapsed bar is one flat colour with
            // nothing showing through.
            for (int x = 0; x < bar.width(); x++) {
                for (int y : new int[]{bar.top + 4, bar.bottom - 4}) {
                    assertEquals(x + " " + y, drawn.getPixel(0, bar.top + 4), drawn.getPixel(x, y));
                }
            }
            appBar.setExpanded(true, false);
            host.run(500);
            assertEquals(1, ((RecyclerView) group.findViewById(R.id.rv_mom_list)).getAdapter().getItemCount());
            group.findViewById(R.id.tv_rankings).performClick();
            assertEquals(ForumAllGroupActivity.class, host.run(2000).getClass());
            // The hot moms' picture and arrow show and open it too.
            for (int id : new int[]{R.id.iv_mom, R.id.iv_arrow}) {
                host.top().finish();
                ImageView icon = group.findViewById(id);
                assertEquals(group, host.run(1000));
                AppHost.tapImage(group, icon);
                assertEquals(ForumAllGroupActivity.class, host.run(2000).getClass());
            }

            // The question's row (type 22), at the top of the list under the group's header, reads its writer
            // line above its title and the title above its summary, no taller than those lines and its answer count with
            // its padding and margins (44 dp), shown whole; a finger on it opens the question.
            host.top().finish();
            assertEquals(group, host.run(1000));
            RecyclerView rows = group.findViewById(android.R.id.list);
            int asked = 0;
            // Walks adapter positions until view type 22, the question's row, and brings it to the
            // top with offset 0.
            while (rows.getAdapter().getItemViewType(asked) != 22) {
                asked++;
            }
            ((android.support.v7.widget.LinearLayoutManager) rows.getLayoutManager()).scrollToPositionWithOffset(asked, 0);
            host.run(500);
            View question = rows.findViewHolderForAdapterPosition(asked).itemView;
            TextView title = question.findViewById(R.id.tv_post_title);
            TextView summary = question.findViewById(R.id.tv_post_summary);
            // Title and summary must be the question's subject and content.
            assertEquals("孕期可以吃螃蟹吗 听说寒凉", title.getText() + " " + summary.getText());
            for (int id : new int[]{R.id.iv_user_avatar, R.id.tv_user_name, R.id.tv_last_time}) {
                View writer = question.findViewById(id);
                assertTrue(writer + " " + AppHost.shown(writer) + " " + AppHost.shown(title), AppHost.shown(writer).bottom <= AppHost.shown(title).top);
            }
            assertTrue(AppHost.shown(title) + " " + AppHost.shown(summary), AppHost.shown(title).bottom <= AppHost.shown(summary).top);
            // The row may be at most 44 dp taller than avatar, title, summary and answer count
            // stacked.
            int lines = question.findViewById(R.id.iv_user_avatar).getHeight() + title.getHeight() + summary.getHeight()
                    + question.findViewById(R.id.tv_answer_count).getHeight();
            assertTrue(question.getHeight() + " " + lines, question.getHeight() <= lines + 44 * group.getResources().getDisplayMetrics().density);
            assertTrue(AppHost.shown(question).toString(), AppHost.fingerOn(group, question));
            Activity post = host.run(2000);
            assertEquals(ForumPostAndRecipeActivity.class, post.getClass());
            assertTrue(ForumData.shows(post, "孕期可以吃螃蟹吗"));
        } finally {
            // The ranking row is deleted by identity, even when an assertion fails.
            ForumData.store().table("config").deleteWhere(c -> c == ranking);
        }
    }

    @Test
    public void aUsersExperienceOpensItsDetailAndTheWikisOtherExperiences() throws Exception {
        AppHost host = new AppHost();
        long writer = parent("13900044006");
        long other = ForumData.user("13900044007");
        Store.Table experiences = ForumData.store().table("wiki_comments");
        // recommended is another user's experience on wiki 3. The writer has one on wiki 3 and one
        // on wiki 1, and the reply with replied as parent gives the wiki 1 experience a comment
        // count of 1.
        long recommended = lng(experiences.insert(ForumData.row("wiki_id", 3, "uid", other, "parent_id", 0,
                "content", "孕中期每天喝两杯牛奶", "gmt_create", ForumData.now())), "id");
        experiences.insert(ForumData.row("wiki_id", 3, "uid", writer, "parent_id", 0, "content", "我每天吃钙片再晒太阳",
                "gmt_create", ForumData.now()));
        long replied = lng(experiences.insert(ForumData.row("wiki_id", 1, "uid", writer, "parent_id", 0, "content", "黄疸时多喂奶",
                "gmt_create", ForumData.now())), "id");
        experiences.insert(ForumData.row("wiki_id", 1, "uid", other, "parent_id", replied, "content", "学到了", "gmt_create", ForumData.now()));
        Activity top = open(host, "yuerbao://yb/user/main?user_id=" + writer, 4000);
        // The tab reads 经验 2, the writer's two experiences; collapsing the bar gives the list room
        // to show two rows whole.
        toTab(host, top, "经验 2");
        ((android.support.design.widget.AppBarLayout) top.findViewById(R.id.appbar)).setExpanded(false, false);
        host.run(500);
        // A row: the article's title, the experience, then its counts and the baby's age then on one line.
        View row = readingRows(top, "我每天吃钙片再晒太阳", new int[]{R.id.tv_experience_title}, new int[]{R.id.tv_experience_content},
                new int[]{R.id.tv_comment_count, R.id.tv_like_count, R.id.tv_life_cycle_at});
        View counted = AppHost.rowOf(AppHost.find(top.getWindow().getDecorView(), "黄疸时多喂奶"));
        assertEquals("1", ((TextView) counted.findViewById(R.id.tv_comment_count)).getText().toString()); // its one reply
        // A tap on the row opens the experience detail, which must show the experience.
        assertTrue(AppHost.fingerOn(top, row));
        Activity detail = host.run(3000);
        assertEquals(com.obterel.yuerbao.tool.exp.ToolExpDetailActivity.class, detail.getClass());
        assertTrue(ForumData.shows(detail, "我每天吃钙片再晒太阳"));
        // Below it, the wiki's other experience, which opens its own detail.
        ForumData.tap(detail, "孕中期每天喝两杯牛奶");
        Activity next = host.run(3000);
        assertTrue(next != detail && ForumData.shows(next, "孕中期每天喝两杯牛奶"));
        // The next detail must be a new page whose comment_id extra is the id of the other
        // experience.
        assertEquals(String.valueOf(recommended), HBRouter.getString(next.getIntent().getExtras(), "comment_id", ""));
    }

    @Test
    public void dailyReadsTagOpensItsCategorysArticles() throws Exception {
        AppHost host = new AppHost();
        ForumData.signIn(host, "13900044008");
        Activity top = open(host, "yuerbao://yb/tool/daily_read", 3000);
        // The page shows the category stored on the seeded 新生儿黄疸怎么办; the tap on 生活 opens that
        // category's label list.
        assertTrue(ForumData.shows(top, "疾病")); // the category stored on the seeded 新生儿黄疸怎么办
        ForumData.tap(top, "生活");
        Activity list = host.run(3000);
        assertEquals(ForumLabelResultActivity.class, list.getClass());
        assertTrue(ForumData.shows(list, "孕期如何补钙"));
        // The list has only 生活 articles: 孕期如何补钙 appears and the 疾病 article does not.
        assertFalse(ForumData.shows(list, "新生儿黄疸怎么办"));
    }

    // Avatars: the view a person's picture goes into is a small square, so a list of people with pictures shows several rows.

    /** The list's rows that begin within its height, top first. */
    private static List<View> rowsShown(RecyclerView list) {
        // Keeps children whose top lies above the list's bottom, in child order; a row cut off at
        // the bottom is still included.
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getTop() < list.getHeight()) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    /**
     * The list row showing this text, once its list shows two rows or more whole, each its lines top to bottom (the views
     * of a line left to right on one line) with no band of 50dp where nothing is drawn (a text, a picture, a box).
     */
    private static View readingRows(Activity top, String text, int[]... lines) {
        // Searches the whole window for a TextView with exactly this text that is at least partly
        // visible; the first such view in walk order is the one used.
        View found = under(top.getWindow().getDecorView()).stream().filter(v -> v instanceof TextView
                && text.contentEquals(((TextView) v).getText()) && v.getGlobalVisibleRect(new Rect())).findFirst().orElse(null);
        assertNotNull(text + " not on screen: " + AppHost.visibleTexts(top), found);
        // The row's parent is taken to be the list; its children are the rows checked.
        RecyclerView list = (RecyclerView) AppHost.rowOf(found).getParent();
        float dp = top.getResources().getDisplayMetrics().density;
        int whole = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            Rect at = new Rect();
            // Skips rows that lack the first line's first view, so headers do not count, and rows
            // clipped by the screen, whose visible height differs from their height.
            if (row.findViewById(lines[0][0]) == null || !row.getGlobalVisibleRect(at) || at.height() != row.getHeight()) {
                continue;
            }
            whole++;
            // above starts as a zero-height rectangle on the row's top edge, so the first line
            // only has to start at or below the row's top.
            Rect above = new Rect(at.left, at.top, at.right, at.top);
            for (int[] line : lines) {
                View[] views = new View[line.length];
                for (int j = 0; j < line.length; j++) {
                    views[j] = row.findViewById(line[j]);
                }
                // Each line's views must stand in one row across the list's width; the next line's
                // first view must start at or below this one's first view's bottom.
                AppHost.assertOneRow(list.getWidth(), views);
                Rect first = AppHost.shown(views[0]);
                assertTrue(AppHost.visibleTexts(row) + ": " + first + " under " + above, first.top >= above.bottom);
                above = first;
            }
            // Drawn content is any shown view with a visible rectangle that is a compound button,
            // a non-empty text or an image holding a drawable.
            List<Rect> drawn = new ArrayList<>();
            for (View v : under(row)) {
                Rect span = new Rect();
                if (v.isShown() && v.getGlobalVisibleRect(span) && (v instanceof android.widget.CompoundButton
                        || v instanceof TextView && ((TextView) v).length() > 0 || v instanceof ImageView && ((ImageView) v).getDrawable() != null)) {
                    drawn.add(span);
                }
            }
            // Spans are sorted by top; reach is the lowest bottom seen so far and band the largest
            // gap. Example: a row from 100 to 230 with spans 110–130, 125–160 and 200–220 gives
            // gaps of 10, none, 40 and finally 230 − 220 = 10, so band is 40.
            drawn.sort((a, b) -> a.top - b.top);
            int reach = at.top, band = 0;
            for (Rect span : drawn) {
                band = Math.max(band, span.top - reach);
                reach = Math.max(reach, span.bottom);
            }
            band = Math.max(band, at.bottom - reach);
            // The largest blank band must stay under 50 dp.
            assertTrue(AppHost.visibleTexts(row) + " " + at + ": a blank band of " + band + " px", band < 50 * dp);
        }
        // At least two qualifying rows must have shown whole.
        assertTrue(whole + " whole rows", whole >= 2);
        View row = AppHost.rowOf(found);
        // The row with the text must itself be shown whole before it is returned for a tap.
        assertEquals(text + " whole", row.getHeight(), AppHost.shown(row).height());
        return row;
    }

    /** This view and every view under it. */
    private static List<View> under(View root) {
        // Breadth-first walk: children are appended to the same list the index runs over, so the
        // loop ends once every descendant has been visited.
        List<View> walk = new ArrayList<>(Collections.singletonList(root));
        for (int k = 0; k < walk.size(); k++) {
            if (walk.get(k) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) walk.get(k);
                for (int c = 0; c < group.getChildCount(); c++) {
                    walk.add(group.getChildAt(c));
                }
            }
        }
        return walk;
    }

    /** A finger at the centre of this row, shown whole, opens the post or recipe of this id; then back to the list. */
    private static void opens(AppHost host, Activity top, View row, long id) {
        // opens taps the row at its centre, checks that the post page opened carries this id as
        // its post_id string, then finishes it and gives the list a second to return.
        assertTrue(AppHost.fingerOn(top, row));
        Activity opened = host.run(2000);
        assertEquals(ForumPostAndRecipeActivity.class, opened.getClass());
        assertEquals(String.valueOf(id), opened.getIntent().getStringExtra("post_id"));
        opened.finish();
        host.run(1000);
    }

    /** A finger on the page's tab that says this, and the pager moved to it: the host draws no frames, and one frame moves it. */
    private static void toTab(AppHost host, Activity top, String tab) {
        // The tab is found by its exact text in the window and tapped; after two seconds a frame
        // is drawn so the pager can reach it.
        assertTrue(tab, AppHost.fingerOn(top, AppHost.find(top.getWindow().getDecorView(), tab)));
        host.run(2000);
        top.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
        host.run(300);
    }

    /** The recipe row of this subject, once readingRows finds each row its title beside its picture, then ingredients, then time; it shows its cover of this colour and these texts. */
    private static View recipeRows(Activity top, String subject, int color, String... texts) {
        // The first line is the title beside the cover picture, then the ingredients and the time
        // each on its own line.
        View row = readingRows(top, subject, new int[]{R.id.tv_post_title, R.id.iv_recipe_img}, new int[]{R.id.tv_ingredient}, new int[]{R.id.tv_time});
        // Colours are compared as hex strings, so a failure prints them readably; the cover's
        // middle pixel must be the stored colour.
        assertEquals(Integer.toHexString(color), Integer.toHexString(TimeJobsTest.middle(row.findViewById(R.id.iv_recipe_img))));
        assertTrue(AppHost.visibleTexts(row).toString(), AppHost.visibleTexts(row).containsAll(Arrays.asList(texts)));
        return row;
    }

    @Test
    public void myFansWithPicturesShowSeveralRowsOnOneScreen() throws Exception {
        AppHost host = new AppHost();
        long me = ForumData.signIn(host, "13900045001");
        int[] colors = {0xFFCC3366, 0xFF3366CC, 0xFF66CC33, 0xFFCC9933};
        for (int i = 0; i < colors.length; i++) {
            // Four users with pictures of different colours follow the signed-in user, so the fans
            // list has four rows with avatars.
            ForumData.follow(ForumData.pictured("1390004501" + i, colors[i]), me);
        }
        host.launch(4000);
        assertTrue(HBRouter.open(host.top(), "yuerbao://yb/main/mine"));
        ForumData.tap(host.run(3000), "我的粉丝");
        Activity top = host.run(3000);
        assertEquals(MyFansActivity.class, top.getClass());
        // The list inside the pull-to-refresh wrapper is the one whose rows are read.
        RecyclerView list = ((PullToRefreshRecyclerView) top.findViewById(R.id.ptr_my_fans)).getRefreshableView();
        int whole = 0;
        View above = null;
        for (View row : rowsShown(list)) {
            // Only rows with an avatar that lie entirely inside the list count; each must have its
            // picture loaded.
            if (row.findViewById(R.id.iv_my_follow_avatar) != null && row.getTop() >= 0 && row.getBottom() <= list.getHeight()) {
                assertNotNull(((ImageView) row.findViewById(R.id.iv_my_follow_avatar)).getDrawable());
                // A row: the avatar, the nick, then 关注 at its end, side by side.
                AppHost.assertOneRow(list.getWidth(), row.findViewById(R.id.iv_my_follow_avatar), row.findViewById(R.id.tv_my_follow_nick),
                        row.findViewById(R.id.btn_follow));
                // A 1 px line parts it from the row above, not a band.
                if (above != null) {
                    // The previous counted row's bottom must lie exactly 1 px above this row's
                    // top.
                    assertEquals(1, row.getTop() - above.getBottom());
                }
                above = row;
                whole++;
            }
        }
        // At least three whole rows must fit on one screen.
        assertTrue(whole + " whole rows", whole >= 3);
    }

    @Test
    public void aPostsCommentersWithPicturesShowSeveralRowsEachWithItsWholePictureSmall() throws Exception {
        AppHost host = new AppHost();
        ForumData.signIn(host, "13900045021");
        long post = ForumData.post(ForumData.pictured("13900045022", 0xFF336699), 1, "宝宝午睡多久合适", "一岁半了");
        int[] colors = {0xFFCC3366, 0xFF3366CC, 0xFF66CC33, 0xFFCC9933};
        for (int i = 0; i < colors.length; i++) {
            // Four commenters with pictures of different colours each add a floor to the post.
            ForumData.comment(ForumData.pictured("1390004503" + i, colors[i]), post, "睡了" + (i + 1) + "个小时");
        }
        host.launch(4000);
        assertTrue(HBRouter.open(host.top(), "yuerbao://bb/forum/post_detail?post_id=" + post));
        Activity top = host.run(4000);
        assertEquals(ForumPostAndRecipeActivity.class, top.getClass());
        RecyclerView list = ((PullToRefreshRecyclerView) top.findViewById(R.id.ptr_refresh)).getRefreshableView();
        int shown = 0;
        for (View row : rowsShown(list)) {
            // Only rows with a floor line count as comment rows.
            if (row.findViewById(R.id.tv_floor_info) != null) {
                // The commenter's square picture shows whole in a small square, not cropped to a band across the row.
                ImageView avatar = row.findViewById(R.id.iv_avatar);
                Drawable picture = avatar.getDrawable();
                // The stored picture is square, and the avatar view must be square too and at most
                // a quarter of the list's height.
                assertEquals(picture.getIntrinsicWidth(), picture.getIntrinsicHeight());
                assertTrue(avatar.getWidth() + "px avatar", avatar.getWidth() == avatar.getHeight() && avatar.getHeight() * 4 <= list.getHeight());
                shown++;
            }
        }
        // At least two comment rows must be on screen.
        assertTrue(shown + " comment rows", shown >= 2);
    }

    @Test
    public void forumHomeHeaderShowsTheBabysWholePictureWithItsNick() throws Exception {
        AppHost host = new AppHost();
        long baby = ToolFixture.signInWithBaby(host);
        // A 300 px picture of one colour is stored for the baby and named on the baby's row.
        ForumData.store().putFile("babies/" + baby + ".png", ForumData.png(300, 0xFF66CC99), "image/png");
        ForumData.store().table("babies").get(baby).addProperty("avatar", "babies/" + baby + ".png");
        assertTrue(HBRouter.open(host.top(), "yuerbao://bb/forum/home"));
        Activity home = host.run(4000);
        Fragment forum = ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("bb/forum/home");
        ViewGroup pager = forum.getView().findViewById(R.id.yuer_home_header_view_pager);
        ImageView picture = pager.findViewById(R.id.yuer_home_header_baby_avatar);
        assertNotNull(picture.getDrawable());
        for (View shown : new View[]{picture, AppHost.find(pager, "小满")}) {
            Rect box = new Rect();
            // Each view's drawing box is mapped into the pager's coordinates and must lie within
            // the pager vertically, so neither the picture nor the nick is cut off at the top or
            // bottom.
            shown.getDrawingRect(box);
            pager.offsetDescendantRectToMyCoords(shown, box);
            assertTrue(box.toString(), !box.isEmpty() && box.top >= 0 && box.bottom <= pager.getHeight());
        }
        // The picture is laid out square.
        assertEquals(picture.getWidth(), picture.getHeight());
    }

    // Groups: 全部圈子 keeps one block per category, and a group's own picture and rule come from its row.

    @Test
    public void allGroupsListsEachStoredGroupOnceUnderItsCategory() throws Exception {
        AppHost host = new AppHost();
        Activity top = open(host, "yuerbao://bb/forum/groups", 3000);
        RecyclerView categories = top.findViewById(R.id.list_group_categorys);
        RecyclerView blocks = top.findViewById(R.id.list_groups);
        List<String> names = new ArrayList<>();
        // Every category cell's name is collected in list order.
        for (int i = 0; i < categories.getChildCount(); i++) {
            names.add(((TextView) categories.getChildAt(i).findViewById(R.id.tv_item_group_category)).getText().toString());
        }
        for (JsonObject group : ForumData.store().table("groups").all()) {
            String category = group.get("category_name").getAsString();
            // Each stored group's category must appear exactly once in the column.
            assertEquals(names.toString(), 1, Collections.frequency(names, category));
            // Tapping the category brings its block into the list; the block is the one whose
            // title holds the category name.
            ForumData.tap(categories, category);
            host.run(500);
            View block = null;
            for (int i = 0; i < blocks.getChildCount(); i++) {
                if (AppHost.find(blocks.getChildAt(i).findViewById(R.id.tv_group_list_title), category) != null) {
                    block = blocks.getChildAt(i);
                }
            }
            // The group's name must appear in its category's block, and the block's title must end
            // above its list of groups.
            assertNotNull(category + " " + group, AppHost.find(block, group.get("name").getAsString()));
            assertTrue(block.findViewById(R.id.tv_group_list_title).getBottom() <= block.findViewById(R.id.list_item_group_list).getTop());
        }
    }

    @Test
    public void aGroupsStoredPictureShowsInItsRowAndOnItsInfoPageWithItsOwnRule() throws Exception {
        AppHost host = new AppHost();
        ForumData.signIn(host, "13900046002");
        ForumData.store().putFile("groups/46002.png", ForumData.png(240, 0xFF2E7D32), "image/png");
        // The group is stored with a rule, a picture path and a slogan beside its name and
        // introduction.
        long group = ForumData.group("早教游戏", "在家玩的早教", "rule", "只发原创游戏", "img", "groups/46002.png", "slogan", "玩中学");
        Activity all = open(host, "yuerbao://bb/forum/groups", 3000);
        ForumData.tap(all.findViewById(R.id.list_group_categorys), "早教");
        host.run(1000);
        View row = AppHost.rowOf(AppHost.find(all.findViewById(R.id.list_groups), "早教游戏"));
        // middle reads the avatar's middle pixel, which must be the stored picture's colour, both
        // in the list row and on the info page.
        assertEquals(0xFF2E7D32, TimeJobsTest.middle(row.findViewById(R.id.iv_group_avatar)));
        Activity info = open(host, "yuerbao://bb/forum/group_detail?group_id=" + group, 3000);
        assertEquals(0xFF2E7D32, TimeJobsTest.middle(info.findViewById(R.id.iv_group_avatar)));
        assertTrue(ForumData.shows(info, "只发原创游戏"));
        // Its slogan and its introduction, each its own.
        assertEquals("玩中学 在家玩的早教", ((TextView) info.findViewById(R.id.tv_group_slogon)).getText() + " "
                + ((TextView) info.findViewById(R.id.tv_group_intro)).getText());
    }

    @Test
    public void createPostsFacesPanelShowsAStoredStickerCategory() throws Exception {
        AppHost host = new AppHost();
        ForumData.signIn(host, "13900046001");
        Store store = ForumData.store();
        store.putFile("stickers/tab.png", ForumData.png(96, 0xFFCC3366), "image/png");
        store.putFile("stickers/hug.png", ForumData.png(96, 0xFF3366CC), "image/png");
        // A category with a tab picture and one sticker in it are stored; finally deletes all
        // expressions and categories, including these two.
        long cate = lng(store.table("expression_categories").insert(ForumData.row("name", "萌娃", "img", "stickers/tab.png")), "id");
        store.table("expressions").insert(ForumData.row("category", cate, "name", "抱抱", "code", "[抱抱]", "img", "stickers/hug.png"));
        try {
            host.launch(4000);
            assertTrue(HBRouter.open(host.top(), "yuerbao://bb/forum/create_post"));
            Activity top = host.run(2000);
            top.findViewById(R.id.rl_add_expression).performClick();
            host.run(1000);
            // The stored category's tab shows its picture beside the system faces' tab; its page shows its sticker whole.
            RecyclerView tabs = top.findViewById(R.id.rcy_emoji_category);
            // Two tabs: the system faces and the stored category.
            assertEquals(2, tabs.getChildCount());
            assertNotNull(((ImageView) tabs.getChildAt(0).findViewById(R.id.iv_emj_avatar)).getDrawable());
            assertTrue(AppHost.visibleTexts(top).toString(), ForumData.shows(top, "抱抱"));
            // The sticker's cell is the parent of its name; its picture must be loaded and its
            // bottom inside its parent.
            View sticker = (View) AppHost.find(top.getWindow().getDecorView(), "抱抱").getParent();
            assertNotNull(((ImageView) sticker.findViewById(R.id.iv_emoji)).getDrawable());
            assertTrue(sticker.getBottom() <= ((View) sticker.getParent()).getHeight());
        } finally {
            store.table("expressions").deleteWhere(e -> true);
            store.table("expression_categories").deleteWhere(c -> true);
        }
    }

    // A post into a group from 其他群组(发布时加入) joins it; the 社区 header's baby arrows show.

    @Test
    public void aPostIntoAnOtherGroupMakesThePosterAMember() throws Exception {
        AppHost host = new AppHost();
        long me = ForumData.signIn(host, "13900046101");
        // The new group is not joined, so the picker lists it under 其他群组(发布时加入).
        long group = ForumData.group("双胞胎之家", "双胞胎爸妈的经验", "rule", "友善交流");
        host.launch(4000);
        assertTrue(HBRouter.open(host.top(), "yuerbao://bb/forum/create_post"));
        Activity edit = host.run(2000);
        ((EditText) edit.findViewById(R.id.edt_title)).setText("双胞胎怎么同时哄睡");
        ((EditText) edit.findViewById(R.id.edt_body)).setText("两个宝宝总是一个睡了另一个哭，大家怎么办");
        // Sending without a group opens the group picker.
        edit.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST));
        Activity picker = host.run(3000);
        assertTrue(ForumData.shows(picker, "其他群组(发布时加入)"));
        RecyclerView groups = picker.findViewById(R.id.ptr_recyclerview);
        // The new group sits at the end of the picker's list, so the list scrolls to its last item
        // before the tap.
        groups.scrollToPosition(groups.getAdapter().getItemCount() - 1);
        host.run(500);
        ForumData.tap(picker, "双胞胎之家");
        picker.onOptionsItemSelected(new RoboMenuItem(1));
        // The picker's result goes back to the editor by hand, and the post is stored in the new
        // group.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertTrue(ForumData.await(host, "posts", p -> lng(p, "uid") == me && lng(p, "group_id") == group, 5000));
        // Posting into the group made the poster a member, so the info page reads 已加入.
        assertTrue(ForumData.shows(open(host, "yuerbao://bb/forum/group_detail?group_id=" + group, 3000), "已加入"));
    }

    @Test
    public void forumHomeHeadersArrowsShowAndSwitchBetweenTwoBabies() throws Exception {
        AppHost host = new AppHost();
        long first = ToolFixture.signInWithBaby(host);
        long me = lng(ForumData.store().table("babies").get(first), "owner");
        // A second baby, born 400 days ago, with a baby_members row making the user its manager,
        // gives the header two pages.
        long second = lng(ForumData.store().table("babies").insert(ForumData.row("owner", me, "baby_name", "阿福",
                "baby_gender", 1, "birthday", ForumData.now() - 400 * ToolFixture.DAY, "gmt_create", ForumData.now())), "id");
        ForumData.store().table("baby_members").insert(ForumData.row("uid", me, "bid", second, "relation", 2, "is_manager", true));
        assertTrue(HBRouter.open(host.top(), "yuerbao://bb/forum/home"));
        Activity home = host.run(4000);
        View forum = ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("bb/forum/home").getView();
        android.support.v4.view.ViewPager pager = forum.findViewById(R.id.yuer_home_header_view_pager);
        String before = shownNick(pager);
        // Which arrow moves forward depends on the page shown first: from index 0 the next-baby
        // arrow, otherwise the previous-baby one, and back is the other arrow.
        String after = before.equals("小满") ? "阿福" : "小满";
        View next = forum.findViewById(pager.getCurrentItem() == 0 ? R.id.iv_yuer_home_header_next_baby : R.id.iv_yuer_home_header_prev_baby);
        View back = forum.findViewById(pager.getCurrentItem() == 0 ? R.id.iv_yuer_home_header_prev_baby : R.id.iv_yuer_home_header_next_baby);
        // The shown arrow is drawn and stands clear of the shown baby's picture and texts.
        assertTrue(next.isShown() && TimeJobsTest.middle(next) != 0);
        ViewGroup header = (ViewGroup) pager.getParent();
        // The arrow's box is taken from its own bounds, and the nick's and picture's boxes are
        // mapped into the header's coordinates; none may overlap the arrow.
        Rect arrow = new Rect(next.getLeft(), next.getTop(), next.getRight(), next.getBottom());
        View page = (View) AppHost.find(pager, before).getParent().getParent();
        for (View text : new View[]{AppHost.find(page, before), page.findViewById(R.id.yuer_home_header_baby_avatar)}) {
            Rect box = new Rect();
            text.getDrawingRect(box);
            header.offsetDescendantRectToMyCoords(text, box);
            assertFalse(box + " " + arrow, Rect.intersects(box, arrow));
        }
        // The forward arrow switches to the other baby's nick, and the back arrow, then shown and
        // drawn, returns to the first.
        next.performClick();
        host.run(1000);
        assertEquals(after, shownNick(pager));
        assertTrue(back.isShown() && TimeJobsTest.middle(back) != 0);
        back.performClick();
        host.run(1000);
        assertEquals(before, shownNick(pager));
    }

    /** The nick on the header page in sight. */
    private static String shownNick(ViewGroup pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page in sight is the child whose left edge equals the pager's horizontal scroll;
            // null when no child is aligned.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return ((TextView) pager.getChildAt(i).findViewById(R.id.tv_yuer_home_header_baby_nick)).getText().toString();
            }
        }
        return null;
    }

    /** Stores an expression of this code (no category of its own) and its picture, stickers/NAME.png. */
    private static void storeSticker(String name, String code) throws IOException {
        // The picture is a 96 px square of one colour stored at stickers/NAME.png; the expression
        // row has no category.
        ForumData.store().putFile("stickers/" + name + ".png", ForumData.png(96, 0xFF33AA66), "image/png");
        ForumData.store().table("expressions").insert(ForumData.row("name", name, "code", code, "img", "stickers/" + name + ".png"));
    }

    @Test
    public void groupListShowsTheMarkOfAPostWithAVideoAndAJingPinBeforeItsWholeTitle() throws Exception {
        AppHost host = new AppHost();
        // The 视频 pin (type 12) has no picture; the 精 one (type 4) draws over its "[pin]" placeholder only.
        long post = ForumData.post(ForumData.user("13981080007"), 4, "宝宝出牙期间睡不好怎么办", "夜里总醒");
        // The post carries two pins, type 12 and type 4; the title must carry exactly one
        // ImageSpan.
        ForumData.store().table("posts").get(post).add("pins", Json.arr(ForumData.row("type", 12), ForumData.row("type", 4)));
        Activity top = open(host, "yuerbao://bb/forum/posts?group_id=4", 3000);
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText collects the list's views containing the title; the first one found is
        // read.
        top.findViewById(android.R.id.list).findViewsWithText(found, "宝宝出牙期间睡不好怎么办", View.FIND_VIEWS_WITH_TEXT);
        assertFalse(AppHost.visibleTexts(top).toString(), found.isEmpty());
        Spanned title = (Spanned) ((TextView) found.get(0)).getText();
        ImageSpan[] marks = title.getSpans(0, title.length(), ImageSpan.class);
        assertEquals(title.toString(), 1, marks.length);
        // The mark must start at index 0, and the text after its end, trimmed, must be the whole
        // title.
        assertEquals(0, title.getSpanStart(marks[0]));
        assertEquals("宝宝出牙期间睡不好怎么办", title.toString().substring(title.getSpanEnd(marks[0])).trim());
    }

    @Test
    public void postDetailShowsAStoredStickerAsItsPicture() throws Exception {
        AppHost host = new AppHost();
        storeSticker("wave", "[mw_wave]");
        long post = ForumData.post(ForumData.user("13900046102"), 1, "宝宝会挥手了", "今天第一次挥手[mw_wave]");
        Activity top = open(host, "yuerbao://bb/forum/post_detail?post_id=" + post, 3000);
        // The page is read before the expression is deleted, so the deletion only affects later
        // tests.
        String page = shadowOf(findWebView(top.getWindow().getDecorView())).getLastLoadDataWithBaseURL().data;
        ForumData.store().table("expressions").deleteWhere(e -> "wave".equals(e.get("name").getAsString()));
        // The code in the text is replaced by an img tag whose src is the sticker's file URL.
        assertTrue(page, page.contains("今天第一次挥手<img src=\"" + AppHost.backend().fileUrl("stickers/wave.png") + "\">"));
    }

    @Test
    public void commentPageShowsAStoredStickerInTheReply() throws Exception {
        AppHost host = new AppHost();
        ForumData.signIn(host, "13900046103");
        storeSticker("clap", "[mw_clap]");
        long author = ForumData.user("13900046104");
        long post = ForumData.post(author, 1, "宝宝会鼓掌了", "学会拍手");
        long floor = ForumData.comment(author, post, "真棒[mw_clap]");
        Activity top = open(host, "yuerbao://bb/forum/post_detail_comment_list?post_id=" + post + "&comment_id=" + floor, 3000);
        // The sticker is deleted after the page has loaded, so the page already holds it.
        ForumData.store().table("expressions").deleteWhere(e -> "clap".equals(e.get("name").getAsString()));
        // CommentActivity has no faces panel: the picture comes from the comment's own expressions.
        Spanned text = SpannableString.valueOf(((TextView) top.findViewById(R.id.tv_content)).getText());
        // Exactly one ImageSpan must stand in the reply's text.
        assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
    }

    // The comment bar of a post's detail: 表情 and 图片 each open their own panel in the keyboard's place.

    @Test
    public void postDetailsCommentBarPutsAStickerAndAPickedPhotoIntoTheComment() throws Exception {
        AppHost host = new AppHost();
        long me = ForumData.signIn(host, "13900046201");
        long post = ForumData.post(ForumData.user("13900046202"), 1, "宝宝爱吃手怎么办", "四个月了");
        Store store = ForumData.store();
        store.putFile("stickers/46201.png", ForumData.png(96, 0xFF3366CC), "image/png");
        // A category and one sticker named 亲亲 with code [亲亲] are stored, and finally removes all
        // expressions and categories.
        long cate = lng(store.table("expression_categories").insert(ForumData.row("name", "宝贝", "img", "stickers/46201.png")), "id");
        store.table("expressions").insert(ForumData.row("category", cate, "name", "亲亲", "code", "[亲亲]", "img", "stickers/46201.png"));
        try {
            host.launch(4000);
            assertTrue(HBRouter.open(host.top(), "yuerbao://bb/forum/post_detail?post_id=" + post));
            Activity top = host.run(4000);
            // The face button must show its image.
            assertNotNull(((ImageView) top.findViewById(R.id.iv_select_face)).getDrawable());
            EditText input = top.findViewById(R.id.et_middle);
            input.setText("吃手是正常的");
            input.setSelection(input.length());
            // The face button opens the keyboard panel with the face container and hides the
            // picture container.
            top.findViewById(R.id.iv_select_face).performClick();
            host.run(1000);
            assertEquals(View.VISIBLE, top.findViewById(R.id.keyboard_panel_id).getVisibility());
            assertEquals(View.GONE, top.findViewById(R.id.ll_pic_container).getVisibility());
            // Tapping the sticker appends its code to the typed text at the cursor, the input's
            // end.
            ForumData.tap(top.findViewById(R.id.ll_face_container), "亲亲");
            assertEquals("吃手是正常的[亲亲]", input.getText().toString());

            // The picture button switches the panel: the face container is hidden.
            top.findViewById(R.id.iv_select_pic).performClick();
            host.run(500);
            assertEquals(View.GONE, top.findViewById(R.id.ll_face_container).getVisibility());
            RecyclerView pics = top.findViewById(R.id.rv_selected_pic);
            pics.getChildAt(0).findViewById(R.id.iv_pic).performClick();
            // The picker is brought up and closed, then its answer of one photo goes straight to
            // the page.
            host.run(500).finish(); // the picker, which hands back one photo
            host.run(500);
            File photo = new File(host.app.getCacheDir(), "thumb46201.png");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            shadowOf(top).receiveResult(shadowOf(top).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putStringArrayListExtra("com.valsaro.android.OutputPaths", new ArrayList<>(Collections.singletonList(photo.getAbsolutePath()))));
            host.run(500);
            // Two items: the picked photo and the add tile.
            assertEquals(2, pics.getAdapter().getItemCount());
            top.findViewById(R.id.tv_send).performClick();
            // Waits up to 8 s for the comment with the text and sticker code and exactly one
            // stored picture.
            assertTrue(ForumData.await(host, "post_comments", c -> lng(c, "uid") == me && lng(c, "post_id") == post
                    && "吃手是正常的[亲亲]".equals(c.get("content").getAsString()) && c.getAsJsonArray("imgs").size() == 1, 8000));
            host.run(2000);
            // The new floor shows the photo in its row.
            RecyclerView list = ((PullToRefreshRecyclerView) top.findViewById(R.id.ptr_refresh)).getRefreshableView();
            ViewGroup images = null;
            // Among rows on screen, the one with a visible nv_images is the new floor's; if
            // several have one, the last wins.
            for (View row : rowsShown(list)) {
                if (row.findViewById(R.id.nv_images) != null && row.findViewById(R.id.nv_images).getVisibility() == View.VISIBLE) {
                    images = row.findViewById(R.id.nv_images);
                }
            }
            assertNotNull(images);
            assertEquals(1, images.getChildCount());
            // The input stays shown after sending.
            assertTrue(input.isShown());
        } finally {
            store.table("expressions").deleteWhere(e -> true);
            store.table("expression_categories").deleteWhere(c -> true);
        }
    }

    @Test
    public void webCreatePostsFaceButtonOpensTheFacesPanel() {
        AppHost host = new AppHost();
        Activity top = open(host, "yuerbao://yb/web/create_post?group_id=2", 2000);
        assertEquals(EditPostWebActivity.class, top.getClass());
        // The face button of the web editor opens the same keyboard panel with the system faces.
        top.findViewById(R.id.iv_select_face).performClick();
        host.run(500);
        assertEquals(View.VISIBLE, top.findViewById(R.id.keyboard_panel_id).getVisibility());
        assertTrue(ForumData.shows(top, EmojiHelper.codePointToString(0x1F600)));
    }

    @Test
    public void postDetailsUntouchedCommentBarShowsThePictureButton() throws Exception {
        AppHost host = new AppHost();
        ForumData.signIn(host, "13900066301");
        long post = ForumData.post(ForumData.user("13900066302"), 1, "辅食几个月加", "快六个月了");
        Activity top = open(host, "yuerbao://bb/forum/post_detail?post_id=" + post, 4000);
        // The picture button must be shown, have width and hold an image before any touch.
        ImageView pic = top.findViewById(R.id.iv_select_pic);
        assertTrue(pic.isShown() && pic.getWidth() > 0);
        assertNotNull(pic.getDrawable());
    }

    @Test
    public void postDetailsCommentBarCountsEachSentComment() throws Exception {
        AppHost host = new AppHost();
        long me = ForumData.signIn(host, "13900066201");
        long post = ForumData.post(ForumData.user("13900066202"), 1, "宝宝几点午睡", "一般中午十二点");
        ForumData.comment(ForumData.user("13900066203"), post, "我家一点睡");
        Activity top = open(host, "yuerbao://bb/forum/post_detail?post_id=" + post, 3000);
        for (String text : new String[] {"我家十一点半", "周末会晚一点"}) {
            ((EditText) top.findViewById(R.id.et_middle)).setText(text);
            top.findViewById(R.id.tv_send).performClick();
            // Each comment is waited for by its exact text; after a second the bar's count must
            // equal the post's comments in the store: 2, then 3.
            assertTrue(ForumData.await(host, "post_comments", c -> lng(c, "uid") == me && text.equals(c.get("content").getAsString()), 4000));
            host.run(1000);
            assertEquals(String.valueOf(ForumData.count("post_comments", c -> lng(c, "post_id") == post)),
                    ((TextView) top.findViewById(R.id.tv_comment_view_comment_count)).getText().toString());
        }
    }

    @Test
    public void postDetailsCommentPanelShowsTwoPickedPhotosAsWholeSquareCellsBesideTheAddCell() throws Exception {
        AppHost host = new AppHost();
        ForumData.signIn(host, "13900046601");
        long post = ForumData.post(ForumData.user("13900046602"), 1, "宝宝几个月加辅食", "快六个月了");
        Activity top = open(host, "yuerbao://bb/forum/post_detail?post_id=" + post, 4000);
        top.findViewById(R.id.iv_select_pic).performClick();
        host.run(500);
        RecyclerView pics = top.findViewById(R.id.rv_selected_pic);
        // Two photos are picked, one tall and one wide, so the panel shows them plus the add tile.
        pickPhotos(host, top, pics, 2);
        assertEquals(3, pics.getChildCount());
        for (int i = 0; i < 3; i++) {
            View cell = pics.getChildAt(i);
            View pic = cell.findViewById(R.id.iv_pic);
            View del = cell.findViewById(R.id.iv_del);
            Rect shown = new Rect();
            // Each cell must be square and shown at its full size, with its picture inside the
            // cell's bounds and its top aligned with the first cell.
            assertTrue(cell.getGlobalVisibleRect(shown));
            assertEquals(cell.getWidth(), cell.getHeight());
            assertEquals(cell.getWidth(), shown.width());
            assertEquals(cell.getHeight(), shown.height());
            assertTrue(pic.getLeft() >= 0 && pic.getTop() >= 0 && pic.getRight() <= cell.getWidth() && pic.getBottom() <= cell.getHeight());
            assertEquals(cell.getTop(), pics.getChildAt(0).getTop());
            // The two photo cells carry a delete icon at their top right, smaller than half the
            // cell each way, and stand left of the next cell. The add tile, third, shows none.
            if (i < 2) {
                // The delete icon sits over the picture's top right corner.
                assertEquals(View.VISIBLE, del.getVisibility());
                assertEquals(0, del.getTop());
                assertEquals(cell.getWidth(), del.getRight());
                assertTrue(del.getWidth() * 2 < cell.getWidth() && del.getHeight() * 2 < cell.getHeight());
                assertTrue(cell.getRight() <= pics.getChildAt(i + 1).getLeft());
            } else {
                assertEquals(View.GONE, del.getVisibility());
            }
        }
    }

    // A floor of a post's detail: a tap replies to it; a long-press offers 回复, 复制 and 举报.

    @Test
    public void postDetailsTapOnAFloorRepliesUnderIt() throws Exception {
        AppHost host = new AppHost();
        long me = ForumData.signIn(host, "13900046301");
        long author = ForumData.user("13900046302");
        String nick = ForumData.nick(author);
        long post = ForumData.post(author, 1, "宝宝几点午睡", "一般睡两个小时");
        long floor = ForumData.comment(author, post, "我家中午一点睡");
        long second = ForumData.comment(ForumData.user("13900046312"), post, "我家中午不睡");
        // Three replies on the second floor give it a block of replies to check for layout below.
        for (String reply : new String[]{"那晚上睡得早吗", "八点就睡了", "我家也是"}) {
            ForumData.reply(author, second, reply);
        }
        Activity top = open(host, "yuerbao://bb/forum/post_detail?post_id=" + post, 3000);
        // A finger at the centre of the floor (brought whole to the list's top) replies to it and likes nothing.
        View row = AppHost.rowOf(AppHost.find(top.getWindow().getDecorView(), "我家中午一点睡"));
        RecyclerView list = (RecyclerView) row.getParent();
        list.scrollBy(0, row.getTop());
        host.run(300);
        // The floor is brought to the list's top, then tapped at its centre.
        assertTrue(AppHost.fingerOn(top, row));
        host.run(300);
        AppHost.keyboardUp(top);
        EditText input = top.findViewById(R.id.et_middle);
        // The hint names the floor, 1楼, and its writer's nick.
        assertEquals("回复 1楼 " + nick + ":", String.valueOf(input.getHint()));
        // The tap must not have liked anything: no likes row exists for this user.
        assertEquals(0, ForumData.count("likes", l -> lng(l, "uid") == me));
        input.setText("我家十二点半");
        top.findViewById(R.id.tv_send).performClick();
        // The reply is stored with the floor as parent_id.
        assertTrue(ForumData.await(host, "post_comments", c -> lng(c, "uid") == me && lng(c, "parent_id") == floor, 4000));
        host.run(1000);
        ViewGroup replies = AppHost.rowOf(AppHost.find(list, "我家中午一点睡")).findViewById(R.id.ll_child_comment_container);
        // The reply block's first line must read the reply to the floor's writer.
        assertTrue(((TextView) replies.getChildAt(0)).getText().toString().contains("回复 " + nick + " : 我家十二点半"));
        // The floor of three replies, at the list's top, shows whole: its writer's line, its text, its floor line, its replies.
        row = AppHost.rowOf(AppHost.find(list, "我家中午不睡"));
        list.scrollBy(0, row.getTop());
        host.run(300);
        assertEquals(row.getHeight(), AppHost.shown(row).height());
        // The second floor, now at the top, shows whole with nick, text, floor line and replies
        // stacked.
        AppHost.assertColumn(row.findViewById(R.id.tv_nick), row.findViewById(R.id.tv_content), row.findViewById(R.id.tv_floor_info),
                row.findViewById(R.id.ll_child_comment_container));
    }

    /** Long-presses the row and picks this entry of the menu it shows. */
    private static void pick(AppHost host, View row, String entry) {
        // pick long-presses the row, gives the menu 300 ms, and taps the entry by its text.
        row.performLongClick();
        host.run(300);
        assertTrue(host.tap(entry));
    }

    @Test
    public void postDetailsLongPressOnAFloorRepliesCopiesAndReports() throws Exception {
        AppHost host = new AppHost();
        ForumData.signIn(host, "13900046303");
        long author = ForumData.user("13900046304");
        String nick = ForumData.nick(author);
        long post = ForumData.post(author, 1, "宝宝几点洗澡", "晚上八点");
        long floor = ForumData.comment(author, post, "我家睡前洗");
        Activity top = open(host, "yuerbao://bb/forum/post_detail?post_id=" + post, 3000);
        View row = AppHost.find(top.getWindow().getDecorView(), "我家睡前洗");
        // The text view does not take long presses; the loop climbs to the floor row that does.
        while (!row.isLongClickable()) {
            row = (View) row.getParent();
        }
        // The menu's rows read on what they draw; 取消 closes it.
        row.performLongClick();
        host.run(300);
        Dialog menu = ShadowDialog.getLatestDialog();
        for (String entry : new String[]{"回复", "复制", "举报", "取消"}) {
            // Each entry must be legible in the menu's window; 取消 closes the dialog.
            AppHost.assertReadsInWindow((TextView) AppHost.find(menu.getWindow().getDecorView(), entry));
        }
        assertTrue(AppHost.fingerOn(menu, AppHost.find(menu.getWindow().getDecorView(), "取消")));
        host.run(300);
        assertFalse(menu.isShowing());
        // 回复 fills the input's hint with the floor and the writer's nick.
        pick(host, row, "回复");
        AppHost.keyboardUp(top);
        assertEquals("回复 1楼 " + nick + ":", String.valueOf(((EditText) top.findViewById(R.id.et_middle)).getHint()));

        copiesAndReports(host, row, "我家睡前洗", floor);
    }

    /** Picks 复制 in the row's long-press menu, then 举报, reports the comment (id) and checks both. */
    private static void copiesAndReports(AppHost host, View row, String text, long id) throws IOException {
        // 复制 puts the floor's text on the clipboard as its first item.
        pick(host, row, "复制");
        ClipboardManager clipboard = (ClipboardManager) row.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()));

        // 举报 opens the report page; the report is stored with the comment's id as correlation_id.
        pick(host, row, "举报");
        Activity report = host.run(2000);
        assertEquals(ForumReportActivity.class, report.getClass());
        ForumData.tap(report, "垃圾广告");
        report.findViewById(R.id.btn_complete).performClick();
        assertTrue(ForumData.await(host, "reports", r -> String.valueOf(id).equals(r.get("correlation_id").getAsString()), 3000));
    }

    // A floor's own page: a long-press on a reply offers 回复, 复制 and 举报 too, and to a manager of the post's group
    // 禁言, after which it offers 取消禁言.

    @Test
    public void commentPageLongPressOnAReplyRepliesCopiesAndReports() throws Exception {
        ToastUtils.cancelToast();
        AppHost host = new AppHost();
        long me = ForumData.signIn(host, "13900046305");
        long author = ForumData.user("13900046306");
        // The signed-in user owns the group, so the long press on a reply offers 禁言.
        long group = ForumData.group("喂奶交流", "夜奶和作息", "owner", me);
        long floor = ForumData.comment(author, ForumData.post(author, group, "宝宝几点喝奶", "三小时一次"), "我家四小时");
        long writer = ForumData.user("13900046307");
        long reply = ForumData.reply(writer, floor, "夜里也喝");
        Activity top = open(host, "yuerbao://bb/forum/post_detail_comment_list?comment_id=" + floor, 3000);
        // Index 1 is the first row after the floor's own at index 0, the reply's row.
        View row = ((PullToRefreshRecyclerView) top.findViewById(R.id.auto_load)).getRefreshableView().getChildAt(1);
        pick(host, row, "回复");
        AppHost.keyboardUp(top);
        EditText input = top.findViewById(R.id.et_comment);
        assertEquals("回复 " + ForumData.nick(writer) + ":", String.valueOf(input.getHint()));
        input.setText("白天呢");
        top.findViewById(R.id.tv_send).performClick();
        // The reply to a reply is stored with the reply as parent_id.
        assertTrue(ForumData.await(host, "post_comments", c -> lng(c, "uid") == me && lng(c, "parent_id") == reply, 4000));

        copiesAndReports(host, row, "夜里也喝", reply);

        // 禁言 opens the reasons page; the reason goes back by hand, and a group_mutes row for the
        // writer and group is stored.
        pick(host, row, "禁言");
        Activity reasons = host.run(2000);
        ForumData.tap(reasons, "广告");
        reasons.findViewById(R.id.btn_complete).performClick();
        shadowOf(top).receiveResult(reasons.getIntent(), Activity.RESULT_OK, shadowOf(reasons).getResultIntent());
        assertTrue(ForumData.await(host, "group_mutes", m -> lng(m, "uid") == writer && lng(m, "group_id") == group, 3000));
        awaitToast(host, "禁言成功");
        row.performLongClick();
        host.run(300);
        List<String> entries = AppHost.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Once muted, the long press offers 取消禁言 in place of 禁言.
        assertTrue(entries.toString(), entries.contains("取消禁言") && !entries.contains("禁言"));
    }

    @Test
    public void commentPageDeletingAFloorsOnlyReplyTakesTheReplyAway() throws Exception {
        AppHost host = new AppHost();
        long me = ForumData.signIn(host, "13900046391");
        long author = ForumData.user("13900046392");
        // The signed-in user owns the group, so 删除 is offered on another user's reply.
        long group = ForumData.group("辅食交流", "辅食和作息", "owner", me);
        long floor = ForumData.comment(author, ForumData.post(author, group, "宝宝几点吃辅食", "中午一次"), "我家十点");
        long reply = ForumData.reply(ForumData.user("13900046393"), floor, "我家下午三点");
        Activity top = open(host, "yuerbao://bb/forum/post_detail_comment_list?comment_id=" + floor, 3000);
        assertTrue(ForumData.shows(top, "我家下午三点"));
        View row = ((PullToRefreshRecyclerView) top.findViewById(R.id.auto_load)).getRefreshableView().getChildAt(1);
        pick(host, row, "删除");
        Activity reasons = host.run(2000);
        ForumData.tap(reasons, "广告");
        reasons.findViewById(R.id.btn_complete).performClick();
        shadowOf(top).receiveResult(reasons.getIntent(), Activity.RESULT_OK, shadowOf(reasons).getResultIntent());
        // The reply's row gets a deleted field; after the reload the reply is gone from the page.
        assertTrue(ForumData.await(host, "post_comments", c -> lng(c, "id") == reply && c.has("deleted"), 3000));
        host.run(2000);
        // The reloaded floor has no replies left, so the deleted one is gone from the page.
        assertFalse(AppHost.visibleTexts(top).toString(), ForumData.shows(top, "我家下午三点"));
    }

    @Test
    public void postDetailsLongPressReplyOnAReplyInAFloorsBlockNamesOnlyItsWriter() throws Exception {
        AppHost host = new AppHost();
        ForumData.signIn(host, "13900046308");
        long author = ForumData.user("13900046309");
        long post = ForumData.post(author, 1, "宝宝几点起床", "早上七点");
        // The floor and its one reply both come from the author.
        ForumData.reply(author, ForumData.comment(author, post, "我家六点"), "周末晚些");
        Activity top = open(host, "yuerbao://bb/forum/post_detail?post_id=" + post, 3000);
        // The first line of the floor's block is the reply; 回复 from its menu must name only the
        // reply's writer.
        pick(host, ((ViewGroup) top.findViewById(R.id.ll_child_comment_container)).getChildAt(0), "回复");
        AppHost.keyboardUp(top);
        assertEquals("回复 " + ForumData.nick(author) + ":", String.valueOf(((EditText) top.findViewById(R.id.et_middle)).getHint()));
    }

    @Test
    public void postOwnersEditOpensTheEditorWithItsBodyAndSendsTheEditedPost() throws Exception {
        AppHost host = new AppHost();
        long me = ForumData.signIn(host, "13900047001");
        // The content is a list of sections of text items; the editor rebuilds the body from it.
        long post = lng(ForumData.store().table("posts").insert(ForumData.row("uid", me, "group_id", 1, "subject", "宝宝湿疹怎么护理",
                "content", "[{\"type\":\"section\",\"content\":[{\"type\":\"text\",\"content\":\"脸上起了红疹\"}]}]",
                "text", "脸上起了红疹", "type", 1, "kind", "post", "gmt_create", ForumData.now(), "gmt_modified", ForumData.now())), "id");
        Activity detail = open(host, "yuerbao://bb/forum/post_detail?post_id=" + post, 3000);
        detail.findViewById(R.id.iv_action_more).performClick();
        host.run(300);
        ForumData.tap(shadowOf(host.app).getLatestPopupWindow().getContentView(), "编辑");
        Activity editor = host.run(2000);
        assertEquals(ForumEditPostActivity.class, editor.getClass());
        assertEquals("宝宝湿疹怎么护理", ((EditText) editor.findViewById(R.id.edt_title)).getText().toString());
        EditText body = editor.findViewById(R.id.edt_body);
        assertEquals("脸上起了红疹", body.getText().toString());
        body.setText("脸上起了红疹，涂了保湿霜");
        editor.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST));
        // Sending an edit opens the group picker with the post's group already picked; menu item 1
        // confirms it.
        Activity picker = host.run(3000); // the group picker, with the post's group already picked
        picker.onOptionsItemSelected(new RoboMenuItem(1));
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The stored post keeps its id and gets the new text.
        assertTrue(ForumData.await(host, "posts", p -> lng(p, "id") == post && "脸上起了红疹，涂了保湿霜".equals(p.get("text").getAsString()), 8000));
    }

    @Test
    public void firstAnswerToAQuestionShowsTheOperatorsGuideAndALaterOneItsThanks() throws Exception {
        ToastUtils.cancelToast(); // the toast is kept across applications; start with a fresh one
        // So is EventBus, with the question pages that earlier tests left open: a new process has none.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        AppHost host = new AppHost();
        long me = ForumData.signIn(host, "13900047011");
        long post = ForumData.post(ForumData.user("13900047012"), 4, "宝宝几个月出牙", "快八个月了", 4, "question");
        Store.Table config = ForumData.store().table("config");
        // answer_target_url and answer_text are stored for the answer guide and the thanks toast;
        // finally deletes both rows by identity.
        JsonObject guide = config.insert(ForumData.row("key", "answer_target_url", "value", "yuerbao://yb/setting"));
        JsonObject thanks = config.insert(ForumData.row("key", "answer_text", "value", "感谢你的回答"));
        try {
            Activity top = open(host, "yuerbao://bb/forum/post_detail?post_id=" + post, 3000);
            String[] answers = {"我家六个月出的", "晚一点也正常"};
            for (String text : answers) {
                ((EditText) top.findViewById(R.id.et_middle)).setText(text);
                top.findViewById(R.id.tv_send).performClick();
                assertTrue(ForumData.await(host, "post_comments", c -> lng(c, "uid") == me && text.equals(c.get("content").getAsString()), 4000));
                host.run(1000);
                // Compared by reference, which holds because text is the array's own element; only
                // the first answer shows the guide.
                if (text == answers[0]) {
                    // The first answer: the guide, whose 查看回答秘籍 opens the operator's page.
                    assertTrue(host.tap("查看回答秘籍"));
                    assertEquals(SettingActivity.class, host.run(2000).getClass());
                    host.top().finish();
                    host.run(500);
                }
            }
            // The second answer's toast reads the configured thanks.
            assertEquals("感谢你的回答", ShadowToast.getTextOfLatestToast());
        } finally {
            config.deleteWhere(c -> c == guide || c == thanks);
        }
    }

    // The 发食谱 editor's 4-column grid shows picked photos as squares of their column; a finger on a
    // photo's delete icon asks 确认删除图片？ and removes that photo.

    @Test
    public void recipeEditorShowsPickedPhotosAsColumnSquaresAndAFingerOnADeleteIconRemovesThatPhoto() throws Exception {
        AppHost host = new AppHost();
        ForumData.signIn(host, "13900046901");
        Activity recipe = open(host, "yuerbao://bb/forum/recipe_publish?group_id=2", 3000);
        RecyclerView pics = recipe.findViewById(R.id.rcy_select_img);
        // Three photos are picked, alternating tall and wide, so the grid shows three photos and
        // the add tile.
        ArrayList<String> photos = pickPhotos(host, recipe, pics, 3);
        ((View) pics.getParent().getParent()).scrollTo(0, pics.getBottom()); // scrolled down to the photos
        host.run(300);
        // A column is a quarter of the width inside the padding. Example: 300 px wide with 10 px
        // padding each side gives (300 − 20) / 4 = 70, so cell 2 starts at 10 + 140 = 150.
        int column = (pics.getWidth() - pics.getPaddingLeft() - pics.getPaddingRight()) / 4;
        assertEquals(4, pics.getChildCount());
        for (int i = 0; i < 4; i++) {
            View cell = pics.getChildAt(i);
            assertEquals(column, cell.getWidth());
            assertEquals(column, cell.getHeight());
            assertEquals(pics.getPaddingLeft() + column * i, cell.getLeft());
        }
        View del = pics.getChildAt(1).findViewById(R.id.iv_del);
        // Tapping the second photo's delete icon asks 确认删除图片？ in a dialog before removing
        // anything.
        assertTrue(AppHost.fingerOn(recipe, del));
        host.run(500);
        assertNotNull(AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认删除图片？"));
        assertTrue(host.tap("确定"));
        // The second path is removed from the local list, and the adapter's items must then equal
        // the remaining paths, order kept.
        photos.remove(1);
        assertEquals(photos, ((BaseRecyclerAdapter<?>) pics.getAdapter()).getItems());
    }

    @Test
    public void postDetailsFloorWithFiveRepliesShowsThreeAndLinksToAllFive() throws Exception {
        AppHost host = new AppHost();
        ForumData.signIn(host, "13900046310");
        long author = ForumData.user("13900046311");
        long post = ForumData.post(author, 1, "宝宝几点喝奶", "每三个小时");
        long floor = ForumData.comment(author, post, "我家四个小时");
        long[] writers = new long[5];
        // Five writers each add one reply to the floor, numbered 第1条回复 to 第5条回复.
        for (int i = 1; i <= 5; i++) {
            writers[i - 1] = ForumData.user("1397301100" + i);
            ForumData.reply(writers[i - 1], floor, "第" + i + "条回复");
        }
        Activity top = open(host, "yuerbao://bb/forum/post_detail?post_id=" + post, 3000);
        ViewGroup shown = top.findViewById(R.id.ll_child_comment_container);
        // The floor's block shows three of the five replies.
        assertEquals(3, shown.getChildCount());
        // The three stand one under another, each the block's width, and the link right below them.
        for (int i = 0; i < 3; i++) {
            View reply = shown.getChildAt(i);
            assertEquals(0, reply.getLeft());
            assertEquals(shown.getWidth(), reply.getWidth());
            // Each reply starts at the previous one's bottom, the first at 0, across the block's
            // full width; the link starts right at the block's bottom.
            assertEquals(i == 0 ? 0 : shown.getChildAt(i - 1).getBottom(), reply.getTop());
        }
        assertEquals(shown.getBottom(), top.findViewById(R.id.tv_more).getTop());
        // The floor's own text stands above its replies.
        View floorBlock = (View) shown.getParent(), third = shown.getChildAt(2);
        TextView floorText = floorBlock.findViewById(R.id.tv_content);
        assertTrue(floorText.getBottom() <= shown.getTop() && "我家四个小时".contentEquals(floorText.getText()));
        // Scrolled up to the floor's end, a finger on the third reply answers its writer.
        ((RecyclerView) floorBlock.getParent()).scrollBy(0, floorBlock.getBottom() - ((View) floorBlock.getParent()).getHeight());
        host.run(300);
        assertTrue(AppHost.fingerOn(top, third));
        host.run(300);
        AppHost.keyboardUp(top);
        assertEquals("回复 " + ForumData.nick(writers[2]) + ":", String.valueOf(((EditText) top.findViewById(R.id.et_middle)).getHint()));
        // The link reads 更多2条评论, the five replies less the three shown.
        ForumData.tap(top, "更多2条评论");
        Activity list = host.run(3000);
        assertEquals(CommentActivity.class, list.getClass());
        RecyclerView rows = ((PullToRefreshRecyclerView) list.findViewById(R.id.auto_load)).getRefreshableView();
        List<?> replies = ((BaseRecyclerAdapter<?>) rows.getAdapter()).getItems();
        // The floor's page lists all five replies, the fifth last.
        assertEquals(5, replies.size());
        assertEquals("第5条回复", ((Comment) replies.get(4)).mContent);
        EditText input = list.findViewById(R.id.et_comment);
        input.setText("我家也是");
        ForumData.tap(list, "发送");
        assertTrue(ForumData.await(host, "post_comments", c -> "我家也是".equals(c.get("content").getAsString()), 4000));
        // The answer clears the input and tells the post's page; leaving before it comes loses that word.
        for (int i = 0; i < 40 && input.length() > 0; i++) {
            host.run(100);
        }
        list.finish();
        assertTrue(ForumData.shows(host.run(1000), "更多3条评论"));
    }

    @Test
    public void aGroupsOwnerAndTwoViceOwnersShowOneUnderAnotherAcrossItsInfoPage() throws Exception {
        AppHost host = new AppHost();
        ForumData.signIn(host, "13973040001");
        long owner = ForumData.user("13973040002");
        JsonArray viceOwners = new JsonArray();
        viceOwners.add(ForumData.user("13973040003"));
        viceOwners.add(ForumData.user("13973040004"));
        // The group is stored with an owner and two vice owners, each a user from the store.
        long group = ForumData.group("三人管的圈", "有圈主和副圈主", "owner", owner, "vice_owners", viceOwners);
        host.launch(4000);
        Activity info = open(host, "yuerbao://bb/forum/group_detail?group_id=" + group, 3000);
        // Each manager's row, its nick from the user store, spans the page under the one before.
        int bottom = 0;
        for (long uid : new long[]{owner, viceOwners.get(0).getAsLong(), viceOwners.get(1).getAsLong()}) {
            View nick = AppHost.find(info.getWindow().getDecorView(), ForumData.nick(uid));
            assertNotNull(AppHost.visibleTexts(info).toString(), nick);
            Rect shown = new Rect();
            assertTrue(((View) nick.getParent().getParent()).getGlobalVisibleRect(shown));
            assertEquals(0, shown.left);
            assertEquals(info.getWindow().getDecorView().getWidth(), shown.right);
            assertTrue(shown + " under " + bottom, shown.top >= bottom && shown.bottom > shown.top);
            bottom = shown.bottom;
        }
    }

    // A group's owner pins a member's post from its 更多 menu until a picked day and mutes its writer with a reason: the
    // pinned post leads the group's list as a 置顶 row and the writer's new comment is refused; a plain member of the
    // group is offered none of the managers' entries, on the post or on a floor.

    @Test
    public void aGroupsOwnerPinsAMembersPostAndMutesItsWriterFromThePostPage() throws Exception {
        ToastUtils.cancelToast();
        AppHost host = new AppHost();
        long owner = ForumData.signIn(host, "13987120001");
        long writer = ForumData.user("13987120002");
        long member = ForumData.user("13987120003");
        long group = ForumData.group("圈主管的圈", "圈主置顶和禁言", "owner", owner);
        ForumData.store().table("group_members").insert(ForumData.row("group_id", group, "uid", member));
        long post = ForumData.post(writer, group, "宝宝红屁股怎么办", "用了护臀霜还是红");
        ForumData.comment(writer, post, "补充一下是夜里发的");
        ForumData.comment(member, post, "勤换尿布");
        ForumData.post(writer, group, "今天带娃晒太阳", "天气很好");
        Activity detail = open(host, "yuerbao://bb/forum/post_detail?post_id=" + post, 3000);

        // 置顶 opens the date picker dialog fragment; the day three days ahead is picked and
        // confirmed.
        moreMenuEntry(host, detail, "置顶");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 3);
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog picker = (com.wdullaer.materialdatetimepicker.date.DatePickerDialog)
                detail.getFragmentManager().findFragmentByTag("DatePickerDialog");
        picker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        // Time is set to 00:00:00, but set leaves the milliseconds as they were; the integer
        // division by 1000 drops them, so stick_until is compared in whole seconds of midnight.
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        assertTrue(ForumData.await(host, "posts", p -> lng(p, "id") == post && lng(p, "stick_until") == day.getTimeInMillis() / 1000, 3000));
        awaitToast(host, "置顶成功");

        // 禁言 opens the reasons page; 广告 is returned by hand, and a group_mutes row for the writer
        // and group is stored.
        moreMenuEntry(host, detail, "禁言");
        Activity reasons = host.run(2000);
        assertEquals(ForumPostNativeActivity.class, reasons.getClass());
        ForumData.tap(reasons, "广告");
        reasons.findViewById(R.id.btn_complete).performClick();
        shadowOf(detail).receiveResult(reasons.getIntent(), Activity.RESULT_OK, shadowOf(reasons).getResultIntent());
        assertTrue(ForumData.await(host, "group_mutes", m -> lng(m, "uid") == writer && lng(m, "group_id") == group, 3000));
        awaitToast(host, "禁言成功");
        // Opened again, the page reads the post pinned and its writer muted, on the post and on the writer's floor.
        Activity again = open(host, "yuerbao://bb/forum/post_detail?post_id=" + post, 3000);
        // Reopened, the owner's menus offer 取消置顶 and 取消禁言 in place of 置顶 and 禁言, in this order.
        assertEquals(Arrays.asList("举报", "取消置顶", "加精", "下沉", "取消禁言", "删除"), moreMenu(host, again));
        assertEquals(Arrays.asList("回复", "复制", "举报", "删除", "取消禁言", "取消"), floorMenu(host, again, "补充一下是夜里发的"));

        // The group's list: the pinned post leads it as a 置顶 row, its title behind the 顶 mark, above the newer post.
        Activity list = open(host, "yuerbao://bb/forum/posts?group_id=" + group, 3000);
        RecyclerView rows = list.findViewById(android.R.id.list);
        View pinned = null;
        for (int i = 0; i < rows.getChildCount() && pinned == null; i++) {
            // The first laid-out row of view type 20 is the pinned row.
            pinned = rows.getChildViewHolder(rows.getChildAt(i)).getItemViewType() == 20 ? rows.getChildAt(i) : null;
        }
        assertNotNull(AppHost.visibleTexts(list).toString(), pinned);
        CharSequence title = ((TextView) pinned.findViewById(R.id.tv_post_title)).getText();
        assertTrue(title.toString(), title.toString().endsWith("宝宝红屁股怎么办"));
        // Exactly one ImageSpan, the 顶 mark, precedes the title's text.
        assertEquals(1, ((Spanned) title).getSpans(0, title.length(), ImageSpan.class).length);
        int[] pinnedAt = new int[2];
        int[] newerAt = new int[2];
        pinned.getLocationInWindow(pinnedAt);
        AppHost.find(rows, "今天带娃晒太阳").getLocationInWindow(newerAt);
        // The pinned row must end at or above the newer post's top in the window.
        assertTrue(pinnedAt[1] + pinned.getHeight() <= newerAt[1]);
        // The 置顶 row is one line, its title shown whole on screen; a finger on the row opens the post.
        TextView pinnedTitle = pinned.findViewById(R.id.tv_post_title);
        assertEquals(AppHost.shown(pinnedTitle).toString(), pinnedTitle.getHeight(), AppHost.shown(pinnedTitle).height());
        // The row must be less than two title lines plus its padding, so it is a single line.
        assertTrue(pinned.getHeight() + " px", pinned.getHeight() < 2 * pinnedTitle.getLineHeight() + pinned.getPaddingTop() + pinned.getPaddingBottom());
        assertTrue(AppHost.fingerOn(list, pinned));
        Activity opened = host.run(3000);
        assertEquals(detail.getClass(), opened.getClass());
        assertEquals(String.valueOf(post), opened.getIntent().getStringExtra("post_id"));
        opened.finish();

        // The muted writer's new comment there is refused with the stand-in's message.
        ForumData.signIn(host, "13987120002");
        Activity writers = open(host, "yuerbao://bb/forum/post_detail?post_id=" + post, 3000);
        ((EditText) writers.findViewById(R.id.et_middle)).setText("我再问一句");
        writers.findViewById(R.id.tv_send).performClick();
        awaitToast(host, "你已被本圈管理员禁言，暂时不能发帖或评论");
        // The writer's comments on the post stay at one, the floor from before the mute.
        assertEquals(1, ForumData.count("post_comments", c -> lng(c, "uid") == writer && lng(c, "post_id") == post));

        // A plain member: 更多 offers 举报 alone, a floor 回复, 复制 and 举报.
        ForumData.signIn(host, "13987120003");
        Activity members = open(host, "yuerbao://bb/forum/post_detail?post_id=" + post, 3000);
        assertEquals(Collections.singletonList("举报"), moreMenu(host, members));
        assertEquals(Arrays.asList("回复", "复制", "举报", "取消"), floorMenu(host, members, "补充一下是夜里发的"));
    }

    /** Opens the post page's 更多 menu and picks this entry. */
    private static void moreMenuEntry(AppHost host, Activity detail, String entry) {
        // The 更多 popup is opened and the entry tapped by its text in the popup's content view.
        detail.findViewById(R.id.iv_action_more).performClick();
        host.run(300);
        ForumData.tap(shadowOf(host.app).getLatestPopupWindow().getContentView(), entry);
    }

    /** The entries of the post page's 更多 menu, which is closed again. */
    private static List<String> moreMenu(AppHost host, Activity detail) {
        // The entries are read from the popup's visible texts, and the popup is dismissed before
        // returning.
        detail.findViewById(R.id.iv_action_more).performClick();
        host.run(300);
        List<String> entries = AppHost.visibleTexts(shadowOf(host.app).getLatestPopupWindow().getContentView());
        shadowOf(host.app).getLatestPopupWindow().dismiss();
        return entries;
    }

    /** The entries of the long-press menu of the floor with this text, which is closed again. */
    private static List<String> floorMenu(AppHost host, Activity detail, String text) {
        View floor = AppHost.find(detail.getWindow().getDecorView(), text);
        // Climbs from the floor's text to the row that takes long presses, then reads the dialog's
        // visible texts before dismissing it.
        while (!floor.isLongClickable()) {
            floor = (View) floor.getParent();
        }
        floor.performLongClick();
        host.run(300);
        Dialog menu = ShadowDialog.getLatestDialog();
        List<String> entries = AppHost.visibleTexts(menu.getWindow().getDecorView());
        menu.dismiss();
        return entries;
    }

    /** Runs the app until this is the latest toast (the app's answer to the stand-in), at most five seconds. */
    private static void awaitToast(AppHost host, String text) {
        // toastSoon runs the app until that text is the latest toast and returns the toast text it
        // ended on, which must equal the text expected.
        assertEquals(text, host.toastSoon(text));
    }
}
