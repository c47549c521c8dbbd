package com.obterel.yuerbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import com.obterel.yuerbao.video.post.ShortVideoPostHelper;
import com.obterel.yuerbao.video.service.ShortVideoService;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.videosdk.utils.MediaInfo;
import com.valsaro.android.videosdk.trim.VideoTrimActivity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import com.duanqu.common.license.LicenseImpl;
import com.duanqu.common.license.LicenseType;
import com.ffmpeg.utils.FFmpegCMD;
import com.obterel.yuerbao.time.home.activity.MomentPreviewActivity;
import com.obterel.yuerbao.time.home.model.Moment;
import com.obterel.yuerbao.time.home.model.Video;
import com.obterel.yuerbao.time.post.activity.TimeCameraActivity;
import com.valsaro.android.ffmpeg.EditCallback;
import com.valsaro.android.ffmpeg.VideoEditor;
import com.valsaro.android.filter.capture.ImageCaptureFragment;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.videosdk.crop.CropActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import java.io.File;
import java.util.ArrayList;
import java.nio.file.Files;
import android.media.session.ISession;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.ISessionControllerCallback;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.ParcelableListBinder;
import android.content.pm.ParceledListSlice;
import android.media.session.MediaSessionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.minebex.android.hbrouter.HBRouter;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.valsaro.android.audio.R;
import com.valsaro.android.audio.activity.AudioHomeActivity;
import com.valsaro.android.audio.activity.NowPlayingActivity;
import com.valsaro.android.audio.activity.PlaylistListActivity;
import com.valsaro.android.audio.activity.RecentPlayListActivity;
import com.valsaro.android.audio.model.RecentPlayItem;
import com.valsaro.android.audio.util.RecentPlayStore;
import com.valsaro.android.cameraview.music.MoreMusicActivity;
import com.valsaro.android.cameraview.music.event.MusicSelectedEvent;
import com.valsaro.android.cameraview.music.utils.MusicCacheUtils;
import com.valsaro.android.cameraview.sticker.StickerDialog;
import com.valsaro.android.media.cache.VideoCacheHelper;
import com.valsaro.android.videosdk.edit.video.model.ShortVideoMusic;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaSessionManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import backend.Store;

