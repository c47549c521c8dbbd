/*
 * Hosts a sticker chooser fragment and, depending on the "from_source" extra, either returns the
 * chosen sticker and its group to the caller or runs a longer flow. That flow is: preview the
 * sticker, open an online photo picker, download the photo if a URL comes back, and open
 * FilterShowActivity with the photo and stickers. It then moves the edited output into DCIM/Camera
 * and opens a share screen. The selectedSticker and selectedStickers fields carry the preview
 * choice across activity results until openFilterShow reads them. Storage-writing steps go through
 * StickerPermissions, which calls back downloadImage, shareSavedImage or the denial handlers. The
 * activity registers on EventBus in onCreate and unregisters in onDestroy, and any
 * StickerEventBase closes it.
 */
package com.valsaro.android.image.sticker.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.minebex.android.hbrouter.HBRouter;
import com.minebex.android.hbrouter.annotations.Router;
import com.valsaro.android.action.ActionSender;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.image.R;
import com.valsaro.android.image.filtershow.activity.FilterShowActivity;
import com.valsaro.android.image.sticker.StickerPreviewDialog;
import com.valsaro.android.image.sticker.event.StickerEventBase;
import com.valsaro.android.image.sticker.fragment.StickerChooseFragment;
import com.valsaro.android.image.sticker.model.Sticker;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.FileUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@AnalysePage(pageName = "贴纸中心", trackView = true)
@Router(bundleName = "ImageSdk", value = { "yb/time/sticker_home" }, isPublic = false)
public class StickerHomeActivity extends SwipeBackActivity {

    // Mode read from the intent in onCreate: 1 runs the preview, edit and share flow, while 0 and
    // 2 return the selection as a result; any other value adds no fragment. It is also checked on
    // the 1001 result.
    private int fromSource = 0;

