/*
 * Shows one antenatal-care visit, picked by the "care_num" extra. A header holds its name,
 * description, done state, visit date and reminder switch, and a list of intro items sits below
 * it. A single detail request fills both the list and the header; the header's views are bound in
 * createHeaderView and filled in the callback. Marking the visit done or changing its date sends a
 * CareMarkRequest, and on success posts a MessageEvent so the schedule list can update. Turning
 * the switch sends a NoticeSwitchRequest and rolls the switch back on failure. Pressing back may
 * stop once to offer the system notification settings when reminders are on but notifications are
 * blocked.
 */
package com.obterel.yuerbao.tool.antenatal;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.dialog.YBDialog;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.antenatal.adapter.AntenatalDetailAdapter;
import com.obterel.yuerbao.tool.antenatal.model.AntenatalDetail;
import com.obterel.yuerbao.tool.antenatal.model.AntenatalDetailResult;
import com.obterel.yuerbao.tool.antenatal.request.CareDetailRequest;
import com.obterel.yuerbao.tool.antenatal.request.CareMarkRequest;
import com.obterel.yuerbao.tool.antenatal.request.NoticeSwitchRequest;
import com.obterel.yuerbao.tool.event.MessageEvent;
import com.obterel.yuerbao.tool.utils.FeatureSwitches;
import com.obterel.yuerbao.tool.utils.ToolUtils;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.loader.PageRequest;
import com.valsaro.android.loader.RecyclerPageLoader;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.net.model.ApiError;
import com.valsaro.android.utils.TimeUtils;
import com.valsaro.android.utils.ToastUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

/**
 * 产检时间表明细表列表
 */
@AnalysePage(pageName = "产检详情")
@Router(value = "bb/antenatal/care_detail", bundleName = "Tool")
public class AntenatalDetailActivity extends SwipeBackActivity {

    private TextView nameView, descView, doneStatusView, timeView;
    private SwitchCompat remindSwitch;

    /**
     * Null until the first page loads; every click handler checks for null so that taps made
     * before then do nothing.
     */
    private AntenatalDetail detail;
    private View headerView;
    /**
     * Holds the chosen visit date. It seeds the date picker, sets its minimum date, and is updated
     * after each successful date change.
     */
    private Calendar calendar = Calendar.getInstance();
    private String careNum;

    /**
     * Created on the first back press that needs it and reused afterwards.
     */
    private NotificationManagerCompat taskStackBuilder;

