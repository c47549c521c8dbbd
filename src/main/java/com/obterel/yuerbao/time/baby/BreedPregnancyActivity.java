/*
 * Collects a due date and the user's relation, mother or father, for a baby not yet born, then
 * asks BabyManager to create the baby. The due date comes either from a date picker or from
 * CalculateConfinementDateActivity through request code 1002. Both paths update the same calendar,
 * the shown text and dueDateMillis. The confirm button refuses to save until a date is set. When a
 * type 8 BabyChangeEvent arrives, the page optionally opens the home screen and then closes.
 */
package com.obterel.yuerbao.time.baby;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.babymanager.event.BabyChangeEvent;
import com.obterel.yuerbao.tool.R;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.ToastUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@AnalysePage(pageName = "胎宝宝资料填写页")
@Router(value = "yb/tool/tire_baby_info_edit", login = true, bundleName = "Tool")
public class BreedPregnancyActivity extends SwipeBackActivity implements View.OnClickListener {

    private TextView readyTimeText;
    private TextView mamaText;
    private TextView babaText;
    /**
     * Starts at today plus 279 days, so the picker first opens on the latest allowed date; each
     * chosen date is written back here.
     */
    private Calendar dueDateCalendar;
    //宝宝预产期
    private long dueDateMillis = -1;
    // Relation with this baby.
    private int selectedParentType;
    //选择的性别
    private int gender;
    private boolean shouldJumpHome = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tool_activity_breed_pregnancy);
        // The mother relation is the default, so saving without tapping either relation button
        // records the mother relation.
        selectedParentType = BabyManager.getInstance().getMotherRelation().type;
        shouldJumpHome = getIntent().getBooleanExtra("should_jump_home", false);
        initViews();
        EventBus.getDefault().register(this);
    }


    private void initViews() {
        Intent intent = getIntent();
        // Defaults to 1 when the extra is missing; the baby tile in BreedActivity sends 3.
        gender = intent.getIntExtra("gender", 1);
        String routerUrl = intent.getStringExtra("router_target");

        // Opening the page through its own route forces gender 3 whatever the extra says.
        if (TextUtils.equals(routerUrl, "yb/tool/tire_baby_info_edit")) {
            gender = 3;
        }

        readyTimeText = findViewById(R.id.tv_ready_time);
        dueDateCalendar = Calendar.getInstance();
        dueDateCalendar.add(Calendar.DATE, 279);
        mamaText = findViewById(R.id.tv_mama);
        babaText = findViewById(R.id.tv_baba);
        Button confirmButton = findViewById(R.id.bt_confirm);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_go_know_yunqi_date).setOnClickListener(this);
        readyTimeText.setOnClickListener(this);
        mamaText.setOnClickListener(this);
        babaText.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // When the user will not be sent home afterwards, the confirm button gets a different
        // label.
        if (!shouldJumpHome) {
            confirmButton.setText("完成");
        }
    }

    private boolean isDueDateSet() {
        // -1 stays until a date is picked, so confirming first shows a toast and saves nothing.
        if (dueDateMillis == -1) {
            ToastUtils.showShortToast("请设置宝宝预产期");
            return false;
        } else {
            return true;
        }
    }


    private void showDatePicker() {
        int year = dueDateCalendar.get(Calendar.YEAR);
        // Years before 2002 are raised to 2002 before the picker opens; the month and day are
        // kept.
        if (year < 2002) {
            year = 2002;
        }
        int monthOfYear = dueDateCalendar.get(Calendar.MONTH);
        int dayOfMonth = dueDateCalendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dpd = DatePickerDialog
                .newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                        // The picker's month is zero-based, so picking the third month gives month
                        // 2 and the text shows 3.
                        readyTimeText.setText(getString(R.string.yuer_date_num_format, year, month + 1, day));
                        dueDateCalendar.set(year, month, day, 0, 0, 0);
                        dueDateMillis = dueDateCalendar.getTimeInMillis() / 1000;
                    }
                }, year, monthOfYear, dayOfMonth);
        dpd.setTitle("设定宝宝预产期");
        // Selectable dates run from tomorrow to today plus 279 days.
        Calendar minDate = Calendar.getInstance();
        minDate.add(Calendar.DATE, 1);
        Calendar maxDate = Calendar.getInstance();
        maxDate.add(Calendar.DATE, 279);
        dpd.setMinDate(minDate);
        dpd.setMaxDate(maxDate);
        dpd.show(getFragmentManager(), "DatePickerDialog");
    }

    private void saveBabyInfo(String name, int parentType, int gender, long birthday, String headUrl) {
        BabyManager.getInstance().createBaby(name, parentType, gender, birthday, headUrl);
    }

    /**
     * 事件总线的消息处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BabyChangeEvent event) {
        // Only type 8 closes the page; shouldJumpHome decides whether the home screen is opened
        // first.
        if (event.type == 8) {
            if (shouldJumpHome) {
                Intent intent = new Intent();
                intent.setClassName(mContext, "com.obterel.yuerbao.main.activity.HomeActivity");
                startActivity(intent);
            }
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 1002) {
            if (null == data) {
                return;
            }
            // Expects year, month and day joined by hyphens; any other number of parts leaves the
            // current date unchanged.
            String yunqi = data.getStringExtra("confinement_date_result");
            if (!TextUtils.isEmpty(yunqi)) {
                String[] dateArray = yunqi.split("-");
                if (null != dateArray && dateArray.length == 3) {
                    readyTimeText.setText(getString(R.string.yuer_date_string_format, dateArray[0], dateArray[1], dateArray[2]));
                    // The month is converted back to zero-based for Calendar, the reverse of the +
                    // 1 in the picker text.
                    dueDateCalendar.set(AndroidUtils.parseInt(dateArray[0]), AndroidUtils.parseInt(dateArray[1]) - 1,
                            AndroidUtils.parseInt(dateArray[2]), 0, 0, 0);
                    dueDateMillis = dueDateCalendar.getTimeInMillis() / 1000;
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.tv_ready_time) {
            showDatePicker();

        } else if (i == R.id.tv_mama) {
            // Tapping the relation already selected does nothing. Switching highlights the tapped
            // button red, greys the other one and stores that relation's type.
            if (selectedParentType != BabyManager.getInstance().getMotherRelation().type) {
                mamaText.setTextColor(Color.parseColor("#ff4965"));
                mamaText.setBackgroundResource(R.drawable.shape_bt_breed_write_red);
                babaText.setTextColor(Color.parseColor("#666666"));
                babaText.setBackgroundResource(R.drawable.shape_bt_breed_write_gray);
                selectedParentType = BabyManager.getInstance().getMotherRelation().type;
            }

        } else if (i == R.id.tv_baba) {
            if (selectedParentType != BabyManager.getInstance().getFatherRelation().type) {
                babaText.setTextColor(Color.parseColor("#ff4965"));
                babaText.setBackgroundResource(R.drawable.shape_bt_breed_write_red);
                mamaText.setTextColor(Color.parseColor("#666666"));
                mamaText.setBackgroundResource(R.drawable.shape_bt_breed_write_gray);
                selectedParentType = BabyManager.getInstance().getFatherRelation().type;
            }

        } else if (i == R.id.bt_confirm) {
            if (isDueDateSet()) {
                // Name and head image are passed as null. The page does not close here but waits
                // for the type 8 event in onEventMainThread.
                saveBabyInfo(null, selectedParentType, gender, dueDateMillis, null);
            }

        } else if (i == R.id.iv_back) {
            onBackPressed();

        } else if (i == R.id.tv_go_know_yunqi_date) {
            analyse("预算器计算点击");
            Intent intent = new Intent(BreedPregnancyActivity.this, CalculateConfinementDateActivity.class);
            // 1002 is the request code onActivityResult checks for the calculator's result.
            startActivityForResult(intent, 1002);

        }
    }

}
