/*
 * Shows one physical-exam item, chosen by the id in the launching intent, as a header above a
 * single-page list from PhysicalDetailRequest. The header holds the name, description, a done icon
 * and the scheduled date. The page-1 request is tagged so its response reaches onReqSuccess, which
 * copies done and scheduleTime into fields and fills the header views built in createHeaderView.
 * Tapping the icon or picking a date sends a PhysicalMarkRequest, and only a successful reply
 * changes local state and posts an EventBus event. The activity subscribes to its own
 * PhysicalMarkEvent, so the icon redraw after a toggle arrives through that event, and
 * PhysicalListActivity hears the same events. Registration in onCreate is paired with
 * unregistration in onDestroy.
 */
package com.obterel.yuerbao.tool.tool.physical;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.tool.ToolR;
import com.obterel.yuerbao.tool.tool.event.PhysicalMarkEvent;
import com.obterel.yuerbao.tool.tool.physical.adapter.PhysicalDetailAdapter;
import com.obterel.yuerbao.tool.tool.physical.event.PhysicalDateChangedEvent;
import com.obterel.yuerbao.tool.tool.physical.model.PhysicalContent;
import com.obterel.yuerbao.tool.tool.physical.model.PhysicalDetailResult;
import com.obterel.yuerbao.tool.tool.physical.model.PhysicalMarkResult;
import com.obterel.yuerbao.tool.tool.physical.request.PhysicalDetailRequest;
import com.obterel.yuerbao.tool.tool.physical.request.PhysicalMarkRequest;
import com.valsaro.android.analyse.annotations.PageName;
import com.valsaro.android.analyse.annotations.PageParam;
import com.valsaro.android.base.adapter.BaseListAdapter;
import com.valsaro.android.datetimepicker.date.DatePickerDialog;
import com.valsaro.android.frame.BaseApiRequest;
import com.valsaro.android.frame.FrameActivity;
import com.valsaro.android.frame.reflect.OnRequestSuccess;
import com.valsaro.android.frame.viewstrategy.ListViewStrategy;
import com.valsaro.android.frame.viewstrategy.ViewStrategy;
import com.valsaro.android.net.NetCallback;
import com.valsaro.android.utils.UiUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.utils.TimeUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Router(bundleName = "Tool", value = "bb/forum/physical_detail")
@PageName(value = "体检详情页", withParams = true)
public class PhysicalDetailActivity extends FrameActivity {
    // Robust hotfix hook: when set, a patch may replace the body of a method
    public static ChangeQuickRedirect patchRedirect;

    /**
     * onCreate overwrites this by parsing the string extra of the same key. It is the id sent in
     * every request, posted in both events, and compared against incoming mark events.
     */
    @PageParam(value = "physical_id")
    private int physicalId;

