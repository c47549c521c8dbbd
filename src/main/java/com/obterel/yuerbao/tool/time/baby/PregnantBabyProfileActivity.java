/*
 * Shows and edits the current baby's pregnancy profile (nickname, due date, background picture)
 * plus read-only placenta figures and text. onCreate either loads a BabyInfo over the network or
 * restores the bundle from onSaveInstanceState, and babyInfo then serves as the baseline that
 * edits are compared against. A new background goes through a chain of activity results (camera or
 * gallery, then crop, then upload), and the upload's short link and full URL are kept in fields.
 * Pressing back compares the edited name, birthdayTimestamp and babyBackground with babyInfo, and
 * either leaves at once or sends one update request that closes the page on success.
 */
package com.obterel.yuerbao.tool.time.baby;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.babymanager.model.BabyInfo;
import com.obterel.yuerbao.babymanager.model.BabyResult;
import com.obterel.yuerbao.babymanager.request.BabyInfoRequest;
import com.obterel.yuerbao.keyboard.util.KeyboardUtil;
import com.obterel.yuerbao.tool.Res;
import com.valsaro.android.analyse.annotations.PageName;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.datetimepicker.date.DatePickerDialog;
import com.valsaro.android.materialdialogs.MaterialDialog;
import com.valsaro.android.net.NetCallback;
import com.valsaro.android.upload.Uploader;
import com.valsaro.android.upload.listener.UploadListener;
import com.valsaro.android.upload.model.UploadResult;
import com.valsaro.android.utils.CameraUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.utils.UiUtils;
import com.valsaro.android.widget.EmptyView;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 孕期修改资料页面
 */
@Router(bundleName = "Tool", value = {"yb/tool/edit_pregnant_info"})
@PageName(value = "孕期资料修改")
public class PregnantBabyProfileActivity extends BaseActivity implements OnClickListener {

  // Patch redirect shared by the whole class. Every method starts by asking PatchProxy whether it
  // handles that method's id; if so, the call is dispatched there and the rest of the body is
  // skipped.
  public static ChangeQuickRedirect changeQuickRedirect;

  /* 临时文件保存，重建后恢复用 */
  private File cameraOutputFile;

  // Shows the chosen due date and opens the date picker when tapped.
  private TextView pickTimeView;
  private RoundedImageView placentaImage;

  // Placenta figures are shown exactly as babyInfo delivers them and are never edited here.
  private TextView placentaHeightView;
  private TextView placentaWeightView;

  private ImageView backgroundImage;
  // Filled from babyInfo.baby_day only when that text is non-empty, so a blank value keeps
  // whatever the layout shows.
  private TextView bornLimitView;
  private View editBackgroundView;
  // The nickname is read from this field when leaving and when saving; it is not kept in sync
  // while typing.
  private EditText nickEditText;

  // The clear button and the arrow swap visibility with the keyboard: the clear button shows while
  // the keyboard is up and the arrow shows while it is down.
  private View clearView;
  private View nickArrowView;
  /* 拍照的Activity require code */
  private final int requestCodeCamera = 1001;

  /* 从相册选择的Activity require code */
  private final int requestCodePick = 1002;

  /* 裁剪背景Activity require code */
  private final int requestCodeCrop = 1003;

  private String babyBackground;//上传后的短链接，提交到后端

  private String babyBackgroundUrl;//上传后的图片完整链接

  private String babyName;//宝宝昵称

  // Format for dates shown from babyInfo or restored from the bundle, for example "2020年3月5日". The
  // picker callback writes through a string resource instead.
  private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年M月d日");

  // Due date in seconds since the epoch, not milliseconds; -1 means no date is known yet. It is
  // multiplied by 1000 wherever a Date or Calendar needs it.
  private long birthdayTimestamp = -1;

  // Profile as last loaded from the server and the baseline for change detection. It stays null
  // until a load succeeds, and while it is null, pressing back skips saving.
  private BabyInfo babyInfo;

