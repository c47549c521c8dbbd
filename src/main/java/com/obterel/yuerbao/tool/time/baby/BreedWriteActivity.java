/*
 * Collects a new baby's nickname, birthday, avatar and parent role on one screen and passes them
 * to BabyManager.addBaby when the confirm button is pressed. The avatar goes through the camera or
 * the album, then a square crop activity, then a background upload whose short URL is kept for
 * submission. Each of these steps comes back through onActivityResult and is routed by its request
 * code. Picking a birthday fills a shared Calendar and a timestamp in seconds, where -1 means
 * unset. The screen closes only when a BabyEvent of type 8 arrives over EventBus, which is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.obterel.yuerbao.tool.time.baby;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.babymanager.event.BabyEvent;
import com.obterel.yuerbao.keyboard.util.KeyboardUtil;
import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.utils.PermissionHelper;
import com.valsaro.android.analyse.annotations.PageName;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.datetimepicker.date.DatePickerDialog;
import com.valsaro.android.materialdialogs.MaterialDialog;
import com.valsaro.android.upload.Uploader;
import com.valsaro.android.upload.listener.UploadListener;
import com.valsaro.android.upload.model.UploadResult;
import com.valsaro.android.utils.CameraUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.utils.UiUtils;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Router(value = "yb/tool/baby_info_edit", bundleName = "Tool", login = true)
@PageName(value = "宝宝资料填写页")
public class BreedWriteActivity extends BaseActivity {
    /**
     * Every method here, and each anonymous listener with its own copy of this field, first checks
     * this hook: when it is non-null and PatchProxy.isSupport accepts the call, the arguments go
     * to PatchProxy.accessDispatchVoid and the normal body is skipped entirely.
     */
    public static com.meituan.robust.ChangeQuickRedirect quickRedirect;
    private RoundedImageView avatarView;
    private EditText nickEdit;
    private TextView birthdayView;
    private ImageView clearView, arrowView, backView;
    private Button confirmButton;
    private LinearLayout nickContainer;
    private TextView mamaView, babaView;
    /**
     * Shared by showDatePicker and its callback: it starts at the current time, then holds the
     * last picked date, so reopening the picker begins from the previous choice.
     */
    private Calendar calendar;
    /**
     * Path of the photo the camera is asked to write; it must outlive a recreated activity because
     * the REQUEST_CAMERA result reads it to start cropping.
     */
    private File outputFile;
    /**
     * Short URL from the last successful upload; it stays null if no upload succeeded, and submit
     * passes it to addBaby as it stands.
     */
    private String avatarUrl;
    /**
     * Birthday as seconds since the epoch at local midnight of the picked day; -1 is the "not set"
     * value that submit rejects.
     */
    private long birthTimestamp = -1l;
    /**
     * Starts as the mother role's type in onCreate and is switched only by the mama and baba
     * buttons.
     */
    private int breedType;
    /**
     * Taken from the "gender" intent extra, defaulting to 1, and passed through unchanged to
     * addBaby.
     */
    private int gender;
    /**
     * Created lazily on the first upload and reused afterwards; onDestroy cancels it and sets it
     * back to null, which the upload task checks before starting.
     */
    private Uploader uploader;
    /**
     * These codes route results in onActivityResult: camera and album results both lead to
     * cropAvatar, and a crop result leads to uploadAvatar.
     */
    private final int REQUEST_CAMERA = 1001, REQUEST_PICK = 1002, REQUEST_CROP = 1003;
    /**
     * When true, the confirm button keeps its layout text and a successful add opens HomeActivity
     * before finishing; otherwise the button reads "完成" and the page only finishes.
     */
    private boolean shouldJumpHome = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (quickRedirect != null && PatchProxy.isSupport(new Object[]{savedInstanceState}, this, quickRedirect, false, 2586)) {
            PatchProxy.accessDispatchVoid(new Object[]{savedInstanceState}, this, quickRedirect, false, 2586);
        } else {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.tool_activity_breed_write);
            // The default role is read before initViews so the later mama/baba comparisons start
            // from the mother role.
            breedType = BabyManager.getInstance().getMotherRole().type;
            // Intent extras are read before initViews because initViews uses shouldJumpHome to
            // choose the button text.
            shouldJumpHome = getIntent().getBooleanExtra("should_jump_home", false);
            gender = getIntent().getIntExtra("gender", 1);
            initViews();
            initListeners();
            // Registration must happen before submit can be pressed, or the BabyEvent that
            // finishes the page would be missed.
            EventBus.getDefault().register(this);
            // When the system rebuilds the activity, for example while the camera app is in front,
            // this restores the photo path saved in onSaveInstanceState, so the camera result can
            // still be cropped.
            if (savedInstanceState != null) {
                String outputFilePath = savedInstanceState.getString("outputFile");
                if (!TextUtils.isEmpty(outputFilePath)) {
                    outputFile = new File(outputFilePath);
                }
            }
        }
    }

    private void initViews() {
        if (quickRedirect != null && PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 2587)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, quickRedirect, false, 2587);
        } else {
            avatarView = (RoundedImageView) findViewById(R.id.iv_baby_avatar);
            nickEdit = (EditText) findViewById(R.id.et_baby_nick);
            // The nickname starts in display style, with the cursor hidden and the text
            // right-aligned; the keyboard listener switches it to editing style and back.
            nickEdit.setCursorVisible(false);
            nickEdit.setGravity(Gravity.RIGHT);
            birthdayView = (TextView) findViewById(R.id.tv_Baby_Birthday);
            clearView = (ImageView) findViewById(R.id.iv_clear);
            clearView.setVisibility(View.GONE);
            arrowView = (ImageView) findViewById(R.id.iv_arrow);
            backView = (ImageView) findViewById(R.id.iv_back);
            confirmButton = (Button) findViewById(R.id.bt_confirm);
            nickContainer = (LinearLayout) findViewById(R.id.ll_nick_container);
            // Created here, before any listener can open the picker, so showDatePicker never finds
            // it null.
            calendar = Calendar.getInstance();
            mamaView = (TextView) findViewById(R.id.tv_mama);
            babaView = (TextView) findViewById(R.id.tv_baba);
            if (!shouldJumpHome) {
                confirmButton.setText("完成");
            }
            // Switch the nickname field between editing and display layout as the soft keyboard shows and hides
            KeyboardUtil.setKeyboardListener(this, new KeyboardUtil.KeyboardListener() {
                public static com.meituan.robust.ChangeQuickRedirect quickRedirect;

                @Override
                public void onKeyboardShown(int keyboardHeight) {
                    if (quickRedirect != null && PatchProxy.isSupport(new Object[]{new Integer(keyboardHeight)}, this, quickRedirect, false, 2569)) {
                        PatchProxy.accessDispatchVoid(new Object[]{new Integer(keyboardHeight)}, this, quickRedirect, false, 2569);
                    } else {
                        nickEdit.setCursorVisible(true);
                        nickEdit.setGravity(Gravity.LEFT);
                        // Puts the caret after the existing text so typing appends to the nickname
                        // instead of inserting at the start.
                        nickEdit.setSelection(nickEdit.getText().length());
                        clearView.setVisibility(View.VISIBLE);
                        arrowView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onKeyboardHidden() {
                    if (quickRedirect != null && PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 2570)) {
                        PatchProxy.accessDispatchVoid(new Object[0], this, quickRedirect, false, 2570);
                    } else {
                        // Clearing focus alone can hand focus back to the EditText, so the
                        // container is made focusable and takes focus, which keeps the nickname
                        // out of edit mode while the keyboard is down.
                        nickEdit.clearFocus();
                        nickContainer.setFocusable(true);
                        nickContainer.setFocusableInTouchMode(true);
                        nickContainer.requestFocus();
                        nickEdit.setCursorVisible(false);
                        nickEdit.setGravity(Gravity.RIGHT);
                        clearView.setVisibility(View.GONE);
                        arrowView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (quickRedirect != null && PatchProxy.isSupport(new Object[]{outState}, this, quickRedirect, false, 2588)) {
            PatchProxy.accessDispatchVoid(new Object[]{outState}, this, quickRedirect, false, 2588);
        } else {
            if (outputFile != null) {
                // Stored before super.onSaveInstanceState under the same "outputFile" key that
                // onCreate reads back; nothing is stored when no photo was requested.
                outState.putString("outputFile", outputFile.getAbsolutePath());
            }
            super.onSaveInstanceState(outState);
        }

    }

    private void initListeners() {
        if (quickRedirect != null && PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 2589)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, quickRedirect, false, 2589);
        } else {
            birthdayView.setOnClickListener(new View.OnClickListener() {
                public static com.meituan.robust.ChangeQuickRedirect quickRedirect;

                @Override
                public void onClick(View v) {
                    if (quickRedirect != null && PatchProxy.isSupport(new Object[]{v}, this, quickRedirect, false, 2578)) {
                        PatchProxy.accessDispatchVoid(new Object[]{v}, this, quickRedirect, false, 2578);
                    } else {
                        // The keyboard is hidden first so the hide callback returns the nickname
                        // to display style before the dialog shows.
                        KeyboardUtil.hideKeyboard(v);
                        showDatePicker();
                    }
                }
            });
            findViewById(R.id.fl_avatar).setOnClickListener(new View.OnClickListener() {
                public static com.meituan.robust.ChangeQuickRedirect quickRedirect;

                @Override
                public void onClick(View v) {
                    if (quickRedirect != null && PatchProxy.isSupport(new Object[]{v}, this, quickRedirect, false, 2579)) {
                        PatchProxy.accessDispatchVoid(new Object[]{v}, this, quickRedirect, false, 2579);
                    } else {
                        KeyboardUtil.hideKeyboard(v);
                        showAvatarDialog();
                    }
                }
            });
            // The avatar frame and the edit-avatar text open the same chooser, so either tap leads
            // to the same flow.
            findViewById(R.id.tv_edit_avatar).setOnClickListener(new View.OnClickListener() {
                public static com.meituan.robust.ChangeQuickRedirect quickRedirect;

                @Override
                public void onClick(View v) {
                    if (quickRedirect != null && PatchProxy.isSupport(new Object[]{v}, this, quickRedirect, false, 2580)) {
                        PatchProxy.accessDispatchVoid(new Object[]{v}, this, quickRedirect, false, 2580);
                    } else {
                        KeyboardUtil.hideKeyboard(v);
                        showAvatarDialog();
                    }
                }
            });
            confirmButton.setOnClickListener(new View.OnClickListener() {
                public static com.meituan.robust.ChangeQuickRedirect quickRedirect;

                @Override
                public void onClick(View v) {
                    if (quickRedirect != null && PatchProxy.isSupport(new Object[]{v}, this, quickRedirect, false, 2581)) {
                        PatchProxy.accessDispatchVoid(new Object[]{v}, this, quickRedirect, false, 2581);
                    } else {
                        // submit validates and calls addBaby but does not close the page; closing
                        // waits for the BabyEvent.
                        submit();
                    }
                }
            });
            clearView.setOnClickListener(new View.OnClickListener() {
                public static com.meituan.robust.ChangeQuickRedirect quickRedirect;

                @Override
                public void onClick(View v) {
                    if (quickRedirect != null && PatchProxy.isSupport(new Object[]{v}, this, quickRedirect, false, 2582)) {
                        PatchProxy.accessDispatchVoid(new Object[]{v}, this, quickRedirect, false, 2582);
                    } else {
                        // Only the text is emptied; focus and the keyboard stay, so the user can
                        // keep typing.
                        nickEdit.getEditableText().clear();
                    }
                }
            });
            mamaView.setOnClickListener(new View.OnClickListener() {
                public static com.meituan.robust.ChangeQuickRedirect quickRedirect;

                @Override
                public void onClick(View v) {
                    if (quickRedirect != null && PatchProxy.isSupport(new Object[]{v}, this, quickRedirect, false, 2583)) {
                        PatchProxy.accessDispatchVoid(new Object[]{v}, this, quickRedirect, false, 2583);
                    } else {
                        // Acts only when the role actually changes; tapping the already selected
                        // parent leaves colors and breedType as they are. For example, on first
                        // open breedType is the mother type, so tapping mama does nothing.
                        if (breedType != BabyManager.getInstance().getMotherRole().type) {
                            KeyboardUtil.hideKeyboard(v);
                            // The selected button gets the red text and background while the other
                            // is reset to gray, so exactly one of the two looks selected.
                            mamaView.setTextColor(Color.parseColor("#ff4965"));
                            mamaView.setBackgroundResource(R.drawable.shape_bt_breed_write_red);
                            babaView.setTextColor(Color.parseColor("#666666"));
                            babaView.setBackgroundResource(R.drawable.shape_bt_breed_write_gray);
                            breedType = BabyManager.getInstance().getMotherRole().type;
                        }
                    }
                }
            });
            babaView.setOnClickListener(new View.OnClickListener() {
                public static com.meituan.robust.ChangeQuickRedirect quickRedirect;

                @Override
                public void onClick(View v) {
                    if (quickRedirect != null && PatchProxy.isSupport(new Object[]{v}, this, quickRedirect, false, 2584)) {
                        PatchProxy.accessDispatchVoid(new Object[]{v}, this, quickRedirect, false, 2584);
                    } else {
                        // Same toggle as the mama button, but for the father role: it runs only
                        // when breedType is not already the father type.
                        if (breedType != BabyManager.getInstance().getFatherRole().type) {
                            KeyboardUtil.hideKeyboard(v);
                            babaView.setTextColor(Color.parseColor("#ff4965"));
                            babaView.setBackgroundResource(R.drawable.shape_bt_breed_write_red);
                            mamaView.setTextColor(Color.parseColor("#666666"));
                            mamaView.setBackgroundResource(R.drawable.shape_bt_breed_write_gray);
                            breedType = BabyManager.getInstance().getFatherRole().type;
                        }
                    }
                }
            });
            backView.setOnClickListener(new View.OnClickListener() {
                public static com.meituan.robust.ChangeQuickRedirect quickRedirect;

                @Override
                public void onClick(View v) {
                    if (quickRedirect != null && PatchProxy.isSupport(new Object[]{v}, this, quickRedirect, false, 2585)) {
                        PatchProxy.accessDispatchVoid(new Object[]{v}, this, quickRedirect, false, 2585);
                    } else {
                        onBackPressed();
                    }
                }
            });
        }
    }

    private void showDatePicker() {
        if (quickRedirect != null && PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 2590)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, quickRedirect, false, 2590);
        } else {
            // Guard against showing a dialog fragment while the activity is shutting down.
            if (isFinishing()) {
                return;
            }
            // The picker opens at the calendar's year, but never before 2002: a previously picked
            // earlier year reopens at 2002 while keeping the picked month and day.
            int initYear = 2002, initMonth, initDay;
            int inputYear = calendar.get(Calendar.YEAR);
            if (inputYear >= initYear) {
                initYear = inputYear;
            }
            initMonth = calendar.get(Calendar.MONTH);
            initDay = calendar.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = DatePickerDialog.a(new DatePickerDialog.b() {
                public static com.meituan.robust.ChangeQuickRedirect quickRedirect;

                @Override
                public void a(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                    if (quickRedirect != null && PatchProxy.isSupport(new Object[]{dialog, new Integer(year), new Integer(monthOfYear), new Integer(dayOfMonth)}, this, quickRedirect, false, 2571)) {
                        PatchProxy.accessDispatchVoid(new Object[]{dialog, new Integer(year), new Integer(monthOfYear), new Integer(dayOfMonth)}, this, quickRedirect, false, 2571);
                    } else {
                        // monthOfYear is zero-based, so 0 is shown as "1月", while calendar.set
                        // below receives the raw value it expects.
                        birthdayView.setText(String.valueOf(year) + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日");
                        // Hour, minute and second are zeroed so the timestamp points to midnight
                        // of the picked day; milliseconds are not reset here, but dividing by 1000
                        // below drops them.
                        calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                        // Stored in seconds, not milliseconds; any picked date replaces the -1
                        // value that submit checks.
                        birthTimestamp = calendar.getTimeInMillis() / 1000;
                    }
                }
            }, initYear, initMonth, initDay);
            datePickerDialog.b("设定宝宝生日");
            datePickerDialog.b(Calendar.getInstance());
            datePickerDialog.a(getSupportFragmentManager(), "DatePickerDialog");
        }
    }

    private void openAlbum() {
        if (quickRedirect != null && PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 2591)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, quickRedirect, false, 2591);
        } else {
            Intent intentPick = new Intent("com.valsaro.android.action.pick");
            // Limiting the intent to this app's package keeps the pick action inside this
            // application.
            intentPick.setPackage(this.getPackageName());
            intentPick.putExtra("com.valsaro.android.multiSelect", false);
            intentPick.putExtra("com.valsaro.android.detectFace", true);
            intentPick.putExtra("com.valsaro.android.useCamera", false);
            // 1002 is the value of REQUEST_PICK, so this result is handled by the pick branch of
            // onActivityResult.
            startActivityForResult(intentPick, 1002);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (quickRedirect != null && PatchProxy.isSupport(new Object[]{new Integer(requestCode), new Integer(resultCode), data}, this, quickRedirect, false, 2592)) {
            PatchProxy.accessDispatchVoid(new Object[]{new Integer(requestCode), new Integer(resultCode), data}, this, quickRedirect, false, 2592);
        } else {
            // Non-OK results, such as a cancelled camera, album or crop, fall through with no
            // action, so the avatar stays as it was.
            super.onActivityResult(requestCode, resultCode, data);

            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case REQUEST_CAMERA:
                        // The camera returns no path of its own; the photo is read from
                        // outputFile, which openCamera set or onCreate restored.
                        cropAvatar(outputFile.getAbsolutePath());
                        break;
                    case REQUEST_PICK:
                        cropAvatar(data.getStringExtra("com.valsaro.android.OutputPath"));
                        break;
                    case REQUEST_CROP:
                        String outputPath = data.getStringExtra("com.valsaro.android.OutputPath");
                        // A crop result without a path starts no upload and shows nothing.
                        if (!TextUtils.isEmpty(outputPath)) {
                            uploadAvatar(outputPath);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void uploadAvatar(final String path) {
        if (quickRedirect != null && PatchProxy.isSupport(new Object[]{path}, this, quickRedirect, false, 2593)) {
            PatchProxy.accessDispatchVoid(new Object[]{path}, this, quickRedirect, false, 2593);
        } else {
            // The loading dialog is shown on the UI thread before the work is queued, and only the
            // success or failure callback dismisses it.
            showLoadingDialog("正在上传");
            if (uploader == null) {
                uploader = new Uploader();
            }
            // The uploader is copied to a final local so the background task can call it, while
            // the field itself is still read to see whether onDestroy has run.
            final Uploader activeUploader = uploader;
            UiUtils.getThreadPool().execute(new Runnable() {
                public static com.meituan.robust.ChangeQuickRedirect quickRedirect;

                @Override
                public void run() {
                    if (quickRedirect != null && PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 2576)) {
                        PatchProxy.accessDispatchVoid(new Object[0], this, quickRedirect, false, 2576);
                    } else {
                        // Nothing starts once onDestroy has cancelled and cleared the uploader.
                        if (uploader == null) {
                            return;
                        }
                        activeUploader.upload("bbavatar", path, new UploadListener() {
                            public static com.meituan.robust.ChangeQuickRedirect quickRedirect;

                            @Override
                            public void onSuccess(UploadResult result) {
                                if (quickRedirect != null && PatchProxy.isSupport(new Object[]{result}, this, quickRedirect, false, 2574)) {
                                    PatchProxy.accessDispatchVoid(new Object[]{result}, this, quickRedirect, false, 2574);
                                } else {
                                    // Upload callbacks may arrive off the main thread, so view
                                    // updates and dialog dismissal are posted with runOnUiThread.
                                    runOnUiThread(new Runnable() {
                                        public static com.meituan.robust.ChangeQuickRedirect quickRedirect;

                                        @Override
                                        public void run() {
                                            if (quickRedirect != null && PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 2572)) {
                                                PatchProxy.accessDispatchVoid(new Object[0], this, quickRedirect, false, 2572);
                                            } else {
                                                dismissLoadingDialog();
                                                // Only the short URL is kept for submission; the
                                                // preview below loads the local cropped file, not
                                                // the uploaded copy.
                                                avatarUrl = result.mShortUrl;
                                                ImageLoader.with(BreedWriteActivity.this).load(path).placeholder(R.drawable.shequ_img_avatar_mid).into(avatarView);
                                            }
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onProgress(float progress) {
                            }

                            @Override
                            public void onFailure(final Throwable e) {
                                if (quickRedirect != null && PatchProxy.isSupport(new Object[]{e}, this, quickRedirect, false, 2575)) {
                                    PatchProxy.accessDispatchVoid(new Object[]{e}, this, quickRedirect, false, 2575);
                                } else {
                                    runOnUiThread(new Runnable() {
                                        public static com.meituan.robust.ChangeQuickRedirect quickRedirect;

                                        @Override
                                        public void run() {
                                            if (quickRedirect != null && PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 2573)) {
                                                PatchProxy.accessDispatchVoid(new Object[0], this, quickRedirect, false, 2573);
                                            } else {
                                                // avatarUrl keeps its previous value on failure, so
                                                // an earlier successful upload still counts at
                                                // submit.
                                                ToastUtils.showToast("上传失败");
                                                dismissLoadingDialog();
                                            }
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
                    }
                }
            });
        }
    }

    private void submit() {
        if (quickRedirect != null && PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 2594)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, quickRedirect, false, 2594);
        } else {
            // Checks run in this order: empty name, then trimmed length from 2 to 16, then a
            // missing birthday; only the first failing check shows its toast.
            String nick = nickEdit.getText().toString().trim();
            if (TextUtils.isEmpty(nick)) {
                ToastUtils.showToast("请输入宝宝小名");
            } else if (nick.length() < 2 || nick.length() > 16) {
                ToastUtils.showToast("宝宝小名为2~16个字符");
            } else if (birthTimestamp == -1) {
                ToastUtils.showToast("请设置宝宝生日");
            } else {
                // Remove any whitespace left inside the nickname
                Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                Matcher m = p.matcher(nick);
                nick = m.replaceAll("");
                BabyManager.getInstance().addBaby(avatarUrl, breedType, gender, birthTimestamp, nick);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BabyEvent event) {
        if (quickRedirect != null && PatchProxy.isSupport(new Object[]{event}, this, quickRedirect, false, 2595)) {
            PatchProxy.accessDispatchVoid(new Object[]{event}, this, quickRedirect, false, 2595);
        } else if (event.type == 8) {
            if (shouldJumpHome) {
                Intent intent = new Intent();
                // The home screen is opened by class name string, and the flag from the event is
                // forwarded as "is_first_add_baby".
                intent.setClassName(context, "com.obterel.yuerbao.main.activity.HomeActivity");
                intent.putExtra("is_first_add_baby", event.isFirstAddBaby);
                startActivity(intent);
            }

            // finish runs whether or not the home screen was opened, so a matching event always
            // ends this page.
            finish();
        }
    }

    private void cropAvatar(String path) {
        if (quickRedirect != null && PatchProxy.isSupport(new Object[]{path}, this, quickRedirect, false, 2596)) {
            PatchProxy.accessDispatchVoid(new Object[]{path}, this, quickRedirect, false, 2596);
        } else {
            Intent intent = new Intent("com.valsaro.android.action.crop");
            intent.setPackage(this.getPackageName());
            intent.putExtra("com.valsaro.android.InputPath", path);
            // A 1:1 aspect ratio with a 320 by 320 cap asks the crop activity for a square avatar
            // no larger than that size.
            intent.putExtra("com.valsaro.android.AspectRatioX", 1);
            intent.putExtra("com.valsaro.android.AspectRatioY", 1);
            intent.putExtra("com.valsaro.android.MaxSizeX", 320);
            intent.putExtra("com.valsaro.android.MaxSizeY", 320);
            // The crop result comes back as REQUEST_CROP and carries the output path that
            // uploadAvatar receives.
            startActivityForResult(intent, REQUEST_CROP);
        }
    }

    private void showAvatarDialog() {
        if (quickRedirect != null && PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 2597)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, quickRedirect, false, 2597);
        } else {
            // As in showDatePicker, no dialog is built while the activity is finishing.
            if (this.isFinishing()) {
                return;
            }
            new MaterialDialog.a_2(this)
                    .a("设置头像")
                    .a(new CharSequence[]{"拍照上传", "从相册选择"})
                    .d("取消")
                    .a(new MaterialDialog.d() {
                        public static com.meituan.robust.ChangeQuickRedirect quickRedirect;

                        @Override
                        public void a(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                            if (quickRedirect != null && PatchProxy.isSupport(new Object[]{materialDialog, view, new Integer(i), charSequence}, this, quickRedirect, false, 2577)) {
                                PatchProxy.accessDispatchVoid(new Object[]{materialDialog, view, new Integer(i), charSequence}, this, quickRedirect, false, 2577);
                            } else {
                                // Index 0 is the "拍照上传" item and goes through AvatarHelper; index
                                // 1 opens the album; any other index does nothing.
                                switch (i) {
                                    case 0:
                                        AvatarHelper.openCameraWithCheck(BreedWriteActivity.this);
                                        break;
                                    case 1:
                                        openAlbum();
                                        break;
                                }
                            }
                        }
                    })
                    .c();
        }
    }

    @Override
    protected void onDestroy() {
        if (quickRedirect != null && PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 2598)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, quickRedirect, false, 2598);
        } else {
            // The uploader is cancelled and cleared so a queued upload task sees null and never
            // starts.
            super.onDestroy();
            if (uploader != null) {
                uploader.cancel();
                uploader = null;
            }
            // Unregistering here pairs with the registration in onCreate, so no BabyEvent reaches
            // a destroyed activity.
            EventBus.getDefault().unregister(this);
        }
    }

    public void openCamera() {
        if (quickRedirect != null && PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 2599)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, quickRedirect, false, 2599);
        } else {
            // The photo goes into the public DCIM/Camera folder, named "IMG_" plus the current
            // time formatted as yyyyMMdd_HHmmss and ".jpg"; outputFile is set before launching so
            // the result handler and onSaveInstanceState can see it.
            outputFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera", "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(System.currentTimeMillis()) + ".jpg");
            Intent cameraIntent = CameraUtils.getCaptureIntent(context, outputFile);
            // When no capture intent is available, nothing starts and no result will arrive,
            // though outputFile stays set.
            if (cameraIntent != null) {
                startActivityForResult(cameraIntent, REQUEST_CAMERA);
            }
        }
    }

    public void showCameraPermissionTip() {
        if (quickRedirect != null && PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 2600)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, quickRedirect, false, 2600);
        } else {
            // This and showCameraPermissionDenied show the same permission dialog with the same
            // message.
            PermissionHelper.showPermissionDialog(this, R.string.string_permission_camera);
        }
    }

    public void showCameraPermissionDenied() {
        if (quickRedirect != null && PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 2601)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, quickRedirect, false, 2601);
        } else {
            PermissionHelper.showPermissionDialog(this, R.string.string_permission_camera);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (quickRedirect != null && PatchProxy.isSupport(new Object[]{new Integer(requestCode), permissions, grantResults}, this, quickRedirect, false, 2602)) {
            PatchProxy.accessDispatchVoid(new Object[]{new Integer(requestCode), permissions, grantResults}, this, quickRedirect, false, 2602);
        } else {
            // Permission results are handed as they are to AvatarHelper, which also performs the
            // checked camera launch.
            AvatarHelper.onRequestPermissionsResult(this, requestCode, grantResults);
        }
    }
}
