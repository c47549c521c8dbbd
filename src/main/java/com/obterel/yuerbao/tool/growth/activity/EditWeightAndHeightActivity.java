/*
 * Collects a height, a weight and a record date, and saves them through one save request for the
 * chosen baby. onCreate resolves the baby, fills the fields from the intent or from a per-baby
 * draft in preferences, and starts loading a standard that drives the help link and the range
 * check. Values come back from InputWeightAndHeightActivity through onActivityResult, where the
 * request code tells which value was edited. On save a confirm may come first when a value looks
 * out of range; success clears the draft, posts reload events and closes the page.
 */
package com.obterel.yuerbao.tool.growth.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.babymanager.model.Baby;
import com.obterel.yuerbao.hybrid.UrlRouter;
import com.obterel.yuerbao.time.home.event.ReloadEvent;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.growth.event.PointEvent;
import com.obterel.yuerbao.tool.growth.model.SaveHeightAndWeightResult;
import com.obterel.yuerbao.tool.growth.model.StandardHeightAndWeight;
import com.obterel.yuerbao.tool.growth.request.SaveHeightAndWeightRequest;
import com.obterel.yuerbao.tool.growth.request.StandardHeightAndWeightRequest;
import com.obterel.yuerbao.utils.ViewHelper;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.PreferenceUtils;
import com.valsaro.android.utils.ToastUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 记录身高体重: height, weight and the day they were measured, saved as one growth record of a
 * baby. Opened from the growth history ("need_clear_pre_height_weight_data"), from a growth moment
 * to edit it ("height_value", "weight_value", "weight_height_moment_id", "record_time") and by the
 * routes below; edit_height and edit_weight open the input for that value straight away. Values
 * typed for a new record are kept per baby until they are saved.
 */
@Router(value = {"yb/tool/edit_height_weight", "yb/tool/edit_weight", "yb/tool/edit_height"}, bundleName = "Tool")
public class EditWeightAndHeightActivity extends BaseActivity implements View.OnClickListener {

    // Each request code is also sent as the input type, so openInput uses one number for both and
    // onActivityResult reads it back to pick the field.
    private static final int REQUEST_HEIGHT = 1;
    private static final int REQUEST_WEIGHT = 2;

    // May be null when no baby is found; checkAndSave then shows a dialog and saves nothing.
    private Baby baby;
    // 0 when baby is null; the draft keys then end in _0.
    private long babyId;
    // Empty for a new record; a non-empty id means an existing moment is being edited, and no
    // draft is read or written for it.
    private String momentId;
    // A value of 0 or below counts as not given: showValues leaves it blank, and saving needs at
    // least one of height and weight above 0.
    private float height;
    private float weight;
    /**
     * Seconds.
     */
    private long recordTime;
    // Null until loadStandard succeeds; until then the help click does nothing and isOutOfRange
    // accepts every value.
    private StandardHeightAndWeight standard;
    // Kept so that a save tap while this request is still running is ignored.
    private SaveHeightAndWeightRequest saveRequest;

