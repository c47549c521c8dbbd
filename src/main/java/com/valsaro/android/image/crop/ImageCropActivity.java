/*
 * Crops one image or a queue of images. onCreate reads the ratio and paths from the intent, sets
 * up the views, then checks the storage permission, and a grant triggers loadImage. Each crop is
 * saved through the menu action to a new DCIM file. If inputs remain, the next one is loaded into
 * the reset view. Otherwise a result holding one path or the whole list is set and the activity
 * finishes. A refused permission shows a dialog leading to system settings, and onResume checks
 * again after the user returns.
 */
package com.valsaro.android.image.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.image.ImageFileUtils;
import com.valsaro.android.image.R;
import com.valsaro.android.image.crop.callback.CropCallback;
import com.valsaro.android.image.crop.view.CropView;
import com.valsaro.android.image.crop.view.GestureCropImageView;
import com.valsaro.android.image.crop.view.TransformImageView.TransformImageListener;
import com.valsaro.android.utils.StatUtils;
import com.valsaro.android.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;

public class ImageCropActivity extends BaseActivity {


    private CropView cropView;
    private GestureCropImageView cropImageView;
    private View progressView;
    private View ratio43Button, ratio11Button, ratio34Button, rotateButton;

    /**
     * Format and quality are read only when passed to cropAndSaveImage.
     */
    private Bitmap.CompressFormat compressFormat = DEFAULT_COMPRESS_FORMAT;
    private int quality = 90;
    /**
     * Width divided by height. The default of 1.0 matches the 1:1 button, which starts selected.
     */
    private float aspectRatio = 1.0f;
    /**
     * False when the intent fixes the ratio; the bottom ratio and rotate menu is then hidden.
     */
    private boolean showRatioMenu = true;
    /**
     * True when inputs came from the list extra, so even a single crop is returned in list form.
     */
    private boolean fromInputList = false;

    private String inputPath;
    private String outputPath;
    /**
     * Queue of images not yet loaded. Its head is taken in parseIntent and again after each
     * successful crop.
     */
    private ArrayList<String> inputPaths = null;
    /**
     * Gains one path per successful crop, in input order.
     */
    private ArrayList<String> outputPaths = new ArrayList<>();

