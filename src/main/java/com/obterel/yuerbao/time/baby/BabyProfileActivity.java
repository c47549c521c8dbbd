/*
 * Shows a born baby's profile (avatar, background, nickname, gender, birthday) and saves any edits
 * when the user presses back. It starts by loading the baby through BabyInfoRequest; until that
 * succeeds, the EmptyView covers the page and back simply closes it. A new avatar or background
 * goes through three activities in turn: camera or picker, then crop, then an upload whose short
 * URL is kept for the save. The edited values live in fields, and onBackPressed compares them with
 * the loaded BabyInfo to decide whether to call BabyManager.updateBaby. The pending camera file
 * and image target are kept in the saved instance state, so a result that arrives after the
 * activity is recreated still reaches the right image.
 */
package com.obterel.yuerbao.time.baby;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.babymanager.model.BabyInfo;
import com.obterel.yuerbao.babymanager.model.BabyResult;
import com.obterel.yuerbao.babymanager.request.BabyInfoRequest;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.utils.CameraIntentHelper;
import com.obterel.yuerbao.utils.PermissionDialogHelper;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.upload.UploadManager;
import com.valsaro.android.upload.listener.UploadListener;
import com.valsaro.android.upload.model.UploadResult;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.EmptyView;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import permissions.dispatcher.PermissionRequest;

/**
 * 已出生宝宝的资料页：头像、背景图、小名、性别和生日，返回时有改动就保存。
 * 头像和背景可拍照或从相册选，裁剪后上传。
 */
@AnalysePage(pageName = "宝宝资料修改")
@Router(bundleName = "Tool", value = {"yb/tool/baby_info"}, login = true)
public class BabyProfileActivity extends SwipeBackActivity implements View.OnClickListener {

    // Which image the current pick, crop and upload are for; kept in imageTarget.
    private static final int TARGET_AVATAR = 1;
    private static final int TARGET_BACKGROUND = 2;

    // Request codes that onActivityResult uses to tell the camera, picker and crop results apart.
    private final int requestCodeCamera = 1001;
    private final int requestCodePick = 1002;
    private final int requestCodeCrop = 1003;

    private ImageView backgroundImage;
    private ImageView avatarImage;
    private EditText nickEdit;
    private TextView genderText;
    private TextView birthdayText;
    private EmptyView emptyView;

    // Resolved in onCreate; every load and the save use this id.
    private long babyId;
    // Stays null until a successful load; onBackPressed compares the edits against it.
    private BabyInfo babyInfo;
    // The photo file the camera writes to; it is saved and restored across recreation so the crop
    // can still find it.
    private File cameraOutputFile;
    private int imageTarget;
    // Short URLs of newly uploaded images; non-empty means changed.
    private String avatarPath;
    private String backgroundPath;
    // 1 means boy and 2 means girl; any other value is shown as unset.
    private int gender;
    // Seconds since the epoch, the unit the server uses.
    private long babyBirthday = -1;
    // Created on the first upload and reused for later ones.
    private UploadManager uploader;
    // Formats a birthday such as 2020年3月5日; the month and day have no leading zero.
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年M月d日");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_activity_baby_profile);
        setCenterTitle("宝宝资料");
        backgroundImage = (ImageView) findViewById(R.id.iv_baby_profile_background);
        avatarImage = (ImageView) findViewById(R.id.iv_baby_profile_avatar);
        nickEdit = (EditText) findViewById(R.id.et_baby_profile_nick);
        genderText = (TextView) findViewById(R.id.tv_baby_profile_gender);
        birthdayText = (TextView) findViewById(R.id.tv_baby_profile_birthday);
        emptyView = (EmptyView) findViewById(R.id.ev_baby_profile_empty);
        backgroundImage.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        genderText.setOnClickListener(this);
        birthdayText.setOnClickListener(this);

