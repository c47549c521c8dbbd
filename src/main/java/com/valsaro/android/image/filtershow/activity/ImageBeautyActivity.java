/*
 * Lets the user beautify a photo given by a local path or an http URL in the router extra, then
 * returns the saved result. onCreate checks the path, builds the views and starts a background
 * decode that feeds the bitmap and a BGR copy to ImageDisplay, which renders with beautify on. The
 * option strip switches between the one-key default parameters and single parameters tuned with
 * the seek bar, and holding the surface shows the original. The ok button goes through
 * ImageBeautyPermissions, which calls saveBeautifiedImage once storage permission is held. The
 * sensor and the display follow the activity's resume and pause.
 */
package com.valsaro.android.image.filtershow.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.minebex.android.hbrouter.HBRouter;
import com.minebex.android.hbrouter.annotations.Router;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.image.ImageFileUtils;
import com.valsaro.android.image.R;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.BitmapUtils;
import com.valsaro.android.utils.FileUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.sensetime.stmobile.STBeautyParamsType;
import com.sensetime.stmobile.display.ImageDisplay;
import com.sensetime.stmobile.glutils.STUtils;
import com.sensetime.stmobile.utils.Accelerometer;
import permissions.dispatcher.PermissionRequest;

import java.io.File;

/**
 * 美颜
 */
