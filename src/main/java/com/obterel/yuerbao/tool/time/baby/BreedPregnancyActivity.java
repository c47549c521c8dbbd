/*
 * Collects a pregnancy due date and a parent role (mama or baba) on one screen and hands them,
 * along with a gender value from the intent, to BabyManager. It keeps all of this in fields that
 * its click listeners change: the role buttons update selectedType, and the date picker updates
 * dueDateCalendar and dueTimestamp. The confirm button only saves once a date has been picked. The
 * save result comes back as a BabyEvent through EventBus, which is registered in onCreate and
 * unregistered in onDestroy. When that event arrives, the screen closes, and it may open the home
 * screen first. Every method, listener included, first checks PatchProxy and hands the call to it
 * instead of running its own body when it claims that method id.
 */
package com.obterel.yuerbao.tool.time.baby;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.babymanager.event.BabyEvent;
import com.obterel.yuerbao.tool.R;
import com.valsaro.android.analyse.annotations.PageName;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.datetimepicker.date.DatePickerDialog;
import com.valsaro.android.utils.ToastUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@PageName(value = "胎宝宝资料填写页")
@Router(bundleName = "Tool", login = true, value = "yb/tool/tire_baby_info_edit")
public class BreedPregnancyActivity extends BaseActivity {
    /**
     * When this is null, every method skips PatchProxy and runs its own body; otherwise
     * PatchProxy.isSupport decides for each method id.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private Calendar dueDateCalendar;
    // Due date in seconds; -1 until one is picked
    private long dueTimestamp = -1;
    /**
     * Starts from the "gender" extra (default 1) and becomes 3 when this page was opened by its
     * own route; it is passed to saveBabyInfo unchanged.
     */
    private int gender;
    private Button confirmButton;
    private TextView mamaText;
    private TextView babaText;
    private TextView readyTimeView;
    private ImageView backImage;
    /**
     * Holds the role type of whichever of the mama or baba options is selected; the two role
     * listeners compare against it so that a repeat tap on the current choice does nothing.
     */
    private int selectedType;
    /**
     * Controls two things: whether the confirm button keeps its layout text, and whether
     * HomeActivity is started before finishing after a successful save.
     */
    private boolean shouldJumpHome = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (changeQuickRedirect == null || !PatchProxy.isSupport(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 2562)) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.tool_activity_breed_pregnancy);
            // The mama role is the default selection, so the layout is expected to show the mama
            // option highlighted at first.
            selectedType = BabyManager.getInstance().getMamaRole().type;
            shouldJumpHome = getIntent().getBooleanExtra("should_jump_home", false);
            initViews();
            // Registration must come after initViews so that any BabyEvent delivered on the main
            // thread finds the views and fields ready; onDestroy removes it again.
            EventBus.getDefault().register(this);
            return;
        }
        PatchProxy.accessDispatchVoid(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 2562);
    }

    private void initViews() {
        if (changeQuickRedirect == null || !PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2563)) {
            Intent intent = getIntent();
            gender = intent.getIntExtra("gender", 1);
            // A router_target equal to this page's own route overrides any gender extra, so the
            // save always receives 3 in that case.
            if (TextUtils.equals(intent.getStringExtra("router_target"), "yb/tool/tire_baby_info_edit")) {
                gender = 3;
            }
            readyTimeView = (TextView) findViewById(R.id.tv_ready_time);
            dueDateCalendar = Calendar.getInstance();
            // Field 5 is Calendar.DATE, so the picker opens 279 days from today; this is also the
            // latest day it allows. The value is only a starting point, and dueTimestamp stays -1
            // until onDateSet runs.
            dueDateCalendar.add(5, 279);
            mamaText = (TextView) findViewById(R.id.tv_mama);
            babaText = (TextView) findViewById(R.id.tv_baba);
            confirmButton = (Button) findViewById(R.id.bt_confirm);
            backImage = (ImageView) findViewById(R.id.iv_back);
            readyTimeView.setOnClickListener(new View.OnClickListener() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onClick(View view) {
                    if (changeQuickRedirect == null || !PatchProxy.isSupport(new Object[]{view}, this, changeQuickRedirect, false, 2556)) {
                        BreedPregnancyActivity.this.showDatePicker();
                    } else {
                        PatchProxy.accessDispatchVoid(new Object[]{view}, this, changeQuickRedirect, false, 2556);
                    }
                }
            });
            mamaText.setOnClickListener(new View.OnClickListener() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onClick(View view) {
                    if (changeQuickRedirect == null || !PatchProxy.isSupport(new Object[]{view}, this, changeQuickRedirect, false, 2557)) {
                        // Tapping mama while it is already selected returns without work.
                        // Otherwise the two options swap styles, mama becoming red and baba gray,
                        // and selectedType follows.
                        if (selectedType != BabyManager.getInstance().getMamaRole().type) {
                            mamaText.setTextColor(Color.parseColor("#ff4965"));
                            mamaText.setBackgroundResource(R.drawable.shape_bt_breed_write_red);
                            babaText.setTextColor(Color.parseColor("#666666"));
                            babaText.setBackgroundResource(R.drawable.shape_bt_breed_write_gray);
                            selectedType = BabyManager.getInstance().getMamaRole().type;
                            return;
                        }
                        return;
                    }
                    PatchProxy.accessDispatchVoid(new Object[]{view}, this, changeQuickRedirect, false, 2557);
                }
            });
            babaText.setOnClickListener(new View.OnClickListener() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onClick(View view) {
                    if (changeQuickRedirect == null || !PatchProxy.isSupport(new Object[]{view}, this, changeQuickRedirect, false, 2558)) {
                        // Mirrors the mama listener: baba becomes red, mama becomes gray, and
                        // selectedType takes the baba role type.
                        if (selectedType != BabyManager.getInstance().getBabaRole().type) {
                            babaText.setTextColor(Color.parseColor("#ff4965"));
                            babaText.setBackgroundResource(R.drawable.shape_bt_breed_write_red);
                            mamaText.setTextColor(Color.parseColor("#666666"));
                            mamaText.setBackgroundResource(R.drawable.shape_bt_breed_write_gray);
                            selectedType = BabyManager.getInstance().getBabaRole().type;
                            return;
                        }
                        return;
                    }
                    PatchProxy.accessDispatchVoid(new Object[]{view}, this, changeQuickRedirect, false, 2558);
                }
            });
            // Only the case without a home jump changes the label; with a home jump the button
            // keeps whatever text the layout gives it.
            if (!shouldJumpHome) {
                confirmButton.setText("完成");
            }
            confirmButton.setOnClickListener(new View.OnClickListener() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onClick(View view) {
                    if (changeQuickRedirect == null || !PatchProxy.isSupport(new Object[]{view}, this, changeQuickRedirect, false, 2559)) {
                        if (isDueDateSet()) {
                            // name and birthDate are passed as null, so only role, gender and due
                            // date are saved; the screen stays open until the matching BabyEvent
                            // arrives.
                            saveBabyInfo(null, selectedType, gender, dueTimestamp, null);
                            return;
                        }
                        return;
                    }
                    PatchProxy.accessDispatchVoid(new Object[]{view}, this, changeQuickRedirect, false, 2559);
                }
            });
            backImage.setOnClickListener(new View.OnClickListener() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onClick(View view) {
                    if (changeQuickRedirect == null || !PatchProxy.isSupport(new Object[]{view}, this, changeQuickRedirect, false, 2560)) {
                        onBackPressed();
                    } else {
                        PatchProxy.accessDispatchVoid(new Object[]{view}, this, changeQuickRedirect, false, 2560);
                    }
                }
            });
            return;
        }
        PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 2563);
    }

    private boolean isDueDateSet() {
        if (changeQuickRedirect == null || !PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2564)) {
            // -1 is the marker left by the field initializer, so this check fails until onDateSet
            // has stored a real timestamp, and the user gets a toast instead of a save.
            if (dueTimestamp == -1) {
                ToastUtils.showToast("请设置宝宝预产期");
                return false;
            }
            return true;
        }
        return ((Boolean) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 2564)).booleanValue();
    }

    private void showDatePicker() {
        // 2002 serves as a lower bound for the year the dialog opens on: a calendar year below it
        // is replaced by 2002, while month and day are still taken from dueDateCalendar.
        int initialYear = 2002;
        if (changeQuickRedirect == null || !PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2565)) {
            int year = dueDateCalendar.get(1);
            if (year >= 2002) {
                initialYear = year;
            }
            int month = dueDateCalendar.get(2);
            int day = dueDateCalendar.get(5);
            DatePickerDialog dialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
                    if (changeQuickRedirect == null || !PatchProxy.isSupport(new Object[]{datePickerDialog, new Integer(year), new Integer(monthOfYear), new Integer(dayOfMonth)}, this, changeQuickRedirect, false, 2561)) {
                        // monthOfYear is zero-based like Calendar.MONTH, so 1 is added for
                        // display; a picked monthOfYear of 0 shows as 1月.
                        readyTimeView.setText(String.valueOf(year) + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日");
                        // The time is set to midnight, but set() leaves milliseconds untouched, so
                        // the value can differ by up to 999 ms before the division below.
                        dueDateCalendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                        // Integer division turns milliseconds into seconds, dropping any
                        // remainder; for example 86,400,999 ms becomes 86,400.
                        dueTimestamp = dueDateCalendar.getTimeInMillis() / 1000;
                        return;
                    }
                    PatchProxy.accessDispatchVoid(new Object[]{datePickerDialog, new Integer(year), new Integer(monthOfYear), new Integer(dayOfMonth)}, this, changeQuickRedirect, false, 2561);
                }
            }, initialYear, month, day);
            dialog.setTitle("设定宝宝预产期");
            // The selectable range is tomorrow up to 279 days from today, both counted from the
            // moment the dialog is built; today and past dates cannot be chosen.
            Calendar minDate = Calendar.getInstance();
            minDate.add(5, 1);
            Calendar maxDate = Calendar.getInstance();
            maxDate.add(5, 279);
            dialog.setMinDate(minDate);
            dialog.setMaxDate(maxDate);
            dialog.showDialog(getSupportFragmentManager(), "DatePickerDialog");
            return;
        }
        PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 2565);
    }

    private void saveBabyInfo(String name, int type, int gender, long dueDate, String birthDate) {
        if (changeQuickRedirect == null || !PatchProxy.isSupport(new Object[]{name, new Integer(type), new Integer(gender), new Long(dueDate), birthDate}, this, changeQuickRedirect, false, 2566)) {
            // BabyManager is expected to answer with a BabyEvent; only one with type 8 causes this
            // screen to close.
            BabyManager.getInstance().saveBabyInfo(name, type, gender, dueDate, birthDate);
            return;
        }
        PatchProxy.accessDispatchVoid(new Object[]{name, new Integer(type), new Integer(gender), new Long(dueDate), birthDate}, this, changeQuickRedirect, false, 2566);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BabyEvent event) {
        if (changeQuickRedirect == null || !PatchProxy.isSupport(new Object[]{event}, this, changeQuickRedirect, false, 2567)) {
            // Events of any other type are ignored, which leaves the screen open.
            if (event.type == 8) {
                if (shouldJumpHome) {
                    Intent intent = new Intent();
                    // HomeActivity is named by class string rather than by class reference, and
                    // the is_first_add_baby flag from the event is passed along to it.
                    intent.setClassName(context, "com.obterel.yuerbao.main.activity.HomeActivity");
                    intent.putExtra("is_first_add_baby", event.isFirstAddBaby);
                    startActivity(intent);
                }
                // finish runs whether or not the home screen was started, so a type 8 event always
                // closes this page.
                finish();
                return;
            }
            return;
        }
        PatchProxy.accessDispatchVoid(new Object[]{event}, this, changeQuickRedirect, false, 2567);
    }

    @Override
    protected void onDestroy() {
        if (changeQuickRedirect == null || !PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2568)) {
            super.onDestroy();
            // Unregistering after super.onDestroy stops EventBus from delivering further events to
            // this destroyed instance.
            EventBus.getDefault().unregister(this);
            return;
        }
        PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 2568);
    }
}
