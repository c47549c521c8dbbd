/*
 * Lets the user re-crop one print photo and change its copy count, then returns the edited photo.
 * The photo object from the intent is the shared state: changeCount edits its num, a finished crop
 * upload replaces its URL and size, and returnResult sends it back. The crop and done buttons both
 * ask PhotoEditStoragePermissions for storage first. Cropping runs in four steps: a background
 * download writes a JPEG to the cache, the crop screen is launched, its output file is uploaded,
 * and the photo's fields are updated.
 */
package com.obterel.yuerbao.time.album.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.time.album.model.TimeAlbumDetailsResult;
import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.utils.PermissionDialogHelper;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.upload.UploadManager;
import com.valsaro.android.upload.listener.UploadListener;
import com.valsaro.android.upload.model.UploadResult;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import permissions.dispatcher.PermissionRequest;

/**
 * 冲印照片编辑：按冲印比例裁剪照片（下载原图、裁剪后重新上传）并调整冲印张数；张数为 0 表示不印这张。
 * scene 1 是台历照片，只能裁剪，不改张数。结果以 print_photo 带回。
 */
@Router(bundleName = "Tool", value = {"yb/time/print_photo_edit"})
@AnalysePage(pageName = "冲印照片编辑")
public class TimePrintPhotoEditActivity extends SwipeBackActivity implements View.OnClickListener {

    // Request code for the crop screen, which onActivityResult checks before reading OutputPath.
    private static final int REQUEST_CROP = 1201;

    // Edited in place rather than copied, so count, URL and size changes all travel back in the
    // same object.
    private TimeAlbumDetailsResult.AlbumPhoto photo;
    private int scene;
    // Copies held by every other photo in the order, used to enforce the total limit in
    // changeCount.
    private int otherPhotoCount;
    private int minPrintCount;
    private int maxPrintCount;
    private float aspectRatio;
    // Zero turns off the low-resolution warning, because the check in
    // onStoragePermissionGrantedForPrint requires minPixel > 0.
    private int minPixel;

