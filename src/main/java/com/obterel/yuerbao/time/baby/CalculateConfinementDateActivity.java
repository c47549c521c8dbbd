/*
 * Works out a due date from two user inputs: a menstrual cycle length chosen from 20 to 36 days
 * (default 28) and the last period date, limited to the past year. Whichever input is chosen
 * second triggers a ConfinementDateRequest, and each later change sends a fresh request,
 * cancelling one still active. A successful response fills the year, month and day views and is
 * kept in resultDate. Leaving by the back key or the back icon returns that date to the caller
 * with RESULT_OK once one exists, and otherwise leaves as a plain back.
 */
package com.obterel.yuerbao.time.baby;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.dialog.SingleSelectDialog;
import com.obterel.yuerbao.time.baby.model.ConfinementDateResult;
import com.obterel.yuerbao.time.baby.request.ConfinementDateRequest;
import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.utils.ViewHelper;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.net.ResultCallback;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;

/**
 * 计算预产期
 */
@Router(bundleName = "Tool",value = {"yb/time/calculate_yunqi_date"})
public class CalculateConfinementDateActivity extends BaseActivity implements View.OnClickListener{
    private TextView yearText; // 计算结果年
    private TextView monthText; // 计算结果月
    private TextView dayText; // 计算结果日
    private TextView cycleText; // 点击选择周期
    private TextView lastDateText; // 点击选择末次月经日期
    // Null until a date is picked; afterwards it holds the date formatted with
    // R.string.menstrual_date for the request.
    private String menstrualDate; // 上次月经时间
    private SingleSelectDialog cycleDialog; // 天数的Dialog
    private Calendar calendar;
    private int textColor;
    // -1 means no cycle chosen yet, which keeps requestConfinementDate from sending.
    private int cycleDays = -1;
    private ConfinementDateRequest confinementRequest;
    // Whether this is empty decides if leaving returns a result.
    private String resultDate; // 算出预产期

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculate_confinement_date);
        initViews();
        // Created after initViews because only the date picker reads it, and only after a tap.
        calendar = Calendar.getInstance();

    }

    private void initViews() {
        yearText = (TextView) findViewById(R.id.tv_year_of_date);
        monthText = (TextView) findViewById(R.id.tv_month_of_date);
        dayText = (TextView) findViewById(R.id.tv_day_of_date);
        cycleText = (TextView) findViewById(R.id.tv_go_select_cycle);
        lastDateText = (TextView) findViewById(R.id.tv_go_select_last_date);
        View back_btn = findViewById(R.id.iv_go_back);
        back_btn.setOnClickListener(this);
        cycleText.setOnClickListener(this);
        lastDateText.setOnClickListener(this);

        textColor = Color.parseColor("#333333");
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_go_back) {
            // Same rule as onBackPressed, so the icon and the system back key behave alike.
            if (TextUtils.isEmpty(resultDate)) {
                super.onBackPressed();
            } else {
                finishWithResult();
            }
        } else if (i == R.id.tv_go_select_cycle) {
            // Built once on first tap and reused for later taps.
            if (null == cycleDialog) {
                SingleSelectDialog.Builder builder = new SingleSelectDialog.Builder(this);
                builder.setTitle("选择日期")
                        .setCancelText("取消")
                        .setConfirmText("完成")
                        .setMinValue(20)
                        .setMaxValue(36)
                        .setValue(28)
                        .setListener((item, value) -> CalculateConfinementDateActivity.this.onCycleSelected(value));
                cycleDialog = builder.build();
            }
            cycleDialog.show();
        } else if (i == R.id.tv_go_select_last_date) {
            showLastDatePicker();
        }
    }

    private void onCycleSelected(int days) {
        cycleDays = days;
        cycleText.setTextColor(textColor);
        cycleText.setText(getString(R.string.cycle_day, days));
        requestConfinementDate();
    }

    private void requestConfinementDate() {
        // Both inputs are required. Picking only the cycle, or only the date, sends nothing.
        if (cycleDays <= 0 || null == menstrualDate) {
            return;
        }

        // An earlier request that is still active is cancelled before the new one replaces it in
        // the field.
        if (ViewHelper.isRequestActive(confinementRequest)) {
            confinementRequest.cancel();
        }

        confinementRequest = new ConfinementDateRequest(menstrualDate, cycleDays);
        confinementRequest.setRequestListener(new ResultCallback<ConfinementDateResult>() {
            @Override
            public void onError(Exception e) { }

            @Override
            public void onSuccess(ConfinementDateResult result) {
                // Errors are ignored, and so is a response without a date; the previous result
                // stays on screen.
                if (result.mSuccess && !TextUtils.isEmpty(result.mSate)) {
                    showResultDate(result.mSate);
                }
            }

            @Override
            public void onFinish() {
            }
        });
        addRequestToQueue(confinementRequest);
    }

    private void showResultDate(String date) {
        resultDate = date;

        // Expects exactly three dash-separated parts for year, month and day. Any other shape
        // leaves the views unchanged, although resultDate has already been stored.
        String []split = date.split("-");
        if (null != split  && split.length == 3) {
            yearText.setTextSize(27.0f);
            monthText.setTextSize(27.0f);
            dayText.setTextSize(27.0f);
            yearText.setText(split[0]);
            monthText.setText(split[1]);
            dayText.setText(split[2]);
        }
    }

    private void showLastDatePicker() {
        int year = calendar.get(Calendar.YEAR);
        int monthOfYear = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dpd = DatePickerDialog.newInstance((dialog, y, m, d) -> {
            lastDateText.setTextColor(textColor);
            lastDateText.setText(getString(R.string.yuer_date_num_format, y, (m + 1), d));
            // Month is converted from zero-based, so y=2020, m=0, d=5 is passed as 2020, 1, 5.
            menstrualDate = getString(R.string.menstrual_date, y, (m + 1), d);
            // Remembers the choice so the picker reopens on the last picked day.
            calendar.set(y, m, d, 0, 0, 0);
            requestConfinementDate();

        }, year, monthOfYear, dayOfMonth);
        dpd.setTitle("选择日期");
        Calendar temp = Calendar.getInstance();
        // roll changes only the year field, so the earliest pickable day is the same date one year
        // back. Together with the max date this limits the choice to the past year.
        temp.roll(Calendar.YEAR, -1);
        dpd.setMinDate(temp);
        dpd.setMaxDate(Calendar.getInstance());
        dpd.show(getFragmentManager(), "DatePickerDialog");
    }

    @Override
    public void onBackPressed() {
        if (TextUtils.isEmpty(resultDate)) {
            super.onBackPressed();
        } else {
            finishWithResult();
        }
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("confinement_date_result", resultDate);
        setResult(RESULT_OK, intent);
        finish();
    }

}
