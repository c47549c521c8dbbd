/*
 * Shows one vaccine's detail page for the current user: a header with name, cost description, a
 * done checkmark, a reminder switch and a schedule date, above a list of PhysicalContent rows.
 * onCreate reads the user id and the "vaccine_id" extra, then refreshes the loader. The loader's
 * callback fills mVaccine and the header. Header actions send mark or reminder requests, and
 * mVaccine is changed only after the server reports success. mCalendar is shared by the date text,
 * the date picker and the schedule update. Leaving the page can be held back once by a dialog
 * asking the user to enable notifications.
 */
package com.obterel.yuerbao.tool.vaccine;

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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.dialog.YBDialog;
import com.obterel.yuerbao.dialog.YBDialogAction;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.event.TripleValueEvent;
import com.obterel.yuerbao.tool.physical.adapter.PhysicalContentAdapter;
import com.obterel.yuerbao.tool.physical.model.PhysicalContent;
import com.obterel.yuerbao.tool.utils.FeatureSwitches;
import com.obterel.yuerbao.tool.utils.ToolUtils;
import com.obterel.yuerbao.tool.vaccine.model.Vaccine;
import com.obterel.yuerbao.tool.vaccine.model.VaccineDetailReqResult;
import com.obterel.yuerbao.tool.vaccine.model.VaccineMarkResult;
import com.obterel.yuerbao.tool.vaccine.model.VaccineNoticeSwitchResult;
import com.obterel.yuerbao.tool.vaccine.request.VaccineDetailRequest;
import com.obterel.yuerbao.tool.vaccine.request.VaccineMarkRequest;
import com.obterel.yuerbao.tool.vaccine.request.VaccineNoticeSwitchRequest;
import com.valsaro.android.analyse.annotations.AnalyseField;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.loader.PageRequest;
import com.valsaro.android.loader.RecyclerPageLoader;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.TimeUtils;
import com.valsaro.android.utils.ToastUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 疫苗详情页
 */
@AnalysePage(pageName = "疫苗详情页", autoTrack = true)
@Router(bundleName = "Tool", value = {"bb/forum/vaccine_detail"})
public class VaccineDetailActivity extends SwipeBackActivity {
    private View mHeadView;
    private TextView mNameView;
    private TextView mDescView;
    private ImageView mCheckView;
    private SwitchCompat mRemindSwitch;
    private TextView mTimeView;

    // Set from ToolUtils.getCurrentId() and sent with the detail, mark and reminder requests.
    private long mUserId;
    @AnalyseField(name = "vaccine_id")
    private int mVaccineId;
    // Null until the detail request succeeds; every header handler checks it first, so taps made
    // before loading do nothing.
    private Vaccine mVaccine;
    // Created lazily on the first back press that needs to check whether notifications are
    // enabled.
    private NotificationManagerCompat mChooser;
    // Starts at the current time and is moved to the schedule date by updateScheduleTime, so the
    // picker opens on the shown date.
    private Calendar mCalendar = Calendar.getInstance();

