/*
 * Loads growth data of one type (0 gives a cm chart, any other value a kg chart) and gives its
 * help URL to the hosting activity. It converts scope bands, user points, axis ranges and x marks
 * into ChartData for the LineChartView, then scrolls the chart to today. As the chart scrolls,
 * onChartScroll fills in the date, value and standard-range texts. On a recorded point it uses
 * server-supplied strings and may offer a suggestion button that fetches advice into a dialog.
 * Elsewhere it builds an age text from the x marks and a range from the scope bands. L_() clears
 * delayed handler work and any unfinished suggestion request.
 */
package com.obterel.yuerbao.tool.tool.growth.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterel.yuerbao.dialog.CommonDialog;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.tool.growth.activity.GrowthChartActivity;
import com.obterel.yuerbao.tool.tool.growth.model.Growth;
import com.obterel.yuerbao.tool.tool.growth.model.GrowthSuggest;
import com.obterel.yuerbao.tool.tool.growth.model.ScopeItem;
import com.obterel.yuerbao.tool.tool.growth.model.UserValueShow;
import com.obterel.yuerbao.tool.tool.growth.model.XMark;
import com.obterel.yuerbao.tool.tool.growth.request.GrowthRequest;
import com.obterel.yuerbao.tool.tool.growth.request.GrowthSuggestRequest;
import com.obterel.yuerbao.tool.tool.growth.widget.chart.ChartData;
import com.obterel.yuerbao.tool.tool.growth.widget.chart.ChartMark;
import com.obterel.yuerbao.tool.tool.growth.widget.chart.ChartPoint;
import com.obterel.yuerbao.tool.tool.growth.widget.chart.LineChartView;
import com.obterel.yuerbao.tool.tool.growth.widget.chart.OnChartScrollListener;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.net.ApiRequestListener;
import com.valsaro.android.nuwa.Hack;
import com.valsaro.android.utils.CommonUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.EmptyView;

import java.util.ArrayList;
import java.util.List;

public class GrowthChartFragment extends BaseFragment implements OnChartScrollListener {

    private GrowthRequest growthRequest;
    private GrowthSuggestRequest suggestRequest;

    /**
     * 0 means height and 1 means weight; the value is read from the arguments when the view is
     * created.
     */
    private int growthType = 0;

    private Growth growth;

    private View arrow;
    private TextView dateText;
    private TextView dataText;
    private TextView standardText;
    private View suggestView;
    private View todayView;

    private LineChartView chartView;
    private EmptyView emptyView;

