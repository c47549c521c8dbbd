/*
 * Shows a baby's growth records in one of two modes chosen by the growth_type argument. Type 0
 * pages a history list through a RecyclerView; any other type fetches one growth curve and draws
 * it in a line chart with upper and lower reference bands. loadData starts the first request, and
 * the success callbacks either fill the adapter or build a ChartData through the fill methods
 * before handing it to the chart. Chart scrolling reports back through onValueSelected, which
 * fills the date, value, standard-range and suggestion views. A PointEvent on the EventBus reloads
 * the current mode until onDestroyView unregisters and clears pending work.
 */
package com.obterel.yuerbao.tool.growth.fragment;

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

import com.obterel.yuerbao.dialog.YBDialog;
import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.growth.adapter.GrowthHistoryAdapter;
import com.obterel.yuerbao.tool.growth.event.PointEvent;
import com.obterel.yuerbao.tool.growth.model.Growth;
import com.obterel.yuerbao.tool.growth.model.GrowthHistory;
import com.obterel.yuerbao.tool.growth.model.GrowthMapEntry;
import com.obterel.yuerbao.tool.growth.model.GrowthSuggest;
import com.obterel.yuerbao.tool.growth.model.GrowthUserValue;
import com.obterel.yuerbao.tool.growth.model.GrowthUserValueShow;
import com.obterel.yuerbao.tool.growth.request.GrowthHistoryRequest;
import com.obterel.yuerbao.tool.growth.request.GrowthListRequest;
import com.obterel.yuerbao.tool.growth.request.GrowthSuggestRequest;
import com.obterel.yuerbao.tool.growth.widget.chart.AxisLabel;
import com.obterel.yuerbao.tool.growth.widget.chart.ChartData;
import com.obterel.yuerbao.tool.growth.widget.chart.DataPoint;
import com.obterel.yuerbao.tool.growth.widget.chart.LineChartView;
import com.obterel.yuerbao.tool.growth.widget.chart.ValueListener;
import com.obterel.yuerbao.utils.ViewHelper;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.EmptyView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class GrowthFragment extends BaseFragment implements ValueListener
{
	/**
	 * 0 selects the history list; 1 labels the chart in cm, and every other value in kg.
	 */
	private int mGrowthType = 0;
	private String mBabyId;
	/**
	 * The list or curve request, shared by both modes; requestHistory will not start a new one
	 * while this is active.
	 */
	private BaseApiRequest mRequest;
	private ResultCallback mRequestListener;
	/**
	 * Runs the delayed UI steps on the main thread; onDestroyView removes them all so none run
	 * against destroyed views.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private GrowthSuggestRequest mSuggestRequest;

	private Growth mGrowth;
	private ChartData mChartData;

	private RecyclerView mHistoryRecycler;
	private View mChartContainer;
	private View mArrowView;
	private TextView mDateView;
	private TextView mDataView;
	private TextView mStandardView;
	private View mSuggestView;
	private View mTodayView;
	private EmptyView mEmptyView;
	private LineChartView mChartView;

	private GrowthHistoryAdapter mAdapter;
	/**
	 * Page of the request in flight; the callbacks read this field, not their parameter, to tell
	 * first-page from load-more replies.
	 */
	private int mPage = 0;
	/**
	 * gmtRecord of the last history item loaded, sent as the cursor for the next page; 0 on a
	 * first-page request.
	 */
	private long mLastTime = 0;
	/**
	 * Becomes false once a page comes back empty, which stops the adapter asking for more.
	 */
	private boolean mHasMore = true;

	public static GrowthFragment newInstance(int type, String babyId)
	{
		GrowthFragment fragment = new GrowthFragment();
		Bundle args = new Bundle();
		args.putInt("growth_type", type);
		args.putString("baby_id", babyId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.tool_fragment_chart_growth, container, false);

		Bundle arguments = getArguments();
		// Assumes arguments were set, as newInstance does; a fragment built without them fails
		// here.
		mGrowthType = arguments.getInt("growth_type");
		mBabyId = arguments.getString("baby_id");

		// Only one container is bound and shown, so the other mode's view fields stay null and
		// must not be touched.
		if(mGrowthType == 0)
		{
			mHistoryRecycler = (RecyclerView) view.findViewById(R.id.rcy_growth_history);
			mHistoryRecycler.setVisibility(View.VISIBLE);
			mHistoryRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
			mAdapter = new GrowthHistoryAdapter(this, null);
			mHistoryRecycler.setAdapter(mAdapter);

			setupLoadMore();
		}
		else
		{
			mChartContainer = view.findViewById(R.id.ll_chart_container);
			mChartContainer.setVisibility(View.VISIBLE);
			mArrowView = view.findViewById(R.id.arrow);
			mDateView = (TextView) view.findViewById(R.id.growth_date);
			mDataView = (TextView) view.findViewById(R.id.growth_data);
			mStandardView = (TextView) view.findViewById(R.id.growth_standard);
			mSuggestView = view.findViewById(R.id.growth_suggest);
			mTodayView = view.findViewById(R.id.today_view);
			mChartView = (LineChartView) view.findViewById(R.id.chart);
		}
		mEmptyView = (EmptyView) view.findViewById(R.id.empty_view);

		// Must follow binding mEmptyView, since loadData shows its loading state.
		loadData();

		EventBus.getDefault().register(this);
		return view;
	}

	private void setupLoadMore()
	{
		mAdapter.setLoadMoreListener(new LoadMoreRecyclerAdapter.OnLoadMoreListener()
		{
			@Override
			public boolean hasMore()
			{
				return mHasMore;
			}

			@Override
			public void onLoadMore()
			{
				// Load-more always asks for the page after the one last requested.
				requestHistory(mPage + 1);
			}
		});
	}

	private void loadData()
	{
		mEmptyView.showLoading();
		if(mGrowthType == 0)
		{
			requestHistory(1);
		}
		else
		{
			requestGrowth();
		}
	}

	private void requestHistory(final int page)
	{
		// A load-more or refresh arriving while a request is still running is dropped, not queued.
		if(ViewHelper.isRequestActive(mRequest))
		{
			return;
		}

		// Set before sending so the callbacks below know which page the reply belongs to.
		mPage = page;

		// A first page resets the cursor to 0 and is sent with 2; later pages send 1 with the last
		// record time.
		if(page == 1)
		{
			mLastTime = 0;
			mRequest = new GrowthHistoryRequest(2, mLastTime, mBabyId);
		}
		else
		{
			mRequest = new GrowthHistoryRequest(1, mLastTime, mBabyId);
		}

		mRequestListener = new ResultCallback<GrowthHistory>()
		{

			@Override
			public void onFinish() {

			}

			@Override
			public void onError(Exception e)
			{
				// A failed first page replaces the screen with a retry that reruns loadData; a
				// failed later page only tells the adapter.
				if(mPage == 1)
				{
					mEmptyView.showError(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							loadData();
						}
					});
				}
				if(mPage != 1)
				{
					mAdapter.onLoadFailed();
				}
			}

			@Override
			public void onSuccess(GrowthHistory result)
			{
				// A non-success reply on page 1 is routed to onError; on a later page it adds
				// nothing but still reports load success, leaving mHasMore unchanged.
				if(result.isSuccess())
				{
					showHistory(result);
				}
				else if(mPage == 1)
				{
					onError(null);
				}
				if(mPage != 1)
				{
					mAdapter.onLoadSuccess();
				}
			}
		};
		mRequest.setCallback(mRequestListener);
		addRequest(mRequest);
	}

	private void showHistory(GrowthHistory data)
	{
		// A first page clears the old rows and puts the standard-data row first when one is sent.
		if(mPage == 1)
		{
			mEmptyView.setVisibility(View.GONE);
			mAdapter.clearItems();

			if(data.mStandardData != null)
			{
				mAdapter.addItem(data.mStandardData);
			}
		}

		// For example, a page whose last item has gmtRecord 1000 makes the next page request use
		// 1000 as its cursor.
		mHasMore = !CollectionUtils.isEmpty(data.mBabyGrowthHistoryList);
		if(mHasMore)
		{
			mAdapter.addItems(data.mBabyGrowthHistoryList);
			mLastTime = data.mBabyGrowthHistoryList.get(data.mBabyGrowthHistoryList.size() - 1).gmtRecord;
		}
	}

	private void requestGrowth()
	{
		mRequest = new GrowthListRequest(mGrowthType, mBabyId);

		mRequestListener = new ResultCallback<Growth>()
		{
			@Override
			public void onFinish()
			{

			}

			@Override
			public void onError(Exception e)
			{
				mEmptyView.showError(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						loadData();
					}
				});
			}

			@Override
			public void onSuccess(Growth result)
			{
				// A non-success reply shows the empty state prompting the user to record, not a
				// retry.
				if(result.isSuccess())
				{
					showGrowth(result);
				}
				else
				{
					mEmptyView.showEmptyWithStrings(
							R.drawable.img_publish,
							"宝宝长高高了吗？别偷懒，记得记录哦",
							null,
							null,
							null);
				}
			}
		};
		mRequest.setCallback(mRequestListener);
		addRequest(mRequest);
	}

	private void showGrowth(Growth growth)
	{
		// The reply can arrive after the fragment detaches, when there is nothing to draw into.
		if(getActivity() == null)
		{
			return;
		}

		mGrowth = growth;
		setupChart();
		// The empty view is hidden 200 ms later, after the chart has been given its data.
		mHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if(getActivity() != null)
				{
					mEmptyView.setVisibility(View.GONE);
				}
			}
		}, 200);
	}

	private void setupChart()
	{
		if(getActivity() == null)
			return;

		// A new ChartData is built on each load from mGrowth, which showGrowth sets first;
		// updateChartMargin runs after it exists because it writes the marker offset into it.
		mChartData = new ChartData();
		fillScopes();
		fillUserValues();
		fillAxisLabels();
		updateChartMargin();

		mChartView.reset();
		mChartView.setData(mChartData);
		mChartView.setOnChartScrollLinster(this);

		// 延迟一小会儿再滚动到今天
		mHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if(getActivity() != null)
				{
					mChartView.scrollToValue(mGrowth.today);
				}
			}
		}, 200);
	}

	private void updateChartMargin()
	{
		if(getActivity() == null)
			return;

		int screenWidth = AndroidUtils.getScreenWidth(getActivity());
		// 标尺的偏移量
		int offset = (screenWidth / 5) * 4;

		// 设置"箭头"位置
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mArrowView.getLayoutParams();
		// Centres the arrow on the offset; before the arrow is laid out its width is 0, so its
		// left edge sits at the offset instead.
		params.leftMargin = offset - mArrowView.getWidth()/2;
		mArrowView.setLayoutParams(params);

		// chart展示偏移量
		mChartData.setMarkerOffset(offset);
	}

	private void fillScopes()
	{
		ArrayList<DataPoint> uppers = new ArrayList<>();
		// Each band point is (day, value); scope_ups become the top series and scope_downs the
		// bottom one.
		for(GrowthUserValue value : mGrowth.scope_ups)
		{
			uppers.add(new DataPoint(value.day, value.value));
		}

		ArrayList<DataPoint> lowers = new ArrayList<>();
		for(GrowthUserValue value : mGrowth.scope_downs)
		{
			lowers.add(new DataPoint(value.day, value.value));
		}

		mChartData.setTopSeries(uppers);
		mChartData.setBottomSeries(lowers);
	}

	private void fillUserValues()
	{
		// The index that onValueSelected later receives is looked up in user_value_shows, not in
		// these points.
		List<DataPoint> points = new ArrayList<>(mGrowth.user_values.size());
		for(GrowthUserValue value : mGrowth.user_values)
		{
			points.add(new DataPoint(value.day, value.value));
		}

		mChartData.setLinePoints(points);
	}

	private void fillAxisLabels()
	{
		mChartData.setMinValue(mGrowth.y_min);
		mChartData.setMaxValue(mGrowth.y_max);

		mChartData.setValueStep(mGrowth.y_step);

		mChartData.setMaxX(mGrowth.x_max);
		mChartData.setMinX(mGrowth.x_min);
		mChartData.setXStep(mGrowth.x_step);

		if(mGrowthType == 1)
		{
			mChartData.setTitle("cm");
		}
		else
		{
			mChartData.setTitle("kg");
		}

		// x_maps serve twice: as axis labels here and to name an unrecorded day in
		// onValueSelected.
		List<AxisLabel> list = new ArrayList<>(mGrowth.x_maps.size());
		for(GrowthMapEntry entry : mGrowth.x_maps)
		{
			list.add(new AxisLabel(entry.day, entry.label));
		}
		mChartData.setLabels(list);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Only the suggestion request is cancelled here.
		if(mSuggestRequest != null && !mSuggestRequest.isFinished())
			mSuggestRequest.cancel();
		mHandler.removeCallbacksAndMessages(null);
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onValueSelected(float value, int index)
	{
		// 展示选中今天的时候隐藏回到今天按钮
		if(value == mGrowth.today)
		{
			mTodayView.setVisibility(View.INVISIBLE);
			mTodayView.setOnClickListener(null);
		}
		else
		{
			mTodayView.setVisibility(View.VISIBLE);
			mTodayView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mChartView.scrollToValue(mGrowth.today);
				}
			});
		}

		// 选择未记录时的展示
		if(index < 0)
		{
			// A negative index means no recorded value exists at the selected position.
			mSuggestView.setVisibility(View.GONE);

			// Finds the last x_maps entry with day ≤ value, scanning in list order and stopping at
			// the first larger day: with days 0, 30, 60 and value 45 it stops at 60 and takes 30;
			// with value 30 it keeps the 30 entry itself.
			GrowthMapEntry floorValue = null;
			for(int i = 0; i < mGrowth.x_maps.size(); i++)
			{
				GrowthMapEntry entry = mGrowth.x_maps.get(i);
				if(entry.day > value)
				{
					floorValue = i == 0 ? null : mGrowth.x_maps.get(i-1);
					break;
				}
				else if(entry.day == value)
				{
					floorValue = entry;
				}
			}
			// Covers a value past every label, when the loop never breaks; x_maps must be
			// non-empty for this lookup.
			if(floorValue == null && mGrowth.x_maps.get(mGrowth.x_maps.size() -1).day < value)
			{
				floorValue = mGrowth.x_maps.get(mGrowth.x_maps.size() - 1);
			}

			String date;
			if(floorValue == null)
			{
				// 最小值都大于当前日期
				date = (int) value + "天";
			}
			else
			{
				// The label's last character is dropped and the rest parsed as a month count. For
				// example, 14 months, floor day 420 and value 430 give year 1, month 2 and days
				// 10, printed with days+1 as 1年2个月11天; with 0 months and 5 days it prints 5天
				// without the +1, and 0 days prints no day part.
				int totalMonth = AndroidUtils.parseInt(
						floorValue.label.substring(0, floorValue.label.length()-1));
				int days = (int) (value - floorValue.day);
				int year = totalMonth/12;
				int month = totalMonth%12;
				date = (year > 0 ? (year + "年") : "")
						+ (month <= 0 ? "" : (month + "个月"))
						+ (days == 0 ? "" : ((month <= 0 && year <= 0 ? days: (days+1)) + "天"));
			}

			mDateView.setText(date);
			if(mGrowthType == 1)
			{
				mDataView.setText("身高: 今天还没记录哦～");
			}
			else
			{
				mDataView.setText("体重: 今天还没记录哦～");
			}

			// The selected value is truncated to a whole day before the band lookup.
			mStandardView.setText(buildStandardText((int) value));
		}
		else
		{
			GrowthUserValueShow showData = mGrowth.user_value_shows.get(index);

			mDateView.setText(showData.date);
			if(mGrowthType == 1)
			{
				mDataView.setText(showData.height);
				mStandardView.setText(showData.heightStandard);
			}
			else
			{
				mDataView.setText(showData.weight);
				mStandardView.setText(showData.weightStandard);
			}

			// The suggestion button shows only when suggest text is present; a tap fetches the
			// full text by suggestId.
			if(TextUtils.isEmpty(showData.suggest))
			{
				mSuggestView.setVisibility(View.GONE);
			}
			else
			{
				mSuggestView.setVisibility(View.VISIBLE);
				mSuggestView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						requestSuggest(showData.suggestId);
					}
				});
			}
		}
	}

	private void requestSuggest(int id)
	{
		// Keeps one suggestion request at a time; a new tap cancels an unfinished earlier one.
		if(mSuggestRequest != null && !mSuggestRequest.isFinished())
			mSuggestRequest.cancel();
		mSuggestRequest = new GrowthSuggestRequest(id);
		mSuggestRequest.setCallback(new ResultCallback<GrowthSuggest>()
		{
			@Override
			public void onFinish()
			{

			}

			@Override
			public void onError(Exception e)
			{

			}

			@Override
			public void onSuccess(GrowthSuggest result)
			{
				if(result.isSuccess())
				{
					if(getActivity() != null)
					{
						// Title and sub_title share the title on two lines; the title view is
						// looked up after show() and shrunk to 14 sp when found.
						TextView titleView = (TextView) new YBDialog.Builder(getActivity())
								.setIconRes(R.drawable.shequ_img_abnormal_bear)
								.setTitle((CharSequence) (result.title + "\n" + result.sub_title))
								.setTitleColorRes(R.color.color_ff4965)
								.setMessage(result.content)
								.show()
								.findViewById(R.id.title);
						if(titleView != null)
						{
							titleView.setTextSize(14);
						}
					}
				}
				else
				{
					// A failed suggestion shows the server's message as a toast instead of a
					// dialog.
					ToastUtils.showShortToast(result.mMessage);
				}
			}
		});
		addRequest(mSuggestRequest);
	}

	/**
	 * 构造标准身高/体重区间。
	 */
	private String buildStandardText(int value)
	{
		// Walks scope_ups from the end while day > value, ending on the earliest such entry: days
		// 0, 30, 60 and value 45 give the day-60 value; with no entry past value it falls back to
		// y_max.
		float upper = mGrowth.y_max;
		for(int i = mGrowth.scope_ups.size() -1; i >= 0; i--)
		{
			GrowthUserValue entry = mGrowth.scope_ups.get(i);
			if(entry.day > value)
			{
				upper = entry.value;
			}
			else
			{
				break;
			}
		}

		// Walks scope_downs forward while day < value, ending on the latest such entry: days 0,
		// 30, 60 and value 45 give the day-30 value, or y_min if none is earlier. An entry on
		// exactly that day is used by neither side.
		float lower = mGrowth.y_min;
		for(int i = 0; i < mGrowth.scope_downs.size(); i++)
		{
			GrowthUserValue entry = mGrowth.scope_downs.get(i);
			if(entry.day < value)
			{
				lower = entry.value;
			}
			else
			{
				break;
			}
		}

		if(mGrowthType == 1)
		{
			return "标准身高：" + lower + "cm~" + upper + "cm";
		}
		else
		{
			return "标准体重：" + lower + "kg~" + upper + "kg";
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(PointEvent event)
	{
		// Reloads without showing the loading state; in history mode the reload is skipped if a
		// request is still active.
		if(getActivity() != null)
		{
			if(mGrowthType == 0)
			{
				requestHistory(1);
			}
			else
			{
				requestGrowth();
			}
		}
	}
}
