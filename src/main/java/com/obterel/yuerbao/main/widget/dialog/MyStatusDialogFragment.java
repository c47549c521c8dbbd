/*
 * Lets the user pick one of four status options and, for options 1 to 3, a date, then saves both
 * into a new Profile through AccountManager. newInstance packs a birthday in seconds and a status
 * into a Bundle, b reads them back into the fields and the shared calendar, and a builds the view
 * from that state. The calendar is the only source of the saved date: it starts at the argument
 * time or the current time, and the date picker overwrites it, while birthday only records whether
 * a date has been set. The confirm button saves only after isInputValid accepts the status and the
 * calendar.
 */
package com.obterel.yuerbao.main.widget.dialog;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obterel.yuerbao.main.ResourceIds;
import com.valsaro.android.account.AccountManager;
import com.valsaro.android.account.model.Profile;
import com.valsaro.android.fragment.BaseDialogFragment;
import com.valsaro.android.utils.DateUtils;
import com.valsaro.android.utils.ToastUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MyStatusDialogFragment extends BaseDialogFragment {

    /**
     * Chosen option, 1 to 4; 0 means none was given or picked, and a then preselects nothing.
     */
    private int status;
    private TextView birthdayView;

    private Calendar calendar = Calendar.getInstance();
    /**
     * Birthday or due date in seconds, not milliseconds; 0 means unset, which keeps the radio
     * listener writing its prompt texts.
     */
    private long birthday;

    public static MyStatusDialogFragment newInstance(long birthday, int status) {

        MyStatusDialogFragment dialogFragment = new MyStatusDialogFragment();
        // Both values must be nonzero for a Bundle to be built; with either one 0 no arguments are
        // attached, so the status is dropped as well as the birthday.
        if (birthday != 0 && status != 0) {
            Bundle args = new Bundle();
            args.putLong("birthday", birthday);
            args.putInt("status", status);
            dialogFragment.g(args);
        }
        return dialogFragment;
    }

    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);
        Bundle bundle = j();
        if (bundle != null) {
            birthday = bundle.getLong("birthday");
            status = bundle.getInt("status");

            // The argument is in seconds, so 1500000000 becomes 1500000000000 ms.
            calendar.setTimeInMillis(birthday * 1000);
        } else {
            calendar.setTimeInMillis(System.currentTimeMillis());
        }

        // style 1: dialog without title
        a(1, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(ResourceIds.layout.status_choose_dialog, container, false);

        RadioGroup radioGroup = (RadioGroup) view.findViewById(ResourceIds.id.rg_status);
        birthdayView = (TextView) view.findViewById(ResourceIds.id.tv_fill_birthday);
        birthdayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                showDatePicker();
            }
        });

        // Preselection runs before the change listener is attached, so these check calls don't
        // trigger it and don't reset the text. A status outside 1 to 4 shows the date field with
        // no option checked.
        if (status != 0) {
            birthdayView.setVisibility(View.VISIBLE);
            if (birthday != 0) {
                birthdayView.setText(DateUtils.formatDate("yyyy-MM-dd", birthday));

            }
            switch (status) {
                case 1:
                    radioGroup.check(ResourceIds.id.rb_status1);
                    break;
                case 2:
                    radioGroup.check(ResourceIds.id.rb_status2);
                    break;
                case 3:
                    radioGroup.check(ResourceIds.id.rb_status3);
                    break;
                case 4:
                    radioGroup.check(ResourceIds.id.rb_status4);
                    birthdayView.setVisibility(View.GONE);
                    break;
            }
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == ResourceIds.id.rb_status1) {
                    status = 1;
                    // The birthday field comes from the arguments or the date picker. Until one of
                    // them sets it, every switch between options 1 to 3 sets the prompt text again.
                    if (birthday == 0) {
                        birthdayView.setText("填写宝宝生日");
                    }
                    birthdayView.setVisibility(View.VISIBLE);
                } else if (checkedId == ResourceIds.id.rb_status2) {
                    status = 2;
                    if (birthday == 0) {
                        birthdayView.setText("填写宝宝生日");
                    }
                    birthdayView.setVisibility(View.VISIBLE);
                } else if (checkedId == ResourceIds.id.rb_status3) {
                    status = 3;
                    if (birthday == 0) {
                        birthdayView.setText("填写预产期");
                    }
                    birthdayView.setVisibility(View.VISIBLE);
                } else if (checkedId == ResourceIds.id.rb_status4) {
                    status = 4;
                    birthdayView.setVisibility(View.GONE);
                }
            }
        });

        Button btnSure = (Button) view.findViewById(ResourceIds.id.btn_sure);
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);

                // On a failed check, isInputValid has already shown its toast and the dialog stays
                // open.
                if (isInputValid()) {
                    Profile profile = new Profile();

                    profile.mBabyGender = status;
                    // The saved date comes from calendar, not birthday, so option 4 or an
                    // untouched picker still saves a date: the argument time, or the current time
                    // with its time of day.
                    profile.mBabyBirthday = calendar.getTimeInMillis() / 1000;
                    AccountManager.getInstance().saveProfile(profile);

                    a();
                }

            }
        });

        view.findViewById(ResourceIds.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                a();
            }
        });
        return view;
    }

    private void showDatePicker() {
        int eighteenYearsAgo = calendar.get(Calendar.YEAR);
        // The picker's start year is the calendar's year raised to at least 2002; month and day
        // come from the calendar unchanged.
        eighteenYearsAgo = eighteenYearsAgo >= 2002 ? eighteenYearsAgo : 2002;
        int monthAgo = calendar.get(Calendar.MONTH);
        int dayAgo = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(l(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                StringBuilder str = new StringBuilder();
                // getMonth is zero-based, so one is added for display only; the calendar below
                // takes it unchanged.
                str.append(view.getYear()).append("年").append(view.getMonth() + 1).append("月").append(view.getDayOfMonth()).append("日");

                // Hours, minutes and seconds are set to zero; any milliseconds left in the
                // calendar drop out in the division by 1000.
                calendar.set(view.getYear(), view.getMonth(), view.getDayOfMonth(), 0, 0, 0);
                // A nonzero birthday stops the radio listener from writing prompt text over the
                // chosen date.
                birthday = calendar.getTimeInMillis() / 1000;

                birthdayView.setText(str);

            }
        }, eighteenYearsAgo, monthAgo, dayAgo);
        dialog.setTitle("设定宝宝生日/预产期");
        dialog.show();
    }

    private boolean isInputValid() {

        // The checks run in order and the first failure shows its toast. A negative
        // DateUtils.daysSince rejects options 1 and 2, a positive one rejects option 3, and option
        // 3 must then also pass isDueDateValid. Option 4 and any other value pass.
        if ((status == 1 || status == 2) && (DateUtils.daysSince(calendar.getTimeInMillis() / 1000) < 0)) {
            ToastUtils.showToast("宝宝生日不能设置未来时间哦，请重新选择~");
        } else if (status == 3 && DateUtils.daysSince(calendar.getTimeInMillis() / 1000) > 0) {
            ToastUtils.showToast("预产期不能是过去时哦，请重新选择~");
        } else if ((status == 3) && !isDueDateValid(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()))) {
            ToastUtils.showToast("预产期太远啦，请填写正确的日期");
        } else {
            return true;
        }
        return false;
    }

    // The due date may lie at most 12 months ahead of the current month
    public static boolean isDueDateValid(String selectDate) {
        // Only year and month are parsed; the trailing day of the yyyy-MM-dd input is left unread,
        // so dueDate becomes midnight on the first of that month.
        DateFormat df = new SimpleDateFormat("yyyy-MM");

        Calendar next = Calendar.getInstance();
        Calendar dueDate = Calendar.getInstance();

        int dateDiff = 0;
        try {
            dueDate.setTime(df.parse(selectDate));
        } catch (Exception ex) {
            // On a parse failure dueDate keeps the current time, taken just after next, so the
            // count ends at 0 or 1 and the method returns true.
            dateDiff = 0;
        }

        // Counts month steps from now while next is not after dueDate. A date in the current month
        // gives 0 steps and the next month gives 1. A date k months ahead gives k steps, because
        // the first of that month lies before the same day one step later. The decrement then
        // leaves k minus 1, so k up to 13 passes and 14 fails.
        while (!next.after(dueDate)) {
            dateDiff++;
            next.add(Calendar.MONTH, 1);
        }
        if (--dateDiff <= 12) {
            return true;
        }
        return false;
    }


    @Override
    public void h() {
        super.h();

    }

}
