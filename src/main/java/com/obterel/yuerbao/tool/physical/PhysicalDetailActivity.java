/*
 * Shows the header and content list for a single checkup, identified by the "physical_id" router
 * extra, and lets the user toggle its done state or pick a new schedule date. A RecyclerPageLoader
 * supplies the adapter, the request and a header view, and its callback fills that header from
 * page 1 of the detail result. Toggling posts a TripleValueEvent, and choosing a date posts a
 * PhysicalEvent. This activity also subscribes to TripleValueEvent, so the check icon updates
 * through the bus, including for toggles made by its own click. Registration in onCreate is paired
 * with unregistration in onDestroy.
 */
package com.obterel.yuerbao.tool.physical;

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

import com.minebex.android.hbrouter.HBRouter;
import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.event.TripleValueEvent;
import com.obterel.yuerbao.tool.physical.adapter.PhysicalContentAdapter;
import com.obterel.yuerbao.tool.physical.event.PhysicalEvent;
import com.obterel.yuerbao.tool.physical.model.PhysicalContent;
import com.obterel.yuerbao.tool.physical.model.PhysicalDetailResult;
import com.obterel.yuerbao.tool.physical.model.PhysicalMarkResult;
import com.obterel.yuerbao.tool.physical.request.PhysicalDetailRequest;
import com.obterel.yuerbao.tool.physical.request.PhysicalMarkRequest;
import com.valsaro.android.analyse.annotations.AnalyseField;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.loader.PageRequest;
import com.valsaro.android.loader.RecyclerPageLoader;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.TimeUtils;
import com.valsaro.android.utils.ToastUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 体检详情
 */
@AnalysePage(pageName = "体检详情页", autoTrack = true)
@Router(bundleName = "Tool", value = {"bb/forum/physical_detail"})
public class PhysicalDetailActivity extends SwipeBackActivity{

