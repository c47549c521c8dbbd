/*
 * Uploads a local image (type 0) or plain file (type 2) and reports start, progress and the
 * outcome to an UploadListener. doUpload checks the listener, network and file, may compress an
 * image, fetches upload parameters, sends the file through OssUploader with retries, and fills an
 * UploadResult before calling onSuccess. The steps run in sequence within the calling thread and
 * keep their state in instance fields (paths, parameters, result, cancel flag, retry count), so
 * one instance serves one upload at a time. Face detection, when enabled, loads native models once
 * and keeps them until release.
 */
package com.valsaro.android.upload;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.net.exception.ApiException;
import com.valsaro.android.net.exception.ResponseException;
import com.valsaro.android.net.progress.ProgressListener;
import com.valsaro.android.upload.exception.CanceledException;
import com.valsaro.android.upload.exception.RespException;
import com.valsaro.android.upload.exception.VideoParamException;
import com.valsaro.android.upload.listener.UploadListener;
import com.valsaro.android.upload.model.AliyunParam;
import com.valsaro.android.upload.model.UploadResult;
import com.valsaro.android.upload.request.AliyunParamRequest;
import com.valsaro.android.upload.utils.ImageUtils;
import com.valsaro.android.upload.utils.OssUploader;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.BitmapUtils;
import com.valsaro.android.utils.DeviceUtils;
import com.valsaro.android.utils.ExifUtils;
import com.valsaro.android.utils.LogUtils;
import com.valsaro.android.utils.NetworkUtils;
import com.valsaro.android.utils.PreferenceUtils;
import com.valsaro.android.utils.StatUtils;
import com.sensetime.stmobile.STMobileFaceAttributeNative;
import com.sensetime.stmobile.STMobileHumanActionNative;
import com.sensetime.stmobile.glutils.STUtils;
import com.sensetime.stmobile.model.STFaceAttribute;
import com.sensetime.stmobile.model.STHumanAction;
import com.sensetime.stmobile.model.STMobile106;
import com.sensetime.stmobile.utils.FileUtils;
import com.sensetime.stmobile.utils.STLicenseUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description: 负责上传
 */
public class UploadManager {

    private static String appName = "yuerbao";

    private BaseApiRequest uploadRequest;
    private UploadListener listener;
    private AliyunParam aliyunParam;
    private String filePath;
    private boolean canceled = false;
    private int uploadType = 0; // 上传类型，目前主要有两种：0为图片，2为普通文件

    private String uploadPath;
    /**
     * Cleared at the start of each upload; uploadFile retries while it is at most 2, so a file is
     * sent up to three times.
     */
    private int retryCount = 0; // 上传异常时，重试次数
    private UploadResult uploadResult;

    /**
     * Set only by the four-argument upload overload; the other entry points leave its previous
     * value in place.
     */
    private boolean detectFace = false;
    private STMobileFaceAttributeNative faceAttribute = new STMobileFaceAttributeNative();
    /**
     * Becomes true only after both native instances are created with error code 0.
     */
    private boolean faceModelReady = false;
    private STMobileHumanActionNative humanAction;

    public void upload(String bizId, String path, UploadListener listener) {
        doUpload(bizId, path, listener, 0);
    }

    public void upload(String bizId, String path, boolean detectFace, UploadListener listener) {
        this.detectFace = detectFace;
        doUpload(bizId, path, listener, 0);
    }

    /**
     * A successful upload through this entry point gets an id derived from the current time.
     */
    public void uploadWithId(String bizId, String path, UploadListener listener) {
        doUpload(bizId, path, listener, 2);
    }

    /**
     * The flag is checked before fetching parameters, before sending, in each progress callback
     * and before success is reported; onCancel is sent immediately rather than when the upload
     * stops.
     */
    public void cancel() {
        canceled = true;
        if (uploadRequest != null && !uploadRequest.isCanceled()) {
            uploadRequest.cancel();
        }
        notifyCancelled();
    }

