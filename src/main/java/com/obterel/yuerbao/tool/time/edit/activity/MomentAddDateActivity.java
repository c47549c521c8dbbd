/*
 * Lets the user pick the time recorded for a moment from a list of options and returns the chosen
 * timestamp and option type to the caller. The candidate times arrive as intent extras;
 * setupDateList builds the rows, and the custom option opens a date picker instead. Either path
 * ends in returnDateResult, which sets RESULT_OK and finishes.
 */
package com.obterel.yuerbao.tool.time.edit.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.time.edit.adapter.DateOptionAdapter;
import com.obterel.yuerbao.tool.time.edit.model.DateOption;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter.OnItemClickListener;
import com.valsaro.android.datetimepicker.date.DatePickerDialog;

import java.util.Calendar;

public class MomentAddDateActivity extends BaseActivity {
    /**
     * A value of 0, the default when the extra is missing, hides the matching option.
     */
    private long firstPhotoTime;
    private long videoCreateTime;
    private long momentPostTime;
    private int dateSelectIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tool_activity_moment_add_time);
        setCenterTitle("记录时间");

        firstPhotoTime = getIntent().getLongExtra("first_photo_time", 0);
        videoCreateTime = getIntent().getLongExtra("video_create_time", 0);
        momentPostTime = getIntent().getLongExtra("moment_post_time", 0);
        // Holds an option type code as written back by returnDateResult, not a row position; it
        // defaults to 1.
        dateSelectIndex = getIntent().getIntExtra("date_select_index", 1);

        setupDateList();
    }

    // Date types: 1 current time, 2 first photo time, 3 custom date, 4 video shooting time
    private void setupDateList() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        final DateOptionAdapter adapter = new DateOptionAdapter(mContext);
        recyclerView.setAdapter(adapter);
        adapter.setSelectIndex(dateSelectIndex);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                DateOption item = adapter.getItem(position);
                // Only the custom option ignores its stored time and asks for a date instead.
                if (item.type != 3) {
                    returnDateResult(item.time, item.type);
                } else {
                    showDatePicker();
                }
            }
        });

        // Rows are added only when their time is available, so positions shift: with a video time
        // but no photo time, the rows are types 1, 4, 3.
        adapter.addItem(new DateOption(1, "当前时间", System.currentTimeMillis() / 1000));
        if (firstPhotoTime > 0) {
            adapter.addItem(new DateOption(2, "第一张照片的时间", firstPhotoTime));
        }
        if (videoCreateTime > 0) {
            adapter.addItem(new DateOption(4, "视频拍摄时间", videoCreateTime));
        }
        // The custom row shows the earlier post time only when custom was the previous choice;
        // otherwise it carries 0.
        adapter.addItem(new DateOption(3, "自定义",
                dateSelectIndex == 3 ? momentPostTime : 0));
    }

    private void showDatePicker() {
        // Starts from the current instant, so the picker opens on today's date.
        final Calendar calendar = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.a(new DatePickerDialog.b() {
            @Override
            public void a(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                // The three-field set keeps the current time of day, so picking a date returns
                // that date at the present hour and minute, in seconds like the other options.
                calendar.set(year, monthOfYear, dayOfMonth);
                returnDateResult(calendar.getTimeInMillis() / 1000, 3);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dpd.b("选择发布日期");
        dpd.b(Calendar.getInstance());
        dpd.a(getSupportFragmentManager(), "DatePickerDialog");
    }

    /**
     * The parameter shadows the field of the same name; the caller receives the type under
     * date_select_index.
     */
    private void returnDateResult(long selectDate, int dateSelectIndex) {
        Intent intent = new Intent();
        intent.putExtra("date_select_index", dateSelectIndex);
        intent.putExtra("date_select_date", selectDate);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