    /**
     * The header views are created in createHeaderView and kept on the activity so showName,
     * showDesc, updateCheckIcon and showTime can reach them when the detail response arrives. They
     * stay null until the header has been built.
     */
    private View headView;
    private TextView nameView;
    private TextView descView;
    private ImageView checkView;
    private TextView timeView;
    private TextView timeTitleView;
    /**
     * Holds the date the picker opens on. It starts at the current time, showTime moves it to a
     * non-zero scheduled date, and a successful date change sets it to local midnight of the
     * picked day.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * The done flag from the server. updateCheckIcon draws the red icon for 0 and the grey one for
     * any other value. The click handler passes the flag to PhysicalMarkRequest.toggleDone to
     * build the state it asks for.
     */
    private int done;
    /**
     * Scheduled exam time in seconds, not milliseconds. showTime treats 0 as no date set.
     */
    private long scheduleTime;
    /**
     * Launch source from the intent extra, defaulting to 1 when absent. Only the value 0 makes the
     * menu item close this screen instead of opening the full list.
     */
    private int from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!(patchRedirect != null && PatchProxy.isSupport(new Object[]{savedInstanceState}, this, patchRedirect, false, 4042))) {
            super.onCreate(savedInstanceState);
            setPageTitle("体检详情");
            // physicalId has to be set before loadData, because the request built in createRequest
            // reads it.
            this.physicalId = UiUtils.parseInt(getIntent().getStringExtra("physical_id"));
            this.from = getIntent().getIntExtra("from", 1);
            // This is undone in onDestroy. Without it, onEventMainThread never receives mark
            // events, including the one this screen posts after a successful toggle, so the icon
            // would not change.
            EventBus.getDefault().register(this);
            loadData();
        } else {
            PatchProxy.accessDispatchVoid(new Object[]{savedInstanceState}, this, patchRedirect, false, 4042);
        }
    }

    @Override
    protected ViewStrategy createViewStrategy() {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 4043)) {
            return (ViewStrategy) PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 4043);
        }
        return new ListViewStrategy<PhysicalContent, PhysicalDetailResult>() {
            public static ChangeQuickRedirect patchRedirect;

            @Override
            protected BaseApiRequest<PhysicalDetailResult> createRequest(int page) {
                if (patchRedirect != null && PatchProxy.isSupport(new Object[]{new Integer(page)}, this, patchRedirect, false, 4035)) {
                    return (BaseApiRequest) PatchProxy.accessDispatch(new Object[]{new Integer(page)}, this, patchRedirect, false, 4035);
                }
                BaseApiRequest apiRequest = new PhysicalDetailRequest(physicalId);
                // Only the page-1 request gets the tag matching the @OnRequestSuccess value on
                // onReqSuccess, so the header is filled from that response.
                if (page == 1) {
                    apiRequest.setRequestTag("physical_detail");
                }
                return apiRequest;
            }

            @Override
            protected BaseListAdapter<PhysicalContent> createAdapter() {
                if (patchRedirect != null && PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 4036)) {
                    return (BaseListAdapter) PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 4036);
                }
                return new PhysicalDetailAdapter(PhysicalDetailActivity.this, new ArrayList());
            }

            @Override
            protected void updateHasMore(PhysicalDetailResult result) {
                // Paging is switched off whatever the result holds, which leaves the detail list
                // as a single page.
                this.hasMore = false;
            }

            @Override
            protected RecyclerView.LayoutManager createLayoutManager() {
                if (patchRedirect != null && PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 4037)) {
                    return (RecyclerView.LayoutManager) PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 4037);
                }
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(PhysicalDetailActivity.this);
                // Orientation 1 is LinearLayoutManager.VERTICAL.
                linearLayoutManager.setOrientation(1);
                return linearLayoutManager;
            }

            @Override
            public View createFooterView(LayoutInflater inflater, ViewGroup parent) {
                if (patchRedirect != null && PatchProxy.isSupport(new Object[]{inflater, parent}, this, patchRedirect, false, 4038)) {
                    return (View) PatchProxy.accessDispatch(new Object[]{inflater, parent}, this, patchRedirect, false, 4038);
                }
                return super.createFooterView(inflater, parent);
            }

            @Override
            public View createHeaderView(LayoutInflater inflater, ViewGroup parent) {
                if (patchRedirect != null && PatchProxy.isSupport(new Object[]{inflater, parent}, this, patchRedirect, false, 4039)) {
                    return (View) PatchProxy.accessDispatch(new Object[]{inflater, parent}, this, patchRedirect, false, 4039);
                }
                // The caller attaches the returned header, so attachToRoot is false. Each view
                // found below is stored in an activity field for use by the later show methods.
                PhysicalDetailActivity.this.headView = inflater.inflate(ToolR.layout.tool_head_tools, parent, false);
                PhysicalDetailActivity.this.nameView = (TextView) PhysicalDetailActivity.this.headView.findViewById(ToolR.id.tv_name);
                PhysicalDetailActivity.this.descView = (TextView) PhysicalDetailActivity.this.headView.findViewById(ToolR.id.tv_desc);
                PhysicalDetailActivity.this.checkView = (ImageView) PhysicalDetailActivity.this.headView.findViewById(ToolR.id.iv_check);
                PhysicalDetailActivity.this.timeTitleView = (TextView) PhysicalDetailActivity.this.headView.findViewById(ToolR.id.tv_time_title);
                // The shared head layout gets its time label set here for this screen.
                PhysicalDetailActivity.this.timeTitleView.setText("体检时间");
                PhysicalDetailActivity.this.timeView = (TextView) PhysicalDetailActivity.this.headView.findViewById(ToolR.id.tv_time);
                PhysicalDetailActivity.this.checkView.setOnClickListener(new View.OnClickListener() {
                    public static ChangeQuickRedirect patchRedirect;

                    @Override
                    public void onClick(View v) {
                        if (!(patchRedirect != null && PatchProxy.isSupport(new Object[]{v}, this, patchRedirect, false, 4033))) {
                            // The request asks for the opposite of the current done value. When
                            // newDoneRequest returns null, nothing is sent and no click is
                            // tracked.
                            PhysicalMarkRequest markRequest = PhysicalMarkRequest.newDoneRequest(physicalId, PhysicalMarkRequest.toggleDone(done));
                            if (markRequest != null) {
                                PhysicalDetailActivity.this.addRequest(markRequest, new NetCallback<PhysicalMarkResult>() {
                                    public static ChangeQuickRedirect patchRedirect;

                                    @Override
                                    public void onSuccess(PhysicalMarkResult result) {
                                        if (!(patchRedirect != null && PatchProxy.isSupport(new Object[]{result}, this, patchRedirect, false, 4032))) {
                                            // Local done flips only after the server confirms, and
                                            // the new value is then broadcast. This activity's own
                                            // subscriber redraws the icon, and the list screen
                                            // hands the event to its adapter. An unsuccessful
                                            // result keeps the state and shows the server message
                                            // when one is present.
                                            if (result.isSuccess()) {
                                                done = PhysicalMarkRequest.toggleDone(done);
                                                EventBus.getDefault().post(new PhysicalMarkEvent(1, physicalId, done));
                                            } else if (!TextUtils.isEmpty(result.mMessage)) {
                                                ToastUtils.showToast(result.mMessage);
                                            }
                                        } else {
                                            PatchProxy.accessDispatchVoid(new Object[]{result}, this, patchRedirect, false, 4032);
                                        }
                                    }

                                    // Network errors leave done and the icon as they were, with no
                                    // message.
                                    @Override
                                    public void onError(Exception e) {
                                    }

                                    @Override
                                    public void onComplete() {
                                    }
                                });
                                Map<String, Integer> data = new HashMap();
                                // next_flag is taken from done as it is when this line runs. If
                                // toggling gives 0 the flag is 1, otherwise it is 0.
                                data.put("next_flag", PhysicalMarkRequest.toggleDone(done) == 0 ? 1 : 0);
                                PhysicalDetailActivity.this.trackClickWithParams("体检详情页_体检完成点击", data);
                                return;
                            }
                            return;
                        }
                        PatchProxy.accessDispatchVoid(new Object[]{v}, this, patchRedirect, false, 4033);
                    }
                });
                PhysicalDetailActivity.this.timeView.setOnClickListener(new View.OnClickListener() {
                    public static ChangeQuickRedirect patchRedirect;

                    @Override
                    public void onClick(View v) {
                        if (!(patchRedirect != null && PatchProxy.isSupport(new Object[]{v}, this, patchRedirect, false, 4034))) {
                            PhysicalDetailActivity.this.showDatePicker();
                            PhysicalDetailActivity.this.trackClick("体检详情页_接种时间");
                            return;
                        }
                        PatchProxy.accessDispatchVoid(new Object[]{v}, this, patchRedirect, false, 4034);
                    }
                });
                return PhysicalDetailActivity.this.headView;
            }
        };
    }

    /**
     * Opens a date picker seeded from this.calendar. A picked date is sent to the server, and the
     * screen only moves to it once the server accepts it.
     */
    private void showDatePicker() {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 4044)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, patchRedirect, false, 4044);
            return;
        }
        // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH, so the dialog is seeded
        // with the date in this.calendar. The callback's month value goes straight into
        // Calendar.set, so it is zero-based.
        DatePickerDialog datePickerDialog = DatePickerDialog.a(new DatePickerDialog.b() {
            public static ChangeQuickRedirect patchRedirect;

            @Override
            public void a(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                if (patchRedirect != null && PatchProxy.isSupport(new Object[]{view, new Integer(year), new Integer(monthOfYear), new Integer(dayOfMonth)}, this, patchRedirect, false, 4041)) {
                    PatchProxy.accessDispatchVoid(new Object[]{view, new Integer(year), new Integer(monthOfYear), new Integer(dayOfMonth)}, this, patchRedirect, false, 4041);
                    return;
                }
                // A fresh Calendar keeps this.calendar unchanged until the server accepts the
                // date. Hour, minute and second set to 0 give local midnight. Dividing by 1000
                // turns milliseconds into the seconds value sent and drops the milliseconds that
                // set() leaves from the current time.
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                PhysicalMarkRequest markRequest = PhysicalMarkRequest.newTimeRequest(physicalId, calendar.getTimeInMillis() / 1000);
                PhysicalDetailActivity.this.addRequest(markRequest, new NetCallback<PhysicalMarkResult>() {
                    public static ChangeQuickRedirect patchRedirect;

                    @Override
                    public void onSuccess(PhysicalMarkResult result) {
                        if (!(patchRedirect != null && PatchProxy.isSupport(new Object[]{result}, this, patchRedirect, false, 4040))) {
                            if (result.isSuccess()) {
                                // On success the same midnight is applied to this.calendar, so the
                                // next picker opens on this day, and scheduleTime is stored in
                                // seconds. The event carries the id as a String, and
                                // PhysicalListActivity reacts to it with a full reload.
                                PhysicalDetailActivity.this.calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                                PhysicalDetailActivity.this.scheduleTime = PhysicalDetailActivity.this.calendar.getTimeInMillis() / 1000;
                                EventBus.getDefault().post(new PhysicalDateChangedEvent(PhysicalDetailActivity.this.scheduleTime, String.valueOf(PhysicalDetailActivity.this.physicalId)));
                                PhysicalDetailActivity.this.showTime(PhysicalDetailActivity.this.scheduleTime);
                                return;
                            }
                            // An unsuccessful result changes nothing and shows no message, unlike
                            // the done toggle.
                            return;
                        }
                        PatchProxy.accessDispatchVoid(new Object[]{result}, this, patchRedirect, false, 4040);
                    }

                    @Override
                    public void onError(Exception e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
                // This is tracked as soon as the request is handed to addRequest, whatever its
                // result.
                PhysicalDetailActivity.this.trackClick("体检详情页_接种时间_确定按钮");
            }
        }, this.calendar.get(1), this.calendar.get(2), this.calendar.get(5));
        datePickerDialog.b("设置时间");
        datePickerDialog.a(getSupportFragmentManager(), "DatePickerDialog");
    }

    /**
     * Receives the response of the request tagged physical_detail in createRequest. A null result
     * or a missing detail leaves the header and fields untouched. done and scheduleTime are stored
     * before drawing, so later toggles and the picker start from the server's values.
     */
    @OnRequestSuccess(value = "physical_detail")
    public void onReqSuccess(PhysicalDetailResult result) {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{result}, this, patchRedirect, false, 4045)) {
            PatchProxy.accessDispatchVoid(new Object[]{result}, this, patchRedirect, false, 4045);
        } else if (result != null && result.mToolPhysicalDetail != null) {
            this.done = result.mToolPhysicalDetail.mDone;
            this.scheduleTime = result.mToolPhysicalDetail.mGmtSchedule;
            showName(result);
            showDesc(result);
            updateCheckIcon(this.done);
            showTime(this.scheduleTime);
        }
    }

    private void showDesc(PhysicalDetailResult result) {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{result}, this, patchRedirect, false, 4046)) {
            PatchProxy.accessDispatchVoid(new Object[]{result}, this, patchRedirect, false, 4046);
        } else {
            this.descView.setText(result.mToolPhysicalDetail.mDesc);
        }
    }

    private void showName(PhysicalDetailResult result) {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{result}, this, patchRedirect, false, 4047)) {
            PatchProxy.accessDispatchVoid(new Object[]{result}, this, patchRedirect, false, 4047);
        } else {
            this.nameView.setText(result.mToolPhysicalDetail.mName);
        }
    }

    private void updateCheckIcon(int done) {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{new Integer(done)}, this, patchRedirect, false, 4048)) {
            PatchProxy.accessDispatchVoid(new Object[]{new Integer(done)}, this, patchRedirect, false, 4048);
        } else {
            this.checkView.setImageResource(done == 0 ? ToolR.drawable2.shequ_ic_sy_xz_red : ToolR.drawable2.shequ_ic_sy_xz_grey);
        }
    }

    private void showTime(long time) {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{new Long(time)}, this, patchRedirect, false, 4049)) {
            PatchProxy.accessDispatchVoid(new Object[]{new Long(time)}, this, patchRedirect, false, 4049);
        } else if (time == 0) {
            this.timeView.setText(TimeUtils.formatDate(Calendar.getInstance().getTimeInMillis()));
        } else {
            this.timeView.setText(TimeUtils.formatDate(1000 * time));
            this.calendar.setTimeInMillis(1000 * time);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{menu}, this, patchRedirect, false, 4050)) {
            return ((Boolean) PatchProxy.accessDispatch(new Object[]{menu}, this, patchRedirect, false, 4050)).booleanValue();
        }
        // Item id 1 is the one matched in onOptionsItemSelected. Show-as-action 2 is
        // MenuItem.SHOW_AS_ACTION_ALWAYS, which keeps the item in the action bar.
        menu.add(0, 1, 0, "全部体检").setShowAsAction(2);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item 1 always reports the event as handled, while any other item takes the superclass
        // result.
        boolean z = true;
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{item}, this, patchRedirect, false, 4051)) {
            z = ((Boolean) PatchProxy.accessDispatch(new Object[]{item}, this, patchRedirect, false, 4051)).booleanValue();
        } else {
            switch (item.getItemId()) {
                case 1:
                    // A from of 0 closes this screen. Any other value opens PhysicalListActivity
                    // and tracks the click.
                    if (this.from != 0) {
                        startActivity(new Intent(this, PhysicalListActivity.class));
                        trackClick("体检详情页_全部体检");
                        break;
                    } else {
                        finish();
                        break;
                    }
                default:
                    z = super.onOptionsItemSelected(item);
                    break;
            }
        }
        return z;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PhysicalMarkEvent event) {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{event}, this, patchRedirect, false, 4052)) {
            PatchProxy.accessDispatchVoid(new Object[]{event}, this, patchRedirect, false, 4052);
        } else {
            updateDoneState(event);
        }
    }

    private void updateDoneState(PhysicalMarkEvent event) {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{event}, this, patchRedirect, false, 4053)) {
            PatchProxy.accessDispatchVoid(new Object[]{event}, this, patchRedirect, false, 4053);
        } else if (event.id == this.physicalId) {
            this.done = event.done;
            updateCheckIcon(event.done);
        }
    }

    @Override
    protected void onDestroy() {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 4054)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, patchRedirect, false, 4054);
            return;
        }
        // Unregistering before super.onDestroy keeps events from reaching the header views while
        // the activity is torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