        // The id comes as a long from the app's own pages, or as a string from a route.
        babyId = getIntent().getLongExtra("baby_id", 0);
        if (babyId == 0) {
            babyId = AndroidUtils.parseLong(getIntent().getStringExtra("baby_id"));
        }
        if (babyId == 0) {
            babyId = BabyManager.getInstance().getCurrentBaby().babyId;
        }
        // Restoring these lets onActivityResult crop the camera photo and pick the right aspect
        // ratio after the activity was recreated while the camera was open.
        if (savedInstanceState != null) {
            String filePath = savedInstanceState.getString("camera_output_file_path");
            if (!TextUtils.isEmpty(filePath)) {
                cameraOutputFile = new File(filePath);
            }
            imageTarget = savedInstanceState.getInt("image_target");
        }
        loadBabyInfo();
    }

    // Called from onCreate and again from the error view's retry. Only a successful result fills
    // the fields and hides the EmptyView.
    private void loadBabyInfo() {
        emptyView.showLoading();
        BabyInfoRequest request = new BabyInfoRequest(babyId);
        request.setCallback(new ResultCallback<BabyInfo>() {
                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onSuccess(BabyInfo result) {
                        // The response can arrive after the user has left, and the views must not
                        // be touched then.
                        if (AndroidUtils.isActivityDestroyed(BabyProfileActivity.this)) {
                            return;
                        }
                        if (result.isSuccess()) {
                            babyInfo = result;
                            emptyView.setVisibility(View.GONE);
                            nickEdit.setText(result.mNickName);
                            // The loaded gender and birthday become the baseline that
                            // onBackPressed compares against.
                            gender = result.baby_gender;
                            babyBirthday = result.birthday;
                            bindGenderAndBirthday();
                            ImageLoader.with(BabyProfileActivity.this).load(result.avatarUrl).centerCrop().into(avatarImage);
                            ImageLoader.with(BabyProfileActivity.this).load(result.backgroundUrl).centerCrop().into(backgroundImage);
                        } else {
                            // A failed result keeps the EmptyView up and leaves babyInfo null, so
                            // back simply closes the page.
                            emptyView.showEmptyText(ToolResources.StringRes.load_empty, -1);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        emptyView.showError(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadBabyInfo();
                            }
                        });
                    }
                });
        addRequestToQueue(request);
    }

    // Updates both labels from the fields. The birthday is in seconds, so it is multiplied by 1000
    // to get milliseconds for Date; for example, 86400 becomes 86400000 ms, one day after the
    // epoch. A value of 0 or -1 shows 未设置.
    private void bindGenderAndBirthday() {
        genderText.setText(gender == 1 ? "男孩" : gender == 2 ? "女孩" : "未设置");
        birthdayText.setText(babyBirthday > 0 ? dateFormat.format(new Date(babyBirthday * 1000L)) : "未设置");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Hides the nickname keyboard before any dialog or picker opens.
        AndroidUtils.hideKeyboard(getCurrentFocus());
        if (id == R.id.iv_baby_profile_avatar) {
            showImageSourceDialog(TARGET_AVATAR);
        } else if (id == R.id.iv_baby_profile_background) {
            showImageSourceDialog(TARGET_BACKGROUND);
        } else if (id == R.id.tv_baby_profile_gender) {
            new MaterialDialog.Builder(this)
                    .items(new CharSequence[]{"男孩", "女孩"})
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                            // Item 0 (男孩) becomes 1 and item 1 (女孩) becomes 2, the codes that
                            // bindGenderAndBirthday reads.
                            gender = position + 1;
                            bindGenderAndBirthday();
                        }
                    })
                    .show();
        } else if (id == R.id.tv_baby_profile_birthday) {
            showBirthdayPicker();
        }
    }

    // Opens the picker on the stored birthday, or on today when none is set. The chosen date
    // replaces babyBirthday, which the save sends.
    private void showBirthdayPicker() {
        final Calendar calendar = Calendar.getInstance();
        if (babyBirthday > 0) {
            calendar.setTimeInMillis(babyBirthday * 1000L);
        }
        DatePickerDialog dialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                // Local midnight of the chosen day, in seconds.
                calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                babyBirthday = calendar.getTimeInMillis() / 1000;
                bindGenderAndBirthday();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle("设定宝宝生日");
        // A born baby's birthday cannot be in the future.
        dialog.setMaxDate(Calendar.getInstance());
        dialog.show(getFragmentManager(), "DatePickerDialog");
    }

    private void showImageSourceDialog(final int target) {
        // Set before the dialog appears, so the crop ratio and upload target later follow this
        // choice.
        imageTarget = target;
        new MaterialDialog.Builder(this)
                .title(target == TARGET_AVATAR ? "设置头像" : "设置背景")
                .items(new CharSequence[]{"拍照上传", "从相册选择"})
                .negativeText(ToolResources.StringRes.cancel)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        if (position == 0) {
                            // The camera goes through the permission flow first; the photo is
                            // taken only once that flow allows it.
                            BabyProfilePermissions.requestPermission(BabyProfileActivity.this);
                        } else {
                            // The gallery picker is addressed to this app's own package and asked
                            // for a single image with no camera option; its result comes back
                            // under requestCodePick.
                            Intent i = new Intent("com.valsaro.android.action.pick");
                            i.setPackage(getPackageName());
                            i.putExtra("com.valsaro.android.multiSelect", false);
                            i.putExtra("com.valsaro.android.useCamera", false);
                            startActivityForResult(i, requestCodePick);
                        }
                    }
                })
                .show();
    }

    // Names the photo IMG_ plus a yyyyMMdd_HHmmss timestamp, in the public DCIM/Camera folder. No
    // code in this class calls it; the camera item reaches it only through
    // BabyProfilePermissions.requestPermission.
    void takePhoto() {
        cameraOutputFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                .getAbsolutePath() + "/Camera",
                "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(System.currentTimeMillis()) + ".jpg");
        Intent cameraIntent = CameraIntentHelper.createCameraIntent(mContext, cameraOutputFile);
        // When the helper returns no intent, nothing is launched and the dialog just closes.
        if (cameraIntent != null) {
            startActivityForResult(cameraIntent, requestCodeCamera);
        }
    }

    // Proceed resumes the pending permission request and cancel drops it.
    void showCameraRationale(final PermissionRequest request) {
        new MaterialDialog.Builder(this)
                .content(ToolResources.StringRes.string_permission_takecamera_rationale)
                .positiveText(ToolResources.StringRes.button_allow)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        request.proceed();
                    }
                })
                .negativeText(ToolResources.StringRes.button_deny)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        request.cancel();
                    }
                })
                .show();
    }

    void onCameraPermissionDenied() {
        PermissionDialogHelper.showPermissionDialog(this, ToolResources.StringRes.string_permission_takecamera_denied);
    }

    void onCameraPermissionNeverAskAgain() {
        PermissionDialogHelper.showPermissionDialog(this, ToolResources.StringRes.string_permission_takecamera_never_ask);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the grant results to BabyProfilePermissions, which decides whether the photo can
        // be taken.
        BabyProfilePermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    // Sends the chosen image to the app's crop screen, whose result comes back under
    // requestCodeCrop.
    private void cropImage(String path) {
        Intent intent = new Intent("com.valsaro.android.action.crop");
        intent.setPackage(getPackageName());
        intent.putExtra("com.valsaro.android.InputPath", path);
        // The avatar is square; the background has the header's 375:205 shape.
        intent.putExtra("com.valsaro.android.AspectRatioX", imageTarget == TARGET_AVATAR ? 1 : 375);
        intent.putExtra("com.valsaro.android.AspectRatioY", imageTarget == TARGET_AVATAR ? 1 : 205);
        startActivityForResult(intent, requestCodeCrop);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera, picker or crop leaves everything unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Chains the steps: a camera or gallery result goes to cropping, and a crop result goes to
        // upload. An empty cropped path uploads nothing.
        if (requestCode == requestCodeCamera && cameraOutputFile != null) {
            cropImage(cameraOutputFile.getAbsolutePath());
        } else if (requestCode == requestCodePick && data != null) {
            cropImage(data.getStringExtra("com.valsaro.android.OutputPath"));
        } else if (requestCode == requestCodeCrop && data != null) {
            String croppedPath = data.getStringExtra("com.valsaro.android.OutputPath");
            if (!TextUtils.isEmpty(croppedPath)) {
                uploadImage(croppedPath, imageTarget);
            }
        }
    }

    // The target comes in as a parameter, so the result goes to the image this upload was started
    // for. Progress, start and cancel are ignored.
    private void uploadImage(final String path, final int target) {
        showLoadingDialog("正在上传");
        if (uploader == null) {
            uploader = new UploadManager();
        }
        // The upload is started on the app's background executor, not on the main thread.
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
                        // The listener callbacks switch to the UI thread before touching the
                        // dialog, the views and the fields.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoadingDialog();
                                if (target == TARGET_AVATAR) {
                                    // The short URL is what the save sends; the remote URL is only
                                    // used to show the new image at once.
                                    avatarPath = result.mShortUrl;
                                    ImageLoader.with(BabyProfileActivity.this).load(result.mRemoteUrl).centerCrop().into(avatarImage);
                                } else {
                                    backgroundPath = result.mShortUrl;
                                    ImageLoader.with(BabyProfileActivity.this).load(result.mRemoteUrl).centerCrop().into(backgroundImage);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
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

    @Override
    public void onBackPressed() {
        // The page is left without saving when the baby never loaded.
        if (babyInfo == null) {
            super.onBackPressed();
            return;
        }
        String name = nickEdit.getText().toString().trim();
        // A nickname counts as changed only when the trimmed text is non-empty and differs from
        // the loaded one, so a cleared field keeps the old name.
        boolean nameChanged = !TextUtils.isEmpty(name) && !TextUtils.equals(name, babyInfo.mNickName);
        boolean changed = !TextUtils.isEmpty(avatarPath) || !TextUtils.isEmpty(backgroundPath) || nameChanged
                || gender != babyInfo.baby_gender || babyBirthday != babyInfo.birthday;
        if (!changed) {
            super.onBackPressed();
            return;
        }
        // Only a changed name is checked for length. For example, a one-character name shows the
        // toast and the page stays open, so the user can correct it.
        if (nameChanged && (name.length() < 2 || name.length() > 16)) {
            ToastUtils.showToastById(ToolResources.StringRes.baby_nikck_below_16);
            return;
        }
        // Unchanged values go out as null (texts) or 0 (birthday).
        BabyManager.getInstance().updateBaby(babyId, backgroundPath, avatarPath, gender,
                babyBirthday != babyInfo.birthday ? babyBirthday : 0,
                nameChanged ? name : null,
                new ResultCallback<BabyResult>() {
                    @Override
                    public void onFinish() {
                        showLoadingDialog("更新中……");
                    }

                    @Override
                    public void onSuccess(BabyResult result) {
                        dismissLoadingDialog();
                        if (result != null && result.isSuccess()) {
                            finish();
                        } else {
                            ToastUtils.showShortToast("保存失败，请重试");
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        dismissLoadingDialog();
                        ToastUtils.showShortToast("保存失败，请重试");
                    }
                });
    }

    // Keeps the camera file path and image target for onCreate to restore; they are what
    // onActivityResult needs after the activity is recreated.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraOutputFile != null) {
            outState.putString("camera_output_file_path", cameraOutputFile.getAbsolutePath());
        }
        outState.putInt("image_target", imageTarget);
    }
}
