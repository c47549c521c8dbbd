/*
 * Shows a full-screen dialog that loads one photo, plays a scan animation over it, and finds the
 * faces in it, then hands those faces back to the host activity as its result. A local file is
 * checked on the device when the license check passes. Otherwise the file is uploaded and its
 * short URL is sent to a server check. A remote image is checked on the server by its id. Load,
 * upload and server callbacks converge on returnResult, showNoFaceDialog or showErrorDialog. A
 * main-thread handler holds the delayed retry and the delayed return, and onDestroyView clears
 * both.
 */
package com.obterel.yuerbao.time.album.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obterel.yuerbao.dialog.YBDialog;
import com.obterel.yuerbao.dialog.YBDialogAction;
import com.obterel.yuerbao.time.album.model.TimeAlbumFaceCheckResult;
import com.obterel.yuerbao.time.album.request.TimeAlbumFaceCheckRequest;
import com.obterel.yuerbao.time.album.request.LocalFaceCheckRequest;
import com.obterel.yuerbao.time.album.widget.AlbumFaceCheckView;
import com.obterel.yuerbao.time.smartalbum.model.PicTemplateItem.FaceInfo;
import com.obterel.yuerbao.tool.R;
import com.valsaro.android.base.dialog.LoadingDialog;
import com.valsaro.android.base.fragment.BaseDialogFragment;
import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.upload.UploadManager;
import com.valsaro.android.upload.listener.UploadListener;
import com.valsaro.android.upload.model.UploadResult;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.imageloader.ImageRequest;
import com.valsaro.minebex.imageloader.ImageLoadListener;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.sensetime.stmobile.STMobileHumanActionNative;
import com.sensetime.stmobile.glutils.STUtils;
import com.sensetime.stmobile.model.STHumanAction;
import com.sensetime.stmobile.model.STMobile106;
import com.sensetime.stmobile.model.STPoint;
import com.sensetime.stmobile.utils.FileUtils;
import com.sensetime.stmobile.utils.STLicenseUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment state is filled in stages: onCreate picks the local or remote mode, loadImage sets
 * hasLicense and may start an upload, the upload sets shortUrl, and each server reply updates
 * infoId.
 */
public class TimeAlbumFaceCheckDialog extends BaseDialogFragment {

    private ImageView imageView;
    private AlbumFaceCheckView faceCheckView;
    /**
     * Holds either the local file path or the remote image URL; returnResult sends it back as the
     * single output path.
     */
    private String imagePath;
    private FrameLayout frameContainer;
    private UploadManager uploader;
    /**
     * Short URL of the uploaded local file; set only by a successful upload, and read by
     * LocalFaceCheckRequest.
     */
    private String shortUrl;
    private boolean isLocalImage = false;
    private boolean hasLicense = false;
    /**
     * Native detector shared by detectFaces: its instance is created from the asset model before
     * detection and destroyed in onPostExecute once the faces are collected.
     */
    private STMobileHumanActionNative actionDetector = new STMobileHumanActionNative();

    private LoadingDialog loadingDialog;
    /**
     * Id taken from each successful server reply; the local request sends whatever value the last
     * reply stored, which is zero before any reply.
     */
    private long infoId;
    private long imageId;

    /**
     * Bound to the main looper, so the delayed retry and the delayed return run on the UI thread;
     * onDestroyView removes every pending callback.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by the first "status 1" reply; a second such reply shows the no-face dialog instead of
     * retrying, so at most one retry happens.
     */
    private boolean isRetrying = false;
    private long retryDelay = 5000l;

