/*
 * Turns picked media into draft moments for posting. buildMoments groups photos by local calendar
 * day, in first-seen order. A day with up to 20 photos becomes a single moment. A larger day is
 * split wherever consecutive photos are 30 minutes or more apart, and each part is then cut into
 * chunks of at most 20. buildMoment instead wraps all the media into one moment. Both mark a photo
 * with useSticker 1 when its path is in the "use_sticker_img_files" preference set. addMoment
 * fills each moment with the default baby, the current user and a newly generated local id.
 */
package com.obterel.yuerbao.time.post.helper;

import android.text.format.DateUtils;

import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.babymanager.model.Baby;
import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.time.edit.model.MediaModel;
import com.obterel.yuerbao.time.home.model.Moment;
import com.obterel.yuerbao.time.home.model.Photo;
import com.obterel.yuerbao.time.post.db.PostDbProvider;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class MomentBuilder {

    public static ArrayList<Moment> buildMoments(List<MediaModel> medias) {
        ArrayList<Moment> moments = new ArrayList<>(0);
        Map<Long, List<Photo>> timePhotosMap = groupByDay(medias);
        Iterator<Entry<Long, List<Photo>>> iterator = timePhotosMap.entrySet().iterator();
        while (iterator.hasNext()) {
            List<Photo> dayPhotos = iterator.next().getValue();
            // The limit counts the whole day and is inclusive: a day of exactly 20 photos stays
            // one moment.
            if (dayPhotos.size() <= 20) {
                addMoment(dayPhotos, moments);
            } else {
                List<List<Photo>> timeGroups = splitByInterval(dayPhotos,
                    30 * DateUtils.MINUTE_IN_MILLIS);
                Iterator<List<Photo>> groupIterator = timeGroups.iterator();
                while (groupIterator.hasNext()) {
                    List<Photo> timeGroup = groupIterator.next();
                    // A group of 45 becomes 20, 20 and 5. A group of 40 becomes 20 and then the
                    // remaining 20, because the condition is strictly greater. The addMoment after
                    // the loop therefore never gets an empty list.
                    while (timeGroup.size() > 20) {
                        List<Photo> limitPhotos = new ArrayList<>(20);
                        limitPhotos.addAll(timeGroup.subList(0, 20));
                        addMoment(limitPhotos, moments);
                        // Drops the 20 copied photos so the next pass starts from what was the
                        // 21st.
                        timeGroup.removeAll(limitPhotos);
                    }
                    addMoment(timeGroup, moments);
                }
            }
        }
        return moments;
    }

    public static Moment buildMoment(List<MediaModel> medias) {
        // Null or empty input returns null before addMoment, which reads photos.get(0).
        if (CollectionUtils.isEmpty(medias)) {
            return null;
        }
        ArrayList<Moment> moments = new ArrayList<>();
        List<Photo> photos = new ArrayList<>();
        Set<String> albumSelectedPaths = PreferenceUtils.getPrefs(AndroidUtils.getAppContext()).getStringSet("use_sticker_img_files", null);
        for (int i = 0; i < medias.size(); i++) {
            Photo photo = new Photo(medias.get(i));
            if (!CollectionUtils.isEmpty(albumSelectedPaths) && albumSelectedPaths.contains(photo.getPath())) {
                photo.useSticker = 1;
            }
            photos.add(photo);
        }
        addMoment(photos, moments);
        // addMoment appended exactly one moment to the fresh list, so index 0 is that moment.
        return moments.get(0);
    }

    /**
     * 按天分类
     */
    private static Map<Long, List<Photo>> groupByDay(List<MediaModel> medias) {
        // LinkedHashMap keeps days in the order their first photo appears, so moments follow the
        // input order rather than sorted dates.
        Map<Long, List<Photo>> timePhotosMap = new LinkedHashMap<>();
        Set<String> albumSelectedPaths = PreferenceUtils.getPrefs(AndroidUtils.getAppContext()).getStringSet("use_sticker_img_files", null);
        Iterator<MediaModel> iterator = medias.iterator();
        while (iterator.hasNext()) {
            MediaModel media = iterator.next();
            Photo photo = new Photo(media);
            // createTime is in seconds; dayStartMillis returns milliseconds, and that value is the
            // map key.
            long dayStartMillis = dayStartMillis(media.createTime);
            List<Photo> dayPhotos = timePhotosMap.get(dayStartMillis);
            if (!CollectionUtils.isEmpty(albumSelectedPaths) && albumSelectedPaths.contains(photo.getPath())) {
                photo.useSticker = 1;
            }
            if (dayPhotos == null) {
                dayPhotos = new ArrayList<>(0);
            }
            dayPhotos.add(photo);
            timePhotosMap.put(dayStartMillis, dayPhotos);
        }
        return timePhotosMap;
    }

    /**
     * 按时间间隔分组
     */
    private static List<List<Photo>> splitByInterval(List<Photo> photos, long interval) {
        List<List<Photo>> timeGroups = new ArrayList<>();
        List<Photo> currentGroup = null;
        long preTime = 0;
        for (int index = 0, size = photos.size(); index < size; index++) {
            Photo photo = photos.get(index);
            // Each photo is compared with the photo just before it, not with the first photo of
            // the group. Photos at 0, 20 and 45 minutes therefore share one group even though it
            // spans 45 minutes. Math.abs makes a backward jump of 30 minutes split as well. The
            // first photo always opens a group, so currentGroup is never null and no group is
            // empty.
            if (index == 0 || Math.abs(preTime - photo.getCreateTime() * 1000L) >= interval) {
                currentGroup = new ArrayList<>(0);
                timeGroups.add(currentGroup);
            }
            preTime = photo.getCreateTime() * 1000L;
            currentGroup.add(photo);
        }
        return timeGroups;
    }

    private static void addMoment(List<Photo> photos, List<Moment> moments) {
        Moment moment = new Moment();
        // Stored in seconds, like the record time.
        moment.setModifiedTime(System.currentTimeMillis() / 1000);
        moment.setIsCanDelete(true);
        moment.setDbType(1);
        moment.setRenderType(1);
        Baby defaultBaby = BabyManager.getInstance().getDefaultBaby();
        if (defaultBaby != null) {
            moment.setBabyId(defaultBaby.babyId);
        }
        moment.setLocalUserId(AccountManager.getInstance().getUserInfo().mUId);
        moment.setMomentId(PostDbProvider.getInstance(AndroidUtils.getAppContext()).generateLocalId());
        moment.setWhoSend("我");
        // Uses the first photo's time. A non-positive time falls back to the current time and
        // selectTimeIndex 1 instead of 2.
        long createTime = photos.get(0).getCreateTime();
        if (createTime > 0) {
            moment.setRecordTime(createTime);
            moment.selectTimeIndex = 2;
        } else {
            moment.setRecordTime(System.currentTimeMillis() / 1000);
            moment.selectTimeIndex = 1;
        }
        moment.setPhotoCount(photos.size());
        moment.setPhotos(photos);
        moments.add(moment);
    }

    /**
     * Truncates to midnight in the device's default time zone. The input is in seconds and the
     * result is in milliseconds.
     */
    private static long dayStartMillis(long timeInSecond) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInSecond * 1000);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

}