    // Router-supplied id, defaulting to 0; it is used by every request built here and to filter
    // incoming mark events.
    @AnalyseField(name = "physical_id")
    private int physicalId;
    // Date the picker opens on; it starts at creation time and moves to the saved schedule once a
    // nonzero one is shown or a new date is saved.
    private Calendar calendar = Calendar.getInstance();
    // Schedule in epoch seconds, not milliseconds; 0 means none has been set.
    private long scheduleTime;
    private View headView;
    private TextView nameView;
    private TextView descView;
    private ImageView checkView;
    private TextView timeTitleView;
    private TextView timeView;
    // Done flag from the server; it stays 0 until the detail loads and is flipped only after a
    // mark request reports success.
    private int done;
    // Caller marker from the "from" extra, defaulting to 1; only 0 changes the menu behaviour.
    private int fromSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader is attached before refresh, and physicalId is read before refresh, because
        // createRequest reads physicalId when the request is built.
        detailLoader.attachToActivity(this);
        setCenterTitle("体检详情");
        physicalId = HBRouter.getInt(getIntent().getExtras(), "physical_id", 0);
        fromSource = HBRouter.getInt(getIntent().getExtras(), "from", 1);
        EventBus.getDefault().register(this);
        detailLoader.refresh();
    }

    // Loads one page only, since hasMoreData returns false; the header is built here and filled
    // from the page-1 result.
    private RecyclerPageLoader<PhysicalDetailResult, PhysicalContent> detailLoader = new RecyclerPageLoader<PhysicalDetailResult, PhysicalContent>() {
        @Override
        public LoadMoreRecyclerAdapter<PhysicalContent> createAdapter() {
            return new PhysicalContentAdapter(PhysicalDetailActivity.this, new ArrayList<PhysicalContent>());
        }

        @Override
        public RecyclerView.LayoutManager createLayoutManager() {
            LinearLayoutManager llm = new LinearLayoutManager(PhysicalDetailActivity.this);
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            return llm;
        }

        @Override
        public PageRequest<PhysicalDetailResult> createRequest() {
            return new PhysicalDetailRequest(physicalId);
        }

        @Override
        public View createHeaderView(LayoutInflater inflater, ViewGroup mContainer) {
            // Keeps the header views in fields because bindName, bindDesc, setCheckImage and
            // showScheduleTime dereference them when a result or event arrives.
            headView  = inflater.inflate(ToolResources.LayoutRes.tool_head_tools, mContainer, false);
            nameView = (TextView) headView.findViewById(ToolResources.IdRes.tv_name);
            descView = (TextView) headView.findViewById(ToolResources.IdRes.tv_desc);
            checkView = (ImageView) headView.findViewById(ToolResources.IdRes.iv_check);
            timeTitleView = (TextView) headView.findViewById(ToolResources.IdRes.tv_time_title);
            timeTitleView.setText("体检时间");
            timeView = (TextView) headView.findViewById(ToolResources.IdRes.tv_time);
            checkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks for the toggled state of the current done value; a null request is
                    // skipped entirely, with no network call and no analytics.
                    PhysicalMarkRequest mPhysicalMarkRequest = PhysicalMarkRequest.markWithAction(physicalId, PhysicalMarkRequest.toggleDone(done));
                    if (mPhysicalMarkRequest != null) {
                        mPhysicalMarkRequest.setCallback(new ResultCallback<PhysicalMarkResult>() {
                            @Override
                            public void onFinish() {

                            }

                            @Override
                            public void onSuccess(PhysicalMarkResult result) {
                                if (result.isSuccess()) {
                                    // Flips done only on server success, then broadcasts (1, id,
                                    // new done); the icon is redrawn by this activity's own
                                    // subscriber rather than here.
                                    done = PhysicalMarkRequest.toggleDone(done);
                                    EventBus.getDefault().post(new TripleValueEvent(1, physicalId, done));
                                } else {
                                    // A failed mark shows the server message only when it is
                                    // non-empty; errors and empty messages pass silently.
                                    if (!TextUtils.isEmpty(result.mMessage)) {
                                        ToastUtils.showShortToast(result.mMessage);
                                    }
                                }
                            }

                            @Override
                            public void onError(Exception e) {

                            }
                        });
                        addRequestToQueue(mPhysicalMarkRequest);
                        Map<String, Object> params = new HashMap<String, Object>();
                        // done has not changed yet at this point, so the flag describes the
                        // requested transition. It is 1 when the requested state is 0; for
                        // example, with done=1 and toggleDone yielding 0, next_flag is 1.
                        params.put("next_flag", PhysicalMarkRequest.toggleDone(done) == 0 ? 1 : 0);
                        analyse("体检详情页_体检完成点击", params);
                    }

                }
            });
            timeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDatePicker();
                    analyse("体检详情页_接种时间");
                }
            });
            return headView;
        }

        @Override
        public ResultCallback<PhysicalDetailResult> createCallback() {
            return new ResultCallback<PhysicalDetailResult>() {

                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(PhysicalDetailResult result) {
                    // Only the first page fills the header, and the null checks guard against a
                    // missing result or detail body.
                    if (getRequestedPage() == 1 && result != null && result.mToolPhysicalDetail != null) {
                        done = result.mToolPhysicalDetail.mDone;
                        scheduleTime = result.mToolPhysicalDetail.mGmtSchedule;
                        bindName(result);
                        bindDesc(result);
                        setCheckImage(done);
                        showScheduleTime(scheduleTime);
                    }
                }

                @Override
                public void onError(Exception e) {

                }
            };
        }

        @Override
        protected boolean hasMoreData() {
            return false;
        }
    };

    // Opens the picker on the date held in calendar. On confirmation it sends the chosen local
    // midnight, in epoch seconds, as the new schedule.
    private void showDatePicker() {
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, final int year, final int monthOfYear, final int dayOfMonth) {
                        Calendar c = Calendar.getInstance();
                        // Calendar.set leaves the milliseconds from getInstance, but the division
                        // by 1000 drops them; for example, midnight plus 437 ms still gives a
                        // whole second.
                        c.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                        long schedule = c.getTimeInMillis()/1000;
                        PhysicalMarkRequest mMarkRequest = PhysicalMarkRequest.markDone(physicalId, schedule);
                        mMarkRequest.setCallback(new ResultCallback<PhysicalMarkResult>() {
                            @Override
                            public void onFinish() {

                            }

                            @Override
                            public void onSuccess(PhysicalMarkResult result) {
                                if (result.isSuccess()) {
                                    // The shared calendar and scheduleTime are updated only after
                                    // success, so a failed request leaves the picker default and
                                    // the displayed date unchanged.
                                    calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                                    scheduleTime = calendar.getTimeInMillis()/1000;
                                    // Sends the schedule in seconds with the id as a string; the
                                    // list screen refreshes when it receives this.
                                    EventBus.getDefault().post(new PhysicalEvent(scheduleTime, String.valueOf(physicalId)));
                                    showScheduleTime(scheduleTime);
                                }
                            }

                            @Override
                            public void onError(Exception e) {

                            }
                        });
                        addRequestToQueue(mMarkRequest);
                        analyse("体检详情页_接种时间_确定按钮");
                    }
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );
        datePickerDialog.setTitle("设置时间");
        datePickerDialog.show(getFragmentManager(), "DatePickerDialog");
    }

    private void bindDesc(PhysicalDetailResult result) {
        descView.setText(result.mToolPhysicalDetail.mDesc);
    }

    private void bindName(PhysicalDetailResult result) {
        nameView.setText(result.mToolPhysicalDetail.mName);
    }

    // A status of 0 shows the red drawable, and any other value shows the grey one.
    private void setCheckImage(int status) {
        checkView.setImageResource(
                status == 0 ?
                        ToolResources.Drawable2.shequ_ic_sy_xz_red
                        : ToolResources.Drawable2.shequ_ic_sy_xz_grey
        );
    }

    // Takes epoch seconds. For 0 it shows today's date and leaves calendar untouched; for any
    // other value it multiplies by 1000, e.g. 1500000000 becomes 1500000000000 ms, and it also
    // moves the picker default.
    private void showScheduleTime(long time) {
        if (time == 0) {
            Calendar cal = Calendar.getInstance();
            timeView.setText(TimeUtils.formatDate(cal.getTimeInMillis()));
        } else {
            timeView.setText(TimeUtils.formatDate(time * 1000));
            calendar.setTimeInMillis(time * 1000);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the only custom menu id; onOptionsItemSelected matches on it.
        menu.add(Menu.NONE, 1, Menu.NONE, "全部体检").setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()){
            case 1:
                // With fromSource 0 the screen just closes; otherwise it opens the full list and
                // logs the click.
                if (fromSource == 0) {
                    finish();
                } else {
                    startActivity(new Intent(PhysicalDetailActivity.this, PhysicalListActivity.class));
                    analyse("体检详情页_全部体检");
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TripleValueEvent event) {
        handleMarkEvent(event);
    }

    private void handleMarkEvent(TripleValueEvent e) {
        // Ignores the event's first value and applies any event whose second value matches this
        // checkup, including ones posted by other screens.
        if (e.second == physicalId) {
            done = e.third;
            setCheckImage(done);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super so no events are delivered to a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
