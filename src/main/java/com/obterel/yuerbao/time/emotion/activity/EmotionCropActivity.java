/*
 * Lets the user fit a chosen photo onto one of the built-in avatar cut templates before the
 * emotion is made. loadCropImage loads the template list and decodes the photo off the main
 * thread. It then fills the horizontal template strip and gives EmotionCropDisplayView the bitmap,
 * the first template and the face data, and tapping another template swaps it in the view. The
 * generate button goes through EmotionCropPermissions to saveCroppedAvatar, which writes the crop
 * to external cache and opens DynamicEmotionMakeActivity. Picking another photo replaces
 * avatarPath and faceInfo and reloads, and an OK result from the maker closes this screen.
 */
package com.obterel.yuerbao.time.emotion.activity;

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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.time.album.activity.TimeAlbumDetailsActivity;
import com.obterel.yuerbao.time.emotion.EmotionCropGuideDialog;
import com.obterel.yuerbao.time.emotion.adapter.EmotionAvatarAdapter;
import com.obterel.yuerbao.time.emotion.model.EmotionAvatar;
import com.obterel.yuerbao.time.emotion.utils.EmotionUtils;
import com.obterel.yuerbao.time.emotion.widget.EmotionCropDisplayView;
import com.obterel.yuerbao.time.smartalbum.model.PicTemplateItem;
import com.obterel.yuerbao.tool.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.BitmapUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.PreferenceUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.imageloader.ImageUrlConstants;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

@AnalysePage(pageName = "面部优化")
@Router(value = {"yb/tool/emotion_crop"}, bundleName = "Tool")
public class EmotionCropActivity extends SwipeBackActivity {
    private EmotionAvatarAdapter templateAdapter;
    private EmotionCropDisplayView cropView;

