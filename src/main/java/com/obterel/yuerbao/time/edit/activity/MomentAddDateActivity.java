/*
 * Lets the user choose which time to record for a moment and hands that choice back to the caller
 * as an activity result. onCreate reads the optional first-photo, video-creation and earlier post
 * timestamps and the previously selected index from the intent, and initList builds one row for
 * each available source. Tapping a preset row returns its stored timestamp at once, while the
 * custom row opens a date picker whose chosen day is returned instead. Every result carries an
 * index and a timestamp, and the activity then finishes.
 */
package com.obterel.yuerbao.time.edit.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obterel.yuerbao.time.edit.adapter.DateAdapter;
import com.obterel.yuerbao.time.edit.model.TimedText;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.obterel.yuerbao.tool.ToolResources.IdRes;
import com.obterel.yuerbao.tool.ToolResources.LayoutRes;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;

public class MomentAddDateActivity extends SwipeBackActivity {

    /**
     * Index of the previous choice, 1 (current time) when the caller passes none; it marks the
     * selected row and decides whether the custom row carries momentPostTime.
     */
    private int selectIndex;
    private long firstPhotoTime;
    private long videoCreateTime;
    private long momentPostTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.tool_activity_moment_add_time);
        setCenterTitle("记录时间");

        // A missing extra gives 0, and a timestamp of 0 keeps that row out of the list in
        // initList.
        firstPhotoTime = getIntent().getLongExtra("first_photo_time", 0);
        videoCreateTime = getIntent().getLongExtra("video_create_time", 0);

        momentPostTime = getIntent().getLongExtra("moment_post_time", 0);
        selectIndex = getIntent().getIntExtra("date_select_index", 1);

        initList();
    }

    private void initList() {
        RecyclerView timeListRv = (RecyclerView) findViewById(IdRes.recyclerview);
        timeListRv.setLayoutManager(new LinearLayoutManager(mContext));

        final DateAdapter adapter = new DateAdapter(mContext);
        timeListRv.setAdapter(adapter);
        adapter.setSelectedId(selectIndex);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Rows are told apart by their stored index, not their position, because the photo
                // and video rows can be missing; e.g. with no photo time, position 1 is the video
                // row with index 4.
                TimedText timedText = adapter.getItemAt(position);
                // index 3 is the custom entry, which asks for a date first
                if (timedText.index != 3) {
                    returnResult(timedText.timestamp, timedText.index);
                } else {
                    showDatePicker();
                }
            }
        });

        // indexes: 1 current time, 2 first photo, 4 video, 3 custom
        adapter.addItem(new TimedText(1, "当前时间", System.currentTimeMillis() / 1000));
        if (firstPhotoTime > 0) {
            adapter.addItem(new TimedText(2, "第一张照片的时间", firstPhotoTime));
        }

        if (videoCreateTime > 0) {
            adapter.addItem(new TimedText(4, "视频拍摄时间", videoCreateTime));
        }

        // The custom row shows the earlier post time only when custom was the previous choice;
        // e.g. with selectIndex 1 it carries 0.
        adapter.addItem(new TimedText(3, "自定义", selectIndex == 3 ? momentPostTime : 0));
    }

    private void showDatePicker() {
        // The same Calendar first seeds the dialog with today's date and is then overwritten by
        // the picked day; only year, month and day are set, so the returned value keeps the hour,
        // minute and second at which the dialog was opened.
        final Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(year, monthOfYear, dayOfMonth);
                // Converts milliseconds to seconds, as the current-time row does, and reports
                // index 3 for the custom entry.
                returnResult(calendar.getTimeInMillis() / 1000, 3);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.setTitle("选择发布日期");
        // Days after today cannot be chosen.
        datePickerDialog.setMaxDate(Calendar.getInstance());
        datePickerDialog.show(getFragmentManager(), "DatePickerDialog");
    }

    /**
     * Returns RESULT_OK with the index under the same "date_select_index" key that onCreate reads,
     * plus the timestamp, then closes.
     */
    private void returnResult(long date, int index) {
        Intent intent = new Intent();
        intent.putExtra("date_select_index", index);
        intent.putExtra("date_select_date", date);

        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