    public static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_activity_image_crop);
        setCenterTitle("裁剪");
        parseIntent();
        initViews();
        if (!isFinishing()) {
            CropStoragePermissions.requestStoragePermission(this);
        }
    }

    private void parseIntent() {
        Intent intent = getIntent();

        int ratioX = intent.getIntExtra(CropIntentKeys.aspectRatioXKey, 0);
        int ratioY = intent.getIntExtra(CropIntentKeys.aspectRatioYKey, 0);

        // Example: 16 and 9 give about 1.78. Multiplying by 1.0f avoids integer division, where
        // 16/9 would be 1.
        if (0 != ratioX && 0 != ratioY) {
            aspectRatio = (1.0f * ratioX) / (1.0f * ratioY);
            showRatioMenu = false;
        } else {
            showRatioMenu = true;
        }

        // If the list extra is present but empty, inputPath stays null and the check below
        // finishes the activity.
        inputPaths = intent.getStringArrayListExtra(CropIntentKeys.inputPathsKey);
        if (inputPaths == null) {
            inputPaths = new ArrayList<String>();
            inputPath = intent.getStringExtra(CropIntentKeys.inputPathKey);
            fromInputList = false;
        } else if (!inputPaths.isEmpty()) {
            fromInputList = true;
            inputPath = inputPaths.remove(0);
        }

        // finish() does not stop onCreate. initViews still runs, and onCreate checks isFinishing
        // before asking for the permission.
        if (TextUtils.isEmpty(inputPath)) {
            ToastUtils.showShortToast("传入的图片路径有误");
            finish();
        }
    }

    private void initViews() {
        cropView = (CropView) findViewById(R.id.crop_view);
        cropImageView = cropView.getCropImageView();
        cropImageView.setTransformImageListener(mTransformListener);
        int maxSizeX = getIntent().getIntExtra(CropIntentKeys.maxSizeXKey, 1200);
        int maxSizeY = getIntent().getIntExtra(CropIntentKeys.maxSizeYKey, 1200);
        // If either extra is absent it defaults to 1200. If either value is zero or negative, both
        // limits fall back to 1200.
        if (maxSizeX > 0 && maxSizeY > 0) {
            cropImageView.setMaxResultImageSizeX(maxSizeX);
            cropImageView.setMaxResultImageSizeY(maxSizeY);
        } else {
            cropImageView.setMaxResultImageSizeX(1200);
            cropImageView.setMaxResultImageSizeY(1200);
        }

        progressView = findViewById(R.id.progress_view);

        if (showRatioMenu) {
            ratio43Button = findViewById(R.id.iv_crop_4_3);
            ratio43Button.setOnClickListener(ratioClickListener);
            ratio34Button = findViewById(R.id.iv_crop_3_4);
            ratio34Button.setOnClickListener(ratioClickListener);
            ratio11Button = findViewById(R.id.iv_crop_1_1);
            ratio11Button.setOnClickListener(ratioClickListener);
            rotateButton = findViewById(R.id.iv_rotate);
            rotateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rotateImage(90);
                }
            });
            // Only reached when the ratio was not fixed, so aspectRatio is still 1.0 and matches
            // this selection.
            selectedRatioView = ratio11Button;
            selectedRatioView.setSelected(true);
        } else {
            findViewById(R.id.crop_bottom_menu).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The dialog's settings button sets the flag. Clearing it first keeps later resumes from
        // repeating the check.
        if (returnFromSettings) {
            returnFromSettings = false;
            CropStoragePermissions.requestStoragePermission(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (cropImageView != null) {
            cropImageView.cancelAnimations();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.image_crop_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_crop) {
            cropImage();
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // The parent handler is called even after the item has been handled here.
        return super.onOptionsItemSelected(item);
    }

    private void rotateImage(int degrees) {
        cropImageView.postRotate(degrees);
        // Refitting after the turn keeps the rotated image covering the crop bounds.
        cropImageView.fitImageToCropBounds();
    }

    private void resetCropView() {
        // The view stays invisible until onLoadComplete fades it back in.
        cropView.setAlpha(0);
        cropImageView.reset();
    }

    /**
     * Runs after the permission is granted and after each successful crop in a batch. Each run
     * makes a fresh output file with the "crop" prefix; if that fails, nothing is loaded.
     */
    public void loadImage() {
            progressView.setVisibility(View.VISIBLE);
            File file = ImageFileUtils.createImageFile(2);
            if (file != null) {
                outputPath = file.getAbsolutePath();
                // The ratio is applied before the image is set so the first layout already uses
                // it.
                cropImageView.setTargetAspectRatio(aspectRatio);

                // Set initial image to crop
                Uri inputUri = null;
                // The "http" prefix also matches https. Anything else is treated as a local file
                // path.
                if (inputPath.startsWith("http")) {
                    inputUri = Uri.parse(inputPath);
                } else {
                    inputUri = Uri.fromFile(new File(inputPath));
                }
                Uri outputUri = Uri.fromFile(new File(outputPath));
                if (inputUri != null) {
                    try {
                        // The load outcome is reported later through mTransformListener's
                        // onLoadComplete or onLoadFailure.
                        cropImageView.setImageUri(inputUri, outputUri);
                    } catch (Exception e) {
                        e.printStackTrace();
                        finish();
                    }
                } else {
                    finish();
                }
            }
    }

    void onPermissionRationale() {
        showPermissionDialog(this, R.string.string_permission_storage);
    }

    void onPermissionDenied() {
        showPermissionDialog(this, R.string.string_permission_storage);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Delegates without calling super; results with codes other than 2 are ignored.
        CropStoragePermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    private boolean returnFromSettings = false;

    /**
     * The dialog cannot be dismissed, so the user must either open this app's settings page, which
     * sets the flag for onResume, or cancel, which closes this activity.
     */
    private void showPermissionDialog(final Activity activity, int content) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new MaterialDialog.Builder(activity)
                .title("权限申请")
                .content(content)
                .cancelable(false)
                .positiveText("去设置").onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                returnFromSettings = true;
                activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null)));
            }
        }).negativeText("取消").onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                ImageCropActivity.this.finish();
            }
        })
                .show();
    }


    private void cropImage() {
        progressView.setVisibility(View.VISIBLE);
        cropImageView.cropAndSaveImage(compressFormat, quality, new CropCallback() {

            @Override
            public void onCropSuccess(Uri outputUri, int imageWidth, int imageHeight, int offsetX, int offsetY) {
                progressView.setVisibility(View.GONE);
                // outputPath still names this image's file, because loadImage for the next input
                // has not run yet.
                outputPaths.add(outputPath);
                if (inputPaths.isEmpty()) {
                    // Single-path mode returns outputPathKey. List mode always returns
                    // outputPathsKey; for example, a list of 3 inputs yields 3 paths.
                    if (outputPaths.size() == 1 && !fromInputList) {
                        setResultPath(outputPath);
                    } else {
                        returnResults();
                    }
                    finish();
                } else {
                    // The permission is already granted, so the next image loads directly into the
                    // reset view.
                    inputPath = inputPaths.remove(0);
                    resetCropView();
                    loadImage();
                }
            }

            @Override
            public void onCropFailure(Throwable e) {
                // A failure ends the whole batch without setResult, so the caller receives
                // RESULT_CANCELED even if earlier images were cropped.
                handleCropError(e);
                finish();
            }
        });
    }

    private void setResultPath(String path) {
        Intent intent = new Intent();
        intent.putExtra(CropIntentKeys.outputPathKey, path);
        setResult(RESULT_OK, intent);
    }

    private void returnResults() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra(CropIntentKeys.outputPathsKey, outputPaths);
        setResult(RESULT_OK, intent);
    }

    private void handleCropError(Throwable e) {
        e.printStackTrace();
        ToastUtils.showShortToast("图片裁剪出现异常");
    }

    private View.OnClickListener ratioClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isFinishing()) {
                return;
            }
            int id = v.getId();
            // Tapping the already selected ratio does nothing.
            if (selectedRatioView != null && selectedRatioView.getId() == id) {
                return;
            }

            if (selectedRatioView != null) {
                selectedRatioView.setSelected(false);
                v.setSelected(true);
            }

            // Example: the 4:3 button sets 1.33; the 3:4 button sets 0.75.
            if (id == R.id.iv_crop_4_3) {
                aspectRatio = 4.0f / 3.0f;
            } else if (id == R.id.iv_crop_1_1) {
                aspectRatio = 1.0f;
            } else if (id == R.id.iv_crop_3_4) {
                aspectRatio = 3.0f / 4.0f;
            }
            selectedRatioView = v;
            // Refitting keeps the image covering the crop frame after its shape changes.
            cropImageView.setTargetAspectRatio(aspectRatio);
            cropImageView.fitImageToCropBounds();
        }
    };

    /**
     * Stays null when the ratio menu is hidden, because the buttons are never wired.
     */
    private View selectedRatioView;

    private TransformImageListener mTransformListener = new TransformImageListener() {

        @Override
        public void onRotate(float value) {

        }

        @Override
        public void onScale(float value) {

        }

        @Override
        public void onLoadComplete() {
            // Fades the crop view in over 300 ms, undoing the zero alpha set by resetCropView
            // between batch images.
            cropView.animate().alpha(1).setDuration(300).setInterpolator(new AccelerateInterpolator());
            progressView.setVisibility(View.GONE);
        }

        @Override
        public void onLoadFailure(Exception e) {
            // Logs a tracking event labelled with the message, or "unknow" when there is no
            // exception.
            StatUtils.trackEventWithLabel("kImageCropLoadError", e != null ? e.getMessage() : "unknow");
            handleCropError(e);
            finish();
        }

    };
}
