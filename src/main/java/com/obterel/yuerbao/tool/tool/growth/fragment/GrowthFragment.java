/*
 * Shows a child's growth records in one of two modes picked by an int argument: a paged history
 * list, or a scrollable height or weight line chart drawn against a reference band. onCreateView
 * reads the mode, binds only that mode's views, starts loading through loadData and registers for
 * EventBus events. A HeightWeightEvent reloads the same way, and onDestroyView cancels an
 * unfinished suggestion request, drops posted runnables and unregisters. History paging shares
 * currentPage, lastId and hasMore between requestHistory, showHistory and the adapter's load-more
 * listener. In chart mode the fetched Growth is kept in growth, turned into ChartData, and read
 * again by onChartScroll to fill the date, value and standard-range labels.
 */
package com.obterel.yuerbao.tool.tool.growth.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterel.yuerbao.dialog.InputDialog;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.tool.growth.adapter.GrowthHistoryAdapter;
import com.obterel.yuerbao.tool.tool.growth.event.HeightWeightEvent;
import com.obterel.yuerbao.tool.tool.growth.model.AgeLabel;
import com.obterel.yuerbao.tool.tool.growth.model.Growth;
import com.obterel.yuerbao.tool.tool.growth.model.GrowthHistory;
import com.obterel.yuerbao.tool.tool.growth.model.GrowthSuggest;
import com.obterel.yuerbao.tool.tool.growth.model.GrowthValue;
import com.obterel.yuerbao.tool.tool.growth.model.UserValueShow;
import com.obterel.yuerbao.tool.tool.growth.request.GrowthHistoryRequest;
import com.obterel.yuerbao.tool.tool.growth.request.GrowthRequest;
import com.obterel.yuerbao.tool.tool.growth.request.GrowthSuggestRequest;
import com.obterel.yuerbao.tool.tool.growth.widget.chart.AxisLabel;
import com.obterel.yuerbao.tool.tool.growth.widget.chart.ChartData;
import com.obterel.yuerbao.tool.tool.growth.widget.chart.ChartPoint;
import com.obterel.yuerbao.tool.tool.growth.widget.chart.LineChartView;
import com.obterel.yuerbao.tool.tool.growth.widget.chart.OnChartScrollListener;
import com.obterel.yuerbao.tool.utils.ActivityUtils;
import com.valsaro.android.base.adapter.BaseListAdapter;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.net.NetCallback;
import com.valsaro.android.net.NetRequest;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.utils.UiUtils;
import com.valsaro.android.widget.EmptyView;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GrowthFragment extends BaseFragment implements OnChartScrollListener {
    /**
     * Patch hook consulted at the top of most methods here: when it is non-null and
     * PatchProxy.isSupport accepts the method's id, the body is skipped and PatchProxy's dispatch
     * runs instead. While it is null every method runs its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Set from the "growth_type" argument in onCreateView. It is also passed as-is to
     * GrowthRequest, and picks the unit and label text in fillChartAxes, onChartScroll and
     * buildStandardText.
     */
    private int growthType = 0;// 0:历史记录,1:身高记录,其他:体重记录

    // 历史记录列表
    private RecyclerView historyList;
    /**
     * Created only in history mode, while the chart views below are bound only in chart mode. The
     * other mode's fields stay null, so each mode-specific method must only be reached in its own
     * mode.
     */
    private GrowthHistoryAdapter historyAdapter;

    // 空页面提示
    private EmptyView emptyView;

    // 图表页面
    private View chartContainer;
    private View arrowView;
    private TextView dateView;
    private TextView dataView;
    private TextView standardView;
    private View suggestView;
    private View todayView;
    private LineChartView chartView;
    // 分页加载
    private int currentPage = 0;
    /**
     * Id of the last history item received so far, sent as the cursor for the next page.
     * requestHistory resets it to 0 for page 1.
     */
    private long lastId = 0;
    /**
     * Turns false once a page comes back with an empty list. canLoadMore returns it, so the
     * adapter stops asking for more pages.
     */
    private boolean hasMore = true;

    /**
     * Bound to the main looper so delayed UI work runs on the UI thread. onDestroyView clears
     * everything posted to it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    // 生长曲线
    private Growth growth;
    /**
     * Rebuilt from scratch on every setupChart call and handed to chartView.
     */
    private ChartData chartData;
    /**
     * Kept so that a newer tap or the view's destruction can cancel an unfinished suggestion
     * lookup.
     */
    private GrowthSuggestRequest suggestRequest;

    /**
     * Last list or chart request sent. requestHistory will not start a new page while this one is
     * still running.
     */
    private NetRequest currentRequest;

    private NetCallback currentCallback;

    /**
     * Stores the mode under "growth_type", the key onCreateView reads back. For example,
     * newInstance(1) gives the height chart and newInstance(0) the history list.
     */
    public static GrowthFragment newInstance(int type) {
        if (changeQuickRedirect != null
                && PatchProxy.isSupport(new Object[]{type}, null,
                changeQuickRedirect, true, 3850)) {
            return (GrowthFragment) PatchProxy.accessDispatch(new Object[]{type}, null,
                    changeQuickRedirect, true, 3850);
        } else {
            GrowthFragment fragment = new GrowthFragment();
            Bundle arg = new Bundle();
            arg.putInt("growth_type", type);
            fragment.setArguments(arg);
            return fragment;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (changeQuickRedirect != null
                && PatchProxy.isSupport(new Object[]{inflater, container, savedInstanceState}, this, changeQuickRedirect, false, 3851)) {
            return (View) PatchProxy.accessDispatch(new Object[]{inflater, container, savedInstanceState}, this, changeQuickRedirect, false, 3851);
        } else {
            View v = inflater.inflate(ToolResources.Layout.tool_fragment_chart_growth, container, false);
            // Relies on the arguments set by newInstance.
            growthType = getArguments().getInt("growth_type");
            if (growthType == 0) {// 历史记录
                historyList = (RecyclerView) v.findViewById(ToolResources.Id.rcy_growth_history);
                historyList.setVisibility(View.VISIBLE);
                historyList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                historyAdapter = new GrowthHistoryAdapter(this, null);
                historyList.setAdapter(historyAdapter);

                setupHistoryList();
            } else {// 生长记录
                chartContainer = v.findViewById(ToolResources.Id.ll_chart_container);
                chartContainer.setVisibility(View.VISIBLE);
                arrowView = v.findViewById(ToolResources.Id.arrow);
                dateView = (TextView) v.findViewById(ToolResources.Id.growth_date);
                dataView = (TextView) v.findViewById(ToolResources.Id.growth_data);
                standardView = (TextView) v.findViewById(ToolResources.Id.growth_standard);
                suggestView = v.findViewById(ToolResources.Id.growth_suggest);

                todayView = v.findViewById(ToolResources.Id.today_view);
                chartView = (LineChartView) v.findViewById(ToolResources.Id.chart);
            }

            // Bound in both modes because loadData shows the loading state on it before any
            // request is sent.
            emptyView = (EmptyView) v.findViewById(ToolResources.Id.empty_view);

            // Loading starts before the EventBus registration below, so an event cannot arrive
            // before the first request is issued.
            loadData();

            // Paired with the unregister in onDestroyView. EventBus rejects a second registration
            // of the same subscriber, so the two must stay balanced.
            EventBus.getDefault().register(this);

            return v;
        }
    }

    /**
     * Connects the adapter's load-more mechanism to the paging state. The adapter asks
     * canLoadMore, which returns hasMore, before calling onLoadMore.
     */
    private void setupHistoryList() {
        if (changeQuickRedirect != null
                && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 3852)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 3852);
        } else {
            historyAdapter.attachRecyclerView(historyList);
            historyAdapter.setOnLoadMoreListener(new BaseListAdapter.OnLoadMoreListener() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public boolean canLoadMore() {
                    if (changeQuickRedirect != null
                            && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 3836)) {
                        return (boolean) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 3836);
                    } else {
                        return hasMore;
                    }
                }

                @Override
                public void onLoadMore() {
                    if (changeQuickRedirect != null
                            && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 3837)) {
                        PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 3837);
                    } else {
                        // After page 1 this asks for page 2, using the lastId cursor left by
                        // showHistory.
                        requestHistory(currentPage + 1);
                    }
                }

            });
        }
    }

    /**
     * Also used as the retry action of the error views. It always shows the loading state first,
     * and in history mode it restarts from page 1.
     */
    private void loadData() {
        if (changeQuickRedirect != null
                && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 3853)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 3853);
        } else {
            emptyView.showLoading();
            if (growthType == 0) {
                requestHistory(1);
            } else {
                requestGrowth();
            }
        }
    }

    /**
     * Fetches one page of history. A call made while currentRequest is still running returns at
     * once, so repeated load-more or reload triggers are dropped without changing currentPage.
     * Page 1 is built with first argument 2 and cursor 0; later pages use 1 and the current
     * lastId.
     */
    private void requestHistory(int page) {
        if (changeQuickRedirect != null
                && PatchProxy.isSupport(new Object[]{page}, this, changeQuickRedirect, false, 3854)) {
            PatchProxy.accessDispatchVoid(new Object[]{page}, this, changeQuickRedirect, false, 3854);
        } else {
            if (ActivityUtils.isRequestRunning(currentRequest)) {
                return;
            }
            // Set before sending so the callbacks and showHistory know which page the response
            // belongs to.
            currentPage = page;
            if (page == 1) {
                // 第一页新鲜的数据,直接覆盖
                lastId = 0;
                currentRequest = new GrowthHistoryRequest(2, lastId);
            } else {
                currentRequest = new GrowthHistoryRequest(1, lastId);
            }
            currentCallback = new NetCallback<GrowthHistory>() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onSuccess(GrowthHistory result) {
                    if (changeQuickRedirect != null
                            && PatchProxy.isSupport(new Object[]{result}, this, changeQuickRedirect, false, 3839)) {
                        PatchProxy.accessDispatchVoid(new Object[]{result}, this, changeQuickRedirect, false, 3839);
                    } else {
                        // A response that reports failure shows the retry view only on page 1. On
                        // later pages it is ignored, and hasMore and lastId keep their values.
                        if (result.isSuccess()) {
                            showHistory(result);
                        } else if (currentPage == 1) {
                            onError(null);
                        }
                    }
                }

                @Override
                public void onError(Exception exception) {
                    if (changeQuickRedirect != null
                            && PatchProxy.isSupport(new Object[]{exception}, this, changeQuickRedirect, false, 3840)) {
                        PatchProxy.accessDispatchVoid(new Object[]{exception}, this, changeQuickRedirect, false, 3840);
                    } else {
                        // The retry listener calls loadData, which shows loading again and
                        // requests page 1.
                        emptyView.showError(new View.OnClickListener() {
                            public static ChangeQuickRedirect changeQuickRedirect;

                            @Override
                            public void onClick(View v) {
                                if (changeQuickRedirect != null
                                        && PatchProxy.isSupport(new Object[]{v}, this, changeQuickRedirect, false, 3838)) {
                                    PatchProxy.accessDispatchVoid(new Object[]{v}, this, changeQuickRedirect, false, 3838);
                                } else {
                                    loadData();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onComplete() {
                    if (changeQuickRedirect != null
                            && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 3841)) {
                        PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 3841);
                    } else {
                        // Tells the adapter the load-more round has ended so it can trigger
                        // another one.
                        historyAdapter.loadMoreCompleted();
                    }
                }

            };
            sendRequest(currentRequest, currentCallback);
        }
    }

    /**
     * Applies one page of history. Page 1 hides the empty view, clears old rows and sets the
     * standard data when the response has it. Any page with items appends them and moves lastId to
     * the last item's id: a page ending in id 28 makes the next request use cursor 28. An empty
     * page, including an empty page 1, sets hasMore to false and adds nothing.
     */
    private void showHistory(GrowthHistory result) {
        if (changeQuickRedirect != null
                && PatchProxy.isSupport(new Object[]{result}, this, changeQuickRedirect, false, 3855)) {
            PatchProxy.accessDispatchVoid(new Object[]{result}, this, changeQuickRedirect, false, 3855);
        } else {
            if (currentPage == 1) {
                emptyView.setVisibility(View.GONE);
                historyAdapter.clear();
                if (result.mStandardData != null) {
                    historyAdapter.setStandardData(result.mStandardData);
                }
            }

            hasMore = !CollectionUtils.isEmpty(result.mBabyGrowthHistoryList);
            if (hasMore) {
                historyAdapter.addAll(result.mBabyGrowthHistoryList);
                lastId = result.mBabyGrowthHistoryList.get(result.mBabyGrowthHistoryList.size() - 1).id;
            }
        }
    }

    /**
     * Fetches the whole chart dataset for the current mode. Unlike requestHistory it does not
     * check for a running request; it simply replaces currentRequest and currentCallback.
     */
    private void requestGrowth() {
        if (changeQuickRedirect != null
                && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 3856)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 3856);
        } else {
            currentRequest = new GrowthRequest(growthType);
            currentCallback = new NetCallback<Growth>() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onComplete() {
                }

                @Override
                public void onError(Exception exception) {
                    if (changeQuickRedirect != null
                            && PatchProxy.isSupport(new Object[]{exception}, this, changeQuickRedirect, false, 3844)) {
                        PatchProxy.accessDispatchVoid(new Object[]{exception}, this, changeQuickRedirect, false, 3844);
                    } else {
                        emptyView.showError(new View.OnClickListener() {
                            public static ChangeQuickRedirect changeQuickRedirect;

                            @Override
                            public void onClick(View v) {
                                if (changeQuickRedirect != null
                                        && PatchProxy.isSupport(new Object[]{v}, this, changeQuickRedirect, false, 3842)) {
                                    PatchProxy.accessDispatchVoid(new Object[]{v}, this, changeQuickRedirect, false, 3842);
                                } else {
                                    loadData();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onSuccess(Growth result) {
                    if (changeQuickRedirect != null
                            && PatchProxy.isSupport(new Object[]{result}, this, changeQuickRedirect, false, 3843)) {
                        PatchProxy.accessDispatchVoid(new Object[]{result}, this, changeQuickRedirect, false, 3843);
                    } else {
                        if (result.isSuccess()) {
                            showGrowth(result);
                        } else {
                            // Only makes the empty view visible. No retry listener is attached on
                            // this path, unlike in onError.
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            };
            sendRequest(currentRequest, currentCallback);
        }
    }

    /**
     * Stores the result in growth before setupChart and the later scroll callbacks read it. The
     * empty view is hidden 200 ms later on the main handler. That runnable re-checks getActivity
     * because the fragment may have detached during the delay; onDestroyView also removes it.
     */
    private void showGrowth(Growth result) {
        if (changeQuickRedirect != null
                && PatchProxy.isSupport(new Object[]{result}, this, changeQuickRedirect, false, 3857)) {
            PatchProxy.accessDispatchVoid(new Object[]{result}, this, changeQuickRedirect, false, 3857);
        } else {
            if (getActivity() == null) {
                return;
            }
            growth = result;

            setupChart();

            // 延迟隐藏空页面
            handler.postDelayed(new Runnable() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void run() {
                    if (changeQuickRedirect != null
                            && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 3845)) {
                        PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 3845);
                    } else {
                        if (getActivity() == null) {
                            return;
                        }
                        emptyView.setVisibility(View.GONE);
                    }
                }

            }, 200);
        }
    }

    /**
     * Builds chartData in a fixed order: scopes, user points, axes, then alignArrow. alignArrow
     * writes arrowX into chartData, so chartData must exist first. Only then are the data and
     * scroll listener handed to chartView. The scroll to growth.today is posted 200 ms later and
     * skipped if the fragment has detached.
     */
    private void setupChart() {
        if (changeQuickRedirect != null
                && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 3858)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 3858);
        } else {
            if (getActivity() == null) {
                return;
            }

            chartData = new ChartData();

            fillScopes();
            fillUserValues();
            fillChartAxes();

            // 箭头位于屏幕宽度的五分之四处
            alignArrow();

            // 调整视图
            chartView.reset();
            chartView.setData(chartData);
            chartView.setOnChartScrollLinster(this);

            handler.postDelayed(new Runnable() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void run() {
                    if (changeQuickRedirect != null
                            && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 3846)) {
                        PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 3846);
                    } else {
                        if (getActivity() == null) {
                            return;
                        }
                        // 滚动到今天
                        chartView.scrollToDay(growth.today);
                    }
                }
            }, 200);
        }
    }

    /**
     * Places the arrow at four fifths of the screen width. Integer division happens first: a width
     * of 1080 gives 1080 / 5 * 4 = 864. Half the arrow's width is subtracted to centre it on that
     * x. getWidth() is 0 before the view is measured, in which case the margin equals arrowX. The
     * cast requires the arrow's parent to be a LinearLayout.
     */
    private void alignArrow() {
        if (changeQuickRedirect != null
                && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 3859)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 3859);
        } else {
            if (getActivity() == null) {
                return;
            }
            int screenWidth = UiUtils.getScreenWidth(getActivity());
            int arrowX = screenWidth / 5 * 4;

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) arrowView.getLayoutParams();
            params.leftMargin = arrowX - arrowView.getWidth() / 2;
            arrowView.setLayoutParams(params);
            chartData.setArrowX(arrowX);
        }
    }

    /**
     * Converts the upper and lower reference bounds into chart points, keeping their day order.
     */
    private void fillScopes() {
        if (changeQuickRedirect != null
                && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 3860)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 3860);
        } else {
            List<ChartPoint> ups = new ArrayList<>();
            for (GrowthValue up : growth.scope_ups) {
                ups.add(new ChartPoint(up.day, up.value));
            }
            List<ChartPoint> downs = new ArrayList<>();
            for (GrowthValue down : growth.scope_downs) {
                downs.add(new ChartPoint(down.day, down.value));
            }
            chartData.setScopeUps(ups);
            chartData.setScopeDowns(downs);
        }
    }

    /**
     * Converts the user's own records into chart points. The list is presized to the record count.
     */
    private void fillUserValues() {
        if (changeQuickRedirect != null
                && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 3861)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 3861);
        } else {
            List<ChartPoint> userValues = new ArrayList<>(growth.user_values.size());
            for (GrowthValue user : growth.user_values) {
                userValues.add(new ChartPoint(user.day, user.value));
            }
            chartData.setUserValues(userValues);
        }
    }

    /**
     * Copies the axis ranges and steps unchanged from the response. The unit is "cm" only for type
     * 1 and "kg" for any other type. x_maps becomes the list of x-axis labels.
     */
    private void fillChartAxes() {
        if (changeQuickRedirect != null
                && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 3862)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 3862);
        } else {
            chartData.setYMin(growth.y_min);
            chartData.setYMax(growth.y_max);
            chartData.setYStep(growth.y_step);
            chartData.setXMax(growth.x_max);
            chartData.setXMin(growth.x_min);
            chartData.setXStep(growth.x_step);
            if (growthType == 1) {
                chartData.setUnit("cm");
            } else {
                chartData.setUnit("kg");
            }

            List<AxisLabel> axisLabels = new ArrayList<>(growth.x_maps.size());
            for (AgeLabel axisLabel : growth.x_maps) {
                axisLabels.add(new AxisLabel(axisLabel.day, axisLabel.text));
            }
            chartData.setXLabels(axisLabels);
        }
    }

    /**
     * Cancels an unfinished suggestion request so its callback will not open a dialog after the
     * view is gone. removeCallbacksAndMessages(null) drops every pending runnable, including the
     * delayed hide and scroll tasks.
     */
    @Override
    public void onDestroyView() {
        if (changeQuickRedirect != null
                && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 3863)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 3863);
        } else {
            super.onDestroyView();
            if (suggestRequest != null && !suggestRequest.isFinished()) {
                suggestRequest.cancel();
            }
            handler.removeCallbacksAndMessages(null);

            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Called by the chart with the current position in days (percent) and the index of the
     * recorded point there, or a negative index if there is none. The today button is hidden only
     * when the position equals growth.today exactly; otherwise it is shown and scrolls back to
     * today when tapped.
     */
    @Override
    public void onChartScroll(float percent, final int index) {
        if (changeQuickRedirect != null
                && PatchProxy.isSupport(new Object[]{percent, index}, this, changeQuickRedirect, false, 3864)) {
            PatchProxy.accessDispatchVoid(new Object[]{percent, index}, this, changeQuickRedirect, false, 3864);
        } else {
            if (percent == growth.today) {
                todayView.setVisibility(View.INVISIBLE);
                todayView.setOnClickListener(null);
            } else {
                todayView.setVisibility(View.VISIBLE);
                todayView.setOnClickListener(new View.OnClickListener() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void onClick(View v) {
                        if (changeQuickRedirect != null
                                && PatchProxy.isSupport(new Object[]{v}, this, changeQuickRedirect, false, 3847)) {
                            PatchProxy.accessDispatchVoid(new Object[]{v}, this, changeQuickRedirect, false, 3847);
                        } else {
                            chartView.scrollToDay(growth.today);
                        }
                    }
                });
            }

            // With no record at this position, the label text is built from the age labels. The
            // loop finds the last label whose day is at or before percent. It stops at the first
            // label past percent and takes the one before it, or null if that is the first label.
            if (index < 0) {// 记录日期
                suggestView.setVisibility(View.GONE);

                AgeLabel ageLabel = null;
                int i = 0;
                while (i < growth.x_maps.size()) {
                    AgeLabel label = growth.x_maps.get(i);
                    if (label.day > percent) {
                        ageLabel = i == 0 ? null : growth.x_maps.get(i - 1);
                        break;
                    } else if (label.day == percent) {
                        ageLabel = label;
                    }
                    i++;
                }
                // Covers positions beyond every label by using the last label. This read of the
                // last entry relies on x_maps holding at least one label.
                if (ageLabel == null) {
                    if (growth.x_maps.get(growth.x_maps.size() - 1).day < percent) {
                        ageLabel = growth.x_maps.get(growth.x_maps.size() - 1);
                    }
                }

                String dateText;
                // Positions before the first label show only the whole number of days, e.g. 12.7
                // becomes "12天".
                if (ageLabel == null) {
                    dateText = (int) percent + "天";
                } else {
                    // The label text's last character is dropped and the rest parsed as a month
                    // count. With 14 months, label day 426 and percent 430, year = 1, month = 2
                    // and offDays = 4. Because a year or month part is present, one day is added,
                    // giving "1年2个月5天". A zero offset adds no day part.
                    int string2Month = UiUtils.parseInt(ageLabel.text.substring(0, ageLabel.text.length() - 1));
                    int offDays = (int) (percent - ageLabel.day);
                    int year = string2Month / 12;
                    int month = string2Month % 12;

                    dateText = (year > 0 ? year + "年" : "") + (month > 0 ? month + "个月" : "")
                            + (offDays == 0 ? "" : (month > 0 || year > 0 ? (offDays + 1) : offDays) + "天");
                }
                dateView.setText(dateText);
                if (growthType == 1) {
                    dataView.setText("身高: 今天还没记录哦～");
                } else {
                    dataView.setText("体重: 今天还没记录哦～");
                }
                // The position is cut to whole days before the standard range is looked up.
                standardView.setText(buildStandardText((int) percent));
            } else {// 记录数值
                // A non-negative index selects a prepared display entry in user_value_shows, whose
                // strings are shown unchanged. The suggestion button appears only when that
                // entry's suggest text is non-empty.
                final UserValueShow showPoint = growth.user_value_shows.get(index);
                dateView.setText(showPoint.date);
                if (growthType == 1) {
                    dataView.setText(showPoint.height);
                    standardView.setText(showPoint.heightStandard);
                } else {
                    dataView.setText(showPoint.weight);
                    standardView.setText(showPoint.weightStandard);
                }

                if (TextUtils.isEmpty(showPoint.suggest)) {
                    suggestView.setVisibility(View.GONE);
                } else {
                    suggestView.setVisibility(View.VISIBLE);
                    suggestView.setOnClickListener(new View.OnClickListener() {
                        public static ChangeQuickRedirect changeQuickRedirect;

                        @Override
                        public void onClick(View v) {
                            if (changeQuickRedirect != null
                                    && PatchProxy.isSupport(new Object[]{v}, this, changeQuickRedirect, false, 3848)) {
                                PatchProxy.accessDispatchVoid(new Object[]{v}, this, changeQuickRedirect, false, 3848);
                            } else {
                                requestSuggest(showPoint.recordId);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Cancels any unfinished earlier lookup before starting a new one, so only the latest tap can
     * open a dialog. Errors are ignored. A failed result shows its message as a toast. A
     * successful one opens an InputDialog with the title and subtitle on two lines, then shrinks
     * the title view to text size 14 if it is found.
     */
    private void requestSuggest(int recordId) {
        if (changeQuickRedirect != null
                && PatchProxy.isSupport(new Object[]{recordId}, this, changeQuickRedirect, false, 3865)) {
            PatchProxy.accessDispatchVoid(new Object[]{recordId}, this, changeQuickRedirect, false, 3865);
        } else {
            if (suggestRequest != null && !suggestRequest.isFinished()) {
                suggestRequest.cancel();
            }
            suggestRequest = new GrowthSuggestRequest(recordId);
            sendRequest(suggestRequest, new NetCallback<GrowthSuggest>() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onComplete() {
                }

                @Override
                public void onError(Exception exception) {
                }

                @Override
                public void onSuccess(GrowthSuggest result) {
                    if (changeQuickRedirect != null
                            && PatchProxy.isSupport(new Object[]{result}, this, changeQuickRedirect, false, 3849)) {
                        PatchProxy.accessDispatchVoid(new Object[]{result}, this, changeQuickRedirect, false, 3849);
                    } else {
                        if (result.isSuccess()) {
                            if (getActivity() == null) {
                                return;
                            }

                            TextView titleView = (TextView) new InputDialog.InputDialogBuilder(getActivity())
                                    .setImage(ToolResources.Drawable2.shequ_img_abnormal_bear)
                                    .setTitle((CharSequence) (result.title + "\n" + result.sub_title))
                                    .setColor(ToolResources.Color2.color_ff4965).setContent(result.content).show()
                                    .findViewById(ToolResources.Id.title);
                            if (titleView != null) {
                                titleView.setTextSize(14);
                            }
                        } else {
                            ToastUtils.show(result.mMessage);
                        }
                    }
                }

            });
        }
    }

    /**
     * Finds the reference range at a given day. max is the value of the earliest upper-bound point
     * lying strictly after the day, found by scanning backwards; it is y_max if no point lies
     * after. min is the value of the last lower-bound point strictly before the day; it is y_min
     * if there is none. With ups days 0/30/60 = 50/55/60 and downs days 0/30/60 = 45/50/55, day 45
     * gives min 50.0 and max 60.0, so the text reads "50.0cm~60.0cm".
     */
    private String buildStandardText(int percent) {
        if (changeQuickRedirect != null
                && PatchProxy.isSupport(new Object[]{percent}, this, changeQuickRedirect, false, 3866)) {
            return (String) PatchProxy.accessDispatch(new Object[]{percent}, this, changeQuickRedirect, false, 3866);
        } else {
            float max = growth.y_max;
            for (int i = growth.scope_ups.size() - 1; i >= 0; i--) {
                GrowthValue point = growth.scope_ups.get(i);
                if (point.day <= percent) {
                    break;
                }
                max = point.value;
            }

            float min = growth.y_min;
            for (int i = 0; i < growth.scope_downs.size(); i++) {
                GrowthValue point = growth.scope_downs.get(i);
                if (point.day < percent) {
                    min = point.value;
                } else {
                    break;
                }
            }

            String standardText;
            if (growthType == 1) {
                standardText = "标准身高：" + min + "cm~" + max + "cm";
            } else {
                standardText = "标准体重：" + min + "kg~" + max + "kg";
            }

            return standardText;
        }
    }

    /**
     * Delivered on the main thread. It reloads the current mode without showing the loading state.
     * In history mode the reload is dropped if a page request is still running.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HeightWeightEvent event) {
        if (changeQuickRedirect != null
                && PatchProxy.isSupport(new Object[]{event}, this, changeQuickRedirect, false, 3867)) {
            PatchProxy.accessDispatchVoid(new Object[]{event}, this, changeQuickRedirect, false, 3867);
        } else {
            if (getActivity() == null) {
                return;
            }
            if (growthType == 0) {
                requestHistory(1);
            } else {
                requestGrowth();
            }
        }
    }

}
