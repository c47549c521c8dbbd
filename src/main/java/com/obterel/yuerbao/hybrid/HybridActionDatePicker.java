/*
 * Opens a date picker dialog for the page and returns the chosen date as epoch milliseconds. The
 * initial date and the optional upper and lower bounds come from "selected_date", "max_date" and
 * "min_date" in milliseconds, and each applies only when it parses to a positive number. Nothing
 * is reported when the context is not a live BaseActivity, and the callback fires only from the
 * date-set listener.
 */
package com.obterel.yuerbao.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;

import org.json.JSONObject;

public class HybridActionDatePicker implements HybridAction {
    @Override
    public void doAction(final JSONObject hybridParam, WebView webView, Context context, final HybridCallback hybridCallback) {
        if (context == null || !(context instanceof BaseActivity)) {
            return;
        }
        final BaseActivity activity = (BaseActivity) context;
        if (AndroidUtils.isActivityDestroyed(activity)) {
            return;
        }
        long selectedDate = AndroidUtils.parseLong(hybridParam.optString("selected_date"));
        final Calendar calendar = Calendar.getInstance();
        // A value of zero or below leaves the calendar at the current date and time.
        if (selectedDate > 0) {
            calendar.setTimeInMillis(selectedDate);
        }

        // 初始化日历控件
        DatePickerDialog datePicker = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                // Only year, month and day are replaced, so the returned millis keep the time of
                // day from the initial calendar; for example, a selected_date at 09:30 yields
                // 09:30 on the picked day.
                calendar.set(year, month, day);
                hybridCallback.actionDidFinish(null, calendar.getTimeInMillis());
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // 日历控件可选的最大日期
        long maxDate = AndroidUtils.parseLong(hybridParam.optString("max_date"));
        // A bound applies only when its value is positive; otherwise that side of the range is
        // left unset.
        if (maxDate > 0) {
            Calendar maxCal = Calendar.getInstance();
            maxCal.setTimeInMillis(maxDate);
            datePicker.setMaxDate(maxCal);
        }
        // 日历控件可选的最小日期
        long minDate = AndroidUtils.parseLong(hybridParam.optString("min_date"));
        if (minDate > 0) {
            Calendar minCal = Calendar.getInstance();
            minCal.setTimeInMillis(minDate);
            datePicker.setMinDate(minCal);
        }
        datePicker.setTitle("选择日期");
        datePicker.show(activity.getFragmentManager(), "DatePickerDialog");
    }
}
