/*
 * Runs a camera screen that captures one photo, shows it for confirmation and hands the saved
 * file's path back to the caller. A capture press sets a guard flag, calls the camera view, plays
 * a shutter sound and flashes an overlay, while the camera callback passes the picture bytes to a
 * background decode that downsamples and may rotate them before showing a preview. Confirming
 * writes the bitmap into the public DCIM/Camera folder on an executor and finishes with RESULT_OK
 * and the path in the "com.valsaro.android.OutputPath" extra, while abandoning recycles the bitmap
 * and restores the capture controls. Camera, audio and storage permissions are checked on each
 * resume through a dispatcher class, with dialogs for rationale and refusal.
 */
package com.valsaro.android.cameraview;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.minebex.android.hbrouter.annotations.Router;
import com.google.android.cameraview.CameraView;
import com.valsaro.android.analyse.annotations.PageTitle;
import com.valsaro.android.utils.AppContextHolder;
import com.valsaro.android.utils.BitmapUtils;
import com.valsaro.android.utils.DebugUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.ToastUtils;

import java.io.File;
import java.text.SimpleDateFormat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

@Router(bundleName = "CameraView",
        value = {
                "yb/base/image_capture"
        }
)
@PageTitle(value = "拍照")
public class ImageCaptureActivity extends com.valsaro.android.base.activity.BaseActivity {
    /**
     * 相机文件夹
     */
    private static final File cameraDir = new File(Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera");
    // Starts from the "enable_beauty" extra and is flipped by the beauty switch; each value is
    // passed to cameraView.a(boolean).
    private boolean beautyEnabled = false;
    private CameraView cameraView;
    private ImageView beautySwitchView;
    private View flashView, captureControlContainer;
    private View pictureConfirmContainer;
    private ImageView pictureView;
    // Set by the decode result, shown in the preview, recycled on abandon and read by the save
    // task on a background thread.
    private Bitmap capturedBitmap;
    // Kept so that a second confirm tap during a running save is ignored.
    private AsyncTask<Void, Void, String> saveTask;
    // True from the capture press until the decode's onPostExecute runs on the main thread;
    // repeated capture taps are dropped meanwhile.
    private boolean capturing;

    private SoundPool soundPool;
    // Stays 0 until the first shutter loads the sound; a positive id means later shutters can play
    // at once.
    private int clickSoundId;
    // At most one is tracked, because showProgressDialog dismisses the previous one before
    // creating a new one.
    private TakePhotoProgressDialog progressDialog;

    // Only the three-argument method acts; the other two are empty.
    private CameraView.Callback cameraCallback = new CameraView.Callback() {

        @Override
        public void a(CameraView cameraView) {

        }

        @Override
        public void a(CameraView cameraView, byte[] data, int rotation) {
            // A finishing activity could no longer show or return the picture, so decoding is
            // skipped.
            if (isFinishing()) {
                return;
            }
            decodePicture(data, rotation);
        }

        @Override
        public void b(CameraView cameraView) {

        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        beautyEnabled = getIntent().getBooleanExtra("enable_beauty", false);
        setContentView(R.layout.camera_activity_image_capture);
        cameraView = (CameraView) findViewById(R.id.camera);
        // The initial beauty state is passed before the callback is registered.
        cameraView.a(beautyEnabled);
        cameraView.a(cameraCallback);

        flashView = findViewById(R.id.iv_capture_flash);
        captureControlContainer = findViewById(R.id.rl_capture_control_container);
        pictureConfirmContainer = findViewById(R.id.rl_picture_confirm_container);
        pictureView = (ImageView) findViewById(R.id.iv_picture);
        beautySwitchView = (ImageView) findViewById(R.id.iv_beauty_switch);
        // The switch appears only when the caller asked for beauty mode.
        beautySwitchView.setVisibility(beautyEnabled ? View.VISIBLE : View.GONE);

        findViewById(R.id.iv_switch_camera_facing).setOnClickListener(clickListener);
        beautySwitchView.setOnClickListener(clickListener);
        findViewById(R.id.iv_back).setOnClickListener(clickListener);
        findViewById(R.id.iv_capture).setOnClickListener(clickListener);
        findViewById(R.id.iv_use_picture).setOnClickListener(clickListener);
        findViewById(R.id.iv_abandon_picture).setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_switch_camera_facing) {
                if (cameraView != null) {
                    // Facing 1 becomes 0, and any other value, including 0, becomes 1.
                    int facing = cameraView.getFacing();
                    // 在 0 和 1 两个摄像头之间切换
                    cameraView.setFacing(facing == 1 ? 0 : 1);
                }
            } else if (id == R.id.iv_back) {
                finish();
            } else if (id == R.id.iv_capture) {
                takePicture();
            } else if (id == R.id.iv_use_picture) {
                saveCapturedPicture();
            } else if (id == R.id.iv_abandon_picture) {
                abandonPicture();
            } else if (id == R.id.iv_beauty_switch) {
                if (cameraView != null) {
                    // State, camera setting and icon are changed together so the icon always
                    // matches beautyEnabled.
                    beautyEnabled = !beautyEnabled;
                    cameraView.a(beautyEnabled);
                    beautySwitchView.setImageResource(beautyEnabled ?
                            R.drawable.ic_funfanlt_beauty_open :
                            R.drawable.ic_funfanlt_beauty_close);
                }
            }
        }
    };

