package com.obterel.yuerbao.time.post.helper;

import static org.junit.Assert.assertEquals;

import com.obterel.yuerbao.time.edit.model.MediaModel;
import com.obterel.yuerbao.time.home.model.Moment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Picked photos become moments: one per day, a busy day split at half-hour gaps and then into
 * moments of at most 20 photos, each waiting for upload and dated by its first photo.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentBuilderTest {

    private static long seconds(int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2018, Calendar.MAY, day, hour, minute, 0);
        return calendar.getTimeInMillis() / 1000;
    }

    private static MediaModel media(long createTime) {
        MediaModel media = new MediaModel();
        media.setPath("/sdcard/" + createTime + ".jpg");
        media.createTime = createTime;
        return media;
    }

    @Test
    public void photosAreGroupedByDayGapAndSize() {
        List<MediaModel> medias = new ArrayList<>();
        // Day 1: 45 photos a minute apart (one group, cut 20 + 20 + 5).
        for (int i = 0; i < 45; i++) {
            medias.add(media(seconds(1, 8, 0) + i * 60));
        }
        // Day 2: 21 photos, the last one 40 minutes after the others (two groups: 20 + 1).
        for (int i = 0; i < 20; i++) {
            medias.add(media(seconds(2, 9, 0) + i * 60));
        }
        medias.add(media(seconds(2, 10, 0)));
        // Day 3: 3 photos, kept together.
        for (int i = 0; i < 3; i++) {
            medias.add(media(seconds(3, 12, i * 50)));
        }

        List<Moment> moments = MomentBuilder.buildMoments(medias);
        int[] sizes = new int[moments.size()];
        for (int i = 0; i < sizes.length; i++) {
            sizes[i] = moments.get(i).getPhotos().size();
        }
        assertEquals("[20, 20, 5, 20, 1, 3]", java.util.Arrays.toString(sizes));

        Moment first = moments.get(0);
        assertEquals(1, first.getDbType());
        assertEquals(1, first.getRenderType());
        assertEquals(20, first.getPhotoCount());
        assertEquals(seconds(1, 8, 0), first.getRecordTime());
        assertEquals(8, first.getPhotos().get(0).getStatus());
    }
}