    private RecyclerPageLoader<VaccineDetailReqResult, PhysicalContent> mLoader = new RecyclerPageLoader<VaccineDetailReqResult, PhysicalContent>() {
        @Override
        public LoadMoreRecyclerAdapter<PhysicalContent> createAdapter() {
            // The adapter starts empty and the loader fills it with the detail response.
            return new PhysicalContentAdapter(VaccineDetailActivity.this, new ArrayList<PhysicalContent>());
        }

        @Override
        public RecyclerView.LayoutManager createLayoutManager() {
            LinearLayoutManager layoutManager = new LinearLayoutManager(VaccineDetailActivity.this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            return layoutManager;
        }

        @Override
        public PageRequest<VaccineDetailReqResult> createRequest() {
            // Uses mVaccineId and mUserId, so both must be set before refresh is called in
            // onCreate.
            return new VaccineDetailRequest(mVaccineId, mUserId);
        }

        @Override
        public View createHeaderView(LayoutInflater inflater, ViewGroup container) {
            // The header is inflated by the loader, so these view fields exist only after
            // attachToActivity.
            mHeadView = inflater.inflate(ToolResources.LayoutRes.tool_vaccine_detail_head, container, false);
            mNameView = (TextView) mHeadView.findViewById(ToolResources.IdRes.tv_name);
            mDescView = (TextView) mHeadView.findViewById(ToolResources.IdRes.tv_desc);
            mCheckView = (ImageView) mHeadView.findViewById(ToolResources.IdRes.iv_check);
            mRemindSwitch = (SwitchCompat) mHeadView.findViewById(ToolResources.IdRes.remind_switch);
            mTimeView = (TextView) mHeadView.findViewById(ToolResources.IdRes.tv_time);
            mCheckView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mVaccine != null) {
                        // Asks the server for the opposite of the current done flag. The local
                        // flag is flipped only in onSuccess.
                        VaccineMarkRequest request = VaccineMarkRequest.markDone(mUserId, mVaccineId, ToolUtils.toggle(mVaccine.mDone));
                        request.setCallback(new ResultCallback<VaccineMarkResult>() {
                            @Override
                            public void onFinish() {

                            }

                            @Override
                            public void onSuccess(VaccineMarkResult result) {
                                // On success, flips the local flag, updates the checkmark and
                                // posts an event carrying the vaccine id and the new flag for
                                // other listeners.
                                if (result.isSuccess() && mVaccine != null) {
                                    mVaccine.mDone = ToolUtils.toggle(mVaccine.mDone);
                                    updateDoneState(mVaccine.mDone);
                                    EventBus.getDefault().post(new TripleValueEvent(2, mVaccineId, mVaccine.mDone));
                                } else {
                                    ToastUtils.showShortToast(result.mMessage);
                                }
                            }

                            @Override
                            public void onError(Exception e) {

                            }
                        });
                        addRequestToQueue(request);
                        Map params = new HashMap<>();
                        // Computed from mDone as it is when the click is handled, so it records
                        // the state being requested.
                        params.put("next_flag", ToolUtils.toggle(mVaccine.mDone));
                        analyse("疫苗详情页_疫苗完成点击", params);
                    }

                }
            });
            mTimeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDatePicker();
                    analyse("疫苗详情页_接种时间");
                }
            });
            mRemindSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, final boolean isChecked) {
                    // This guard stops a loop. When the code itself calls setChecked (while
                    // loading, or when undoing a failed change), isChecked already matches
                    // hasRemind() and no request is sent.
                    if (mVaccine == null || isChecked == mVaccine.hasRemind()) {
                        return;
                    }
                    VaccineNoticeSwitchRequest req;
                    // The request follows the stored state, not isChecked. Once the guard has
                    // passed, the two always disagree.
                    if (mVaccine.hasRemind()) {
                        req = VaccineNoticeSwitchRequest.switchOff(mVaccineId, mUserId);
                    } else {
                        req = VaccineNoticeSwitchRequest.switchOn(mVaccineId, mUserId);
                    }
                    req.setCallback(new ResultCallback<VaccineNoticeSwitchResult>() {
                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void onSuccess(VaccineNoticeSwitchResult result) {
                            // Flipping mRemindStatus on success makes hasRemind() match the switch
                            // for the next guard check.
                            if (result.isSuccess() && mVaccine != null) {
                                // 保持本地状态与后台一致
                                mVaccine.mRemindStatus = ToolUtils.toggle(mVaccine.mRemindStatus);
                            } else {
                                // Undoes the switch after a failed result. The listener fires
                                // again but leaves at the guard, because the stored state did not
                                // change.
                                mRemindSwitch.setChecked(!isChecked);
                            }
                            // The server message is shown whether the result succeeded or not.
                            ToastUtils.showShortToast(result.mMessage);
                        }

                        @Override
                        public void onError(Exception e) {
                            // A network error also puts the switch back, with no toast.
                            mRemindSwitch.setChecked(!isChecked);
                        }
                    });
                    addRequestToQueue(req);
                }
            });
            return mHeadView;
        }

        @Override
        protected boolean hasMoreData() {
            return false;
        }

        @Override
        public ResultCallback<VaccineDetailReqResult> createCallback() {
            return new ResultCallback<VaccineDetailReqResult>() {
                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(VaccineDetailReqResult result) {
                    // Only the first page fills the header. Because hasMoreData is false, no other
                    // page is loaded.
                    if (getRequestedPage() == 1) {
                        // A missing result or vaccine is shown as a network error and closes the
                        // page.
                        if (result == null || result.mVaccine == null) {
                            ToastUtils.showToastById(ToolResources.StringRes.err_net);
                            finish();
                        } else {
                            // mVaccine must be set before setChecked, so that the switch
                            // listener's guard sees matching states and sends no request.
                            mVaccine = result.mVaccine;
                            mRemindSwitch.setChecked(mVaccine.hasRemind());
                            mNameView.setText(mVaccine.mName);
                            if (mVaccine.isFree()) {
                                mDescView.setText(getString(ToolResources.StringRes.free_vaccine_desc, mVaccine.mTimesDesc));
                            } else {
                                SpannableString ss = new SpannableString(getString(ToolResources.StringRes.private_cost_vaccine_desc, mVaccine.mTimesDesc));
                                // Colours the first two characters of the formatted paid-vaccine
                                // text.
                                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#51c3aa")), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                mDescView.setText(ss);
                            }
                            updateDoneState(mVaccine.mDone);
                            // mGmtSchedule is in seconds. Zero means no date, and the calendar's
                            // date is shown instead.
                            updateScheduleTime(mVaccine.mGmtSchedule);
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
        mLoader.attachToActivity(this);
        setCenterTitle("疫苗详情");
        mUserId = ToolUtils.getCurrentId();
        // The id comes in as a string extra and is parsed with AndroidUtils.parseInt before the
        // first request.
        mVaccineId = AndroidUtils.parseInt(getIntent().getStringExtra("vaccine_id"));
        mLoader.refresh();
    }

    // Opens a date picker at mCalendar's date. Choosing a date sends it to the server, and the
    // local schedule changes only after a successful reply.
    private void showDatePicker() {
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, final int year, final int monthOfYear, final int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                // The time is set to 00:00:00, but the milliseconds field keeps the current value.
                // The division by 1000 below drops it, so the request gets whole seconds.
                calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                // The chosen day goes to the server as epoch seconds through
                // VaccineMarkRequest.markCancelled.
                VaccineMarkRequest request = VaccineMarkRequest.markCancelled(mUserId, mVaccineId, calendar.getTimeInMillis() / 1000);
                request.setCallback(new ResultCallback<VaccineMarkResult>() {
                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onSuccess(VaccineMarkResult result) {
                        if (result.isSuccess()) {
                            // mCalendar is moved only on success, so after a failed request the
                            // picker reopens on the old date.
                            mCalendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                            if (mVaccine != null) {
                                // Stored in seconds, matching the server value, and passed to
                                // updateScheduleTime.
                                mVaccine.mGmtSchedule = mCalendar.getTimeInMillis() / 1000;
                                updateScheduleTime(mVaccine.mGmtSchedule);
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
                addRequestToQueue(request);
                analyse("疫苗详情页_接种时间_确定按钮");
            }
        }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setTitle("设置时间");
        datePickerDialog.show(getFragmentManager(), "DatePickerDialog");
    }

    private void updateDoneState(int doneState) {
        // Only a done value of exactly 1 selects the checkmark.
        mCheckView.setSelected(doneState == 1);
    }

    // Takes seconds. Example: 1500000000 is multiplied to 1500000000000 ms for formatting and for
    // moving mCalendar.
    private void updateScheduleTime(long scheduleTime) {
        if (scheduleTime == 0) {
            // With no schedule, shows mCalendar's date, which is the current time unless the user
            // has set a date.
            mTimeView.setText(TimeUtils.formatDate(mCalendar.getTimeInMillis()));
        } else {
            mTimeView.setText(TimeUtils.formatDate(scheduleTime * 1000));
            mCalendar.setTimeInMillis(scheduleTime * 1000);
        }
    }

    @Override
    public void onBackPressed() {
        // The check runs only for a vaccine with its reminder on and while the shared
        // FeatureSwitches.searchEnabled flag is true. Otherwise back behaves normally.
        if (mVaccine != null && mVaccine.hasRemind() && FeatureSwitches.searchEnabled) {
            if (mChooser == null) {
                mChooser = NotificationManagerCompat.from(this);
            }
            // With notifications blocked, the first back press shows the tip instead of closing.
            // The dialog clears the flag, so the next back press leaves the page.
            if (mChooser.areNotificationsEnabled()) {
                super.onBackPressed();
            } else {
                showNotificationTipDialog();
            }
        } else {
            super.onBackPressed();
        }
    }

    private void showNotificationTipDialog() {
        YBDialog.Builder builder = new YBDialog.Builder(this);
        builder.setTitle(ToolResources.StringRes.small_tips)
                .setIconRes(ToolResources.Drawable2.shequ_img_grow_popup_bear)
                .setPositiveText(ToolResources.StringRes.for_baby_and_open)
                .setPositiveListener(new YBDialog.ActionListener() {
                    @Override
                    public void onAction(YBDialog dialog, YBDialogAction action) {
                        openNotificationSettings();
                    }
                })
                .setMessage(ToolResources.StringRes.vaccine_tips_hint)
                .setCanceledOnTouchOutside(false);
        // The flag is a static field of FeatureSwitches and is cleared when the dialog shows, so
        // the tip does not appear again on this page or on other detail pages until something sets
        // it back.
        YBDialog dialog = builder.build();
        dialog.show();
        // 只提示一次
        FeatureSwitches.searchEnabled = false;
    }

    private void openNotificationSettings() {
        // Lollipop and later open the app's notification settings screen. Older versions go to the
        // app details screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            openAppNotificationSettings();
        } else {
            openAppDetailsSettings();
        }
    }

    private void openAppNotificationSettings() {
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            // These extras name the app by package and uid for the notification settings screen.
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
            startActivity(intent);
        } catch (ActivityNotFoundException e){
            e.printStackTrace();
            // If no activity handles that action, the app details screen is tried instead.
            openAppDetailsSettings();
        }
    }

    private void openAppDetailsSettings() {
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            // Targets this app through a "package" scheme URI built from its package name.
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
        } catch (ActivityNotFoundException e){
            // If this screen also cannot be opened, the error is only logged and the dialog action
            // does nothing more.
            e.printStackTrace();
        }
    }
}