    // 选择的图片路径
    private String avatarPath;
    // 模板 id
    private int templateId;
    private PicTemplateItem.FaceInfo faceInfo;
    // 默认的 cut 模板
    private List<EmotionAvatar> templates;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_activity_avatar_cut);
        setCenterTitle("面部优化");

        // All three come from the launching intent; templateId defaults to 0 and is only passed on
        // to the maker.
        avatarPath = getIntent().getStringExtra("avatar_path");
        templateId = getIntent().getIntExtra("template_id", 0);
        faceInfo = getIntent().getParcelableExtra("face_info");

        // Without a path there is nothing to load, so the screen closes before any view is set up.
        if (TextUtils.isEmpty(avatarPath)) {
            ToastUtils.showShortToast("选择的图片不合法");
            finish();
            return;
        }

        cropView = (EmotionCropDisplayView) findViewById(R.id.cut_view);
        final RecyclerView templateRecycler = (RecyclerView) findViewById(R.id.recyclerview);
        templateRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        templateRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Splits the leftover width into ten equal gaps, one on each side of five 49dp
                // items. For example, 1080px wide at density 3 gives (1080 - 735) / 10 = 34px per
                // side.
                int spaceWidth = (AndroidUtils.getScreenWidth(mContext) - AndroidUtils.dp2px(49.0F) * 5) / 10;
                outRect.set(spaceWidth, 0, spaceWidth, 0);
            }
        });
        templateAdapter = new EmotionAvatarAdapter(mContext);
        templateAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only the template outline changes; the same face data is applied again for the
                // new outline.
                templateAdapter.setSelectedPosition(position);
                cropView.setAvatarPath(templateAdapter.getItemAt(position).avatarPath);
                cropView.setFaceInfo(faceInfo);
            }
        });
        templateRecycler.setAdapter(templateAdapter);

        findViewById(R.id.tv_create_avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analyse("一键生成按钮");
                // Saving needs storage access, so the permission helper decides whether
                // saveCroppedAvatar runs now or after the prompt.
                EmotionCropPermissions.requestStoragePermissionWithCheck(EmotionCropActivity.this);
            }
        });
        findViewById(R.id.tv_select_avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same picker setup as the preview screen; a result under 301 reloads this screen
                // with the new photo.
                Intent intent = new Intent(mContext, TimeAlbumDetailsActivity.class);
                intent.putExtra("com.valsaro.android.multiSelect", true);
                intent.putExtra("com.valsaro.android.maxCount", 1);
                intent.putExtra("com.valsaro.android.title", "选择一张图片制作表情");
                intent.putExtra("type", 1);
                intent.putExtra("faceCheck", true);
                intent.putExtra("com.valsaro.android.emotion", true);
                startActivityForResult(intent, 301);
            }
        });

        loadCropImage();
    }

    // Runs at start and again after a new photo is picked. Both the templates and the bitmap are
    // needed, and if either is missing the screen closes.
    private void loadCropImage() {
        AndroidUtils.executeAsync(new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoadingDialog("正在加载数据");
            }

            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    // A ParseException is only logged, which leaves templates as it was; on the
                    // first load that is null and fails the check in onPostExecute.
                    templates = EmotionUtils.getAvatarTemplates();
                } catch (ParseException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                Uri uri;
                // Remote paths get the loader's image suffix appended; any other path is treated
                // as a local file.
                if (avatarPath.startsWith("http")) {
                    uri = Uri.parse(avatarPath + ImageUrlConstants.IMAGE_SUFFIX);
                } else {
                    uri = Uri.fromFile(new File(avatarPath));
                }
                // Decoded as a square 1.5 times the screen width.
                int size = (int) (AndroidUtils.getScreenWidth(mContext) * 1.5);
                Object drawable = ImageLoader.with(mContext).load(uri).size(size, size).get();
                // A null result is tried once more with the same request; a drawable that is not a
                // BitmapDrawable yields null.
                if (drawable == null) {
                    drawable = ImageLoader.with(mContext).load(uri).size(size, size).get();
                }
                if (drawable instanceof BitmapDrawable) {
                    return ((BitmapDrawable) drawable).getBitmap();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // The task can outlive the screen, so no dialog or view work happens once the
                // activity is destroyed.
                if (AndroidUtils.isActivityDestroyed(EmotionCropActivity.this)) {
                    return;
                }
                dismissLoadingDialog();
                if (AndroidUtils.isActivityDestroyed(EmotionCropActivity.this)) {
                    return;
                }
                if (bitmap == null || CollectionUtils.isEmpty(templates)) {
                    ToastUtils.showShortToast("图片加载失败,请重试");
                    finish();
                } else {
                    cropView.setBitmap(bitmap);
                    // On a reload the strip already holds the templates, so they are added only on
                    // the first successful load.
                    if (templateAdapter.getItemCount() == 0) {
                        templateAdapter.addItems(templates);
                    }
                    // The display view restarts with the first template's outline.
                    cropView.setAvatarPath(templates.get(0).avatarPath);
                    cropView.setFaceInfo(faceInfo);
                    // The flag is cleared before the dialog is shown, so the guide appears only
                    // the first time this branch runs.
                    if (PreferenceUtils.getBooleanOrDefault(mContext, "need_show_emotion_guide_2", true)) {
                        PreferenceUtils.putBoolean(mContext, "need_show_emotion_guide_2", false);
                        EmotionCropGuideDialog.newInstance(R.drawable.emotion_guide_2).show(getSupportFragmentManager(),
                                "EmotionCropGuideDialog");
                    }
                }
            }
        }, new Void[0]);
    }

    private void processCroppedAvatar() {
        // The crop is taken from the display view on the main thread; only the file write runs in
        // the background.
        final Bitmap bitmap = cropView.getCroppedBitmap();
        if (bitmap == null) {
            ToastUtils.showShortToast("error");
            return;
        }
        showLoadingDialog("正在处理中……");
        AndroidUtils.executeAsync(new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // The file name is fixed, so each save overwrites the previous crop.
                File file = new File(mContext.getExternalCacheDir(), "avatar_cut.png");
                if (BitmapUtils.saveBitmap(bitmap, file)) {
                    return file.getAbsolutePath();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String processPath) {
                dismissLoadingDialog();
                if (TextUtils.isEmpty(processPath)) {
                    ToastUtils.showShortToast("error");
                } else {
                    Intent intent = new Intent(EmotionCropActivity.this, DynamicEmotionMakeActivity.class);
                    // Both the original photo and the processed crop are sent, together with this
                    // screen's template and face data.
                    intent.putExtra("avatar_path", avatarPath);
                    intent.putExtra("avatar_process_path", processPath);
                    intent.putExtra("template_id", templateId);
                    intent.putExtra("face_info", faceInfo);
                    startActivityForResult(intent, 1001);
                }
            }
        }, new Void[0]);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // An OK result from the maker under 1001 closes this screen as well.
                case 1001:
                    finish();
                    break;
                case 301:
                    ArrayList<String> paths = data.getStringArrayListExtra("com.valsaro.android.OutputPaths");
                    ArrayList<PicTemplateItem.FaceInfo> faceInfos = data.getParcelableArrayListExtra("face_infos");
                    if (CollectionUtils.isEmpty(paths) || CollectionUtils.isEmpty(faceInfos)) {
                        return;
                    }
                    // Replacing both values before the reload keeps the face data matched to the
                    // new photo.
                    faceInfo = faceInfos.get(0);
                    avatarPath = paths.get(0);
                    loadCropImage();
                    break;
            }
        }
    }

    // Entry point for EmotionCropPermissions once storage access is available.
    public void saveCroppedAvatar() {
        processCroppedAvatar();
    }

    // Rationale and denial show the same settings dialog.
    void showStoragePermissionRationale() {
        showPermissionDialog(this, R.string.string_permission_storage);
    }

    void showStoragePermissionDenied() {
        showPermissionDialog(this, R.string.string_permission_storage);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the helper can act on its own request code.
        EmotionCropPermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    private void showPermissionDialog(final Activity activity, int messageId) {
        if (activity != null) {
            // The dialog cannot be cancelled, so the user must choose; the positive button opens
            // the system application settings list, and cancel only closes the dialog.
            new AlertDialog.Builder(activity, com.valsaro.android.videosdk.R.style.PermissionsDialog)
                    .setTitle("权限申请").setCancelable(false).setMessage(messageId)
                    .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.startActivity(new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS"));
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
        }
    }
}
