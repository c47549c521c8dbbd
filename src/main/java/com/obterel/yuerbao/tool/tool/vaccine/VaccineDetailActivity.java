/*
 * Shows one vaccine's details in a header above a single-page list of content, and lets the user
 * mark it done, set its scheduled date and switch its reminder. onCreate reads the user and
 * vaccine ids, then starts the page request that the view strategy builds. The response arrives in
 * onReqSuccess, which stores the Vaccine and fills the header views that createHeaderView
 * inflated. The header's listeners send mark, schedule and reminder requests, and change the
 * shared Vaccine and the views only when the server reports success. When reminders are on but
 * notifications are blocked, leaving the page can show a one-time prompt that opens the system
 * notification settings.
 */
package com.obterel.yuerbao.tool.tool.vaccine;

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
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.dialog.InputDialog;
import com.obterel.yuerbao.dialog.YBDialogAction;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.tool.event.VaccineStateEvent;
import com.obterel.yuerbao.tool.tool.physical.adapter.PhysicalContentAdapter;
import com.obterel.yuerbao.tool.tool.physical.model.PhysicalContent;
import com.obterel.yuerbao.tool.tool.vaccine.model.Vaccine;
import com.obterel.yuerbao.tool.tool.vaccine.model.VaccineDetailReqResult;
import com.obterel.yuerbao.tool.tool.vaccine.model.VaccineMarkResult;
import com.obterel.yuerbao.tool.tool.vaccine.model.VaccineNoticeSwitchResult;
import com.obterel.yuerbao.tool.tool.vaccine.request.VaccineDetailRequest;
import com.obterel.yuerbao.tool.tool.vaccine.request.VaccineMarkRequest;
import com.obterel.yuerbao.tool.tool.vaccine.request.VaccineNoticeSwitchRequest;
import com.obterel.yuerbao.tool.utils.ActivityUtils;
import com.obterel.yuerbao.tool.utils.ExitPromptConfig;
import com.valsaro.android.analyse.annotations.AnalyseParam;
import com.valsaro.android.analyse.annotations.PageName;
import com.valsaro.android.base.adapter.BaseListAdapter;
import com.valsaro.android.datetimepicker.date.DatePickerDialog;
import com.valsaro.android.frame.BaseApiRequest;
import com.valsaro.android.frame.FrameActivity;
import com.valsaro.android.frame.reflect.OnRequestSuccess;
import com.valsaro.android.frame.viewstrategy.RecyclerViewStrategy;
import com.valsaro.android.frame.viewstrategy.ViewStrategy;
import com.valsaro.android.net.NetCallback;
import com.valsaro.android.utils.DateTimeUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.utils.UiUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

