/*
 * Edits one baby's pregnancy profile: it loads the baby's info from the server, lets the user
 * change the nickname, due date and page background, and sends the changes when the user goes
 * back. A new background comes from takePhoto (reached through PregnantProfilePermissions) or an
 * in-app gallery picker, then a 375:205 crop, then an upload whose short URL waits in
 * backgroundPath until the save. Picking a date sends it to the server at once so the baby-day
 * text can be refreshed. babyInfo, backgroundPath, backgroundUrl, babyName and babyBirthday are
 * shared by these callbacks and written to the instance state, so a recreated page can skip
 * reloading.
 */
package com.obterel.yuerbao.time.baby;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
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
import com.obterel.yuerbao.keyboard.util.KeyboardUtils;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.utils.CameraIntentHelper;
import com.obterel.yuerbao.utils.PermissionDialogHelper;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.upload.UploadManager;
import com.valsaro.android.upload.listener.UploadListener;
import com.valsaro.android.upload.model.UploadResult;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.TimeUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.EmptyView;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

import permissions.dispatcher.PermissionRequest;

/**
 * 宝宝资料页
 *
 */
@AnalysePage(pageName = "孕期资料修改")
@Router(bundleName = "Tool", value = {"yb/tool/edit_pregnant_info"})
public class PregnantBabyProfileActivity extends SwipeBackActivity implements View.OnClickListener {
    private ImageView backgroundImage;
    private RoundedImageView avatarImage;
    private TextView babyDayText;
    private EditText nickEdit;
    private View clearView;
    private View nickArrowView;
    private TextView birthdayText;
    private EmptyView emptyView;

    private TextView placentaWeightText;
    private TextView placentaHeightText;

    // Where the camera writes its photo. It is kept across recreation because the camera result
    // arrives later and onActivityResult crops this file.
    private File cameraOutputFile;
    // Short URL from the last upload. It is sent to the server on save, and a non-empty value
    // alone marks the page as changed.
    private String backgroundPath;
    // Remote URL from the last upload, used only for display, including after recreation.
    private String backgroundUrl;

    // Server id of the baby being edited, taken from the launch intent or else the current baby.
    private long babyId;
    // Profile as last loaded from the server. It stays null until loading succeeds and is the
    // baseline that edits are compared with.
    private BabyInfo babyInfo;
    // Kept so onDestroy can unregister the keyboard listener.
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    // Created on the first upload and reused for later ones.
    private UploadManager uploader;

    // Activity result codes for the capture, pick and crop steps, told apart in onActivityResult.
    private final int requestCodeCamera = 1001;
    private final int requestCodePick = 1002;
    private final int requestCodeCrop = 1003;