    /**
     * Remote mode: the image id and URL pick the server check, and the moment id is copied into
     * the result intent.
     */
    public static TimeAlbumFaceCheckDialog newInstance(long imageId, String url, long momentId) {
        TimeAlbumFaceCheckDialog dialog = new TimeAlbumFaceCheckDialog();
        dialog.setStyle(STYLE_NO_TITLE, R.style.AppTheme_NoActionBar_Dialog);
        Bundle bundle = new Bundle();
        bundle.putLong("image_id", imageId);
        bundle.putString("image_url", url);
        bundle.putLong("moment_id", momentId);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Local mode: only the file path is stored, so moment_id reads as zero (Bundle's default) when
     * returnResult copies it.
     */
    public static TimeAlbumFaceCheckDialog newLocalInstance(String url) {
        TimeAlbumFaceCheckDialog dialog = new TimeAlbumFaceCheckDialog();
        dialog.setStyle(STYLE_NO_TITLE, R.style.AppTheme_NoActionBar_Dialog);
        Bundle bundle = new Bundle();
        bundle.putString("local_image_url", url);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-empty local path selects local mode; otherwise the remote URL and image id are
        // read instead.
        imagePath = getArguments().getString("local_image_url");
        if (TextUtils.isEmpty(imagePath)) {
            imagePath = getArguments().getString("image_url");
            imageId = getArguments().getLong("image_id");
        } else
            isLocalImage = true;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window feature is requested before the view is returned, while the dialog has no
        // content yet.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.time_fragment_checkface, container, false);
        imageView = (ImageView) view.findViewById(R.id.imageView);
        faceCheckView = (AlbumFaceCheckView) view.findViewById(R.id.animation_scan);
        frameContainer = (FrameLayout) view.findViewById(R.id.fl_container);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadImage();
    }

    /**
     * Shows a loading dialog that cannot be cancelled, then starts the bitmap load. In local mode
     * without a license, the upload starts at the same time, and the upload result, not
     * showBitmap, drives the server check.
     */
    private void loadImage() {
        loadingDialog = new LoadingDialog(getActivity(), "正在加载数据");
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        // hasLicense is read here and again in showBitmap to choose on-device detection for local
        // files.
        hasLicense = STLicenseUtils.checkLicense(getActivity());

        ImageRequest dated;
        if (isLocalImage) {
            // Local files are decoded within 640x1280, which keeps the bitmap handed to
            // detectFaces bounded.
            dated = ImageLoader.with(this).load(new File(imagePath)).resize(640, 1280);
            if (!hasLicense)
                uploadImage();
        } else
            dated = ImageLoader.with(this).load(imagePath).applyDefaultOptions();

        dated.asBitmap().setListener(new ImageLoadListener() {
            @Override
            public void onLoadStarted() {
            }

            @Override
            public void onLoadFailed() {
                // The dialog is touched only while the activity is alive; a failed load replaces
                // the spinner with the error dialog.
                if (!AndroidUtils.isActivityDestroyed(getActivity())) {
                    loadingDialog.dismiss();
                    showErrorDialog();
                }
            }

            @Override
            public void onLoadSuccessed(final Bitmap bitmap, Object loadedModel) {
                // Posting through the view moves showBitmap onto the main thread, where it reads
                // frameContainer's width and changes layout params.
                faceCheckView.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        showBitmap(bitmap);
                    }
                });
            }
        }).start();
    }

    /**
     * On-device detection. The detector is created from the asset model first; a non-zero return
     * code shows a toast and closes the dialog. Otherwise detection runs on a background task, and
     * the task's result picks either the no-face dialog or returnResult.
     */
    private void detectFaces(final Bitmap source) {
        int ret = actionDetector.createInstanceFromAssetFile(FileUtils.getActionModelName(),
                327744,
                getActivity().getAssets());
        if (ret != 0) {
            ToastUtils.showShortToast("人脸识别初始化失败");
            dismiss();
        } else
            AndroidUtils.executeAsync(new AsyncTask<Void, Void, List<FaceInfo>>() {
                @Override
                protected List<FaceInfo> doInBackground(Void... params) {
                    Bitmap transBitmap = null;
                    try {
                        // Scales to a fixed width of 640 and keeps the aspect ratio: a 1280x960
                        // source becomes 640x480. The real bitmap size is then read back for the
                        // detector.
                        int width = 640;
                        int height = width * source.getHeight() / source.getWidth();
                        transBitmap = Bitmap.createScaledBitmap(source, width, height, true);
                        width = transBitmap.getWidth();
                        height = transBitmap.getHeight();
                        byte imageData[] = STUtils.getBGRFromBitmap(transBitmap);
                        STHumanAction humanAction = actionDetector.humanActionDetect(imageData,
                                5,
                                1L,
                                0,
                                width, height);
                        // A null action or an empty face array both yield null, which handleFaces
                        // treats as "no face".
                        if (humanAction == null)
                            return null;
                        STMobile106[] faces = humanAction.getMobileFaces();
                        if (CollectionUtils.isEmpty(faces))
                            return null;

                        List<FaceInfo> faceInfos = new ArrayList<>(faces.length);
                        for (STMobile106 face : faces) {
                            faceInfos.add(toFaceInfo(face));
                        }
                        return faceInfos;
                    } finally {
                        // Only the scaled copy is recycled, never the caller's source bitmap,
                        // which stays shown in imageView.
                        if (transBitmap != null && !transBitmap.isRecycled())
                            transBitmap.recycle();
                    }
                }

                @Override
                protected void onPostExecute(List<FaceInfo> result) {
                    // The native instance is released before the result is handled, so each
                    // detectFaces call creates and destroys its own instance.
                    actionDetector.destroyInstance();
                    handleFaces(result);
                }

                protected void handleFaces(List<FaceInfo> faceInfos) {
                    if (CollectionUtils.isEmpty(faceInfos))
                        showNoFaceDialog();
                    else
                        returnResult(faceInfos);
                }
            }, new Void[0]);
    }


    /**
     * Converts one detected face into the FaceInfo shape that the server path also returns. The
     * bbox is left, top, width and height from the face rectangle. Scale is zero and the rotation
     * matrix is the 3x3 identity.
     */
    private FaceInfo toFaceInfo(STMobile106 face) {
        FaceInfo faceInfo = new FaceInfo();
        faceInfo.bbox = new FaceInfo.BBox(face.getRect().getRect().left, face.getRect().getRect().top,
                face.getRect().getRect().width(), face.getRect().getRect().height());
        faceInfo.yaw = face.getYaw();
        faceInfo.pitch = face.getPitch();
        faceInfo.score = face.getScore();
        faceInfo.roll = face.getRoll();
        faceInfo.scale = 0;
        faceInfo.rotationMatrix = new float[]{1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f};
        // Keep a fixed subset of the 106 landmark points
        faceInfo.facePoints = new ArrayList<>();
        // Seventy points in this fixed order: even indices 0 to 32 (17 points), then 33 to 63
        // (31), then 84 to 103 (20), then 74 and 77. Consumers see them by list position, so any
        // change to the order shifts every later point.
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[0]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[2]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[4]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[6]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[8]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[10]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[12]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[14]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[16]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[18]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[20]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[22]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[24]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[26]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[28]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[30]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[32]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[33]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[34]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[35]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[36]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[37]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[38]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[39]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[40]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[41]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[42]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[43]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[44]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[45]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[46]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[47]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[48]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[49]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[50]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[51]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[52]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[53]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[54]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[55]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[56]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[57]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[58]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[59]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[60]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[61]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[62]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[63]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[84]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[85]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[86]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[87]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[88]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[89]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[90]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[91]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[92]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[93]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[94]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[95]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[96]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[97]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[98]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[99]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[100]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[101]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[102]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[103]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[74]));
        faceInfo.facePoints.add(toFacePoint(face.getPoints_array()[77]));
        return faceInfo;
    }

    /**
     * Copies only the x and y coordinates; the new point shares nothing with the detector's point.
     */
    private FaceInfo.Point toFacePoint(STPoint point) {
        FaceInfo.Point facePoint = new FaceInfo.Point();
        facePoint.x = point.getX();
        facePoint.y = point.getY();
        return facePoint;
    }

    /**
     * Uploads the local file on a background task and reads the short URL from the listener's
     * callbacks into a one-slot array. onPostExecute sees an empty string when onError fired. It
     * sees null when no callback has set the slot. Both show the error dialog; otherwise the URL
     * is stored and the server check starts.
     */
    private void uploadImage() {
        AndroidUtils.executeAsync(new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                final String[] url = new String[1];
                // The manager is kept in a field so onDestroyView can release it.
                uploader = new UploadManager();
                uploader.upload("bbtime", imagePath, new UploadListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(float percent) {
                    }

                    @Override
                    public void onSuccess(UploadResult result) {
                        url[0] = result.mShortUrl;
                    }

                    @Override
                    public void onError(Throwable e) {
                        url[0] = "";
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                return url[0];
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (TextUtils.isEmpty(s)) {
                    showErrorDialog();
                } else {
                    shortUrl = s;
                    requestFaceCheck();
                }
            }
        }, new Void[0]);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The dialog is sized to the full screen on each resume and made cancelable again.
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ScreenUtils.getScreenWidth();
            params.height = ScreenUtils.getScreenHeight();
            window.setAttributes(params);
            getDialog().setCancelable(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops a pending retry or delayed return so neither runs after the view is gone.
        handler.removeCallbacksAndMessages(null);
        if (uploader != null)
            uploader.release();
    }

    /**
     * Sizes the image area and then starts the check for the current mode. The height is capped at
     * the smaller of 16:9 of the width and the screen height less 40dp, then raised to at least
     * 4:3 of the width. The image then gets the largest size with the bitmap's aspect ratio that
     * fits. Example: a 1020px target width and a 1920px screen with 40dp = 120px give a cap of
     * min(1813, 1800) = 1800 and a minimum of 1360.
     */
    private void showBitmap(Bitmap bitmap) {
        int screenHeight = ScreenUtils.getScreenHeight();
        int targetWidth = frameContainer.getWidth() - AndroidUtils.dp2px(20f);
        int targetHeight = targetWidth * 16 / 9;
        if (targetHeight > screenHeight - AndroidUtils.dp2px(40f))
            targetHeight = screenHeight - AndroidUtils.dp2px(40f);
        int minimumHeight = targetWidth * 4 / 3;
        int sourceHeight = targetWidth * bitmap.getHeight() / bitmap.getWidth();
        targetHeight = sourceHeight > targetHeight ? targetHeight : sourceHeight;
        targetHeight = targetHeight < minimumHeight ? minimumHeight : targetHeight;
        int w, h;
        // Fitting by width or by height. For a 640x480 bitmap the target becomes 1360, and
        // 1360*640 > 480*1020, so h = 1020*480/640 = 765 and w = 1020. For a 640x1280 bitmap the
        // target is 1800, the test fails, so w = 1800*640/1280 = 900 and h = 1800.
        if (targetHeight * bitmap.getWidth() > bitmap.getHeight() * targetWidth) {
            h = targetWidth * bitmap.getHeight() / bitmap.getWidth();
            w = h * bitmap.getWidth() / bitmap.getHeight();
        } else {
            w = targetHeight * bitmap.getWidth() / bitmap.getHeight();
            h = w * bitmap.getHeight() / bitmap.getWidth();
        }
        imageView.setImageBitmap(bitmap);
        imageView.getLayoutParams().width = w;
        imageView.getLayoutParams().height = h;
        // The scan overlay gets exactly the image's size so the animation covers only the picture.
        faceCheckView.getLayoutParams().width = w;
        faceCheckView.getLayoutParams().height = h;

        // Adds 40dp of room around the image but never goes below the 4:3 minimum: the 765px image
        // above gives max(885, 1360) = 1360.
        int containerHeight = h + AndroidUtils.dp2px(40f);
        containerHeight = containerHeight >= minimumHeight ? containerHeight : minimumHeight;
        frameContainer.getLayoutParams().height = containerHeight;
        frameContainer.setVisibility(View.VISIBLE);
        faceCheckView.startScan();

        // The remote mode checks on the server, and a licensed local file is detected on the
        // device. An unlicensed local file needs nothing here, because uploadImage's completion
        // calls requestFaceCheck.
        if (!isLocalImage)
            requestFaceCheck();
        else if (hasLicense)
            detectFaces(bitmap);
    }

    /**
     * Sends the server check for the current mode and routes its reply. "Status 1" schedules one
     * retry and stops after the second. An empty face list shows the no-face dialog. Faces are
     * returned right away after a retry, otherwise after 500 ms. A reply that is not a success, or
     * any request error while the activity lives, shows the error dialog.
     */
    public void requestFaceCheck() {
        BaseApiRequest<TimeAlbumFaceCheckResult> request;
        if (isLocalImage)
            request = new LocalFaceCheckRequest(infoId, shortUrl);
        else
            request = new TimeAlbumFaceCheckRequest(imageId);
        request.setCallback(new ResultCallback<TimeAlbumFaceCheckResult>() {
            @Override
            public void onSuccess(final TimeAlbumFaceCheckResult result) {
                if (result.isSuccess()) {
                    infoId = result.info_id;
                    if (result.status == 1)
                        if (isRetrying)
                            showNoFaceDialog();
                        else
                            scheduleRetry();
                    else if (CollectionUtils.isEmpty(result.faceInfos))
                        showNoFaceDialog();
                    else
                        if (isRetrying)
                            returnResult(result.faceInfos);
                        else
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    returnResult(result.faceInfos);
                                }
                            }, 500);
                } else
                    showErrorDialog();
            }

            @Override
            public void onError(Exception e) {
                if (!AndroidUtils.isActivityDestroyed(getActivity()))
                    showErrorDialog();
            }

            @Override
            public void onFinish() {
            }
        });
        // The request is registered with the base fragment, which runs it and delivers the
        // callback.
        addRequest(request);
    }

    /**
     * Marks the retry as spent before posting, so the next "status 1" reply ends in the no-face
     * dialog; the check repeats after retryDelay (5000 ms).
     */
    private void scheduleRetry() {
        isRetrying = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestFaceCheck();
            }
        }, retryDelay);
    }

    /**
     * Finishes the host activity with RESULT_OK, the moment id, the image path as the only output
     * path, and the faces. Nothing happens once the fragment is detached. The cast needs an
     * ArrayList; detectFaces builds one.
     */
    private void returnResult(List<FaceInfo> faceInfos) {
        if (getActivity() != null) {
            Intent intent = new Intent();
            intent.putExtra("com.valsaro.android.videoMomentId", getArguments().getLong("moment_id"));
            ArrayList<String> paths = new ArrayList<>();
            paths.add(imagePath);
            intent.putStringArrayListExtra("com.valsaro.android.OutputPaths", paths);
            intent.putParcelableArrayListExtra("face_infos", (ArrayList<? extends Parcelable>) faceInfos);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    /**
     * Closing this dialog either by its button or by any dismiss also closes the face-check
     * dialog, so the user goes back to choose another photo.
     */
    private void showNoFaceDialog() {
        if (!AndroidUtils.isActivityDestroyed(getActivity()))
            new YBDialog.Builder(getActivity()).setMessage("当前照片没有识别到人脸")
                    .setIconRes(R.drawable.shequ_img_grow_popup_bear).setIconWidth(AndroidUtils.dp2px(77.4f)).setIconHeight(AndroidUtils.dp2px(88.200005f)).setTitle("小提示").setPositiveText("重新选择")
                    .setPositiveListener(new YBDialog.ActionListener() {
                        @Override
                        public void onAction(YBDialog dialog, YBDialogAction action) {
                            dismiss();
                        }
                    }).setCancelable(false).setDismissListener(new YBDialog.DismissListener() {
                @Override
                public void onDismissed(YBDialog dialog) {
                    dismiss();
                }
            }).show();
    }

    /**
     * The error dialog cannot be cancelled; its single button closes the face-check dialog, and it
     * is skipped when the activity is already destroyed.
     */
    private void showErrorDialog() {
        if (!AndroidUtils.isActivityDestroyed(getActivity()))
            new MaterialDialog.Builder(getActivity()).cancelable(false).content("图片加载或检测失败，请退出重试").positiveText("确定")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                            dismiss();
                        }
                    }).show();
    }

}