@PageName(value = "疫苗详情页", report = true)
@Router(bundleName = "Tool", value = {"bb/forum/vaccine_detail"})
public class VaccineDetailActivity extends FrameActivity {
    // Every method begins with the same guard: when this static is set and PatchProxy.isSupport
    // accepts the arguments and method index, the call goes to PatchProxy.accessDispatch;
    // otherwise the local body runs.
    public static ChangeQuickRedirect changeQuickRedirect;
    // Shared date state: it starts at the current time, is moved to the server's scheduled date by
    // showScheduleTime, and seeds the date picker's initial year, month and day.
    private Calendar calendar = Calendar.getInstance();
    private View headView;
    private TextView nameView;
    private TextView descView;
    private ImageView checkImageView;
    private SwitchCompat remindSwitch;
    private TextView timeView;
    // Parsed from the "vaccine_id" string extra in onCreate and sent in every detail, mark and
    // reminder request.
    @AnalyseParam(value = "vaccine_id")
    private int vaccineId;
    // Created lazily on the first back press that needs a notification check, then reused.
    private NotificationManagerCompat exitHelper;
    private long userId;
    // Stays null until the detail response arrives, so the listeners that read it return early or
    // skip their work before then.
    private Vaccine vaccine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (changeQuickRedirect == null || !PatchProxy.isSupport(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 4334)) {
            super.onCreate(savedInstanceState);
            setCenterTitle("疫苗详情");
            // The user id has to be set before startPageRequest, because createRequest reads both
            // ids when it builds the detail request.
            this.userId = ActivityUtils.getUserId();
            this.vaccineId = UiUtils.parseInt(getIntent().getStringExtra("vaccine_id"));
            startPageRequest();
            return;
        }
        PatchProxy.accessDispatchVoid(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 4334);
    }

    @Override
    protected ViewStrategy createViewStrategy() {
        if (changeQuickRedirect == null || !PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 4335)) {
            // One screen of data: createRequest builds the detail request, the header holds the
            // vaccine fields, and the adapter lists PhysicalContent rows below it.
            return new RecyclerViewStrategy<PhysicalContent, VaccineDetailReqResult>() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                protected BaseApiRequest<VaccineDetailReqResult> createRequest(int page) {
                    if (changeQuickRedirect == null || !PatchProxy.isSupport(new Object[]{new Integer(page)}, this, changeQuickRedirect, false, 4327)) {
                        VaccineDetailRequest request = new VaccineDetailRequest(VaccineDetailActivity.this.vaccineId, VaccineDetailActivity.this.userId);
                        // Only the first page gets the "vaccine_detail" tag, which matches the
                        // @OnRequestSuccess value on onReqSuccess, so that response is routed
                        // there.
                        if (page == 1) {
                            request.setRequestTag("vaccine_detail");
                        }
                        return request;
                    }
                    return (BaseApiRequest) PatchProxy.accessDispatch(new Object[]{new Integer(page)}, this, changeQuickRedirect, false, 4327);
                }

                @Override
                protected BaseListAdapter<PhysicalContent> createAdapter() {
                    if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 4328)) {
                        return (BaseListAdapter) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 4328);
                    }
                    return new PhysicalContentAdapter(VaccineDetailActivity.this, new ArrayList());
                }

                @Override
                protected RecyclerView.LayoutManager createLayoutManager() {
                    if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 4329)) {
                        return (RecyclerView.LayoutManager) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 4329);
                    }
                    LinearLayoutManager manager = new LinearLayoutManager(VaccineDetailActivity.this);
                    // Orientation 1 is LinearLayoutManager.VERTICAL.
                    manager.setOrientation(1);
                    return manager;
                }

                @Override
                public View createHeaderView(LayoutInflater inflater, ViewGroup parent) {
                    if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{inflater, parent}, this, changeQuickRedirect, false, 4330)) {
                        return (View) PatchProxy.accessDispatch(new Object[]{inflater, parent}, this, changeQuickRedirect, false, 4330);
                    }
                    // These header views are stored on the activity because onReqSuccess,
                    // updateDoneState and showScheduleTime write to them, so the header must exist
                    // before the detail response is handled.
                    VaccineDetailActivity.this.headView = inflater.inflate(ToolResources.Layout.tool_vaccine_detail_head, parent, false);
                    VaccineDetailActivity.this.nameView = (TextView) VaccineDetailActivity.this.headView.findViewById(ToolResources.Id.tv_name);
                    VaccineDetailActivity.this.descView = (TextView) VaccineDetailActivity.this.headView.findViewById(ToolResources.Id.tv_desc);
                    VaccineDetailActivity.this.checkImageView = (ImageView) VaccineDetailActivity.this.headView.findViewById(ToolResources.Id.iv_check);
                    VaccineDetailActivity.this.remindSwitch = (SwitchCompat) VaccineDetailActivity.this.headView.findViewById(ToolResources.Id.remind_switch);
                    VaccineDetailActivity.this.timeView = (TextView) VaccineDetailActivity.this.headView.findViewById(ToolResources.Id.tv_time);
                    VaccineDetailActivity.this.checkImageView.setOnClickListener(new View.OnClickListener() {
                        public static ChangeQuickRedirect changeQuickRedirect;

                        @Override
                        public void onClick(View v) {
                            if (changeQuickRedirect == null || !PatchProxy.isSupport(new Object[]{v}, this, changeQuickRedirect, false, 4322)) {
                                // Clicks before the detail has loaded do nothing, since the
                                // request needs the current mDone.
                                if (VaccineDetailActivity.this.vaccine == null) {
                                    return;
                                }
                                // The request carries the toggled value of mDone, but the local
                                // field is left unchanged until the server confirms.
                                VaccineDetailActivity.this.addRequestToQueue(VaccineMarkRequest.markDone(VaccineDetailActivity.this.userId, VaccineDetailActivity.this.vaccineId, ActivityUtils.toggleState(VaccineDetailActivity.this.vaccine.mDone)), new NetCallback<VaccineMarkResult>() {
                                    public static ChangeQuickRedirect changeQuickRedirect;

                                    @Override
                                    public void onSuccess(VaccineMarkResult result) {
                                        if (changeQuickRedirect == null || !PatchProxy.isSupport(new Object[]{result}, this, changeQuickRedirect, false, 4321)) {
                                            if (result.isSuccess()) {
                                                // mDone is toggled again on success, giving the same
                                                // value that was sent, so the icon and the event
                                                // reflect the state the server accepted.
                                                VaccineDetailActivity.this.vaccine.mDone = ActivityUtils.toggleState(VaccineDetailActivity.this.vaccine.mDone);
                                                VaccineDetailActivity.this.updateDoneState(VaccineDetailActivity.this.vaccine.mDone);
                                                // Posting the new state on the default EventBus lets
                                                // other subscribed screens update the same vaccine
                                                // without reloading it.
                                                EventBus.getDefault().post(new VaccineStateEvent(2, VaccineDetailActivity.this.vaccineId, VaccineDetailActivity.this.vaccine.mDone));
                                                return;
                                            }
                                            ToastUtils.show(result.mMessage);
                                            return;
                                        }
                                        PatchProxy.accessDispatchVoid(new Object[]{result}, this, changeQuickRedirect, false, 4321);
                                    }

                                    @Override
                                    public void onComplete() {
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                    }
                                });
                                Map map = new HashMap();
                                // mDone has not yet changed when this runs, so next_flag records
                                // the state the user is requesting, not the current one.
                                map.put("next_flag", Integer.valueOf(ActivityUtils.toggleState(VaccineDetailActivity.this.vaccine.mDone)));
                                VaccineDetailActivity.this.trackEvent("疫苗详情页_疫苗完成点击", map);
                                return;
                            }
                            PatchProxy.accessDispatchVoid(new Object[]{v}, this, changeQuickRedirect, false, 4322);
                        }
                    });
                    VaccineDetailActivity.this.timeView.setOnClickListener(new View.OnClickListener() {
                        public static ChangeQuickRedirect changeQuickRedirect;

                        @Override
                        public void onClick(View view) {
                            if (changeQuickRedirect == null || !PatchProxy.isSupport(new Object[]{view}, this, changeQuickRedirect, false, 4323)) {
                                VaccineDetailActivity.this.showDatePicker();
                                VaccineDetailActivity.this.trackClick("疫苗详情页_接种时间");
                                return;
                            }
                            PatchProxy.accessDispatchVoid(new Object[]{view}, this, changeQuickRedirect, false, 4323);
                        }
                    });
                    VaccineDetailActivity.this.remindSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        public static ChangeQuickRedirect changeQuickRedirect;

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                            if (changeQuickRedirect == null || !PatchProxy.isSupport(new Object[]{buttonView, new Boolean(isChecked)}, this, changeQuickRedirect, false, 4326)) {
                                // The comparison stops loops. onReqSuccess calls setChecked with
                                // hasRemind(), and a revert calls setChecked(!isChecked); in both
                                // cases isChecked equals hasRemind(), so no request is sent.
                                // Example: the reminder is off, the user turns it on, and the
                                // server fails, so the switch is set back to false, which equals
                                // hasRemind() and stops here.
                                if (VaccineDetailActivity.this.vaccine != null && isChecked != VaccineDetailActivity.this.vaccine.hasRemind()) {
                                    // The request is chosen from the stored status, not from
                                    // isChecked; the check above makes the two agree.
                                    VaccineNoticeSwitchRequest request = VaccineDetailActivity.this.vaccine.hasRemind() ? VaccineNoticeSwitchRequest.disable(VaccineDetailActivity.this.vaccineId, VaccineDetailActivity.this.userId) : VaccineNoticeSwitchRequest.enable(VaccineDetailActivity.this.vaccineId, VaccineDetailActivity.this.userId);
                                    VaccineDetailActivity.this.addRequestToQueue(request, new NetCallback<VaccineNoticeSwitchResult>() {
                                        public static ChangeQuickRedirect changeQuickRedirect;

                                        @Override
                                        public void onSuccess(VaccineNoticeSwitchResult result) {
                                            if (changeQuickRedirect == null || !PatchProxy.isSupport(new Object[]{result}, this, changeQuickRedirect, false, 4324)) {
                                                if (result.isSuccess()) {
                                                    // Toggling mRemindStatus makes hasRemind() match the
                                                    // switch, so later changes and the back-press check
                                                    // see the new state.
                                                    VaccineDetailActivity.this.vaccine.mRemindStatus = ActivityUtils.toggleState(VaccineDetailActivity.this.vaccine.mRemindStatus);
                                                } else {
                                                    // Revert the switch when the server rejects the change
                                                    VaccineDetailActivity.this.remindSwitch.setChecked(!isChecked);
                                                }
                                                // The server message is shown for both outcomes of a
                                                // response. A transport error goes to onError
                                                // instead, which only reverts the switch.
                                                ToastUtils.show(result.mMessage);
                                                return;
                                            }
                                            PatchProxy.accessDispatchVoid(new Object[]{result}, this, changeQuickRedirect, false, 4324);
                                        }

                                        @Override
                                        public void onComplete() {
                                        }

                                        @Override
                                        public void onError(Exception e) {
                                            if (changeQuickRedirect == null || !PatchProxy.isSupport(new Object[]{e}, this, changeQuickRedirect, false, 4325)) {
                                                // On a network error the switch returns to its
                                                // earlier position, and the guard in
                                                // onCheckedChanged keeps this from sending another
                                                // request.
                                                VaccineDetailActivity.this.remindSwitch.setChecked(!isChecked);
                                                return;
                                            }
                                            PatchProxy.accessDispatchVoid(new Object[]{e}, this, changeQuickRedirect, false, 4325);
                                        }
                                    });
                                }
                                return;
                            }
                            PatchProxy.accessDispatchVoid(new Object[]{buttonView, new Boolean(isChecked)}, this, changeQuickRedirect, false, 4326);
                        }
                    });
                    return VaccineDetailActivity.this.headView;
                }

                @Override
                protected void onDataLoaded(VaccineDetailReqResult result) {
                    // The detail response is treated as the only page, so no further pages are
                    // requested.
                    hasMore = false;
                }
            };
        }
        return (ViewStrategy) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 4335);
    }

    private void showDatePicker() {
        if (changeQuickRedirect == null || !PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 4336)) {
            DatePickerDialog dialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onDateSet(DatePickerDialog pickerDialog, final int year, final int month, final int day) {
                    if (changeQuickRedirect == null || !PatchProxy.isSupport(new Object[]{pickerDialog, new Integer(year), new Integer(month), new Integer(day)}, this, changeQuickRedirect, false, 4332)) {
                        Calendar calendar = Calendar.getInstance();
                        // The picked date is set to midnight in the device's time zone and sent as
                        // seconds since the epoch, matching the seconds unit of mGmtSchedule.
                        calendar.set(year, month, day, 0, 0, 0);
                        VaccineDetailActivity.this.addRequestToQueue(VaccineMarkRequest.scheduleDate(VaccineDetailActivity.this.userId, VaccineDetailActivity.this.vaccineId, calendar.getTimeInMillis() / 1000), new NetCallback<VaccineMarkResult>() {
                            public static ChangeQuickRedirect changeQuickRedirect;

                            @Override
                            public void onSuccess(VaccineMarkResult result) {
                                if (changeQuickRedirect == null || !PatchProxy.isSupport(new Object[]{result}, this, changeQuickRedirect, false, 4331)) {
                                    if (result.isSuccess()) {
                                        // The shared calendar and mGmtSchedule change only after
                                        // the server accepts, so a failed request leaves the shown
                                        // date and the picker's next start date as they were.
                                        VaccineDetailActivity.this.calendar.set(year, month, day, 0, 0, 0);
                                        VaccineDetailActivity.this.vaccine.mGmtSchedule = VaccineDetailActivity.this.calendar.getTimeInMillis() / 1000;
                                        // showScheduleTime also resets the calendar from the
                                        // seconds value, which keeps the two in step.
                                        VaccineDetailActivity.this.showScheduleTime(VaccineDetailActivity.this.vaccine.mGmtSchedule);
                                    }
                                    return;
                                }
                                PatchProxy.accessDispatchVoid(new Object[]{result}, this, changeQuickRedirect, false, 4331);
                            }

                            @Override
                            public void onComplete() {
                            }

                            @Override
                            public void onError(Exception e) {
                            }
                        });
                        VaccineDetailActivity.this.trackClick("疫苗详情页_接种时间_确定按钮");
                        return;
                    }
                    PatchProxy.accessDispatchVoid(new Object[]{pickerDialog, new Integer(year), new Integer(month), new Integer(day)}, this, changeQuickRedirect, false, 4332);
                }
            }, this.calendar.get(1), this.calendar.get(2), this.calendar.get(5));
            dialog.setTitle("设置时间");
            dialog.showDialog(getSupportFragmentManager(), "DatePickerDialog");
            return;
        }
        PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 4336);
    }

    @OnRequestSuccess(value = "vaccine_detail")
    public void onReqSuccess(VaccineDetailReqResult result) {
        if (changeQuickRedirect == null || !PatchProxy.isSupport(new Object[]{result}, this, changeQuickRedirect, false, 4337)) {
            // A missing response or a missing vaccine closes the page after a network error toast,
            // because the header has nothing to show.
            if (result == null || result.mVaccine == null) {
                ToastUtils.show(ToolResources.Strings.err_net);
                finish();
                return;
            }
            this.vaccine = result.mVaccine;
            // This setChecked fires the switch listener, but isChecked equals hasRemind() there,
            // so no reminder request is sent.
            this.remindSwitch.setChecked(this.vaccine.hasRemind());
            this.nameView.setText(this.vaccine.mName);
            // The description starts with a two-character free or self-paid prefix, followed by
            // two spaces and mTimesDesc.
            if (this.vaccine.isFree()) {
                this.descView.setText("免费  " + this.vaccine.mTimesDesc);
            } else {
                SpannableString spannableString = new SpannableString("自费  " + this.vaccine.mTimesDesc);
                // The span covers characters 0 to 2, only the self-paid prefix, and flag 17 is
                // Spannable.SPAN_INCLUSIVE_EXCLUSIVE.
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#51c3aa")), 0, 2, 17);
                this.descView.setText(spannableString);
            }
            updateDoneState(this.vaccine.mDone);
            showScheduleTime(this.vaccine.mGmtSchedule);
            return;
        }
        PatchProxy.accessDispatchVoid(new Object[]{result}, this, changeQuickRedirect, false, 4337);
    }

    // Only the value 1 marks the icon selected; any other value, including 0, clears it.
    private void updateDoneState(int done) {
        boolean z = true;
        if (changeQuickRedirect == null || !PatchProxy.isSupport(new Object[]{new Integer(done)}, this, changeQuickRedirect, false, 4338)) {
            ImageView imageView = this.checkImageView;
            if (done != 1) {
                z = false;
            }
            imageView.setSelected(z);
            return;
        }
        PatchProxy.accessDispatchVoid(new Object[]{new Integer(done)}, this, changeQuickRedirect, false, 4338);
    }

    // time is in seconds, and 0 means no date has been scheduled.
    private void showScheduleTime(long time) {
        if (changeQuickRedirect == null || !PatchProxy.isSupport(new Object[]{new Long(time)}, this, changeQuickRedirect, false, 4339)) {
            if (time == 0) {
                // With no schedule, the label shows the calendar's date, which is the date this
                // activity was created unless a date was set earlier.
                this.timeView.setText(DateTimeUtils.formatDate(this.calendar.getTimeInMillis()));
                return;
            } else {
                // Seconds are turned into milliseconds, so 1500000000 becomes 1500000000000.
                // Storing that in the calendar makes the picker open on the same date.
                this.timeView.setText(DateTimeUtils.formatDate(1000 * time));
                this.calendar.setTimeInMillis(1000 * time);
                return;
            }
        }
        PatchProxy.accessDispatchVoid(new Object[]{new Long(time)}, this, changeQuickRedirect, false, 4339);
    }

    @Override
    public void onBackPressed() {
        if (changeQuickRedirect == null || !PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 4340)) {
            // The normal back action runs when the detail has not loaded, the reminder is off, or
            // the static prompt flag is already cleared.
            if (this.vaccine == null || !this.vaccine.hasRemind() || !ExitPromptConfig.showExitPrompt) {
                super.onBackPressed();
            } else {
                // Reminders are on: ask once to enable notifications if they are blocked
                if (this.exitHelper == null) {
                    this.exitHelper = NotificationManagerCompat.from(this);
                }
                // Reminders depend on notifications, so the prompt appears only when the app's
                // notifications are disabled; otherwise the page closes normally.
                if (this.exitHelper.areNotificationsEnabled()) {
                    super.onBackPressed();
                } else {
                    showExitDialog();
                }
            }
        } else {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 4340);
        }
    }

    // This back press does not close the page; after the dialog, the cleared flag lets the next
    // back press leave normally.
    private void showExitDialog() {
        if (changeQuickRedirect == null || !PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 4341)) {
            InputDialog.InputDialogBuilder builder = new InputDialog.InputDialogBuilder(this);
            builder.setTitle(ToolResources.Strings.small_tips).setImage(ToolResources.Drawable.shequ_img_grow_popup_bear).setButtonText(ToolResources.Strings.for_baby_and_open).setCallback(new InputDialog.YBDialogCallback() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onAction(InputDialog dialog, YBDialogAction action) {
                    if (changeQuickRedirect == null || !PatchProxy.isSupport(new Object[]{dialog, action}, this, changeQuickRedirect, false, 4333)) {
                        // Every action from the dialog opens the settings, and since the dialog
                        // cannot be cancelled, the user has to go through it.
                        VaccineDetailActivity.this.openNotificationSettings();
                        return;
                    }
                    PatchProxy.accessDispatchVoid(new Object[]{dialog, action}, this, changeQuickRedirect, false, 4333);
                }
            }).setMessage(ToolResources.Strings.vaccine_tips_hint).setCancelable(false);
            builder.create().show();
            // Clearing the static flag limits the prompt to one showing while it stays false,
            // shared by every instance of this activity.
            ExitPromptConfig.showExitPrompt = false;
            return;
        }
        PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 4341);
    }

    private void openNotificationSettings() {
        if (changeQuickRedirect == null || !PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 4342)) {
            // API level 21 and above goes to the per-app notification screen; older levels fall
            // back to the general app details screen.
            if (Build.VERSION.SDK_INT >= 21) {
                openAppNotificationSettings();
            } else {
                openAppDetailsSettings();
            }
        } else {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 4342);
        }
    }

    private void openAppNotificationSettings() {
        if (changeQuickRedirect == null || !PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 4343)) {
            try {
                Intent intent = new Intent();
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                // These extras name this app's package and uid, so the settings screen opens on
                // this app's notification options.
                intent.putExtra("app_package", getPackageName());
                intent.putExtra("app_uid", getApplicationInfo().uid);
                startActivity(intent);
                return;
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                openAppDetailsSettings();
                return;
            }
        }
        PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 4343);
    }

    private void openAppDetailsSettings() {
        if (changeQuickRedirect == null || !PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 4344)) {
            try {
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                // A "package:" URI built from this package name selects this app's details page.
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
                return;
            } catch (ActivityNotFoundException e) {
                // No further fallback exists here; a missing details screen is only logged, and
                // the user stays on this page.
                e.printStackTrace();
                return;
            }
        }
        PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 4344);
    }
}