  // Covers the form while loading or on failure, and is hidden once babyInfo is available.
  private EmptyView emptyView;

  // Created on the first upload and reused by later ones.
  private Uploader uploader;

  // Read once in onCreate from the current baby and used by both the load and the update request.
  private long babyId;

  // initViews must run before restoreState or the load callback, because both write into the view
  // fields it looks up.
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // When a patch redirect is installed and claims this method, it runs instead and the normal
    // body is skipped; every method below begins the same way.
    if (changeQuickRedirect != null
        && PatchProxy.isSupport(new Object[] { savedInstanceState }, this, changeQuickRedirect, false, 2640)) {
      PatchProxy.accessDispatchVoid(new Object[] { savedInstanceState }, this, changeQuickRedirect, false, 2640);
      return;
    }
    super.onCreate(savedInstanceState);
    setContentView(Res.Layout.tool_activity_edit_pregnant_info);
    setStatusBarColor(Res.Color.white);
    initViews();

    // babyId is set only after initViews, so the id is in place before the load below builds its
    // request.
    babyId = BabyManager.getInstance().getCurrentBaby().id;

    // A fresh start loads the profile from the network. A recreated page restores its fields from
    // the bundle and hides the empty view without reloading, unless no profile was saved.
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
      }
    }
  }

  /**
   * 加载宝宝信息
   */
  private void loadBabyInfo() {
    if (changeQuickRedirect != null
        && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2641)) {
      PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 2641);
      return;
    }
    // addRequest ties the request to this activity. Its callback fills the form on success, or
    // offers a retry that calls this method again on error.
    addRequest(new BabyInfoRequest(babyId), new NetCallback<BabyInfo>() {
      public static ChangeQuickRedirect changeQuickRedirect;

      @Override public void onComplete() {

      }

      // Both the server's success flag and the network result matter here: a response that arrives
      // but is flagged unsuccessful shows the "暂无数据" empty state rather than the error view with
      // retry.
      @Override public void onSuccess(BabyInfo info) {
        if (changeQuickRedirect != null
            && PatchProxy.isSupport(new Object[] { info }, this, changeQuickRedirect, false, 2628)) {
          PatchProxy.accessDispatchVoid(new Object[] { info }, this, changeQuickRedirect, false, 2628);
          return;
        }
        if (info.isSuccess()) {
          babyInfo = info;
          emptyView.setVisibility(View.GONE);
          // An empty server name leaves both the field and babyName untouched, so the field keeps
          // the layout's default text.
          if (!TextUtils.isEmpty(info.baby_name)) {
            nickEditText.setText(info.baby_name);
            babyName = info.baby_name;
          }
          // baby_birthday is in seconds; for example 1600000000 becomes 1600000000000 ms before
          // formatting. birthdayTimestamp takes the raw seconds so that it equals
          // babyInfo.baby_birthday until the user picks a new date.
          pickTimeView.setText(dateFormat.format(new Date(info.baby_birthday * 1000L)));
          birthdayTimestamp = info.baby_birthday;
          ImageLoader.with(PregnantBabyProfileActivity.this)
              .load(info.placenta_img)
              .fitCenter().dontAnimate().placeholder(Res.Color.transparent).into(placentaImage);

          // skipMemoryCache makes the loader fetch the current background rather than a cached
          // copy of an older one.
          ImageLoader.with(PregnantBabyProfileActivity.this).load(info.background_img).centerCrop().skipMemoryCache().crossFade().into(backgroundImage);

          if (!TextUtils.isEmpty(info.baby_day)) {
            bornLimitView.setText(info.baby_day);
          }
          placentaWeightView.setText(info.placenta_weight);
          placentaHeightView.setText(info.placenta_height);
        } else {
          emptyView.showEmpty("暂无数据", -1, null);
        }
      }

      // Network failure shows the error state; its retry listener calls loadBabyInfo again without
      // showing loading first.
      @Override public void onError(Exception exception) {
        if (changeQuickRedirect != null
            && PatchProxy.isSupport(new Object[] { exception }, this, changeQuickRedirect, false, 2629)) {
          PatchProxy.accessDispatchVoid(new Object[] { exception }, this, changeQuickRedirect, false, 2629);
          return;
        }
        emptyView.showError(new OnClickListener() {
          public static ChangeQuickRedirect changeQuickRedirect;

          @Override public void onClick(View v) {
            if (changeQuickRedirect != null
                && PatchProxy.isSupport(new Object[] { v }, this, changeQuickRedirect, false, 2627)) {
              PatchProxy.accessDispatchVoid(new Object[] { v }, this, changeQuickRedirect, false, 2627);
              return;
            }
            loadBabyInfo();
          }
        });
      }
    });
  }

  @Override protected boolean showToolbarShadow() {
    return false;
  }

  // Looks up every view, makes the toolbar background fully transparent (alpha 0) so it sits over
  // the background picture with a white back icon, and registers this activity as the click
  // handler for the background, clear and date views.
  private void initViews() {
    if (changeQuickRedirect != null
        && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2642)) {
      PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 2642);
      return;
    }
    setToolbarTitle("宝宝资料");
    backgroundImage = (ImageView) findViewById(Res.Id.iv_background);
    placentaImage = (RoundedImageView) findViewById(Res.Id.riv_yun_qi_img);
    bornLimitView = (TextView) findViewById(Res.Id.tv_born_limit);
    editBackgroundView = findViewById(Res.Id.tv_baby_edit_background);
    nickEditText = (EditText) findViewById(Res.Id.et_baby_nick);
    nickArrowView = findViewById(Res.Id.iv_baby_nick_arrow);
    clearView = findViewById(Res.Id.iv_clear);
    pickTimeView = (TextView) findViewById(Res.Id.tv_pick_time);

    placentaWeightView = (TextView) findViewById(Res.Id.tv_placenta_weight);
    placentaHeightView = (TextView) findViewById(Res.Id.tv_placenta_height);

    emptyView = (EmptyView) findViewById(Res.Id.empty_view);
    toolbar.getBackground().setAlpha(0);
    toolbar.setNavigationIcon(Res.Drawable.social_ic_nav_back_white);
    editBackgroundView.setOnClickListener(this);
    clearView.setOnClickListener(this);
    pickTimeView.setOnClickListener(this);

    // Keyboard visibility changes the nickname row's layout: left-aligned with a clear button
    // while typing, right-aligned with an arrow otherwise.
    KeyboardUtil.setKeyboardListener(this, new KeyboardUtil.KeyboardListener() {
      public static ChangeQuickRedirect changeQuickRedirect;

      @Override public void onKeyboardShown(int keyboardHeight) {
        if (changeQuickRedirect != null
            && PatchProxy.isSupport(new Object[] { keyboardHeight }, this, changeQuickRedirect, false, 2630)) {
          PatchProxy.accessDispatchVoid(new Object[] { keyboardHeight }, this, changeQuickRedirect, false, 2630);
          return;
        }
        nickEditText.setGravity(Gravity.LEFT);
        clearView.setVisibility(View.VISIBLE);
        nickArrowView.setVisibility(View.GONE);
      }

      @Override public void onKeyboardHidden() {
        if (changeQuickRedirect != null
            && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2631)) {
          PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 2631);
          return;
        }
        // Clearing focus when the keyboard hides leaves no focused, editable field behind once
        // typing is over.
        nickEditText.clearFocus();
        nickEditText.setGravity(Gravity.RIGHT);
        clearView.setVisibility(View.GONE);
        nickArrowView.setVisibility(View.VISIBLE);
      }
    });
  }

  // Back acts as the save trigger: with no changes it leaves as usual, otherwise saveChanges
  // decides whether to finish or send an update.
  @Override public void onBackPressed() {
    if (changeQuickRedirect != null
        && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2643)) {
      PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 2643);
      return;
    }
    // Without a loaded profile there is no baseline to compare against, so the page simply closes.
    if (babyInfo == null) {
      super.onBackPressed();
      return;
    }
    // The trimmed text is stored into babyName here, before the comparison and before saveChanges
    // reads it again.
    babyName = nickEditText.getText().toString().trim();
    // An empty nickname counts as unchanged here. For example, if the user clears the name and
    // changes nothing else, back closes the page without any request.
    boolean notChange = TextUtils.isEmpty(babyBackground)
        && birthdayTimestamp == babyInfo.baby_birthday
        && (TextUtils.isEmpty(babyName) || TextUtils.equals(babyName, babyInfo.baby_name));
    if (notChange) {
      super.onBackPressed();
    } else {
      saveChanges();
    }
  }

  // Checks the nickname, compares every field with babyInfo once more, and sends one update
  // containing only what differs. The page closes only through finish() here or in the success
  // callback.
  private void saveChanges() {
    if (changeQuickRedirect != null
        && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2644)) {
      PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 2644);
      return;
    }
    babyName = nickEditText.getText().toString().trim();

    // A negative timestamp means no due date was ever set; the toast is shown but the method
    // carries on.
    if (birthdayTimestamp < 0) {
      ToastUtils.showToast("请设置宝宝预产期");
    }

    // Length is checked on the trimmed text before inner whitespace is stripped. For example, "
    // ab  " trims to "ab" (length 2) and passes, while a one-letter name is rejected with a toast
    // and nothing is sent.
    if (!TextUtils.isEmpty(babyName)) {
      if (babyName.length() < 2 || babyName.length() > 16) {
        ToastUtils.showToast(Res.Strings.baby_nikck_below_16);
        return;
      }
      // The pattern removes whitespace runs, tabs, carriage returns and newlines anywhere in the
      // name, so "a b" is sent as "ab".
      babyName =
          Pattern.compile("\\s*|\t|\r|\n").matcher(babyName).replaceAll("");//用户请求2-16个字，过滤空白字符

    }
    // Unlike onBackPressed, this check requires the name to equal the stored one exactly, and it
    // runs after whitespace removal, so a name that differed only by inner spaces can end up
    // unchanged and simply finish.
    if (TextUtils.isEmpty(babyBackground)
        && birthdayTimestamp == babyInfo.baby_birthday
        && TextUtils.equals(babyName, babyInfo.baby_name)) {
      finish();
    } else {
      showLoadingDialog("更新中……");
      // Unchanged values are sent as neutral ones: birthday 0 when birthdayTimestamp still equals
      // babyInfo.baby_birthday, and a null name when the name matches. babyBackground is passed as
      // it stands, so it is null or empty when no new picture was uploaded.
      BabyManager.getInstance()
          .updateBaby(babyId,
              babyBackground, null, 3, birthdayTimestamp != babyInfo.baby_birthday
                  ? birthdayTimestamp
                  : 0,
              TextUtils.equals(babyName, babyInfo.baby_name) ? null : babyName,
              new NetCallback<BabyResult>() {
                public static ChangeQuickRedirect changeQuickRedirect;

                // The dialog closes on completion whatever the outcome; the page finishes only
                // when the update succeeds.
                @Override public void onComplete() {
                  if (changeQuickRedirect != null
                      && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2632)) {
                    PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 2632);
                    return;
                  }
                  dismissLoadingDialog();
                }

                // A response flagged unsuccessful keeps the page open and shows the server's
                // message, so the user can correct the input and press back again.
                @Override public void onSuccess(BabyResult result) {
                  if (result.isSuccess()) {
                    finish();
                  } else {
                    ToastUtils.showToast(result.mMessage);
                  }
                }

                @Override public void onError(Exception exception) {

                }
              });
    }
  }

  /**
   * 展示日期选择对话框
   */
  private void showBirthdayPicker() {
    // Opens the picker on the current baby's stored birthday, limited to 279 days on either side
    // of it. The chosen date replaces only birthdayTimestamp and the label, not babyInfo.
    if (changeQuickRedirect != null
        && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2645)) {
      PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 2645);
      return;
    }
    int year = 2002;
    int month;
    int day;
    final Calendar calendar = Calendar.getInstance();

    //以宝宝当前预产期为基准
    calendar.setTimeInMillis(BabyManager.getInstance().getCurrentBaby().birthday * 1000L);
    // Years before 2002 are raised to 2002 for the initial selection only; month and day still
    // come from the stored date.
    year = calendar.get(Calendar.YEAR);
    if (year < 2002) {//简单限制下
      year = 2002;
    }
    month = calendar.get(Calendar.MONTH);
    day = calendar.get(Calendar.DAY_OF_MONTH);

    // The listener shares the same Calendar, so the picked date is written into it and turned into
    // seconds.
    DatePickerDialog dialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
      public static ChangeQuickRedirect changeQuickRedirect;

      @Override public void onDateSet(DatePickerDialog datePickerDialog, int y, int month, int day) {
        if (changeQuickRedirect != null
            && PatchProxy.isSupport(new Object[] { datePickerDialog, y, month, day }, this,
            changeQuickRedirect, false, 2633)) {
          PatchProxy.accessDispatchVoid(new Object[] { datePickerDialog, y, month, day }, this,
              changeQuickRedirect, false, 2633);
          return;
        }
        // The picker's month is zero-based, so picking March gives month 2 and the label shows 3.
        pickTimeView.setText(getString(Res.Strings.baby_birthday, y, month + 1, day));
        // Time is set to midnight so the stored value is that day's start. Calendar.set leaves
        // milliseconds alone, and the division by 1000 below drops them.
        calendar.set(y, month, day, 0, 0, 0);
        birthdayTimestamp = calendar.getTimeInMillis() / 1000;
      }
    }, year, month, day);
    dialog.setTitle("设定宝宝预产期");
    // Both bounds start from the same stored birthday. Sharing one Calendar is not possible,
    // because add() changes the object in place.
    Calendar minDate = Calendar.getInstance();
    minDate.setTimeInMillis(BabyManager.getInstance().getCurrentBaby().birthday * 1000L);
    minDate.add(Calendar.DAY_OF_MONTH, -279);
    Calendar maxDate = Calendar.getInstance();
    maxDate.setTimeInMillis(BabyManager.getInstance().getCurrentBaby().birthday * 1000L);
    maxDate.add(Calendar.DAY_OF_MONTH, 279);
    dialog.setMinDate(minDate);
    dialog.setMaxDate(maxDate);
    dialog.show(getSupportFragmentManager(), "DatePickerDialog");
  }

  @Override protected void onDestroy() {
    if (changeQuickRedirect != null
        && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2647)) {
      PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 2647);
      return;
    }
    super.onDestroy();
  }

  // Hiding the keyboard before opening either dialog also fires onKeyboardHidden, which restores
  // the arrow layout of the nickname row.
  @Override public void onClick(View v) {
    if (changeQuickRedirect != null
        && PatchProxy.isSupport(new Object[] { v }, this, changeQuickRedirect, false, 2648)) {
      PatchProxy.accessDispatchVoid(new Object[] { v }, this, changeQuickRedirect, false, 2648);
      return;
    }
    int i = v.getId();

    if (i == Res.Id.tv_baby_edit_background) {
      UiUtils.hideSoftInput(getCurrentFocus());
      showBackgroundOptions();
    } else if (i == Res.Id.tv_pick_time) {
      UiUtils.hideSoftInput(getCurrentFocus());
      showBirthdayPicker();
    } else if (i == Res.Id.iv_clear) {
      // Clears the editable text in place; the empty name is then treated as unchanged by
      // onBackPressed.
      nickEditText.getEditableText().clear();
    }
  }

  /**
   * 展示背景选择对话框
   */
  private void showBackgroundOptions() {
    if (changeQuickRedirect != null
        && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2649)) {
      PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 2649);
      return;
    }
    // Item indexes decide the action below: 0 is the first item ("拍照上传") and 1 is the second
    // ("从相册选择"). Reordering the array changes which action runs.
    new MaterialDialog.Builder(this).title(Res.Strings.please_set_background)
        .items(new CharSequence[] { "拍照上传", "从相册选择" })
        .negativeText(Res.Strings.cancel)
        .itemsCallback(new MaterialDialog.ListCallback() {
          public static ChangeQuickRedirect changeQuickRedirect;

          @Override
          public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
            if (changeQuickRedirect != null
                && PatchProxy.isSupport(new Object[] { dialog, itemView, which, text }, this,
                changeQuickRedirect, false, 2634)) {
              PatchProxy.accessDispatchVoid(new Object[] { dialog, itemView, which, text }, this,
                  changeQuickRedirect, false, 2634);
              return;
            }
            // Choice 0 goes to AvatarHelper.takePhoto with this activity, and choice 1 opens the
            // gallery picker; other indexes do nothing.
            switch (which) {
              case 0:
                AvatarHelper.takePhoto(PregnantBabyProfileActivity.this);
                break;
              case 1:
                openGalleryPicker();
                break;
            }
          }
        })
        .show();
  }

  /**
   * 打开相册选择页面
   */
  private void openGalleryPicker() {
    // Asks for a single image with face detection and the camera option turned off. The picked
    // path comes back in onActivityResult under requestCodePick.
    if (changeQuickRedirect != null
        && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2650)) {
      PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 2650);
      return;
    }
    Intent i = new Intent("com.valsaro.android.action.pick");
    i.setPackage(getPackageName());//限定由本应用处理
    i.putExtra("com.valsaro.android.multiSelect", false);
    i.putExtra("com.valsaro.android.detectFace", true);
    i.putExtra("com.valsaro.android.useCamera", false);
    startActivityForResult(i, requestCodePick);
  }

  // Sends the image at inputPath to the crop screen at a 375:205 aspect ratio. The cropped file's
  // path comes back under requestCodeCrop and is then uploaded.
  private void cropBackground(String inputPath) {
    if (changeQuickRedirect != null
        && PatchProxy.isSupport(new Object[] { inputPath }, this, changeQuickRedirect, false, 2651)) {
      PatchProxy.accessDispatchVoid(new Object[] { inputPath }, this, changeQuickRedirect, false, 2651);
      return;
    }
    Intent intent = new Intent("com.valsaro.android.action.crop");
    intent.setPackage(getPackageName());//限定由本应用处理
    intent.putExtra("com.valsaro.android.InputPath", inputPath);
    intent.putExtra("com.valsaro.android.AspectRatioX", 375);
    intent.putExtra("com.valsaro.android.AspectRatioY", 205);
    startActivityForResult(intent, requestCodeCrop);
  }

  // Links the image steps together: camera or gallery output goes to cropping, and the crop output
  // goes to upload. Any result other than RESULT_OK, such as a cancel, is ignored at every step.
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (changeQuickRedirect != null
        && PatchProxy.isSupport(new Object[] { requestCode, resultCode, data }, this,
        changeQuickRedirect, false, 2652)) {
      PatchProxy.accessDispatchVoid(new Object[] { requestCode, resultCode, data }, this,
          changeQuickRedirect, false, 2652);
      return;
    }
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        // The camera returns no path, so the file created in openCamera is used. It is kept in the
        // bundle so it is still known if the activity was recreated while the camera was open.
        case requestCodeCamera:
          String filePath = cameraOutputFile.getAbsolutePath();
          cropBackground(filePath);
          break;
        case requestCodePick:
          String outputFilePath = data.getStringExtra("com.valsaro.android.OutputPath");
          cropBackground(outputFilePath);
          break;
        // An empty crop path starts no upload, so babyBackground keeps its previous value.
        case requestCodeCrop:
          String outputCropFilePath = data.getStringExtra("com.valsaro.android.OutputPath");
          if (!TextUtils.isEmpty(outputCropFilePath)) {
            uploadBackground(outputCropFilePath);
          }
          break;
      }
    }
  }

  // Keeps the edits and the profile so that a recreated page can rebuild itself through
  // restoreState without reloading. The nickname is stored trimmed.
  @Override protected void onSaveInstanceState(Bundle outState) {
    if (changeQuickRedirect != null
        && PatchProxy.isSupport(new Object[] { outState }, this, changeQuickRedirect, false, 2653)) {
      PatchProxy.accessDispatchVoid(new Object[] { outState }, this, changeQuickRedirect, false, 2653);
      return;
    }
    super.onSaveInstanceState(outState);
    if (cameraOutputFile != null) {
      outState.putString("camera_output_file_path", cameraOutputFile.getAbsolutePath());
    }
    outState.putString("baby_info_background", babyBackground);
    outState.putString("baby_info_background_url", babyBackgroundUrl);
    outState.putString("baby_info_name", nickEditText.getText().toString().trim());
    outState.putLong("baby_info_birthday", birthdayTimestamp);
    // Also stored when babyInfo is null; onCreate then sees null after restoring and loads again.
    outState.putParcelable("baby_info", babyInfo);
  }

  // Reads back every value written in onSaveInstanceState and refills the views only when a
  // profile was saved.
  private void restoreState(Bundle savedInstanceState) {
    if (changeQuickRedirect != null
        && PatchProxy.isSupport(new Object[] { savedInstanceState }, this, changeQuickRedirect, false, 2646)) {
      PatchProxy.accessDispatchVoid(new Object[] { savedInstanceState }, this, changeQuickRedirect, false, 2646);
      return;
    }
    String filePath = savedInstanceState.getString("camera_output_file_path");
    if (!TextUtils.isEmpty(filePath)) {
      cameraOutputFile = new File(filePath);
    }
    this.babyBackground = savedInstanceState.getString("baby_info_background");
    this.babyBackgroundUrl = savedInstanceState.getString("baby_info_background_url");
    babyName = savedInstanceState.getString("baby_info_name");
    // getLong returns 0 for a missing key; -1 is kept only if it was saved that way, and the date
    // label is then left unset.
    birthdayTimestamp = savedInstanceState.getLong("baby_info_birthday");
    babyInfo = savedInstanceState.getParcelable("baby_info");
    // babyName is restored here but not written back to nickEditText; that field relies on the
    // platform's own view state.
    if (babyInfo != null) {
      if (birthdayTimestamp >= 0) {
        pickTimeView.setText(dateFormat.format(new Date(birthdayTimestamp * 1000L)));
      }
      ImageLoader.with(PregnantBabyProfileActivity.this)
          .load(babyInfo.placenta_img)
          .fitCenter().dontAnimate().placeholder(Res.Color.transparent).into(placentaImage);
      // An uploaded background that was not yet saved takes precedence over the server's image, so
      // the preview survives recreation.
      ImageLoader.with(PregnantBabyProfileActivity.this)
          .load(TextUtils.isEmpty(babyBackgroundUrl) ? babyInfo.background_img : babyBackgroundUrl)
          .centerCrop().crossFade().into(backgroundImage);
      if (!TextUtils.isEmpty(babyInfo.baby_day)) {
        bornLimitView.setText(babyInfo.baby_day);
      }
      placentaWeightView.setText(babyInfo.placenta_weight);
      placentaHeightView.setText(babyInfo.placenta_height);
    }
  }

  // Shows a loading dialog and uploads the file off the main thread. Success stores both links and
  // previews the new image; failure shows a toast. Either way the dialog is dismissed.
  private void uploadBackground(final String filePath) {
    if (changeQuickRedirect != null
        && PatchProxy.isSupport(new Object[] { filePath }, this, changeQuickRedirect, false, 2654)) {
      PatchProxy.accessDispatchVoid(new Object[] { filePath }, this, changeQuickRedirect, false, 2654);
      return;
    }
    showLoadingDialog("正在上传");
    // Reused across uploads; nothing here cancels an upload that is still running.
    if (uploader == null) {
      uploader = new Uploader();
    }
    // The upload runs on the shared executor, and its listener switches back to the UI thread
    // before it touches views or the dialog.
    UiUtils.getExecutor().execute(new Runnable() {
      public static ChangeQuickRedirect changeQuickRedirect;

      @Override public void run() {
        if (changeQuickRedirect != null
            && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2639)) {
          PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 2639);
          return;
        }
        uploader.upload("bbtime", filePath, new UploadListener() {
          public static ChangeQuickRedirect changeQuickRedirect;

          @Override public void onStart() {

          }

          @Override public void onCancel() {

          }

          @Override public void onProgress(float progress) {

          }

          // The short link becomes babyBackground and marks the profile as changed for
          // onBackPressed; the full URL is used only for the preview and for restoring state.
          @Override public void onSuccess(final UploadResult result) {
            if (changeQuickRedirect != null
                && PatchProxy.isSupport(new Object[] { result }, this, changeQuickRedirect, false, 2637)) {
              PatchProxy.accessDispatchVoid(new Object[] { result }, this, changeQuickRedirect, false, 2637);
              return;
            }
            runOnUiThread(new Runnable() {
              public static ChangeQuickRedirect changeQuickRedirect;

              @Override public void run() {
                if (changeQuickRedirect != null
                    && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2635)) {
                  PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 2635);
                  return;
                }
                dismissLoadingDialog();
                babyBackground = result.mShortUrl;
                babyBackgroundUrl = result.mRemoteUrl;

                ImageLoader.with(PregnantBabyProfileActivity.this)
                    .load(result.mRemoteUrl)
                    .centerCrop().crossFade().into(backgroundImage);
              }
            });
          }

          // On failure the fields are left as they were, so an earlier successful upload, if any,
          // is still the one that will be submitted.
          @Override public void onFailure(Throwable exception) {
            if (changeQuickRedirect != null
                && PatchProxy.isSupport(new Object[] { exception }, this, changeQuickRedirect, false, 2638)) {
              PatchProxy.accessDispatchVoid(new Object[] { exception }, this, changeQuickRedirect, false, 2638);
              return;
            }
            runOnUiThread(new Runnable() {
              public static ChangeQuickRedirect changeQuickRedirect;

              @Override public void run() {
                if (changeQuickRedirect != null
                    && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2636)) {
                  PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 2636);
                  return;
                }
                ToastUtils.showToast("上传失败");
                dismissLoadingDialog();
              }
            });
          }
        });
      }
    });
  }

  // Creates a timestamped JPEG path in the public DCIM/Camera folder and starts the capture intent
  // for it. If no capture intent can be created, nothing is started, but cameraOutputFile still
  // points at the new path.
  public void openCamera() {
    if (changeQuickRedirect != null
        && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2655)) {
      PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 2655);
      return;
    }
    cameraOutputFile = new File(
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            .getAbsolutePath() + "/Camera",
        "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(System.currentTimeMillis()) + ".jpg");
    Intent intent = CameraUtils.createCaptureIntent(context, cameraOutputFile);
    // A null intent means no capture could be started, so no result will arrive under
    // requestCodeCamera.
    if (intent != null) {
      startActivityForResult(intent, requestCodeCamera);
    }
  }
}
