/*
 * Shows and edits the signed-in user's profile: avatar, nickname and gender, plus baby name,
 * gender and birthday rows that start hidden. On create it registers on the EventBus and asks
 * AccountManager to fetch user info, and the FETCH event fills the views from UserInfo and sets up
 * the birthday calendar. Edits are written into the shared profile object as they happen, through
 * the inline nick editors, the gender dialog and the date picker. The save menu item, or the back
 * dialog, checks the nickname and calls updateProfile, and the UPDATE SUCCESS event finishes the
 * screen with RESULT_OK. The avatar runs its own chain: capture or pick, then crop, then a
 * background upload, then an AvatarUpdateRequest and a refetch.
 */
package com.obterel.yuerbao.main.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.account.AccountEvent;
import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.account.model.Profile;
import com.obterel.yuerbao.account.model.UserInfo;
import com.obterel.yuerbao.main.R;
import com.obterel.yuerbao.main.mine.request.AvatarUpdateRequest;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.net.model.ApiError;
import com.valsaro.android.upload.UploadManager;
import com.valsaro.android.upload.listener.UploadListener;
import com.valsaro.android.upload.model.UploadResult;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.TimeUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@AnalysePage(pageName = "我的资料")
@Router(bundleName = "Main", value = "yb/user/profile", login = true)
public class MyProfileActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Server codes for the gender choices, indexed by dialog list position, so position 0 maps to
     * 1 and position 1 maps to 2; fillViews shows 1 as 宝爸/男.
     */
    private static final int[] genderValues = {1, 2};

    private RelativeLayout avatarRow;
    private RelativeLayout nickRow;
    private RelativeLayout genderRow;
    private RelativeLayout statusRow;
    private RelativeLayout babyNickRow;
    private RelativeLayout babyGenderRow;
    private RelativeLayout babyBirthdayRow;

    private RoundedImageView avatarView;
    private TextView nickView;
    private TextView genderView;
    private TextView statusView;
    private TextView babyNickView;
    private TextView babyGenderView;
    private TextView birthdayView;

    private EditText nickEdit;
    private EditText babyNickEdit;

    private ImageView nickCloseIcon;
    private ImageView babyCloseIcon;

    /**
     * Last fetched user info; null until the first FETCH event is handled, and isProfileUnchanged
     * treats null as unchanged.
     */
    private UserInfo userInfo;
    /**
     * Baby birthday as a Calendar. It is set only in fillViews, so showBirthdayPicker expects a
     * FETCH event to have been handled first.
     */
    private Calendar calendar;
    private UploadManager uploader;
    /**
     * Collects edits as they happen and is the object sent by updateProfile; the nick is also
     * copied from nickView just before each save.
     */
    private Profile profile = new Profile();
    /**
     * Local path of the cropped image being uploaded, kept so avatarView can show it once the
     * server accepts the new URL.
     */
    private String avatarPath;

    /**
     * Request codes for onActivityResult. They can serve as switch case labels because they are
     * final fields set from constants.
     */
    private final int captureRequestCode = 1001;
    private final int pickRequestCode = 1002;
    private final int cropRequestCode = 1003;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before fetchUserInfo so the subscriber is in place when the FETCH event is
        // posted; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_my_profile);
        mActionBar.setDisplayShowTitleEnabled(false);
        setCenterTitle("个人资料");
        // The answer comes back as an AccountEvent of type FETCH, handled in onEventMainThread.
        AccountManager.getInstance().fetchUserInfo();
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing both inline editors first copies any typed text into the labels and
                // profile, so the change check below sees the latest nick.
                toggleNickEdit(false);
                toggleBabyNickEdit(false);
                if (isProfileUnchanged()) {
                    finish();
                } else {
                    showSaveDialog();
                }
            }
        });
        // Must follow setContentView, since initViews looks views up by id.
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        toggleNickEdit(false);
        toggleBabyNickEdit(false);
        // Id 1 is the save item added in onCreateOptionsMenu; the method returns true for every
        // item.
        if (id == 1) {
            if (isProfileUnchanged()) {
                finish();
            } else {
                // The trimmed nick is checked by length: for example "  a " trims to "a", length
                // 1, so the 2-16 toast shows and nothing is sent.
                String nick = nickView.getText().toString().trim();
                profile.mNick = nick;
                int length = nick.length();
                if (TextUtils.isEmpty(nick)) {
                    ToastUtils.showShortToast("请输入昵称");
                } else if (length < 2 || length > 16) {
                    ToastUtils.showShortToast("昵称要2-16个字哦");
                } else {
                    // On success the UPDATE event arrives and onEventMainThread finishes the
                    // activity.
                    AccountManager.getInstance().updateProfile(profile);
                }
            }
        }
        return true;
    }

    /**
     * Compares only the shown gender label and the nickname with userInfo; the gender code is
     * turned into its label the same way fillViews does it.
     */
    private boolean isProfileUnchanged() {
        if (userInfo != null) {
            return TextUtils.equals(genderView.getText().toString().trim(), userInfo.mGender == 1 ? "宝爸" : "宝妈")
                    && TextUtils.equals(nickView.getText().toString().trim(), userInfo.mNick);
        }
        // With no user info yet, the back button finishes without asking.
        return true;
    }

    private void showSaveDialog() {
        // Outside touches cannot cancel this dialog, so the user must pick: confirm runs the same
        // nick check as the save item, cancel finishes and drops the edits.
        new MaterialDialog.Builder(this).title("保存更改")
                .content("个人资料已经更改，是否保存？")
                .positiveText("确定").onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                String nick = nickView.getText().toString().trim();
                profile.mNick = nick;
                int length = nick.length();
                if (TextUtils.isEmpty(nick)) {
                    ToastUtils.showShortToast("请输入昵称");
                } else if (length < 2 || length > 16) {
                    ToastUtils.showShortToast("昵称要2-16个字哦");
                } else {
                    AccountManager.getInstance().updateProfile(profile);
                }
            }
        }).negativeText("取消").onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                finish();
            }
        }).canceledOnTouchOutside(false).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the one matched in onOptionsItemSelected.
        menu.add(0, 1, 0, "保存");
        menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    private void fillViews() {
        // Runs on each FETCH event, including the one after an avatar update, so it replaces what
        // the views show with the server values.
        ImageLoader.with(this).load(userInfo.mAvatar).centerCrop().into(avatarView);

        nickView.setText(userInfo.mNick);
        nickEdit.setText(userInfo.mNick);
        // Code 1 shows 宝爸; any other value, including 0, shows 宝妈.
        genderView.setText(userInfo.mGender == 1 ? "宝爸" : "宝妈");

        birthdayView.setText(TimeUtils.formatTime("yyyy-MM-dd", userInfo.mBabyBirthday));

        babyNickView.setText(userInfo.mBabyName);
        babyNickEdit.setText(userInfo.mBabyName);

        babyGenderView.setText(userInfo.mBabyGender == 1 ? "男" : "女");

        calendar = Calendar.getInstance();
        // The birthday is held in seconds. The 1000L literal keeps the product in long: 1500000000
        // * 1000L = 1500000000000 ms.
        calendar.setTimeInMillis(userInfo.mBabyBirthday * 1000L);
    }

    private void initViews() {

        avatarRow = (RelativeLayout) findViewById(R.id.rl_profile_avatar);
        avatarView = (RoundedImageView) findViewById(R.id.iv_profile_avatar);
        // The row's parent LinearLayout also gets this listener; unless its id is one of those
        // checked in onClick, a tap there only closes both inline editors.
        avatarRow.setOnClickListener(this);
        ((LinearLayout) avatarRow.getParent()).setOnClickListener(this);

        nickRow = (RelativeLayout) findViewById(R.id.rl_profile_nick);
        // Every option row uses the same inner ids for name, value, edit field and close icon, so
        // each lookup is scoped to its row.
        nickView = (TextView) nickRow.findViewById(R.id.tv_profile_option_value);
        nickEdit = (EditText) nickRow.findViewById(R.id.et_profile_option_value);
        nickCloseIcon = (ImageView) nickRow.findViewById(R.id.iv_profile_option_close);
        nickRow.setOnClickListener(this);
        // The keyboard's Done action ends editing and commits the text; returning false for other
        // actions leaves them to default handling.
        nickEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    toggleNickEdit(false);
                    return true;
                }
                return false;
            }
        });
        nickCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears only the field; nickView and profile.mNick change when editing closes.
                nickEdit.getEditableText().clear();
            }
        });

        genderRow = (RelativeLayout) findViewById(R.id.rl_profile_gender);
        setOptionName(genderRow, "性别");
        genderView = (TextView) genderRow.findViewById(R.id.tv_profile_option_value);
        genderRow.setOnClickListener(this);

        statusRow = (RelativeLayout) findViewById(R.id.rl_profile_status);
        setOptionName(statusRow, "我的状态");
        statusView = (TextView) statusRow.findViewById(R.id.tv_profile_option_value);
        statusRow.setOnClickListener(this);
        // Status is hidden, so showStatusDialog cannot be reached from this row while it stays
        // gone.
        statusRow.setVisibility(View.GONE);

        babyNickRow = (RelativeLayout) findViewById(R.id.rl_profile_baby_nick);
        setOptionName(babyNickRow, "宝宝小名");
        babyNickEdit = (EditText) babyNickRow.findViewById(R.id.et_profile_option_value);
        babyNickView = (TextView) babyNickRow.findViewById(R.id.tv_profile_option_value);
        babyCloseIcon = (ImageView) babyNickRow.findViewById(R.id.iv_profile_option_close);
        babyNickRow.setOnClickListener(this);
        babyNickEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    toggleBabyNickEdit(false);
                    return true;
                }
                return false;
            }
        });
        babyCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                babyNickEdit.getEditableText().clear();
            }
        });
        // The baby rows start hidden, so their click handlers only run if they are made visible.
        babyNickRow.setVisibility(View.GONE);

        babyGenderRow = (RelativeLayout) findViewById(R.id.rl_profile_baby_gender);
        setOptionName(babyGenderRow, "宝宝性别");
        babyGenderView = (TextView) babyGenderRow.findViewById(R.id.tv_profile_option_value);
        babyGenderRow.setOnClickListener(this);
        babyGenderRow.setVisibility(View.GONE);

        babyBirthdayRow = (RelativeLayout) findViewById(R.id.rl_profile_baby_birthday);
        setOptionName(babyBirthdayRow, "宝宝生日");
        birthdayView = (TextView) babyBirthdayRow.findViewById(R.id.tv_profile_option_value);
        babyBirthdayRow.setOnClickListener(this);
        babyBirthdayRow.setVisibility(View.GONE);
    }

    /**
     * Sets the left-hand label of a row built from the shared option layout.
     */
    private void setOptionName(RelativeLayout rowLayout, String name) {
        ((TextView) rowLayout.findViewById(R.id.tv_profile_option_name)).setText(name);
    }

    /**
     * Swaps a row between label and editor. Opening copies the label into the editor and switches
     * the icon to a clear button. Closing trims the text, writes it to nickView and profile.mNick,
     * restores the arrow icon and hides the keyboard. Most click paths call it with false, so
     * tapping anywhere else commits the text.
     */
    private void toggleNickEdit(boolean show) {
        if (show) {
            nickEdit.setText(nickView.getText().toString());
            nickView.setVisibility(View.GONE);
            nickEdit.setVisibility(View.VISIBLE);
            nickCloseIcon.setImageResource(R.drawable.ic_sure_choose_dialog_close);
            nickEdit.requestFocus();
        } else {
            nickView.setVisibility(View.VISIBLE);
            nickView.setText(nickEdit.getText().toString().trim());
            profile.mNick = nickEdit.getText().toString().trim();
            nickEdit.setVisibility(View.GONE);
            nickCloseIcon.setImageResource(R.drawable.social_ic_glo_list_arrow_big_gray);
            AndroidUtils.hideKeyboard(nickEdit);
        }
    }

    /**
     * Same swap for the baby name, committing into babyNickView and profile.mBabyName.
     */
    private void toggleBabyNickEdit(boolean show) {
        if (show) {
            babyNickEdit.setText(babyNickView.getText().toString());
            babyNickView.setVisibility(View.GONE);
            babyNickEdit.setVisibility(View.VISIBLE);
            babyCloseIcon.setImageResource(R.drawable.shequ_ic_sz_delete);
            babyNickEdit.requestFocus();
        } else {
            babyNickView.setVisibility(View.VISIBLE);
            babyNickEdit.setVisibility(View.GONE);
            babyNickView.setText(babyNickEdit.getText().toString().trim());
            profile.mBabyName = babyNickEdit.getText().toString().trim();
            babyCloseIcon.setImageResource(R.drawable.social_ic_glo_list_arrow_big_gray);
            AndroidUtils.hideKeyboard(babyNickEdit);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Opening one inline editor closes the other, so at most one is open at a time.
        if (id == R.id.rl_profile_nick) {
            toggleNickEdit(true);
            toggleBabyNickEdit(false);
            analyse("个人资料_昵称");
        } else if (id == R.id.rl_profile_baby_nick) {
            toggleNickEdit(false);
            toggleBabyNickEdit(true);
        } else {
            // For every other view, both editors close and commit before any dialog opens.
            toggleNickEdit(false);
            toggleBabyNickEdit(false);
            if (id == R.id.rl_profile_avatar) {
                showAvatarDialog();
                analyse("个人资料_头像");
            } else if (id == R.id.rl_profile_status) {
                showStatusDialog();
            } else if (id == R.id.rl_profile_baby_gender) {
                showGenderDialog(true);
            } else if (id == R.id.rl_profile_baby_birthday) {
                showBirthdayPicker();
            } else if (id == R.id.rl_profile_gender) {
                showGenderDialog(false);
                analyse("个人资料_性别");
            }
        }
    }

    /**
     * Opens at the stored birthday. A year below 2002 is raised to 2002 while month and day stay:
     * a stored 1999-05-10 opens at 2002-05-10.
     */
    private void showBirthdayPicker() {
        int year = calendar.get(Calendar.YEAR);
        int minYear = year < 2002 ? 2002 : year;
        int monthOfYear = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                // The picker's month is zero-based, so 1 is added for display: picking (2020, 0,
                // 15) shows month 1.
                birthdayView.setText(getString(R.string.mine_baby_birthday, Integer.valueOf(year), Integer.valueOf(month + 1), Integer.valueOf(day)));
                // Sets local midnight. Integer division then turns it into seconds and drops the
                // leftover milliseconds, which this set call does not clear.
                calendar.set(year, month, day, 0, 0, 0);
                profile.mBabyBirthday = calendar.getTimeInMillis() / 1000L;
            }
        }, minYear, monthOfYear, dayOfMonth);
        datePickerDialog.setTitle("设定宝宝生日/预产期");
        datePickerDialog.show(getFragmentManager(), "DatePickerDialog");
    }

    /**
     * isBaby decides which label and profile field the choice goes to; any position other than 0
     * or 1 changes nothing.
     */
    private void showGenderDialog(final boolean isBaby) {
        new MaterialDialog.Builder(this).title("设置性别").items(R.array.gender_values)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog materialDialog, View view, int position, CharSequence charSequence) {
                        switch (position) {
                            case 0:
                                if (isBaby) {
                                    babyGenderView.setText("男");
                                    profile.mBabyGender = genderValues[position];
                                } else {
                                    genderView.setText("宝爸");
                                    profile.mGender = genderValues[position];
                                }
                                materialDialog.dismiss();
                                break;
                            case 1:
                                if (isBaby) {
                                    babyGenderView.setText("女");
                                    profile.mBabyGender = genderValues[position];
                                } else {
                                    genderView.setText("宝妈");
                                    profile.mGender = genderValues[position];
                                }
                                break;
                        }
                    }
                }).show();
    }

    /**
     * Only changes the label text; the choice is not written to profile.
     */
    private void showStatusDialog() {
        new MaterialDialog.Builder(this).title("设置状态").items(R.array.baby_status_values)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog materialDialog, View view, int position, CharSequence charSequence) {
                        switch (position) {
                            case 0:
                                statusView.setText("怀孕中");
                                break;
                            case 1:
                                statusView.setText("有宝宝");
                                break;
                        }
                    }
                }).negativeText("取消").show();
    }

    private void showAvatarDialog() {
        new MaterialDialog.Builder(this).title("设置头像")
                .items(new CharSequence[]{"拍照上传", "从相册选择"}).negativeText("取消")
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog materialDialog, View view, int position, CharSequence charSequence) {
                        switch (position) {
                            case 0:
                                // The capture intent is limited to this app's own package; its
                                // result holds a list of paths, and onActivityResult uses the
                                // first.
                                Intent intent = new Intent("com.valsaro.android.image_capture");
                                intent.setPackage(getPackageName());
                                startActivityForResult(intent, captureRequestCode);
                                break;
                            case 1:
                                pickFromAlbum();
                                break;
                        }
                    }
                }).show();
    }

    /**
     * ThreadMode.MAIN delivers events on the main thread, so views can be touched directly. For
     * UPDATE, only SUCCESS finishes with RESULT_OK; other states leave the screen open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountEvent event) {
        switch (event.type) {
            case UPDATE:
                switch (event.process) {
                    case SUCCESS:
                        setResult(RESULT_OK);
                        finish();
                        break;
                }
                break;
            case FETCH:
                userInfo = AccountManager.getInstance().getUserInfo();
                // Any exception from fillViews is caught and printed, so a failed fill leaves the
                // screen open.
                try {
                    fillViews();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, such as the user backing out, ends the avatar chain at this step.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Chain order: capture or album pick leads to crop, and crop leads to upload.
        switch (requestCode) {
            case captureRequestCode:
                ArrayList<String> captureInputPathList = data.getStringArrayListExtra("com.valsaro.android.OutputPaths");
                if (!CollectionUtils.isEmpty(captureInputPathList)) {
                    startCrop(captureInputPathList.get(0));
                }
                break;
            case pickRequestCode:
                String pickInputPath = data.getStringExtra("com.valsaro.android.OutputPath");
                startCrop(pickInputPath);
                break;
            case cropRequestCode:
                String outputPath = data.getStringExtra("com.valsaro.android.OutputPath");
                uploadAvatar(outputPath);
                break;
        }
    }

    private void startCrop(String inputPath) {
        Intent intent = new Intent("com.valsaro.android.action.crop");
        intent.setPackage(getPackageName());
        intent.putExtra("com.valsaro.android.InputPath", inputPath);
        // The extras ask for a 1:1 crop limited to 320 in each direction.
        intent.putExtra("com.valsaro.android.AspectRatioX", 1);
        intent.putExtra("com.valsaro.android.AspectRatioY", 1);
        intent.putExtra("com.valsaro.android.MaxSizeX", 320);
        intent.putExtra("com.valsaro.android.MaxSizeY", 320);
        startActivityForResult(intent, cropRequestCode);
    }

    // 上传头像
    private void uploadAvatar(final String path) {
        // The loading dialog stays open until an upload error or the AvatarUpdateRequest callback
        // dismisses it. The uploader is created once, reused, and released in onDestroy.
        showLoadingDialog("正在上传");
        avatarPath = path;
        if (uploader == null) {
            uploader = new UploadManager();
        }
        // The local final copy is what the background runnable captures.
        final UploadManager currentUploader = uploader;
        AndroidUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The upload runs on a background executor; each callback that touches the UI hops
                // back with runOnUiThread first.
                currentUploader.upload("bbavatar", path, new UploadListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(float progress) {
                    }

                    @Override
                    public void onSuccess(final UploadResult result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Sends the short URL from the upload to the server; the loading
                                // dialog is still open.
                                updateAvatar(result.mShortUrl);
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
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

    private void updateAvatar(final String avatar) {
        // onFinish dismisses the loading dialog. On success, the local cropped file is shown at
        // once, then fetchUserInfo triggers a FETCH, and fillViews loads the server avatar.
        AvatarUpdateRequest request = new AvatarUpdateRequest(avatar);
        request.setCallback(new ResultCallback<ApiError>() {
            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(ApiError result) {
                if (result.isSuccess()) {
                    ImageLoader.with(MyProfileActivity.this).load(avatarPath).placeholder(R.drawable.shequ_img_avatar).into(avatarView);
                    AccountManager.getInstance().fetchUserInfo();
                } else {
                    // Shows the server's message when the request completes but is not accepted.
                    ToastUtils.showShortToast(result.mMessage);
                }
            }

            @Override
            public void onError(Exception e) {
                ToastUtils.showShortToast("上传失败");
            }
        });
        addRequestToQueue(request);
    }

    /**
     * Opens the album picker for a single image with the camera option off; the result holds one
     * path, which goes to startCrop.
     */
    private void pickFromAlbum() {
        Intent intent = new Intent("com.valsaro.android.action.pick");
        intent.setPackage(getPackageName());
        intent.putExtra("com.valsaro.android.multiSelect", false);
        intent.putExtra("com.valsaro.android.pick_type", 0);
        intent.putExtra("com.valsaro.android.useCamera", false);
        startActivityForResult(intent, pickRequestCode);
    }

    @Override
    protected void onDestroy() {
        // Releases the uploader and unregisters from the EventBus, so this subscriber is removed
        // when the activity is destroyed.
        super.onDestroy();
        if (uploader != null) {
            uploader.release();
            uploader = null;
        }
        EventBus.getDefault().unregister(this);
    }

}
