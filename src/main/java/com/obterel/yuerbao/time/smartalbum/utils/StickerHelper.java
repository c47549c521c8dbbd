/*
 * Builds face-fitted sticker images and per-image emoji frames from a zipped sticker pack plus
 * detected face data, and keeps the disk caches behind them. Both creation methods take the same
 * path: downloadZipPath caches the pack zip under the sticker home directory, unZipStickerFile
 * expands it, parseStickers turns the pack JSON and its per-part PNG folders into ImageFeatures,
 * and the face data is handed to FaceSticker to composite. createSmartStickerImage layers every
 * part onto one bitmap and saves it as PNG, while createSmartStickerEmojis renders one frame per
 * part image, which writeGifFile can then encode. All shared state lives on disk (zip cache,
 * unzipped pack folders, result files), and cleanupWhenLowSpace trims the result folder on a
 * background task. downloadZipPath runs a blocking OkHttp call, so the creation methods must run
 * off the main thread.
 */
package com.obterel.yuerbao.time.smartalbum.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.obterel.yuerbao.time.emotion.gif.GifEncoder;
import com.obterel.yuerbao.time.emotion.model.EmotionItem;
import com.obterel.yuerbao.time.smartalbum.model.PicTemplateItem;
import com.obterel.yuerbao.utils.StorageDirs;
import com.valsaro.android.net.HttpClientManager;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.FileUtils;
import com.valsaro.android.utils.LogUtils;
import com.valsaro.android.utils.Md5Utils;
import com.valsaro.android.utils.StatUtils;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.facesticker.FaceSticker;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerHelper {

    private static final String TAG = "StickerHelper";

    /**
     * 创建智能贴图
     *
     * @param originUrl         父图的路径(可以是网络路径或本地路径)
     * @param stickerUrl        表情包地址
     * @param facePointInfoList 父图中检测出的人脸信息
     * @return 生成的贴图文件的路径
     */
    public static String createSmartStickerImage(String originUrl, String stickerUrl, List<PicTemplateItem.FaceInfo> facePointInfoList) {
        // An empty or null face list ends the call before any download or decode, since every
        // later step is driven by at least one face.
        if (CollectionUtils.isEmpty(facePointInfoList)) {
            return null;
        }
        File stickHomeDir = StorageDirs.getDir("smart_sticker_home_dir");
        // The result file is derived from both URLs; if it already exists it is returned as is, so
        // each origin and sticker pair is rendered only once while that file survives.
        File bmpResultFile = StorageDirs.getStickerResultFile(originUrl, stickerUrl);
        if (bmpResultFile.exists()) {
            return bmpResultFile.getAbsolutePath();
        }
        //下载表情包
        String zipFilePath = downloadZipPath(stickHomeDir, stickerUrl);
        if (TextUtils.isEmpty(zipFilePath)) {
            return null;
        }
        //表情包解压
        String inDirName = stickerUrl.substring(stickerUrl.lastIndexOf("/") + 1, stickerUrl.lastIndexOf("."));
        // inDirName is the URL's last path segment without its extension, so a URL ending in
        // /cat_ears.zip gives cat_ears; the zip must contain a top folder of that name holding
        // cat_ears.json, because the unzip check and parseStickers both look there.
        boolean isUnzipSuccess = false;
        try {
            // Any exception from extraction is caught here, so I/O failure ends as a null result
            // instead of propagating to the caller.
            isUnzipSuccess = unZipStickerFile(stickHomeDir, zipFilePath, stickHomeDir.getAbsolutePath(), inDirName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!isUnzipSuccess) {
            return null;
        }
        //解析表情包
        final List<ImageFeatures> stickerObjects = parseStickers(stickHomeDir, inDirName, 1);
        if (CollectionUtils.isEmpty(stickerObjects)) {
            return null;
        }
        // Working width is 640 by default and 1080 when the screen is at least 1000 px wide; it
        // also sets the scale factor passed to stickOnImage, maxDecodeSize / 640, which is 1 or
        // 1.6875.
        int maxDecodeSize = 640;//压缩到640分辨率
        if (AndroidUtils.getScreenWidth(AndroidUtils.getAppContext()) >= 1000) {
            maxDecodeSize = 1080;//如果是1080屏幕
        }
        Object drawableParent;
        // Network images load at full size when working at 1080 and fit-centered otherwise; local
        // paths load as files bounded to maxDecodeSize wide with free height.
        if (originUrl.startsWith("http://") || originUrl.startsWith("https://")) {
            //网络路径
            if (maxDecodeSize == 1080) {
                //如果是1080分辨率，走原图
                drawableParent = ImageLoader.with(AndroidUtils.getAppContext()).load(originUrl).original().get();
            } else {
                drawableParent = ImageLoader.with(AndroidUtils.getAppContext()).load(originUrl).fitCenter().get();
            }
        } else {
            drawableParent = ImageLoader.with(AndroidUtils.getAppContext()).load(new File(originUrl)).size(maxDecodeSize, -1).fitCenter().get();
        }
        // Any load result that is not a BitmapDrawable, null included, ends the call with null.
        if (!(drawableParent instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap originBmp = ((BitmapDrawable) drawableParent).getBitmap();
        // The loaded width is only an upper bound, so the bitmap is rescaled to exactly
        // maxDecodeSize wide keeping aspect: an 800x600 image at 640 becomes 640x480 (600 * 640 /
        // 800), with integer division truncating the height.
        if (originBmp.getWidth() != maxDecodeSize) {
            //加载后了bitmap才确定实际上宽度，因为设置了size代表最大值
            originBmp = Bitmap.createScaledBitmap(originBmp, maxDecodeSize, originBmp.getHeight() * maxDecodeSize / originBmp.getWidth(), true);
        }
        Bitmap resultBmp = null;
        // Faces are packed once and the same array is reused for every part.
        float[] faceInfo = packFaceInfo(facePointInfoList);
        //开始贴图
        FaceSticker smartSticker = new FaceSticker();
        // Parts are stacked in the order parseStickers returned them, and only the first PNG
        // listed for each part is used in this path; parts with no PNG are skipped.
        for (ImageFeatures stickerObject : stickerObjects) {
            if (CollectionUtils.isEmpty(stickerObject.tags)) {
                continue;
            }
            Bitmap childBmp = BitmapFactory.decodeFile(stickerObject.tags.get(0));
            // The first part reads from the original into a fresh ARGB_8888 canvas of the same
            // size; later parts read and write resultBmp in place, so each part lands on top of
            // the previous ones. If no part is drawn, resultBmp stays null and the save below
            // returns false.
            if (resultBmp == null) {
                //将第一个子贴图贴到父图上得到的结果图
                resultBmp = Bitmap.createBitmap(originBmp.getWidth(), originBmp.getHeight(), Bitmap.Config.ARGB_8888);
                smartSticker.stickOnImage(originBmp, resultBmp, childBmp, stickerObject.vector, faceInfo, maxDecodeSize * 1.0f / 640);
            } else {
                //后续的子贴图贴到已生成好的结果图
                smartSticker.stickOnImage(resultBmp, resultBmp, childBmp, stickerObject.vector, faceInfo, maxDecodeSize * 1.0f / 640);
            }
            // Each part bitmap is recycled right after drawing so only one part image holds native
            // memory at a time.
            if (childBmp != null && !childBmp.isRecycled()) {
                childBmp.recycle();
            }
        }
        //保存结果
        boolean saveResult = saveBitmapAsPng(resultBmp, bmpResultFile);
        if (saveResult) {
            return bmpResultFile.getAbsolutePath();
        } else {
            // A failed save removes the file, so the cache check at the top never returns a
            // partial image.
            bmpResultFile.delete();
            return null;
        }
    }

    /**
     * 创建智能表情
     *
     * @param originUrl         父图的路径(可以是人脸图片的原图网络路径或本地路径)
     * @param stickerUrl        表情包地址
     * @param facePointInfoList 父图中检测出的人脸信息
     * @return 生成的智能表情
     */
    public static ConcurrentLinkedQueue<EmotionItem> createSmartStickerEmojis(String originUrl, String stickerUrl, List<PicTemplateItem.FaceInfo> facePointInfoList) {
        if (CollectionUtils.isEmpty(facePointInfoList)) {
            if (LogUtils.debugEnabled) {
                Log.d(TAG, "createSmartStickerEmoji fail：faceinfoList empty!");
            }
            return null;
        }
        // Unlike the image path there is no result cache here; the zip and the unzipped folder are
        // reused but every call renders all frames again.
        File stickHomeDir = StorageDirs.getDir("smart_sticker_home_dir");

        //下载表情包
        String zipFilePath = downloadZipPath(stickHomeDir, stickerUrl);
        if (TextUtils.isEmpty(zipFilePath)) {
            if (LogUtils.debugEnabled) {
                Log.d(TAG, "createSmartStickerEmoji fail：downloadZipPath fail!");
            }
            return null;
        }
        //表情包解压
        String inDirName = stickerUrl.substring(stickerUrl.lastIndexOf("/") + 1, stickerUrl.lastIndexOf("."));
        boolean isUnzipSuccess = false;
        try {
            isUnzipSuccess = unZipStickerFile(stickHomeDir, zipFilePath, stickHomeDir.getAbsolutePath(), inDirName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!isUnzipSuccess) {
            if (LogUtils.debugEnabled) {
                Log.d(TAG, "createSmartStickerEmoji fail：unZipStickerFile fail!");
            }
            return null;
        }
        //解析表情包
        final List<ImageFeatures> stickerObjects = parseStickers(stickHomeDir, inDirName, -1);
        // Flag -1 goes into vector slot 23 for parts whose positionType is not 0, marking the
        // emoji flavour of the layout.
        if (CollectionUtils.isEmpty(stickerObjects)) {
            if (LogUtils.debugEnabled) {
                Log.d(TAG, "createSmartStickerEmoji fail：stickerObjects empty!");
            }
            return null;
        }
        //非http开头的路径按本地文件处理
        boolean isNetCImage = true;
        // isNetCImage stays true for any originUrl that does not start with "http", so local files
        // take the file load, the preset face values and stickOnEmojiWithPresetFace, while http
        // and https URLs load fit-centered and use the detected faces.
        if (originUrl.startsWith("http")) {
            isNetCImage = false;
        }
        Object drawableParent;
        if (isNetCImage) {
            drawableParent = ImageLoader.with(AndroidUtils.getAppContext()).load(new File(originUrl)).get();
        } else {
            drawableParent = ImageLoader.with(AndroidUtils.getAppContext()).load(originUrl).fitCenter().get();
        }
        if (!(drawableParent instanceof BitmapDrawable)) {
            if (LogUtils.debugEnabled) {
                Log.d(TAG, "createSmartStickerEmoji fail：load originUrl fail!" + originUrl);
            }
            return null;
        }
        Bitmap originBmp = ((BitmapDrawable) drawableParent).getBitmap();
        float[] faceInfo;
        // In the local-file branch the detected faces are not packed; the list only served the
        // emptiness check at the top.
        if (isNetCImage) {
            //使用预设的人脸信息
            faceInfo = new float[]{0.25433525f, 0.5f, 0.67052025f, 0.5f, 0.46242774f, 0.675f};
        } else {
            faceInfo = packFaceInfo(facePointInfoList);
        }
        //开始贴图
        FaceSticker smartSticker = new FaceSticker();
        List<Bitmap> targets = new ArrayList<>(0);
        // The map is keyed by part PNG absolute path and sorted with plain String.compareTo, so
        // frames come out in lexicographic path order: a path ending in /10.png sorts before one
        // ending in /2.png.
        Map<String, ImageFeatures> tagMap = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return compareKeys(o1, o2);
            }

            public int compareKeys(String key1, String key2) {
                // 具体比较规则
                return key1.compareTo(key2);
            }
        });
        // Every PNG of every part becomes its own key pointing at its part's ImageFeatures, so
        // each image yields one frame rendered with that part's vector.
        for (ImageFeatures stickerObject : stickerObjects) {
            // 以子贴图路径为键
            for (String poly : stickerObject.tags) {
                tagMap.put(poly, stickerObject);
            }
        }
        // 将贴图按 key 排序后存储到 List<Bitmap>
        for (String key : tagMap.keySet()) {
            // Images that fail to decode are skipped and logged in debug builds, so the frame
            // count can be lower than the image count.
            Bitmap childBMp = BitmapFactory.decodeFile(key);
            if (childBMp == null) {
                if (LogUtils.debugEnabled) {
                    Log.d(TAG, "createSmartStickerEmoji fail：decodeBitmapFile fail!" + key);
                }
                continue;
            }
            // Each frame is sized to its part image, not to the face photo.
            Bitmap target = Bitmap.createBitmap(childBMp.getWidth(), childBMp.getHeight(), Bitmap.Config.ARGB_8888);
            if (isNetCImage) {
                smartSticker.stickOnEmojiWithPresetFace(originBmp, target, childBMp, tagMap.get(key).vector, faceInfo);
            } else {
                smartSticker.stickOnEmoji(originBmp, target, childBMp, tagMap.get(key).vector, faceInfo);
            }
            // Frame bitmaps are not recycled here; they are handed to the returned EmotionItems.
            // Only the decoded part image is released.
            targets.add(target);
            if (childBMp != null && !childBMp.isRecycled()) {
                childBMp.recycle();
            }
        }
        if (CollectionUtils.isEmpty(targets)) {
            return null;
        }
        // The queue keeps insertion order, so iterating it yields frames in the sorted path order.
        ConcurrentLinkedQueue<EmotionItem> result = new ConcurrentLinkedQueue<>();
        for (Bitmap bitmap : targets) {
            // Every frame gets the same delay value of 100, which writeGifFile passes to the
            // encoder unchanged.
            result.add(new EmotionItem(bitmap, 100));
        }
        return result;
    }

    /**
     * Encodes the frames into an in-memory GIF first and only then opens and writes the target
     * file.
     */
    public static boolean writeGifFile(File file, ConcurrentLinkedQueue<EmotionItem> emojis) {
        // The file must sit at least two levels below the root: for /a.gif the parent is / and its
        // parent is null, so the call returns false without writing.
        if (file.getParentFile().getParentFile() == null) {
            return false;
        }
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GifEncoder gifEncoder = new GifEncoder();
        gifEncoder.start(bos);
        gifEncoder.setRepeat(0);
        // Frames are added in queue iteration order, and each frame's delay is passed to the
        // encoder right after that frame is added.
        for (EmotionItem emotionItem : emojis) {
            gifEncoder.addFrame(emotionItem.getBitmap());
            gifEncoder.setDelay(emotionItem.getDelay());
        }
        // finish completes the GIF in the byte buffer before anything touches disk.
        gifEncoder.finish();
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            bos.writeTo(outputStream);
        } catch (IOException e) {
            e.printStackTrace();
            // Returning false here still runs the finally block, so both streams are closed on
            // failure too.
            return false;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                bos.flush();
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * 解析表情包目录下的json及各部位的图片
     */
    private static List<ImageFeatures> parseStickers(File inDir, String inDirName, int flag) {
        // Expected layout: the pack folder holds inDirName.json plus one subfolder per part, each
        // named after a key under "parts" in the JSON and holding that part's PNG images.
        final File stickerDir = new File(inDir, inDirName);
        final File zipItem = new File(stickerDir, inDirName + ".json");
        StringBuilder builder = new StringBuilder();
        try {
            // The JSON is read line by line and joined without line breaks, which JSON parsing
            // tolerates.
            BufferedReader fis = new BufferedReader(new FileReader(zipItem));
            String line;
            while ((line = fis.readLine()) != null) {
                builder.append(line);
            }
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
            // On read failure the unzipped folder is deleted, so the next call finds no folder and
            // unZipStickerFile extracts the zip again instead of returning early.
            FileUtils.deleteRecursively(stickerDir);
            if (LogUtils.debugEnabled) {
                Log.d(TAG, "parseStickers fail：Read JsonFile fail!" + zipItem);
            }
            return null;
        }
        JSONObject root = null;
        try {
            root = new JSONObject(builder.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (root == null) {
            if (LogUtils.debugEnabled) {
                Log.d(TAG, "parseStickers fail：Parse json fail!" + builder.toString());
            }
            return null;
        }
        // Only directories count as parts, so the JSON file itself is ignored; listFiles gives no
        // ordering guarantee, so part order follows the file system.
        final File[] files = stickerDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isDirectory();
            }
        });
        if (CollectionUtils.isEmpty(files)) {
            return null;
        }
        List<ImageFeatures> result = new ArrayList<>(files.length);
        for (File file : files) {
            try {
                String childDirName = file.getName();
                // Each part folder name must exist under "parts"; a missing key throws
                // JSONException, which discards the whole parse.
                JSONObject stickerObject = root.getJSONObject("parts").getJSONObject(childDirName);
                ImageFeatures imageFeature = new ImageFeatures();

                File[] polyJPG = file.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return pathname.getName().endsWith(".png");
                    }
                });
                // A part folder with no PNG is skipped with a debug log and a tracked event, and
                // the remaining parts are still parsed.
                imageFeature.tags = new ArrayList();
                if (CollectionUtils.isEmpty(polyJPG)) {
                    if (LogUtils.debugEnabled) {
                        Log.d(TAG, "parseStickers fail：Part dir is empty!" + "name " + inDirName + " " + "part " + childDirName);
                    }
                    StatUtils.trackEventWithLabel("kStickerPartDirEmpty", "name " + inDirName + " " + "part " + childDirName);
                    continue;
                }
                for (File poly : polyJPG) {
                    imageFeature.tags.add(poly.getAbsolutePath());
                }
                // Vector layout: 0-1 height and width; 2-7 scaleX pointA then pointB as index, x,
                // y; 8-13 scaleY in the same form or all -1; 14-19 the first two positionX entries
                // as index, x, y; 20-22 rotateCenter index (0 when absent), x, y; 23 the placement
                // flag.
                imageFeature.vector = new float[24];
                // JSON中维度信息
                imageFeature.vector[0] = (float) stickerObject.getDouble("height");
                imageFeature.vector[1] = (float) stickerObject.getDouble("width");
                // JSON中缩放信息
                JSONObject scale = stickerObject.getJSONObject("scale").getJSONObject("scaleX");
                imageFeature.vector[2] = (float) scale.getJSONArray("pointA").getJSONObject(0).getDouble("index");
                imageFeature.vector[3] = (float) scale.getJSONArray("pointA").getJSONObject(0).getDouble("x");
                imageFeature.vector[4] = (float) scale.getJSONArray("pointA").getJSONObject(0).getDouble("y");
                imageFeature.vector[5] = (float) scale.getJSONArray("pointB").getJSONObject(0).getDouble("index");
                imageFeature.vector[6] = (float) scale.getJSONArray("pointB").getJSONObject(0).getDouble("x");
                imageFeature.vector[7] = (float) scale.getJSONArray("pointB").getJSONObject(0).getDouble("y");
                JSONObject scale_y = stickerObject.getJSONObject("scale").getJSONObject("scaleY");
                // Only pointA's first entry is tested; when it is null all six scaleY slots become
                // -1 and pointB is not read.
                if (scale_y.getJSONArray("pointA").isNull(0)) {
                    imageFeature.vector[8] = -1f;
                    imageFeature.vector[9] = -1f;
                    imageFeature.vector[10] = -1f;
                    imageFeature.vector[11] = -1f;
                    imageFeature.vector[12] = -1f;
                    imageFeature.vector[13] = -1f;
                } else {
                    imageFeature.vector[8] = (float) scale_y.getJSONArray("pointA").getJSONObject(0).getDouble("index");
                    imageFeature.vector[9] = (float) scale_y.getJSONArray("pointA").getJSONObject(0).getDouble("x");
                    imageFeature.vector[10] = (float) scale_y.getJSONArray("pointA").getJSONObject(0).getDouble("y");
                    imageFeature.vector[11] = (float) scale_y.getJSONArray("pointB").getJSONObject(0).getDouble("index");
                    imageFeature.vector[12] = (float) scale_y.getJSONArray("pointB").getJSONObject(0).getDouble("x");
                    imageFeature.vector[13] = (float) scale_y.getJSONArray("pointB").getJSONObject(0).getDouble("y");
                }

                // positionX needs at least two entries, otherwise getJSONObject(1) throws and the
                // parse returns null.
                JSONArray position = stickerObject.getJSONObject("position").getJSONArray("positionX");
                imageFeature.vector[14] = (float) position.getJSONObject(0).getDouble("index");
                imageFeature.vector[15] = (float) position.getJSONObject(0).getDouble("x");
                imageFeature.vector[16] = (float) position.getJSONObject(0).getDouble("y");
                imageFeature.vector[17] = (float) position.getJSONObject(1).getDouble("index");
                imageFeature.vector[18] = (float) position.getJSONObject(1).getDouble("x");
                imageFeature.vector[19] = (float) position.getJSONObject(1).getDouble("y");
                JSONObject centerPoint = stickerObject.getJSONArray("rotateCenter").getJSONObject(0);
                if (centerPoint.has("index")) {
                    imageFeature.vector[20] = (float) centerPoint.getDouble("index");
                } else {
                    imageFeature.vector[20] = 0;
                }
                imageFeature.vector[21] = (float) centerPoint.getDouble("x");
                imageFeature.vector[22] = (float) centerPoint.getDouble("y");
                // positionType 0 always gives 0; any other value copies the caller's flag, so 1
                // from the image path and -1 from the emoji path.
                if (stickerObject.getInt("positionType") == 0) {
                    imageFeature.vector[23] = 0f;
                } else {
                    imageFeature.vector[23] = flag;
                }
                result.add(imageFeature);
            } catch (JSONException e) {
                e.printStackTrace();
                // The exception is reported as a caught crash and null is returned, dropping parts
                // already parsed.
                CrashReport.postCatchedException(e);
                return null;
            }

        }
        return result;
    }

    /**
     * 打包人脸点坐标px
     */
    private static float[] packFaceInfo(List<PicTemplateItem.FaceInfo> facePointInfoList) {
        int FACEPOINT_COUNT = 70;
        // Each face block holds 4 + 140 + 1 + 3 + 9 + 2 = 159 floats, so the array is 1 + 159 *
        // faces long with the face count in slot 0; two faces give 319 floats, the second starting
        // at slot 160.
        int FACEINFO_SIZE = 4 + FACEPOINT_COUNT * 2 + 1 + 3 + 9 + 2;
        float[] faceInfoArray = new float[FACEINFO_SIZE * facePointInfoList.size() + 1];
        faceInfoArray[0] = facePointInfoList.size();

        // Offsets within a face block: +1 to +4 box left, top, right, bottom; +5 to +144 seventy
        // points as x, y pairs; +145 image angle; +146 to +148 roll, pitch, yaw; +149 to +157
        // rotation matrix; +158 score; +159 scale.
        for (int index = 0; index < facePointInfoList.size(); ++index) {
            PicTemplateItem.FaceInfo faceInfo = facePointInfoList.get(index);
            //矩形框
            faceInfoArray[index * FACEINFO_SIZE + 1] = faceInfo.bbox.x;
            faceInfoArray[index * FACEINFO_SIZE + 2] = faceInfo.bbox.y;
            faceInfoArray[index * FACEINFO_SIZE + 3] = faceInfo.bbox.x + faceInfo.bbox.w;
            faceInfoArray[index * FACEINFO_SIZE + 4] = faceInfo.bbox.y + faceInfo.bbox.h;
            //关键点坐标
            for (int facePointIndex = 0; facePointIndex < FACEPOINT_COUNT; ++facePointIndex) {
                // Each face must carry at least 70 points and a rotation matrix of at least nine
                // values, or this indexing throws.
                PicTemplateItem.FaceInfo.Point facePoint = faceInfo.facePoints.get(facePointIndex);
                faceInfoArray[index * FACEINFO_SIZE + 5 + facePointIndex * 2] = facePoint.x;
                faceInfoArray[index * FACEINFO_SIZE + 5 + facePointIndex * 2 + 1] = facePoint.y;
            }

            faceInfoArray[index * FACEINFO_SIZE + 145] = faceInfo.imageAngle;

            faceInfoArray[index * FACEINFO_SIZE + 146] = faceInfo.roll;
            faceInfoArray[index * FACEINFO_SIZE + 147] = faceInfo.pitch;
            faceInfoArray[index * FACEINFO_SIZE + 148] = faceInfo.yaw;

            // Each pass copies one column of three values, e.g. pass 0 writes elements 0, 3 and 6
            // to the same offsets, so after three passes all nine values sit in source order.
            for (int matrix = 0; matrix < 3; ++matrix) {
                faceInfoArray[index * FACEINFO_SIZE + 149 + matrix] = faceInfo.rotationMatrix[matrix];
                faceInfoArray[index * FACEINFO_SIZE + 149 + matrix + 3] = faceInfo.rotationMatrix[matrix + 3];
                faceInfoArray[index * FACEINFO_SIZE + 149 + matrix + 6] = faceInfo.rotationMatrix[matrix + 6];
            }

            faceInfoArray[index * FACEINFO_SIZE + 158] = faceInfo.score;
            faceInfoArray[index * FACEINFO_SIZE + 159] = faceInfo.scale;
        }
        return faceInfoArray;
    }


    /**
     * @return 是否解压成功
     */
    private static boolean unZipStickerFile(File inDir, String zipFilePath, String destinationPath, String inDirName) throws IOException {
        // An existing pack folder counts as success without checking its contents; parseStickers
        // deletes the folder on read failure so a bad extraction can be redone.
        final File stickerDir = new File(inDir, inDirName);
        if (stickerDir.exists()) {
            return true;
        }
        // The trailing separator keeps the prefix test strict, so an entry such as ../x.png, or
        // one resolving into a sibling folder whose name merely starts with the same text, is
        // skipped.
        String canonicalDestination = new File(destinationPath).getCanonicalPath() + File.separator;
        ZipInputStream stream = new ZipInputStream(new FileInputStream(zipFilePath));
        try {
        while (true) {
            ZipEntry entry = stream.getNextEntry();
            if (entry == null) {
                break;
            }
            String entryName = entry.getName();
            if (entry.isDirectory()) {
                //对应压缩文件中的文件夹
                entryName = entryName.substring(0, entryName.length() - 1);
                File file = new File(destinationPath + File.separator + entryName);
                if (!file.getCanonicalPath().startsWith(canonicalDestination)) {
                    // 跳过指向解压目录之外的条目
                    continue;
                }
                file.mkdirs();
            } else {
                File file = new File(destinationPath + File.separator + entryName);
                if (!file.getCanonicalPath().startsWith(canonicalDestination)) {
                    // 跳过指向解压目录之外的条目
                    continue;
                }
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                // Existing files are overwritten, since the output stream truncates them.
                file.createNewFile();
                FileOutputStream outputStream = new FileOutputStream(file);
                try {
                byte[] buffer = new byte[1024];
                int len;
                // read returns -1 at the end of the current entry, so this loop copies exactly one
                // entry before the outer loop fetches the next.
                while ((len = stream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                    outputStream.flush();
                }
                } finally {
                    outputStream.close();
                }
            }
        }
        } finally {
            stream.close();
        }
        // Success is reported even if every entry was skipped; a missing pack folder then surfaces
        // as a JSON read failure in parseStickers.
        return true;
    }

    /**
     * 获取zip包的本地缓存地址，如果本地没有，那么会下载zip包到本地
     */
    private static String downloadZipPath(File stickHomeDir, String stickerUrl) {
        // Both names come from the MD5 of the URL; the download goes to the .temp file and is
        // renamed only when complete, so a .zip file present means a finished download.
        File zipFile = new File(stickHomeDir, Md5Utils.md5(stickerUrl) + ".zip");
        File tempFile = new File(stickHomeDir, Md5Utils.md5(stickerUrl) + ".temp");
        if (zipFile.exists()) {
            return zipFile.getAbsolutePath();
        }
        // A leftover .temp file from an interrupted download is removed before retrying.
        if (tempFile.exists()) {
            tempFile.delete();
        }
        if (!zipFile.getParentFile().exists()) {
            zipFile.getParentFile().mkdirs();
        }
        boolean success = false;
        Request.Builder builder = new Request.Builder();
        builder.url(stickerUrl);
        Request request = builder.build();
        Call call = HttpClientManager.getPlainClient().newCall(request);
        try {
            Response response = call.execute();
            if (response.isSuccessful()) {
                success = saveResponseToFile(response.body(), tempFile);
            } else {
                // Unsuccessful responses are closed here; on success the body stream is closed
                // inside saveResponseToFile.
                response.close();
            }
            if (success) {
                success = tempFile.renameTo(zipFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Any failure, including a failed rename, removes both files and returns null, so no
        // partial zip stays cached.
        if (!success) {
            zipFile.delete();
            tempFile.delete();
            return null;
        }
        return zipFile.getAbsolutePath();
    }

    /**
     * 将body中的内容保存到file中
     */
    private static boolean saveResponseToFile(ResponseBody body, File file) {
        InputStream input = null;
        OutputStream output = null;
        try {
            if (file.exists()) {
                file.delete();
            }
            try {
                byte[] buffer = new byte[4096];
                // Copies the body in 4 KB chunks; any IOException, including one from closing the
                // streams, turns into false.
                long totalLength = body.contentLength();
                long downloaded = 0L;
                input = body.byteStream();
                output = new FileOutputStream(file);
                int read;
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                    downloaded += (long) read;
                }
                output.flush();
            } finally {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Package-visible entry point that clears the result folder unconditionally.
     */
    static void clearResultCache() {
        deleteResultFiles();
    }

    /**
     * 当存储空间不大于50m，或表情缓存不小于20m时，清空智能表情结果下的文件
     */
    public static void cleanupWhenLowSpace() {
        // The size checks and deletions run on an AsyncTask so the caller's thread does no file
        // I/O.
        AndroidUtils.executeAsync(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                File resultDir = StorageDirs.getDir("smart_sticker_result_dir");
                long availableSpace = getAvailableBytes(resultDir.getAbsolutePath());
                long directorySize = getDirectorySize(resultDir.getAbsolutePath());
                // Either condition triggers clearing: 50 MiB is 52,428,800 bytes of free space,
                // and 20 MiB is 20,971,520 bytes of cached results.
                if (availableSpace <= 50 * 1024 * 1024 || directorySize >= 20 * 1024 * 1024) {
                    clearResultCache();
                }
                return null;
            }
        }, new Void[0]);
    }

    /**
     * 删除智能表情制作结果文件
     */
    private static void deleteResultFiles() {
        File resultDir = StorageDirs.getDir("smart_sticker_result_dir");
        if (resultDir.exists()) {
            // Only direct children are deleted; File.delete fails on a non-empty subfolder, so
            // nested content stays.
            File[] files = resultDir.listFiles();
            for (File file : files) {
                file.delete();
            }
        }
    }

    private static long getAvailableBytes(String path) {
        StatFs statFs = new StatFs(path);
        statFs.restat(path);
        // Both values are held as long before multiplying, so the product is computed in long
        // arithmetic.
        long availableBytes = statFs.getAvailableBlocks();
        long blockSize = statFs.getBlockSize();
        return blockSize * availableBytes;
    }

    private static long getDirectorySize(String path) {
        int size = 0;
        File folder = new File(path);
        if (folder.exists()) {
            File[] files = folder.listFiles();
            if (files == null) {
                return 0;
            }
            // Only direct children are summed; files inside subfolders are not counted.
            for (File file : files) {
                size += file.length();
            }
        }
        return size;
    }

    /**
     * Saves a Bitmap into a file, compresses it as a PNG image.
     *
     * @param bitmap 需要保存的图片
     * @param file   要保存的文件地址
     * @return 是否保存成功
     */
    public static boolean saveBitmapAsPng(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) {
            return false;
        }
        // Any existing file is deleted first so the new PNG fully replaces it.
        if (file.exists()) {
            file.delete();
        }
        if (file.getParentFile() == null) {
            return false;
        }
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream output = null;
        boolean success = false;
        try {
            output = new FileOutputStream(file);
            // PNG is lossless and Android ignores the quality argument for it; the returned value
            // is compress's own success flag.
            success = bitmap.compress(Bitmap.CompressFormat.PNG, 98, output);
            output.flush();
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }
}