    private TextView heightView;
    private TextView weightView;
    private TextView dateView;
    private TextView helpView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ToolResources.LayoutRes.tool_activity_edit_height_weight);
        setCenterTitle("记录身高体重");
        heightView = (TextView) findViewById(ToolResources.IdRes.tv_height_value);
        weightView = (TextView) findViewById(ToolResources.IdRes.tv_weight_value);
        dateView = (TextView) findViewById(ToolResources.IdRes.tv_record_date);
        helpView = (TextView) findViewById(ToolResources.IdRes.tv_standard_help);
        findViewById(ToolResources.IdRes.ll_height).setOnClickListener(this);
        findViewById(ToolResources.IdRes.ll_weight).setOnClickListener(this);
        findViewById(ToolResources.IdRes.ll_record_date).setOnClickListener(this);
        findViewById(ToolResources.IdRes.tv_save).setOnClickListener(this);
        helpView.setOnClickListener(this);

        Intent intent = getIntent();
        String bid = intent.getStringExtra("baby_id");
        // Uses the baby_id extra when one is given, else the current baby; either lookup can leave
        // baby null, which the code below handles.
        baby = TextUtils.isEmpty(bid) ? BabyManager.getInstance().getCurrentBaby()
                : BabyManager.getInstance().findBaby(AndroidUtils.parseLong(bid));
        babyId = baby == null ? 0 : baby.babyId;
        momentId = intent.getStringExtra("weight_height_moment_id");
        height = intent.getFloatExtra("height_value", 0);
        weight = intent.getFloatExtra("weight_value", 0);
        recordTime = intent.getLongExtra("record_time", 0);
        // A missing or non-positive record_time defaults to now in seconds, so 1700000000123 ms
        // becomes 1700000000.
        if (recordTime <= 0) {
            recordTime = System.currentTimeMillis() / 1000;
        }
        // Clearing the draft wins over loading it. A draft is loaded only for a new record with no
        // values in the intent, so values passed in are never overwritten.
        if (intent.getBooleanExtra("need_clear_pre_height_weight_data", false)) {
            clearDraft();
        } else if (TextUtils.isEmpty(momentId) && height <= 0 && weight <= 0) {
            height = PreferenceUtils.getFloat(this, heightKey());
            weight = PreferenceUtils.getFloat(this, weightKey());
        }
        showValues();
        // The standard loads asynchronously, so a save made before it returns skips the range
        // check.
        loadStandard();

        String router = intent.getStringExtra("router_target");
        // When router_target equals one of the single-value routes, that input opens at once with
        // the current value as its starting data.
        if ("yb/tool/edit_height".equals(router)) {
            openInput(REQUEST_HEIGHT, height);
        } else if ("yb/tool/edit_weight".equals(router)) {
            openInput(REQUEST_WEIGHT, weight);
        }
    }

    // The baby id is part of the key, so each baby keeps its own draft; with babyId 42 the height
    // key is pre_record_height_42.
    private String heightKey() {
        return "pre_record_height_" + babyId;
    }

    private String weightKey() {
        return "pre_record_weight_" + babyId;
    }

    private void clearDraft() {
        PreferenceUtils.remove(this, heightKey());
        PreferenceUtils.remove(this, weightKey());
    }

    private void showValues() {
        // Values of 0 or less show as empty text; the date is recordTime times 1000, formatted in
        // the default locale.
        heightView.setText(height > 0 ? height + "cm" : "");
        weightView.setText(weight > 0 ? weight + "kg" : "");
        dateView.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(recordTime * 1000)));
    }

    private void loadStandard() {
        StandardHeightAndWeightRequest request = new StandardHeightAndWeightRequest();
        // Errors stay silent here: onError and onFinish do nothing, and a failed load only leaves
        // standard null.
        request.setShowErrorToast(false);
        request.setCallback(new ResultCallback<StandardHeightAndWeight>() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onSuccess(StandardHeightAndWeight result) {
                if (result.isSuccess()) {
                    standard = result;
                    // The help link is shown only when the loaded standard carries a non-empty
                    // help URL.
                    helpView.setVisibility(TextUtils.isEmpty(result.mHelpUrl) ? View.GONE : View.VISIBLE);
                }
            }
        });
        addRequestToQueue(request);
    }

    private void openInput(int type, float preData) {
        Intent intent = new Intent(this, InputWeightAndHeightActivity.class);
        intent.putExtra("key_of_intput_type", type);
        // The current value is passed as the starting data, so the input page opens with what is
        // already shown.
        intent.putExtra("key_of_pre_data", preData);
        startActivityForResult(intent, type);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are cancelled, carry no data or belong to another request code leave all
        // values unchanged.
        if (resultCode != Activity.RESULT_OK || data == null
                || (requestCode != REQUEST_HEIGHT && requestCode != REQUEST_WEIGHT)) {
            return;
        }
        float value;
        try {
            // A null result makes parseFloat throw NullPointerException and text such as "abc"
            // throws NumberFormatException; both show a toast and change nothing, while a parsed 0
            // is stored and then shows as blank.
            value = Float.parseFloat(data.getStringExtra("key_of_intput_result"));
        } catch (NumberFormatException | NullPointerException e) {
            ToastUtils.showShortToast("请输入正确的数值");
            return;
        }
        if (requestCode == REQUEST_HEIGHT) {
            height = value;
        } else {
            weight = value;
        }
        // Only a new record keeps its values for next time; editing a moment does not.
        if (TextUtils.isEmpty(momentId)) {
            PreferenceUtils.putFloat(this, requestCode == REQUEST_HEIGHT ? heightKey() : weightKey(), value);
        }
        showValues();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ToolResources.IdRes.ll_height) {
            openInput(REQUEST_HEIGHT, height);
        } else if (id == ToolResources.IdRes.ll_weight) {
            openInput(REQUEST_WEIGHT, weight);
        } else if (id == ToolResources.IdRes.ll_record_date) {
            showDatePicker();
        } else if (id == ToolResources.IdRes.tv_standard_help) {
            if (standard != null) {
                UrlRouter.openUrl(standard.mHelpUrl, this);
            }
        } else if (id == ToolResources.IdRes.tv_save) {
            checkAndSave();
        }
    }

    private void showDatePicker() {
        final Calendar calendar = Calendar.getInstance();
        // The picker opens on the current record day, converted from seconds.
        calendar.setTimeInMillis(recordTime * 1000);
        DatePickerDialog dialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                // Only the date is replaced; the hour and minute of the old record time stay, so
                // recordTime keeps its time of day.
                calendar.set(year, monthOfYear, dayOfMonth);
                recordTime = calendar.getTimeInMillis() / 1000;
                showValues();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle("记录日期");
        // A measurement cannot be recorded for a day still to come.
        dialog.setMaxDate(Calendar.getInstance());
        dialog.show(getFragmentManager(), "DatePickerDialog");
    }

    private void checkAndSave() {
        // Checks run in order: no baby, then no values, then range. Only the range case can still
        // save, after the user confirms.
        if (baby == null) {
            new AlertDialog.Builder(this)
                    .setMessage("咦？好像还没有宝宝哦，等有了宝宝再来记录吧！")
                    .setCancelable(false)
                    .setNegativeButton("确定", null)
                    .show();
        } else if (height <= 0 && weight <= 0) {
            ToastUtils.showShortToast("请填写身高或体重");
        } else if (isOutOfRange()) {
            // 数值明显超出范围时先确认
            new AlertDialog.Builder(this)
                    .setMessage("你...确定没有填错？")
                    .setCancelable(false)
                    .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            save();
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        } else {
            save();
        }
    }

    /**
     * A value given is out of range when it lies outside 75%–125% of the standard for the baby's
     * age; with no standard loaded nothing is out of range.
     */
    private boolean isOutOfRange() {
        if (standard == null) {
            return false;
        }
        // Each value is checked only when it was given and the standard has a positive max; with
        // min 70 and max 80, heights below 52.5 or above 100 count as out of range.
        boolean heightOut = height > 0 && standard.maxHeight > 0
                && (height > standard.maxHeight * 1.25f || height < standard.minHeight * 0.75f);
        boolean weightOut = weight > 0 && standard.maxWeight > 0
                && (weight > standard.maxWeight * 1.25f || weight < standard.minWeight * 0.75f);
        return heightOut || weightOut;
    }

    private void save() {
        // While a save is in flight, further taps or confirms return at once and are dropped.
        if (ViewHelper.isRequestActive(saveRequest)) {
            return;
        }
        showLoadingDialog("保存中....");
        // Sends the current fields as they are, with momentId empty for a new record; baby is
        // non-null here because checkAndSave stops earlier when it is null.
        saveRequest = new SaveHeightAndWeightRequest(height, weight, recordTime, momentId, babyId);
        saveRequest.setCallback(new ResultCallback<SaveHeightAndWeightResult>() {
            @Override
            public void onFinish() {
                // The loading dialog is closed in onFinish rather than in onSuccess or onError.
                dismissLoadingDialog();
            }

            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onSuccess(SaveHeightAndWeightResult result) {
                if (result.isSuccess()) {
                    // The draft is cleared only on success, so a failed save keeps the typed
                    // values for the next visit.
                    clearDraft();
                    // The record is a moment of the baby's timeline: the time home reloads it.
                    EventBus.getDefault().post(new ReloadEvent());
                    // And the growth pages (GrowthFragment) reload their history and charts.
                    EventBus.getDefault().post(new PointEvent(0, 0));
                    ToastUtils.showShortToast("保存成功");
                    // When the reply carries a target URL, it is opened before this page finishes.
                    if (!TextUtils.isEmpty(result.target_url)) {
                        UrlRouter.openUrl(result.target_url, EditWeightAndHeightActivity.this);
                    }
                    finish();
                } else if (!TextUtils.isEmpty(result.mMessage)) {
                    ToastUtils.showShortToast(result.mMessage);
                }
            }
        });
        addRequestToQueue(saveRequest);
    }
}
