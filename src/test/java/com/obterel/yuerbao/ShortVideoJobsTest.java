/*
 * Robolectric tests that drive the app's short-video pages: they open each page through its router
 * URL or by tapping, seed an in-memory store through ForumData, and assert on the laid-out views
 * or on the rows the app writes back. Publishing runs through ShortVideoService, whose current
 * draft is static state shared by every test in the JVM, so tests that publish clear it first and
 * wait for it to empty afterwards. The helpers draft, portraitClip and clip write a cover and a
 * clip into the cache dir and register the clip's metadata on the shadow retriever, keyed by path.
 * publishedCopy only works after a publish click, because it waits for the copy that the publish
 * writes. All tests share the backend prepared once in the class setup.
 */
package com.obterel.yuerbao;

import static com.obterel.yuerbao.ForumData.lng;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshNestedScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.minebex.android.hbrouter.HBRouter;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.valsaro.minebex.forum.R;
import com.obterel.yuerbao.main.activity.HomeActivity;
import com.valsaro.minebex.forum.group.activity.ForumAllGroupActivity;
import com.obterel.yuerbao.video.activity.activity.ShortVideoActivityDetailActivity;
import com.obterel.yuerbao.video.detail.activity.ShortVideoCommentDetailActivity;
import com.obterel.yuerbao.video.post.ShortVideoPickVideoActivty;
import com.obterel.yuerbao.video.post.activity.ShortVideoEditActivity;
import com.obterel.yuerbao.video.post.activity.ShortVideoEditCoverActivity;
import com.obterel.yuerbao.video.post.activity.ShortVideoPostDraftsActivity;
import com.valsaro.android.videosdk.trim.VideoTrimActivity;
import com.valsaro.android.videosdk.utils.MediaInfo;
import com.valsaro.android.videosdk.utils.MediaUtils;
import com.obterel.yuerbao.video.detail.activity.ShortVideoDetailActivity;
import com.obterel.yuerbao.video.home.fragment.ShortVideoListFragment;
import com.obterel.yuerbao.video.service.ShortVideoDraft;
import com.obterel.yuerbao.video.service.ShortVideoService;
import com.obterel.yuerbao.video.utils.ShortVideoHelper;
import com.obterel.yuerbao.time.post.helper.PostMomentHelper;
import com.obterel.yuerbao.tool.utils.ToolUtils;

