package com.obterel.yuerbao.tool.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.media.ExifInterface;
import android.text.TextUtils;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.babymanager.model.Baby;
import com.obterel.yuerbao.time.album.model.TimeAlbumDetailsResult;
import com.obterel.yuerbao.time.edit.model.MediaModel;
import com.obterel.yuerbao.time.home.model.Moment;
import com.obterel.yuerbao.time.home.model.Video;
import com.obterel.yuerbao.time.post.db.PostDbProvider;
import com.obterel.yuerbao.time.post.model.ActionMomentResult;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.NetworkUtils;
import com.valsaro.android.videosdk.utils.MediaInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers shared by the tool and time screens.
 */
public class ToolUtils {

    /**
     * 0/1 flags (done, chosen, remind): 1 becomes 0, anything else becomes 1.
     */
    public static int toggle(int value) {
        return value == 1 ? 0 : 1;
    }

    /**
     * Switch status, 1 on and 0 off.
     */
    public static int toggleStatus(int status) {
        return toggle(status);
    }

    /**
     * Id of the current baby, or 0 when there is none.
     */
    public static long getCurrentId() {
        Baby baby = BabyManager.getInstance().getCurrentBaby();
        return baby == null ? 0 : baby.babyId;
    }

    public static long getCurrentBabyId(Context context) {
        return getCurrentId();
    }

