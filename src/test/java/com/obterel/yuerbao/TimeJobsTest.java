/*
 * Drives the app's baby-timeline screens under Robolectric with native graphics, opening each
 * screen by its router URL or action string as the app would, then checking both what the screens
 * draw and what reaches the backend store. Before every test a new AppHost is built and a user
 * with one baby is signed in, the baby's id kept in bid; the backend is reached once before the
 * class. Tests seed rows and files straight into the store's tables, drive views by clicks,
 * synthetic touch drags and dialog taps, and advance the app through host.run or poll with soon
 * until answers land. Assertions read layout geometry, drawn pixels, visible texts and the rows
 * the app wrote back, so a change to a layout, a stored field name or the order of a screen's
 * requests can fail several tests at once.
 */
package com.obterel.yuerbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.minebex.android.hbrouter.HBRouter;
import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.hybrid.WebActivity;
import com.obterel.yuerbao.hybrid.WebViewFragment;
import com.obterel.yuerbao.main.activity.HomeActivity;
import com.obterel.yuerbao.time.album.activity.TimeAlbumDetailsActivity;
import com.obterel.yuerbao.time.album.activity.TimeAlbumHomeActivity;
import com.obterel.yuerbao.time.album.activity.TimeAlbumPreviewActivity;
import com.obterel.yuerbao.time.album.activity.TimeBookChooserActivity;
import com.obterel.yuerbao.time.album.activity.TimeBookCoverActivity;
import com.obterel.yuerbao.time.album.activity.TimePrintPhotoListActivity;
import com.obterel.yuerbao.time.baby.BabyManagerActivity;
import com.obterel.yuerbao.time.baby.BabyProfileActivity;
import com.obterel.yuerbao.time.baby.BabyRelationChooseActivity;
import com.obterel.yuerbao.time.baby.BreedPregnancyActivity;
import com.obterel.yuerbao.time.baby.BreedWriteActivity;
import com.obterel.yuerbao.time.edit.activity.MomentEditActivity;
import com.obterel.yuerbao.time.edit.activity.MomentSetVisiblePermissionActivity;
import com.obterel.yuerbao.time.emotion.activity.DynamicEmotionPreviewActivity;
import com.obterel.yuerbao.time.edit.activity.MomentFirstEventActivity;
import com.obterel.yuerbao.time.home.activity.MomentDetailActivity;
import com.obterel.yuerbao.time.invite.InviteFatherActivity;
import com.obterel.yuerbao.time.home.activity.MomentMonthDetailsActivity;
import com.obterel.yuerbao.time.home.activity.MomentPreviewActivity;
import com.obterel.yuerbao.time.home.model.Moment;
import com.obterel.yuerbao.time.post.activity.ChooseBabyActivity;
import com.obterel.yuerbao.time.post.activity.TimeCameraActivity;
import com.obterel.yuerbao.time.post.helper.MomentBuilder;
import com.obterel.yuerbao.time.puzzle.PuzzleActivity;
import com.obterel.yuerbao.time.smartalbum.SmartAlbumCenterActivity;
import com.obterel.yuerbao.time.smartalbum.utils.SmartAlbumTaskRunner;
import com.obterel.yuerbao.time.smartalbum.utils.SmartAlbumTemplateLoader;
import com.obterel.yuerbao.time.emotion.model.EmotionItem;
import com.obterel.yuerbao.time.widget.PicSelectAdapter;
import com.obterel.yuerbao.main.setting.SettingActivity;
import com.obterel.yuerbao.time.home.activity.MomentPostGuideActivity;
import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.utils.ToolUtils;
import com.valsaro.android.action.ActionSender;
import com.valsaro.android.hbhybrid.HybridBridge;
import com.valsaro.android.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import backend.Store;

