/*
 * Shows a chosen image (a remote URL or a local file) in an overlay crop view, with a horizontal
 * row of avatar items whose paths drive that overlay. loadAvatars reads the items and decodes the
 * image on a background task, then fills the view and the adapter on the main thread. The generate
 * button goes through AvatarHelper.generateWithPermissionCheck, and permission results are
 * forwarded back to AvatarHelper. Generating saves the cropped bitmap as a PNG in the external
 * cache and opens DynamicEmotionMakeActivity with the template id. Picking another picture through
 * the album (request 301) reruns loadAvatars, and an OK result from the make screen (request 1001)
 * closes this screen.
 */
package com.obterel.yuerbao.time.dynamic.avatar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.time.album.activity.TimeAlbumDetailsActivity;
import com.obterel.yuerbao.time.dynamic.emotion.activity.DynamicEmotionMakeActivity;
import com.obterel.yuerbao.tool.R;
import com.valsaro.android.analyse.annotations.PageTitle;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.utils.AppContextHolder;
import com.valsaro.android.utils.IoUtils;
import com.valsaro.android.utils.ListUtils;
import com.valsaro.android.utils.PreferenceUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.imageloader.ImageLoaderBuilder;
import com.valsaro.minebex.imageloader.ImageSuffix;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.util.List;

@PageTitle("面部优化")
@Router(bundleName = "Tool", value = {"yb/tool/emotion_crop"})
public class AvatarCutActivity extends BaseActivity {