    /**
     * Runs the 200 ms delayed UI steps on the main thread; L_() removes anything still pending.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public GrowthChartFragment() {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    /**
     * The type travels in the arguments under "growth_type" and is read back when the view is
     * created.
     */
    public static GrowthChartFragment newInstance(int growthType) {
        GrowthChartFragment fragment = new GrowthChartFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("growth_type", growthType);
        fragment.g(bundle);
        return fragment;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ToolResources.layout.tool_fragment_chart_growth, container, false);
        arrow = view.findViewById(ToolResources.id.arrow);
        dateText = (TextView) view.findViewById(ToolResources.id.growth_date);
        dataText = (TextView) view.findViewById(ToolResources.id.growth_data);
        standardText = (TextView) view.findViewById(ToolResources.id.growth_standard);
        suggestView = view.findViewById(ToolResources.id.growth_suggest);
        todayView = view.findViewById(ToolResources.id.today_view);
        chartView = (LineChartView) view.findViewById(ToolResources.id.chart);
        emptyView = (EmptyView) view.findViewById(ToolResources.id.empty_view);
        // Must be read before loadGrowth, because the request is built from growthType.
        growthType = l().getInt("growth_type");
        loadGrowth();
        // The loading state stays until a successful bind hides the view 200 ms later, or a
        // failure turns it into an error with retry.
        emptyView.showLoading();
        return view;
    }

    private void loadGrowth() {
        // Each call builds a new request; both retry buttons call this method again.
        growthRequest = new GrowthRequest(growthType);
        addRequest(growthRequest, new ApiRequestListener<Growth>() {
            {
                if (Boolean.FALSE) {
                    System.out.println(Hack.class);
                }
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Growth obj) {
                if (obj.isSuccess()) {
                    // The result is kept and bound only while n() is non-null.
                    if (n() != null) {
                        growth = obj;
                        if (n() instanceof GrowthChartActivity) {
                            // Type 1 supplies the weight URL and every other type the height URL,
                            // matching the activity's page indices.
                            if (growthType == 1) {
                                ((GrowthChartActivity)n()).setWeightHelpUrl(growth.help_url);
                            } else {
                                ((GrowthChartActivity)n()).setHeightHelpUrl(growth.help_url);
                            }
                        }
                        bindChart();
                        // Hidden after the same 200 ms delay used for the scroll to today in
                        // bindChart.
                        handler.postDelayed(new Runnable() {
                           {
                               if (Boolean.FALSE) {
                                   System.out.println(Hack.class);
                               }
                           }

                           @Override
                           public void run() {
                               if (n() != null) {
                                   emptyView.setVisibility(View.GONE);
                               }
                           }
                        }, 200);
                    }
                } else {
                    // A failed result switches the empty view to its error state with a retry.
                    emptyView.showError(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadGrowth();
                        }
                    });
                }
            }

            @Override
            public void onError(Exception e) {
                // A network error gets the same retry as an unsuccessful result.
                emptyView.showError(new View.OnClickListener() {
                    {
                        if (Boolean.FALSE) {
                            System.out.println(Hack.class);
                        }
                    }

                    @Override
                    public void onClick(View view) {
                        loadGrowth();
                    }
                });
            }
        });
    }

    private void bindChart() {
        if (n() == null) {
            return;
        }
        // A fresh ChartData is built for each bind, and the indicator x is set before setData
        // hands it to the chart.
        chartData = new ChartData();
        setScopeData();
        setUserValues();
        setChartAxes();
        updateArrowPosition();
        chartView.setData(chartData);
        chartView.setOnChartScrollLinster(this);

        // Delayed 200 ms before scrolling the chart to today's x.
        handler.postDelayed(new Runnable() {
            {
                if (Boolean.FALSE) {
                    System.out.println(Hack.class);
                }
            }

            @Override
            public void run() {
                if (n() != null) {
                    chartView.scrollToX(growth.today);
                }
            }
        }, 200);
    }

    private void updateArrowPosition() {
        if (n() == null) {
            return;
        }
        // Integer division happens first. A width of 1080 gives 216*4 = 864; a width of 1079 gives
        // 215*4 = 860.
        int centerX = CommonUtils.getScreenWidth(n()) / 5 * 4;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) arrow.getLayoutParams();
        // Centres the arrow on that x. If the arrow has not been laid out yet, getWidth is 0 and
        // its left edge sits at centerX.
        layoutParams.leftMargin = centerX - arrow.getWidth() / 2;
        arrow.setLayoutParams(layoutParams);
        // The chart's indicator uses the same pixel x as the arrow.
        chartData.setIndicatorX(centerX);
    }

    private ChartData chartData;

    private void setScopeData() {
        List<ChartPoint> scopeUps = new ArrayList<>();
        for (ScopeItem item : growth.scope_ups) {
            scopeUps.add(new ChartPoint(item.x, item.y));
        }

        List<ChartPoint> scopeDowns = new ArrayList<>();
        for (ScopeItem item : growth.scope_downs) {
            scopeDowns.add(new ChartPoint(item.x, item.y));
        }

        chartData.setScopeUps(scopeUps);
        chartData.setScopeDowns(scopeDowns);
    }

    private void setUserValues() {
        // onChartScroll looks up user_value_shows by the chart's point index, so that list must
        // stay in the same order as user_values.
        List<ChartPoint> points = new ArrayList<>(growth.user_values.size());
        for (ScopeItem item : growth.user_values) {
            points.add(new ChartPoint(item.x, item.y));
        }
        chartData.setUserValues(points);
    }

    private void setChartAxes() {
        chartData.setYMin(growth.y_min);
        chartData.setYMax(growth.y_max);
        chartData.setYStep(growth.y_step);

        chartData.setXMax(growth.x_max);
        chartData.setXMin(growth.x_min);
        chartData.setXStep(growth.x_step);
        if (growthType == 0) {
            chartData.setUnit("cm");
        } else {
            chartData.setUnit("kg");
        }
        List<ChartMark> marks = new ArrayList<>(growth.x_maps.size());
        for (XMark mark: growth.x_maps) {
            marks.add(new ChartMark(mark.x, mark.label));
        }
        chartData.setXMarks(marks);
    }

    @Override
    public void L_() {
        super.L_();
        // Stops an unfinished suggestion request and drops pending delayed runnables, so neither
        // touches views after this point.
        if (suggestRequest != null && !suggestRequest.isFinished()) {
            suggestRequest.finish();
        }
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onChartScroll(float x, int pointIndex) {
        // Exact float comparison: the today button is hidden only when the chart rests exactly on
        // today's x.
        if (x == growth.today) {
            todayView.setVisibility(View.INVISIBLE);
            todayView.setOnClickListener(null);
        } else {
            todayView.setVisibility(View.VISIBLE);
            todayView.setOnClickListener(new View.OnClickListener() {
                {
                    if (Boolean.FALSE) {
                        System.out.println(Hack.class);
                    }
                }

                @Override
                public void onClick(View v) {
                    chartView.scrollToX(growth.today);
                }
            });
        }
        // A negative index means the scroll position is not on a recorded point.
        if (pointIndex < 0) { //非节点
            suggestView.setVisibility(View.GONE);
            XMark mark = null;
            // Picks the mark just before the first mark whose x exceeds the position, or the mark
            // equal to it. Example with marks at 30 and 60: position 45 selects the mark at 30,
            // and position 20 selects none.
            for (int i = 0; i < growth.x_maps.size(); i++) {
                XMark xMark = growth.x_maps.get(i);
                if (xMark.x > x) {
                    if (i == 0) {
                        mark = null;
                    } else {
                        mark = growth.x_maps.get(i - 1);
                    }
                    break;
                }
                if (xMark.x == x) {
                    mark = xMark;
                }
            }
            // Past the last mark, the last mark is used.
            if (mark == null && growth.x_maps.get(growth.x_maps.size() - 1).x < x) {
                mark = growth.x_maps.get(growth.x_maps.size() - 1);
            }
            if (mark == null) {
                // With no earlier mark, only the raw day number is shown.
                dateText.setText((int)x + "天");
            } else {
                // The label minus its last character is parsed as a count of months.
                int duration = CommonUtils.parseInt(mark.label.substring(0, mark.label.length() - 1));
                int offset = (int)(x - mark.x);
                int year = duration / 12;
                int month = duration % 12;
                // Example: the mark is at x=30 and its label parses to 14, and the position is 45.
                // That gives year 1, month 2, offset 15, shown as "1年2个月16天". Days are shown as
                // offset+1 whenever years or months appear, and no day part is shown when exactly
                // on a mark.
                String time = (year > 0 ? (year + "年") : "") + (month > 0 ? (month + "个月") : "") + (offset == 0? "" : ((month > 0 || year > 0 ? offset + 1 : offset) + "天"));
                dateText.setText(time);
            }
            if (growthType == 0) {
                dataText.setText("身高: 今天还没记录哦～");
            } else {
                dataText.setText("体重: 今天还没记录哦～");
            }
            // The range is looked up at the integer day of the scroll position.
            standardText.setText(getStandardText((int)x));
        } else {
            // For a recorded point, the server-supplied display strings are used as they are.
            final UserValueShow value = growth.user_value_shows.get(pointIndex);
            dateText.setText(value.date);
            if (growthType == 0) {
                dataText.setText(value.height);
                standardText.setText(value.heightStandard);
            } else {
                dataText.setText(value.weight);
                standardText.setText(value.weightStandard);
            }
            // The suggestion button is shown only when the point has suggestion text; a click
            // fetches advice by suggestType.
            if (TextUtils.isEmpty(value.suggest)) {
                suggestView.setVisibility(View.GONE);
            } else {
                suggestView.setVisibility(View.VISIBLE);
                suggestView.setOnClickListener(new View.OnClickListener() {
                    {
                        if (Boolean.FALSE) {
                            System.out.println(Hack.class);
                        }
                    }

                    @Override
                    public void onClick(View v) {
                        loadSuggest(value.suggestType);
                    }
                });
            }
        }
    }

    private void loadSuggest(int type) {
        // Stops any unfinished earlier request, so only the latest tap opens a dialog.
        if (suggestRequest != null && !suggestRequest.isFinished()) {
            suggestRequest.finish();
        }
        suggestRequest = new GrowthSuggestRequest(type);
        addRequest(suggestRequest, new ApiRequestListener<GrowthSuggest>() {
            {
                if (Boolean.FALSE) {
                    System.out.println(Hack.class);
                }
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(GrowthSuggest obj) {
                if (obj.isSuccess()) {
                    if (n() != null) {
                        // Title and subtitle are joined onto two lines of the dialog title.
                        new CommonDialog.CommonDialogBuilder(n())
                                .setImage(ToolResources.drawable.shequ_img_grow_popup_bear)
                                .setTitle((CharSequence) (obj.title + "\n" + obj.sub_title))
                                .setTitleColor(ToolResources.color.color_ff4965)
                                .setMessage(obj.content)
                                .show();
                    }
                } else {
                    // An unsuccessful result shows the server message as a toast; onError produces
                    // no UI.
                    ToastUtils.showToast(obj.mMessage);
                }
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    private String getStandardText(int x) {
        // up walks scope_ups from the end while the points lie beyond x, so it ends on the y of
        // the first point after x, or y_max if none lies after x. Example: ups at x 0/30/60 with y
        // 50/55/60 and x=45 give 60.
        float up = growth.y_max;
        for (int i = growth.scope_ups.size() - 1; i >= 0; i--) {
            ScopeItem item = growth.scope_ups.get(i);
            if (item.x <= x) {
                break;
            }
            up = item.y;
        }

        // down keeps the y of the last point before x, or y_min if none lies before x. Example:
        // downs at x 0/30/60 with y 45/48/52 and x=45 give 48, so the text reads
        // "标准身高：48.0cm~60.0cm".
        float down = growth.y_min;
        for (int i=0; i<growth.scope_downs.size(); i++) {
            ScopeItem item = growth.scope_downs.get(i);
            if (item.x >= x) {
                break;
            }
            down = item.y;
        }

        if (growthType == 0) {
            return "标准身高：" + down + "cm~" + up + "cm";
        } else {
            return "标准体重：" + down + "kg~" + up + "kg";
        }
    }
}