    public void release() {
        // reset runs before cancel, so the flag ends up true; the listener is cleared after cancel
        // so it still receives onCancel.
        reset();
        cancel();
        listener = null;
        if (faceAttribute != null) {
            faceAttribute.destroyInstance();
        }
        if (humanAction != null) {
            humanAction.destroyInstance();
        }
    }

    private void reset() {
        retryCount = 0;
        canceled = false;
    }

    @SuppressLint("HandlerLeak")
    private void doUpload(String bizId, String path, UploadListener listener, int uploadType) {
        try {
            // Clears any cancel flag and retry count left by a previous upload on this instance.
            reset();
            filePath = path;
            uploadPath = filePath;
            this.listener = listener;
            this.uploadType = uploadType;
            if (this.listener == null) {
                throw new IllegalArgumentException("mUploadListener is null");
            }
            // onStart fires before the network and file checks, so those failures reach the
            // listener as onError after onStart.
            notifyStart();
            if (!NetworkUtils.isNetworkAvailable(AndroidUtils.getAppContext())) {
                throw new IllegalStateException("网络连接异常");
            }
            if (TextUtils.isEmpty(path)) {
                throw new FileNotFoundException("上传文件路径为空");
            }
            File file = new File(path);
            if (!file.exists()) {
                throw new FileNotFoundException(AndroidUtils.getAppContext().getString(UploadResources.Ids.file_not_found));
            }
            if (file.length() == 0) {
                throw new FileNotFoundException("上传文件大小为0");
            }
            notifyProgress(0);
            // A preference value of 2 always keeps quality, 0 keeps it only on Wi-Fi, and any
            // other value compresses. Even with high quality, a file of 4,194,304 bytes or more is
            // compressed.
            if (this.uploadType == 0) {
                // 设置为2时按高质量上传，设置为0时仅在WiFi下按高质量上传
                boolean isHighQuality = (PreferenceUtils.getInt(AndroidUtils.getAppContext(), "image_high_quality") == 2) ||
                        ((PreferenceUtils.getInt(AndroidUtils.getAppContext(), "image_high_quality") == 0) &&
                                (NetworkUtils.isWifi(AndroidUtils.getAppContext())));
                // 如果原文件大于普通要压缩的大小就强制压缩
                if (isHighQuality && file.length() < 4 * 1024 * 1024) {
                    uploadPath = filePath;
                } else {
                    uploadPath = ImageUtils.compressImage(filePath);
                }
            }

            // Parameters are requested for the path that will actually be sent, which may be the
            // compressed copy.
            aliyunParam = fetchAliyunParam(bizId, uploadPath);
            // 图片、普通文件上传，则可以直接上传
            if (this.uploadType == 0 || this.uploadType == 2) {
                uploadFile();
            }
            if (uploadResult != null && !canceled) {
                // 将有关参数设置到上传结果里
                if (this.uploadType == 0 && detectFace) {
                    // Detection reads the original file, not the compressed copy, and yields null
                    // when the models are unavailable or no face is found.
                    String faceResult = detectFaces(path);
                    uploadResult.faceInfo = faceResult;
                }
                // The short URL and remote URL come from the fetched parameters; the local path
                // stays the original file.
                uploadResult.mShortUrl = aliyunParam.mFile;
                uploadResult.mLocalPath = filePath;
                uploadResult.mRemoteUrl = aliyunParam.mUri;

                if (this.uploadType == 0) {
                    notifySuccess(uploadResult);
                } else if (this.uploadType == 2) {
                    // 以当前时间作为id
                    uploadResult.mId = (int) (System.currentTimeMillis() / 1000);
                    notifySuccess(uploadResult);
                }
            }
        } catch (CanceledException e) {
            e.printStackTrace();
            // cancel() has already sent onCancel when the canceled flag is set.
            if (!canceled) {
                notifyCancelled();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // After cancel() the listener has already had onCancel, so later errors are not
            // reported to it.
            if (!canceled) {
                notifyError(e);
            }
        } finally {
            // A compressed copy is recognised by the marker in its name and deleted on success and
            // failure alike.
            if (this.uploadType == 0 && uploadPath != null && uploadPath.contains("compress_small_")) {
                new File(uploadPath).delete();
            }
        }
    }

    /**
     * The listener hears first; logging and event tracking follow. CanceledException is never
     * tracked, VideoParamException is tracked with device model and OS, and other errors are
     * tracked only while a network is available.
     */
    private void notifyError(Exception e) {
        if (e != null) {
            e.printStackTrace();
        }
        if (listener != null) {
            listener.onError(e);
        }
        if (!(e instanceof CanceledException)) {
            if (LogUtils.debugEnabled) {
                LogUtils.logDebug("UploadManager", e.getLocalizedMessage());
            }
            if (e instanceof VideoParamException) {
                // The stack trace is rendered into a string so it can be attached as the event
                // label.
                StringWriter sw = new StringWriter();
                PrintWriter pwriter = new PrintWriter(sw, true);
                e.printStackTrace(pwriter);
                StatUtils.trackEventWithLabel("kUploadVideoParamInvalid", getDeviceInfo() + "--" + sw.getBuffer().toString());
            } else {

                /**
                 * 上传过程出错，如果有网络连接则认为是上传异常
                 */
                if (NetworkUtils.isNetworkAvailable(AndroidUtils.getAppContext())) {
                    StringWriter sw = new StringWriter();
                    PrintWriter pwriter = new PrintWriter(sw, true);
                    e.printStackTrace(pwriter);

                    StatUtils.trackEventWithLabel("kUpyunUploadFailed", sw.getBuffer().toString());
                }
            }
        }
    }

    private String getDeviceInfo() {
        return DeviceUtils.getDeviceModel(AndroidUtils.getAppContext()) + "--" + DeviceUtils.getOsVersion(AndroidUtils.getAppContext());
    }

    private void notifySuccess(UploadResult result) {
        if (listener != null) {
            listener.onSuccess(result);
        }
    }

    private void notifyCancelled() {
        if (listener != null) {
            listener.onCancel();
        }
    }

    private void notifyProgress(float percent) {
        if (listener != null) {
            listener.onProgress(percent);
        }
    }

    private void notifyStart() {
        if (listener != null) {
            listener.onStart();
        }
    }

    /**
     * The request is stored in uploadRequest so cancel() can abort it while it runs; a null result
     * or an empty bucket ends in IllegalStateException.
     */
    private AliyunParam fetchAliyunParam(String bizId, String path)
            throws ApiException, ResponseException, CanceledException, VideoParamException, IOException {
        if (canceled) throw new CanceledException("upload cancel");

        uploadRequest = new AliyunParamRequest(bizId, path, uploadType);
        AliyunParam param = (AliyunParam) uploadRequest.execute();
        if (param != null && !TextUtils.isEmpty(param.mBucket)) {
            return param;
        }
        throw new IllegalStateException("又拍云参数获取失败");
    }

    private String detectFaces(String filePath) {
        // Model loading is tried once per instance: humanAction stays non-null even when the
        // license check or creation fails, so later calls skip straight to the faceModelReady
        // check and return null.
        if (humanAction == null) {
            humanAction = new STMobileHumanActionNative();
            if (STLicenseUtils.checkLicense(AndroidUtils.getAppContext())) {
                FileUtils.copyModelFiles(AndroidUtils.getAppContext());
                int errorCode = humanAction.createInstanceFromAssetFile(FileUtils.getActionModelName(), 327744, AndroidUtils.getAppContext().getAssets());
                if (errorCode == 0) {
                    // The attribute model is loaded only when the action model loaded
                    // successfully.
                    errorCode = faceAttribute.createInstance(FileUtils.getFaceAttributeModelPath(AndroidUtils.getAppContext()));
                }
                if (errorCode == 0) {
                    faceModelReady = true;
                }
            }
        }
        if (!faceModelReady) {
            return null;
        }
        Bitmap bmp = null;
        try {
            // Decodes at roughly 250,000 pixels or fewer to bound memory before converting to a
            // byte buffer.
            bmp = decodeSampledBitmap(filePath, 250 * 1000);
            if (bmp != null) {
                int width = bmp.getWidth();
                int height = bmp.getHeight();
                // The EXIF rotation is passed along so detection accounts for how the photo was
                // taken.
                int orientation = ExifUtils.getRotationDegrees(filePath);
                byte[] imageData = STUtils.getBGRFromBitmap(bmp);
                STHumanAction detectResult = humanAction.humanActionDetect(imageData, 5, 1L, orientation, width, height);
                if (detectResult == null) {
                    return null;
                }
                STMobile106[] faces = detectResult.getMobileFaces();
                if (faces == null || faces.length <= 0) {
                    return null;
                }
                // Filled by detect with one entry per face, in the same order as faces; null
                // entries are skipped below.
                STFaceAttribute[] attributes = new STFaceAttribute[faces.length];
                faceAttribute.detect(imageData, 5, width, height, faces, attributes);

                JSONArray faceArr = new JSONArray();
                for (int i = 0; i < faces.length; i++) {
                    JSONObject faceObj = new JSONObject();
                    STMobile106 face = faces[i];
                    try {
                        // Each face becomes a JSON object with box width and height, yaw, pitch
                        // and roll, plus one key per attribute category holding its label. A
                        // failing put drops only that face.
                        faceObj.put("bbox_w", face.getRect().getRect().width());
                        faceObj.put("bbox_h", face.getRect().getRect().height());
                        faceObj.put("yaw", face.getYaw());
                        faceObj.put("pitch", face.getPitch());
                        faceObj.put("roll", face.getRoll());

                        STFaceAttribute attribute = attributes[i];
                        if (attribute != null && attribute.attribute_count > 0) {
                            for (STFaceAttribute.Attribute a : attribute.arrayAttribute) {
                                faceObj.put(a.category, a.label);
                            }
                        }
                        faceArr.put(faceObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return faceArr.toString();
            }
        } finally {
            // The bitmap is recycled on every exit path, including the early null returns.
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }
        return null;
    }

    /**
     * Two passes: the first reads only the dimensions, and a non-positive width or height means
     * the file could not be decoded, so null is returned. The second decodes with the computed
     * sample size, and running out of memory also yields null.
     */
    private Bitmap decodeSampledBitmap(String path, int pixelLimit) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outHeight <= 0 || options.outWidth <= 0) {
            return null;
        }
        int sampleSize = BitmapUtils.computeSampleSize(options.outWidth, options.outHeight, -1, pixelLimit);
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError error) {
            return null;
        }
    }

    private void uploadFile() throws CanceledException, RespException, IOException {
        if (canceled) throw new CanceledException("upload cancel");

        final File file = new File(uploadPath);
        // The target URL is the upload URL joined to the save key with a slash.
        String actionUrl = aliyunParam.uploadUrl + "/" + aliyunParam.mSaveKey;
        try {
            OssUploader ossUploader = new OssUploader();
            ossUploader.upload(file, actionUrl, aliyunParam, new ProgressListener() {
                @Override
                public void onProgress(long current, long total) {
                    if (!canceled) {
                        // Integer arithmetic gives a whole percent before dividing by 100, so 512
                        // of 2048 bytes becomes 25 and then 0.25; progress runs from 0 to 1 in
                        // steps of 0.01.
                        notifyProgress((((current * 100) / total) / 100f));
                    }
                }
            });
            // A result object exists only once the upload returns without an exception, which
            // doUpload uses to decide whether to report success.
            uploadResult = new UploadResult();
        } catch (IOException | RespException e) {
            retryCount++;
            if (retryCount <= 2) {
                // IOExceptions always qualify for a retry, RespExceptions only for 5xx codes: 503
                // divided by 100 is 5 and retries, while 404 gives 4 and is thrown at once.
                if (!(e instanceof RespException) || ((((RespException) e).code() / 100) == 5)) {
                    // IO异常或服务端错误时重试
                    uploadFile();
                    // Returning stops a successful retry from falling through to the rethrow
                    // below.
                    return;
                }
            }
            // 重试超过2次或非服务端错误时，直接抛出异常
            throw e;
        }
    }
}
