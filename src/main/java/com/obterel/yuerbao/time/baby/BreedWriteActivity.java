/*
 * Collects a new baby's nickname, birthday, avatar and the user's parent relation, then hands them
 * to BabyManager.createBaby. The page closes only when a BabyChangeEvent of type 8 arrives on the
 * main thread. For the avatar, a dialog leads either to the camera (behind a permission step,
 * writing to outputFile) or to an in-app picker. Either path then goes through a 1:1 crop activity
 * and an upload on a background executor, and the upload's short URL is stored in avatarUrl.
 * onCreate registers with EventBus and installs a keyboard listener that switches the nickname
 * field between display and edit looks; onDestroy undoes both and releases the uploader.
 */
package com.obterel.yuerbao.time.baby;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.babymanager.event.BabyChangeEvent;
import com.obterel.yuerbao.keyboard.util.KeyboardUtils;
import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.utils.CameraIntentHelper;
import com.obterel.yuerbao.utils.PermissionDialogHelper;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.upload.UploadManager;
import com.valsaro.android.upload.listener.UploadListener;
import com.valsaro.android.upload.model.UploadResult;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permissions.dispatcher.PermissionRequest;

/**
 * 宝宝档--创建档案
 */
@AnalysePage(pageName = "宝宝资料填写页")
@Router(bundleName = "Tool", login = true, value = {"yb/tool/baby_info_edit"})
public class BreedWriteActivity extends SwipeBackActivity {
    private RoundedImageView avatarView;// 头像
    private EditText nickEdit;// 宝宝昵称
    private TextView birthdayText;// 宝宝生日
    private ImageView clearButton;// 清下按钮
    private ImageView arrowIcon;// 下一步箭头图标
    private ImageView backButton;// 后退按钮
    private Button confirmButton;// 确认按钮
    private TextView mamaText;// 我是妈妈
    private TextView babaText;// 我是爸爸
    private LinearLayout nickContainer;// 宝宝昵称容器
    private UploadManager uploader;
    // Read from the launching intent. When true, a successful creation also opens HomeActivity.
    // When false, the confirm button is relabelled.
    private boolean shouldJumpHome = false;
    // Short URL returned by a successful upload. It is still null if no avatar was uploaded, and
    // is passed to createBaby as is.
    private String avatarUrl;// 头像路径
    private int gender;// 宝宝性别
    // Relation type sent to createBaby. It starts as the mother relation and is switched by the
    // two identity buttons.
    private int babyType;// 我的身份
    // Keeps the last picked birthday, so reopening the picker starts from that date instead of
    // today.
    private Calendar calendar;
    // -1 means no birthday chosen yet, and submit refuses to proceed while it stays -1.
    private long birthTimeSeconds = -1;
    // Camera output target set by takePhoto. It is saved in instance state so the photo can still
    // be found if the activity is recreated while the camera is open.
    private File outputFile;
    // The three request codes tell onActivityResult which step of the avatar flow (camera, picker,
    // crop) has returned.
    private final int takePhotoRequest = 1001;
    private final int pickRequest = 1002;
    private final int cropRequest = 1003;
    // Kept so onDestroy can remove exactly this listener.
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tool_activity_breed_write);
        babyType = BabyManager.getInstance().getMotherRelation().type;
        shouldJumpHome = getIntent().getBooleanExtra("should_jump_home", false);
        // Falls back to 1 when the caller passes no gender extra.
        gender = getIntent().getIntExtra("gender", 1);
        initViews();
        bindListeners();
        EventBus.getDefault().register(this);
        // Restores the camera target after recreation; without it, onActivityResult would find
        // outputFile null when the takePhotoRequest result arrives.
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString("outputFile");
            if (!TextUtils.isEmpty(path)) {
                outputFile = new File(path);
            }
        }
    }

    private void initViews() {
        avatarView = (RoundedImageView) findViewById(R.id.iv_baby_avatar);
        nickEdit = (EditText) findViewById(R.id.et_baby_nick);
        // Resting look of the field is no cursor and right-aligned text, the same state
        // onKeyboardHidden returns to.
        nickEdit.setCursorVisible(false);// 光标隐藏
        nickEdit.setGravity(Gravity.RIGHT);// 输入光标右对齐
        birthdayText = (TextView) findViewById(R.id.tv_Baby_Birthday);
        clearButton = (ImageView) findViewById(R.id.iv_clear);
        clearButton.setVisibility(View.GONE);
        arrowIcon = (ImageView) findViewById(R.id.iv_arrow);
        backButton = (ImageView) findViewById(R.id.iv_back);
        confirmButton = (Button) findViewById(R.id.bt_confirm);
        nickContainer = (LinearLayout) findViewById(R.id.ll_nick_container);
        calendar = Calendar.getInstance();

        mamaText = (TextView) findViewById(R.id.tv_mama);
        babaText = (TextView) findViewById(R.id.tv_baba);

        // Only the non-home flow overrides the button text; otherwise the layout's own label
        // stays.
        if (!shouldJumpHome) {
            confirmButton.setText("完成");
        }

        keyboardListener = KeyboardUtils.addKeyboardListener(this, new KeyboardUtils.KeyboardListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                nickEdit.setCursorVisible(true);// 光标显示
                nickEdit.setGravity(Gravity.LEFT);// 输入光标左对齐
                // Puts the cursor after the existing text so typing appends rather than inserting
                // at the start.
                nickEdit.setSelection(nickEdit.getText().length());// 光标移动至输入尾部
                clearButton.setVisibility(View.VISIBLE);
                arrowIcon.setVisibility(View.GONE);
            }

            @Override
            public void onKeyboardHidden() {
                nickEdit.clearFocus();// 清除输入框焦点
                // The container is made focusable first because requestFocus does nothing on a
                // view that cannot take focus, and the edit text would then keep focus.
                nickContainer.setFocusable(true);
                nickContainer.setFocusableInTouchMode(true);
                nickContainer.requestFocus();// 容器获取焦点
                nickEdit.setCursorVisible(false);// 光标隐藏
                nickEdit.setGravity(Gravity.RIGHT);// 输入光标右对齐
                clearButton.setVisibility(View.GONE);
                arrowIcon.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only set once the camera has been launched, so nothing is saved before that.
        if (outputFile != null) {
            outState.putString("outputFile", outputFile.getAbsolutePath());
        }
        super.onSaveInstanceState(outState);
    }

    private void bindListeners() {
        birthdayText.setOnClickListener(new View.OnClickListener() { // 设置宝宝生日
            @Override
            public void onClick(View v) {
                // Hides the keyboard first so the keyboard listener switches the nickname field
                // back to its display look before the picker appears.
                KeyboardUtils.hideKeyboard(v);
                showBirthdayPicker();
            }
        });

        findViewById(R.id.fl_avatar).setOnClickListener(new View.OnClickListener() { // 添加头像
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(v);
                showAvatarDialog();
            }
        });

        findViewById(R.id.tv_edit_avatar).setOnClickListener(new View.OnClickListener() { // 更改头像
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(v);
                showAvatarDialog();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() { // 点击下一步
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() { // 点击清空按钮
            @Override
            public void onClick(View v) {
                nickEdit.getEditableText().clear();
            }
        });

        mamaText.setOnClickListener(new View.OnClickListener() { // 选中身份--妈妈
            @Override
            public void onClick(View v) {
                // Does nothing if mother is already selected. Otherwise it swaps the highlight
                // styles of the two buttons and stores the mother relation type.
                if (babyType != BabyManager.getInstance().getMotherRelation().type) {
                    KeyboardUtils.hideKeyboard(v);
                    mamaText.setTextColor(Color.parseColor("#ff4965"));
                    mamaText.setBackgroundResource(R.drawable.shape_bt_breed_write_red);

                    babaText.setTextColor(Color.parseColor("#666666"));
                    babaText.setBackgroundResource(R.drawable.shape_bt_breed_write_gray);

                    babyType = BabyManager.getInstance().getMotherRelation().type;
                }
            }
        });

        babaText.setOnClickListener(new View.OnClickListener() {// 选中身份--爸爸
            @Override
            public void onClick(View v) {
                // Mirror of the mother button: it is a no-op when father is already selected.
                if (babyType != BabyManager.getInstance().getFatherRelation().type) {
                    KeyboardUtils.hideKeyboard(v);
                    babaText.setTextColor(Color.parseColor("#ff4965"));
                    babaText.setBackgroundResource(R.drawable.shape_bt_breed_write_red);

                    mamaText.setTextColor(Color.parseColor("#666666"));
                    mamaText.setBackgroundResource(R.drawable.shape_bt_breed_write_gray);

                    babyType = BabyManager.getInstance().getFatherRelation().type;
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() { // 后退按钮
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void showBirthdayPicker() {
        if (!AndroidUtils.isActivityDestroyed(this)) {
            int year = calendar.get(Calendar.YEAR);
            // Only the picker's starting year is raised to 2002; month and day still come from
            // calendar. For example, a stored 1999-05-10 reopens the picker at 2002-05-10.
            if (year < 2002) {
                year = 2002;
            }
            int monthOfYear = calendar.get(Calendar.MONTH);
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                    // monthOfYear is zero-based, so 2021, 4, 9 is shown as "2021年5月9日".
                    birthdayText.setText(String.valueOf(year) + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日");

                    calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                    // Integer division by 1000 drops the milliseconds that set() leaves untouched,
                    // so the stored value is the whole seconds at local midnight of the chosen
                    // day.
                    birthTimeSeconds = (calendar.getTimeInMillis()) / 1000;
                }
            }, year, monthOfYear, dayOfMonth);

            dpd.setTitle("设定宝宝生日");
            // Caps the choice at today, so a future birthday cannot be picked.
            dpd.setMaxDate(Calendar.getInstance());
            // The activity is checked again just before show, because showing a dialog fragment on
            // a destroyed activity fails.
            if(!AndroidUtils.isActivityDestroyed(this))
                dpd.show(getFragmentManager(), "DatePickerDialog");
        }
    }

    private void pickAvatarFromGallery() {
        // Implicit action limited to this app's own package via setPackage. The extras request
        // single selection, face detection and no camera entry. The chosen path comes back under
        // pickRequest.
        Intent intent = new Intent("com.valsaro.android.action.pick");
        intent.setPackage(getPackageName());
        intent.putExtra("com.valsaro.android.multiSelect", false);
        intent.putExtra("com.valsaro.android.detectFace", true);
        intent.putExtra("com.valsaro.android.useCamera", false);
        startActivityForResult(intent, pickRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results from any of the three steps are ignored.
        if (resultCode == RESULT_OK) {
            String inputPath;
            switch (requestCode) {
                case takePhotoRequest:
                    // The camera wrote to outputFile, so its path becomes the crop input.
                    inputPath = outputFile.getAbsolutePath();
                    startCrop(inputPath);
                    break;
                case pickRequest:
                    inputPath = data.getStringExtra("com.valsaro.android.OutputPath");
                    startCrop(inputPath);
                    break;
                case cropRequest:
                    String outPath = data.getStringExtra("com.valsaro.android.OutputPath");
                    // Only a non-empty crop output is uploaded; an empty one ends the flow
                    // silently.
                    if (!TextUtils.isEmpty(outPath))
                        uploadAvatar(outPath);
                    break;
            }
        }
    }

    private void uploadAvatar(final String path) {
        showLoadingDialog("正在上传");
        if (uploader == null) {
            uploader = new UploadManager();
        }
        // Local copy so the background task keeps using this manager even after the field changes.
        final UploadManager activeUploader = uploader;

        AndroidUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Nothing starts once onDestroy has released and cleared the uploader.
                if (uploader == null) {
                    return;
                }
                // Uploads the cropped file under the key "bbavatar". The listener methods that
                // touch views or fields post their work to the UI thread.
                activeUploader.upload("bbavatar", path, new UploadListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(float v) {
                    }

                    @Override
                    public void onSuccess(UploadResult uploadResult) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoadingDialog();
                                // The short URL is kept for createBaby, while the preview is
                                // loaded from the local cropped file rather than from the uploaded
                                // copy.
                                avatarUrl = uploadResult.mShortUrl;
                                ImageLoader.with(BreedWriteActivity.this).load(path).placeholder(R.drawable.shequ_img_avatar_mid).into(avatarView);
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        runOnUiThread(new Runnable() {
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

    private void submit() {
        // Length is checked after trimming. " 小宝 " trims to "小宝", which has length 2 and passes;
        // "宝" fails.
        String nickName = nickEdit.getText().toString().trim();
        if (TextUtils.isEmpty(nickName)) {
            ToastUtils.showShortToast("请输入宝宝小名");
        } else if (nickName.length() < 2 || nickName.length() > 16) {
            ToastUtils.showShortToast("宝宝小名为2~16个字符");
        } else if (birthTimeSeconds == -1) {
            ToastUtils.showShortToast("请设置宝宝生日");
        } else {
            // Removes all remaining whitespace, including inner spaces, so "小 宝" becomes "小宝". The
            // result cannot drop below 2 characters, because trimming leaves non-whitespace
            // characters at both ends.
            nickName = Pattern.compile("\\s*|\t|\r|\n").matcher(nickName).replaceAll("");
            // The page does not close here; it closes only when onEventMainThread receives a type
            // 8 BabyChangeEvent.
            BabyManager.getInstance().createBaby(avatarUrl, babyType, gender, birthTimeSeconds, nickName);
        }
    }

    /*监听宝宝档事件, 关闭当前页面*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BabyChangeEvent event) {
        // Every other event type is ignored and the page stays open.
        if (event.type == 8) {
            if (shouldJumpHome) {
                Intent intent = new Intent();
                // HomeActivity is started by class name string, so it needs no compile-time
                // reference to that class.
                intent.setClassName(mContext, "com.obterel.yuerbao.main.activity.HomeActivity");
                startActivity(intent);
            }

            finish();
        }
    }

    /**
     * 将选择的头像进行裁剪
     */
    private void startCrop(String inputPath) {
        // Requests a square crop capped at 320×320 through an in-app action; the output path
        // returns under cropRequest.
        Intent intent = new Intent("com.valsaro.android.action.crop");
        intent.setPackage(getPackageName());
        intent.putExtra("com.valsaro.android.InputPath", inputPath);
        intent.putExtra("com.valsaro.android.AspectRatioX", 1);
        intent.putExtra("com.valsaro.android.AspectRatioY", 1);
        intent.putExtra("com.valsaro.android.MaxSizeX", 320);
        intent.putExtra("com.valsaro.android.MaxSizeY", 320);
        startActivityForResult(intent, cropRequest);
    }

    private void showAvatarDialog() {
        if(!AndroidUtils.isActivityDestroyed(this))
            new MaterialDialog.Builder(this)
                    .title("设置头像")
                    .items(new CharSequence[]{"拍照上传", "从相册选择"})
                    .negativeText("取消")
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog materialDialog, View view, int which, CharSequence text) {
                            // Item 0 (photo) goes through BreedWritePermissions before any camera
                            // use. Item 1 (album) opens the picker directly.
                            switch (which) {
                                case 0:
                                    BreedWritePermissions.requestPermission(BreedWriteActivity.this);
                                    break;
                                case 1:
                                    pickAvatarFromGallery();
                                    break;
                            }
                        }
                    })
                    .show();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the field after release makes any upload task that has not started yet return
        // early.
        if (uploader != null) {
            uploader.release();
            uploader = null;
        }

        // Matches the registration in onCreate, so no events reach this instance after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        if (null != keyboardListener) {
            KeyboardUtils.removeKeyboardListener(this, keyboardListener);
        }
    }

    // Package-private so code in the same package can trigger it. The photo is written to
    // DCIM/Camera with a name built from the current time in yyyyMMdd_HHmmss form.
    void takePhoto() {
        outputFile = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
                        + "/Camera",
                "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(System.currentTimeMillis()) + ".jpg"

        );
        Intent intent = CameraIntentHelper.createCameraIntent(mContext, outputFile);
        // If no camera intent can be built, nothing is launched, but outputFile has already been
        // replaced.
        if (intent != null) {
            startActivityForResult(intent, takePhotoRequest);
        }
    }

    // Explains why the camera is needed. Allow continues the pending PermissionRequest and Deny
    // cancels it.
    void showCameraRationale(final PermissionRequest request) {
        new MaterialDialog.Builder(this)
                .content(R.string.string_permission_takecamera_rationale)
                .positiveText(R.string.button_allow)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        request.proceed();
                    }
                })
                .negativeText(R.string.button_deny)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        request.cancel();
                    }
                })
                .show();
    }

    void onCameraPermissionDenied() {
        PermissionDialogHelper.showPermissionDialog(this, R.string.string_permission_takecamera_denied);
    }

    void onCameraPermissionNeverAsk() {
        PermissionDialogHelper.showPermissionDialog(this, R.string.string_permission_takecamera_never_ask);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Grant results are passed to BreedWritePermissions, which decides which of the camera
        // callbacks above follow.
        BreedWritePermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
