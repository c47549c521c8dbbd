/*
 * Provides the shutter, counter and confirm controls that sit over a CameraView. bindCameraView
 * registers a callback whose onPictureTaken handlers turn JPEG bytes or a pixel buffer into an
 * image file away from the main thread. onPictureSaved then adds the path to picPaths. The finish
 * or use button hands a copy of picPaths to the PicturesSelectedListener and clears it. The
 * capturing flag is set in takePicture and cleared in onPictureSaved, and it blocks a second shot
 * while one is being saved; a progress dialog covers that span. With scene 2 and a limit of one
 * picture, each shot opens a preview to use or discard instead of updating the counter.
 */
package com.valsaro.android.cameraview.capture.image;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.cameraview.CameraParams;
import com.google.android.cameraview.CameraView;
import com.valsaro.android.analyse.Analyse;
import com.valsaro.android.cameraview.R;
import com.valsaro.android.cameraview.utils.MediaPaths;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.BitmapUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.FileUtils;
import com.valsaro.android.utils.PreferenceUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ImageCaptureControlView extends FrameLayout {
    /**
     * Receives a copy of the collected paths; the view clears its own list right after the call,
     * so the listener may keep the list it was given.
     */
    public interface PicturesSelectedListener {
        void onPicturesSelected(List<String> paths);
    }

    private TextView picCountText;
    private CameraView cameraView;
    private View captureFlashView;
    /**
     * True from the moment takePicture fires until onPictureSaved runs; both the click handler and
     * takePicture skip shooting while it is set.
     */
    private boolean capturing;
    private SoundPool soundPool;
    /**
     * Stays 0 until the shutter sound is loaded the first time; a positive value makes
     * playShutterSound play at once instead of loading.
     */
    private int soundId;
    /**
     * Upper bound on picPaths.size() + hasSelectCount, checked both before shooting and again when
     * a saved path is added.
     */
    private int maxPicCount = 20;
    private PicturesSelectedListener pictureTakenListener;
    /**
     * Paths taken in this session, in order; in preview mode the picture at index 0 is the one
     * shown and discarded.
     */
    private List<String> picPaths = new ArrayList<>(0);
    private TextView finishText;
    private View finishView;
    private View labelView;
    private int labelVisibility = VISIBLE;
    /**
     * A value of 2 selects the 完成 label, media scanning of kept pictures and, with a limit of one,
     * the preview; any other value gives 下一步 and the plain counter.
     */
    private int scene = 0;
    private View confirmContainer;
    private ImageView pictureView;
    private View cameraControllerView;
    /**
     * Pictures already chosen before this screen; they count against maxPicCount and are added to
     * the displayed number.
     */
    private int hasSelectCount;
    private CaptureProgressDialog progressDialog;
    private ImageView captureButton;

    public void setCaptureFlashView(View flashView) {
        captureFlashView = flashView;
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.iv_capture) {
                // The event is logged on every tap, even when a capture is running or the limit
                // has been reached.
                Analyse.getInstance().onEvent(getContext(), "拍摄-照片", null);
                if (!capturing) {
                    // With maxPicCount 9 and hasSelectCount 7, two shots are allowed: at picPaths
                    // size 2, 2 + 7 = 9 is no longer below 9, so the toast shows instead.
                    if (picPaths.size() + hasSelectCount < maxPicCount) {
                        takePicture();
                    } else {
                        ToastUtils.showShortToast(String.format("最多只能拍%d张哦~", maxPicCount));
                    }
                }
            } else if (id == R.id.fl_finish) {
                submitPictures();
            } else if (id == R.id.iv_use_picture) {
                // In preview mode the single picture is handed to the media scanner only when the
                // user keeps it; scene 2 with a larger limit scans in addPicture instead.
                if (picPaths.size() > 0) {
                    FileUtils.scanMediaFile(getContext(), picPaths.get(0));
                }
                submitPictures();
            } else if (id == R.id.iv_abandon_picture) {
                discardPicture();
            }
        }
    };

    private void submitPictures() {
        // With no pictures only a toast is shown, and the list and finish button are left as they
        // are.
        if (picPaths.size() == 0) {
            ToastUtils.showShortToast("您还没有拍照哦~");
        } else {
            if (pictureTakenListener != null) {
                // The listener gets a copy, so clearing picPaths next does not empty the list it
                // received.
                ArrayList<String> results = new ArrayList<>(picPaths.size());
                results.addAll(picPaths);
                pictureTakenListener.onPicturesSelected(results);
            }
            // Clearing happens even when no listener is set, so the paths are dropped from the
            // list either way while the files stay on disk.
            clearPictures();
        }
    }

    public ImageCaptureControlView(Context context) {
        this(context, null);
    }

    public ImageCaptureControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageCaptureControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The child views are looked up once here; setScene, isConfirmShowing and discardPicture
        // use them without null checks, so they rely on this having run.
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.image_capture_control_view, this);
        captureButton = (ImageView) findViewById(R.id.iv_capture);
        captureButton.setOnClickListener(clickListener);

        picCountText = (TextView) findViewById(R.id.tv_take_pic_count);

        finishView = findViewById(R.id.fl_finish);
        finishView.setOnClickListener(clickListener);
        finishText = (TextView) findViewById(R.id.tv_finish);
        labelView = findViewById(R.id.tv_page_photo);
        // labelVisibility still holds its initial VISIBLE here, because setLabelVisibility can
        // only be called after construction.
        labelView.setVisibility(labelVisibility);
        confirmContainer = findViewById(R.id.rl_picture_confirm_container);
        pictureView = (ImageView) findViewById(R.id.iv_picture);
        findViewById(R.id.iv_use_picture).setOnClickListener(clickListener);
        findViewById(R.id.iv_abandon_picture).setOnClickListener(clickListener);
    }


    /**
     * Must be called before any picture can be taken: takePicture does nothing while cameraView is
     * null, and the callback registered here is what leads to onPictureSaved.
     */
    public void bindCameraView(CameraView cameraView) {
        this.cameraView = cameraView;
        cameraView.addCallback(cameraCallback);
    }

    public List<String> getPicPaths() {
        // Returns the live list, so callers see later additions and clears.
        return picPaths;
    }

    public void clearPictures() {
        // Only forgets the paths; unlike discardPicture it deletes no file, and the counter text
        // is not reset.
        picPaths.clear();
        if (finishView != null) {
            finishView.setVisibility(INVISIBLE);
        }
    }

    private File createOutputFile() {
        return MediaPaths.newImageFile();
    }

    public void setMaxPicCount(int maxPicCount) {
        this.maxPicCount = maxPicCount;
    }

    public void setHasSelectCount(int hasSelectCount) {
        this.hasSelectCount = hasSelectCount;
    }

    public void setLabelVisibility(int visibility) {
        if (labelView != null) {
            if (labelView.getVisibility() != visibility) {
                labelView.setVisibility(visibility);
            }
        }
        labelVisibility = visibility;
    }

    public void releaseSound() {
        if (soundPool != null) {
            // The load listener is removed before release so that a load still in progress cannot
            // call play on the released pool.
            soundPool.setOnLoadCompleteListener(null);
            soundPool.release();
        }
    }

    public void setOnPictureTakenListener(PicturesSelectedListener listener) {
        pictureTakenListener = listener;
    }

    public boolean isConfirmShowing() {
        return confirmContainer.getVisibility() == VISIBLE;
    }

    /**
     * Handles index 0 only, which fits preview mode where one picture is kept: that file is
     * deleted, the whole list is cleared, and the camera controls are shown again.
     */
    public void discardPicture() {
        pictureView.setImageBitmap(null);
        if (picPaths.size() > 0) {
            File file = new File(picPaths.get(0));
            if (file.exists()) {
                file.delete();  // 删除刚拍的照片文件
            }
            picPaths.clear();
        }
        confirmContainer.setVisibility(View.INVISIBLE);
        if (cameraControllerView != null) {
            cameraControllerView.setVisibility(View.VISIBLE);
        }
    }

    private CameraView.Callback cameraCallback
            = new CameraView.Callback() {
        @Override
        public void onCameraClosed() {
        }

        @Override
        public void onCameraOpened(Camera camera, CameraParams cameraInfo) {

        }

        @Override
        public void onPictureTaken(final byte[] jpegData, final int facing) {
            // Both handlers drop the result when the hosting activity has been destroyed, before
            // any decoding or file work starts.
            if (AndroidUtils.isActivityDestroyed(getContext())) {
                return;
            }
            processJpegData(jpegData, facing);
        }

        @Override
        public void onPictureTaken(ByteBuffer yuv, final int width, final int height) {
            if (AndroidUtils.isActivityDestroyed(getContext())) {
                return;
            }
            processBuffer(yuv, width, height);
        }
    };

    private void processJpegData(final byte[] jpegData, final int facing) {
        // A null array counts as a failed shot: onPictureSaved ends the capture and shows the
        // failure toast.
        if (jpegData == null) {
            onPictureSaved((String) null);
        } else {
            AsyncTask<Void, Void, String> task =
                    new AsyncTask<Void, Void, String>() {
                        @Override
                        protected String doInBackground(Void... voids) {
                            // The first decode only reads the image size, so a sample size can be
                            // chosen before any pixels are allocated.
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
                            // The two limits are min(screen width, 1080) and min(1080 * 1920,
                            // screen area); a 720 x 1280 screen passes 720 and 921,600, and a 1440
                            // x 2560 screen passes 1080 and 2,073,600.
                            options.inSampleSize = BitmapUtils.calculateInSampleSize(
                                    options,
                                    Math.min(ScreenUtils.getScreenWidth(), 1080),
                                    Math.min(1080 * 1920,
                                            ScreenUtils.getScreenWidth() * ScreenUtils.getScreenHeight())
                            );
                            options.inJustDecodeBounds = false;
                            try {
                                Bitmap bitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
                                // pictures from the front camera are flipped before saving
                                if (facing == 1 && bitmap != null) {
                                    Bitmap flipped = BitmapUtils.flipHorizontal(bitmap);
                                    // The unflipped bitmap is recycled at once so that both copies
                                    // are not held while the file is written.
                                    bitmap.recycle();
                                    bitmap = flipped;
                                }
                                File file = createOutputFile();
                                if (BitmapUtils.saveBitmap(bitmap, file)) {
                                    return file.getAbsolutePath();
                                }
                            } catch (OutOfMemoryError e) {
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(String s) {
                            // onPostExecute runs on the main thread, so onPictureSaved can change
                            // views and show toasts from here.
                            onSaved(s);
                        }

                        protected void onSaved(String path) {
                            onPictureSaved(path);
                        }
                    };
            AndroidUtils.executeAsync(task, new Void[0]);
        }
    }

    private void onPictureSaved(String picPath) {
        // Every capture attempt ends here: capturing is cleared and the progress dialog dismissed,
        // then a null or empty path shows the failure toast and any other path goes to addPicture.
        if (AndroidUtils.isActivityDestroyed(getContext())) {
            return;
        }
        capturing = false;
        dismissProgress();
        if (TextUtils.isEmpty(picPath)) {
            ToastUtils.showShortToast("照片拍摄失败，请清理内存后重新尝试！");
        } else {
            addPicture(picPath);
        }
    }

    private void processBuffer(final ByteBuffer yuv, final int width, final int height) {
        // A null buffer or a non-positive width or height counts as a failed shot, with no bitmap
        // created.
        if (yuv == null || width <= 0 || height <= 0) {
            onPictureSaved((String) null);
            return;
        }
        // saving must not block the main thread
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // On the main thread the save moves to an AsyncTask; from any other thread it runs
            // inline, and only the result is posted back to the view's thread.
            AsyncTask<Void, String, String> task = new AsyncTask<Void, String, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    String picPath = saveBufferToFile(width, height, yuv);
                    // The sticker record is written on the same background thread and only after
                    // saveBufferToFile has returned a path.
                    saveStickerRecord(picPath);
                    return picPath;
                }

                @Override
                protected void onPostExecute(String picPath) {
                    onSaved(picPath);
                }

                protected void onSaved(String path) {
                    onPictureSaved(path);
                }
            };
            AndroidUtils.executeAsync(task, new Void[0]);
        } else {
            final String picPath = saveBufferToFile(width, height, yuv);
            saveStickerRecord(picPath);
            // post hands onPictureSaved to the UI thread, where the view and toast updates must
            // happen.
            post(new Runnable() {
                @Override
                public void run() {
                    onPictureSaved(picPath);
                }
            });
        }
    }

    private void saveStickerRecord(String picPath) {
        // The path is recorded only when a file was written and the bound CameraView currently has
        // a sticker.
        if (!TextUtils.isEmpty(picPath) && cameraView != null && cameraView.getSticker() != null) {
            Set<String> useStickerFiles = PreferenceUtils.getPrefs(AndroidUtils.getAppContext()).getStringSet("use_sticker_img_files", null);
            if (CollectionUtils.isEmpty(useStickerFiles)) {
                useStickerFiles = new HashSet<>(1);
            } else {
                // A new set is built each time because the set returned by getStringSet must not
                // be modified in place.
                useStickerFiles = new HashSet<>(useStickerFiles);
            }
            useStickerFiles.add(picPath);
            PreferenceUtils.getPrefs(AndroidUtils.getAppContext()).edit().putStringSet("use_sticker_img_files", useStickerFiles).apply();
        }
    }

    private String saveBufferToFile(int width, int height, ByteBuffer buffer) {
        // The buffer is copied as ARGB_8888, four bytes per pixel, so a 1920 x 1080 frame needs at
        // least 8,294,400 bytes; rewinding to position 0 makes the copy start at the first pixel
        // whatever was read before.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        buffer.position(0);
        bitmap.copyPixelsFromBuffer(buffer);
        File file = this.createOutputFile();
        if (BitmapUtils.saveBitmap(bitmap, file)) {
            return file.getAbsolutePath();
        }
        return null;
    }

    private void addPicture(String picPath) {
        // A path is kept only while the total is below the limit, so a shot saved after the limit
        // is reached stays on disk but is not listed.
        if (!TextUtils.isEmpty(picPath) && picPaths.size() + hasSelectCount < maxPicCount) {
            picPaths.add(picPath);
            // With scene 2 and a limit above one, each picture is scanned as soon as it is kept;
            // in preview mode scanning waits for the use button.
            if (scene == 2 && maxPicCount > 1) {
                FileUtils.scanMediaFile(getContext(), picPath);
            }
        }
        // Preview mode needs scene 2, a limit of 1 and a non-empty path; it shows the picture for
        // confirmation instead of updating the finish button and counter.
        if (scene == 2 && maxPicCount == 1 && !TextUtils.isEmpty(picPath)) {
            showPreview(picPath);
        } else {
            int picCount = picPaths.size();
            setFinishButtonVisible(picCount > 0);
            // The counter adds earlier selections, so 2 pictures taken here with hasSelectCount 3
            // shows 5.
            picCountText.setText(Integer.toString(picCount + hasSelectCount));
        }
    }

    private void showPreview(String picPath) {
        File picFile = new File(picPath);
        // If the file is missing, the confirm panel stays hidden and the user remains on the
        // camera controls, with the path still in picPaths.
        if (picFile.exists()) {
            ImageLoader.with(getContext()).load(picFile).into(pictureView);
            confirmContainer.setVisibility(View.VISIBLE);
            if (cameraControllerView != null) {
                cameraControllerView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void setFinishButtonVisible(boolean visible) {
        // The XOR is true only when the current state differs from the wanted one: VISIBLE with
        // visible true gives true ^ true = false, so setVisibility is skipped.
        if ((finishView.getVisibility() == VISIBLE) ^ visible) {
            finishView.setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }

    private void takePicture() {
        if (!capturing) {
            // If the camera isn't open, capturing stays false and nothing else happens.
            if (cameraView != null && cameraView.isCameraOpened()) {
                // capturing is set before cameraView.takePicture, so a result delivered during
                // that call still clears it in onPictureSaved.
                capturing = true;
                cameraView.takePicture();
                playShutterSound();
                playShutterAnimation();
                showProgress();
            }
        }
    }

    private void playShutterSound() {
        // A single-stream pool is created on the first shot; the sound loads then and plays from
        // the load-complete listener, because a sample can't be played before loading finishes.
        if (soundPool == null) {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }
        if (soundId <= 0) {
            soundId = soundPool.load(getContext(), R.raw.camera_click, 0);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    if (soundPool == null) {
                        return;
                    }
                    AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                    float streamVolumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    float streamVolumeCurrent = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    // Volume is the music stream's current level divided by its maximum, so level
                    // 6 of 15 plays at 0.4 on both channels.
                    float volumnRatio = streamVolumeCurrent / streamVolumeMax;
                    soundPool.play(soundId, volumnRatio, volumnRatio, 0, 0, 1);
                }
            });
        } else {
            AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            float streamVolumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            float streamVolumeCurrent = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            float volumnRatio = streamVolumeCurrent / streamVolumeMax;
            soundPool.play(soundId, volumnRatio, volumnRatio, 0, 0, 1);
        }
    }

    private void playShutterAnimation() {
        if (captureFlashView != null) {
            captureFlashView.setVisibility(VISIBLE);
            // clearAnimation stops a flash that is still running before a new one starts.
            captureFlashView.clearAnimation();
            AnimationSet animationSet = new AnimationSet(true);
            // The flash fades in over 100 ms and, starting at 100 ms, fades out over another 100
            // ms; onAnimationEnd hides the view again after about 200 ms.
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(100);
            AlphaAnimation alphaAnimation1 = new AlphaAnimation(1, 0);
            alphaAnimation1.setStartOffset(100);
            alphaAnimation1.setDuration(100);
            animationSet.addAnimation(alphaAnimation);
            animationSet.addAnimation(alphaAnimation1);
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    captureFlashView.setVisibility(INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            captureFlashView.startAnimation(animationSet);
        }
    }

    private void showProgress() {
        // Any earlier dialog is dismissed first so that only one progress dialog is showing.
        dismissProgress();
        progressDialog = new CaptureProgressDialog(getContext());
        // A failure in show() is caught and printed, so the capture that has already started still
        // completes.
        try {
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.INVISIBLE);
    }

    public void setCameraControllerView(View view) {
        cameraControllerView = view;
    }

    public void setScene(int scene) {
        this.scene = scene;
        // finishText must already be set, which the constructor ensures through initViews.
        finishText.setText(scene == 2 ? "完成" : "下一步");
    }

    /**
     * Blocking dialog shown while a picture is being saved; it uses the ProgressDialog style
     * unless another theme is passed, and has a centred window.
     */
    public static class CaptureProgressDialog extends Dialog {
        public CaptureProgressDialog(Context context) {
            this(context, R.style.ProgressDialog);
            setupDialog(context);
        }

        public CaptureProgressDialog(Context context, int theme) {
            super(context, theme);
            setupDialog(context);
        }

        private void setupDialog(Context context) {
            setContentView(R.layout.camera_take_photo_progress_dialog);
            Window window = getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.CENTER;
        }
    }
}