    // If any of the three permissions is missing, the dispatcher's check is used instead of
    // cameraView.a(); the check runs again on every resume.
    @Override
    public void onResume() {
        // 权限检测
        if (!PermissionUtils.hasSelfPermissions(this, new String[]{
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            ImageCaptureActivityPermissionsDispatcher.onPermissionGrantedWithCheck(this);
        } else {
            cameraView.a();
        }
        super.onResume();
    }

    // Only logs, and only when DebugUtils.debug is set.
    public void onPermissionGranted() {
        if (DebugUtils.debug) {
            Log.d("ImageCaptureActivity", "Camera permission granted!");
        }
    }

    @Override
    public void onPause() {
        // Pairs with the cameraView.a() call in onResume.
        stopCamera();
        super.onPause();
    }

    private void stopCamera() {
        cameraView.b();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // soundPool is null when no shutter was ever played.
        if (soundPool != null) {
            soundPool.release();
        }
    }

    private void saveCapturedPicture() {
        // 照片尚在存储中没有完成的情况下，直接return
        if (saveTask != null && saveTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        // Dismissed in onPostExecute, unless the activity is finishing by then.
        showProgressDialog();
        saveTask = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                // The bitmap is null after an abandon or a failed decode, which ends in the
                // failure toast.
                if (capturedBitmap == null) {
                    return null;
                }

                String filename = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(System.currentTimeMillis()) + ".jpg";
                File outputFile = new File(cameraDir, filename);
                // A false result is turned into a null path, which the caller side treats as
                // failure.
                boolean succeed = BitmapUtils.saveBitmap(capturedBitmap, outputFile);
                if (succeed) {
                    return outputFile.getAbsolutePath();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String path) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();

                // isEmpty also covers the null returned on failure.
                if (TextUtils.isEmpty(path)) {
                    ToastUtils.showToast("照片保存失败，请重试！");
                } else {
                    Intent data = new Intent();
                    data.putExtra("com.valsaro.android.OutputPath", path);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        };
        // Runs on the executor from AppContextHolder.
        saveTask.executeOnExecutor(AppContextHolder.getExecutor());
    }

    private void takePicture() {
        // Ignores taps while an earlier capture is still being decoded, or before the view exists.
        if (capturing || cameraView == null) {
            return;
        }
        capturing = true;
        // The picture bytes are processed when the callback's three-argument a method fires, which
        // calls decodePicture.
        cameraView.d();
        playShutterSound();
        showCaptureAnimation();
        // Stays up until the decode finishes.
        showProgressDialog();
    }

    private void decodePicture(final byte[] data, final int rotation) {
        AppContextHolder.executeTask(new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bitmap = null;
                BitmapFactory.Options options = new BitmapFactory.Options();
                // This first pass reads only the image dimensions into options, so no pixels are
                // allocated.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, options);
                // Both limits are capped: a 720x1280 screen gives 720 and 921600, while a
                // 1440x2560 screen gives 1080 and 2073600 (1920*1080).
                options.inSampleSize = BitmapUtils.calculateInSampleSize(options,
                        Math.min(ScreenUtils.getScreenWidth(), 1080),
                        Math.min(1920 * 1080, ScreenUtils.getScreenWidth() * ScreenUtils.getScreenHeight()));
                // Must be reset, or the second decode would again return no bitmap.
                options.inJustDecodeBounds = false;
                try {
                    // An OutOfMemoryError leaves bitmap null, which onPostExecute reports with the
                    // low-memory toast.
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                } catch (OutOfMemoryError e) {
                    // 内存不足时返回 null
                }

                try {
                    // Only rotation value 1 rotates; every other value keeps the decoded
                    // orientation, and the unrotated bitmap is recycled only after the rotated one
                    // exists.
                    if (rotation == 1 && bitmap != null) {
                        Bitmap tempBitmap = bitmap;
                        bitmap = BitmapUtils.rotateBitmap(tempBitmap);
                        tempBitmap.recycle();
                    }
                } catch (OutOfMemoryError e) {
                    // 转换失败时使用原图
                }

                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                if (isFinishing()) {
                    return;
                }
                // capturing is cleared on success and failure alike, so the user can retry.
                dismissProgressDialog();
                capturing = false;
                // A null result is stored too, so the save task sees no picture.
                capturedBitmap = result;
                if (result == null) {
                    ToastUtils.showToast("手机内存不足，请清理内存后重新尝试！");
                } else {
                    showPreview();
                }
            }
        }, new Void[0]);
    }

    // Swaps the capture controls for the confirm controls only when there is a bitmap to show.
    private void showPreview() {
        if (capturedBitmap != null) {
            pictureView.setImageBitmap(capturedBitmap);
            pictureConfirmContainer.setVisibility(View.VISIBLE);
            captureControlContainer.setVisibility(View.INVISIBLE);
        }
    }

    private void abandonPicture() {
        if (capturedBitmap != null) {
            // The view drops its reference before the recycle so it never draws a recycled bitmap.
            pictureView.setImageBitmap(null);
            //手动释放
            capturedBitmap.recycle();
            capturedBitmap = null;
        }

        // Controls are restored even when there was no bitmap.
        pictureConfirmContainer.setVisibility(View.INVISIBLE);
        captureControlContainer.setVisibility(View.VISIBLE);
    }

    private void playShutterSound() {
        if (soundPool == null) {
            // One simultaneous stream on the music stream, created on the first shutter.
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }

        // Loading is asynchronous, so the first shutter plays from the completion listener, while
        // later ones play directly with the stored id.
        if (clickSoundId <= 0) {
            clickSoundId = soundPool.load(this, R.raw.camera_click, 0);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    if (soundPool == null) {
                        return;
                    }

                    // Getting system volume into var for calculation
                    AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                    float currentVolumeIndex = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    float maxVolumeIndex = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    // Scales playback to the current music volume, for example index 5 of a
                    // maximum of 15 gives about 0.33 on both channels.
                    float volume = currentVolumeIndex / maxVolumeIndex;

                    // Priority 0, no loop, normal rate.
                    soundPool.play(clickSoundId, volume, volume, 0, 0, 1.0f);
                }
            });
        } else {
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            float currentVolumeIndex = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            float maxVolumeIndex = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            float volume = currentVolumeIndex / maxVolumeIndex;

            soundPool.play(clickSoundId, volume, volume, 0, 0, 1.0f);
        }

    }

    private void showCaptureAnimation() {
        flashView.setVisibility(View.VISIBLE);
        // Cancels a flash still running from an earlier tap.
        flashView.clearAnimation();
        // Fade in over 0–100 ms, then fade out over 100–200 ms, for a 200 ms flash.
        AnimationSet animation = new AnimationSet(true);
        Animation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(100);
        Animation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setDuration(100);
        fadeOut.setStartOffset(100);
        animation.addAnimation(fadeIn);
        animation.addAnimation(fadeOut);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the overlay again so it no longer covers the preview.
                flashView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        flashView.startAnimation(animation);
    }

    private void showProgressDialog() {
        // Dismisses any earlier dialog first so only one is ever tracked.
        dismissProgressDialog();
        progressDialog = new TakePhotoProgressDialog(this);
        // Exceptions from show are printed and ignored, leaving the flow to continue without a
        // dialog.
        try {
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissProgressDialog() {
        // Skips dismiss when there is no dialog or it is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result is forwarded to the dispatcher after the base class has handled it.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // permission dispatcher
        ImageCaptureActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    // The dialog has no negative button; its positive button calls request.a().
    void showRationale(final PermissionRequest request) {
        new MaterialDialog.Builder(this)
                .content("请允许使用相机、录音、读写权限,以正常使用该功能")
                .positiveText("去设置").onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                request.a();
            }
        }).show();
    }

    void showPermissionDeniedDialog() {
        // Passes true so that cancelling closes this screen.
        showSettingsDialog(this, R.string.string_permission_camera, true);
    }


    private void showSettingsDialog(final Activity activity,
                                    int message,
                                    final boolean finishOnCancel) {
        // No dialog is built for a destroyed activity.
        if (!AppContextHolder.isActivityDestroyed(activity)) {
            new MaterialDialog.Builder(activity)
                    .title("权限申请")
                    .content(message)
                    .positiveText("去设置").onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    // Opens this package's app details page in system settings through a
                    // "package:" URI.
                    activity.startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null)));
                }
            }).negativeText("取消").onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    if (finishOnCancel) {
                        activity.finish();
                    }
                }
            }).cancelable(false).show();
        }
    }

    // A plain Dialog with a centered progress layout; the one-argument constructor uses
    // R.style.ProgressDialog.
    public static class TakePhotoProgressDialog extends Dialog {

        public TakePhotoProgressDialog(Context context) {
            this(context, R.style.ProgressDialog);
            initView(context);
        }

        public TakePhotoProgressDialog(Context context, int theme) {
            super(context, theme);
            initView(context);
        }

        private void initView(Context context) {
            setContentView(R.layout.camera_take_photo_progress_dialog);
            // Centers the dialog by setting gravity on the window attributes.
            getWindow().getAttributes().gravity = Gravity.CENTER;
        }
    }
}