    /**
     * A callback for fire-and-forget requests: results are dropped, failures show the usual toast.
     */
    public static <T> ResultCallback<T> getDefaultRequestListener() {
        return new ResultCallback<T>() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onSuccess(T data) {
            }
        };
    }

    public static void setText(String text, TextView textView) {
        textView.setText(text == null ? "" : text);
    }

    /**
     * Shows the text, or hides the view when there is none.
     */
    public static void showText(String text, TextView textView) {
        textView.setText(text);
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * @return whether the text is non-empty; the view gets the text either way.
     */
    public static boolean setTextIfNotEmpty(String text, TextView textView) {
        textView.setText(text);
        return !TextUtils.isEmpty(text);
    }

    /**
     * Cuts text to at most maxLength characters, marking the cut with "...". Null gives "".
     */
    public static String truncate(String text, int maxLength) {
        if (text == null) {
            return "";
        }
        return text.length() > maxLength ? text.substring(0, maxLength) + "..." : text;
    }

    /**
     * Seconds as "m:ss", or "h:mm:ss" from an hour up.
     */
    public static String formatDuration(Context context, int seconds) {
        int hour = seconds / 3600;
        int min = seconds % 3600 / 60;
        int sec = seconds % 60;
        if (hour > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hour, min, sec);
        }
        return String.format(Locale.US, "%d:%02d", min, sec);
    }

    /**
     * Enlarges the touch area of a small view to times its size, across (horizontal != 0) and/or
     * down (vertical != 0), centred on the view. Takes effect once the parent is laid out.
     */
    public static void setClickArea(final int times, final View view, final int horizontal, final int vertical) {
        if (view == null || !(view.getParent() instanceof View)) {
            return;
        }
        final View parent = (View) view.getParent();
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                view.getHitRect(rect);
                int extraX = horizontal != 0 ? rect.width() * (times - 1) / 2 : 0;
                int extraY = vertical != 0 ? rect.height() * (times - 1) / 2 : 0;
                rect.left -= extraX;
                rect.right += extraX;
                rect.top -= extraY;
                rect.bottom += extraY;
                parent.setTouchDelegate(new TouchDelegate(rect, view));
            }
        });
    }

    /**
     * A tap on the image opens it full screen in the image viewer.
     */
    public static void bindImagePreview(final View imageView, final String url) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                ArrayList<String> paths = new ArrayList<>(1);
                paths.add(url);
                Intent intent = new Intent("com.valsaro.android.action.display");
                intent.setPackage(context.getPackageName());
                intent.putExtra("com.valsaro.android.InputIndex", 0);
                intent.putStringArrayListExtra("com.valsaro.android.InputPaths", paths);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Draws a view that is not attached to a window. With measure set, the view is first measured
     * at its natural size and laid out.
     */
    public static Bitmap viewToBitmap(View view, boolean measure) {
        if (measure) {
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(spec, spec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * A black-on-white QR code of size x size pixels with the given quiet-zone margin (in modules).
     */
    public static Bitmap createQrCode(String content, int size, int margin) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, margin);
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Playable uri of a moment video: the local file while it still exists, else the stream for
     * the network (medium on wifi, low otherwise, the original as fallback). Null when none.
     */
    public static Uri getVideoUri(Video video) {
        if (video == null) {
            return null;
        }
        String path = video.getVideoPath();
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            return Uri.fromFile(new File(path));
        }
        return toStreamUri(video.getMediumRateUrl(), video.getLowRateUrl(), video.getOriginRateUrl());
    }

    /**
     * Playable uri of an album video, chosen by network like getVideoUri.
     */
    public static Uri toUri(TimeAlbumDetailsResult.AlbumVideo video) {
        if (video == null) {
            return null;
        }
        return toStreamUri(video.mediumThumb, video.lowThumb, video.originThumb);
    }

    private static Uri toStreamUri(String medium, String low, String origin) {
        String url = NetworkUtils.isWifi(AndroidUtils.getAppContext()) ? medium : low;
        if (TextUtils.isEmpty(url)) {
            url = origin;
        }
        return TextUtils.isEmpty(url) ? null : Uri.parse(url);
    }

    /**
     * Copies what the server returned for a published moment (share texts, baby age) onto it;
     * with save set, the moment is also written back to the local post database.
     */
    public static void applyResult(Moment moment, ActionMomentResult result, boolean save) {
        if (moment == null || result == null) {
            return;
        }
        moment.setShareTitle(result.mShareTitle);
        moment.setShareLongTitle(result.mShareLongTitle);
        moment.setShareContent(result.mShareContent);
        moment.setShareUrl(result.mShareUrl);
        if (!TextUtils.isEmpty(result.mBabyDay)) {
            moment.setBabyAge(result.mBabyDay);
        }
        if (save) {
            PostDbProvider.getInstance(AndroidUtils.getAppContext()).updateMoment(moment);
        }
    }

    public static void fillResult(Moment moment, ActionMomentResult result, boolean save) {
        applyResult(moment, result, save);
    }

    /**
     * Whether any pending moment still carries photos or a video to upload.
     */
    public static boolean containsMedia(List<Moment> moments) {
        if (CollectionUtils.isEmpty(moments)) {
            return false;
        }
        for (Moment moment : moments) {
            if (moment.getRenderType() == 2 && moment.getVideo() != null) {
                return true;
            }
            if (!CollectionUtils.isEmpty(moment.getPhotos())) {
                return true;
            }
        }
        return false;
    }

    /**
     * One media model per existing image file, with the time it was taken (EXIF, else the file
     * time, in seconds), its location when the EXIF has one, and its size.
     */
    public static List<MediaModel> getMediaList(Context context, List<String> paths) {
        List<MediaModel> medias = new ArrayList<>();
        if (CollectionUtils.isEmpty(paths)) {
            return medias;
        }
        SimpleDateFormat exifDate = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
        for (String path : paths) {
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            File file = new File(path);
            if (!file.exists()) {
                continue;
            }
            MediaModel media = new MediaModel();
            media.setPath(path);
            media.size = (int) file.length();
            media.createTime = file.lastModified() / 1000;
            try {
                ExifInterface exif = new ExifInterface(path);
                String dateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
                if (!TextUtils.isEmpty(dateTime)) {
                    media.createTime = exifDate.parse(dateTime).getTime() / 1000;
                }
                double[] latLong = exif.getLatLong();
                if (latLong != null) {
                    media.lat = latLong[0];
                    media.lon = latLong[1];
                }
            } catch (IOException | ParseException e) {
                e.printStackTrace();
            }
            medias.add(media);
        }
        return medias;
    }

    public static List<MediaModel> createMediaList(Context context, List<String> paths) {
        return getMediaList(context, paths);
    }

    /**
     * A local video moment for the current user's default baby, from a recorded or trimmed video
     * and its cover image. Null without a video.
     */
    public static Moment createVideoMoment(MediaInfo mediaInfo, String cover) {
        if (mediaInfo == null || TextUtils.isEmpty(mediaInfo.path)) {
            return null;
        }
        Video video = new Video();
        video.setVideoPath(mediaInfo.path);
        video.setThumbPath(cover);
        video.setDuration(mediaInfo.duration / 1000);
        video.setCreateTime(mediaInfo.dateTaken / 1000);
        video.setSize(mediaInfo.size);
        video.setLat(mediaInfo.latitude);
        video.setLon(mediaInfo.longitude);
        video.videoWidth = mediaInfo.width;
        video.videoHeight = mediaInfo.height;
        // Waiting for upload: MomentPublisher skips a video whose status is 0 (already uploaded).
        video.setStatus(8);

        Moment moment = new Moment();
        long now = System.currentTimeMillis() / 1000;
        moment.setModifiedTime(now);
        moment.setIsCanDelete(true);
        moment.setDbType(1);
        moment.setRenderType(2);
        Baby defaultBaby = BabyManager.getInstance().getDefaultBaby();
        if (defaultBaby != null) {
            moment.setBabyId(defaultBaby.babyId);
        }
        moment.setLocalUserId(AccountManager.getInstance().getUserInfo().mUId);
        moment.setMomentId(PostDbProvider.getInstance(AndroidUtils.getAppContext()).generateLocalId());
        moment.setWhoSend("我");
        moment.setRecordTime(video.getCreateTime() > 0 ? video.getCreateTime() : now);
        moment.setLat(mediaInfo.latitude);
        moment.setLon(mediaInfo.longitude);
        moment.setVideo(video);
        // MomentPostBinder.saveVideoPaths records this cover with the video path once published.
        moment.setOriginFilePath(cover);
        return moment;
    }

    /**
     * Writes a thumbnail of the video next to the app's cache and returns its path; null when no
     * frame can be read.
     */
    public static String generateVideoThumb(String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            return null;
        }
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        if (bitmap == null) {
            return null;
        }
        File thumb = new File(AndroidUtils.getAppContext().getCacheDir(),
                "video_thumb_" + Math.abs(videoPath.hashCode()) + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(thumb);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return thumb.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