/**
 * The audio hall and the video tools: each page opened by its route or its caller from a started app, against the
 * backend stand-in (albums and programmes put in its tables as the operator would) and the engines' stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AudioVideoJobsTest.SessionService.class)
public class AudioVideoJobsTest {

    private AppHost host;
    private Store store;

    @BeforeClass
    public static void backend() throws Exception {
        AppHost.backend();
    }

    @Before
    public void start() throws Exception {
        store = AppHost.backend().store();
        host = new AppHost();
    }

    /** An album of the category with two programmes; returns the album id. */
    private long album(String title, String category) {
        long categoryId = Math.abs(category.hashCode()) % 1000 + 1;
        JsonObject album = new JsonObject();
        album.addProperty("title", title);
        album.addProperty("description", title + "，陪宝宝入睡");
        album.addProperty("img", "");
        album.addProperty("category_id", categoryId);
        album.addProperty("category_name", category);
        album.addProperty("age", 0);
        album.addProperty("scene_id", 0);
        long id = store.table("audio_albums").insert(album).get("id").getAsLong();
        for (int i = 1; i <= 2; i++) {
            JsonObject program = new JsonObject();
            program.addProperty("album_id", id);
            program.addProperty("title", title + " 第" + i + "首");
            program.addProperty("duration", 60);
            program.addProperty("url", "http://127.0.0.1:1/audio/" + id + "_" + i + ".mp3");
            store.table("audio_programs").insert(program);
        }
        return id;
    }

    private Activity open(String url) {
        assertTrue(url, HBRouter.open(host.top(), url));
        return host.run(3000);
    }

    private static int state(Activity page) {
        PlaybackStateCompat state = MediaControllerCompat.getMediaController(page).getPlaybackState();
        return state == null ? PlaybackStateCompat.STATE_NONE : state.getState();
    }

    @Test
    public void audioHomeShowsTheAlbumsOfEachCategory() throws Exception {
        host.signIn("13900000301");
        host.launch(5000);
        album("摇篮曲精选", "睡前");
        Activity top = open("yuerbao://bb/forum/audio_home");
        assertEquals(AudioHomeActivity.class, top.getClass());
        assertTrue(host.tap("睡前"));
        host.run(2000);
        assertTrue(AppHost.visibleTexts(top).toString(), AppHost.visibleTexts(top).contains("摇篮曲精选"));
    }

    @Test
    public void albumPagePlaysAllThroughThePlayerAndCollects() throws Exception {
        host.signIn("13900000302");
        host.launch(5000);
        long id = album("小星星儿歌", "儿歌");
        // The album has a picture and a third programme.
        store.putFile("albums/" + id + ".png", ForumData.png(300, 0xFF3366CC), "image/png");
        store.table("audio_albums").get(id).addProperty("img", "albums/" + id + ".png");
        store.table("audio_programs").insert(ForumData.row("album_id", id, "title", "小星星儿歌 第3首", "duration", 60,
                "url", "http://127.0.0.1:1/audio/" + id + "_3.mp3"));
        Activity page = open("yuerbao://bb/forum/music_album_detail?channel_id=" + id);
        assertEquals(PlaylistListActivity.class, page.getClass());
        // The header shows the album's picture, and the list, down to the page's bottom, its three programmes whole.
        ImageView picture = page.findViewById(R.id.fl_top_content).findViewById(R.id.iv_album_img);
        for (int i = 0; i < 20 && picture.getDrawable() == null; i++) {
            host.run(250);
        }
        assertTrue("the header's picture", picture.getDrawable() != null && AppHost.shown(picture).height() == picture.getHeight());
        RecyclerView programmes = ((PullToRefreshBase<RecyclerView>) page.findViewById(R.id.ptr_recycler_view)).getRefreshableView();
        int pageBottom = AppHost.shown(page.findViewById(android.R.id.content)).bottom;
        assertEquals(pageBottom, bottom(programmes));
        assertEquals(3, programmesShownWhole(programmes, pageBottom));

        page.findViewById(R.id.tv_toolbar_collect).performClick();
        host.run(1000);
        assertNotNull(store.table("favorites").first(f -> f.get("biz_type").getAsLong() == 6 && f.get("biz_id").getAsLong() == id));

        // A finger on the first programme plays it (the album's programmes become the queue) in the player.
        assertTrue(AppHost.fingerOn(page, programme(programmes, 1)));
        Activity player = host.run(2000);
        assertEquals(NowPlayingActivity.class, player.getClass());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state(player));
        assertEquals(id, RecentPlayStore.getItems().get(0).albumId);

        player.findViewById(R.id.player_play_play).performClick();
        host.run(500);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state(player));

        // Next and previous play the album's other programme; the bar names it and its album.
        player.findViewById(R.id.player_play_next).performClick();
        assertTrue(showsInTime(player, "小星星儿歌 第2首", "小星星儿歌"));
        player.findViewById(R.id.player_play_preview).performClick();
        assertTrue(showsInTime(player, "小星星儿歌 第1首", "小星星儿歌"));

        // The playlist's sheet draws a background on which its close and its title read; its close answers a finger.
        assertTrue(AppHost.fingerOn(player, player.findViewById(R.id.player_play_list)));
        host.run(500);
        Dialog list = ShadowDialog.getLatestDialog();
        for (int view : new int[]{R.id.playlist_close, R.id.playlist_title}) {
            TextView text = list.findViewById(view);
            AppHost.assertReadsInWindow(text);
        }
        // It lists the album's programmes, counted in its title, each numbered on its row within the list; a finger
        // on one plays it.
        assertEquals("专辑列表 （3）", ((TextView) list.findViewById(R.id.playlist_title)).getText().toString());
        RecyclerView rows = list.findViewById(R.id.playlist_list);
        for (int i = 0; i < 3; i++) {
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            TextView name = row.findViewById(R.id.tv_playlist_name);
            assertEquals("小星星儿歌 第" + (i + 1) + "首", name.getText().toString());
            AppHost.assertOneRow(320, row.findViewById(R.id.tv_pos), name);
            assertTrue(AppHost.shown(rows).contains(AppHost.shown(row)));
        }
        assertTrue(AppHost.fingerOn(list, rows.findViewHolderForAdapterPosition(1).itemView));
        assertTrue(showsInTime(player, "小星星儿歌 第2首", "小星星儿歌"));
        assertTrue(AppHost.fingerOn(list, list.findViewById(R.id.playlist_close)));
        host.run(500);
        assertFalse(list.isShowing());

        // Back on the album page the bottom bar, of one bar's height, sits at the bottom below the list of the three
        // programmes; the playing row's icon shows, another one once the bar pauses it.
        player.finish();
        assertEquals(page, host.run(1000));
        Rect bar = AppHost.shown(page.findViewById(R.id.audio_bottom_view));
        assertEquals(pageBottom, bar.bottom);
        assertTrue(bar.toString(), bar.height() <= AndroidUtils.dp2px(64));
        assertEquals(bar.top, bottom(programmes));
        assertEquals(3, programmesShownWhole(programmes, bar.top));
        int playing = drawnColour(programme(programmes, 2).findViewById(R.id.iv_playing_icon));
        assertNotEquals(0, playing);
        assertTrue(AppHost.fingerOn(page, page.findViewById(R.id.audio_bottom_view).findViewById(R.id.iv_play_icon)));
        host.run(1000);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state(page));
        int paused = drawnColour(programme(programmes, 2).findViewById(R.id.iv_playing_icon));
        assertTrue(Integer.toHexString(playing) + " " + Integer.toHexString(paused), paused != 0 && paused != playing);
        // A finger on a programme plays it in the player, and the page marks its row; 播放全部 opens the player too.
        assertTrue(AppHost.fingerOn(page, programme(programmes, 3)));
        assertEquals(NowPlayingActivity.class, host.run(2000).getClass());
        host.top().finish();
        assertEquals(page, host.run(1000));
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state(page));
        assertTrue(programme(programmes, 3).findViewById(R.id.iv_playing_icon).isShown());
        assertTrue(AppHost.fingerOn(page, page.findViewById(R.id.tv_play_all)));
        player = host.run(2000);
        assertEquals(NowPlayingActivity.class, player.getClass());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state(player));
    }

    @Test
    public void emptyAlbumsPlayAllLeavesItsPageOpen() throws Exception {
        host.signIn("13900000312");
        host.launch(5000);
        long id = album("新专辑", "儿歌");
        store.table("audio_programs").deleteWhere(p -> p.get("album_id").getAsLong() == id);
        Activity page = open("yuerbao://bb/forum/music_album_detail?channel_id=" + id);
        assertEquals(PlaylistListActivity.class, page.getClass());
        // With no programme yet, 播放全部 has nothing to play: the page stays, with no player over it.
        assertTrue(AppHost.fingerOn(page, page.findViewById(R.id.tv_play_all)));
        assertEquals(page, host.run(1000));
        assertFalse(page.isFinishing());
    }

    /** Where this view ends on the screen as laid out, not cut by its parents. */
    private static int bottom(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return at[1] + view.getHeight();
    }

    /** The album page's row of the programme numbered so (its name). */
    private static View programme(RecyclerView list, int number) {
        return list.findContainingItemView(AppHost.find(list, "小星星儿歌 第" + number + "首"));
    }

    /** How many of the album's programmes the list shows whole, above this line. */
    private static int programmesShownWhole(RecyclerView list, int above) {
        int whole = 0;
        for (int number = 1; number <= 3; number++) {
            View row = AppHost.find(list, "小星星儿歌 第" + number + "首") == null ? null : programme(list, number);
            Rect shown = new Rect();
            if (row != null && row.getGlobalVisibleRect(shown) && shown.height() == row.getHeight() && shown.bottom <= above) {
                whole++;
            }
        }
        return whole;
    }

    /** The colour this image view draws at its centre; 0 when it draws nothing. */
    private static int drawnColour(ImageView view) {
        return view.isShown() && view.getDrawable() != null ? TimeJobsTest.middle(view) : 0;
    }

    private boolean showsInTime(Activity page, String... texts) {
        for (int i = 0; i < 40 && !AppHost.visibleTexts(page).containsAll(Arrays.asList(texts)); i++) {
            host.run(250);
        }
        return AppHost.visibleTexts(page).containsAll(Arrays.asList(texts));
    }

    @Test
    public void recentPlaysReplayTheLastProgramme() throws Exception {
        host.signIn("13900000303");
        host.launch(5000);
        long id = album("三字经", "国学");
        store.putFile("audio/三字经.png", ForumData.png(600, 0xFF3F51B5), "image/png");
        store.table("audio_albums").get(id).addProperty("img", "audio/三字经.png");
        played(album("小兔子乖乖", "儿歌"), "小兔子乖乖");
        played(id, "三字经");

        Activity top = open("yuerbao://bb/forum/audio_recent");
        assertEquals(RecentPlayListActivity.class, top.getClass());
        assertTrue(AppHost.visibleTexts(top).contains("三字经"));
        // Each play, whole on the screen: the album's cover (about 60dp) beside its name with the time at the line's
        // end, the programme under the name; a finger on the newest plays it.
        for (String album : List.of("三字经", "小兔子乖乖")) {
            View row = AppHost.rowOf(AppHost.find(top.findViewById(R.id.recyclerView), album));
            View cover = row.findViewById(R.id.iv_album_img), name = row.findViewById(R.id.tv_album_title);
            AppHost.assertOneRow(320, cover, name, row.findViewById(R.id.tv_last_add_time));
            assertTrue(album, cover.getHeight() <= AndroidUtils.dp2px(64) && AppHost.shown(row.findViewById(R.id.tv_media_title)).top >= AppHost.shown(name).bottom);
            assertEquals(album, row.getHeight(), AppHost.shown(row).height());
        }
        assertTrue(AppHost.fingerOn(top, AppHost.rowOf(AppHost.find(top.findViewById(R.id.recyclerView), "三字经"))));
        Activity player = host.run(2000);
        assertEquals(NowPlayingActivity.class, player.getClass());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state(player));

        // The next programme comes with the album's picture: the player shows it and all its controls on the screen,
        // and 播放 and 下一首 answer a finger.
        player.findViewById(R.id.player_play_next).performClick();
        assertTrue(showsInTime(player, "三字经 第2首", "三字经"));
        ImageView art = player.findViewById(R.id.player_album_art);
        for (int i = 0; i < 20 && art.getDrawable() == null; i++) {
            host.run(250);
        }
        for (int control : new int[]{R.id.player_album_art, R.id.player_play_list, R.id.player_play_preview, R.id.player_seekbar}) {
            View view = player.findViewById(control);
            Rect shown = AppHost.shown(view);
            assertTrue(view + " " + shown, shown.width() == view.getWidth() && shown.height() == view.getHeight());
        }
        AppHost.tapImage(player, player.findViewById(R.id.player_play_play));
        host.run(500);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state(player));
        AppHost.tapImage(player, player.findViewById(R.id.player_play_next));
        assertTrue(showsInTime(player, "三字经 第1首", "三字经"));
    }

    /** The album's first programme, played now: it leads the recent plays. */
    private void played(long albumId, String title) {
        RecentPlayItem played = new RecentPlayItem();
        played.albumId = (int) albumId;
        played.albumTitle = title;
        played.mediaId = (int) store.table("audio_programs").first(p -> p.get("album_id").getAsLong() == albumId).get("id").getAsLong();
        played.mediaTitle = title + " 第1首";
        played.recentPlayTime = System.currentTimeMillis();
        RecentPlayStore.save(played);
    }

    /** A clip on the device as the platform's retriever reads it: 10 s of 720x1280 video. */
    private File clip(String name) throws Exception {
        File clip = new File(host.app.getCacheDir(), name);
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm'});
        DataSource source = DataSource.toDataSource(clip.getPath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        return clip;
    }

    @Test
    public void trimThroughFfmpegFailsWithTheEnginesCode() throws Exception {
        AndroidUtils.setAppContext(host.app);
        // A phone with its storage mounted and room on it.
        File clip = clip("trim.mp4");
        File out = new File(host.app.getCacheDir(), "out/trimmed.mp4");
        // As the trim page sets it up: a part of the clip at normal speed, which only FFmpeg can cut.
        VideoEditor editor = new VideoEditor();
        editor.setEditType(0);
        editor.setInputPath(clip.getPath());
        editor.setSpeed(1f);
        editor.setTrimRange(0, 5000);
        editor.setOutputPath(out.getPath());
        int[] result = {0};
        editor.startEdit(new EditCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String filePath) {
                result[0] = -100;
            }

            @Override
            public void onError(int errorCode) {
                result[0] = errorCode;
            }

            @Override
            public void onProgress(int progress) {
            }
        });
        host.run(1000);
        assertEquals(FFmpegCMD.ERROR_NO_ENGINE, result[0]);
        assertFalse(out.exists());
    }

    @Test
    public void pickedShortVideoIsTrimmedAndHandedBack() throws Exception {
        host.signIn("13900000308");
        Activity home = host.launch(5000);
        File clip = clip("picked.mp4");
        // The video picker hands back a clip: the short-video helper opens the trim page with it.
        ShortVideoPostHelper.onActivityResult((BaseActivity) home, null, 402, Activity.RESULT_OK,
                new Intent().putExtra("com.valsaro.android.OutputPath", clip.getPath()));
        Activity trim = host.run(1500);
        assertEquals(VideoTrimActivity.class, trim.getClass());
        // The texture view's surface comes up (Robolectric's makes none): the clip plays and the cut can start.
        ((TextureView.SurfaceTextureListener) trim).onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        host.run(1000);
        View cut = AppHost.find(trim.getWindow().getDecorView(), "完成");
        assertTrue(cut.isEnabled());
        cut.performClick();
        // Its progress shows on a card of its own, on which the white text reads.
        shadowOf(Looper.getMainLooper()).idle();
        AppHost.assertReadsInWindow(ShadowDialog.getLatestDialog().findViewById(com.valsaro.android.videosdk.R.id.tv_trim_progress));
        host.run(1000);
        // The whole clip is kept at normal speed, so it is copied (FFmpeg isn't needed) and handed back.
        assertTrue(trim.isFinishing());
        MediaInfo trimmed = shadowOf(trim).getResultIntent().getParcelableExtra("media_info");
        assertTrue(Arrays.equals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(new File(trimmed.path).toPath())));
    }

    @Test
    public void videoMomentPreviewShowsItsStartCover() throws Exception {
        host.signIn("13900000309");
        Activity home = host.launch(5000);
        // As the time home opens a video moment: the moments with the tapped one's index.
        Moment moment = new Moment();
        moment.setRenderType(2);
        moment.setMomentId("1");
        Video video = new Video();
        video.setVideoPath(clip("moment.mp4").getPath());
        moment.setVideo(video);
        ArrayList<Moment> moments = new ArrayList<>();
        moments.add(moment);
        home.startActivity(new Intent(home, MomentPreviewActivity.class)
                .putExtra("tool_time_moment_index", 0).putParcelableArrayListExtra("tool_time_moment_list", moments));
        Activity preview = host.run(2000);
        assertEquals(MomentPreviewActivity.class, preview.getClass());
        assertNotNull(AppHost.find(preview.getWindow().getDecorView(), "播放"));
    }

    @Test
    public void qupaiCropStopsAtItsEngine() throws Exception {
        ToastUtils.cancelToast();
        host.launch(3000);
        Intent crop = new Intent(host.app, CropActivity.class).putExtra("com.valsaro.android.InputPath", clip("crop.mp4").getPath());
        host.top().startActivity(crop);
        Activity page = host.run(1500);
        assertEquals(CropActivity.class, page.getClass());
        // The platform's player reports the clip's frame (Robolectric's reports none).
        ((MediaPlayer.OnVideoSizeChangedListener) page).onVideoSizeChanged(new MediaPlayer(), 720, 1280);
        page.findViewById(com.valsaro.android.videosdk.R.id.next).performClick();
        host.run(1000);
        assertEquals(page.getString(com.valsaro.android.videosdk.R.string.video_crop_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qupaiLicenceIsRefused() {
        LicenseImpl licence = LicenseImpl.getInstance(host.app);
        licence.checkLicense(host.app);
        host.run(300);
        assertEquals(LicenseType.invalid, licence.getLicenseMessage().getLicenseType());
        assertFalse(licence.getLicenseMessage().isFeatureCrop());
    }

    @Test
    public void timeCameraTakesPhotosButItsVideoPageDiesOnTheRecorderLibrary() throws Exception {
        host.signIn("13900000304");
        host.launch(5000);
        Activity camera = open("yuerbao://yb/time/publish_moment");
        assertEquals(TimeCameraActivity.class, camera.getClass());
        FragmentManager fragments = ((FragmentActivity) camera).getSupportFragmentManager();
        assertTrue(fragments.findFragmentByTag(ImageCaptureFragment.TAG).isVisible());

        try {
            camera.findViewById(com.obterel.yuerbao.tool.R.id.tv_page_video).performClick();
            host.run(500);
            fail("the recorder's native library loaded");
        } catch (UnsatisfiedLinkError expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("QuThunder"));
        }
    }

    @Test
    public void videoTabPreloadsItsVideosOnWifi() throws Exception {
        ForumData.signIn(host, "13900000306");
        long video = ForumData.video(ForumData.user("13900000307"), "学会爬了");
        String url = AppHost.backend().fileUrl(store.table("videos").get(video).get("video_url").getAsString());
        // The phone is on Wi-Fi.
        ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The cache's file for the video (the cache keeps the directory of the app's first use in this JVM).
        File cached = new File(VideoCacheHelper.getCacheDir(host.app), VideoCacheHelper.generateCacheName(url));
        assertFalse(cached.exists());
        assertTrue(HBRouter.open(host.app, "yuerbao://yb/video/home"));
        Activity home = host.run(4000);
        assertTrue(AppHost.visibleTexts(home).contains("学会爬了"));
        // The user pulls the feed to refresh it: the refreshed first page fetches the head of each video shown; this
        // one is whole in it.
        View feed = AppHost.find(home.getWindow().getDecorView(), "学会爬了");
        while (!(feed instanceof PullToRefreshBase)) {
            feed = (View) feed.getParent();
        }
        ((PullToRefreshBase<?>) feed).setRefreshing(true);
        host.run(3000);
        assertTrue(cached.exists());
    }

    /** Keeps the music the more-music page hands back as it closes. */
    public static class MusicPicks {
        ShortVideoMusic music;

        @Subscribe
        public void onPicked(MusicSelectedEvent event) {
            music = event.music;
        }
    }

    @Test
    public void moreMusicDownloadsThePickedTrackAndHandsItBack() throws Exception {
        ToolFixture.signInWithBaby(host);
        ShortVideoService.setCurrentDraft(null);
        byte[] song = new byte[4096];
        Arrays.fill(song, (byte) 7);
        store.putFile("music/little-star.mp3", song, "audio/mpeg");
        JsonObject tab = new JsonObject();
        tab.addProperty("tab_name", "儿歌");
        long tabId = store.table("music_tabs").insert(tab).get("id").getAsLong();
        JsonObject music = new JsonObject();
        music.addProperty("tab_id", tabId);
        music.addProperty("title", "小星星");
        music.addProperty("url", "music/little-star.mp3");
        music.addProperty("list_id", "01");
        store.table("musics").insert(music);
        store.table("musics").insert(ForumData.row("tab_id", tabId, "title", "两只老虎", "url", "music/two-tigers.mp3", "list_id", "02"));
        MusicPicks picks = new MusicPicks();
        EventBus.getDefault().register(picks);
        try {
            // The video tab's publish button opens the picker; its camera page's music chooser has a "更多音乐" row.
            assertTrue(HBRouter.open(host.app, "yuerbao://yb/video/home"));
            host.run(3000).findViewById(com.valsaro.minebex.forum.R.id.iv_bottom_publish).performClick();
            Activity picker = host.run(2000);
            assertTrue(host.tap("拍摄"));
            host.run(1000);
            assertTrue(host.tap("视频"));
            host.run(1000);
            picker.findViewById(com.valsaro.android.cameraview.R.id.ll_mix_music).performClick();
            host.run(1000);
            // The chooser's list (its dialog gets no layout pass here, so it is laid out as the phone's screen would):
            // row 1 is "更多音乐".
            RecyclerView musics = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(com.valsaro.android.cameraview.R.id.rv_mix_music_list);
            musics.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
            musics.layout(0, 0, 1080, 1200);
            musics.findViewHolderForAdapterPosition(1).itemView.performClick();
            Activity page = host.run(3000);
            assertEquals(MoreMusicActivity.class, page.getClass());
            View row = rowShowing(page.getWindow().getDecorView(), "小星星");
            assertNotNull(AppHost.visibleTexts(page).toString(), row);
            // Each track, whole: its number beside its name, at the line's end the mark (an image) of one not downloaded.
            for (String name : List.of("小星星", "两只老虎")) {
                View track = rowShowing(page.getWindow().getDecorView(), name);
                AppHost.assertOneRow(320, track.findViewById(R.id.tv_no), track.findViewById(R.id.tv_name), track.findViewById(R.id.iv_download_tag));
                assertNotEquals(name, 0, drawnColour(track.findViewById(R.id.iv_download_tag)));
                assertEquals(name, track.getHeight(), AppHost.shown(track).height());
            }
            // A finger on a track downloads and picks it: its number gives way to the picked mark, an image.
            assertTrue(AppHost.fingerOn(page, row));
            host.run(2000);
            row = rowShowing(page.getWindow().getDecorView(), "小星星");
            AppHost.assertOneRow(320, row.findViewById(R.id.iv_play), row.findViewById(R.id.tv_name));
            assertNotEquals(0, drawnColour(row.findViewById(R.id.iv_play)));
            page.finish();
            host.run(500);
            assertEquals("小星星", picks.music.name);
            File cached = new File(MusicCacheUtils.getCacheFilePath(picks.music.url));
            assertTrue(Arrays.equals(song, Files.readAllBytes(cached.toPath())));
            // The camera's sticker panel with no stickers stored (its button shows only with the SenseTime licence, which
            // this build lacks, so the test opens it as the button does): its failure texts read on its own window.
            StickerDialog stickers = new StickerDialog(picker, null);
            stickers.show();
            host.run(2000);
            for (String text : new String[]{"加载失败", "点击屏幕重新加载"}) {
                AppHost.assertReadsInWindow((TextView) AppHost.find(stickers.getWindow().getDecorView(), text));
            }
            stickers.dismiss();
        } finally {
            EventBus.getDefault().unregister(picks);
            store.table("musics").deleteWhere(m -> true);
            store.table("music_tabs").deleteWhere(t -> true);
        }
    }

    /** The list row (a RecyclerView's child) that shows the text. */
    private static View rowShowing(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View row = view;
            while (row.getParent() instanceof View && !(row.getParent() instanceof RecyclerView)) {
                row = (View) row.getParent();
            }
            return row.getParent() instanceof RecyclerView ? row : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View row = rowShowing(((ViewGroup) view).getChildAt(i), text);
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }

    /** The hall opens on 推荐: the age header, then each category's name above its album cells (cover, then title). */
    @Test
    public void audioHallOpensOnItsRecommendationsAndAFingerOpensAnAlbum() throws Exception {
        host.signIn("13974060001");
        // The user's baby is 14 months old: the hall opens on the albums up to 1周岁.
        long uid = store.table("users").first(u -> "13974060001".equals(u.get("tel").getAsString())).get("id").getAsLong();
        long baby = store.table("babies").insert(ForumData.row("owner", uid, "baby_name", "小禾",
                "birthday", ForumData.now() - 430 * 86400L, "gmt_create", ForumData.now())).get("id").getAsLong();
        store.table("baby_members").insert(ForumData.row("uid", uid, "bid", baby, "relation", 2, "is_manager", true));
        host.launch(5000);
        store.table("audio_albums").deleteWhere(a -> true); // the tests share the store: the hall shows this one's albums
        long lullaby = album("摇篮曲精选", "睡前");
        album("三字经", "国学");
        store.table("audio_albums").get(album("英语儿歌", "睡前")).addProperty("age", 12);
        Activity hall = open("yuerbao://bb/forum/audio_home");
        // Each age of the header's menu reads on the menu and lists its own albums: 英语儿歌 from 1周岁 only.
        View recommended = hall.findViewById(R.id.tv_change_baby_age);
        while (!(recommended instanceof RecyclerView)) {
            recommended = (View) recommended.getParent();
        }
        for (String months : new String[]{"出生24小时内", "1周岁"}) {
            assertTrue(AppHost.fingerOn(hall, hall.findViewById(R.id.tv_change_baby_age)));
            host.run(300);
            RecyclerView menu = (RecyclerView) shadowOf(host.app).getLatestPopupWindow().getContentView();
            for (int i = 0; i < menu.getChildCount(); i++) {
                AppHost.assertReadsInWindow((TextView) menu.getChildAt(i));
            }
            ForumData.tap(menu, months);
            host.run(1000);
            assertEquals(months, ((TextView) hall.findViewById(R.id.tv_change_baby_age)).getText().toString());
            assertNotNull(AppHost.find(recommended, "摇篮曲精选"));
            assertEquals(months, months.equals("1周岁"), AppHost.find(recommended, "英语儿歌") != null);
        }
        TextView first = (TextView) ((SmartTabLayout) hall.findViewById(R.id.album_tab)).getTabAt(0);
        assertEquals("推荐", first.getText().toString());
        assertEquals(0, AppHost.shown(first).left);
        Rect age = AppHost.shown(hall.findViewById(R.id.tv_change_baby_age));
        View sleep = AppHost.find(hall.findViewById(R.id.view_pager_album), "睡前");
        assertTrue(age.height() > 0 && age.bottom <= AppHost.shown(sleep).top);
        for (View topic : new View[]{sleep, AppHost.find(hall.findViewById(R.id.view_pager_album), "国学")}) {
            Rect name = AppHost.shown(topic), albums = AppHost.shown(((View) topic.getParent()).findViewById(R.id.recycler_view));
            assertTrue(name + " " + albums, name.height() > 0 && name.bottom <= albums.top);
        }
        View cell = ((ViewGroup) ((View) sleep.getParent()).findViewById(R.id.recycler_view)).getChildAt(0);
        Rect cover = AppHost.shown(cell.findViewById(R.id.album_img));
        TextView title = cell.findViewById(R.id.album_title);
        assertEquals("摇篮曲精选", title.getText().toString());
        Rect named = AppHost.shown(title);
        assertTrue(cover + " " + named, cover.height() > 0 && cover.bottom <= named.top);
        assertTrue(AppHost.fingerOn(hall, cell));
        Activity page = host.run(2000);
        assertEquals(PlaylistListActivity.class, page.getClass());
        assertEquals(String.valueOf(lullaby), page.getIntent().getStringExtra("channel_id"));
    }

    /**
     * Robolectric's media session service hands a controller's commands to no session. This one does what the
     * platform's does: a command of a controller (TransportControls) reaches the callback of its session, and the
     * metadata the session sets reaches its controllers' callbacks (Robolectric's controller answers getMetadata from
     * its own field, which only a test sets), and the queue it sets is what its controllers' getQueue answers.
     */
    @Implements(MediaSessionManager.class)
    public static class SessionService extends ShadowMediaSessionManager {
        @Implementation
        protected ISession createSession(MediaSession.CallbackStub callback, String tag, Bundle info) {
            Binder binder = new Binder();
            List<ISessionControllerCallback> listeners = new ArrayList<>();
            List<MediaSession.QueueItem> queue = new ArrayList<>();
            ISessionController controller = (ISessionController) Proxy.newProxyInstance(ISessionController.class.getClassLoader(),
                    new Class<?>[]{ISessionController.class}, (proxy, method, args) -> {
                        if (method.getName().equals("asBinder")) {
                            return binder;
                        } else if (method.getName().equals("registerCallback")) {
                            listeners.add((ISessionControllerCallback) args[1]);
                            return null;
                        } else if (method.getName().equals("unregisterCallback")) {
                            listeners.remove(args[0]);
                            return null;
                        } else if (method.getName().equals("getQueue")) {
                            return new ParceledListSlice<>(queue);
                        }
                        return command(proxy, callback, method, args);
                    });
            binder.attachInterface(controller, "android.media.session.ISessionController");
            return (ISession) Proxy.newProxyInstance(ISession.class.getClassLoader(), new Class<?>[]{ISession.class}, (proxy, method, args) -> {
                if (method.getName().equals("setMetadata")) {
                    for (ISessionControllerCallback listener : new ArrayList<>(listeners)) {
                        listener.onMetadataChanged((MediaMetadata) args[0]);
                    }
                } else if (method.getName().equals("getBinderForSetQueue")) {
                    return new ParcelableListBinder<>(MediaSession.QueueItem.class, items -> {
                        queue.clear();
                        queue.addAll(items);
                    });
                }
                return method.getName().equals("getController") ? controller : none(proxy, method, args);
            });
        }

        // play(pkg) -> onPlay(pkg, pid, uid), sendCustomAction(pkg, ...) -> onCustomAction(pkg, pid, uid, ...)
        private static Object command(Object proxy, ISessionCallback callback, Method method, Object[] args) throws Exception {
            String name = method.getName().startsWith("send") ? method.getName().substring(4)
                    : Character.toUpperCase(method.getName().charAt(0)) + method.getName().substring(1);
            int n = args == null ? 0 : args.length;
            for (Method target : ISessionCallback.class.getMethods()) {
                if (target.getName().equals("on" + name) && n > 0 && target.getParameterCount() == n + 2) {
                    Object[] full = new Object[n + 2];
                    full[0] = args[0];
                    full[1] = Process.myPid();
                    full[2] = Process.myUid();
                    System.arraycopy(args, 1, full, 3, n - 1);
                    target.invoke(callback, full);
                    return null;
                }
            }
            return none(proxy, method, args);
        }

        private static Object none(Object proxy, Method method, Object[] args) {
            switch (method.getName()) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "toString":
                    return "session-service proxy";
                default:
                    break;
            }
            Class<?> type = method.getReturnType();
            if (type == IBinder.class) {
                return new Binder();
            } else if (type == boolean.class) {
                return false;
            } else if (type == int.class) {
                return 0;
            } else if (type == long.class) {
                return 0L;
            } else if (type == float.class) {
                return 0f;
            }
            return null;
        }
    }
}