/**
 * The baby's timeline from the start: a signed-in user with one baby, each job opened by its route or
 * action as the app opens it, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimeJobsTest {

    /**
     * The app under test for the current test, replaced in signInWithBaby before every test;
     * screens are opened from whatever it reports as the top activity.
     */
    private AppHost host;
    /**
     * The backend store that tests seed and read directly. Setup does not clear it, so tests that
     * add config, ad, reward or template rows delete them in finally blocks to keep later tests'
     * screens as they expect.
     */
    private Store store;
    /**
     * Id of the signed-in user's one baby as ToolFixture.signInWithBaby returns it; moment() files
     * rows under it and most store lookups filter on it.
     */
    private long bid;

    /**
     * Calls AppHost.backend() once before any test of the class runs, so whatever that call sets
     * up is in place before the first AppHost is built in signInWithBaby.
     */
    @BeforeClass
    public static void backend() throws Exception {
        AppHost.backend();
    }

    /**
     * The order matters: the store is fetched first, then the host is built, then the user is
     * signed in through that host, so bid names a baby the store already holds when a test body
     * starts.
     */
    @Before
    public void signInWithBaby() throws Exception {
        store = AppHost.backend().store();
        host = new AppHost();
        bid = ToolFixture.signInWithBaby(host);
    }

    /**
     * Routes the URL from the screen now in front and fails, with the URL as the message, if
     * HBRouter reports it unhandled; then the app runs three seconds and what host.run returns is
     * handed back as the newly opened screen.
     */
    private Activity open(String url) {
        assertTrue(url, HBRouter.open(host.top(), url));
        return host.run(3000);
    }

    /** Runs the app until the condition holds (answers come later on a loaded machine); whether it did in ten seconds. */
    private boolean soon(BooleanSupplier condition) {
        // Forty rounds of 250 ms make the ten seconds of the doc comment. The condition is checked
        // before each wait, so a condition that already holds returns true without running the app
        // at all.
        for (int i = 0; i < 40; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            host.run(250);
        }
        // One last check after the fortieth wait, so a condition that came true during that final
        // run still counts; only then does the method report false.
        return condition.getAsBoolean();
    }

    /**
     * Writes a moment row straight into the store for bid, bypassing the app's publish flow, and
     * returns the new row's id; tests then open screens that must load it. Each photo URL gets its
     * own photos row, and the moment's imgs entries carry that row's id as img_id.
     */
    private long moment(String content, String... photos) {
        // The first membership row of bid is taken as the owner, and its uid becomes the moment's
        // author.
        JsonObject owner = store.table("baby_members").first(m -> m.get("bid").getAsLong() == bid);
        JsonObject m = new JsonObject();
        m.addProperty("bid", bid);
        m.addProperty("uid", owner.get("uid").getAsLong());
        // Type 1 when photos are given, 5 for a text-only moment; tests that need another kind
        // overwrite type or add video_info on the stored row after this returns.
        m.addProperty("type", photos.length > 0 ? 1 : 5);
        m.addProperty("content", content);
        JsonArray imgs = new JsonArray();
        for (String url : photos) {
            // An empty object is inserted so the store assigns the id, which is read back for
            // img_id; img_url and bid are then added to the returned object, which this class
            // treats as the stored row, as it does wherever it adds properties to get(id).
            JsonObject photo = store.table("photos").insert(new JsonObject());
            photo.addProperty("img_url", url);
            photo.addProperty("bid", bid);
            JsonObject img = new JsonObject();
            img.addProperty("img_id", photo.get("id").getAsLong());
            img.addProperty("img_url", url);
            imgs.add(img);
        }
        m.add("imgs", imgs);
        // Record and create times are the current time in seconds, so the moment falls in this
        // month; tests that need another month overwrite gmt_record afterwards.
        m.addProperty("gmt_record", System.currentTimeMillis() / 1000);
        m.addProperty("gmt_create", System.currentTimeMillis() / 1000);
        return store.table("moments").insert(m).get("id").getAsLong();
    }

    /**
     * True only when the row has a content member equal to the text. The has() check comes first
     * because gson's get() returns null for a missing member, and getAsString on that would throw
     * for rows such as likes that carry no content.
     */
    private static boolean says(JsonObject moment, String content) {
        return moment.has("content") && content.equals(moment.get("content").getAsString());
    }

    @Test
    public void publishedMomentReachesTheTimeHome() {
        // The publish route with no extras opens the editor with nothing picked; the text is set
        // on the field directly rather than typed key by key.
        Activity edit = open("yuerbao://yb/tool/publish_photo");
        assertEquals(MomentEditActivity.class, edit.getClass());
        ((EditText) edit.findViewById(R.id.et_moment_edit_content)).setText("今天会翻身了");
        // Publishing is started from the toolbar's 发布, then four seconds let the post and the
        // return to the home finish before the store and the screen are read.
        AppHost.tapInBar(edit, "发布");
        Activity home = host.run(4000);
        // The store must hold a moment for this baby with exactly the typed text; the home is then
        // checked to be in front and to show that text.
        assertNotNull(store.table("moments").first(m -> m.get("bid").getAsLong() == bid
                && says(m, "今天会翻身了")));
        assertEquals(HomeActivity.class, home.getClass());
        assertTrue(AppHost.visibleTexts(home).toString(), AppHost.visibleTexts(home).contains("今天会翻身了"));
    }


    @Test
    public void momentKeptToTheParentsIsPublishedSo() {
        Activity edit = open("yuerbao://yb/tool/publish_photo");
        ((EditText) edit.findViewById(R.id.et_moment_edit_content)).setText("只给爸妈看");
        // Opens the visibility chooser from the editor. Robolectric does not deliver an activity's
        // result to its caller, so the chooser's answer is handed to the editor by hand further
        // down.
        edit.findViewById(R.id.tv_moment_edit_visible).performClick();
        Activity visible = host.run(2000);
        assertEquals(MomentSetVisiblePermissionActivity.class, visible.getClass());
        // Each row reads its title over its description; none is marked until one is picked, then that one is.
        assertMarksThePickedRow(visible, R.id.iv_select_state, null, "所有亲友可见", "仅爸爸妈妈可见", "仅自己可见");
        // The row's visible texts must be exactly its title and then its description, nothing
        // more, in that order.
        assertEquals(Arrays.asList("仅爸爸妈妈可见", "只有宝宝的爸爸妈妈能看到"), AppHost.visibleTexts(rowTitled(visible, "仅爸爸妈妈可见")));
        // A finger on the row rather than performClick, so the pick goes through the same touch
        // path a user's tap takes.
        assertTrue(AppHost.fingerOn(visible, rowTitled(visible, "仅爸爸妈妈可见")));
        host.run(300);
        // Hands the chooser's result intent to the editor as if the chooser had returned;
        // Robolectric matches the given request intent against the one the editor started to find
        // the request code.
        shadowOf(edit).receiveResult(visible.getIntent(), Activity.RESULT_OK, shadowOf(visible).getResultIntent());
        host.run(300);
        assertTrue(AppHost.visibleTexts(edit).contains("仅爸爸妈妈可见"));
        // The chooser opened a second time must mark the earlier pick, so the editor's current
        // choice has to reach the chooser when it opens.
        edit.findViewById(R.id.tv_moment_edit_visible).performClick();
        assertMarksThePickedRow(host.run(2000), R.id.iv_select_state, "仅爸爸妈妈可见", "所有亲友可见", "仅爸爸妈妈可见", "仅自己可见");
        // Closes the reopened chooser without a pick, leaving the editor's earlier choice in place
        // before it publishes.
        host.top().finish();
        host.run(300);
        AppHost.tapInBar(edit, "发布");
        host.run(3000);
        JsonObject sent = store.table("moments").first(m -> says(m, "只给爸妈看"));
        // The parents-only row picked above must arrive in the stored moment as visible_permission
        // 2.
        assertEquals(2, sent.get("visible_permission").getAsInt());
    }

    /** The list row of the page that shows this text. */
    private static View rowTitled(Activity page, String title) {
        // Finds the view that shows the title anywhere in the window and climbs from it to its
        // list row through AppHost.rowOf.
        return AppHost.rowOf(AppHost.find(page.getWindow().getDecorView(), title));
    }

    /** Fails unless each row with these titles shows whole, its title read first, and only the picked one draws its mark, at the line's end. */
    private static void assertMarksThePickedRow(Activity page, int mark, String picked, String... titles) {
        for (String title : titles) {
            View row = rowTitled(page, title), shown = row.findViewById(mark);
            // A row whose shown rect is as tall as its height is not clipped by the list or the
            // window.
            assertEquals(title, row.getHeight(), AppHost.shown(row).height());
            assertEquals(title, AppHost.visibleTexts(row).get(0));
            // With picked null, as on the chooser's first open, the mark of every listed row must
            // be hidden; otherwise only the picked row's mark may be shown.
            assertEquals(title, title.equals(picked), shown.isShown());
            if (title.equals(picked)) {
                AppHost.assertOneRow(row.getWidth(), AppHost.find(row, title), shown);
                // The mark's middle pixel must be fully opaque and not pure white, so a mark that
                // draws nothing or draws white on the white row fails here.
                int pixel = middle(shown);
                assertTrue(title + " mark draws " + Integer.toHexString(pixel), Color.alpha(pixel) == 255 && pixel != Color.WHITE);
            }
        }
    }

    @Test
    public void momentEditorsTimeAndPlacePickersMarkThePickedRow() throws Exception {
        // One picked 1490x1000 photo gives the editor a first photo whose time the date picker can
        // offer as a choice.
        Activity edit = pickedMomentEditor(1);
        assertTrue(AppHost.fingerOn(edit, edit.findViewById(R.id.tv_moment_edit_date)));
        Activity date = host.run(1000);
        // On its first open the date picker marks the first photo's time as picked.
        assertMarksThePickedRow(date, R.id.iv_date_state, "第一张照片的时间", "当前时间", "第一张照片的时间", "自定义");
        assertTrue(AppHost.fingerOn(date, rowTitled(date, "当前时间")));
        host.run(300);
        // The current-time row answers with 1 in date_select_index; note that getIntExtra's
        // fallback 0 is also what an absent extra would give.
        assertEquals(1, shadowOf(date).getResultIntent().getIntExtra("date_select_index", 0));
        // A device whose network provider knows where it is: the place picker offers to hide or name the place.
        Location here = new Location("network");
        here.setLatitude(31.2);
        here.setLongitude(121.5);
        // The network provider is enabled and a location pushed before the place picker opens, so
        // a position is already known when the picker asks for one.
        LocationManager system = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(system).setProviderEnabled("network", true);
        shadowOf(system).simulateLocation(here);
        assertTrue(AppHost.fingerOn(edit, edit.findViewById(R.id.tv_moment_edit_location)));
        Activity place = host.run(1000);
        // With a position known, the place picker opens with 不显示位置 marked and 自定义 unmarked.
        assertMarksThePickedRow(place, R.id.iv_loc_state, "不显示位置", "自定义", "不显示位置");
    }

    @Test
    public void feedDetailLikesAndCommentsOnTheMoment() {
        long id = moment("第一次坐稳");
        // A 300 px PNG of the single colour 0xFF22AA55 is the video's cover; the poster check
        // below looks for exactly that colour at two points.
        store.putFile("moments/sit.jpg", ForumData.png(300, 0xFF22AA55), "image/png");
        // The moment is turned into a video moment after its insert: type 2, and video_info naming
        // the stored cover, a clip path and a duration of 5.
        store.table("moments").get(id).addProperty("type", 2);
        store.table("moments").get(id).add("video_info", ForumData.row("thumb_url", "moments/sit.jpg", "origin_rate_url", "moments/sit.mp4", "duration", 5));
        Activity detail = open("yuerbao://yb/tool/feed_detail?moment_id=" + id);
        assertEquals(MomentDetailActivity.class, detail.getClass());
        assertTrue(AppHost.visibleTexts(detail).toString(), AppHost.visibleTexts(detail).toString().contains("第一次坐稳"));
        // Like by performClick; two seconds later the store must hold a like row whose kind is
        // moment and whose target is this moment's id.
        detail.findViewById(R.id.tv_time_moment_like).performClick();
        host.run(2000);
        assertNotNull(store.table("likes").first(l -> "moment".equals(l.get("kind").getAsString())
                && l.get("target").getAsLong() == id));
        // Tapping the input brings the keyboard up over the lower half of the window: the send button shows.
        AppHost.keyboardUp(detail);
        ((EditText) detail.findViewById(R.id.et_comment_edit)).setText("坐得真稳");
        detail.findViewById(R.id.tv_comment_view_send).performClick();
        host.run(2000);
        assertNotNull(store.table("moment_comments").first(c -> says(c, "坐得真稳")));
        // The row reads, from its top with no blank line: the text, the video's cover, who may see it, the sender, a
        // divider, then the like and the comment in their containers.
        int top = 0;
        // getTop is relative to each view's parent, so this chain from 0 only holds while these
        // views share one container whose top is the first view's top.
        for (int row : new int[]{R.id.tv_time_record_item_notes, R.id.rv_time_record_pictures_container, R.id.tv_permissin_name,
                R.id.tv_time_record_item_sender, R.id.view_social_divider, R.id.ll_time_record_item_like_container, R.id.ll_time_record_item_comments_container}) {
            View view = detail.findViewById(row);
            // Each view must be shown, have height, and start exactly where the previous one
            // ended; a gap, an overlap or a hidden view in the order fails with the view and both
            // positions in the message.
            assertTrue(view + " at " + view.getTop() + ", not " + top, view.isShown() && view.getTop() == top && view.getHeight() > 0);
            top = view.getBottom();
        }
        // 分享 to 微信好友 makes the video's poster: the cover from its top edge down to about its width, then the texts and
        // the QR code (dark pixels in its last rows), no taller than one and a half widths.
        detail.findViewById(R.id.iv_time_share_icon).performClick();
        host.run(300);
        ((View) AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "微信好友").getParent()).performClick();
        assertEquals("您还没有安装微信", host.toastSoon("您还没有安装微信"));
        // The poster is read back from share.png in the activity's external cache dir, where the
        // share step wrote it.
        Bitmap poster = android.graphics.BitmapFactory.decodeFile(new File(detail.getExternalCacheDir(), "share.png").getPath());
        // qr is the row 40 dp above the poster's bottom edge, where some black pixel of the QR
        // code is expected.
        int side = poster.getWidth(), qr = poster.getHeight() - com.valsaro.android.utils.AndroidUtils.dp2px(40);
        // For a poster 320 px wide: pixels (160, 10) and (160, 310) must be the cover colour, the
        // height must stay under 480, and at least one pixel of row qr must be pure black.
        assertTrue(side + "x" + poster.getHeight(), poster.getPixel(side / 2, 10) == 0xFF22AA55 && poster.getPixel(side / 2, side - 10) == 0xFF22AA55
                && poster.getHeight() < side * 3 / 2 && java.util.stream.IntStream.range(0, side).anyMatch(x -> poster.getPixel(x, qr) == Color.BLACK));
        // The play mark stands at the middle of the cover; a finger there plays the video.
        Rect cover = AppHost.shown(detail.findViewById(R.id.rl_time_record_pictures));
        View play = detail.findViewById(R.id.iv_time_play_video);
        // The play mark's shown rect must share the cover's centre exactly on both axes, not just
        // overlap it.
        assertTrue(AppHost.shown(play).toString(), AppHost.shown(play).centerX() == cover.centerX() && AppHost.shown(play).centerY() == cover.centerY());
        assertTrue(AppHost.fingerOn(detail, play));
        // The player is matched by its simple class name, so any activity named MovieActivity on
        // top passes.
        assertEquals("MovieActivity", host.run(2000).getClass().getSimpleName());
    }

    /** Taps the moment's comment box in this list screen, writes the comment and sends it. */
    private void comment(Activity screen, String text) {
        // The input opens by tapping the say_some_thing placeholder text wherever it shows on the
        // screen.
        ForumData.tap(screen, screen.getString(R.string.say_some_thing));
        ((EditText) screen.findViewById(R.id.et_tool_comment_edit)).setText(text);
        // The box is one row of the emoji button, the field and 发送, drawn over the screen (the time home's publish button).
        View send = screen.findViewById(R.id.tv_tool_comment_view_send);
        AppHost.assertOneRow(screen.getWindow().getDecorView().getWidth(), screen.findViewById(R.id.iv_show_emoji),
                screen.findViewById(R.id.et_tool_comment_edit), send);
        // The send is a finger on 发送 rather than performClick, so a view drawn over it would take
        // the touch and the test would fail.
        assertTrue(AppHost.fingerOn(screen, send));
        host.run(2000);
        // Both the stored comment and the screen text are checked, so the comment must be sent and
        // also drawn in the list.
        assertNotNull(store.table("moment_comments").first(c -> says(c, text)));
        assertTrue(AppHost.visibleTexts(screen).toString(), AppHost.visibleTexts(screen).toString().contains(text));
    }

    /** Opens the time home and pulls its header down, as a user refreshes it. */
    private Activity refreshedTimeHome() {
        Activity home = open("yuerbao://yb/tool/index");
        // A downward drag at x 100 from y 300 to 1500 in 40 px steps, 30 moves in all, is the pull
        // that makes the header reload the time home.
        drag(home.findViewById(R.id.pull_zoom_view), 100, 300, 1500, 40);
        // Three seconds for the reload's answers before callers read the list.
        host.run(3000);
        return home;
    }

    /** A finger down at (x, fromY), moved by step until toY and lifted there, a millisecond a pixel. */
    private static void drag(View on, int x, int fromY, int toY, int step) {
        // Every event shares one down time; each later event's time is that plus the distance
        // moved so far, giving the pace of the doc comment.
        long t = SystemClock.uptimeMillis();
        on.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        // The condition follows the sign of step, so upward drags pass a negative step; 400 to 100
        // by -20 makes 15 moves, from 380 to 100. A step of 0 takes the y >= toY branch with y
        // never changing, so callers must pass a nonzero step.
        for (int y = fromY + step; step > 0 ? y <= toY : y >= toY; y += step) {
            on.dispatchTouchEvent(MotionEvent.obtain(t, t + Math.abs(y - fromY), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The up event lands at toY even when toY is not on the step grid and the last move
        // stopped short of it.
        on.dispatchTouchEvent(MotionEvent.obtain(t, t + Math.abs(toY - fromY), MotionEvent.ACTION_UP, x, toY, 0));
    }

    @Test
    public void timeHomeCommentShowsOnTheMoment() {
        moment("长牙了");
        Activity home = refreshedTimeHome();
        // The comment holds two bracketed codes, so the span count below needs both of them to
        // become images.
        comment(home, "好可爱[笑][笑]");
        // Each code shows its image, the second as well as the first.
        Spanned shown = (Spanned) ((TextView) home.findViewById(R.id.tv_time_record_comment)).getText();
        assertEquals(2, shown.getSpans(0, shown.length(), ImageSpan.class).length);
    }

    @Test
    public void timeHomePhotoOpensTheMomentPreview() {
        moment("看我的新帽子", "http://127.0.0.1:1/hat.jpg", "http://127.0.0.1:1/cap.jpg");
        Activity home = refreshedTimeHome();
        // Scrolled up, the moment passes under the bar, which draws opaque all over: the activity icon, then the baby's name read on it.
        drag(home.findViewById(R.id.pull_zoom_view), 160, 400, 100, -20);
        host.run(1000);
        View topBar = home.findViewById(R.id.rl_time_record_top_view);
        // The bar is drawn alone into its own bitmap, so only its own pixels are read, not those
        // of the list behind it.
        Bitmap drawn = Bitmap.createBitmap(topBar.getWidth(), topBar.getHeight(), Bitmap.Config.ARGB_8888);
        topBar.draw(new Canvas(drawn));
        // Any pixel with alpha under 0xFF fails with its x,y, so a bar that is still partly
        // see-through at this scroll position fails at its first such pixel.
        for (int y = 0; y < drawn.getHeight(); y++) {
            for (int x = 0; x < drawn.getWidth(); x++) {
                assertEquals(x + "," + y, 0xFF, Color.alpha(drawn.getPixel(x, y)));
            }
        }
        // 320 is the screen width these row checks take, the same right edge the preview's bottom
        // block is expected to reach below.
        AppHost.assertOneRow(320, home.findViewById(R.id.iv_square), home.findViewById(R.id.rl_switch_baby));
        AppHost.assertReadsInWindow(home.findViewById(R.id.tv_baby_name_center));
        ((ViewGroup) home.findViewById(R.id.rl_time_record_pictures)).getChildAt(0).performClick();
        Activity preview = host.run(2000);
        assertEquals(MomentPreviewActivity.class, preview.getClass());
        // One bar over the picture's top: 返回, the photo's number, 下载, 分享. At the bottom, whole, a block: the day and
        // the baby's age on one line, the text, then each count after its name.
        View bar = preview.findViewById(R.id.fl_moment_preview_top_bar), block = preview.findViewById(R.id.ll_bottom_content);
        AppHost.assertOneRow(320, preview.findViewById(R.id.go_back), preview.findViewById(R.id.tv_num),
                preview.findViewById(R.id.iv_moment_preview_download), preview.findViewById(R.id.iv_moment_preview_share));
        assertEquals(Arrays.asList("返回", "1/2", "下载", "分享"), AppHost.visibleTexts(bar));
        AppHost.assertOneRow(320, preview.findViewById(R.id.tv_day_of_month), preview.findViewById(R.id.tv_age_hint));
        String age = ((TextView) preview.findViewById(R.id.tv_age_hint)).getText().toString();
        assertEquals(Arrays.asList("今天", age, "看我的新帽子", "赞", "0", "评论", "0"), AppHost.visibleTexts(block));
        // The block must span x 0 to 320 and end at y 470, the bottom edge these tests take for
        // the screen, so its top is 470 minus its own height.
        assertEquals(new Rect(0, 470 - block.getHeight(), 320, 470), AppHost.shown(block));
        assertTrue(AppHost.fingerOn(preview, preview.findViewById(R.id.go_back)));
        host.run(300);
        assertTrue(preview.isFinishing());
    }

    @Test
    public void albumPhotoOpensThePreview() {
        moment("满月照", "http://127.0.0.1:1/a.jpg", "http://127.0.0.1:1/b.jpg");
        Activity details = open("yuerbao://yb/time/album_details");
        ((View) details.findViewById(R.id.iv_item_album_cover).getParent()).performClick();
        Activity preview = host.run(2000);
        assertEquals(TimeAlbumPreviewActivity.class, preview.getClass());
        // The pager must hold one page for each of the moment's two photos.
        assertEquals(2, ((ViewPager) preview.findViewById(R.id.vp_album_preview)).getAdapter().getCount());
    }

    @Test
    public void babyWithoutRelationAsksForItOnTheTimeHome() {
        JsonObject member = store.table("baby_members").first(m -> m.get("bid").getAsLong() == bid);
        // Relation 0 on the stored membership makes the next load of the baby carry no relation
        // for this user.
        member.addProperty("relation", 0);
        // The next start loads the baby without the user's relation: the time home asks for it.
        host.closeAll();
        host.launch(6000);
        // host.tap is asserted, so the test fails here if no 去选择 prompt is on screen after the
        // restart.
        assertTrue(host.tap("去选择"));
        Activity choose = host.run(2000);
        assertEquals(BabyRelationChooseActivity.class, choose.getClass());
        ForumData.tap(choose, "爸爸");
        host.run(2000);
        // Picking 爸爸 must write relation 3 to the same membership object read above, without
        // fetching the row again.
        assertEquals(3, member.get("relation").getAsInt());
    }

    @Test
    public void followingABabyByCodeAsksTheRelationOnItsTimeHome() throws Exception {
        long other = ForumData.user("13811112828");
        // A second user's baby with its own invite code and a membership making that user its
        // manager with relation 2; the signed-in user is not yet a member of it.
        long followed = store.table("babies").insert(ForumData.row("owner", other, "baby_name", "豆豆",
                "birthday", ForumData.now() - 200 * ToolFixture.DAY, "invite_code", "TJ28F", "gmt_create", ForumData.now())).get("id").getAsLong();
        store.table("baby_members").insert(ForumData.row("uid", other, "bid", followed, "relation", 2, "is_manager", true));
        ((ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("text", "yba_TJ28F_yb"));
        // The next screen that comes to the front reads the code and offers the baby; following sends no relation.
        open("yuerbao://yb/setting");
        assertTrue(host.tap("去看看宝宝"));
        Activity home = open("yuerbao://yb/tool/index");
        // The baby switch on the time home lists the followed baby, and tapping its name makes it
        // the current baby.
        home.findViewById(R.id.rl_switch_baby).performClick();
        host.run(1000);
        ForumData.tap(home, "豆豆");
        host.run(2000);
        // Back on the time tab with the followed baby, the home asks the user's relation to it.
        open("yuerbao://yb/main/mine");
        open("yuerbao://yb/tool/index");
        // soon retries the tap for up to ten seconds, since the prompt may come after the route's
        // three seconds.
        assertTrue(soon(() -> host.tap("去选择")));
        assertEquals(BabyRelationChooseActivity.class, host.run(2000).getClass());
    }

    @Test
    public void smartAlbumListsTheCardsStoredForTheBaby() {
        // A card of type 3 whose sub_items hold one image list, in the JSON shape the smart album
        // reads from the store.
        JsonObject card = ForumData.row("bid", bid, "type", 3, "title", "今天的笑脸", "sub_title", "给照片贴上贴纸");
        card.add("sub_items", new JsonParser().parse("[{\"imgs\": [\"http://127.0.0.1:1/smile.jpg\"]}]"));
        long id = store.table("smart_items").insert(card).get("id").getAsLong();
        Activity center = open("yuerbao://yb/smartalbum/home");
        assertEquals(SmartAlbumCenterActivity.class, center.getClass());
        // The card's title is polled for up to ten seconds before the close is tried, since the
        // list is filled from the store's answer.
        assertTrue(AppHost.visibleTexts(center).toString(), soon(() -> AppHost.visibleTexts(center).contains("今天的笑脸")));
        // Not interested: the card is gone from the store.
        ForumData.tap(center, "关闭");
        host.run(500);
        ForumData.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "不感兴趣");
        // The test waits until the store no longer returns the card by its id.
        assertTrue(soon(() -> store.table("smart_items").get(id) == null));
    }

    @Test
    public void timeHomeSmartCardOpensItsItemAndItsCloseTakesItOff() {
        // Two cards of type 1; the first carries one image, the second none, and the refreshed
        // home is expected to show the first.
        JsonObject week = ForumData.row("bid", bid, "type", 1, "title", "这周的笑脸", "sub_title", "做成影集");
        week.add("sub_items", new JsonParser().parse("[{\"imgs\": [\"http://127.0.0.1:1/week.jpg\"]}]"));
        long id = store.table("smart_items").insert(week).get("id").getAsLong();
        // The second card is what the home should show once the first has been opened.
        store.table("smart_items").insert(ForumData.row("bid", bid, "type", 1, "title", "第一次出游", "sub_title", "做成影集"));
        Activity home = refreshedTimeHome();
        assertTrue(AppHost.visibleTexts(home).toString(), soon(() -> ForumData.shows(home, "这周的笑脸")));
        ForumData.tap(home, "这周的笑脸");
        Activity center = host.run(2000);
        assertEquals(SmartAlbumCenterActivity.class, center.getClass());
        // The center receives the card's id as the string extra smart_id, not as a number.
        assertEquals(String.valueOf(id), center.getIntent().getStringExtra("smart_id"));
        center.finish();
        // Opened, the card is handled: the next load shows the next one, whose close keeps it off the home too.
        Activity again = refreshedTimeHome();
        assertTrue(soon(() -> ForumData.shows(again, "第一次出游")));
        // The close hides the card on this screen at once, without a refresh.
        again.findViewById(R.id.iv_photo_album_close).performClick();
        assertFalse(ForumData.shows(again, "第一次出游"));
        // A third refresh shows no card container, so the close must reach the store and not just
        // hide the view.
        assertFalse(refreshedTimeHome().findViewById(R.id.ll_photo_album_container).isShown());
    }

    @Test
    public void smartAlbumWithoutItemsShowsItsAdsAboveNoData() {
        // An ad row for position 510 whose target is the settings route; it is deleted in finally
        // so that later smart-album screens do not show it.
        long ad = store.table("ads").insert(ForumData.row("position", 510, "img", "http://images.example/ads/510.png",
                "target", "yuerbao://yb/setting")).get("id").getAsLong();
        try {
            Activity center = open("yuerbao://yb/smartalbum/home");
            assertTrue(soon(() -> AppHost.visibleTexts(center).contains("暂无数据")));
            ViewGroup ads = center.findViewById(R.id.ads_view);
            // Screen positions of the ads and of the empty view, both on the same screen
            // coordinates, are compared below.
            int[] adsAt = new int[2];
            int[] emptyAt = new int[2];
            ads.getLocationOnScreen(adsAt);
            center.findViewById(R.id.empty_view).getLocationOnScreen(emptyAt);
            // The ads must have height, and the empty view's top must be at or below the ads'
            // bottom, so the ads stand above 暂无数据 without overlapping it.
            assertTrue(ads.getHeight() > 0 && emptyAt[1] >= adsAt[1] + ads.getHeight());
            // The ad's picture fills its cell.
            assertEquals(ads.getChildAt(0).getHeight(), ads.getChildAt(0).findViewById(R.id.iv_image).getHeight());
        } finally {
            store.table("ads").delete(ad);
        }
    }

    /** A sticker pack NAME.zip of one part, a 200 px square of this colour laid over the face. */
    private static byte[] stickerPack(String name, int color) throws Exception {
        // One point object is reused for every point list in the part's description, so all its
        // anchors name the same point.
        String point = "{\"index\":0,\"x\":0,\"y\":0}";
        String part = "{\"width\":200,\"height\":200,\"positionType\":1,\"scale\":{\"scaleX\":{\"pointA\":[" + point
                + "],\"pointB\":[" + point + "]},\"scaleY\":{\"pointA\":[null]}},\"position\":{\"positionX\":[" + point + "," + point
                + "]},\"rotateCenter\":[" + point + "]}";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Two entries under a folder named after the pack: NAME/NAME.json describing the one part
        // p, and NAME/p/0.png, that part's 200 px image in the given colour.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name + "/" + name + ".json"));
            zip.write(("{\"parts\":{\"p\":" + part + "}}").getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry(name + "/p/0.png"));
            zip.write(ForumData.png(200, color));
        }
        // The try closes the zip before the bytes are read; closing writes the archive's central
        // directory, without which these bytes would not open as a zip.
        return bytes.toByteArray();
    }

    /** The colour at the middle of the view as it is drawn. */
    static int middle(View view) {
        // Math.max(1, ...) lets a view not yet laid out be drawn without createBitmap throwing on
        // a zero size; such a view then gives its pixel at (0, 0).
        Bitmap drawn = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        // The pixel read is the bitmap's integer middle: for a 200x100 view it is (100, 50).
        return drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2);
    }

    @Test
    public void stickerCardsSharePageShowsTheStickerChangesItAndComparesWithThePhoto() throws Exception {
        // site is the backend's URL prefix for files under smart/, so the card's absolute URLs
        // point back at the files stored below.
        String site = AppHost.backend().fileUrl("smart/");
        // A 640 px photo in 0xFF3366CC and two packs whose one part is red for hat and green for
        // bow; the checks below tell the three apart by the sticker view's middle pixel.
        store.putFile("smart/baby.png", ForumData.png(640, 0xFF3366CC), "image/png");
        store.putFile("smart/hat.zip", stickerPack("hat", 0xFFFF0000), "application/zip");
        store.putFile("smart/bow.zip", stickerPack("bow", 0xFF00FF00), "application/zip");
        // bow.zip is listed in smart_sources; after 换效果 the sticker is expected to show bow's
        // green.
        store.table("smart_sources").insert(ForumData.row("source", "smart/bow.zip"));
        // The face the server found in the photo: its box and its 70 points.
        String face = "{\"bbox\":{\"x\":220,\"y\":220,\"w\":200,\"h\":200},\"rotatMat\":[1,0,0,0,1,0,0,0,1],\"facePoints\":["
                + String.join(",", Collections.nCopies(70, "{\"x\":320,\"y\":320}")) + "]}";
        // Every face point in the string above is (320, 320), the middle of the 640 px photo and
        // of the 200 px box running from 220 to 420.
        JsonObject card = ForumData.row("bid", bid, "type", 3, "title", "戴帽子的宝宝", "sub_title", "给照片贴上贴纸");
        card.add("sub_items", new JsonParser().parse("[{\"imgs\":[\"" + site + "baby.png\"],\"source_url\":\"" + site
                + "hat.zip\",\"face_info\":[" + face + "]}]"));
        store.table("smart_items").insert(card);
        open("yuerbao://yb/smartalbum/home");
        // soon retries the tap until 保存并分享 is on screen, since the card comes from the store's
        // answer.
        assertTrue(soon(() -> host.tap("保存并分享")));
        Activity share = host.run(1000);
        View sticker = share.findViewById(R.id.iv_sticker);
        // The sticker view's middle pixel turns red once the hat pack's part is drawn over the
        // photo.
        assertTrue(soon(() -> middle(sticker) == 0xFFFF0000));
        // The share button must have laid out taller than 30 px.
        assertTrue(share.findViewById(R.id.iv_share_wechat).getHeight() > 30);

        // 换效果 swaps the sticker; its middle pixel must then turn bow's green.
        host.tap("换效果");
        assertTrue(soon(() -> middle(sticker) == 0xFF00FF00));
        View compare = share.findViewById(R.id.tv_origin);
        // A finger held down on tv_origin shows the plain photo, read as the photo's blue in the
        // middle.
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(soon(() -> middle(sticker) == 0xFF3366CC));
        // Lifting the finger brings the green sticker back.
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(soon(() -> middle(sticker) == 0xFF00FF00));
    }

    @Test
    public void timeHomeLikePlaysTheSpecialDaysLikeAnimation() {
        // A birthday 99 days ago in seconds, the same birthday the special-day test below uses to
        // get 百天 on the home.
        store.table("babies").get(bid).addProperty("birthday", System.currentTimeMillis() / 1000 - 99 * 86400L);
        long id = moment("会爬了", "http://127.0.0.1:1/a.jpg");
        Activity home = refreshedTimeHome();
        home.findViewById(R.id.tv_time_moment_like).performClick();
        host.run(2000);
        assertNotNull(store.table("likes").first(l -> "moment".equals(l.get("kind").getAsString()) && l.get("target").getAsLong() == id));
        // Only checks that a view with the animation's root id is in the activity after the like.
        assertNotNull(home.findViewById(R.id.like_anim_view_root));
    }

    @Test
    public void newBabysEmptyTimeHomeShowsTheBirthPlaceholders() {
        Activity home = open("yuerbao://yb/tool/index");
        // With no moments for this baby, the home shows 记录今天 without any refresh.
        assertTrue(AppHost.visibleTexts(home).toString(), AppHost.visibleTexts(home).contains("记录今天"));
    }

    @Test
    public void timeHomeShowsTheSpecialDayAndThePublishButton() {
        // The same birthday as the like animation test, 99 days of 86400 seconds back.
        store.table("babies").get(bid).addProperty("birthday", System.currentTimeMillis() / 1000 - 99 * 86400L);
        Activity home = refreshedTimeHome();
        // Polled, since 百天 comes from the refreshed home's answer.
        assertTrue(AppHost.visibleTexts(home).toString(), soon(() -> AppHost.visibleTexts(home).contains("百天")));
        // The answer that names the day also says whether the member may publish.
        assertTrue(home.findViewById(R.id.time_record_bottom_publis_view).isShown());
    }

    @Test
    public void babyRoutesShowTheBaby() throws Exception {
        // The baby manager route with no arguments lists the signed-in user's babies.
        Activity manager = open("yuerbao://yb/tool/manager_baby");
        assertEquals(BabyManagerActivity.class, manager.getClass());
        // 小满 is the baby's name as signed in for every test of this class.
        assertTrue(AppHost.visibleTexts(manager).toString(), AppHost.visibleTexts(manager).contains("小满"));
        // The baby's row stands in one row, its delete icon at the end; a finger at its centre opens the baby.
        View name = AppHost.find(manager.getWindow().getDecorView(), "小满");
        View row = AppHost.rowOf(name);
        AppHost.assertOneRow(manager.getWindow().getDecorView().getWidth(), row.findViewById(R.id.iv_avatar), name,
                row.findViewById(R.id.tv_moment_num), row.findViewById(R.id.iv_delete));
        // A finger on the whole row, at its centre, opens the baby's profile.
        assertTrue(AppHost.fingerOn(manager, row));
        Activity opened = host.run(2000);
        assertEquals(BabyProfileActivity.class, opened.getClass());
        opened.finish();
        // Finishing the profile must bring back the same manager instance.
        assertEquals(manager, host.run(1000));
        // Only the delete icon asks to delete the baby.
        AppHost.tapImage(manager, (ImageView) row.findViewById(R.id.iv_delete));
        host.run(1000);
        // A dialog whose window holds 确定删除 must be the latest shown.
        assertNotNull(AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定删除"));
        manager.finish();
        // The profile route takes the baby's id as the baby_id query parameter.
        Activity profile = open("yuerbao://yb/tool/baby_info?baby_id=" + bid);
        assertEquals(BabyProfileActivity.class, profile.getClass());
        assertTrue(AppHost.visibleTexts(profile).toString(), AppHost.visibleTexts(profile).contains("小满"));
        profile.finish();
        // With a second baby, the moment editor's baby pick lists both and marks the moment's baby (the current one).
        long uid = store.table("babies").get(bid).get("owner").getAsLong();
        long second = store.table("babies").insert(ForumData.row("owner", uid, "baby_name", "阿福",
                "birthday", ForumData.now() - 400 * ToolFixture.DAY, "gmt_create", ForumData.now())).get("id").getAsLong();
        store.table("baby_members").insert(ForumData.row("uid", uid, "bid", second, "relation", 2, "is_manager", true));
        // The app does not see store changes until BabyManager reloads its babies; two seconds let
        // that answer arrive before the editor opens.
        BabyManager.getInstance().reloadBabies();
        host.run(2000);
        // One picked photo, as elsewhere, so the editor opens with a moment for the current baby.
        Activity edit = pickedMomentEditor(1);
        assertTrue(AppHost.fingerOn(edit, edit.findViewById(R.id.tv_moment_edit_baby)));
        Activity chooser = host.run(2000);
        assertEquals(ChooseBabyActivity.class, chooser.getClass());
        View[] rows = new View[2];
        // Rows are found by name: index 0 holds the current baby 小满, index 1 the new 阿福.
        for (int i = 0; i < 2; i++) {
            rows[i] = AppHost.rowOf(AppHost.find(chooser.getWindow().getDecorView(), i == 0 ? "小满" : "阿福"));
        }
        // The current baby's row: its mark before the avatar and its arrow at the end, each drawn, in the one row.
        View mark = rows[0].findViewById(R.id.iv_select_indicate), arrow = rows[0].findViewById(R.id.iv_arrow);
        AppHost.assertOneRow(chooser.getWindow().getDecorView().getWidth(), mark, rows[0].findViewById(R.id.iv_avatar),
                AppHost.find(rows[0], "小满"), rows[0].findViewById(R.id.tv_moment_num), arrow);
        // Both the mark and the arrow must draw an opaque, non-white middle pixel.
        for (View drawn : new View[]{mark, arrow}) {
            int pixel = middle(drawn);
            assertTrue(drawn + " draws " + Integer.toHexString(pixel), Color.alpha(pixel) == 255 && pixel != Color.WHITE);
        }
        // The other baby's row shows no mark.
        assertFalse(rows[1].findViewById(R.id.iv_select_indicate).isShown());
    }

    @Test
    public void momentEditorsBabyPickWithOneBabyGoesStraightBackWithIt() throws Exception {
        Activity edit = pickedMomentEditor(1);
        assertTrue(AppHost.fingerOn(edit, edit.findViewById(R.id.tv_moment_edit_baby)));
        // With the one baby there is nothing to choose: the chooser hands it back and closes.
        assertEquals(edit, host.run(2000));
        // The editor's baby field shows the one baby's name after the chooser hands it back.
        assertEquals("小满", ((TextView) edit.findViewById(R.id.tv_moment_edit_baby)).getText().toString());
    }

    @Test
    public void emotionLoadEndingAfterItsScreenClosedLetsTheSameLoadRunAgain() {
        // A loader made here, not by a screen, so only the calls below drive it.
        SmartAlbumTemplateLoader loader = new SmartAlbumTemplateLoader();
        // A screen finished before the load starts, and no callback, so the load's end finds its
        // screen closed.
        Activity closed = Robolectric.buildActivity(Activity.class).setup().get();
        closed.finish();
        // This first load must not keep the same arguments from running again later.
        loader.loadTemplates(closed, "a.jpg", "b.zip", null, null);
        host.run(500);
        // The same load asked again from a live screen runs and ends (no faces: empty).
        boolean[] empty = {false};
        // The same image and zip as the first call, now from a live screen and with a callback.
        loader.loadTemplates(Robolectric.buildActivity(Activity.class).setup().get(), "a.jpg", "b.zip", null, new SmartAlbumTemplateLoader.TemplateLoadCallback() {
            public void onStart() {}
            public void onLoaded(ConcurrentLinkedQueue<EmotionItem> items) {}
            public void onEmpty() { empty[0] = true; }
        });
        // Only onEmpty is recorded; the load is expected to end there.
        assertTrue(soon(() -> empty[0]));
        // So does the sticker runner's.
        SmartAlbumTaskRunner runner = new SmartAlbumTaskRunner();
        boolean[] stickerEmpty = {false};
        SmartAlbumTaskRunner.LoadCallback sticker = new SmartAlbumTaskRunner.LoadCallback() {
            public void onStart() {}
            public void onResult(String result) {}
            public void onEmpty() { stickerEmpty[0] = true; }
        };
        // The runner's first call also comes from the finished screen.
        runner.loadAlbumAsync(closed, "b.zip", "a.jpg", null, sticker);
        host.run(500);
        // The same callback object serves both runner calls.
        runner.loadAlbumAsync(Robolectric.buildActivity(Activity.class).setup().get(), "b.zip", "a.jpg", null, sticker);
        assertTrue(soon(() -> stickerEmpty[0]));
    }

    @Test
    public void emotionListShowsTheTemplates() throws Exception {
        // A 400 px photo in 0xFF3366CC is stored and used by a moment through its backend URL, so
        // the emotion screens have a photo of the baby to work with.
        store.putFile("emotion/a.png", ForumData.png(400, 0xFF3366CC), "image/png");
        moment("笑一个", AppHost.backend().fileUrl("emotion/a.png"));
        // The emotion list route must open DynamicEmotionPreviewActivity.
        Activity list = open("yuerbao://yb/tool/emotion_list");
        assertEquals(DynamicEmotionPreviewActivity.class, list.getClass());
        // 开心 is among the template names listed.
        assertTrue(AppHost.visibleTexts(list).toString(), AppHost.visibleTexts(list).contains("开心"));
        // A new template's header: its title, 新 mark and make button (an image, then its word) in one row, under a divider.
        View head = AppHost.rowOf(AppHost.find(list.getWindow().getDecorView(), "惊喜"));
        // The make button of the 惊喜 header, tapped below as an image.
        ImageView make = head.findViewById(R.id.iv_make_template);
        AppHost.assertOneRow(list.getWindow().getDecorView().getWidth(), head.findViewById(R.id.tv_template_name),
                head.findViewById(R.id.iv_new_template), make, AppHost.find(head, "制作表情"));
        // The divider under the header must have laid out with height.
        assertTrue(head.findViewById(R.id.divider_template).getHeight() > 0);
        // The make button opens the maker's photo pick; a photo there is checked for a face under the scan, in the window.
        AppHost.tapImage(list, make);
        Activity picker = host.run(2000);
        // The photo pick is known by the title extra it was started with.
        assertEquals("选择一张图片制作表情", picker.getIntent().getStringExtra("com.valsaro.android.title"));
        // Polled until the album's first cell is in the picker.
        assertTrue(soon(() -> picker.findViewById(R.id.iv_item_album_cover) != null));
        ((View) picker.findViewById(R.id.iv_item_album_cover).getParent()).performClick();
        // Looks the face-check dialog up by its fragment tag on every call and gives null while
        // the fragment or its dialog is not there, so the polls below can call it repeatedly.
        Supplier<Dialog> check = () -> {
            Object shown = ((android.support.v4.app.FragmentActivity) picker).getSupportFragmentManager().findFragmentByTag("TimeAlbumFaceCheckDialog");
            return shown == null ? null : ((android.support.v4.app.DialogFragment) shown).getDialog();
        };
        // Waits until the dialog exists and its photo container is shown.
        assertTrue(soon(() -> check.get() != null && check.get().findViewById(R.id.fl_container).isShown()));
        Rect photo = AppHost.shown(check.get().findViewById(R.id.imageView)), window = AppHost.shown(check.get().getWindow().getDecorView());
        // The photo must have height, lie inside the dialog's window, and share its exact rect
        // with the scan animation view.
        assertTrue(photo + " in " + window, photo.height() > 0 && window.contains(photo) && photo.equals(AppHost.shown(check.get().findViewById(R.id.animation_scan))));
        // The scan is a strip: a quarter or three quarters down the photo (a strip can't cover both), the photo shows.
        View scanned = check.get().findViewById(R.id.fl_container), image = check.get().findViewById(R.id.imageView);
        // The container is drawn into its own bitmap, so the pixels below are in the container's
        // coordinates, matching the image's left and top.
        Bitmap drawn = Bitmap.createBitmap(scanned.getWidth(), scanned.getHeight(), Bitmap.Config.ARGB_8888);
        scanned.draw(new Canvas(drawn));
        // x is the photo's horizontal middle; upper and lower are its pixels a quarter and three
        // quarters of the way down.
        int x = image.getLeft() + image.getWidth() / 2, upper = drawn.getPixel(x, image.getTop() + image.getHeight() / 4),
                lower = drawn.getPixel(x, image.getTop() + image.getHeight() * 3 / 4);
        // The photo's blue channel is 0xCC in 0xFF3366CC, so a blue above 0x99 at either point
        // shows the photo there.
        assertTrue(Integer.toHexString(upper) + " " + Integer.toHexString(lower), Color.blue(upper) > 0x99 || Color.blue(lower) > 0x99);
        // The stand-in finds no face (the maker needs one): the check says so.
        assertTrue(soon(() -> AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "当前照片没有识别到人脸") != null));
    }

    @Test
    public void albumAndTimeBookRoutesShowTheMonthsPhotos() {
        // Two photos recorded this month.
        moment("满月照", "http://127.0.0.1:1/a.jpg", "http://127.0.0.1:1/b.jpg");
        // A video of this month and a photo of an earlier one.
        store.putFile("moments/swim.png", ForumData.png(64, 0xFF3399CC), "image/png");
        // A text moment given video_info counts as this month's video; its stored cover is a 64 px
        // PNG in 0x3399CC.
        store.table("moments").get(moment("游泳")).add("video_info", ForumData.row("thumb_url", "moments/swim.png", "origin_rate_url", "moments/swim.mp4"));
        // 62 times ToolFixture.DAY back from now in seconds, taken here to land in an earlier
        // month, moves the third moment and its photo there.
        long before = System.currentTimeMillis() / 1000 - 62 * ToolFixture.DAY;
        store.table("moments").get(moment("两个月前", "http://127.0.0.1:1/c.jpg")).addProperty("gmt_record", before);
        // Today's month as yyyy-MM, the text the album's and the time book's month rows show.
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        // The first visit makes the album from the photos recorded, then shows it by month.
        Activity album = open("yuerbao://yb/time/album_home");
        assertEquals(TimeAlbumHomeActivity.class, album.getClass());
        // Five seconds for the album to be made; the store then marks the baby album_created.
        host.run(5000);
        // The flag is read from the stored baby row, so the app must have told the backend that
        // the album now exists.
        assertTrue(store.table("babies").get(bid).get("album_created").getAsBoolean());
        // Made: the ring at a fixed size (a square under half the screen), the state text under it, 去看看 under that, each
        // shown whole; a finger on 去看看 opens the album.
        TextView browse = album.findViewById(R.id.btn_create_album_browser);
        Rect ring = AppHost.shown(album.findViewById(R.id.rpb_create_album)), state = AppHost.shown(album.findViewById(R.id.tv_create_album_progress_state));
        // The ring must be square and shorter than half the window, and ring, state text and 去看看
        // must stand top to bottom without overlapping.
        assertTrue(ring + " " + state + " " + AppHost.shown(browse), ring.width() == ring.height() && ring.height() * 2 < album.getWindow().getDecorView().getHeight()
                && ring.bottom <= state.top && state.bottom <= AppHost.shown(browse).top);
        // The two texts are joined with one space so a single assertion checks both.
        assertEquals("相册已创建，快去看看吧 去看看", ((TextView) album.findViewById(R.id.tv_create_album_progress_state)).getText() + " " + browse.getText());
        assertTrue(AppHost.fingerOn(album, browse));
        host.run(2000);
        // Above the months, the album of all the baby's photos and videos and that of its videos, each named and counted.
        List<String> texts = AppHost.visibleTexts(album);
        // 3张照片 counts the two photos of this month and the earlier one; 1个视频 counts the text
        // moment given video_info.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("全部", "3张照片 1个视频", "视频", "1个视频")));
        // The videos' album shows the video's stored cover under its mark and its length, which reads on the strip's shade.
        View videos = AppHost.rowOf(AppHost.find(album.getWindow().getDecorView(), "1个视频"));
        // The low 24 bits of the middle pixel of the video album's cover cell must be the stored
        // cover's 3399cc.
        assertEquals("3399cc", Integer.toHexString(middle((View) videos.findViewById(R.id.iv_item_album_cover).getParent()) & 0xFFFFFF));
        AppHost.assertReadsInWindow(videos.findViewById(R.id.tv_item_album_video_duration));
        View row = AppHost.rowOf(AppHost.find(album.getWindow().getDecorView(), month));
        // This month's row counts its photos and its video apart, as the 全部 row does.
        assertEquals("2张照片 1个视频", ((TextView) row.findViewById(R.id.tv_album_month_item_count)).getText().toString());
        // age is kept to compare with the time book's row for the same month below.
        String age = ((TextView) row.findViewById(R.id.tv_album_month_item_baby_age)).getText().toString();
        // A finger on this month opens its photos and video, not the earlier month's.
        AppHost.fingerOn(album, row);
        // Three seconds for the month's details to open and load.
        Activity details = host.run(3000);
        assertEquals(TimeAlbumDetailsActivity.class, details.getClass());
        String shown = AppHost.visibleTexts(details).toString();
        // The details must show this month and not the earlier month, whose yyyy-MM comes from
        // before in seconds times 1000.
        assertTrue(shown, shown.contains(month) && !shown.contains(new SimpleDateFormat("yyyy-MM").format(new Date(before * 1000))));
        details.finish();
        album.finish();
        // The time-book's month says the baby's age then, as the album's does.
        Activity book = open("yuerbao://yb/timebook/month_list");
        assertEquals(TimeBookChooserActivity.class, book.getClass());
        // The book's row for this month is found by its month text, like the album's.
        View bookRow = AppHost.rowOf(AppHost.find(book.getWindow().getDecorView(), month));
        assertEquals(age, ((TextView) bookRow.findViewById(R.id.tv_baby_age)).getText().toString());
        // Checked to be non-empty so the equality above cannot pass on two blank texts.
        assertFalse(age.isEmpty());
    }

    @Test
    public void albumMadeAgainAfterATurnShowsOnePage() {
        // One photo moment, so the album has something to make.
        moment("满月照", "http://127.0.0.1:1/a.jpg");
        Activity album = open("yuerbao://yb/time/album_home");
        // Five seconds for the album page to be made before its state is saved.
        host.run(5000);
        // A turn of the screen makes the page again from its saved state: the restored page stays the only one.
        Bundle state = new Bundle();
        // Instrumentation saves the page's state into state the way the system does before
        // re-creating an activity.
        new android.app.Instrumentation().callActivityOnSaveInstanceState(album, state);
        album.finish();
        host.run(500);
        // A new controller re-creates the page from the same intent and the saved bundle and
        // drives it to visible.
        org.robolectric.android.controller.ActivityController<TimeAlbumHomeActivity> again =
                Robolectric.buildActivity(TimeAlbumHomeActivity.class, album.getIntent()).create(state).start().resume().visible();
        host.run(3000);
        // Counts fragments placed in the page's container; a restored fragment plus a newly added
        // one would count 2.
        int pages = 0;
        for (android.support.v4.app.Fragment page : again.get().getSupportFragmentManager().getFragments()) {
            pages += page != null && page.getId() == R.id.fl_album_home_container ? 1 : 0;
        }
        assertEquals(1, pages);
        // The re-created page is torn down so that it does not stay open for later tests.
        again.pause().stop().destroy();
    }

    @Test
    public void bothAlbumsShowTheStoredPrintEntryWhichOpensItsTarget() {
        moment("周末合影", "http://127.0.0.1:1/weekend.jpg");
        // album_created true lets the album page skip its making step.
        store.table("babies").get(bid).addProperty("album_created", true);
        // An unpaid order of type 1 from uid 0, so at least one uid counts as having printed.
        store.table("print_orders").insert(ForumData.row("uid", 0, "type", 1, "paid", false));
        // printers counts distinct uids across every order in the store, including any earlier
        // tests left, so the expected text follows the store's content; with three distinct uids
        // it is 3.
        long printers = store.table("print_orders").all().stream().map(o -> o.get("uid").getAsLong()).distinct().count();
        // A config row app/photo_shop whose value gives the entry's title, its count suffix and
        // the settings route as target; it is deleted in finally.
        JsonObject shop = ForumData.row("module", "app", "key", "photo_shop");
        shop.add("value", ForumData.row("title", "照片冲印", "content", "妈妈已冲印", "target_url", "yuerbao://yb/setting"));
        long row = store.table("config").insert(shop).get("id").getAsLong();
        try {
            Activity album = open("yuerbao://yb/time/album_home");
            // The album shows the count directly before 位妈妈已冲印, for example 3位妈妈已冲印.
            assertTrue(AppHost.visibleTexts(album).toString(), soon(() -> ForumData.shows(album, printers + "位妈妈已冲印")));
            ForumData.tap(album, "照片冲印");
            assertEquals(SettingActivity.class, host.run(2000).getClass());
            Activity center = open("yuerbao://yb/smartalbum/home");
            // The smart album center shows the count before 妈妈已冲印, without 位.
            assertTrue(AppHost.visibleTexts(center).toString(), soon(() -> ForumData.shows(center, printers + "妈妈已冲印")));
            ForumData.tap(center, "照片冲印");
            assertEquals(SettingActivity.class, host.run(2000).getClass());
        } finally {
            // Only the config row is removed; the print order added above stays in the store.
            store.table("config").delete(row);
        }
    }

    @Test
    public void printTakesThePublishedPhotosOnceEachAndStoresTheOrderUnpaidInTheCart() throws Exception {
        // Two picked photos are published first, so the album has two photos to offer the print.
        publishPhotoMoment("去公园", 2);
        // The shop's page asks for photos at least 720 pixels a side; the album picks them and hands them to the print list.
        Activity page = open("yuerbao://bb/base/webview?url=" + Uri.encode("https://m.shop.example/print.html"));
        // The web view is taken from the WebActivity's WebViewFragment, the fragment in its
        // fragment_container.
        WebView web = ((WebViewFragment) ((WebActivity) page).getSupportFragmentManager().findFragmentById(R.id.fragment_container)).getWebView();
        ((HybridBridge) shadowOf(web).getJavascriptInterface("WebViewJavascriptBridge")).sendMessage("{\"id\":1,\"target\":\"printPhoto\","
                + "\"data\":{\"min_print_num\":\"1\",\"max_print_num\":\"99\",\"min_pixel\":\"720\",\"print_aspect_ratio\":\"1.49\"}}");
        // The bridge message opens the album's details as a photo pick.
        Activity album = host.run(3000);
        assertEquals(TimeAlbumDetailsActivity.class, album.getClass());
        assertTrue(AppHost.visibleTexts(album).toString(), soon(() -> AppHost.find(album.getWindow().getDecorView(), "全选") != null));
        // 全选 selects both photos, after which the done button reads 完成(2).
        ForumData.tap(album, "全选");
        ForumData.tap(album, "完成(2)");
        Activity list = host.run(2000);
        assertEquals(TimePrintPhotoListActivity.class, list.getClass());
        list.findViewById(R.id.tv_print_photo_next).performClick();
        // Waits up to ten seconds for a print order row that has imgs.
        assertTrue(ForumData.await(host, "print_orders", o -> o.has("imgs"), 10000));
        JsonObject order = store.table("print_orders").first(o -> o.has("imgs"));
        assertFalse(order.get("paid").getAsBoolean());
        // imgs is stored as a JSON string, so it is parsed before its entries are read.
        JsonArray imgs = new JsonParser().parse(order.get("imgs").getAsString()).getAsJsonArray();
        // Two entries, one per published photo.
        assertEquals(2, imgs.size());
        for (JsonElement img : imgs) {
            assertEquals(1, img.getAsJsonObject().get("num").getAsInt());
        }
        // The cart row must point at the order's id as iid and be unpaid.
        assertTrue(ForumData.await(host, "carts", c -> c.get("iid").getAsLong() == order.get("id").getAsLong()
                && !c.get("paid").getAsBoolean(), 10000));
    }

    @Test
    public void timeCameraHandsItsTwoShotsToTheMomentEditor() {
        // The publish-moment route opens the time camera.
        Activity camera = open("yuerbao://yb/time/publish_moment");
        assertEquals(TimeCameraActivity.class, camera.getClass());
        // Two captures, 1.5 seconds apart so that each shot finishes before the next.
        for (int shot = 0; shot < 2; shot++) {
            camera.findViewById(com.valsaro.android.filter.R.id.iv_capture).performClick();
            host.run(1500);
        }
        // fl_finish hands the shots on; four seconds for the editor to open with them.
        camera.findViewById(com.valsaro.android.filter.R.id.fl_finish).performClick();
        Activity edit = host.run(4000);
        assertEquals(MomentEditActivity.class, edit.getClass());
        // The editor receives the moment as the post_moment_item parcelable, holding the two
        // shots.
        assertEquals(2, ((Moment) edit.getIntent().getParcelableExtra("post_moment_item")).getPhotoCount());
    }

    /** The moment editor as the picker's result opens it, with this many photos (1490x1000, a print's shape). */
    private Activity pickedMomentEditor(int photos) throws Exception {
        List<String> shots = new ArrayList<>();
        // Each photo is a blank 1490x1000 JPEG at quality 90 written to the app's cache as
        // shotN.jpg; a later call reuses the same names.
        for (int i = 0; i < photos; i++) {
            File shot = new File(host.app.getCacheDir(), "shot" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(shot)) {
                Bitmap.createBitmap(1490, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // The paths are kept in order, so photo i of the moment is shot i.
            shots.add(shot.getPath());
        }
        // The moment the picker's result builds, handed to the edit page as the app hands it.
        Moment picked = MomentBuilder.buildMoment(ToolUtils.getMediaList(host.top(), shots));
        // The same route as the plain publish test, now with the built moment in the extras.
        Bundle extras = new Bundle();
        extras.putParcelable("post_moment_item", picked);
        // The route must report the URL handled; two seconds then let the editor open.
        assertTrue(HBRouter.open(host.top(), "yuerbao://yb/tool/publish_photo", extras));
        return host.run(2000);
    }

    /** Publishes a moment of this many photos with this text through the edit page and the post service. */
    private void publishPhotoMoment(String text, int photos) throws Exception {
        // The editor opens with this many 1490x1000 photos.
        Activity edit = pickedMomentEditor(photos);
        ((EditText) edit.findViewById(R.id.et_moment_edit_content)).setText(text);
        AppHost.tapInBar(edit, "发布");
        // Waits up to ten seconds for a moment of this baby with the text and exactly this many
        // imgs entries.
        assertTrue(ForumData.await(host, "moments", m -> m.get("bid").getAsLong() == bid
                && says(m, text) && m.has("imgs") && m.getAsJsonArray("imgs").size() == photos, 10000));
    }

    @Test
    public void momentsPlacePickerListsTheStoredPlacesNearTheFixAndTheFirstPhotosPlaceAndPublishesThePick() throws Exception {
        // Two places near the phone's fix, one near where its photo was taken (MessageJobsTest.Photos), one far from both.
        Object[][] places = {{"西湖文化广场", "中山北路", "杭州市", "下城区", 30.2770, 120.1650}, {"武林广场", "体育场路", "杭州市", "下城区", 30.2730, 120.1620},
                {"外滩", "中山东一路", "上海市", "黄浦区", 31.2400, 121.4900}, {"天安门", "长安街", "北京市", "东城区", 39.9087, 116.3975}};
        // Each place row carries name, address, city, district, latitude and longitude, in the
        // order of the table above.
        for (Object[] p : places) {
            store.table("places").insert(ForumData.row("name", p[0], "addr", p[1], "city", p[2], "district", p[3], "lat", p[4], "lng", p[5]));
        }
        // The network provider is turned off and GPS on, so the app's position comes from the GPS
        // last-known location set below.
        android.location.LocationManager gps = host.app.getSystemService(android.location.LocationManager.class);
        shadowOf(gps).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, false);
        shadowOf(gps).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        // 30.2750, 120.1635 lies between the first two stored places.
        fix.setLatitude(30.2750);
        fix.setLongitude(120.1635);
        shadowOf(gps).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, fix);
        // The editor is opened before the media provider is registered and before the place tap.
        Activity edit = pickedMomentEditor(1);
        // Registers MessageJobsTest.Photos under the media store's authority, so the picker's
        // media queries reach it.
        Robolectric.setupContentProvider(MessageJobsTest.Photos.class, android.provider.MediaStore.AUTHORITY);
        edit.findViewById(R.id.tv_moment_edit_location).performClick();
        Activity picker = host.run(3000);
        // The photo's place by its city and district, and the places near the fix, each with its address.
        assertTrue(soon(() -> AppHost.visibleTexts(picker).containsAll(Arrays.asList("第一张照片的位置", "上海市黄浦区",
                "西湖文化广场", "中山北路", "武林广场", "体育场路"))));
        // 外滩 and 天安门 must not be listed among the places.
        assertFalse(AppHost.visibleTexts(picker).toString(), ForumData.shows(picker, "外滩") || ForumData.shows(picker, "天安门"));
        ForumData.tap(picker, "武林广场");
        // The picker's result is handed to the editor by hand, as in the visibility test.
        shadowOf(edit).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        host.run(300);
        assertTrue(AppHost.visibleTexts(edit).contains("武林广场"));
        ((EditText) edit.findViewById(R.id.et_moment_edit_content)).setText("在广场玩");
        AppHost.tapInBar(edit, "发布");
        // The stored moment keeps the picked name in display_region and the device's latitude
        // 30.2750, not the picked place's 30.2730.
        assertTrue(ForumData.await(host, "moments", m -> says(m, "在广场玩") && m.has("display_region")
                && "武林广场".equals(m.get("display_region").getAsString()) && m.get("lat").getAsDouble() == 30.2750, 10000));
        // Without 外滩, no stored place is within a city's reach of the photo (杭州 is 170 km off): its place names no city.
        store.table("places").delete(store.table("places").first(p -> "外滩".equals(p.get("name").getAsString())).get("id").getAsLong());
        pickedMomentEditor(1).findViewById(R.id.tv_moment_edit_location).performClick();
        Activity far = host.run(3000);
        assertTrue(soon(() -> AppHost.visibleTexts(far).contains("第一张照片的位置")));
        // Without 外滩 the photo's place must not be named by the nearby places' city and district.
        assertFalse(AppHost.visibleTexts(far).toString(), ForumData.shows(far, "杭州市下城区"));
    }

    @Test
    public void photoMomentIsUploadedByThePostService() throws Exception {
        publishPhotoMoment("百天照", 1);
    }

    @Test
    public void publishRewardAndGuideOfTheOperatorShowOnTheTimeHome() throws Exception {
        // A reward row with a title, a button text and one button row, inserted into rewards.
        JsonObject reward = new JsonObject();
        reward.addProperty("title", "记录第一条，领取奖励");
        reward.addProperty("button_content", "分享给家人");
        // Its button row: an icon, a text and the button that opens the operator's page.
        store.putFile("reward/icon.png", ForumData.png(126, 0xFF3399CC), "image/png");
        // The button row's icon is a stored 126 px PNG in 0x3399CC, linked by its backend URL; its
        // target is the settings route.
        reward.add("buttons", backend.Json.arr(ForumData.row("icon", AppHost.backend().fileUrl("reward/icon.png"), "text", "再记一条得积分",
                "button_text", "去领取", "target_url", "yuerbao://yb/setting")));
        store.table("rewards").insert(reward);
        // welfare_target_url points the publish guide's button at the settings route; it is
        // deleted in finally with the reward rows.
        long guide = store.table("config").insert(ForumData.row("module", "app", "key", "welfare_target_url",
                "value", "yuerbao://yb/setting")).get("id").getAsLong();
        try {
            Activity home = open("yuerbao://yb/tool/index");
            // The home is opened first, so the publish returns to it with the reward card.
            publishPhotoMoment("第一次吃辅食", 1);
            host.run(2000);
            assertTrue(AppHost.visibleTexts(home).toString(), AppHost.visibleTexts(home).containsAll(Arrays.asList("记录第一条，领取奖励", "再记一条得积分", "去领取")));
            // The button row reads its icon, its text and the button's word in one line; a finger on the word opens its target.
            View word = AppHost.find(home.getWindow().getDecorView(), "去领取");
            // Icon, text and the button's word must stand in one row of the 320 px width.
            AppHost.assertOneRow(320, ((View) word.getParent()).findViewById(R.id.iv_icon), AppHost.find(home.getWindow().getDecorView(), "再记一条得积分"), word);
            assertTrue(AppHost.fingerOn(home, word));
            assertEquals(SettingActivity.class, host.run(2000).getClass());
            host.top().finish();
            host.run(500);
            // 关闭 hides the reward card from the home.
            ForumData.tap(home, "关闭");
            assertTrue(!AppHost.visibleTexts(home).contains("记录第一条，领取奖励"));
            // The publish guide opens over the home; its button opens the operator's target.
            assertEquals(MomentPostGuideActivity.class, host.top().getClass());
            host.top().findViewById(R.id.go).performClick();
            assertEquals(SettingActivity.class, host.run(2000).getClass());
        } finally {
            // deleteWhere(r -> true) clears every reward row, including any left by other tests.
            store.table("rewards").deleteWhere(r -> true);
            store.table("config").delete(guide);
        }
    }

    @Test
    public void firstTimeEventIsRecordedWithTheMoment() throws Exception {
        // The guide's fade in and out runs on frames the looper's clock paces.
        ShadowChoreographer.setPaused(true);
        // The first-time events route opens MomentFirstEventActivity.
        Activity first = open("yuerbao://yb/time/baby_first");
        assertEquals(MomentFirstEventActivity.class, first.getClass());
        // 去记录 moves past the guide to the list of events, which includes 自定义.
        ForumData.tap(first, "去记录");
        host.run(2000);
        assertTrue(AppHost.visibleTexts(first).toString(), AppHost.visibleTexts(first).contains("自定义"));
        // Tapping an event opens the sheet of media types as the newest dialog.
        ForumData.tap(first, "翻身");
        host.run(500);
        // Each type shows as one item, its container holding its icon and its word; a finger on the word opens the editor.
        Dialog chooser = ShadowDialog.getLatestDialog();
        // Each triple is a type's container, its icon and its word: local photo, local video and
        // text.
        int[][] items = {{R.id.ll_local_photo_container, R.id.iv_local_photo, R.id.tv_local_photo},
                {R.id.ll_local_video, R.id.iv_local_video, R.id.tv_local_video}, {R.id.ll_text_container, R.id.iv_text, R.id.tv_text}};
        // The container's shown rect must contain both its icon and its word.
        for (int[] item : items) {
            Rect shown = AppHost.shown(chooser.findViewById(item[0]));
            assertTrue(shown.contains(AppHost.shown(chooser.findViewById(item[1]))) && shown.contains(AppHost.shown(chooser.findViewById(item[2]))));
        }
        // The sheet draws its own background, on which its texts read over the home.
        View sheet = chooser.getWindow().getDecorView();
        // The sheet's whole window is drawn into one bitmap, so the pixel behind each text below
        // is taken from it.
        Bitmap drawn = Bitmap.createBitmap(sheet.getWidth(), sheet.getHeight(), Bitmap.Config.ARGB_8888);
        sheet.draw(new Canvas(drawn));
        // The baby name, the close and the text option are each read as text views and checked on
        // what lies behind them.
        for (int id : new int[]{R.id.baby_name, R.id.iv_close_dialog, R.id.tv_text}) {
            TextView text = chooser.findViewById(id);
            int[] at = new int[2];
            text.getLocationInWindow(at);
            // The pixel at the view's top-left in the window stands for its background.
            int behind = drawn.getPixel(at[0], at[1]);
            // The text colour is composited over that pixel and must reach a contrast of 4.5
            // against it.
            assertTrue(text.getText() + " on " + Integer.toHexString(behind), AppHost.contrast(ColorUtils.compositeColors(text.getCurrentTextColor(), behind), behind) >= 4.5);
        }
        // A finger on the text option opens the moment editor for the event.
        assertTrue(AppHost.fingerOn(chooser, chooser.findViewById(R.id.tv_text)));
        Activity edit = host.run(2000);
        assertEquals(MomentEditActivity.class, edit.getClass());
        ((EditText) edit.findViewById(R.id.et_moment_edit_content)).setText("翻过来啦");
        AppHost.tapInBar(edit, "发布");
        // event_id above 0 shows the moment was tied to the first-time event.
        assertTrue(ForumData.await(host, "moments", m -> m.get("bid").getAsLong() == bid
                && says(m, "翻过来啦") && m.get("event_id").getAsLong() > 0, 5000));
        // The page again (the guide seen): the recorded event's cell with its text, the events not recorded yet; one opens the picker.
        Activity list = open("yuerbao://yb/time/baby_first");
        assertTrue(soon(() -> AppHost.visibleTexts(list).containsAll(Arrays.asList("第一次翻身", "翻过来啦", "第一次笑"))));
        // An event not recorded shows its stored picture.
        String icon = store.table("events").first(e -> "笑".equals(e.get("event_name").getAsString())).get("icon").getAsString();
        byte[] png = store.file(icon).bytes;
        // The expected colour is the stored icon's pixel at (10, 10).
        int color = android.graphics.BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(10, 10);
        View smile = AppHost.rowOf(AppHost.find(list.getWindow().getDecorView(), "第一次笑"));
        // The drawn middle of the 第一次笑 cell's icon must turn that colour.
        assertTrue(soon(() -> middle(smile.findViewById(R.id.iv_event_icon)) == color));
        assertTrue(AppHost.fingerOn(list, AppHost.find(list.getWindow().getDecorView(), "第一次笑")));
        host.run(500);
        // The latest dialog must be a new one, not the first sheet, with its text option shown.
        assertTrue(ShadowDialog.getLatestDialog() != chooser && ShadowDialog.getLatestDialog().findViewById(R.id.tv_text).isShown());
    }

    @Test
    public void puzzleRouteOpensWithThePhotosAndItsSharePageShowsEachAdOneUnderAnother() throws Exception {
        // Four colours, one per ad, so each ad can be told by its middle pixel.
        int[] colors = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFF00};
        // Ids of the booked ads, deleted in finally.
        List<Long> booked = new ArrayList<>();
        for (int i = 0; i < colors.length; i++) {
            store.putFile("puzzle/ad" + i + ".png", ForumData.png(700, colors[i]), "image/png");
            // Each ad is a 700 px PNG of its colour at position 508, targeting the settings route.
            booked.add(store.table("ads").insert(ForumData.row("position", 508, "img", AppHost.backend().fileUrl("puzzle/ad" + i + ".png"),
                    "target", "yuerbao://yb/setting")).get("id").getAsLong());
        }
        // A blank 40x30 JPEG is the one photo the puzzle is opened with.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        store.putFile("puzzle/a.jpg", jpeg.toByteArray(), "image/jpeg");
        // The photo is passed as its encoded backend URL in the urls parameter.
        Activity puzzle = open("yuerbao://yb/tool/puzzle?urls=" + Uri.encode(AppHost.backend().fileUrl("puzzle/a.jpg")));
        assertEquals(PuzzleActivity.class, puzzle.getClass());
        // The empty item, then the stand-in's template for one photo, which the page lays the photo in.
        host.run(3000);
        // Two items: the empty item and one template for one photo.
        assertEquals(2, ((RecyclerView) puzzle.findViewById(R.id.puzzle_list)).getAdapter().getItemCount());
        // The puzzle is still the top screen after loading.
        assertEquals(puzzle, host.top());
        try {
            // 保存并分享 saves the puzzle and opens the share page, whose ads stand whole one under another in their order.
            puzzle.findViewById(R.id.iv_share).performClick();
            // Polled until the top screen has the ads container, meaning the share page is open.
            assertTrue(soon(() -> host.top().findViewById(R.id.ll_ads_container) != null));
            Activity share = host.top();
            ViewGroup ads = share.findViewById(R.id.ll_ads_container);
            // Waits until all four ads are added and the last one has laid out.
            assertTrue(soon(() -> ads.getChildCount() == 4 && ads.getChildAt(3).getHeight() > 0));
            int[] at = new int[2];
            int[] below = new int[2];
            // below is the tv_point view's position on screen; every ad must end at or above its
            // top.
            share.findViewById(R.id.tv_point).getLocationOnScreen(below);
            // top is the bottom of the previous ad, starting at 0.
            int top = 0;
            for (int i = 0; i < colors.length; i++) {
                View ad = ads.getChildAt(i);
                ad.getLocationOnScreen(at);
                // Each ad is 24 px narrower than the container.
                assertEquals(i + ": " + at[0] + "," + at[1] + " " + ad.getWidth() + "x" + ad.getHeight(), ads.getWidth() - 24, ad.getWidth());
                // Each ad starts at x 12 on screen, which with the width above leaves 12 px on
                // either side.
                assertEquals(12, at[0]);
                // Each ad has the first ad's height, starts below the previous ad's bottom and
                // ends above the points line.
                assertTrue(i + ": " + at[1] + "+" + ad.getHeight() + " over the points line at " + below[1],
                        ad.getHeight() == ads.getChildAt(0).getHeight() && at[1] > top && at[1] + ad.getHeight() <= below[1]);
                // The colour is copied into a local the lambda can capture.
                int color = colors[i];
                assertTrue(soon(() -> middle(ad) == color));
                // The next ad must start below this one's bottom.
                top = at[1] + ad.getHeight();
            }
            // A finger drags the body up under the bar: the fourth ad and the four share buttons show whole, and 微信好友 answers.
            drag(share.getWindow().getDecorView(), 160, 440, 40, -20);
            // One second for the scroll to settle before positions are read.
            host.run(1000);
            // The toolbar's shown rect; the views below must start at or below its bottom.
            Rect bar = AppHost.shown(share.findViewById(R.id.toolbar));
            for (View view : new View[]{ads.getChildAt(3), share.findViewById(R.id.tv_share_qq), share.findViewById(R.id.tv_share_timeline),
                    share.findViewById(R.id.tv_share_wx), share.findViewById(R.id.tv_share_zone)}) {
                Rect shown = new Rect();
                // getGlobalVisibleRect returns false when fully hidden; the shown height must
                // equal the view's height, so it is not clipped, and exceed 30 px.
                assertTrue(view + " " + shown, view.getGlobalVisibleRect(shown)
                        && shown.height() == view.getHeight() && view.getHeight() > 30 && shown.top >= bar.bottom);
            }
            // A finger on the 微信好友 button must answer with the not-installed toast.
            assertTrue(AppHost.fingerOn(share, share.findViewById(R.id.tv_share_wx)));
            assertTrue(soon(() -> "您还没有安装微信".equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            // Each booked ad id is deleted through a method reference to the table's delete.
            booked.forEach(store.table("ads")::delete);
        }
    }

    @Test
    public void puzzleTemplateWhoseBackgroundFailsToLoadSaysSoAndDropsTheLoadingDialog() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        store.putFile("puzzle/b.jpg", jpeg.toByteArray(), "image/jpeg");
        // An existing one-photo template is copied with deepCopy, so changing the background
        // leaves the stored original untouched.
        JsonObject template = store.table("puzzle_templates").first(t -> t.get("pic_count").getAsLong() == 1).deepCopy();
        // The background names a file the store never received.
        template.addProperty("background_img", "puzzle/no_such_bg.png");
        long id = store.table("puzzle_templates").insert(template).get("id").getAsLong();
        try {
            Activity puzzle = open("yuerbao://yb/tool/puzzle?puzzle_id=" + id + "&urls=" + Uri.encode(AppHost.backend().fileUrl("puzzle/b.jpg")));
            assertEquals(PuzzleActivity.class, puzzle.getClass());
            // Polled until the latest toast says the data failed to load.
            assertTrue(soon(() -> "数据加载失败，请退出重试".equals(ShadowToast.getTextOfLatestToast())));
            // The loading dialog must be dismissed after the failure.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // The copied template is removed so later puzzle tests see only the stored templates.
            store.table("puzzle_templates").delete(id);
        }
    }

    /** Takes the date the open date picker of this activity offers. */
    private void takePickedDate(Activity activity) {
        // Half a second for the picker fragment to be added.
        host.run(500);
        // The picker is looked up by the tag DatePickerDialog in the framework fragment manager,
        // not the support one.
        android.app.DialogFragment picker = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("DatePickerDialog");
        // Its OK accepts the date the picker holds, unchanged.
        picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
    }

    @Test
    public void pregnancyEditCreatesAnExpectedBaby() {
        Activity pregnancy = open("yuerbao://yb/tool/tire_baby_info_edit");
        assertEquals(BreedPregnancyActivity.class, pregnancy.getClass());
        // Opens the due-date picker; the date it offers is accepted.
        pregnancy.findViewById(R.id.tv_ready_time).performClick();
        takePickedDate(pregnancy);
        // Selects the mother's role before confirming.
        pregnancy.findViewById(R.id.tv_mama).performClick();
        pregnancy.findViewById(R.id.bt_confirm).performClick();
        host.run(2000);
        long now = System.currentTimeMillis() / 1000;
        // A baby other than bid must now exist with a due date after now.
        assertNotNull(store.table("babies").first(b -> b.get("id").getAsLong() != bid && b.get("due_date").getAsLong() > now));
    }

    @Test
    public void pregnancyProfileShowsItsTitleOnTheHeaderPictureAndLabelsItsFields() {
        // A due date 100 ToolFixture.DAY ahead, also used as the birthday.
        long uid = store.table("babies").get(bid).get("owner").getAsLong(), due = ForumData.now() + 100 * ToolFixture.DAY;
        // The expected baby has nick and name 豆豆, and the user is its manager.
        long expected = store.table("babies").insert(ForumData.row("owner", uid, "baby_name", "豆豆", "baby_nick", "豆豆",
                "birthday", due, "due_date", due, "gmt_create", ForumData.now())).get("id").getAsLong();
        store.table("baby_members").insert(ForumData.row("uid", uid, "bid", expected, "relation", 2, "is_manager", true));
        Activity profile = open("yuerbao://yb/tool/edit_pregnant_info?baby_id=" + expected);
        // The header picture lies behind the see-through bar, whose white title reads on it; 小名 and 预产期 label their fields.
        assertTrue(AppHost.shown(profile.findViewById(R.id.iv_background)).contains(AppHost.shown(profile.findViewById(R.id.toolbar))));
        AppHost.assertReadsInWindow(profile.findViewById(R.id.toolbar_title));
        View page = profile.getWindow().getDecorView(), date = profile.findViewById(R.id.tv_pick_time);
        // Each label and its field must stand in one 320 px row.
        AppHost.assertOneRow(320, AppHost.find(page, "小名"), profile.findViewById(R.id.et_baby_nick));
        AppHost.assertOneRow(320, AppHost.find(page, "预产期"), date);
        assertEquals("豆豆", ((TextView) profile.findViewById(R.id.et_baby_nick)).getText().toString());
        // A finger on the due date opens its picker.
        assertTrue(AppHost.fingerOn(profile, date));
        host.run(500);
        // The picker is found by its tag in the framework fragment manager.
        assertNotNull(profile.getFragmentManager().findFragmentByTag("DatePickerDialog"));
    }

    @Test
    public void pregnancyProfilesDatePickerStartsAtThatBabysDueDate() {
        long uid = store.table("babies").get(bid).get("owner").getAsLong(), due = ForumData.now() + 100 * ToolFixture.DAY;
        long expected = store.table("babies").insert(ForumData.row("owner", uid, "baby_name", "豆豆",
                "birthday", due, "due_date", due, "gmt_create", ForumData.now())).get("id").getAsLong();
        store.table("baby_members").insert(ForumData.row("uid", uid, "bid", expected, "relation", 2, "is_manager", true));
        Activity profile = open("yuerbao://yb/tool/edit_pregnant_info?baby_id=" + expected);
        // The due date field shows the stored due date.
        TextView date = profile.findViewById(R.id.tv_pick_time);
        String shown = date.getText().toString();
        // The shown date must contain 年 before the picker opens.
        assertTrue(shown, shown.contains("年"));
        // Taking the picker's date as it opens keeps this baby's due date.
        date.performClick();
        takePickedDate(profile);
        // Accepting the picker unchanged must leave the same text.
        assertEquals(shown, date.getText().toString());
    }

    @Test
    public void monthDetailListsTheMonthsMoments() {
        moment("学会拍手");
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        // The route takes today's yyyy-MM both as gmt_month and as the title.
        Activity detail = open("yuerbao://yb/time/month_detail?gmt_month=" + month + "&title=" + month);
        assertEquals(MomentMonthDetailsActivity.class, detail.getClass());
        // The month's detail must list the moment recorded now.
        assertTrue(AppHost.visibleTexts(detail).toString(), AppHost.visibleTexts(detail).toString().contains("学会拍手"));
    }

    @Test
    public void monthDetailCommentShowsOnTheMoment() {
        moment("学会挥手");
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        // The comment flow of comment() runs on the month detail opened here.
        comment(open("yuerbao://yb/time/month_detail?gmt_month=" + month + "&title=" + month), "真棒");
    }

    @Test
    public void timeHomeFoldsAnEarlierYearsMonthWhichOpensThatMonth() {
        Calendar march = Calendar.getInstance();
        // March 10 of last year at 12:00 in the device's time zone.
        march.set(march.get(Calendar.YEAR) - 1, Calendar.MARCH, 10, 12, 0);
        long at = march.getTimeInMillis() / 1000;
        // The first moment has a photo; the second is recorded an hour later in the same month.
        store.table("moments").get(moment("去年春天看花", "http://127.0.0.1:1/flowers.jpg")).addProperty("gmt_record", at);
        store.table("moments").get(moment("去年春天第一次踏青")).addProperty("gmt_record", at + 3600);
        Activity home = refreshedTimeHome();
        // The earlier year's month folds to one 2条记录 entry.
        assertTrue(AppHost.visibleTexts(home).toString(), soon(() -> ForumData.shows(home, "2条记录")));
        // The folded entry shows a picture on its left.
        assertTrue(home.findViewById(R.id.fl_month_img_left).isShown());
        // The folded moments' texts are not shown on the home.
        assertFalse(ForumData.shows(home, "去年春天看花"));
        // Tapping 2条记录 opens that month's detail with both moments.
        ForumData.tap(home, "2条记录");
        Activity month = host.run(3000);
        assertEquals(MomentMonthDetailsActivity.class, month.getClass());
        assertTrue(AppHost.visibleTexts(month).toString(), soon(() -> ForumData.shows(month, "去年春天看花")
                && ForumData.shows(month, "去年春天第一次踏青")));
    }

    @Test
    public void babyInfoEditCreatesASecondBaby() {
        Activity write = open("yuerbao://yb/tool/baby_info_edit");
        // The baby info edit route opens BreedWriteActivity.
        assertEquals(BreedWriteActivity.class, write.getClass());
        ((EditText) write.findViewById(R.id.et_baby_nick)).setText("小树");
        // The date picker opens on today; the user takes it.
        write.findViewById(R.id.tv_Baby_Birthday).performClick();
        takePickedDate(write);
        // Confirming sends the new baby; two seconds for the answer.
        write.findViewById(R.id.bt_confirm).performClick();
        host.run(2000);
        assertNotNull(store.table("babies").first(b -> b.has("baby_name") && "小树".equals(b.get("baby_name").getAsString())));
        // Finishing or already destroyed are both accepted once the page closes itself.
        assertTrue(write.isFinishing() || write.isDestroyed());
    }

    @Test
    public void babySwitchOnTheTimeHomeChoosesAnotherBaby() {
        JsonObject owner = store.table("baby_members").first(m -> m.get("bid").getAsLong() == bid);
        JsonObject baby = new JsonObject();
        baby.addProperty("owner", owner.get("uid").getAsLong());
        baby.addProperty("baby_name", "小树");
        baby.addProperty("birthday", System.currentTimeMillis() / 1000 - 200 * 86400L);
        // due_date 0 together with a past birthday.
        baby.addProperty("due_date", 0);
        long second = store.table("babies").insert(baby).get("id").getAsLong();
        JsonObject member = new JsonObject();
        member.addProperty("uid", owner.get("uid").getAsLong());
        member.addProperty("bid", second);
        member.addProperty("relation", 2);
        // The membership gives the same user relation 2 to the new baby.
        store.table("baby_members").insert(member);
        // The app only sees the new baby after BabyManager reloads.
        BabyManager.getInstance().reloadBabies();
        Activity home = open("yuerbao://yb/tool/index");
        home.findViewById(R.id.rl_switch_baby).performClick();
        host.run(1000);
        ForumData.tap(home, "小树");
        host.run(2000);
        // The current baby must now be the second one.
        assertEquals(second, BabyManager.getInstance().getCurrentBaby().babyId);
        // 管理宝宝 must no longer be shown after the pick.
        assertFalse(ForumData.shows(home, "管理宝宝"));
    }

    @Test
    public void growStarActionShowsTheStarsOfACompletedMission() {
        JsonObject owner = store.table("baby_members").first(m -> m.get("bid").getAsLong() == bid);
        JsonObject mission = new JsonObject();
        mission.addProperty("uid", owner.get("uid").getAsLong());
        mission.addProperty("bid", bid);
        // A mission row of this user and baby with mission_id 13.
        mission.addProperty("mission_id", 13);
        store.table("missions").insert(mission);
        // The action string goes through ActionSender, not the router.
        ActionSender.send("action://time_show_grow_star");
        Activity top = host.run(2000);
        // The star dialog is found by its fragment tag on the top screen.
        assertNotNull(((android.support.v4.app.FragmentActivity) top).getSupportFragmentManager().findFragmentByTag("TimeTaskStarDialog"));
        // Its texts read on the dim it fades in (the window dims nothing).
        AppHost.assertReadsInWindow(shownInDialog(R.id.tv_star_desc));
        AppHost.assertReadsInWindow(shownInDialog(R.id.tv_get_star));
    }

    @Test
    public void timeHomeBarsGrowStarsAndActivityIconOpenTheStoredPages() {
        long uid = store.table("baby_members").first(m -> m.get("bid").getAsLong() == bid).get("uid").getAsLong();
        // Two mission rows for this user and baby, both marked popped.
        for (int mission = 1; mission <= 2; mission++) {
            store.table("missions").insert(ForumData.row("uid", uid, "bid", bid, "mission_id", mission, "popped", true));
        }
        // star_target_url points the grow-star bar at the settings route.
        long page = store.table("config").insert(ForumData.row("module", "app", "key", "star_target_url", "value", "yuerbao://yb/setting"))
                .get("id").getAsLong();
        // Stays 0 until the second config row is inserted, so finally deletes it only if it
        // exists.
        long activityPage = 0;
        try {
            BabyManager.getInstance().reloadBabies();
            Activity home = refreshedTimeHome();
            TextView stars = (TextView) home.findViewById(R.id.tv_grow_star_num);
            // The star count shows 2, one per mission row.
            assertTrue(soon(() -> stars.isShown() && "2".equals(stars.getText().toString())));
            // With no activity page stored, the activity icon falls back to the code's task page, which opens nothing.
            assertTrue(AppHost.fingerOn(home, home.findViewById(R.id.iv_square)));
            // assertSame: the very same home instance stays on top.
            assertSame(home, host.run(2000));
            // activity_target_url names the invite route; a refreshed home reads it.
            activityPage = store.table("config").insert(ForumData.row("module", "app", "key", "activity_target_url",
                    "value", "yuerbao://yb/time/invite_father?invite_code=AB12")).get("id").getAsLong();
            home = refreshedTimeHome();
            assertTrue(AppHost.fingerOn(home, home.findViewById(R.id.iv_square)));
            // After the refresh the icon opens the route stored in activity_target_url.
            assertEquals(InviteFatherActivity.class, host.run(2000).getClass());
            // The grow-star bar opens the star_target_url route.
            home.findViewById(R.id.rl_grow_star).performClick();
            assertEquals(SettingActivity.class, host.run(2000).getClass());
        } finally {
            store.table("config").delete(page);
            if (activityPage != 0) {
                store.table("config").delete(activityPage);
            }
        }
    }

    @Test
    public void inviteFatherBySmsSendsTheInviteLink() {
        // The invite route carries the invite code in invite_code.
        Activity invite = open("yuerbao://yb/time/invite_father?invite_code=AB12");
        assertEquals(InviteFatherActivity.class, invite.getClass());
        // 二维码 shows the baby's card: the avatar beside its name over its date, the code under them, and a close.
        ForumData.tap(invite, "二维码");
        host.run(2000);
        // The QR card is the latest dialog.
        Dialog qr = ShadowDialog.getLatestDialog();
        View card = qr.getWindow().getDecorView(), name = card.findViewById(R.id.tv_baby_name), date = card.findViewById(R.id.tv_baby_date);
        // Avatar and name in one row of the card's width.
        AppHost.assertOneRow(card.getWidth(), card.findViewById(R.id.iv_baby_avatar), name);
        assertEquals("小满", ((TextView) name).getText().toString());
        // Name above date, date above the QR code.
        assertTrue(AppHost.shown(name).bottom <= AppHost.shown(date).top && AppHost.shown(date).bottom <= AppHost.shown(card.findViewById(R.id.iv_qrcode)).top);
        assertTrue(AppHost.fingerOn(qr, card.findViewById(R.id.iv_dialog_close)));
        host.run(300);
        // The close dismisses the card.
        assertFalse(qr.isShowing());
        ForumData.tap(invite, "短信");
        // Robolectric records the started intent rather than starting it.
        Intent sms = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // sms_body must contain code=AB12.
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains("code=AB12"));
    }

    @Test
    public void timeHomeInviteButtonCountsTheBabysMembersAndOpensTheirPage() throws Exception {
        // A second member of the baby with relation 5, so with the owner the button counts two.
        store.table("baby_members").insert(ForumData.row("uid", ForumData.user("13900004601"), "bid", bid, "relation", 5));
        // An invite_bubble config row gives the bubble's text; it is deleted in finally.
        JsonObject bubble = ForumData.row("module", "app", "key", "invite_bubble");
        bubble.add("value", ForumData.row("bubble_txt", "邀请奶奶一起看成长"));
        long row = store.table("config").insert(bubble).get("id").getAsLong();
        try {
            Activity home = refreshedTimeHome();
            View button = home.findViewById(R.id.invite_button);
            assertTrue(soon(() -> button.isShown() && ForumData.shows(home, "邀请奶奶一起看成长")));
            // The family count shows 2.
            assertEquals("2", ((TextView) button.findViewById(R.id.tv_family_fans_count)).getText().toString());
            button.performClick();
            Activity page = host.run(2000);
            assertEquals(WebActivity.class, page.getClass());
            // The page's url extra must contain the fans-club page with bid as a query parameter.
            assertTrue(page.getIntent().getStringExtra("url"), page.getIntent().getStringExtra("url").contains("fans-club/index.html?bid=" + bid));
        } finally {
            store.table("config").delete(row);
        }
    }

    @Test
    public void momentDetailShareReachesTheChosenPlatform() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // A blank 40x30 JPEG stored as the moment's photo.
        store.putFile("moments/mama.jpg", jpeg.toByteArray(), "image/jpeg");
        // The moment's photo is the stored file's backend URL.
        long id = moment("第一次叫妈妈", AppHost.backend().fileUrl("moments/mama.jpg"));
        Activity detail = open("yuerbao://yb/tool/feed_detail?moment_id=" + id);
        detail.findViewById(R.id.iv_time_share_icon).performClick();
        host.run(300);
        // The latest dialog is the share menu.
        Dialog menu = ShadowDialog.getLatestDialog();
        ((View) AppHost.find(menu.getWindow().getDecorView(), "微信好友").getParent()).performClick();
        host.run(5000);
        // Five seconds for the share to reach the platform and answer with a toast.
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
        // Back on the moment without comments offers its comment guide, which reads. The guide shows once, and never after
        // a comment sent: the app's cached preferences may hold either from an earlier test of the class.
        PreferenceUtils.getPrefs(detail).edit().remove("moment_has_show_comment_guide").remove("moment_send_comment_time").commit();
        // Back closes the share flow and returns to the moment.
        detail.onBackPressed();
        host.run(300);
        // The comment guide's input must be shown in a dialog and read in its window.
        AppHost.assertReadsInWindow(shownInDialog(R.id.v_input_comment));
    }

    @Test
    public void timeBookCreateOpensTheCoverForTheBabysPhotosAndGoesOnToTheOrder() throws Exception {
        store.putFile("book/a.png", ForumData.png(400, 0xFF3366CC), "image/png");
        moment("周岁照", AppHost.backend().fileUrl("book/a.png"));
        // The create route is sent through ActionSender.
        ActionSender.send("yuerbao://yb/timebook/create");
        Activity cover = host.run(2000);
        assertEquals(TimeBookCoverActivity.class, cover.getClass());
        // The crop area takes the room above the bottom bar: title beside author, then 添加封面 beside 下一步.
        int width = cover.getWindow().getDecorView().getWidth();
        // Title, cover add and next are each checked for their row and placement.
        View title = cover.findViewById(R.id.tv_book_title), add = cover.findViewById(R.id.tv_add_cover), next = cover.findViewById(R.id.tv_print_moment_cover_next);
        AppHost.assertOneRow(width, title, cover.findViewById(R.id.tv_book_author));
        AppHost.assertOneRow(width, add, next);
        // The crop area is the cover background's parent.
        Rect area = AppHost.shown((View) cover.findViewById(R.id.iv_cover_bg).getParent());
        assertTrue(area + " " + AppHost.shown(title), area.height() * 2 > cover.getWindow().getDecorView().getHeight()
                && area.bottom <= AppHost.shown(title).top && AppHost.shown(title).bottom <= AppHost.shown(add).top);
        // The title is typed in its dialog; 添加封面 picks the baby's photo in its album, which loads into the crop area.
        assertTrue(AppHost.fingerOn(cover, title));
        host.run(500);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.input)).setText("小满的第一年");
        // 写好了 confirms the typed title.
        assertTrue(host.tap("写好了"));
        assertTrue(AppHost.fingerOn(cover, add));
        Activity picker = host.run(2000);
        assertEquals(TimeAlbumDetailsActivity.class, picker.getClass());
        // The album pick carries the baby's id as its bid extra.
        assertEquals(bid, picker.getIntent().getLongExtra("com.valsaro.android.bid", 0));
        assertTrue(soon(() -> picker.findViewById(R.id.iv_item_album_cover) != null));
        ((View) picker.findViewById(R.id.iv_item_album_cover).getParent()).performClick();
        host.run(1000);
        // Result delivered by hand: the cover's next started-for-result intent is matched with the
        // picker's result code and data.
        shadowOf(cover).receiveResult(shadowOf(cover).getNextStartedActivityForResult().intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Polled until the crop view is shown with the loaded photo.
        assertTrue(soon(() -> cover.findViewById(R.id.fl_crop_view).isShown()));
        // 下一步 goes on to the months: the list takes the room above the count and 下一步; the month's row opens the month.
        assertTrue(AppHost.fingerOn(cover, next));
        // Polled until the months chooser is on top.
        assertTrue(soon(() -> host.top() instanceof TimeBookChooserActivity));
        Activity months = host.top();
        View monthsNext = months.findViewById(R.id.tv_choose_moment_next);
        AppHost.assertOneRow(width, months.findViewById(R.id.tv_choose_moment_count), monthsNext);
        // The list's bottom must meet exactly the top of the bar holding 下一步.
        assertEquals(AppHost.shown(months.findViewById(R.id.ptr_container)).bottom, AppHost.shown((View) monthsNext.getParent()).top);
        pickThisMonthsMoment(months);
        // 下一步 sends the cropped cover, the title and the chosen moment as a time-book order and opens its page.
        assertTrue(AppHost.fingerOn(months, monthsNext));
        // The latest toast is the failure message; the order must carry moment_ids, cover and the
        // typed title.
        assertTrue(ShadowToast.getTextOfLatestToast(), ForumData.await(host, "print_orders", o -> o.has("moment_ids") && o.has("cover")
                && o.has("title") && "小满的第一年".equals(o.get("title").getAsString()), 10000));
        // The order's page opens as a WebActivity.
        assertEquals(WebActivity.class, host.run(2000).getClass());
    }

    /** On the time book's months: this month's row opens the month, whose (one) moment is picked, and the month closes. */
    private void pickThisMonthsMoment(Activity months) {
        // Today's month as yyyy-MM, the text of the month's row.
        String now = new SimpleDateFormat("yyyy-MM").format(new Date());
        assertTrue(soon(() -> ForumData.shows(months, now)));
        assertTrue(AppHost.fingerOn(months, AppHost.rowOf(AppHost.find(months.getWindow().getDecorView(), now))));
        Activity month = host.run(2000);
        // Polled until the month's moment image exists and is shown.
        assertTrue(soon(() -> month.findViewById(R.id.iv_moment) != null && month.findViewById(R.id.iv_moment).isShown()));
        // Clicking the moment's image picks it.
        month.findViewById(R.id.iv_moment).performClick();
        // The month is closed by hand so the months page is on top again.
        month.finish();
        host.run(1000);
    }

    @Test
    public void timeBookMonthsKeepTheirPickWhenThePageIsMadeAgain() {
        // One photo moment this month for the time book.
        moment("周岁照", "http://127.0.0.1:1/a.jpg");
        Activity months = open("yuerbao://yb/timebook/month_list");
        pickThisMonthsMoment(months);
        // The count text after the pick is kept to compare after re-creation.
        String picked = ((TextView) months.findViewById(R.id.tv_choose_moment_count)).getText().toString();
        // The count must mention 1 for the one picked moment.
        assertTrue(picked, picked.contains("1"));
        // A turn of the screen makes the page again from its saved state: the moment stays picked.
        Bundle state = new Bundle();
        // The page's state is saved as before a re-creation.
        new android.app.Instrumentation().callActivityOnSaveInstanceState(months, state);
        months.finish();
        host.run(500);
        // The page is rebuilt from the same intent and the saved bundle.
        org.robolectric.android.controller.ActivityController<TimeBookChooserActivity> again =
                Robolectric.buildActivity(TimeBookChooserActivity.class, months.getIntent()).create(state).start().resume().visible();
        host.run(1000);
        // The count text must match what it showed before.
        assertEquals(picked, ((TextView) again.get().findViewById(R.id.tv_choose_moment_count)).getText().toString());
        again.pause().stop().destroy();
    }

    @Test
    public void albumPhotoCellsCarryNoPostedMark() {
        moment("满月照", "http://127.0.0.1:1/a.jpg", "http://127.0.0.1:1/b.jpg");
        // album_created true lets the details page skip the album's making.
        store.table("babies").get(bid).addProperty("album_created", true);
        Activity details = open("yuerbao://yb/time/album_details");
        assertTrue(soon(() -> details.findViewById(R.id.iv_item_album_cover) != null));
        // The cover's grandparent is the view holding the cells.
        ViewGroup cells = (ViewGroup) details.findViewById(R.id.iv_item_album_cover).getParent().getParent();
        List<Integer> marks = new ArrayList<>();
        for (int i = 0; i < cells.getChildCount(); i++) {
            View mark = cells.getChildAt(i).findViewById(R.id.iv_item_album_sync);
            // Only cells that have a sync mark are counted.
            if (mark != null) {
                marks.add(mark.getVisibility());
            }
        }
        // Both photo cells must have their mark GONE.
        assertEquals(Arrays.asList(View.GONE, View.GONE), marks);
    }

    @Test
    public void albumVideoPreviewPlaysAndSavesTheMomentsVideo() throws Exception {
        // These twelve bytes are the clip's whole content; the saved file is compared with them
        // byte for byte.
        byte[] mp4 = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm'};
        // The clip is stored as video/mp4.
        store.putFile("moments/walk.mp4", mp4, "video/mp4");
        // A 64 px PNG in 0x33CC66 is the stored cover.
        store.putFile("moments/walk.jpg", ForumData.png(64, 0xFF33CC66), "image/png");
        // The player reads the clip as half a second long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // A text moment given video_info with the stored cover, the clip and a duration of 5.
        store.table("moments").get(moment("学走路")).add("video_info", ForumData.row("thumb_url", "moments/walk.jpg", "origin_rate_url", "moments/walk.mp4", "duration", 5));
        Activity details = open("yuerbao://yb/time/album_details");
        // The video's cell shows its stored cover.
        View cell = details.findViewById(R.id.iv_item_album_cover);
        // The cell's middle pixel must turn the cover's colour.
        assertTrue(soon(() -> middle(cell) == 0xFF33CC66));
        ((View) cell.getParent()).performClick();
        Activity preview = host.run(2000);
        assertEquals(TimeAlbumPreviewActivity.class, preview.getClass());
        // The video's page, as the pager makes it (album pages left open by earlier tests of this JVM answer the feed too).
        ViewPager pager = preview.findViewById(R.id.vp_album_preview);
        // The adapter is a FragmentPagerAdapter whose pages can be built by index.
        android.support.v4.app.FragmentPagerAdapter pages = (android.support.v4.app.FragmentPagerAdapter) pager.getAdapter();
        int video = 0;
        // The first page whose arguments hold uri is taken as the video's page.
        while (!pages.getItem(video).getArguments().containsKey("uri")) {
            video++;
        }
        // The page's uri must be the stored clip's backend URL.
        assertEquals(AppHost.backend().fileUrl("moments/walk.mp4"), String.valueOf(pages.getItem(video).getArguments().getParcelable("uri")));
        // Moves to the video's page without animation.
        pager.setCurrentItem(video, false);
        host.run(300);
        // So does its page, until it plays.
        assertTrue(soon(() -> middle(preview.findViewById(com.valsaro.android.hbvideoplayer.R.id.iv_video_start_cover)) == 0xFF33CC66));
        // Its 更多, an image shown whole, opens the menu, whose 分享 and 保存到手机 read on it (their colours as drawn over it).
        AppHost.tapImage(preview, preview.findViewById(R.id.iv_album_preview_video_more));
        host.run(300);
        // The menu is Robolectric's latest popup window.
        PopupWindow menu = shadowOf(host.app).getLatestPopupWindow();
        for (String item : new String[]{"分享", "保存到手机"}) {
            int color = ((TextView) AppHost.find(menu.getContentView(), item)).getCurrentTextColor();
            // Each item's colour is composited over white, then checked at 4.5 against what lies
            // behind the text.
            assertTrue(item, AppHost.contrastBehindText(menu.getContentView(), ColorUtils.compositeColors(color, Color.WHITE)) >= 4.5);
        }
        // The menu is dismissed before the player is used.
        menu.dismiss();
        // 播放 reads on the black player; a finger on it plays the clip to its end (and hides the page's bar), then 重播
        // reads there; a finger on it plays again and brings the bar back.
        AppHost.assertReadsInWindow((TextView) AppHost.find(pager, "播放"));
        // A finger on 播放 plays the clip.
        assertTrue(AppHost.fingerOn(preview, AppHost.find(pager, "播放")));
        host.run(3000);
        // 重播 reads in the window after the clip's end.
        AppHost.assertReadsInWindow((TextView) AppHost.find(pager, "重播"));
        assertTrue(AppHost.fingerOn(preview, AppHost.find(pager, "重播")));
        // 保存 on mobile data asks first, then writes the video itself.
        preview.findViewById(R.id.iv_album_preview_download).performClick();
        host.run(300);
        // 继续下载 confirms the download.
        host.tap("继续下载");
        host.run(3000);
        // Lists .mp4 files in the video download dir.
        File[] saved = com.obterel.yuerbao.utils.StorageDirs.getDir("video_download_dir").listFiles((d, n) -> n.endsWith(".mp4"));
        assertEquals(1, saved.length);
        // The saved file's bytes must equal the stored clip.
        assertTrue(Arrays.equals(mp4, java.nio.file.Files.readAllBytes(saved[0].toPath())));
        // Its back, an image too, closes the page.
        AppHost.tapImage(preview, preview.findViewById(R.id.iv_album_preview_video_back));
        // The back closes the preview.
        assertFalse(host.run(500) instanceof TimeAlbumPreviewActivity);
    }

    /** The view with this id in the dialog on top, when one is showing; else null. */
    private static TextView shownInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog has shown or the latest one is dismissed; otherwise the id is looked
        // up in that dialog.
        return dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
    }

    @Test
    public void joiningABabyByItsCodePopsUpTheNewMemberToItsFamilyAndTheBabyToTheMemberOnce() throws Exception {
        // The owner's phone is read from the users row of the baby's owner.
        String ownerPhone = store.table("users").get(store.table("babies").get(bid).get("owner").getAsLong()).get("tel").getAsString();
        store.table("babies").get(bid).addProperty("baby_name", "朵朵");
        store.table("babies").get(bid).addProperty("invite_code", "TJ31Q");
        // A random four-digit suffix from 1000 to 9999 keeps the joiner's phone distinct between
        // runs.
        String phone = "1390003" + (int) (Math.random() * 9000 + 1000);
        // The joiner has a picture in 0xFF3366CC; nick is that user's nick.
        String nick = ForumData.nick(ForumData.pictured(phone, 0xFF3366CC));
        // The joiner gets a baby of their own before signing in.
        ToolFixture.baby(phone);
        ForumData.signIn(host, phone);
        ClipboardManager clipboard = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds the code wrapped as the app reads it.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "yba_TJ31Q_yb"));
        open("yuerbao://yb/setting");
        assertTrue(host.tap("去看看宝宝"));
        // After the join the clipboard is emptied.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", ""));
        // The joiner's next start shows the baby; its picture selects it.
        host.closeAll();
        // A fresh start of the app as the joiner.
        host.launch(6000);
        // Polled until the dialog shows the joined baby's name.
        assertTrue(soon(() -> shownInDialog(R.id.tv_baby_name) != null && "朵朵".equals(shownInDialog(R.id.tv_baby_name).getText().toString())));
        AppHost.assertReadsInWindow(shownInDialog(R.id.tv_baby_name));
        // Clicking the picture selects the joined baby.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_gudie_img).performClick();
        // The current baby becomes bid.
        assertTrue(soon(() -> BabyManager.getInstance().getCurrentBaby().babyId == bid));
        // The owner's next start shows the new member with the picture; its button opens the invite page; not again.
        ForumData.signIn(host, ownerPhone);
        host.closeAll();
        host.launch(6000);
        // Polled until the new-follower pop-up is shown to the owner.
        assertTrue(soon(() -> shownInDialog(R.id.tv_new_follower_dialog_baby_name) != null));
        // The pop-up names the joiner by nick.
        assertEquals(nick, shownInDialog(R.id.tv_new_follower_dialog_baby_name).getText().toString());
        for (int text : new int[]{R.id.iv_new_follower_dialog_close, R.id.tv_new_follower_dialog_baby_name, R.id.tv_new_follower_dialog_hint}) {
            AppHost.assertReadsInWindow(shownInDialog(text));
        }
        View avatar = ShadowDialog.getLatestDialog().findViewById(R.id.iv_new_follower_dialog_avatar);
        // The avatar's middle must be the joiner's picture colour.
        assertTrue(soon(() -> middle(avatar) == 0xFF3366CC));
        // 邀请更多亲友 opens the invite page.
        assertTrue(host.tap("邀请更多亲友"));
        assertEquals(InviteFatherActivity.class, host.run(2000).getClass());
        // A third start must show no pop-up.
        host.closeAll();
        host.launch(6000);
        host.run(3000);
        assertEquals(null, shownInDialog(R.id.tv_new_follower_dialog_baby_name));
    }

    @Test
    public void followingABabyAgainByItsCodeIsRefusedWithAMessageAndTheBabyIsListedOnce() throws Exception {
        store.table("babies").get(bid).addProperty("baby_name", "果果");
        store.table("babies").get(bid).addProperty("invite_code", "TK47R");
        String phone = "1390004" + (int) (Math.random() * 9000 + 1000);
        ToolFixture.baby(phone);
        ForumData.signIn(host, phone);
        BabyManager.getInstance().reloadBabies();
        // The landing page and its join are done twice.
        for (int i = 0; i < 2; i++) {
            open("yuerbao://yb/main/invite_landing?invite_code=TK47R");
            assertTrue(host.tap("去看看宝宝"));
            // Two seconds after each join.
            host.run(2000);
        }
        // The second is refused: the landing page stays open with the stand-in's message.
        assertEquals(com.obterel.yuerbao.main.login.InviteCodeLandingActivity.class, host.top().getClass());
        assertEquals("你已经是这个宝宝的亲友了", ShadowToast.getTextOfLatestToast());
        // Its close shows its image; a finger on it closes the page.
        AppHost.tapImage(host.top(), host.top().findViewById(com.obterel.yuerbao.main.R.id.iv_close));
        // After the close, the landing page must no longer be on top.
        assertFalse(host.run(1000) instanceof com.obterel.yuerbao.main.login.InviteCodeLandingActivity);
        Activity manager = open("yuerbao://yb/tool/manager_baby");
        // The manager must list 果果 exactly once.
        assertEquals(AppHost.visibleTexts(manager).toString(), 1, Collections.frequency(AppHost.visibleTexts(manager), "果果"));
    }

    @Test
    public void newFollowerPopUpOfAnotherBabyWaitsUntilThatBabyIsCurrentAndClosesByItsClose() throws Exception {
        long owner = store.table("babies").get(bid).get("owner").getAsLong();
        String ownerPhone = store.table("users").get(owner).get("tel").getAsString();
        long other = store.table("babies").insert(ForumData.row("owner", owner, "baby_name", "小树",
                "birthday", System.currentTimeMillis() / 1000 - 200 * 86400L, "due_date", 0)).get("id").getAsLong();
        store.table("baby_members").insert(ForumData.row("uid", owner, "bid", other, "relation", 2));
        store.table("babies").get(bid).addProperty("invite_code", "TK58S");
        // The owner's other baby is made current before anyone joins bid.
        BabyManager.getInstance().selectBaby(other);
        host.run(2000);
        String phone = "1390005" + (int) (Math.random() * 9000 + 1000);
        // The joiner's nick, read to compare with the pop-up.
        String nick = ForumData.nick(ForumData.user(phone));
        ToolFixture.baby(phone);
        ForumData.signIn(host, phone);
        // The joiner follows bid through the landing route with its code.
        open("yuerbao://yb/main/invite_landing?invite_code=TK58S");
        assertTrue(host.tap("去看看宝宝"));
        host.run(2000);
        // The owner's start with the other baby current shows no pop-up; after switching to the joined baby, the next start does.
        ForumData.signIn(host, ownerPhone);
        host.closeAll();
        host.launch(6000);
        host.run(3000);
        // After the owner's start, the other baby is still current.
        assertEquals(other, BabyManager.getInstance().getCurrentBaby().babyId);
        assertEquals(null, shownInDialog(R.id.tv_new_follower_dialog_baby_name));
        // Switching the current baby to bid.
        BabyManager.getInstance().selectBaby(bid);
        assertTrue(soon(() -> BabyManager.getInstance().getCurrentBaby().babyId == bid));
        host.closeAll();
        // The next start shows the pop-up for bid.
        host.launch(6000);
        assertTrue(soon(() -> shownInDialog(R.id.tv_new_follower_dialog_baby_name) != null));
        assertEquals(nick, shownInDialog(R.id.tv_new_follower_dialog_baby_name).getText().toString());
        // 关闭 dismisses the pop-up.
        assertTrue(host.tap("关闭"));
        assertEquals(null, shownInDialog(R.id.tv_new_follower_dialog_baby_name));
        // A later start shows no pop-up again.
        host.closeAll();
        host.launch(6000);
        host.run(3000);
        assertEquals(null, shownInDialog(R.id.tv_new_follower_dialog_baby_name));
    }

    @Test
    public void momentEditorShowsSevenPickedPhotosAndTheAddCellAsColumnSquaresAndAFingerOnADeleteIconRemovesThatPhoto() throws Exception {
        Activity edit = pickedMomentEditor(7);
        RecyclerView pics = edit.findViewById(R.id.rv_moment_edit_media);
        // column is the list's inner width over 4; for an inner width of 300 px each cell is 75 px
        // square.
        int column = (pics.getWidth() - pics.getPaddingLeft() - pics.getPaddingRight()) / 4;
        // Eight children: seven photos and the add cell last.
        assertEquals(8, pics.getChildCount());
        for (int i = 0; i < 8; i++) {
            // Two rows of four whole squares, the add cell last; the photo (or the add cell's face) fills the cell inside its padding.
            View cell = pics.getChildAt(i);
            Rect shown = new Rect();
            // getGlobalVisibleRect must report the cell at least partly shown.
            assertTrue(cell.getGlobalVisibleRect(shown));
            assertEquals(column, shown.width());
            assertEquals(column, shown.height());
            // Cell i sits at column i % 4 and row i / 4; cell 5 is in the second row, second
            // column.
            assertEquals(pics.getPaddingLeft() + column * (i % 4), cell.getLeft());
            assertEquals(pics.getPaddingTop() + column * (i / 4), cell.getTop());
            // Photos use iv_pic; the add cell uses ll_add_pic.
            View face = cell.findViewById(i < 7 ? R.id.iv_pic : R.id.ll_add_pic);
            assertEquals(column - cell.getPaddingLeft() - cell.getPaddingRight(), face.getWidth());
            assertEquals(column - cell.getPaddingTop() - cell.getPaddingBottom(), face.getHeight());
            View del = cell.findViewById(R.id.iv_del);
            // Only photo cells show a delete icon.
            assertEquals(i < 7 ? View.VISIBLE : View.GONE, del.getVisibility());
            if (i < 7) {
                // The delete icon sits at the top-right inside the cell's padding.
                assertEquals(cell.getPaddingTop(), del.getTop());
                assertEquals(column - cell.getPaddingRight(), del.getRight());
                // The icon is under half the photo's height.
                assertTrue(del.getHeight() * 2 < face.getHeight());
            }
        }
        // paths reads the adapter's items on every call, so it reflects deletions.
        Supplier<List<String>> paths = () -> ((PicSelectAdapter<?>) pics.getAdapter()).getItems().stream()
                .map(PicSelectAdapter.PicItem::getPath).collect(Collectors.toList());
        List<String> photos = paths.get();
        // A finger on the third photo's delete icon.
        assertTrue(AppHost.fingerOn(edit, pics.getChildAt(2).findViewById(R.id.iv_del)));
        host.run(500);
        assertNotNull(AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认删除图片？"));
        assertTrue(host.tap("确定"));
        // The expected list drops index 2, the photo whose delete was tapped.
        photos.remove(2);
        assertEquals(photos, paths.get());
    }

    @Test
    public void momentEditorsBarPublishesThePickedAndAddedPhotosInTheGridsOrderAndSavesItsEdit() throws Exception {
        Activity edit = pickedMomentEditor(2);
        // The bar stands whole at the window's top with the title in it (发布 too: tapped below); the editor's content scrolls under it.
        Rect window = new Rect(), body = new Rect();
        // window is the content area's rect on screen.
        edit.findViewById(android.R.id.content).getGlobalVisibleRect(window);
        // The bar's rect holding the title 发布记录.
        Rect shown = AppHost.barTitled(edit, "发布记录");
        assertFalse(AppHost.visibleTexts(edit).toString(), shown.isEmpty());
        // The bar starts at the content area's top.
        assertEquals(window.top, shown.top);
        // The bar is shown at its whole height.
        assertEquals(edit.findViewById(R.id.toolbar).getHeight(), shown.height());
        ((View) edit.findViewById(R.id.et_moment_edit_content).getParent().getParent()).getGlobalVisibleRect(body);
        // The body starts right under the bar and reaches the window's bottom.
        assertEquals(shown.bottom, body.top);
        assertEquals(window.bottom, body.bottom);
        // Two more photos added through the grid's + cell, after the two picked.
        RecyclerView pics = edit.findViewById(R.id.rv_moment_edit_media);
        // Child 2 is the + cell after the two photos.
        assertTrue(AppHost.fingerOn(edit, pics.getChildAt(2)));
        // The picker is finished at once; its result is delivered by hand below.
        host.run(500).finish(); // the picker
        host.run(500);
        // Two added photos, written to the app's cache.
        ArrayList<String> added = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            File photo = new File(host.app.getCacheDir(), "added" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                // Sizes 300x600 and then 600x300 make the two added photos tell apart.
                Bitmap.createBitmap(300 + 300 * i, 600 - 300 * i, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            added.add(photo.getPath());
        }
        // Results come under OutputPaths.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("com.valsaro.android.OutputPaths", added));
        host.run(500);
        // After the two picked items, the adapter holds the added paths in order.
        assertEquals(added, ((PicSelectAdapter<?>) pics.getAdapter()).getItems().stream().skip(2)
                .map(PicSelectAdapter.PicItem::getPath).collect(Collectors.toList()));
        ((EditText) edit.findViewById(R.id.et_moment_edit_content)).setText("四张照片");
        AppHost.tapInBar(edit, "发布");
        assertTrue(ForumData.await(host, "moments", m -> says(m, "四张照片"), 10000));
        JsonObject sent = store.table("moments").first(m -> says(m, "四张照片"));
        List<String> sizes = new ArrayList<>();
        for (JsonElement img : sent.getAsJsonArray("imgs")) {
            // Each stored image's width and height.
            sizes.add(img.getAsJsonObject().get("width") + "x" + img.getAsJsonObject().get("height"));
        }
        // The stored sizes follow the grid's order.
        assertEquals(Arrays.asList("1490x1000", "1490x1000", "300x600", "600x300"), sizes);
        // 编辑 of the published moment on the time home: 编辑记录 and 保存 in the bar; 保存 stores the edit.
        Activity home = refreshedTimeHome();
        // The moment's more button.
        View more = home.findViewById(R.id.iv_time_record_item_more);
        int[] at = new int[2];
        more.getLocationInWindow(at);
        ((RecyclerView) home.findViewById(R.id.recyclerview)).scrollBy(0, at[1] - window.centerY()); // the moment's row scrolled up to the middle
        host.run(500);
        // A finger on the more button opens its menu.
        assertTrue(AppHost.fingerOn(home, more));
        host.run(500);
        // 编辑 in the menu opens the editor again.
        ForumData.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "编辑");
        Activity again = host.run(2000);
        assertEquals(MomentEditActivity.class, again.getClass());
        // The bar now shows 编辑记录.
        assertFalse(AppHost.barTitled(again, "编辑记录").isEmpty());
        ((EditText) again.findViewById(R.id.et_moment_edit_content)).setText("四张照片，改过");
        // 保存 sends the edit.
        AppHost.tapInBar(again, "保存");
        long id = sent.get("id").getAsLong();
        // The store's row for this id must carry the edited text.
        assertTrue(ForumData.await(host, "moments", m -> m.get("id").getAsLong() == id && says(m, "四张照片，改过"), 10000));
    }

    @Test
    public void dueDateDialogOfABabyDueTodayShowsItsMessageWholeUnderTheIconAndClosesByItsClose() {
        // Birthday 0 and a due date of now make the baby due today.
        store.table("babies").get(bid).addProperty("birthday", 0);
        // Due date now in seconds.
        store.table("babies").get(bid).addProperty("due_date", System.currentTimeMillis() / 1000);
        host.closeAll();
        // The app knows the baby as expected before the start (the home's header takes the stage it holds then).
        BabyManager.getInstance().reloadBabies();
        // Polled until the current baby is not born.
        assertTrue(soon(() -> !BabyManager.getInstance().getCurrentBaby().isBorn));
        // The start's time home asks, once per baby (BabyHeaderView keeps a flag), so the dialog is read there.
        Activity home = host.launch(6000);
        // Polled until a dialog is shown.
        assertTrue(soon(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(R.id.content);
        // The message must be the baby_be_to_bron string.
        assertEquals(home.getString(R.string.baby_be_to_bron), message.getText().toString());
        Rect icon = AppHost.shown(dialog.findViewById(R.id.icon)), text = AppHost.shown(message);
        // The message's box stands whole off the icon, all its lines in it.
        assertFalse(icon + " " + text, Rect.intersects(icon, text));
        // The message's shown height equals its height, so it is not clipped.
        assertEquals(message.getHeight(), text.height());
        // The laid-out text fits inside the message's padding.
        assertTrue(message.getLayout().getHeight() <= message.getHeight() - message.getTotalPaddingTop() - message.getTotalPaddingBottom());
        // The close is drawn, not white on the dialog's white, and a finger on it closes the dialog.
        View close = dialog.findViewById(R.id.close);
        int drawn = middle(close);
        // drawn >>> 24 is the alpha; the unsigned shift keeps 0xFF from coming out negative.
        assertTrue(Integer.toHexString(drawn), drawn >>> 24 == 0xFF && drawn != 0xFFFFFFFF);
        assertTrue(AppHost.fingerOn(dialog, close));
        host.run(500);
        // A finger on the close dismisses the dialog.
        assertFalse(dialog.isShowing());
    }
}