    private RecyclerPageLoader<AntenatalDetailResult, AntenatalDetail.IntroItem> detailLoader =
            new RecyclerPageLoader<AntenatalDetailResult, AntenatalDetail.IntroItem>() {

                @Override
                public LoadMoreRecyclerAdapter<AntenatalDetail.IntroItem> createAdapter() {
                    return new AntenatalDetailAdapter(AntenatalDetailActivity.this);
                }

                @Override
                public RecyclerView.LayoutManager createLayoutManager() {
                    return new LinearLayoutManager(AntenatalDetailActivity.this);
                }

                @Override
                public PageRequest<AntenatalDetailResult> createRequest() {
                    return new CareDetailRequest(careNum);
                }

                @Override
                public View createHeaderView(LayoutInflater inflater, ViewGroup parent) {
                    // Runs when the loader builds the list, before any data arrives, so the
                    // listeners are attached here and the text is filled in later by the callback.
                    headerView = inflater.inflate(
                            ToolResources.LayoutRes.tool_antenatal_care_detail_header, parent, false);
                    nameView = (TextView) headerView.findViewById(ToolResources.IdRes.tv_name);
                    descView = (TextView) headerView.findViewById(ToolResources.IdRes.tv_desc);
                    doneStatusView = (TextView) headerView.findViewById(ToolResources.IdRes.tv_done_status);
                    timeView = (TextView) headerView.findViewById(ToolResources.IdRes.tv_time);
                    remindSwitch = (SwitchCompat) headerView.findViewById(ToolResources.IdRes.remind_switch);

                    doneStatusView.setOnClickListener(view -> {
                        analyse("产检时间表_完成点击");
                        if (detail != null) {
                            // A disabled visit only shows a toast; no request is sent.
                            if (detail.disabled) {
                                ToastUtils.showShortToast("时间未到，不可以点击哦！");
                            } else {
                                CareMarkRequest request = new CareMarkRequest(1, careNum, 1L);
                                request.setCallback(new ResultCallback<ApiError>() {
                                    @Override
                                    public void onFinish() {
                                    }

                                    @Override
                                    public void onSuccess(ApiError result) {
                                        if (result.isSuccess()) {
                                            // setDoneState(true) also removes this click listener,
                                            // so a visit that is already done cannot be marked
                                            // again.
                                            setDoneState(true);
                                            // Count 2 tells the schedule list to toggle just this
                                            // careNum instead of reloading.
                                            EventBus.getDefault().post(new MessageEvent(careNum, 2));
                                        } else {
                                            ToastUtils.showShortToast(result.mMessage);
                                        }
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                    }
                                });
                                addRequestToQueue(request);
                            }
                        }
                    });

                    timeView.setOnClickListener(view -> showDatePicker());
                    remindSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        // Also guards against the listener firing from setChecked calls made by
                        // the code itself. When the data loads, the switch is set to
                        // detail.isSwitchOn(), which matches, so no request goes out. On rollback
                        // the same holds. Example: the switch is on and the user turns it off, so
                        // isChecked is false and a request with 0 goes out. If that fails,
                        // setChecked(true) fires again, but true equals isSwitchOn(), so nothing
                        // more is sent.
                        if (detail != null && isChecked != detail.isSwitchOn()) {
                            NoticeSwitchRequest request;
                            if (detail.isSwitchOn()) {
                                request = new NoticeSwitchRequest(0, careNum);
                            } else {
                                request = new NoticeSwitchRequest(1, careNum);
                            }
                            request.setCallback(new ResultCallback<ApiError>() {
                                @Override
                                public void onFinish() {
                                }

                                @Override
                                public void onSuccess(ApiError result) {
                                    if (result.isSuccess() && detail != null) {
                                        // The local status changes only after the server accepts,
                                        // so isSwitchOn() stays the source of truth for the guard
                                        // above.
                                        detail.switchStatus = ToolUtils.toggleStatus(detail.switchStatus);
                                    } else {
                                        remindSwitch.setChecked(!isChecked);
                                    }
                                    // The server message is shown on both success and failure.
                                    ToastUtils.showShortToast(result.mMessage);
                                }

                                @Override
                                public void onError(Exception e) {
                                    remindSwitch.setChecked(!isChecked);
                                }
                            });
                            addRequestToQueue(request);
                        }
                    });
                    return headerView;
                }

                @Override
                protected boolean hasMoreData() {
                    return false;
                }

                @Override
                public ResultCallback<AntenatalDetailResult> createCallback() {
                    return new ResultCallback<AntenatalDetailResult>() {
                        @Override
                        public void onFinish() {
                        }

                        @Override
                        public void onSuccess(AntenatalDetailResult result) {
                            // Only page 1 carries the header data; with hasMoreData false, no
                            // other page is requested.
                            if (getRequestedPage() == 1) {
                                if (result != null && result.mAntenatalDetail != null) {
                                    detail = result.mAntenatalDetail;
                                    remindSwitch.setChecked(detail.isSwitchOn());
                                    nameView.setText(detail.name);
                                    descView.setText(detail.desc);
                                    setDoneState(detail.done);
                                    timeView.setText(detail.date);
                                } else {
                                    ToastUtils.showToastById(ToolResources.StringRes.err_net);
                                    // Without a detail the header would stay blank and its
                                    // handlers would do nothing, so the screen is closed instead.
                                    finish();
                                }
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                        }
                    };
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        detailLoader.attachToActivity(this);
        setCenterTitle("产检详情");
        // Read before refresh() because createRequest passes it to CareDetailRequest.
        careNum = getIntent().getStringExtra("care_num");
        detailLoader.refresh();
    }

    private void showDatePicker() {
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                (monthView, year, month, dayOfMonth) -> {
                    // Copied so the success callback can write the picked date into the field
                    // calendar. The local calendar below shadows that field and serves only to
                    // build the request.
                    final int y = year, m = month, d = dayOfMonth;
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, month, dayOfMonth, 0, 0, 0);
                    // Midnight in local time on the picked day, converted from milliseconds to
                    // seconds for the request. For example, 1,700,000,000,000 ms becomes
                    // 1,700,000,000.
                    long timeInMillis = calendar.getTimeInMillis() / 1000;
                    CareMarkRequest request = new CareMarkRequest(2, careNum, timeInMillis);
                    request.setCallback(new ResultCallback<ApiError>() {
                        @Override
                        public void onFinish() {
                        }

                        @Override
                        public void onSuccess(ApiError result) {
                            if (result.isSuccess()) {
                                // The field is updated only after the server confirms, so a failed
                                // request leaves both the picker's start date and the shown date
                                // unchanged.
                                AntenatalDetailActivity.this.calendar.set(y, m, d, 0, 0, 0);
                                if (detail != null) {
                                    setVisitTime(AntenatalDetailActivity.this.calendar.getTimeInMillis());
                                    // Count 1 is not 2, so the schedule list reloads fully and
                                    // shows the new date.
                                    EventBus.getDefault().post(new MessageEvent(careNum, 1));
                                }
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                        }
                    });
                    addRequestToQueue(request);
                }
                , calendar.get(Calendar.YEAR)
                , calendar.get(Calendar.MONTH)
                , calendar.get(Calendar.DAY_OF_MONTH));


        datePickerDialog.setTitle("设置时间");
        datePickerDialog.show(getFragmentManager(), "DatePickerDialog");
        // The minimum date is the current field value, so the visit can only be moved to that day
        // or a later one.
        datePickerDialog.setMinDate(calendar);
    }

    private void setDoneState(boolean done) {
        if (done) {
            doneStatusView.setText("已完成");
            doneStatusView.setTextColor(getResources().getColor(ToolResources.color.color_8f8f8f));
            doneStatusView.setBackgroundResource(0);
            // Dropping the listener makes the done state final for this screen.
            doneStatusView.setOnClickListener(null);
        } else {
            doneStatusView.setText("体检打卡");
            doneStatusView.setTextColor(Color.WHITE);
            doneStatusView.setBackgroundResource(ToolResources.Drawable2.antenatal_care_detail_header_state_bg);
        }
    }

    private void setVisitTime(long ts) {
        // A zero timestamp shows the date already held in the field; any other value is shown and
        // also stored as the new field date.
        if (ts == 0) {
            timeView.setText(TimeUtils.formatDate(calendar.getTimeInMillis()));
        } else {
            timeView.setText(TimeUtils.formatDate(ts));
            calendar.setTimeInMillis(ts);
        }
    }

    @Override
    public void onBackPressed() {
        // The check runs only while reminders are on and the shared FeatureSwitches.cacheEnabled
        // flag is still set. Otherwise back works as usual.
        if (detail != null && detail.isSwitchOn() && FeatureSwitches.cacheEnabled) {
            if (taskStackBuilder == null) {
                taskStackBuilder = NotificationManagerCompat.from(this);
            }
            // With notifications allowed, reminders can be delivered, so the screen just closes.
            if (taskStackBuilder.areNotificationsEnabled()) {
                super.onBackPressed();
            } else {
                // Back is swallowed here; the dialog appears instead.
                showRemindDialog();
            }
        } else {
            super.onBackPressed();
        }
    }

    private void showRemindDialog() {
        YBDialog.Builder builder = new YBDialog.Builder(this);
        builder.setTitle(ToolResources.StringRes.small_tips)
                .setIconRes(ToolResources.Drawable2.shequ_img_grow_popup_bear)
                .setPositiveText(ToolResources.StringRes.for_baby_and_open)
                .setPositiveListener((dialog, action) -> openNotificationSettings())
                .setMessage(ToolResources.StringRes.antenatal_tips_hint)
                .setCanceledOnTouchOutside(false);
        YBDialog dialog = builder.build();
        dialog.show();
        // The static flag is cleared once the dialog is shown, so the next back press, on this or
        // any later detail screen, leaves without asking again.
        FeatureSwitches.cacheEnabled = false;
    }

    private void openNotificationSettings() {
        // On Lollipop and later the app's notification settings page is tried first; older
        // versions go straight to the app details page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            openAppNotificationSettings();
        } else {
            // 跳转到系统应用设置页面
            openAppDetailsSettings();
        }
    }

    private void openAppNotificationSettings() {
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            // 使用 app_package 和 app_uid 两个 extra key
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
            startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            exception.printStackTrace();
            // Falls back to the app details page when no activity handles the
            // notification-settings action.
            openAppDetailsSettings();
        }
    }

    private void openAppDetailsSettings() {
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            // If this page is also missing, the error is only logged and the dialog's button opens
            // nothing.
            exception.printStackTrace();
        }
    }

}