    // Taken from the launching intent (0 if absent) and passed unchanged to the make screen.
    private int templateId;
    // A value starting with "http" is loaded as a remote URL, and anything else as a file path; it
    // is replaced when the album returns a picture.
    private String avatarPath;
    private AvatarAdapter adapter;
    // Written on the background thread and read in onPostExecute; it stays null if the first parse
    // fails, and it keeps the previous list if a reload fails.
    private List<AvatarItem> avatarItems;
    private AvatarCutOverlayView cutView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_activity_avatar_cut);
        setCenterTitle("面部优化");
        avatarPath = getIntent().getStringExtra("avatar_path");
        templateId = getIntent().getIntExtra("template_id", 0);
        // Without a source image nothing can be cropped, so the screen closes before any view is
        // set up.
        if (TextUtils.isEmpty(avatarPath)) {
            ToastUtils.showToast("选择的图片不合法");
            finish();
            return;
        }
        cutView = (AvatarCutOverlayView) findViewById(R.id.cut_view);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // spread five 49dp items evenly across the screen width
                int offset = (AppContextHolder.getScreenWidth(mContext) - AppContextHolder.dpToPx(49.0F) * 5) / 10;
                // The same offset goes on both sides, so five items share the leftover width; for
                // example a 1080px screen with 49dp = 147px gives (1080 - 735) / 10 = 34px per
                // side, and the offset turns negative on screens narrower than five items.
                outRect.set(offset, 0, offset, 0);
            }
        });
        adapter = new AvatarAdapter(mContext);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The highlight and the overlay path change together, so the crop preview shows
                // the tapped item.
                adapter.setSelected(position);
                cutView.setmAvatarPath(adapter.getItem(position).path);
            }
        });
        recyclerView.setAdapter(adapter);
        findViewById(R.id.tv_create_avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analyse("一键生成按钮");
                AvatarHelper.generateWithPermissionCheck(AvatarCutActivity.this);
            }
        });
        findViewById(R.id.tv_select_avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TimeAlbumDetailsActivity.class);
                intent.putExtra("com.valsaro.android.multiSelect", true);
                intent.putExtra("com.valsaro.android.maxCount", 1);
                intent.putExtra("com.valsaro.android.title", "选择一张图片制作表情");
                intent.putExtra("type", 1);
                intent.putExtra("com.valsaro.android.emotion", true);
                // Limited to one picture; the chosen path comes back in onActivityResult under
                // request code 301.
                startActivityForResult(intent, 301);
            }
        });
        loadAvatars();
    }

    // Runs on first creation and again after each album pick, so both the item list and the bitmap
    // are fetched again every time.
    private void loadAvatars() {
        AsyncTask<Void, Void, Bitmap> t = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                showLoadingDialog("正在加载数据");
            }

            @Override
            public Bitmap doInBackground(Void... params) {
                try {
                    // A ParseException is only logged; the empty-list check in onPostExecute then
                    // treats the load as failed.
                    avatarItems = AvatarRepository.loadAvatarItems();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Uri uri;
                // Remote URLs get ImageSuffix.CROP_SOURCE appended, while local paths are wrapped
                // as file URIs.
                if (avatarPath.startsWith("http")) {
                    uri = Uri.parse(avatarPath + ImageSuffix.CROP_SOURCE);
                } else {
                    uri = Uri.fromFile(new File(avatarPath));
                }
                // The image is requested at 1.5 times the screen width in both dimensions, e.g.
                // 1080 * 1.5 = 1620, truncated to int.
                int size = (int) (AppContextHolder.getScreenWidth(mContext) * 1.5);
                Object drawable = ImageLoaderBuilder.with(mContext).load(uri).resize(size, size).loadSync();
                // one retry when the first synchronous load returns nothing
                if (drawable == null) {
                    drawable = ImageLoaderBuilder.with(mContext).load(uri).resize(size, size).loadSync();
                }
                Bitmap bitmap = null;
                // A null result or any drawable other than a BitmapDrawable leaves the bitmap
                // null, which onPostExecute reports as a load failure.
                if (drawable instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable) drawable).getBitmap();
                }
                return bitmap;
            }

            @Override
            public void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // The activity may have finished while the task ran, so the views are not touched
                // in that case.
                if (isFinishing()) {
                    return;
                }
                dismissLoadingDialog();
                if (isFinishing()) {
                    return;
                }
                // Either part failing closes the screen, even on a reload after an album pick.
                if (bitmap == null || ListUtils.isEmpty(avatarItems)) {
                    ToastUtils.showToast("图片加载失败,请重试");
                    finish();
                    return;
                }
                cutView.setBitmap(bitmap);
                adapter.setItems(avatarItems);
                // The overlay starts on the first item's path, but the adapter selection is not
                // set here.
                cutView.setmAvatarPath(avatarItems.get(0).path);
                // The flag is cleared before the dialog is shown, so the guide appears only once.
                if (PreferenceUtils.getBoolean(mContext, "need_show_emotion_guide_2", true)) {
                    PreferenceUtils.putBoolean(mContext, "need_show_emotion_guide_2", false);
                    EmotionGuideDialog dialog = EmotionGuideDialog.newInstance(R.drawable.emotion_guide_2);
                    dialog.show(getSupportFragmentManager(), "EmotionGuideDialog");
                }
            }
        };
        AppContextHolder.executeTask(t, new Void[0]);
    }


    // Returns true only when the parent directory is known and compress reports success; a file
    // without a parent, or any exception, gives false.
    private boolean saveBitmap(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) {
            return false;
        }
        // An existing file is removed first, so a failed write cannot leave an older image in
        // place.
        if (file.exists()) {
            file.delete();
        }
        if (file.getParentFile() != null) {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                // PNG is lossless, so the quality value of 98 has no effect on the output.
                boolean isSuccess = bitmap.compress(Bitmap.CompressFormat.PNG, 98, fos);
                fos.flush();
                fos.close();
                return isSuccess;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Also closes the stream when an exception skips the close in the try block.
                IoUtils.closeQuietly(fos);
            }
        }
        return false;
    }

    private void generateAvatar() {
        // The crop region comes from the overlay view's current state; null aborts before any
        // background work starts.
        final Bitmap croppedBitmap = cutView.getCroppedBitmap();
        if (croppedBitmap == null) {
            ToastUtils.showToast("error");
            return;
        }
        showLoadingDialog("正在处理中……");
        AppContextHolder.executeTask(new AsyncTask<Void, Void, String>() {
            @Override
            public String doInBackground(Void... params) {
                String path = null;
                // A fixed name in the external cache, so each generation overwrites the previous
                // output.
                File file = new File(mContext.getExternalCacheDir(), "avatar_cut.png");
                if (saveBitmap(croppedBitmap, file)) {
                    path = file.getAbsolutePath();
                }
                return path;
            }

            @Override
            public void onPostExecute(String path) {
                // Runs on the main thread, so the dialog can be dismissed and the next screen
                // started from here.
                onAvatarSaved(path);
            }

            private void onAvatarSaved(String path) {
                dismissLoadingDialog();
                // A null path means saveBitmap failed, so the make screen is never opened with a
                // missing file.
                if (TextUtils.isEmpty(path)) {
                    ToastUtils.showToast("error");
                    return;
                }
                Intent i = new Intent(AvatarCutActivity.this, DynamicEmotionMakeActivity.class);
                i.putExtra("avatar_path", path);
                i.putExtra("template_id", templateId);
                // Request code 1001 makes onActivityResult close this screen once the make screen
                // returns OK.
                startActivityForResult(i, 1001);
            }
        }, new Void[0]);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results from either screen are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1001) {
                finish();
            } else if (requestCode == 301) {
                // Only the first returned path is used, and an empty list leaves the current image
                // in place.
                List<String> paths = data.getStringArrayListExtra("com.valsaro.android.OutputPaths");
                if (!ListUtils.isEmpty(paths)) {
                    avatarPath = paths.get(0);
                    loadAvatars();
                }
            }
        }
    }

    // Runs the generation directly with no permission check of its own.
    public void onGenerateClicked() {
        generateAvatar();
    }

    // Both permission callbacks show the same settings dialog with the storage message.
    void requestStoragePermission() {
        showPermissionDialog(this, R.string.string_permission_storage);
    }

    void retryStoragePermission() {
        showPermissionDialog(this, R.string.string_permission_storage);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[]
            grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the request code and grant results to AvatarHelper, which decides what to call
        // next.
        AvatarHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    // The dialog cannot be dismissed by tapping outside it; "取消" only closes it, and "去设置" leaves
    // the app for the settings screen.
    private void showPermissionDialog(final Activity activity, int stringRes) {
        if (activity == null) {
            return;
        }
        new AlertDialog.Builder(activity, com.valsaro.android.videosdk.R.style.PermissionsDialog).setTitle("权限申请")
                .setCancelable(false)
                .setMessage(stringRes).setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This opens this app's details page in settings, not the system's application
                // list.
                activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null)));
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

}