    // Formats birthdays for display; birthdays are held in seconds, so they are multiplied by 1000
    // first.
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年M月d日");
    // Selected due date in seconds since the epoch; -1 means none is known yet.
    private long babyBirthday = -1;
    // Nickname being edited, trimmed; re-read from the field on back and on save.
    private String babyName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ToolResources.LayoutRes.tool_activity_edit_pregnant_info);
        setCenterTitleColor(ToolResources.color.white);

        initViews();
        Intent i = getIntent();
        // The id may arrive under either of two extra keys. A parse result of 0 falls through to
        // the next source, ending with the current baby.
        babyId = AndroidUtils.parseLong(i.getStringExtra("baby_id"));
        if (babyId == 0) {
            babyId = AndroidUtils.parseLong(i.getStringExtra("bid"));
        }
        if (babyId == 0) {
            babyId = BabyManager.getInstance().getCurrentBaby().id;
        }
        // A fresh start fetches from the server. After recreation the saved fields are restored,
        // and a request is made only if the first load never succeeded.
        if (savedInstanceState == null) {
            loadBabyInfo();
            emptyView.showLoading();
        } else {
            restoreState(savedInstanceState);
            if (babyInfo == null) {
                loadBabyInfo();
                emptyView.showLoading();
            } else {
                emptyView.setVisibility(View.GONE);
                showRestoredInfo();
            }
        }
    }

    // Fetches the profile for babyId through the activity's request queue and fills the page from
    // it.
    private void loadBabyInfo() {
        BaseApiRequest request = new BabyInfoRequest(babyId)
                .setCallback(new ResultCallback<BabyInfo>() {
                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onSuccess(BabyInfo result) {
                        // A reply that is not a success shows the empty state and leaves babyInfo
                        // null, so going back just closes the page without saving.
                        if (result.isSuccess()) {
                            babyInfo = result;
                            emptyView.setVisibility(View.GONE);
                            // An empty nickname from the server leaves the field and babyName as
                            // they were.
                            if (!TextUtils.isEmpty(result.mNickName)) {
                                nickEdit.setText(result.mNickName);
                                babyName = result.mNickName;
                            }
                            // birthday arrives in seconds, e.g. 1000000000 becomes 1000000000000
                            // ms before it is formatted.
                            birthdayText.setText(dateFormat.format(new Date(result.birthday * 1000L)));
                            babyBirthday = result.birthday;
                            showBabyInfo(result.backgroundUrl);
                        } else {
                            emptyView.showEmptyText(ToolResources.StringRes.load_empty, -1);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // The error view's retry calls this same method again, once per tap.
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

    // Finds the views, makes the toolbar see-through over the background image and sends clicks on
    // the background, date and clear views to onClick.
    private void initViews() {
        setCenterTitle("宝宝资料");
        backgroundImage = (ImageView) findViewById(ToolResources.IdRes.iv_background);
        avatarImage = (RoundedImageView) findViewById(ToolResources.IdRes.riv_yun_qi_img);
        babyDayText = (TextView) findViewById(ToolResources.IdRes.tv_born_limit);
        View backgroundEditView = findViewById(ToolResources.IdRes.tv_baby_edit_background);
        nickEdit = (EditText) findViewById(ToolResources.IdRes.et_baby_nick);
        nickArrowView = findViewById(ToolResources.IdRes.iv_baby_nick_arrow);
        clearView = findViewById(ToolResources.IdRes.iv_clear);
        birthdayText = (TextView) findViewById(ToolResources.IdRes.tv_pick_time);

        placentaWeightText = (TextView) findViewById(ToolResources.IdRes.tv_placenta_weight);
        placentaHeightText = (TextView) findViewById(ToolResources.IdRes.tv_placenta_height);

        emptyView = (EmptyView) findViewById(ToolResources.IdRes.empty_view);
        mToolBar.getBackground().setAlpha(0);

        mToolBar.setNavigationIcon(ToolResources.Drawable2.social_ic_nav_back_white);

        backgroundEditView.setOnClickListener(this);
        clearView.setOnClickListener(this);
        birthdayText.setOnClickListener(this);

        // While the keyboard is up the nickname is left-aligned with a clear button. When it
        // hides, focus is dropped and the field returns to right-aligned with the arrow.
        layoutListener = KeyboardUtils.registerListener(this, new KeyboardUtils.KeyboardListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                nickEdit.setGravity(Gravity.LEFT);
                clearView.setVisibility(View.VISIBLE);
                nickArrowView.setVisibility(View.GONE);
            }

            @Override
            public void onKeyboardHidden() {
                nickEdit.clearFocus();
                nickEdit.setGravity(Gravity.RIGHT);
                clearView.setVisibility(View.GONE);
                nickArrowView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Without a loaded profile there is nothing to compare against, so the page simply closes.
        if (babyInfo == null) {
            super.onBackPressed();
            return;
        }

        // No change means no new upload, the same date, and a nickname that is empty or equal to
        // the loaded one. Anything else goes through saveProfile, which decides whether the page
        // closes.
        babyName = nickEdit.getText().toString().trim();
        boolean hasNoChanges = TextUtils.isEmpty(backgroundPath)
                && babyBirthday == babyInfo.birthday
                && (TextUtils.isEmpty(babyName) || TextUtils.equals(babyName, babyInfo.mNickName));
        if (hasNoChanges) {
            super.onBackPressed();
        } else {
            saveProfile();
        }
    }

    private void saveProfile() {
        babyName = nickEdit.getText().toString().trim();

        if (babyBirthday < 0) {
            ToastUtils.showShortToast("请设置宝宝预产期");
        }

        // The nickname must be 2 to 16 characters after trimming, e.g. "a" is rejected with a
        // toast and the page stays open. An empty name skips this check.
        if (!TextUtils.isEmpty(babyName)) {
            if (babyName.length() < 2 || babyName.length() > 16) {
                ToastUtils.showToastById(ToolResources.StringRes.baby_nikck_below_16);
                return;
            }
            // Removes all whitespace left inside the name, e.g. "ab cd" becomes "abcd".
            babyName = Pattern.compile("\\s*|\t|\r|\n").matcher(babyName).replaceAll("");
        }
        // Compared again because removing inner whitespace may have made the name equal to the
        // loaded one.
        boolean hasNoChanges = TextUtils.isEmpty(backgroundPath)
                && babyBirthday == babyInfo.birthday
                && TextUtils.equals(babyName, babyInfo.mNickName);
        if (hasNoChanges) {
            finish();
            return;
        }
        showLoadingDialog("更新中……");

        // The date is sent only when it changed, else 0, and the name only when it changed, else
        // null; backgroundPath is passed as it stands.
        BabyManager.getInstance().updateBaby(babyId, backgroundPath, null, 3, babyBirthday != babyInfo.birthday ? babyBirthday : 0,
                TextUtils.equals(babyName, babyInfo.mNickName) ? null : babyName,
                new ResultCallback<BabyResult>() {
                    @Override
                    public void onFinish() {
                    }

                    // The page closes only once the update is saved; otherwise it stays open with
                    // the edits.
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
                    }

                });
    }

    // Opens a date picker that allows dates up to 279 days either side of the server's current
    // time.
    private void showBirthdayPicker() {
        Calendar calendar = Calendar.getInstance();
        // The initial selection is this page's birthday, or the current baby's if not yet known,
        // in seconds. The year is raised to 2002 if it is earlier.
        calendar.setTimeInMillis((babyBirthday >= 0 ? babyBirthday : BabyManager.getInstance().getCurrentBaby().birthday) * 1000L);
        final int minYear =  calendar.get(Calendar.YEAR);
        int year = minYear >= 2002 ? minYear : 2002;
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                birthdayText.setText(getString(ToolResources.StringRes.baby_birthday, year, monthOfYear + 1, dayOfMonth));
                // The chosen day at midnight becomes the new date in seconds. The milliseconds
                // field is not reset, but dividing by 1000 drops it.
                calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                babyBirthday = calendar.getTimeInMillis() / 1000;
                // The new date goes to the server right away so the baby-day text can be refreshed
                // from the reply.
                refreshBabyDay();
            }
        }, year, month, day);
        dialog.setTitle("设定宝宝预产期");

        // For example, with the server clock on day D, selectable dates run from D-279 to D+279.
        Calendar minDate = Calendar.getInstance();
        minDate.setTimeInMillis(TimeUtils.getServerTimeMillis());
        minDate.add(Calendar.DATE, -279);

        Calendar maxDate = Calendar.getInstance();
        maxDate.setTimeInMillis(TimeUtils.getServerTimeMillis());
        maxDate.add(Calendar.DATE, 279);
        dialog.setMinDate(minDate);
        dialog.setMaxDate(maxDate);
        dialog.show(getFragmentManager(), "DatePickerDialog");
    }

    private void refreshBabyDay() {
        // Sends only the date and shows the babyDay text from the reply. The reply is ignored once
        // the page is destroyed, and errors are dropped.
        BabyManager.getInstance().updateBaby(babyId, null, null,3, babyBirthday,null, false,new ResultCallback<BabyResult>() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(BabyResult result) {
                if (!AndroidUtils.isActivityDestroyed(PregnantBabyProfileActivity.this) && result.isSuccess()) {
                    if(result.baby!=null){
                        babyDayText.setText(result.baby.babyDay);
                    }
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    // Reads back what onSaveInstanceState wrote, under the same keys.
    private void restoreState(Bundle savedInstanceState) {
        String filePath = savedInstanceState.getString("camera_output_file_path");
        if (!TextUtils.isEmpty(filePath)) {
            cameraOutputFile = new File(filePath);
        }
        backgroundPath = savedInstanceState.getString("baby_info_background");
        backgroundUrl = savedInstanceState.getString("baby_info_background_url");
        babyName = savedInstanceState.getString("baby_info_name");
        babyBirthday = savedInstanceState.getLong("baby_info_birthday");
        babyInfo = savedInstanceState.getParcelable("baby_info");
    }

    // Rebuilds the view from saved fields, preferring an uploaded background over the loaded one.
    private void showRestoredInfo() {
        if (babyBirthday >= 0) {
            birthdayText.setText(dateFormat.format(new Date(babyBirthday * 1000L)));
        }
        showBabyInfo(TextUtils.isEmpty(backgroundUrl) ? babyInfo.backgroundUrl : backgroundUrl);
        // The loaded babyDay text belongs to the loaded date, so an edited date is sent again to
        // get matching text.
        if (babyBirthday != babyInfo.birthday) {
            refreshBabyDay();
        }
    }

    /** Shows babyInfo's avatar, this background, the baby's day and the placenta sizes. */
    private void showBabyInfo(String background) {
        ImageLoader.with(this)
                .load(babyInfo.avatarUrl)
                .centerCrop()
                .asBitmap()
                .placeholder(ToolResources.color.transparent)
                .into(avatarImage);
        ImageLoader.with(this)
                .load(background)
                .fitCenter()
                .noCache()
                .noAnimation()
                .into(backgroundImage);
        // An empty babyDay keeps whatever text is already shown.
        if (!TextUtils.isEmpty(babyInfo.babyDay)) {
            babyDayText.setText(babyInfo.babyDay);
        }
        placentaWeightText.setText(babyInfo.placenta_weight);
        placentaHeightText.setText(babyInfo.placenta_height);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in initViews.
        if (layoutListener != null) {
            KeyboardUtils.unregisterListener(this, layoutListener);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ToolResources.IdRes.tv_baby_edit_background) {
            AndroidUtils.hideKeyboard(getCurrentFocus());
            showBackgroundDialog();

        } else if (id == ToolResources.IdRes.tv_pick_time) {
            AndroidUtils.hideKeyboard(getCurrentFocus());
            showBirthdayPicker();

        } else if (id == ToolResources.IdRes.iv_clear) {
            // Only empties the field; the change is picked up by the back or save check.
            nickEdit.getEditableText().clear();
        }
    }

    // The first item goes through the permission check before the camera opens. The second opens
    // the gallery picker, which asks for no permission here.
    private void showBackgroundDialog() {
        new MaterialDialog.Builder(this)
                .title(ToolResources.StringRes.please_set_background)
                .items(new CharSequence[]{"拍照上传", "从相册选择"})
                .negativeText(ToolResources.StringRes.cancel)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        switch (position) {
                            case 0:
                                PregnantProfilePermissions.requestPermission(PregnantBabyProfileActivity.this);
                                break;

                            case 1:
                                pickImageFromGallery();
                                break;

                            default:
                                break;
                        }
                    }
                })
                .show();
    }

    // Opens this app's own picker for one image, with face detection on and no camera option. The
    // chosen path comes back under the OutputPath extra.
    private void pickImageFromGallery() {
        Intent i = new Intent("com.valsaro.android.action.pick");
        i.setPackage(getPackageName());
        i.putExtra("com.valsaro.android.multiSelect", false);
        i.putExtra("com.valsaro.android.detectFace", true);
        i.putExtra("com.valsaro.android.useCamera", false);
        startActivityForResult(i, requestCodePick);
    }

    // Crops the image at path to a 375:205 ratio in this app's crop screen; the result returns
    // with requestCodeCrop.
    private void cropImage(String path) {
        Intent intent = new Intent("com.valsaro.android.action.crop");
        intent.setPackage(getPackageName());
        intent.putExtra("com.valsaro.android.InputPath", path);
        intent.putExtra("com.valsaro.android.AspectRatioX", 375);
        intent.putExtra("com.valsaro.android.AspectRatioY", 205);
        startActivityForResult(intent, requestCodeCrop);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results go on, and each step starts the next: camera or gallery lead to
        // the crop, and the crop leads to the upload.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case requestCodeCamera:
                    // Relies on cameraOutputFile being set by takePhoto, or restored from the
                    // bundle if the page was recreated while the camera was open.
                    cropImage(cameraOutputFile.getAbsolutePath());
                    break;
                case requestCodePick:
                    cropImage(data.getStringExtra("com.valsaro.android.OutputPath"));
                    break;
                case requestCodeCrop:
                    String bigFilterPath = data.getStringExtra("com.valsaro.android.OutputPath");

                    // An empty crop path skips the upload.
                    if (!TextUtils.isEmpty(bigFilterPath)) {
                        uploadBackground(bigFilterPath);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Everything needed to rebuild the page is saved, including the name straight from the
        // field, so unsaved edits survive recreation.
        super.onSaveInstanceState(outState);
        if (cameraOutputFile != null) {
            outState.putString("camera_output_file_path", cameraOutputFile.getAbsolutePath());
        }
        outState.putString("baby_info_background", backgroundPath);
        outState.putString("baby_info_background_url", backgroundUrl);
        outState.putString("baby_info_name", nickEdit.getText().toString().trim());
        outState.putLong("baby_info_birthday", babyBirthday);
        outState.putParcelable("baby_info", babyInfo);
    }

    // Uploads the cropped file off the main thread. Success and error both switch back to the UI
    // thread before touching views, and both close the loading dialog shown here.
    private void uploadBackground(final String path) {
        showLoadingDialog("正在上传");
        if (uploader == null) {
            uploader = new UploadManager();
        }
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
                        PregnantBabyProfileActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoadingDialog();
                                PregnantBabyProfileActivity.this.backgroundPath = result.mShortUrl;
                                PregnantBabyProfileActivity.this.backgroundUrl = result.mRemoteUrl;
                                ImageLoader.with(PregnantBabyProfileActivity.this)
                                        .load(result.mRemoteUrl)
                                        .fitCenter()
                                        .noAnimation()
                                        .into(backgroundImage);
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable arg0) {
                        PregnantBabyProfileActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                ToastUtils.showShortToast("上传失败");
                                dismissLoadingDialog();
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

    // Builds a photo file in DCIM/Camera named IMG_ plus the local time as yyyyMMdd_HHmmss, then
    // starts the camera. It is reached once camera and storage are granted, and nothing happens
    // when no camera intent can be made.
    void takePhoto() {
        cameraOutputFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                .getAbsolutePath() + "/Camera",
                "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(System.currentTimeMillis()) + ".jpg");
        Intent cameraIntent = CameraIntentHelper.createCameraIntent(mContext, cameraOutputFile);
        if (cameraIntent != null) {
            startActivityForResult(cameraIntent, requestCodeCamera);
        }
    }

    // The allow button calls request.proceed(), which requests camera and storage again with code 9. The
    // deny button calls request.cancel(), which leads to onCameraPermissionDenied.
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

    // Used for a plain denial, whether it comes from the system prompt or from the rationale's
    // deny button.
    void onCameraPermissionDenied() {
        PermissionDialogHelper.showPermissionDialog(this, ToolResources.StringRes.string_permission_takecamera_denied);
    }

    // Used when the system will no longer show its prompt, so a different message explains the
    // denial.
    void onCameraPermissionNeverAskAgain() {
        PermissionDialogHelper.showPermissionDialog(this, ToolResources.StringRes.string_permission_takecamera_never_ask);
    }

    // Forwarded so that code 9 leads on to takePhoto or a denial message; other codes are ignored
    // by the helper.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PregnantProfilePermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