@Router(value = {"yb/base/image_beauty"}, bundleName = "ImageSdk")
@AnalysePage(pageName = "图片美颜页面", trackView = true)
public class ImageBeautyActivity extends SwipeBackActivity
        implements SeekBar.OnSeekBarChangeListener {

    // Set by hasValidInputPath from the router extra; it holds either a local file path or a
    // string starting with http.
    private String inputPath;
    private Accelerometer accelerometer;
    // Created in initViews, so it stays null when onCreate finishes early.
    private ImageDisplay imageDisplay;

    private LinearLayout optionsContainer;
    // Holds the seek bar and its +N label; it is invisible while one-key beauty (option 0) is
    // selected.
    private View beautySeekLayout;
    private SeekBar beautySeekBar;
    private TextView progressText;
    // 0 代表一键美颜,1~6分别代表STBeautyParamsType.DEFAULT_BEAUTY_PARAMS
    private int selectedOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check runs before setContentView, so a missing file closes the page without building
        // the GL surface or starting a load.
        if (!hasValidInputPath()) {
            ToastUtils.showShortToast("图片文件不存在，请尝试重新打开页面");
            finish();
            return;
        }
        getDefaultBeautyParams();
        setContentView(R.layout.image_activity_beauty);
        initViews();
        // loadImage must come after initViews because the background task writes into
        // imageDisplay.
        loadImage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The sensor and GL rendering are started here and stopped in onPause, so they follow the
        // activity lifecycle.
        accelerometer.start();
        imageDisplay.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        accelerometer.stop();
        imageDisplay.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A page finished in onCreate (no valid photo) built no display.
        if (imageDisplay != null) {
            imageDisplay.onDestroy();
        }
    }

    // Called by ImageBeautyPermissions only once storage permission is held. It captures the
    // rendered frame, writes it to a new image file, scans the file into the media store and
    // finishes with its path. A null frame or a failed write leaves the page open and shows a
    // toast.
    public void saveBeautifiedImage() {
        showLoadingDialog("正在处理图片");
        imageDisplay.takePicture(new ImageDisplay.OnPictureTakenListener() {
            @Override
            public void onPictureTaken(final Bitmap bitmap) {
                // The capture result is moved to the UI thread before dialogs, toasts or finish
                // are touched, and it is dropped if the page is already destroyed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (AndroidUtils.isActivityDestroyed(ImageBeautyActivity.this)) {
                            return;
                        }
                        dismissLoadingDialog();
                        if (bitmap == null) {
                            ToastUtils.showShortToast("图片处理失败");
                            return;
                        }

                        File output = ImageFileUtils.createImageFile(4);
                        if (BitmapUtils.saveBitmap(bitmap, output)) {
                            FileUtils.scanMediaFile(ImageBeautyActivity.this, output);
                            returnResult(output.getAbsolutePath());
                        } else {
                            ToastUtils.showShortToast("图片处理失败");
                        }
                    }
                });
            }
        });
    }

    private void initViews() {
        findViewById(R.id.iv_close).setOnClickListener(getToolbarClickListener());
        findViewById(R.id.iv_ok).setOnClickListener(getToolbarClickListener());

        accelerometer = new Accelerometer(getApplicationContext());
        GLSurfaceView glSurfaceView = (GLSurfaceView) findViewById(R.id.glsurface_view);
        imageDisplay = new ImageDisplay(getApplicationContext(), glSurfaceView);
        imageDisplay.enableBeautify(true);
        // Press and hold to compare: a down event shows the source image, and an up or cancel
        // event returns to the beautified one. Returning true consumes the down event, so the up
        // and cancel events reach this listener.
        glSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    imageDisplay.setShowOriginal(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    imageDisplay.setShowOriginal(false);
                }
                return true;
            }
        });

        beautySeekLayout = findViewById(R.id.ll_beauty_seek);
        beautySeekBar = (SeekBar) beautySeekLayout.findViewById(R.id.seekbar);
        beautySeekBar.setOnSeekBarChangeListener(this);
        progressText = (TextView) beautySeekLayout.findViewById(R.id.tv_progress);

        initBeautyOptions();
    }

    private void initBeautyOptions() {
        optionsContainer = (LinearLayout) findViewById(R.id.ll_beauty_options);
        // There is one item per default beauty parameter plus item 0 for one-key beauty. The loop
        // index is also the item's tag and the value of selectedOption.
        int childCount = STBeautyParamsType.DEFAULT_BEAUTY_PARAMS.length + 1; // +1:一键美颜
        // The screen width is split evenly and rounded to the nearest pixel. With a 1080 px screen
        // and 7 items, 154.29 + 0.5 is truncated to a 154 px minimum width.
        int unitWidth = (int) ((float) ScreenUtils.getScreenWidth() / childCount + 0.5f);
        for (int i = 0; i < childCount; i++) {
            TextView item = (TextView) LayoutInflater.from(this)
                    .inflate(R.layout.filtershow_tv_beauty_options, optionsContainer, false);
            int padding = ScreenUtils.dpToPx(12);
            // The first and last items get 7 dp on their outer side, inner sides get 6 dp, and the
            // vertical padding is 12 dp.
            item.setPadding(
                    ScreenUtils.dpToPx(i == 0 ? 7 : 6),
                    padding,
                    ScreenUtils.dpToPx(i == childCount - 1 ? 7 : 6),
                    padding);
            item.setMinWidth(unitWidth);
            item.setTag(i);
            int imageRes = 0;
            String text = "";
            // Labels and icons are fixed for indexes 0 to 6; any other index keeps empty text and
            // resource 0, which means no icon.
            switch (i) {
                case 0:
                    text = "一键美颜";
                    imageRes = R.drawable.filter_show_beauty_default;
                    break;
                case 1:
                    text = "红润";
                    imageRes = R.drawable.filter_show_beauty_redden;
                    break;
                case 2:
                    text = "磨皮";
                    imageRes = R.drawable.filter_show_beauty_smooth;
                    break;
                case 3:
                    text = "美白";
                    imageRes = R.drawable.filter_show_beauty_white;
                    break;
                case 4:
                    text = "大眼";
                    imageRes = R.drawable.filter_show_beauty_bigeye;
                    break;
                case 5:
                    text = "瘦脸";
                    imageRes = R.drawable.filter_show_beauty_shrink_face;
                    break;
                case 6:
                    text = "小脸";
                    imageRes = R.drawable.filter_show_beauty_shrink_jaw;
                    break;
            }
            item.setText(text);
            item.setCompoundDrawablesRelativeWithIntrinsicBounds(0, imageRes, 0, 0);
            item.setOnClickListener(getOptionClickListener());
            optionsContainer.addView(item);
        }
        // One-key beauty starts selected, matching the initial selectedOption of 0.
        optionsContainer.getChildAt(0).setSelected(true);
    }

    private View.OnClickListener optionClickListener;

    // Lazily creates one listener that every option item shares.
    private View.OnClickListener getOptionClickListener() {
        if (optionClickListener == null) {
            optionClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag set in initBeautyOptions is the option index, unboxed here.
                    int optionIndex = (int) v.getTag();
                    selectedOption = optionIndex;
                    selectOption(optionIndex);
                    if (optionIndex == 0) {
                        beautySeekLayout.setVisibility(View.INVISIBLE);
                        // One-key beauty hides the seek bar and resets every parameter to a fresh
                        // copy of the defaults, dropping earlier per-parameter edits.
                        float[] params = getDefaultBeautyParams();
                        imageDisplay.setBeautyParams(params);
                    } else {
                        beautySeekLayout.setVisibility(View.VISIBLE);
                        // Shows the current value of the chosen parameter. Option i maps to
                        // parameter i - 1, scaled from 0..1 to 0..100 and truncated, so 0.357
                        // shows as 35.
                        float[] beautyParams = imageDisplay.getBeautyParams(); // 0~1f
                        int progress = (int) (beautyParams[optionIndex - 1] * 100);
                        // setProgress also fires onProgressChanged. Because selectedOption is
                        // already updated, it writes 35 / 100 = 0.35 back to the display.
                        beautySeekBar.setProgress(progress); // 0~100
                        progressText.setText(String.format("+%d", progress));
                    }
                }
            };
        }
        return optionClickListener;
    }

    // Returns a new array on each call, so the static defaults are never the array handed to
    // ImageDisplay.
    private float[] getDefaultBeautyParams() {
        float[] defaultParams = new float[STBeautyParamsType.DEFAULT_BEAUTY_PARAMS.length];
        System.arraycopy(STBeautyParamsType.DEFAULT_BEAUTY_PARAMS,
                0, defaultParams, 0, STBeautyParamsType.DEFAULT_BEAUTY_PARAMS.length);
        return defaultParams;
    }

    // Also stores inputPath as a side effect. An empty path fails, a URL is accepted without being
    // checked, and a local path passes only if the file exists.
    private boolean hasValidInputPath() {
        Bundle args = getIntent().getExtras();
        inputPath = HBRouter.getString(args, "com.valsaro.android.InputPath");
        if (TextUtils.isEmpty(inputPath)) {
            return false;
        }
        return isRemoteUrl(inputPath) || new File(inputPath).exists();
    }

    private boolean isRemoteUrl(String path) {
        // A prefix test only: any path beginning with http is loaded through ImageLoader.
        return path.startsWith("http") || path.startsWith("https");
    }

    // Decodes off the main thread and hands the bitmap to imageDisplay. A false result, from OOM,
    // a failed load or an undecodable file, shows a toast and closes the page.
    private void loadImage() {
        showLoadingDialog("加载图片中……");
        AndroidUtils.executeAsync(new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    Bitmap bitmap = null;
                    // URLs are fetched synchronously on this worker thread. A result that is not a
                    // BitmapDrawable leaves bitmap null, and the load fails.
                    if (isRemoteUrl(inputPath)) {
                        Object image = ImageLoader.with(ImageBeautyActivity.this)
                                .load(inputPath).build().getSync();
                        if (image instanceof BitmapDrawable) {
                            bitmap = ((BitmapDrawable) image).getBitmap();
                        }
                    } else {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The first pass reads only the dimensions; a zero width or height means
                        // the file could not be decoded as an image.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(inputPath, options);
                        if (options.outWidth == 0 || options.outHeight == 0) {
                            return false;
                        }
                        // The second pass decodes with the sample size BitmapUtils derives from
                        // the dimensions and the 1080 and 1080 * 1920 limits, and BitmapFactory
                        // shrinks each side by that factor.
                        int sampleSize = BitmapUtils.computeSampleSize(options.outWidth, options.outHeight,
                                1080, 1080 * 1920);
                        options.inJustDecodeBounds = false;
                        options.inSampleSize = sampleSize;
                        bitmap = BitmapFactory.decodeFile(inputPath, options);
                    }
                    if (bitmap == null) {
                        return false;
                    }
                    // The display receives both a BGR byte copy and the bitmap itself, set from
                    // the worker thread before true is returned.
                    byte[] bgrSourceImg = STUtils.getBGRFromBitmap(bitmap);
                    imageDisplay.setTmpBuffer(bgrSourceImg);
                    imageDisplay.setImageBitmap(bitmap);
                    return true;
                } catch (Exception | OutOfMemoryError e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                // The decode can outlive the page, so a destroyed activity skips the dialog, the
                // toast and finish.
                if (AndroidUtils.isActivityDestroyed(ImageBeautyActivity.this)) {
                    return;
                }
                dismissLoadingDialog();
                if (!success) {
                    ToastUtils.showToastById(R.string.memory_not_enough_hint);
                    finish();
                }
            }
        }, new Void[0]);
    }

    // Hands the saved path back to the caller under the OutputPath key with RESULT_OK, then closes
    // the page.
    private void returnResult(String path) {
        Intent data = new Intent();
        data.putExtra("com.valsaro.android.OutputPath", path);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private View.OnClickListener toolbarClickListener;

    // Close finishes with no result set; ok starts the permission check that leads to saving.
    public View.OnClickListener getToolbarClickListener() {
        if (toolbarClickListener == null) {
            toolbarClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    if (id == R.id.iv_close) {
                        finish();
                    } else if (id == R.id.iv_ok) {
                        ImageBeautyPermissions.requestStoragePermission(ImageBeautyActivity.this);
                    }
                }
            };
        }
        return toolbarClickListener;
    }

    // Marks only the item at position as selected and clears all the others.
    private void selectOption(int position) {
        for (int i = 0, size = optionsContainer.getChildCount(); i < size; i++) {
            optionsContainer.getChildAt(i).setSelected(position == i);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Result handling is delegated, and ImageBeautyPermissions reacts only to its own request
        // code 1.
        ImageBeautyPermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Option 0 has no single parameter, so progress changes are ignored while it is selected.
        if (selectedOption == 0) {
            return;
        }
        // Progress 0..100 maps to 0..1 for parameter selectedOption - 1; for example, 60 on option
        // 3 sets parameter 2 to 0.6.
        imageDisplay.setBeautyParam(selectedOption - 1, progress / 100.f);// 0~1f
        progressText.setText(String.format("+%d", progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    // Shown when a rationale is due. The positive button asks for the permission again through
    // request, and the dialog offers no negative button.
    void showStorageRationale(final PermissionRequest request) {
        new MaterialDialog.Builder(this)
                .content("请允许使用读写权限,以正常使用该功能")
                .positiveText("去设置")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        request.proceed();
                    }
                }).show();
    }

    // Shown after a denial with no rationale due; it passes false, so cancelling leaves the page
    // open.
    void showStorageDeniedDialog() {
        showPermissionDialog(this, R.string.string_permission_storage, false);
    }

    // A non-cancelable dialog. Its positive button opens the system app management settings, and
    // its negative button finishes this activity only when shouldFinishOnCancel is true.
    private void showPermissionDialog(final Activity activity, int content,
                                      final boolean shouldFinishOnCancel) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        new MaterialDialog.Builder(activity)
                .title("权限申请")
                .content(content)
                .cancelable(false)
                .positiveText("去设置")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Intent intent = new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS");
                        activity.startActivity(intent);
                    }
                })
                .negativeText("取消")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (shouldFinishOnCancel) {
                            finish();
                        }
                    }
                }).show();
    }
}