import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.PreferenceUtils;
import com.valsaro.android.utils.ToastUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The short-video jobs: the player page from its route, comments, and publishing through the upload path. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShortVideoJobsTest {

    @BeforeClass
    public static void backend() throws Exception {
        // Runs once, before any AppHost exists, so that every test's data goes to one backend;
        // elsewhere the same call returns an object that turns stored paths into file URLs.
        AppHost.backend();
    }

    @Test
    public void videoDetailRouteShowsTheVideoAndLikesAndCommentsOnIt() throws Exception {
        // Each test builds its own AppHost; host.run(ms) lets the main looper work for about that
        // long and returns the Activity the test then treats as the top page.
        AppHost host = new AppHost();
        long me = ForumData.signIn(host, "13900000201");
        long author = ForumData.user("13900000202");
        long video = ForumData.video(author, "宝宝第一次翻身");
        // The operator marked the author 达人 and the video top.
        ForumData.store().table("users").get(author).addProperty("is_talent", true);
        ForumData.store().table("videos").get(video).addProperty("is_top", true);
        ForumData.store().table("video_comments").insert(ForumData.row("video_id", video, "uid", author, "parent_id", 0,
                "content", "小家伙翻得好有力气", "gmt_create", ForumData.now() - 3600));
        // HBRouter.open returns whether the URL matched a route; the page only appears after
        // host.run drains the looper.
        assertTrue(HBRouter.open(host.app, "yuerbao://yb/video/video_detail?video_id=" + video));
        Activity top = host.run(3000);
        assertEquals(ShortVideoDetailActivity.class, top.getClass());
        assertTrue(ForumData.shows(top, "宝宝第一次翻身"));
        assertTrue(ForumData.shows(top, ForumData.nick(author)));
        // iv_auth follows the author's is_talent flag and tv_top_tag follows the video's is_top
        // flag, both set above; the own-video test expects both GONE without them.
        assertEquals(View.VISIBLE, top.findViewById(R.id.iv_auth).getVisibility());
        assertEquals(View.VISIBLE, top.findViewById(R.id.tv_top_tag).getVisibility());

        // A click on the like count sends the like; await polls the likes table for up to 3000 ms
        // for a row of kind video with this target and uid.
        top.findViewById(R.id.tv_video_like_count).performClick();
        assertTrue(ForumData.await(host, "likes", l -> "video".equals(l.get("kind").getAsString())
                && lng(l, "target") == video && lng(l, "uid") == me, 3000));
        // The count only reads "1" once the server's answer reaches the main thread, hence the
        // short run after the row is seen.
        host.run(300);
        assertEquals("1", ((TextView) top.findViewById(R.id.tv_video_like_count)).getText().toString());

        // tv_video_comment opens the comment input, which has to exist before et_comment can be
        // filled and sent.
        top.findViewById(R.id.tv_video_comment).performClick();
        ((EditText) top.findViewById(R.id.et_comment)).setText("翻得真快");
        top.findViewById(R.id.tv_send_comment).performClick();
        assertTrue(ForumData.await(host, "video_comments", c -> lng(c, "uid") == me && lng(c, "video_id") == video
                && "翻得真快".equals(c.get("content").getAsString()), 3000));
        // The comments list both: each row whole, its avatar, writer and date on one line over the comment; a finger on
        // a row answers its writer.
        assertTrue(AppHost.fingerOn(top, top.findViewById(R.id.tv_video_comment_count)));
        // The finger on the comment count opens the list; 2000 ms lets both comments load before
        // their rows are measured.
        host.run(2000);
        View list = top.findViewById(R.id.ptr_comment_list), row = null;
        // The loop leaves row pointing at the last text's row, the author's own comment, which the
        // tap after the loop answers.
        for (String text : new String[]{"翻得真快", "小家伙翻得好有力气"}) {
            View content = AppHost.find(list, text), nick = (row = AppHost.rowOf(content)).findViewById(R.id.tv_nick);
            // A row shows whole only when its visible rect on screen is as tall as its laid-out
            // height.
            assertEquals(text, row.getHeight(), AppHost.shown(row).height());
            AppHost.assertOneRow(row.getWidth(), row.findViewById(R.id.iv_avatar), nick, row.findViewById(R.id.tv_time));
            // The nick line must end at or above the top of the comment text, which places the
            // comment under the header line.
            assertTrue(text, AppHost.shown(nick).bottom <= AppHost.shown(content).top);
        }
        assertTrue(AppHost.fingerOn(top, row));
        host.run(500);
        // Answering a row puts "@" plus that row's writer into the input hint; the tapped row is
        // the author's, so the hint names the author.
        assertEquals("@" + ForumData.nick(author), ((TextView) top.findViewById(R.id.tv_comment_list_input)).getHint().toString());
    }

    @Test
    public void ownVideoOffersNoFollow() throws Exception {
        AppHost host = new AppHost();
        long me = ForumData.signIn(host, "13900000216");
        long video = ForumData.video(me, "宝宝会爬了");
        // The signed-in user is the author here, so the page must hide the follow button for the
        // viewer's own video.
        assertTrue(HBRouter.open(host.app, "yuerbao://yb/video/video_detail?video_id=" + video));
        Activity top = host.run(3000);
        assertTrue(ForumData.shows(top, "宝宝会爬了"));
        // No is_talent or is_top flag is set on this video, so iv_auth and tv_top_tag stay GONE
        // too.
        assertEquals(View.GONE, top.findViewById(R.id.tv_follow).getVisibility());
        assertEquals(View.GONE, top.findViewById(R.id.iv_auth).getVisibility());
        assertEquals(View.GONE, top.findViewById(R.id.tv_top_tag).getVisibility());
        // No like or comment: neither a hot score nor the rank tag, nor a campaign.
        assertEquals(View.GONE, top.findViewById(R.id.tv_short_video_hot_score).getVisibility());
        assertEquals(View.GONE, top.findViewById(R.id.tv_short_video_rank_tag).getVisibility());
        assertEquals(View.GONE, top.findViewById(R.id.tv_activity_name).getVisibility());
    }

    @Test
    public void videoAuthorShowsItsHotScoreOrItsRankTag() throws Exception {
        AppHost host = new AppHost();
        ForumData.signIn(host, "13900000217");
        // Eleven authors, the heat of whose videos (their likes) falls from 12 to 3 and then 1: the last is not in the top ten.
        long[] videos = new long[11];
        // For i below 10 the inner bound is 12 - i, so video 0 gets 12 likes and video 9 gets 3;
        // video 10 gets 1 and ranks eleventh.
        for (int i = 0; i < 11; i++) {
            videos[i] = ForumData.video(ForumData.user("139000003" + (10 + i)), "第" + i + "个热门视频");
            for (int l = 0; l < (i < 10 ? 12 - i : 1); l++) {
                // Each like has its own uid, 99000 plus its index, so no two like rows come from
                // the same user.
                ForumData.store().table("likes").insert(ForumData.row("kind", "video", "target", videos[i], "uid", 99000 + l));
            }
        }
        assertTrue(HBRouter.open(host.app, "yuerbao://yb/video/video_detail?video_id=" + videos[10]));
        Activity last = host.run(3000);
        // The eleventh video is outside the top ten, so it shows its heat, one like read as "1热度",
        // in place of the rank tag.
        assertEquals("1热度", ((TextView) last.findViewById(R.id.tv_short_video_hot_score)).getText().toString());
        assertEquals(View.VISIBLE, last.findViewById(R.id.tv_short_video_hot_score).getVisibility());
        assertEquals(View.GONE, last.findViewById(R.id.tv_short_video_rank_tag).getVisibility());
        assertTrue(HBRouter.open(host.app, "yuerbao://yb/video/video_detail?video_id=" + videos[0]));
        Activity first = host.run(3000);
        // The most-liked video is in the top ten, so the two views swap: the rank tag shows and
        // the hot score is GONE.
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_short_video_rank_tag).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.tv_short_video_hot_score).getVisibility());
    }

    @Test
    public void commentDetailRouteShowsTheCommentAndRepliesToIt() throws Exception {
        ToastUtils.cancelToast(); // the toast is kept across applications; start with a fresh one
        AppHost host = new AppHost();
        long me = ForumData.signIn(host, "13900000203");
        long author = ForumData.user("13900000204");
        long video = ForumData.video(author, "学走路");
        // The comment's id is read back from the inserted row so the route can address it.
        long comment = ForumData.store().table("video_comments").insert(ForumData.row("video_id", video, "uid", author,
                "parent_id", 0, "content", "走得真稳", "gmt_create", ForumData.now())).get("id").getAsLong();
        // A baby of the author born ten days before now; its age shows on the comment page as
        // "10天".
        long baby = ForumData.store().table("babies").insert(ForumData.row("owner", author, "baby_name", "小米",
                "birthday", ForumData.now() - 10 * ToolFixture.DAY, "gmt_create", ForumData.now())).get("id").getAsLong();
        // The author's membership row ties the baby to the comment's writer; without it the page
        // would have no baby age to show.
        ForumData.store().table("baby_members").insert(ForumData.row("uid", author, "bid", baby, "relation", 2, "is_manager", true));
        assertTrue(HBRouter.open(host.app, "yuerbao://yb/video/comment_detail?comment_id=" + comment));
        Activity top = host.run(3000);
        assertEquals(ShortVideoCommentDetailActivity.class, top.getClass());
        assertTrue(ForumData.shows(top, "走得真稳"));
        assertEquals("10天", ((TextView) top.findViewById(R.id.baby_age)).getText().toString());

        // Whitespace sends nothing.
        ((EditText) top.findViewById(R.id.et_comment_edit)).setText("  ");
        top.findViewById(R.id.btn_send).performClick();
        // Two spaces count as empty: no row is written and the prompt toast appears instead.
        assertEquals("请输入您的回复消息", ShadowToast.getTextOfLatestToast());

        ((EditText) top.findViewById(R.id.et_comment_edit)).setText("谢谢夸奖");
        top.findViewById(R.id.btn_send).performClick();
        // The reply must carry the comment as parent_id and the comment's video_id, so it nests
        // under that comment.
        assertTrue(ForumData.await(host, "video_comments", c -> lng(c, "uid") == me && lng(c, "parent_id") == comment
                && lng(c, "video_id") == video && "谢谢夸奖".equals(c.get("content").getAsString()), 3000));
    }

    /** A draft of a 5 s clip with its cover, as the edit page hands it to the upload service. */
    private static ShortVideoDraft draft(AppHost host, String desc) throws Exception {
        // The file names are fixed, so every call in a test overwrites the same cover and clip;
        // clip() reuses them through this helper.
        File dir = host.app.getCacheDir();
        File cover = new File(dir, "cover.jpg");
        File clip = new File(dir, "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(cover)) {
            // A 16×16 bitmap compressed to JPEG gives the cover file real, non-empty image bytes.
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A few bytes are enough for the clip file to exist with a non-zero length; its duration
        // and size come from the metadata registered next, not from these bytes.
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm'});
        // What the platform's retriever would read from a real clip: the upload path checks size and length.
        portraitClip(clip.getPath());
        // The draft's width, height and duration agree with the registered metadata: 720, 1280 and
        // 5 s against a duration key of "5000" ms.
        ShortVideoDraft draft = new ShortVideoDraft();
        draft.localCoverImg = cover.getPath();
        draft.localVideoUrl = clip.getPath();
        draft.desc = desc;
        draft.width = 720;
        draft.height = 1280;
        draft.duration = 5;
        draft.keepSource = true;
        return draft;
    }

    /** A 5 s 720×1280 clip at this path, as the platform's retriever would read it. */
    private static DataSource portraitClip(String path) {
        // Metadata on the shadow retriever is keyed by data source, so any retriever later pointed
        // at this path reads these values.
        DataSource source = DataSource.toDataSource(path);
        // Retriever durations are in milliseconds: "5000" is the 5 s that drafts store as duration
        // 5.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        // The source is returned so callers can hang frames on the same clip.
        return source;
    }

    /** The copy that the publish makes, as the platform's retriever would read it, with its cover frame at 0.1 s. */
    private static void publishedCopy() throws Exception {
        // The copy appears only after the publish works in the background, so this polls up to 50
        // times at 100 ms, about 5 s in all.
        File copy = null;
        for (int i = 0; i < 50 && copy == null; i++) {
            Thread.sleep(100);
            // listFiles returns null when the output dir doesn't exist yet; null and an empty
            // array both mean the copy is not there yet, and the first match is taken.
            File[] made = new File(MediaUtils.getShortVideoOutputDir()).listFiles((dir, name) -> name.endsWith("_.mp4"));
            copy = made == null || made.length == 0 ? null : made[0];
        }
        // Retriever frame times are in microseconds, so 100_000 is the 0.1 s cover frame; the
        // 72×128 bitmap keeps the clip's 720×1280 portrait ratio.
        ShadowMediaMetadataRetriever.addFrame(portraitClip(copy.getPath()), 100_000L, Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void serviceWithoutADraftDoesNothing() throws Exception {
        AppHost host = new AppHost();
        long me = ForumData.signIn(host, "13900000206");
        // The static draft can be left over from an earlier test; setting it to null is what gives
        // the service nothing to upload.
        ShortVideoService.setCurrentDraft(null);
        // The service is created and started by hand with flags 0 and start id 1, as Android would
        // start it.
        Robolectric.buildService(ShortVideoService.class, new Intent(host.app, ShortVideoService.class)).create().startCommand(0, 1);
        host.run(1500);
        // No video row for the user after 1500 ms shows that the service started without a draft
        // and uploaded nothing.
        assertEquals(0, ForumData.count("videos", v -> lng(v, "uid") == me));
    }

    /** An online campaign with this name and text, and a video by the user with this phone posted into it; the video's id. */
    private static long campaignVideo(String name, String describe, String phone, String desc) throws Exception {
        // The campaign is marked online; its id comes from the inserted row.
        long campaign = ForumData.store().table("video_activities").insert(ForumData.row("activity_name", name,
                "describe", describe, "activity_time", "6月1日-6月30日", "is_online", true)).get("id").getAsLong();
        long video = ForumData.video(ForumData.user(phone), desc);
        // Posting into the campaign means setting activity_id on the video row; callers get the
        // campaign back by reading that field.
        ForumData.store().table("videos").get(video).addProperty("activity_id", campaign);
        return video;
    }

    @Test
    public void videoCampaignRouteShowsTheCampaignAndItsVideos() throws Exception {
        AppHost host = new AppHost();
        long me = ForumData.signIn(host, "13900000207");
        long liked = campaignVideo("宝宝的第一步", "拍下宝宝学走路的瞬间", "13900000208", "扶着沙发走了三步");
        // campaignVideo returns only the video, so the campaign's id is read back from its
        // activity_id.
        long campaign = lng(ForumData.store().table("videos").get(liked), "activity_id");
        // My like on the first video gives it the most heat, so it leads the 热门 list.
        ForumData.store().table("likes").insert(ForumData.row("kind", "video", "target", liked, "uid", me, "gmt_create", ForumData.now()));
        // A second, newer video from the same author joins the campaign, so it leads 最新; with a
        // single author the page reads "1人参与".
        ForumData.store().table("videos").get(ForumData.video(ForumData.user("13900000208"), "自己站起来了")).addProperty("activity_id", campaign);
        assertTrue(HBRouter.open(host.app, "yuerbao://yb/video/activity_detail?video_activity_id=" + campaign));
        Activity top = host.run(3000);
        assertEquals(ShortVideoActivityDetailActivity.class, top.getClass());
        assertTrue(ForumData.shows(top, "宝宝的第一步"));
        assertTrue(ForumData.shows(top, "1人参与"));
        assertTrue(ForumData.shows(top, "扶着沙发走了三步"));
        // Its scroll view reads the header (name, date, text, 参与 count) above the tabs; scrolled down, a card shows whole
        // and a finger on it opens its video.
        NestedScrollView scroll = ((PullToRefreshNestedScrollView) top.findViewById(R.id.ptr_scrollview)).getRefreshableView();
        // y holds the bottom of the view checked before; each next view must start at or below it
        // and be inside the scroll view's child, which gives the order name, date, text, join
        // count, tabs.
        int y = 0;
        for (int id : new int[]{R.id.tv_activity_name, R.id.tv_activity_date, R.id.tv_activity_desc, R.id.tv_activity_join, R.id.tabs}) {
            Rect at = AppHost.shown(top.findViewById(id));
            assertTrue(at + " under " + y, at.top >= y && scroll.getChildCount() > 0 && scroll.getChildAt(0).findViewById(id) != null);
            y = at.bottom;
        }
        // Both tabs draw their icons, the current one's apart from the other's; a finger on a tab shows its list: 最新 the
        // newest video first, 热门 the liked one.
        SmartTabLayout tabs = top.findViewById(R.id.tabs);
        // Four colours: index tab*2 holds the selected tab's icon while tab is current, tab*2 + 1
        // the other tab's; tab 1 fills 2 and 3, tab 0 fills 0 and 1.
        int[] colours = new int[4];
        // Tab 1 is visited first so that each tap really changes the selection, which starts on
        // tab 0.
        for (int tab : new int[]{1, 0}) {
            assertTrue(AppHost.fingerOn(top, tabs.getTabAt(tab)));
            host.run(1500);
            for (int i = 0; i < 2; i++) {
                TextView shown = (TextView) tabs.getTabAt(i);
                // A compound drawable's bounds start at its own origin, so the pixel is taken at
                // the left padding plus the icon's centre and at the view's mid height.
                Rect icon = shown.getCompoundDrawables()[0].getBounds();
                Bitmap drawn = Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), Bitmap.Config.ARGB_8888);
                shown.draw(new Canvas(drawn));
                // An empty bounds rect means the icon would draw nothing.
                assertFalse(tab + " " + i + " " + icon, icon.isEmpty());
                colours[tab * 2 + (i == tab ? 0 : 1)] = drawn.getPixel(shown.getPaddingLeft() + icon.centerX(), shown.getHeight() / 2);
            }
            // The tapped tab must also move the pager to the same item.
            assertEquals(tab, ((ViewPager) top.findViewById(R.id.viewpager)).getCurrentItem());
            View first = null;
            for (Fragment page : ((FragmentActivity) top).getSupportFragmentManager().getFragments()) {
                // Each list fragment carries its tab in the activity_tab argument; tab 0 must list
                // the liked video first and tab 1 the newer one.
                if (page instanceof ShortVideoListFragment && page.getArguments().getInt("activity_tab") == tab) {
                    first = AppHost.find(page.getView(), tab == 0 ? "扶着沙发走了三步" : "自己站起来了");
                }
            }
            // Adapter position 0 of the row's RecyclerView is the first item of that list.
            assertEquals(0, ((RecyclerView) AppHost.rowOf(first).getParent()).getChildAdapterPosition(AppHost.rowOf(first)));
        }
        // The selected colours match across the two tabs, as do the unselected ones, and the two
        // differ, so selection changes the icon.
        assertTrue(Arrays.toString(colours), colours[0] == colours[2] && colours[1] == colours[3] && colours[0] != colours[1]);
        // Scrolling by the content's full height reaches the bottom, since scrollTo clamps to the
        // scroll range, which brings the pager's cards into view.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        host.run(500);
        View card = AppHost.rowOf(AppHost.find(top.findViewById(R.id.viewpager), "扶着沙发走了三步"));
        // The card shows whole when its visible height equals its height.
        assertEquals(card.getHeight(), AppHost.shown(card).height());
        assertTrue(AppHost.fingerOn(top, card));
        // The finger on the card opens the video's detail page.
        assertEquals(ShortVideoDetailActivity.class, host.run(2000).getClass());
    }

    @Test
    public void videoHomeLeadsWithAnOnlineCampaignAndACampaignVideosDetailOpensIt() throws Exception {
        AppHost host = new AppHost();
        ForumData.signIn(host, "13900000218");
        long video = campaignVideo("宝宝的第一首歌", "跟着唱一唱", "13900000219", "跟着唱小星星");
        // The home opens on its video tab with the online campaign leading it; the campaign's name
        // is tapped after 4000 ms of loading.
        assertTrue(HBRouter.open(host.app, "yuerbao://yb/video/home"));
        ForumData.tap(host.run(4000), "宝宝的第一首歌");
        Activity page = host.run(3000);
        assertEquals(ShortVideoActivityDetailActivity.class, page.getClass());
        assertTrue(ForumData.shows(page, "跟着唱一唱"));

        // The campaign video's detail names the campaign in tv_activity_name.
        assertTrue(HBRouter.open(host.app, "yuerbao://yb/video/video_detail?video_id=" + video));
        Activity detail = host.run(3000);
        assertEquals("宝宝的第一首歌", ((TextView) detail.findViewById(R.id.tv_activity_name)).getText().toString());
        detail.findViewById(R.id.tv_activity_name).performClick();
        Activity opened = host.run(3000);
        assertEquals(ShortVideoActivityDetailActivity.class, opened.getClass());
        // The click opens a fresh campaign page, not the one opened before.
        assertTrue(opened != page && ForumData.shows(opened, "跟着唱一唱"));
    }

    @Test
    public void campaignPageGivenAnotherCampaignShowsThatOne() throws Exception {
        AppHost host = new AppHost();
        ForumData.signIn(host, "13900000228");
        // Both campaigns take a video by the same user; each campaign's id is read back from its
        // video's activity_id.
        long first = lng(ForumData.store().table("videos").get(campaignVideo("宝宝的第一次游泳", "水里扑腾", "13900000229", "游起来了")), "activity_id");
        long second = lng(ForumData.store().table("videos").get(campaignVideo("宝宝的第一次画画", "小手涂鸦", "13900000229", "画了个太阳")), "activity_id");
        // The page is built directly with the first campaign's id; setup() takes it through
        // create, start and resume.
        ActivityController<ShortVideoActivityDetailActivity> page = Robolectric.buildActivity(ShortVideoActivityDetailActivity.class,
                new Intent(host.app, ShortVideoActivityDetailActivity.class).putExtra("video_activity_id", first)).setup();
        host.run(3000);
        assertTrue(ForumData.shows(page.get(), "宝宝的第一次游泳"));
        // The running page is handed the other campaign (as a notice or a link opens it again): it shows that one.
        page.newIntent(new Intent(host.app, ShortVideoActivityDetailActivity.class).putExtra("video_activity_id", second));
        host.run(3000);
        assertTrue(ForumData.shows(page.get(), "宝宝的第一次画画"));
        // The first campaign's name must be gone, so the page replaced its content rather than
        // adding to it.
        assertFalse(ForumData.shows(page.get(), "宝宝的第一次游泳"));
        // A page built by the controller is destroyed by the test itself.
        page.destroy();
    }

    @Test
    public void followTabOfAUserWhoFollowsNobodyRecommendsPeopleWithVideos() throws Exception {
        AppHost host = new AppHost();
        long me = ForumData.signIn(host, "13900000220");
        // Neither author is followed by the signed-in user, so the follow tab falls back to
        // recommending people with videos.
        long author = ForumData.user("13900000221"), other = ForumData.user("13900000226");
        ForumData.video(author, "第一次自己吃饭");
        ForumData.video(other, "第一次自己穿鞋");
        ForumData.video(other, "第一次自己刷牙");
        assertTrue(HBRouter.open(host.app, "yuerbao://yb/video/home"));
        Activity home = host.run(4000);
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(0, false);
        host.run(2000);
        // Each person's row, brought to the list's top, shows whole: the avatar, the name, then 关注 at its own size at the
        // line's end, reading on its button; the covers under that line.
        RecyclerView list = ((PullToRefreshRecyclerView) listPage(home, 2).findViewById(R.id.prt_recycler)).getRefreshableView();
        View row = null;
        for (long who : new long[]{other, author}) {
            // Scrolling by the row's top brings that row to the top of the list.
            list.scrollBy(0, AppHost.rowOf(AppHost.find(list, ForumData.nick(who))).getTop());
            host.run(300);
            // The loop ends on the author's row, whose follow button is tapped after it.
            View name = AppHost.find(list, ForumData.nick(who)), follow = (row = AppHost.rowOf(name)).findViewById(R.id.btn_follow);
            assertEquals(row.getHeight(), AppHost.shown(row).height());
            AppHost.assertOneRow(row.getWidth(), row.findViewById(R.id.iv_avatar), name, follow);
            // The follow button keeps its own small size, narrower than a quarter of the row, and
            // ends at most 15dp from the row's right edge.
            assertTrue(AppHost.shown(follow).toString(), follow.getWidth() < row.getWidth() / 4 && AppHost.shown(row).right - AppHost.shown(follow).right <= AndroidUtils.dp2px(15));
            // The button's line ends above the row's covers.
            assertTrue(AppHost.shown(follow).bottom <= AppHost.shown(row.findViewById(R.id.three_img_view)).top);
            AppHost.assertReadsInWindow((TextView) follow);
        }
        assertTrue(AppHost.fingerOn(home, row.findViewById(R.id.btn_follow)));
        // The follow row must have me as uid and the author as followed, the person whose button
        // was tapped.
        assertTrue(ForumData.await(host, "follows", f -> lng(f, "uid") == me && lng(f, "followed") == author, 3000));
    }

    @Test
    public void joiningAVideoCampaignPublishesThePickedClipIntoIt() throws Exception {
        AppHost host = new AppHost();
        ToolFixture.signInWithBaby(host);
        // The draft is cleared so that only this publish sets it.
        ShortVideoService.setCurrentDraft(null);
        long campaign = ForumData.store().table("video_activities").insert(ForumData.row("activity_name", "宝宝的第一口饭",
                "describe", "记录第一次吃辅食", "activity_time", "6月1日-6月30日", "is_online", true)).get("id").getAsLong();
        assertTrue(HBRouter.open(host.app, "yuerbao://yb/video/activity_detail?video_activity_id=" + campaign));
        Activity page = host.run(3000);
        // tv_video_post starts the picker for a result, which the test then answers in its place.
        page.findViewById(R.id.tv_video_post).performClick();
        host.run(2000);
        // The picker and then the trim page (whose player needs a surface Robolectric lacks) hand back the clip.
        MediaInfo info = clip(host);
        // The next started-for-result intent is consumed, so the following call returns the trim
        // page's.
        Intent pick = org.robolectric.Shadows.shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(ShortVideoPickVideoActivty.class.getName(), pick.getComponent().getClassName());
        // The picker returns the clip's path under the OutputPath extra.
        org.robolectric.Shadows.shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("com.valsaro.android.OutputPath", info.path));
        Intent trim = org.robolectric.Shadows.shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(VideoTrimActivity.class, host.run(1000).getClass());
        // The trim page returns the MediaInfo under media_info, after which the edit page opens on
        // the campaign.
        org.robolectric.Shadows.shadowOf(page).receiveResult(trim, Activity.RESULT_OK, new Intent().putExtra("media_info", info));
        Activity edit = host.run(2000);
        assertEquals(ShortVideoEditActivity.class, edit.getClass());
        assertTrue(ForumData.shows(edit, "宝宝的第一口饭"));
        // The 同步到宝宝记录 mark draws one image unselected and another once a finger selects it (the one baby).
        ImageView sync = edit.findViewById(R.id.v_sync_to_moment);
        // getCurrent() gives the drawable of the mark's present state, so its pixel at 12,12 can
        // be compared after selection.
        int unselected = ((BitmapDrawable) sync.getDrawable().getCurrent()).getBitmap().getPixel(12, 12);
        assertTrue(AppHost.fingerOn(edit, sync));
        host.run(300);
        assertTrue(sync.isSelected());
        assertNotEquals(unselected, ((BitmapDrawable) sync.getDrawable().getCurrent()).getBitmap().getPixel(12, 12));
        // The campaign's close draws its image and drops the campaign; the campaign page (the web) picks it again.
        ImageView close = edit.findViewById(R.id.iv_video_activity_close);
        // Tapping the close image drops the campaign from the edit page.
        AppHost.tapImage(edit, close);
        host.run(300);
        assertFalse(close.isShown() || ForumData.shows(edit, "宝宝的第一口饭"));
        // The campaign's name opens the campaign page for a result.
        assertTrue(AppHost.fingerOn(edit, edit.findViewById(R.id.tv_video_activity_name)));
        Activity web = host.run(500);
        // The page answers with the campaign id as a string, the form the draft's activityId also
        // takes.
        org.robolectric.Shadows.shadowOf(edit).receiveResult(web.getIntent(), Activity.RESULT_OK,
                new Intent().putExtra("activity_id", String.valueOf(campaign)).putExtra("activity_name", "宝宝的第一口饭"));
        web.finish();
        // With the web page finished, the edit page is on top again and shows the campaign.
        assertEquals(edit, host.run(500));
        assertTrue(close.isShown() && ForumData.shows(edit, "宝宝的第一口饭"));
        ((EditText) edit.findViewById(R.id.et_video_desc_float)).setText("第一口米糊");

        // Clearing the started services makes the next one read the publish's own service intent.
        org.robolectric.Shadows.shadowOf(host.app).clearStartedServices();
        edit.findViewById(R.id.btn_publish_video).performClick();
        // The copy's frame has to be registered while the publish is still waiting for it.
        publishedCopy();
        host.run(2000);
        // The draft handed to the service carries the campaign's id as its activityId.
        assertEquals(String.valueOf(campaign), ShortVideoService.getCurrentDraft().activityId);

        // Once uploaded, the campaign page offers the video beside its cover, and 查看视频 opens it with its text.
        Robolectric.buildService(ShortVideoService.class, org.robolectric.Shadows.shadowOf(host.app).getNextStartedService()).create().startCommand(0, 1);
        // The upload stores a video tied to the campaign, seen within 8000 ms.
        assertTrue(ForumData.await(host, "videos", v -> lng(v, "activity_id") == campaign, 8000));
        View watch = page.findViewById(R.id.ll_post_video_state);
        // Up to 50 runs of 100 ms until the state row is shown with a height.
        for (int i = 0; i < 50 && !(watch.isShown() && watch.getHeight() > 0); i++) {
            host.run(100); // the upload's answer comes after the stand-in stores the row
        }
        assertTrue(watch.isShown() && watch.getHeight() > 0);
        watch.performClick();
        Activity detail = host.run(2000);
        assertEquals(ShortVideoDetailActivity.class, detail.getClass());
        assertTrue(ForumData.shows(detail, "第一口米糊"));
        // Synced to the baby's record: the baby's 时光 shows the video.
        assertTrue(HBRouter.open(host.app, "yuerbao://yb/tool/index"));
        Activity time = host.run(3000);
        assertTrue(AppHost.visibleTexts(time).toString(), AppHost.visibleTexts(time).contains("第一口米糊"));
    }

    /** The video tab's page of this list type (0 热门, 2 关注). */
    private static View listPage(Activity home, int type) {
        // The video tab's lists are child fragments of a top-level fragment, so each top-level
        // fragment's child manager is searched.
        for (Fragment tab : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                // The first list fragment whose page_type matches wins; null comes back when none
                // matches.
                if (page instanceof ShortVideoListFragment && page.getArguments().getInt("page_type") == type) {
                    return page.getView();
                }
            }
        }
        return null;
    }

    /** The list position of the video with this text on the video tab's 热门 page (list type 0). */
    private static int hotPosition(Activity home, String text) {
        // find locates the text and rowOf climbs to its item in the list.
        View item = AppHost.rowOf(AppHost.find(listPage(home, 0), text));
        // Adapter positions count from the list's start, so a smaller position comes earlier.
        return ((RecyclerView) item.getParent()).getChildAdapterPosition(item);
    }

    @Test
    public void videoTabOfHomeListsTheFeedAndATappedVideoOpensItsDetail() throws Exception {
        AppHost host = new AppHost();
        ForumData.signIn(host, "13900000209");
        long author = ForumData.user("13900000210");
        long commented = ForumData.video(author, "荡秋千笑出声");
        // The comment gives this video more heat than the newer one.
        ForumData.store().table("video_comments").insert(ForumData.row("video_id", commented, "uid", author, "parent_id", 0,
                "content", "笑得真甜", "gmt_create", ForumData.now()));
        ForumData.video(author, "第一次坐秋千");
        // The operator's 排行榜 button.
        ForumData.store().table("config").insert(ForumData.row("module", "app", "key", "video_target_url", "value", "yuerbao://bb/forum/groups"));
        assertTrue(HBRouter.open(host.app, "yuerbao://yb/video/home"));
        Activity top = host.run(4000);
        assertEquals(HomeActivity.class, top.getClass());
        assertTrue(ForumData.shows(top, "第一次坐秋千"));
        // 热门, the page shown, lists by heat: the commented video before the newer one.
        assertTrue(hotPosition(top, "荡秋千笑出声") < hotPosition(top, "第一次坐秋千"));

        ForumData.tap(top, "第一次坐秋千");
        Activity detail = host.run(2000);
        assertEquals(ShortVideoDetailActivity.class, detail.getClass());
        assertTrue(ForumData.shows(detail, "第一次坐秋千"));
        // Finishing the detail brings the home back so its 排行榜 button can be clicked.
        detail.finish();
        host.run(500);
        top.findViewById(R.id.tv_video_rank).performClick();
        assertEquals(ForumAllGroupActivity.class, host.run(2000).getClass());
    }

    @Test
    public void anUnfinishedUploadShowsOnTheVideoTabAndRestartsFromTheUploadList() throws Exception {
        AppHost host = new AppHost();
        long me = ForumData.signIn(host, "13900000211");
        // An upload cut off in an earlier run of the app, as the service saves it.
        ShortVideoDraft draft = draft(host, "荡秋千咯");
        // The draft is cleared and only the saved cache records the upload, as after the app was
        // killed mid-upload.
        ShortVideoService.setCurrentDraft(null);
        ShortVideoHelper.saveUploadCache(draft);
        assertTrue(HBRouter.open(host.app, "yuerbao://yb/video/home"));
        Activity home = host.run(3000);
        // The banner text comes from the app's resources, the same string the page uses.
        String failed = home.getString(R.string.video_upload_fail);
        assertTrue(ForumData.shows(home, failed));

        ForumData.tap(home, failed);
        Activity drafts = host.run(500);
        assertEquals(ShortVideoPostDraftsActivity.class, drafts.getClass());
        assertTrue(ForumData.shows(drafts, "上传失败"));
        // Its delete shows and asks first (dismissed here: the upload is restarted).
        AppHost.tapImage(drafts, drafts.findViewById(R.id.iv_post_item_del));
        host.run(300);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotNull(AppHost.find(ask.getWindow().getDecorView(), "确定要删除么？"));
        // Dismissing leaves the draft in place for the restart.
        ask.dismiss();
        org.robolectric.Shadows.shadowOf(host.app).clearStartedServices();
        // Selecting the menu item with id 1 restarts the upload, which starts the service checked
        // next.
        drafts.onOptionsItemSelected(new RoboMenuItem(1));
        // The restart starts the upload service, which Android then runs.
        Intent upload = org.robolectric.Shadows.shadowOf(host.app).getNextStartedService();
        assertEquals(ShortVideoService.class.getName(), upload.getComponent().getClassName());
        Robolectric.buildService(ShortVideoService.class, upload).create().startCommand(0, 1);
        // The restarted upload stores the video with the draft's text.
        assertTrue(ForumData.await(host, "videos", v -> lng(v, "uid") == me && "荡秋千咯".equals(v.get("desc").getAsString()), 8000));
        // The service's last events reach the main thread in this test: EventBus's main poster, shared by the tests of
        // this JVM, stays stuck on a message that the next test's fresh looper drops.
        for (int i = 0; i < 50 && ShortVideoService.getCurrentDraft() != null; i++) {
            host.run(100);
        }
        host.run(200);
        // The video tab's banner opens the uploaded video.
        drafts.finish();
        host.run(300);
        // The banner now opens the uploaded video.
        home.findViewById(R.id.fl_avatar_container).performClick();
        Activity detail = host.run(2000);
        assertEquals(ShortVideoDetailActivity.class, detail.getClass());
        assertTrue(ForumData.shows(detail, "荡秋千咯"));
    }

    @Test
    public void aVideoPostedFromTheAlbumIsMarkedPostedInTheAlbumPicker() throws Exception {
        AppHost host = new AppHost();
        long baby = ToolFixture.signInWithBaby(host);
        // The signed-in user is the baby's owner; the moments are written as theirs.
        long me = lng(ForumData.store().table("babies").get(baby), "owner");
        long[] moments = new long[2];
        // Two moments: index 0 recorded now, index 1 recorded a little earlier, so index 0 is the
        // newer.
        for (int i = 0; i < 2; i++) {
            JsonObject m = ForumData.row("bid", baby, "uid", me, "gmt_record", ForumData.now() - i * 60, "gmt_create", ForumData.now());
            m.add("video_info", ForumData.row("thumb_url", "", "duration", 5));
            moments[i] = lng(ForumData.store().table("moments").insert(m), "id");
        }
        // The newer moment's video is posted with 同步到宝宝记录, as the edit page hands it to the upload service: it keeps its moment.
        ShortVideoDraft draft = draft(host, "第一次游泳");
        // timeVideoId ties the upload to moment 0, syncToMoment 1 and bid to the baby, as the edit
        // page sets them when 同步到宝宝记录 is on.
        draft.timeVideoId = moments[0];
        draft.syncToMoment = 1;
        draft.bid = baby;
        // The draft is set directly and the service started with a bare intent, so the service
        // reads the static draft.
        ShortVideoService.setCurrentDraft(draft);
        Robolectric.buildService(ShortVideoService.class, new Intent(host.app, ShortVideoService.class)).create().startCommand(0, 1);
        // The stored video keeps the moment's id in time_video_id.
        assertTrue(ForumData.await(host, "videos", v -> lng(v, "time_video_id") == moments[0], 8000));
        // Waiting for the draft to clear lets the service finish before the next upload starts.
        for (int i = 0; i < 50 && ShortVideoService.getCurrentDraft() != null; i++) {
            host.run(100);
        }
        // An older moment recorded with 同步到小视频, as the trim page hands its clip to the moment editor.
        MediaInfo info = clip(host);
        // dateTaken is in milliseconds, so minus 600_000 puts the new clip ten minutes back, older
        // than both seeded moments.
        info.dateTaken -= 600_000;
        Bundle extras = new Bundle();
        // ToolUtils.createVideoMoment builds the moment item that the publish_photo route reads
        // from its extras.
        extras.putParcelable("post_moment_item", ToolUtils.createVideoMoment(info, null));
        assertTrue(HBRouter.open(host.app, "yuerbao://yb/tool/publish_photo", extras));
        Activity edit = host.run(2000);
        ((CheckBox) edit.findViewById(R.id.cb_moment_edit_sync_video)).setChecked(true);
        AppHost.tapInBar(edit, "发布");
        // The new moment's video is expected to carry a time_video_id above the older seeded
        // moment's.
        assertTrue(ForumData.await(host, "videos", v -> lng(v, "time_video_id") > moments[1], 10000));
        assertTrue(HBRouter.open(host.app, "yuerbao://yb/video/home"));
        // 发布 on the video home opens the picker.
        ForumData.tap(host.run(3000), "发布");
        Activity picker = host.run(2000);
        ((ViewPager) picker.findViewById(R.id.view_pager)).setCurrentItem(2);
        host.run(2000);
        // The 宝宝记录 page lists the videos, newest first; the posted ones carry the mark.
        List<Integer> marks = new ArrayList<>();
        syncMarks(picker.getWindow().getDecorView(), marks);
        // Newest first: moment 0 (posted, VISIBLE), moment 1 (not posted, GONE), then the new
        // moment recorded ten minutes back (posted, VISIBLE).
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE, View.VISIBLE), marks);
    }

    /** The visibility of each album cell's posted mark (has_sync) under view, in order. */
    private static void syncMarks(View view, List<Integer> out) {
        // A depth-first walk in child order: a mark is recorded and its own children are not
        // searched.
        if (view.getId() == R.id.iv_item_album_sync) {
            out.add(view.getVisibility());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                syncMarks(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** A 5 s portrait clip of a draft, as the picker describes it. */
    private static MediaInfo clip(AppHost host) throws Exception {
        MediaInfo info = new MediaInfo();
        // Only the clip's path is taken from draft(); calling it also writes the files and
        // registers the clip's metadata.
        info.path = draft(host, "").localVideoUrl;
        // The same 720×1280 size and 5000 ms length as the registered metadata.
        info.width = 720;
        info.height = 1280;
        info.duration = 5000;
        // dateTaken is now, in milliseconds; the album test moves it earlier.
        info.dateTaken = System.currentTimeMillis();
        info.latitude = 31.2;
        info.longitude = 121.5;
        return info;
    }

    @Test
    public void editRoutePublishesTheClipWithTheDescription() throws Exception {
        AppHost host = new AppHost();
        long me = ForumData.signIn(host, "13900000212");
        ShortVideoService.setCurrentDraft(null);
        // The clip the picker hands over.
        MediaInfo info = clip(host);
        Bundle extras = new Bundle();
        extras.putParcelable("media_info", info);
        // The clip goes to the edit route as a Parcelable in the router's extras.
        assertTrue(HBRouter.open(host.app, "yuerbao://yb/video/edit", extras));
        Activity top = host.run(2000);
        assertEquals(ShortVideoEditActivity.class, top.getClass());
        // Opened from the picker the button reads publish; opened from 时光 it reads 完成编辑.
        assertEquals(top.getString(R.string.publish), ((TextView) top.findViewById(R.id.btn_publish_video)).getText().toString());

        // What is typed in the floating editor is the description the draft takes.
        ((EditText) top.findViewById(R.id.et_video_desc_float)).setText("第一次吃西瓜");
        // The floating editor's text is copied into et_video_desc, the field the draft's
        // description comes from.
        assertEquals("第一次吃西瓜", ((TextView) top.findViewById(R.id.et_video_desc)).getText().toString());

        // 配乐 picks a stored music and closes with 完成, again with back, then (a music would need FFmpeg) picks 无音乐:
        // each close leaves the page's views where they were.
        ForumData.store().putFile("music/1397407.mp3", new byte[4096], "audio/mpeg");
        ForumData.store().table("musics").insert(ForumData.row("title", "小星星", "url", "music/1397407.mp3", "list_id", "01"));
        int[] views = {R.id.rl_publish_behind, R.id.iv_back, R.id.iv_edit_music, R.id.btn_publish_video};
        // Every round below must leave these four views where they are now.
        List<Rect> places = places(top, views);
        // These places on the test screen: the preview area 320×470, back at the top left, music
        // below it at the right, publish across the bottom.
        assertEquals(Arrays.asList(new Rect(0, 0, 320, 470), new Rect(0, 0, 44, 44), new Rect(276, 44, 320, 88),
                new Rect(15, 411, 305, 455)), places);
        // Round 0 picks 小星星 and closes with 完成, round 1 picks it and closes with back, round 2
        // picks 无音乐 and closes with 完成.
        for (int round = 0; round < 3; round++) {
            assertTrue(AppHost.fingerOn(top, top.findViewById(R.id.iv_edit_music)));
            host.run(1500);
            Dialog chooser = ShadowDialog.getLatestDialog();
            // The chooser draws its own background (the page shows through the undimmed window otherwise): its texts,
            // and the music's number until it is picked, read on it.
            for (String text : Arrays.asList("完成", "无音乐", "更多音乐", "小星星", "01").subList(0, round == 0 ? 5 : 4)) {
                AppHost.assertReadsInWindow((TextView) AppHost.find(chooser.getWindow().getDecorView(), text));
            }
            // Rounds 0 and 1 pick the stored music, round 2 picks no music.
            assertTrue(AppHost.fingerOn(chooser, AppHost.find(chooser.getWindow().getDecorView(), round < 2 ? "小星星" : "无音乐")));
            host.run(1500);
            if (round == 1) {
                chooser.onBackPressed();
            } else {
                assertTrue(AppHost.fingerOn(chooser, AppHost.find(chooser.getWindow().getDecorView(), "完成")));
            }
            host.run(500);
            // The page's views are where they were before the chooser opened.
            assertEquals(places, places(top, views));
        }
        // 返回 and 配乐 draw their images; 返回 asks before leaving the edit, and 取消 stays.
        assertNotNull(((ImageView) top.findViewById(R.id.iv_edit_music)).getDrawable());
        // The back image must draw, and tapping it asks before leaving.
        AppHost.tapImage(top, top.findViewById(R.id.iv_back));
        host.run(500);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotNull(AppHost.find(ask.getWindow().getDecorView(), "视频编辑后没有保存，是否放弃编辑？"));
        assertTrue(AppHost.fingerOn(ask, AppHost.find(ask.getWindow().getDecorView(), "取消")));
        host.run(500);
        // 取消 closes the dialog and leaves the edit page running.
        assertFalse(ask.isShowing() || top.isFinishing());

        // Publishing hands the clip (the FFmpeg stand-in copies a clip that needs no re-encoding) to the upload service.
        org.robolectric.Shadows.shadowOf(host.app).clearStartedServices();
        // The click copies the clip and hands the draft to the service.
        top.findViewById(R.id.btn_publish_video).performClick();
        // The cover is the frame at 0.1 s of the copy that the publish makes.
        publishedCopy();
        host.run(2000);
        // The service intent was recorded but has not run yet.
        Intent upload = org.robolectric.Shadows.shadowOf(host.app).getNextStartedService();
        assertEquals(ShortVideoService.class.getName(), upload.getComponent().getClassName());
        ShortVideoDraft draft = ShortVideoService.getCurrentDraft();
        // The draft takes the typed text and the clip's 5 s length in seconds.
        assertEquals("第一次吃西瓜", draft.desc);
        assertEquals(5, draft.duration);
        // Both the copied clip and the cover file exist with data.
        assertTrue(new File(draft.localVideoUrl).length() > 0);
        assertTrue(new File(draft.localCoverImg).length() > 0);

        // The upload service stores the clip and its cover with the description.
        Robolectric.buildService(ShortVideoService.class, upload).create().startCommand(0, 1);
        // The stored row holds the text and both uploaded addresses.
        assertTrue(ForumData.await(host, "videos", v -> lng(v, "uid") == me && "第一次吃西瓜".equals(v.get("desc").getAsString())
                && !v.get("video_url").getAsString().isEmpty() && !v.get("cover_img").getAsString().isEmpty(), 8000));
        host.run(500);
        // A published draft leaves neither the running draft nor the saved upload cache behind.
        assertNull(ShortVideoService.getCurrentDraft());
        assertNull(ShortVideoHelper.getUploadCache());
    }

    @Test
    public void coverButtonOfTheEditPageSavesTheChosenFrame() throws Exception {
        AppHost host = new AppHost();
        ForumData.signIn(host, "13900000213");
        ShortVideoService.setCurrentDraft(null);
        MediaInfo info = clip(host);
        // The clip's frame at 2.5 s, as the platform's retriever would give it.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(info.path), 2_500_000L,
                Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888));
        Bundle extras = new Bundle();
        extras.putParcelable("media_info", info);
        assertTrue(HBRouter.open(host.app, "yuerbao://yb/video/edit", extras));
        Activity edit = host.run(2000);
        ImageView coverButton = edit.findViewById(R.id.iv_edit_cover);
        // 封面 opens the cover page, whose back (drawn on its black bar) closes it; 封面 opens it again.
        AppHost.tapImage(edit, coverButton);
        Activity coverPage = host.run(1000);
        AppHost.tapImage(coverPage, coverPage.findViewById(R.id.iv_video_cover_back));
        // Back returns to the edit page.
        assertEquals(edit, host.run(1000));
        assertTrue(AppHost.fingerOn(edit, coverButton));
        Activity cover = host.run(1000);
        assertEquals(ShortVideoEditCoverActivity.class, cover.getClass());

        ((SeekBar) cover.findViewById(R.id.seek_bar)).setProgress(50);
        cover.findViewById(R.id.btn_video_cover_done).performClick();
        host.run(1500);
        // Done ends the cover page.
        assertTrue(cover.isFinishing() || cover.isDestroyed());
        Intent result = org.robolectric.Shadows.shadowOf(cover).getResultIntent();
        // The page returns the saved frame's path under OutputPath, and the file has data.
        assertTrue(new File(result.getStringExtra("com.valsaro.android.OutputPath")).length() > 0);
    }

    @Test
    public void coverTipOfTheEditPageShowsOnlyOnceADay() throws Exception {
        AppHost host = new AppHost();
        ForumData.signIn(host, "13900000227");
        ShortVideoService.setCurrentDraft(null);
        // The edit page showed its 封面 tip once, earlier today: five minutes ago, or at midnight if that was later.
        long now = System.currentTimeMillis();
        // Local midnight is now minus the time since it: (now + zone offset) mod 86_400_000. At
        // 10:00 this gives 09:55; at 00:03 it gives midnight, the later of the two, so the earlier
        // show stays inside today.
        long earlier = Math.max(now - 5 * 60_000, now - (now + java.util.TimeZone.getDefault().getOffset(now)) % 86_400_000L);
        // Preferences record that the tip showed once, at that time.
        PreferenceUtils.putLong(host.app, "short_video_edit_cover_pop_time", earlier);
        PreferenceUtils.putInt(host.app, "short_video_edit_cover_pop_count", 1);
        // Another edit that day shows no tip.
        Bundle extras = new Bundle();
        extras.putParcelable("media_info", clip(host));
        assertTrue(HBRouter.open(host.app, "yuerbao://yb/video/edit", extras));
        Activity edit = host.run(2000);
        assertEquals(ShortVideoEditActivity.class, edit.getClass());
        // A tip already shown today keeps tv_edit_cover_pop GONE.
        assertEquals(View.GONE, edit.findViewById(R.id.tv_edit_cover_pop).getVisibility());
    }

    @Test
    public void editRouteWithoutAClipCloses() {
        AppHost host = new AppHost();
        // With no media_info extra the edit page has no clip.
        assertTrue(HBRouter.open(host.app, "yuerbao://yb/video/edit"));
        // The edit page closes, so something else is on top.
        assertFalse(host.run(1000) instanceof ShortVideoEditActivity);
    }

    @Test
    public void publishButtonOfTheVideoTabOpensThePickerAfterTheServersCheck() throws Exception {
        AppHost host = new AppHost();
        ToolFixture.signInWithBaby(host);
        ShortVideoService.setCurrentDraft(null);
        assertTrue(HBRouter.open(host.app, "yuerbao://yb/video/home"));
        // 发布 opens the picker only after the server's check.
        ForumData.tap(host.run(3000), "发布");
        Activity top = host.run(2000);
        assertEquals(ShortVideoPickVideoActivty.class, top.getClass());
        assertTrue(ForumData.shows(top, "相册"));
        assertTrue(ForumData.shows(top, "宝宝记录"));
        // On 拍摄, the camera's 视频/拍照 switch stands above the picker's tabs: a finger on 拍照 shows the shutter, one on
        // 相册 opens the album page.
        View tabs = top.findViewById(R.id.tabs), modes = top.findViewById(R.id.ll_time_camera_bottom);
        // Each camera mode label ends at or above the top of the picker's tabs.
        for (int id : new int[]{R.id.tv_page_video, R.id.tv_page_photo}) {
            Rect mode = AppHost.shown(modes.findViewById(id));
            assertTrue(mode + " over " + AppHost.shown(tabs), mode.bottom <= AppHost.shown(tabs).top);
        }
        // 拍照 switches the camera to photos, which shows the shutter.
        assertTrue(AppHost.fingerOn(top, modes.findViewById(R.id.tv_page_photo)));
        host.run(500);
        assertTrue(top.findViewById(R.id.iv_capture).isShown());
        // 相册 is page 0 of the picker.
        assertTrue(AppHost.fingerOn(top, AppHost.find(tabs, "相册")));
        host.run(500);
        assertEquals(0, ((ViewPager) top.findViewById(R.id.view_pager)).getCurrentItem());
        // The album page keeps its list above the 42dp tab bar laid over the pages.
        ((ViewPager) top.findViewById(R.id.view_pager)).setCurrentItem(0);
        host.run(500);
        View sheet = top.findViewById(R.id.bottomsheet);
        // The album page's sheet keeps a 42dp bottom margin, the height of the tab bar over the
        // pages.
        assertEquals(AndroidUtils.dp2px(42), ((ViewGroup.MarginLayoutParams) sheet.getLayoutParams()).bottomMargin);
    }

    @Test
    public void campaignItemOfTheVideoListShowsItsCoverCountAndName() throws Exception {
        AppHost host = new AppHost();
        ForumData.signIn(host, "13900000222");
        campaignVideo("宝宝的第一次拍手", "拍拍小手", "13900000223", "拍手啦");
        assertTrue(HBRouter.open(host.app, "yuerbao://yb/video/home"));
        // The campaign item is found on the 热门 list, type 0.
        View item = AppHost.rowOf(AppHost.find(listPage(host.run(4000), 0), "宝宝的第一次拍手"));
        // The cover fills the item, and the bar over its lower edge shows the campaign's count and name.
        assertEquals(item.getHeight(), item.findViewById(R.id.iv_activity_cover).getHeight());
        TextView count = (TextView) item.findViewById(R.id.tv_activity_join_count);
        TextView name = (TextView) item.findViewById(R.id.tv_activity_name);
        assertTrue(item.getHeight() > 0 && count.getHeight() > 0 && name.getHeight() > 0);
        // One video from one user reads "1人参与".
        assertEquals("1人参与", count.getText().toString());
        assertEquals("宝宝的第一次拍手", name.getText().toString());
    }

    @Test
    public void rankTagOfAnAuthorInTheBillboardOpensTheStoredRankingPage() throws Exception {
        AppHost host = new AppHost();
        ForumData.signIn(host, "13900000224");
        long video = ForumData.video(ForumData.user("13900000225"), "第一次踢球");
        // Thirty likes from distinct uids give the video enough heat to place it on the board,
        // which shows its rank tag.
        for (int l = 0; l < 30; l++) {
            ForumData.store().table("likes").insert(ForumData.row("kind", "video", "target", video, "uid", 97000 + l));
        }
        // With no ranking page stored, the 热门榜 tag opens nothing.
        ForumData.store().table("config").deleteWhere(c -> "video_target_url".equals(c.get("key").getAsString()));
        assertTrue(HBRouter.open(host.app, "yuerbao://yb/video/video_detail?video_id=" + video));
        Activity detail = host.run(3000);
        detail.findViewById(R.id.tv_short_video_rank_tag).performClick();
        // The tag's click leaves the detail page on top.
        assertEquals(detail, host.run(2000));
        // The operator's ranking page, which the video home's 排行榜 button opens.
        ForumData.store().table("config").insert(ForumData.row("module", "app", "key", "video_target_url", "value", "yuerbao://bb/forum/groups"));
        assertTrue(HBRouter.open(host.app, "yuerbao://yb/video/video_detail?video_id=" + video));
        host.run(3000).findViewById(R.id.tv_short_video_rank_tag).performClick();
        assertEquals(ForumAllGroupActivity.class, host.run(2000).getClass());
    }

    @Test
    public void aVideoPickedFromTheAlbumReachesTheTrimPageWithIt() throws Exception {
        AppHost host = new AppHost();
        long baby = ToolFixture.signInWithBaby(host);
        ShortVideoService.setCurrentDraft(null);
        JsonObject m = ForumData.row("bid", baby, "uid", lng(ForumData.store().table("babies").get(baby), "owner"),
                "gmt_record", ForumData.now(), "gmt_create", ForumData.now());
        // The moment's video is stored at origin_rate_url, whose file URL reaches the trim page.
        m.add("video_info", ForumData.row("thumb_url", "", "origin_rate_url", "up/bath.mp4", "duration", 5));
        ForumData.store().table("moments").insert(m);
        assertTrue(HBRouter.open(host.app, "yuerbao://yb/video/home"));
        Activity home = host.run(3000);
        ForumData.tap(home, "发布");
        Activity picker = host.run(2000);
        ((ViewPager) picker.findViewById(R.id.view_pager)).setCurrentItem(2);
        host.run(2000);
        // The album cell is found through its sync mark view and clicked.
        View cell = AppHost.rowOf(picker.findViewById(R.id.iv_item_album_sync));
        cell.performClick();
        // On mobile data the picker asks before it hands the video on.
        host.tap("继续选择");
        // The picker's result goes to the home's pending request, as Android would return it.
        org.robolectric.Shadows.shadowOf(home).receiveResult(org.robolectric.Shadows.shadowOf(home).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(picker).getResultIntent());
        // The trim page is started with the moment's video address.
        MediaInfo picked = org.robolectric.Shadows.shadowOf(home).getNextStartedActivityForResult().intent.getParcelableExtra("media_info");
        // The path is the backend's file URL for the moment's stored path.
        assertEquals(AppHost.backend().fileUrl("up/bath.mp4"), picked.path);
        assertEquals(VideoTrimActivity.class, host.run(1000).getClass());
    }

    @Test
    public void theBabyRecordPageListsOnlyTheBabysVideos() throws Exception {
        AppHost host = new AppHost();
        long baby = ToolFixture.signInWithBaby(host);
        long me = lng(ForumData.store().table("babies").get(baby), "owner");
        // One video moment and one photo moment, both the baby's.
        JsonObject video = ForumData.row("bid", baby, "uid", me, "gmt_record", ForumData.now(), "gmt_create", ForumData.now());
        video.add("video_info", ForumData.row("thumb_url", "", "origin_rate_url", "up/slide.mp4", "duration", 5));
        ForumData.store().table("moments").insert(video);
        JsonObject photo = ForumData.row("bid", baby, "uid", me, "gmt_record", ForumData.now() - 60, "gmt_create", ForumData.now());
        com.google.gson.JsonArray imgs = new com.google.gson.JsonArray();
        imgs.add(ForumData.row("img_id", 1, "img_url", "http://127.0.0.1:1/slide.jpg"));
        photo.add("imgs", imgs);
        ForumData.store().table("moments").insert(photo);
        assertTrue(HBRouter.open(host.app, "yuerbao://yb/video/home"));
        ForumData.tap(host.run(3000), "发布");
        Activity picker = host.run(2000);
        ((ViewPager) picker.findViewById(R.id.view_pager)).setCurrentItem(2, false);
        host.run(2000);
        // The page's media cells: the video alone (render type 3), not the photo (2).
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.iv_item_album_cover).getParent().getParent();
        List<Integer> types = new ArrayList<>();
        // Only children holding a cover are media cells; their view types are collected.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.iv_item_album_cover) != null) {
                types.add(list.getChildViewHolder(list.getChildAt(i)).getItemViewType());
            }
        }
        // Exactly one cell, of view type 3: the video alone, not the photo.
        assertEquals(Arrays.asList(3), types);
        // The video's cell: its mark at the bottom left, its length at the bottom right, its select box at the top right,
        // none over another; a finger on the cell picks it, and the box shows it.
        View cell = AppHost.rowOf(picker.findViewById(R.id.iv_item_album_cover));
        Rect whole = AppHost.shown(cell);
        // Each entry is an id with its side as signs: x -1 left, 1 right; y -1 top, 1 bottom. The
        // logo is at bottom left, the length at bottom right and the select box at top right.
        int[][] corners = {{R.id.iv_item_album_video_logo, -1, 1}, {R.id.tv_item_album_video_duration, 1, 1}, {R.id.iv_item_album_select, 1, -1}};
        List<Rect> places = new ArrayList<>();
        for (int[] corner : corners) {
            Rect at = AppHost.shown(cell.findViewById(corner[0]));
            // Each view lies inside the cell, its centre is on the given side of the cell's
            // centre, and it overlaps none of the views checked before.
            assertTrue(at + " in " + whole, whole.contains(at) && Integer.signum(at.centerX() - whole.centerX()) == corner[1]
                    && Integer.signum(at.centerY() - whole.centerY()) == corner[2] && places.stream().noneMatch(p -> Rect.intersects(p, at)));
            places.add(at);
        }
        // The value TimeJobsTest.middle reads from the select box before the pick.
        int unpicked = TimeJobsTest.middle(cell.findViewById(R.id.iv_item_album_select));
        assertTrue(AppHost.fingerOn(picker, cell));
        host.run(500);
        // The cell is fetched again, since the list can rebind its views after a pick.
        assertNotEquals(unpicked, TimeJobsTest.middle(AppHost.rowOf(picker.findViewById(R.id.iv_item_album_cover)).findViewById(R.id.iv_item_album_select)));
    }

    @Test
    public void hotAndNewestCardsShowTheCoverFillingTheCardWithItsTextsAndOnlyAStoredTagPicture() throws Exception {
        AppHost host = new AppHost();
        ForumData.signIn(host, "13900045101");
        // The author comes with a picture in this colour.
        long author = ForumData.pictured("13900045102", 0xFF3366CC);
        // A 300 px cover and a 60 px tag picture, stored as PNG.
        ForumData.store().putFile("covers/45101.png", ForumData.png(300, 0xFFCC6633), "image/png");
        ForumData.store().putFile("tags/45101.png", ForumData.png(60, 0xFFFF0000), "image/png");
        // Both videos use the same cover; only 第一次吹泡泡 gets an index_img.
        for (String desc : new String[]{"第一次吹泡泡", "第一次堆积木"}) {
            JsonObject video = ForumData.store().table("videos").get(ForumData.video(author, desc));
            video.addProperty("cover_img", "covers/45101.png");
            if (desc.equals("第一次吹泡泡")) {
                // The operator's tag picture of one of them.
                video.addProperty("index_img", "tags/45101.png");
            }
        }
        assertTrue(HBRouter.open(host.app, "yuerbao://yb/video/home"));
        Activity home = host.run(4000);
        // Both list types 0 and 1 are checked.
        for (int type : new int[]{0, 1}) {
            RecyclerView list = ((PullToRefreshRecyclerView) listPage(home, type).findViewById(R.id.prt_recycler)).getRefreshableView();
            for (String desc : new String[]{"第一次吹泡泡", "第一次堆积木"}) {
                View card = null;
                // Positions are scrolled one at a time until the card with the text is bound, with
                // 200 ms for each.
                for (int p = 0; card == null && p < list.getAdapter().getItemCount(); p++) {
                    list.scrollToPosition(p);
                    host.run(200);
                    card = AppHost.find(list, desc);
                }
                card = AppHost.rowOf(card);
                ImageView cover = card.findViewById(R.id.iv_baby_avatar);
                // The cover fills the card in both width and height.
                assertTrue(cover.getDrawable() != null && cover.getWidth() == card.getWidth() && cover.getHeight() == card.getHeight());
                for (int id : new int[]{R.id.tv_desc, R.id.tv_name, R.id.tv_zan}) {
                    Rect text = new Rect();
                    // Each text's drawing rect, moved into the card's coordinates, must be
                    // non-empty and lie between the card's top and bottom.
                    card.findViewById(id).getDrawingRect(text);
                    ((ViewGroup) card).offsetDescendantRectToMyCoords(card.findViewById(id), text);
                    assertTrue(desc + " " + text, !text.isEmpty() && text.top >= 0 && text.bottom <= card.getHeight());
                }
                assertEquals(ForumData.nick(author), ((TextView) card.findViewById(R.id.tv_name)).getText().toString());
                // No likes were stored, so the count reads "0".
                assertEquals("0", ((TextView) card.findViewById(R.id.tv_zan)).getText().toString());
                View tag = card.findViewById(R.id.iv_video_tag);
                // Only the video with a stored index_img shows the tag picture.
                assertEquals(desc.equals("第一次吹泡泡") ? View.VISIBLE : View.GONE, tag.getVisibility());
                // The tag picture is at most a quarter of the card's width.
                assertTrue(tag.getWidth() * 4 <= card.getWidth());
            }
        }
    }

    /** Where the screen shows each of these views of the page (empty when it doesn't). */
    private static List<Rect> places(Activity page, int... ids) {
        List<Rect> out = new ArrayList<>();
        for (int id : ids) {
            Rect place = new Rect();
            // getGlobalVisibleRect returns false when nothing of the view shows, and that case is
            // recorded as an empty rect.
            out.add(page.findViewById(id).getGlobalVisibleRect(place) ? place : new Rect());
        }
        return out;
    }

    @Test
    public void editPagePreviewTakesTheHeightOfTheVideoItsPlayerReports() throws Exception {
        AppHost host = new AppHost();
        ForumData.signIn(host, "13974070002");
        Bundle extras = new Bundle();
        extras.putParcelable("media_info", clip(host));
        assertTrue(HBRouter.open(host.app, "yuerbao://yb/video/edit", extras));
        Activity edit = host.run(2000);
        // The preview is the play_view inside the editor container.
        TextureView preview = edit.findViewById(R.id.fl_video_editor_container).findViewById(R.id.play_view);
        // As a phone's player does once the preview's surface is up, it reports a 1280×720 clip's size.
        MediaPlayer[] player = new MediaPlayer[1];
        // The listener runs as each player is made and sets the shadow's video size before the
        // page reads it.
        ShadowMediaPlayer.setCreateListener((made, shadow) -> {
            player[0] = made;
            ReflectionHelpers.setField(shadow, "videoWidth", 1280);
            ReflectionHelpers.setField(shadow, "videoHeight", 720);
        });
        // The surface callback is called directly, with the preview's 320×470 size.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 470);
        ((MediaPlayer.OnVideoSizeChangedListener) ReflectionHelpers.getField(player[0], "mOnVideoSizeChangedListener"))
                .onVideoSizeChanged(player[0], 1280, 720);
        host.run(500);
        // 1280×720 scaled to 320 wide is 180 tall: 320 × 720 / 1280 = 180.
        assertEquals(new Rect(0, 0, 320, 180), AppHost.shown(preview));
    }

    @Test
    public void timeVideoEditPageShowsNoSyncRow() throws Exception {
        AppHost host = new AppHost();
        host.signIn("13981010001");
        // The home comes up with a signed-in user.
        Activity home = host.launch(5000);
        // As 时光's 视频 hands over the trimmed clip, the edit opens as 完成编辑, without the 同步到宝宝记录 row it never sets up.
        new PostMomentHelper(home).onActivityResult(303, Activity.RESULT_OK, new Intent().putExtra("media_info", clip(host)));
        Activity edit = host.run(2000);
        // Opened from 时光 the button reads 完成编辑.
        assertEquals("完成编辑", ((TextView) edit.findViewById(R.id.btn_publish_video)).getText().toString());
        // The sync row is not shown.
        assertFalse(edit.findViewById(R.id.ll_sync_to_moment).isShown());
    }
}