    private ImageView photoView;
    private TextView countView;
    // Created on the first upload and reused by later crops on this screen.
    private UploadManager uploader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_activity_print_photo_edit);
        setCenterTitle("编辑照片");
        Intent intent = getIntent();
        photo = intent.getParcelableExtra("print_photo");
        // Without a photo every later step would dereference null, so the screen closes before any
        // view is bound.
        if (photo == null) {
            finish();
            return;
        }
        scene = intent.getIntExtra("scene", 0);
        // The total includes this photo, so the others keep (total - num) copies.
        otherPhotoCount = intent.getIntExtra("all_print_photo_count", photo.num) - photo.num;
        minPrintCount = intent.getIntExtra("min_print_count", 1);
        maxPrintCount = intent.getIntExtra("max_print_count", 99);
        // Width-to-height ratio passed to the crop screen.
        aspectRatio = intent.getFloatExtra("aspect_ratio", 1.49f);
        minPixel = intent.getIntExtra("com.valsaro.android.minPixel", 0);

        photoView = (ImageView) findViewById(R.id.iv_print_photo);
        countView = (TextView) findViewById(R.id.tv_print_photo_count);
        findViewById(R.id.tv_print_photo_crop).setOnClickListener(this);
        findViewById(R.id.tv_print_photo_done).setOnClickListener(this);
        View countLayout = findViewById(R.id.ll_print_photo_count);
        // In scene 1 the add and minus buttons still get listeners, but their row is hidden, so
        // the count cannot change.
        countLayout.setVisibility(scene == 1 ? View.GONE : View.VISIBLE);
        findViewById(R.id.iv_print_photo_add).setOnClickListener(this);
        findViewById(R.id.iv_print_photo_minus).setOnClickListener(this);
        bindPhoto();
    }

    private void bindPhoto() {
        ImageLoader.with(this).load(photo.imgUrl).fitCenter().into(photoView);
        countView.setText(Integer.toString(photo.num));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_print_photo_crop) {
            PhotoEditStoragePermissions.requestStorageForEdit(this);
        } else if (id == R.id.tv_print_photo_done) {
            PhotoEditStoragePermissions.requestStorageForPrint(this);
        } else if (id == R.id.iv_print_photo_add) {
            changeCount(1);
        } else if (id == R.id.iv_print_photo_minus) {
            changeCount(-1);
        }
    }

    /**
     * 张数不低于 0，全部照片合计不超过 maxPrintCount；减到 0 会提示这张将不冲印。
     */
    void changeCount(int delta) {
        // The check is against 0, not against minPrintCount, so a photo can be lowered to zero
        // copies.
        int num = photo.num + delta;
        if (num < 0) {
            return;
        }
        // Example: otherPhotoCount 8 and maxPrintCount 10. Going from 2 to 3 gives 11, which is
        // over the limit, so a toast appears and num stays at 2.
        if (otherPhotoCount + num > maxPrintCount) {
            ToastUtils.showShortToast("最多冲印" + maxPrintCount + "张");
            return;
        }
        // Zero is still applied after the warning toast.
        if (num == 0) {
            ToastUtils.showShortToast("张数为0时将不冲印这张照片");
        }
        photo.num = num;
        countView.setText(Integer.toString(num));
    }

    /**
     * 下载原图到本地，交给裁剪页按冲印比例裁剪。
     */
    void onStoragePermissionGrantedForEdit() {
        showLoadingDialog("正在加载图片");
        AndroidUtils.executeAsync(new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // Runs inside doInBackground, so the blocking get stays off the main thread. Any
                // result that is not a BitmapDrawable ends as a failure toast.
                Object drawable = ImageLoader.with(AndroidUtils.getAppContext()).load(photo.imgUrl).original().get();
                if (!(drawable instanceof BitmapDrawable)) {
                    return null;
                }
                // The timestamp gives each crop attempt its own file in the external cache.
                File file = new File(getExternalCacheDir(), "print_" + System.currentTimeMillis() + ".jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    ((BitmapDrawable) drawable).getBitmap().compress(Bitmap.CompressFormat.JPEG, 95, out);
                    return file.getAbsolutePath();
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String path) {
                // If the activity is gone, the method returns before touching the dialog or
                // starting the crop screen.
                if (AndroidUtils.isActivityDestroyed(TimePrintPhotoEditActivity.this)) {
                    return;
                }
                dismissLoadingDialog();
                if (TextUtils.isEmpty(path)) {
                    ToastUtils.showShortToast("图片加载失败");
                    return;
                }
                // Setting the package limits the crop action to activities in this app.
                Intent intent = new Intent("com.valsaro.android.action.crop");
                intent.setPackage(getPackageName());
                intent.putExtra("com.valsaro.android.InputPath", path);
                // The ratio is sent as two integers over a base of 100. Example: 1.49 becomes
                // X=149 and Y=100.
                intent.putExtra("com.valsaro.android.AspectRatioX", Math.round(aspectRatio * 100));
                intent.putExtra("com.valsaro.android.AspectRatioY", 100);
                startActivityForResult(intent, REQUEST_CROP);
            }
        }, new Void[0]);
    }

    /**
     * 确认：台历照片检查像素是否够印，然后带回结果。
     */
    void onStoragePermissionGrantedForPrint() {
        // The warning applies only in scene 1, when minPixel is set and the width is known, and it
        // tests the shorter side. Example: minPixel 1200 and a 1600x1000 photo gives 1000 < 1200,
        // so the dialog appears. Choosing cancel leaves the user on this screen.
        if (scene == 1 && minPixel > 0 && photo.width > 0 && Math.min(photo.width, photo.height) < minPixel) {
            new MaterialDialog.Builder(this)
                    .content("照片像素较低，打印出来可能不清晰，确定使用吗？")
                    .positiveText("确定")
                    .negativeText("取消")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            returnResult();
                        }
                    })
                    .show();
        } else {
            returnResult();
        }
    }

    // Sends whatever state the photo holds at this moment, including a zero count.
    private void returnResult() {
        Intent data = new Intent();
        data.putExtra("print_photo", photo);
        setResult(RESULT_OK, data);
        finish();
    }

    // Positive continues the pending permission request and negative cancels it.
    void showStoragePermissionRationale(final PermissionRequest request) {
        new MaterialDialog.Builder(this)
                .content("编辑照片需要存储权限")
                .positiveText("允许")
                .negativeText("拒绝")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        request.proceed();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        request.cancel();
                    }
                })
                .show();
    }

    void onStoragePermissionNeverAskAgain() {
        // Used when the user has blocked the prompt, so the dialog directs them to grant storage
        // outside the app.
        PermissionDialogHelper.showPermissionDialog(this, R.string.string_permission_storage);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code and grant results are passed on so the helper can decide which granted
        // callback to run.
        PhotoEditStoragePermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled crop or a missing result leaves the photo unchanged, and no loading dialog
        // is shown.
        if (requestCode == REQUEST_CROP && resultCode == RESULT_OK && data != null) {
            String croppedPath = data.getStringExtra("com.valsaro.android.OutputPath");
            if (!TextUtils.isEmpty(croppedPath)) {
                uploadCropped(croppedPath);
            }
        }
    }

    /**
     * 裁剪后的图片上传成功后替换照片地址和尺寸。
     */
    private void uploadCropped(final String path) {
        showLoadingDialog("正在上传");
        // Reusing one manager means crops done on this screen share it.
        if (uploader == null) {
            uploader = new UploadManager();
        }
        // The upload is started off the main thread. The listener's UI work is posted back with
        // runOnUiThread.
        AndroidUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                uploader.upload("bbtime", path, new UploadListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(float progress) {
                    }

                    @Override
                    public void onSuccess(final UploadResult result) {
                        // inJustDecodeBounds reads only the cropped file's dimensions, without
                        // loading its pixels.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, options);
                        final int width = options.outWidth;
                        final int height = options.outHeight;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Unlike onError, success checks that the activity is still alive
                                // before changing the photo or the views.
                                if (AndroidUtils.isActivityDestroyed(TimePrintPhotoEditActivity.this)) {
                                    return;
                                }
                                dismissLoadingDialog();
                                // The new width and height replace the old ones, so the scene 1
                                // pixel check later uses the cropped size. bindPhoto then reloads
                                // the image from the new URL.
                                photo.imgUrl = result.mRemoteUrl;
                                photo.width = width;
                                photo.height = height;
                                bindPhoto();
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On failure the photo keeps its previous URL and size, so the
                                // user can try the crop again.
                                dismissLoadingDialog();
                                ToastUtils.showShortToast("上传失败");
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });
    }
}