    // 贴纸中心特有的数据
    private Sticker selectedSticker;
    // Set only when the user confirms in the preview dialog and null until then; both fields are
    // read later by openFilterShow, so they must outlive the photo picker round trip.
    private List<Sticker> selectedStickers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sticker_activity_sticker_plaza);

        Bundle bundle = getIntent().getExtras();
        // The third argument, 1, is passed to HBRouter.getInt along with the bundle and key.
        fromSource = HBRouter.getInt(bundle, "from_source", 1);
        StickerChooseFragment fragment = null;
        if (fromSource == 1) {
            fragment = StickerChooseFragment.newInstance(fromSource);
            fragment.setSelectListener(new StickerChooseFragment.OnStickerSelectedListener() {
                @Override
                public void onStickerSelected(StickerChooseFragment fragment, Sticker firstChosenSticker, List<Sticker> contactedStickers) {
                    // In mode 1, a selection first shows a preview; nothing leaves this screen
                    // until the dialog's use callback fires.
                    StickerPreviewDialog previewDialog = new StickerPreviewDialog(StickerHomeActivity.this, firstChosenSticker, contactedStickers);
                    previewDialog.setListener(new StickerPreviewDialog.OnUseStickerListener() {
                        @Override
                        public void onUseSticker(Sticker firstChosenSticker, List<Sticker> contactedStickers) {
                            // 记录选定的贴纸
                            selectedSticker = firstChosenSticker;
                            // Kept in fields because the photo chosen next arrives asynchronously
                            // in onActivityResult, and the editor needs these stickers at that
                            // point.
                            selectedStickers = contactedStickers;
                            openOnlinePhotoPicker();
                        }
                    });
                    previewDialog.show();
                }
            });
        } else if (fromSource == 2 || fromSource == 0) {
            fragment = StickerChooseFragment.newInstance(fromSource);
            fragment.setSelectListener(new StickerChooseFragment.OnStickerSelectedListener() {
                @Override
                public void onStickerSelected(StickerChooseFragment fragment, Sticker firstChosenSticker, List<Sticker> contactedStickers) {
                    Intent intent = new Intent();
                    intent.putExtra("sticker", firstChosenSticker);
                    // The cast lets the list go through putExtra as a Serializable; it throws
                    // ClassCastException if the fragment hands over a List that is not an
                    // ArrayList.
                    intent.putExtra("sticker_group", (ArrayList) contactedStickers);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }

        // Commits with state loss allowed, so no IllegalStateException is thrown if the state has
        // already been saved.
        if (fragment != null && !fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_sticker_center_container, fragment, "StickerChooseFragment").commitAllowingStateLoss();
        }

        // Registration lets onEventMainThread close this screen; it is paired with the unregister
        // in onDestroy.
        EventBus.getDefault().register(StickerHomeActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled picker, fall through and are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == 201) {
                // A missing "select_baby_id" extra reads as 0; pickBabyPhoto then opens the picker
                // with request code 202, which leads to the next branch.
                long mSelectedBabyBid = data.getLongExtra("select_baby_id", 0);
                pickBabyPhoto(mSelectedBabyBid);
                return;
            } else if (requestCode == 202) {
                // Only the first returned path is used. A value starting with "http" is a remote
                // image and is downloaded behind a storage permission check; a local path such as
                // /sdcard/a.jpg goes straight to the editor.
                ArrayList<String> photoPaths = data.getStringArrayListExtra("com.valsaro.android.OutputPaths");
                if (photoPaths.size() > 0) {
                    String path = photoPaths.get(0);
                    if (path.startsWith("http")) { // 返回是图片链接，而不是本地路径
                        // This dialog is dismissed in downloadImage's deliverResult, on both
                        // success and failure.
                        showLoadingDialog("下载图片中，请稍候");
                        StickerPermissions.downloadWithPermissionCheck(this, path);
                    } else {
                        openFilterShow(photoPaths.get(0));
                    }
                }
                return;
            } else if (requestCode == 1001) {
                // 1001 is the editor's request code from openFilterShow; the edited output is
                // saved and shared only in mode 1.
                boolean isFromOnline = (fromSource == 1);
                // 保存图片到相册，分享
                if (isFromOnline && data != null) {
                    ArrayList<String> outputPaths = data.getStringArrayListExtra("com.valsaro.android.OutputPaths");
                    if (!CollectionUtils.isEmpty(outputPaths)) {
                        StickerPermissions.shareWithPermissionCheck(this, outputPaths.get(0));
                    }
                }
                return;
            }
        }

    }

    // Called by StickerPermissions once write permission is held. doInBackground loads the URL
    // through ImageLoader; only a BitmapDrawable result is written as choose_sticker.png in the
    // external cache, so each download replaces the last. The path, or null on failure, returns to
    // the main thread in onPostExecute.
    public void downloadImage(final String url) {
        AndroidUtils.executeAsync(new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return loadInBackground();
            }

            @Override
            protected void onPostExecute(String result) {
                deliverResult(result);
            }

            protected String loadInBackground(Void... params) {
                Object image = ImageLoader.with(StickerHomeActivity.this).load(url).build().get();
                if (image instanceof BitmapDrawable) {
                    final BitmapDrawable bitmapDrawable = (BitmapDrawable) image;
                    String picFile = "choose_sticker.png";
                    // The fixed file name means a later download overwrites the file even if the
                    // editor still uses the old one.
                    File destFile = new File(mContext.getExternalCacheDir(), picFile);
                    if (saveBitmap(bitmapDrawable.getBitmap(), destFile)) {
                        return destFile.getAbsolutePath(); // 返回保存图片的本地路径
                    }
                }
                return null;
            }

            protected void deliverResult(final String result) {
                // If the activity is finishing, the loading dialog is left alone and neither the
                // toast nor the editor is shown.
                if (!isFinishing()) {
                    dismissLoadingDialog();
                    if (TextUtils.isEmpty(result)) {
                        ToastUtils.showShortToast("图片下载失败");
                        return;
                    }
                    openFilterShow(result);
                }
            }
        }, new Void[0]);
    }

    // Returns the result of Bitmap.compress. It returns false for a null bitmap or file, a file
    // with no parent, or any exception while writing. For PNG the quality value 98 has no effect,
    // because PNG is lossless.
    private boolean saveBitmap(Bitmap bitmap, File destFile) {
        boolean succ = false;
        if (bitmap == null || destFile == null) {
            return succ;
        }
        // An existing file is deleted first, so a failed write leaves no stale image behind at
        // this path.
        if (destFile.exists()) {
            destFile.delete();
        }
        if (destFile.getParentFile() != null) {
            if (!destFile.getParentFile().exists()) {
                destFile.getParentFile().mkdirs();
            }
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(destFile);
                succ = bitmap.compress(Bitmap.CompressFormat.PNG, 98, fos);
                fos.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing in finally releases the stream even when compress or flush throws.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return succ;
    }

    // Called by StickerPermissions once write permission is held. The background step moves the
    // edited file into DCIM/Camera under its own name with renameTo, which also removes it from
    // its old location. The main thread then scans it and opens the share screen. A missing source
    // or a failed rename yields null and a toast instead.
    public void shareSavedImage(final String path) {
        AndroidUtils.executeAsync(new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return loadInBackground();
            }

            @Override
            protected void onPostExecute(String result) {
                deliverResult(result);
            }

            protected String loadInBackground(Void... params) {
                File src = new File(path);
                String desPath = null;
                if (src.exists()) {
                    File desDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath(), "Camera");
                    File des = new File(desDir, src.getName());
                    if (src.renameTo(des)) { // 保存到相册文件夹
                        desPath = des.getAbsolutePath();
                    }
                }
                return desPath;
            }

            protected void deliverResult(String result) {
                // The task can finish after the activity is gone, so it stops here rather than
                // starting an activity from a destroyed one.
                if (AndroidUtils.isActivityDestroyed(StickerHomeActivity.this)) {
                    return;
                }
                if (!TextUtils.isEmpty(result)) {
                    // Scanning first makes the moved file visible to the media gallery before
                    // sharing starts.
                    FileUtils.scanMediaFile(StickerHomeActivity.this, result);
                    Intent intent = new Intent("com.valsaro.android.share");
                    intent.putExtra("share_type", 1);
                    intent.putExtra("share_local_file_path", result);
                    intent.putExtra("biz_type", 12);
                    startActivity(intent);
                } else {
                    ToastUtils.showShortToast("图片保存失败，请尝试重新打开页面");
                }
            }
        }, new Void[0]);
    }

    // Wraps the single path in a list, as the "InputPaths" extra expects, and attaches the stored
    // sticker choice, which may be null. Request code 1001 routes the editor's result back to
    // onActivityResult.
    private void openFilterShow(String path) {
        Intent intent = new Intent(this, FilterShowActivity.class);
        ArrayList<String> list = new ArrayList<>(1);
        list.add(path);
        intent.putExtra("com.valsaro.android.InputPaths", list);
        intent.putExtra("sticker", selectedSticker);
        intent.putExtra("sticker_group", (ArrayList) selectedStickers);

        startActivityForResult(intent, 1001);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StickerEventBase event) {
        // The isFinishing check keeps repeated events from calling finish again.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(StickerHomeActivity.this);
    }

    /**
     * 弹出网络图片选择页
     */
    private void openOnlinePhotoPicker() {
        // The "max_count" value of 1 limits the picker to a single photo, matching the single-path
        // handling in onActivityResult.
        ActionSender.send("action://time_pick_online_photo?max_count=" + 1);
    }

    /**
     * 弹出所选宝宝的照片选择页
     */
    private void pickBabyPhoto(long babyBid) {
        try {
            // Asks for one photo of the given baby. Request code 202 sends the chosen paths to the
            // branch that opens the editor. If no activity handles the action, the exception is
            // swallowed and nothing happens.
            Intent camera = new Intent("com.valsaro.android.pick_online_photo");
            camera.putExtra("com.valsaro.android.multiSelect", true);
            camera.putExtra("com.valsaro.android.maxCount", 1);
            camera.putExtra("com.valsaro.android.title", "选择宝宝照片");
            camera.putExtra("com.valsaro.android.bid", babyBid);
            camera.putExtra("type", 1);
            startActivityForResult(camera, 202);
        } catch (ActivityNotFoundException ex) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets StickerPermissions resume or drop the request it stored before asking.
        StickerPermissions.onPermissionResult(this, requestCode, grantResults);
    }

    /**
     * 查看相册权限管理
     */
    void onStoragePermissionDenied() {
        // Both denial outcomes show the same settings dialog with isFinish false, so the sticker
        // screen stays open.
        showPermissionSettingsDialog(this, R.string.string_permission_storage, false);
    }

    void onStoragePermissionNeverAskAgain() {
        showPermissionSettingsDialog(this, R.string.string_permission_storage, false);
    }

    /**
     * 跳转至系统的权限管理
     */
    public static void showPermissionSettingsDialog(final Activity activity, int messageContentId, final boolean isFinish) {
        // Skipped for a destroyed activity, since a dialog cannot be shown on one. The dialog is
        // not cancelable, so the user must choose a button.
        if (AndroidUtils.isActivityDestroyed(activity)) {
            return;
        }
        new MaterialDialog.Builder(activity)
                .title("权限申请")
                .content(messageContentId)
                .positiveText("去设置")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Opens this app's details page in settings, where the user can grant the
                        // permission by hand.
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                })
                .negativeText("取消")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // When isFinish is true, cancelling also closes the calling activity.
                        if (isFinish) {
                            activity.finish();
                        }
                    }
                })
                .cancelable(false)
                .show();
    }
}
