/*
 * Shows a dialog with a date picker and a 24-hour time picker, both seeded with the current
 * moment, and copies each change the user makes into the year to minute fields. The divider lines
 * of the pickers are recolored by reflecting into framework ids and a private NumberPicker field,
 * and reflection failures are only printed. b applies the dialog style. a inflates the layout,
 * styles the pickers, seeds the fields and then attaches the change listeners.
 */
package com.obterel.yuerbao.tool.tool.shit;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.obterel.yuerbao.tool.R;
import com.valsaro.android.fragment.BaseDialogFragment;

import java.lang.reflect.Field;
import java.util.Calendar;

/**
 * 时间选择器
 */
public class ShitDialogFragment extends BaseDialogFragment {


    private int year;
    private int month;// 0-11
    private int day;
    private int hour;
    private int minute;

    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);
        a(1, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.tool_dialog_time_picker, container, false);
        DatePicker datePicker = (DatePicker) root.findViewById(R.id.datePicker);
        TimePicker timePicker = (TimePicker) root.findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);
        styleDatePicker(datePicker);
        styleTimePicker(timePicker);

        // This must run before datePicker.init, because init reads these fields as its starting
        // date; without it the picker would get all-zero values.
        initDateTime();

        // The month arrives 0-based, the same as Calendar.MONTH, so it is stored without
        // conversion.
        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
                ShitDialogFragment.this.year = year;
                ShitDialogFragment.this.month = month;
                ShitDialogFragment.this.day = day;
            }
        });

        // hour and minute change only on a time-change event; until then they keep the values from
        // initDateTime.
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
                ShitDialogFragment.this.hour = hour;
                ShitDialogFragment.this.minute = minute;
            }
        });
        return root;
    }

    public void initDateTime() {
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
    }


    /**
     * 修改时间选择TimePicker控件的方法
     */
    private void styleTimePicker(TimePicker timePicker) {
        try {
            // The framework view ids are public static ints, so getInt(null) reads them without an
            // instance.
            Class<?> idClass = Class.forName("com.android.internal.R$id");
            Field field = idClass.getField("hour");
            field.setAccessible(true);
            // Any exception here, such as a missing hour id field, goes to the catch below, which
            // prints it and leaves the time picker unstyled.
            NumberPicker hourPicker = (NumberPicker) timePicker.findViewById(field.getInt(null));
            setDividerColor(hourPicker);

            field = idClass.getField("minute");
            field.setAccessible(true);
            NumberPicker minutePicker = (NumberPicker) timePicker.findViewById(field.getInt(null));
            setDividerColor(minutePicker);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 通过反射设置NumberPicker分割线的颜色
     */
    public void setDividerColor(NumberPicker picker) {
        // Scans the fields NumberPicker declares for mSelectionDivider and replaces it with a
        // solid bg_red drawable. The loop stops at the first match, and nothing changes if no
        // field has that name.
        java.lang.reflect.Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (java.lang.reflect.Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(picker, new ColorDrawable(k().getResources().getColor(R.color.bg_red)));//设置分割线的颜色值
                } catch (Exception e) {
                    // A failed set is only printed, so the picker keeps its default divider.
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    private void styleDatePicker(DatePicker datePicker) {
        // Relies on the first child of the date picker being a LinearLayout that wraps a
        // LinearLayout of NumberPicker spinners; any other view type makes these casts throw, and
        // nothing here catches it.
        LinearLayout rootLayout = (LinearLayout) datePicker.getChildAt(0);
        LinearLayout pickerLayout = (LinearLayout) rootLayout.getChildAt(0);
        for (int i = 0; i < pickerLayout.getChildCount(); i++) {
            setDividerColor((NumberPicker) pickerLayout.getChildAt(i));
        }
    }
}
