package com.obterel.yuerbao;

import static com.obterel.yuerbao.ForumData.lng;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.widget.EditText;
import android.widget.TextView;

import com.minebex.android.hbrouter.HBRouter;
import com.valsaro.minebex.forum.R;
import com.obterel.yuerbao.video.detail.activity.ShortVideoCommentDetailActivity;
import com.obterel.yuerbao.video.detail.activity.ShortVideoDetailActivity;
import com.obterel.yuerbao.video.service.ShortVideoDraft;
import com.obterel.yuerbao.video.service.ShortVideoService;
import com.obterel.yuerbao.video.utils.ShortVideoHelper;

import com.valsaro.android.utils.ToastUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** The short-video jobs: the player page from its route, comments, and publishing through the upload path. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShortVideoJobsTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppHost.backend();
    }

    @Test
    public void videoDetailRouteShowsTheVideoAndItsHeartLikesIt() throws Exception {
        AppHost host = new AppHost();
        long me = ForumData.signIn(host, "13900000201");
        long author = ForumData.user("13900000202");
        long video = ForumData.video(author, "宝宝第一次翻身");
        assertTrue(HBRouter.open(host.app, "yuerbao://yb/video/video_detail?video_id=" + video));
        Activity top = host.run(3000);
        assertEquals(ShortVideoDetailActivity.class, top.getClass());
        assertTrue(ForumData.shows(top, "宝宝第一次翻身"));
        assertTrue(ForumData.shows(top, ForumData.nick(author)));

        top.findViewById(R.id.tv_video_like_count).performClick();
        assertTrue(ForumData.await(host, "likes", l -> "video".equals(l.get("kind").getAsString())
                && lng(l, "target") == video && lng(l, "uid") == me, 3000));
        host.run(300);
        assertEquals("1", ((TextView) top.findViewById(R.id.tv_video_like_count)).getText().toString());
    }

    @Test
    public void commentDetailRouteShowsTheCommentAndRepliesToIt() throws Exception {
        ToastUtils.cancelToast(); // the toast is kept across applications; start with a fresh one
        AppHost host = new AppHost();
        long me = ForumData.signIn(host, "13900000203");
        long author = ForumData.user("13900000204");
        long video = ForumData.video(author, "学走路");
        long comment = ForumData.store().table("video_comments").insert(ForumData.row("video_id", video, "uid", author,
                "parent_id", 0, "content", "走得真稳", "gmt_create", ForumData.now())).get("id").getAsLong();
        assertTrue(HBRouter.open(host.app, "yuerbao://yb/video/comment_detail?comment_id=" + comment));
        Activity top = host.run(3000);
        assertEquals(ShortVideoCommentDetailActivity.class, top.getClass());
        assertTrue(ForumData.shows(top, "走得真稳"));

        // Whitespace sends nothing.
        ((EditText) top.findViewById(R.id.et_comment_edit)).setText("  ");
        top.findViewById(R.id.btn_send).performClick();
        assertEquals("请输入您的回复消息", ShadowToast.getTextOfLatestToast());

        ((EditText) top.findViewById(R.id.et_comment_edit)).setText("谢谢夸奖");
        top.findViewById(R.id.btn_send).performClick();
        assertTrue(ForumData.await(host, "video_comments", c -> lng(c, "uid") == me && lng(c, "parent_id") == comment
                && lng(c, "video_id") == video && "谢谢夸奖".equals(c.get("content").getAsString()), 3000));
    }

    @Test
    public void serviceUploadsCoverAndVideoThenPublishes() throws Exception {
        AppHost host = new AppHost();
        long me = ForumData.signIn(host, "13900000205");
        File dir = host.app.getCacheDir();
        File cover = new File(dir, "cover.jpg");
        File clip = new File(dir, "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(cover)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm'});
        // What the platform's retriever would read from a real clip: the upload path checks size and length.
        DataSource source = DataSource.toDataSource(clip.getPath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        ShortVideoDraft draft = new ShortVideoDraft();
        draft.localCoverImg = cover.getPath();
        draft.localVideoUrl = clip.getPath();
        draft.desc = "洗澡时间到";
        draft.width = 720;
        draft.height = 1280;
        draft.duration = 5;
        draft.keepSource = true;
        ShortVideoService.setCurrentDraft(draft);

        Robolectric.buildService(ShortVideoService.class, new Intent(host.app, ShortVideoService.class)).create().startCommand(0, 1);
        assertTrue(ForumData.await(host, "videos", v -> lng(v, "uid") == me && "洗澡时间到".equals(v.get("desc").getAsString())
                && !v.get("video_url").getAsString().isEmpty() && !v.get("cover_img").getAsString().isEmpty(), 8000));
        host.run(500);
        // A published draft leaves neither the running draft nor the saved upload cache behind.
        assertNull(ShortVideoService.getCurrentDraft());
        assertNull(ShortVideoHelper.getUploadCache());
    }

    @Test
    public void serviceWithoutADraftDoesNothing() throws Exception {
        AppHost host = new AppHost();
        long me = ForumData.signIn(host, "13900000206");
        ShortVideoService.setCurrentDraft(null);
        Robolectric.buildService(ShortVideoService.class, new Intent(host.app, ShortVideoService.class)).create().startCommand(0, 1);
        host.run(1500);
        assertEquals(0, ForumData.count("videos", v -> lng(v, "uid") == me));
    }
}
