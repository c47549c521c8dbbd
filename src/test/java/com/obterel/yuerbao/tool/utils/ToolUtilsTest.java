package com.obterel.yuerbao.tool.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.obterel.yuerbao.time.home.model.Moment;
import com.obterel.yuerbao.time.home.model.Video;
import com.valsaro.android.videosdk.utils.MediaInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

/** The shared rules of the tool and time screens: flag toggles, sender names, durations, which video plays, new video moments. */
@RunWith(RobolectricTestRunner.class)
public class ToolUtilsTest {

    @Test
    public void flagsTextsAndDurations() {
        // Done/chosen/remind flags and switch statuses flip between 1 and 0; anything else turns on.
        assertEquals(0, ToolUtils.toggle(1));
        assertEquals(1, ToolUtils.toggle(0));
        assertEquals(1, ToolUtils.toggleStatus(-1));
        // Sender names are cut with a mark; null shows nothing.
        assertEquals("小满妈妈...", ToolUtils.truncate("小满妈妈和爸爸", 4));
        assertEquals("小满", ToolUtils.truncate("小满", 4));
        assertEquals("", ToolUtils.truncate(null, 4));
        // Seconds as m:ss, from an hour up as h:mm:ss.
        assertEquals("2:05", ToolUtils.formatDuration(null, 125));
        assertEquals("1:02:05", ToolUtils.formatDuration(null, 3725));
    }

    @Test
    public void aMomentVideoPlaysFromItsFileElseFromTheStreamForTheNetwork() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Video video = new Video();
        video.setVideoPath(new File(context.getCacheDir(), "gone.mp4").getAbsolutePath());
        video.setMediumRateUrl("http://v/medium.mp4");
        video.setLowRateUrl("http://v/low.mp4");
        video.setOriginRateUrl("http://v/origin.mp4");

        setWifi(context, true);
        assertEquals(Uri.parse("http://v/medium.mp4"), ToolUtils.getVideoUri(video));
        setWifi(context, false);
        assertEquals(Uri.parse("http://v/low.mp4"), ToolUtils.getVideoUri(video));
        video.setLowRateUrl(null);
        assertEquals(Uri.parse("http://v/origin.mp4"), ToolUtils.getVideoUri(video));

        File local = new File(context.getCacheDir(), "kept.mp4");
        local.createNewFile();
        video.setVideoPath(local.getAbsolutePath());
        assertEquals(Uri.fromFile(local), ToolUtils.getVideoUri(video));

        assertNull(ToolUtils.getVideoUri(new Video()));
    }

    @Test
    public void aTrimmedVideoBecomesAMomentWaitingForUpload() {
        MediaInfo info = new MediaInfo();
        info.path = "/sdcard/yuerbao/video/1_trim.mp4";
        info.duration = 12500;
        info.dateTaken = 1500000000000L;
        Moment moment = ToolUtils.createVideoMoment(info, "/sdcard/cover.jpg");

        assertEquals(2, moment.getRenderType());
        assertEquals(info.path, moment.getVideo().getVideoPath());
        assertEquals(12, moment.getVideo().getDuration());
        assertEquals(1500000000L, moment.getRecordTime());
        // 8 waits in the queue; the publisher takes a video at 0 as uploaded already and skips it.
        assertEquals(8, moment.getVideo().getStatus());
        // Once published, the binder records this cover with the video path.
        assertEquals("/sdcard/cover.jpg", moment.getOriginFilePath());

        assertNull(ToolUtils.createVideoMoment(new MediaInfo(), "/sdcard/cover.jpg"));
    }

    /** A connected network, with or without a connected Wi-Fi link. */
    private static void setWifi(Context context, boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        int type = wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }
}
