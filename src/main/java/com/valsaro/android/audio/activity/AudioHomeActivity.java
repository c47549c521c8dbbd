/*
 * Shows album tags as swipeable tabs, with a mini player bar and a toolbar button that opens the
 * recent-play list. onCreate shows a loading state and requests the tags. A non-empty reply builds
 * the pager adapter and binds the tab strip. An empty reply shows empty text, and an error shows a
 * retry action that repeats the request. While the activity lives, an AgeSelectedEvent switches to
 * the tab whose id matches the event. The bottom view receives the media controller only after the
 * base class reports it connected.
 */
package com.valsaro.android.audio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.minebex.android.hbrouter.annotations.Router;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.audio.R;
import com.valsaro.android.audio.adapter.AlbumTabAdapter;
import com.valsaro.android.audio.model.AlbumTag;
import com.valsaro.android.audio.model.AlbumTags;
import com.valsaro.android.audio.event.AgeSelectedEvent;
import com.valsaro.android.audio.request.AlbumTagsRequest;
import com.valsaro.android.audio.widget.AudioBottomView;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.player.PlayerBaseActivity;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.widget.EmptyView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@AnalysePage(pageName = "宝宝播放厅")
@Router(value = "bb/forum/audio_home", bundleName = "Tool_Audio")
public class AudioHomeActivity extends PlayerBaseActivity {

	private ViewPager viewPager;
	private SmartTabLayout tabLayout;
	private AlbumTabAdapter albumTagsAdapter;
	private EmptyView emptyView;
	private AudioBottomView audioBottomView;
	private AlbumTagsRequest albumTagsRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_activity_album_home);
		addRecentPlayButton();
		setCenterTitle("宝宝播放厅");

		viewPager = (ViewPager) findViewById(R.id.view_pager_album);
		tabLayout = (SmartTabLayout) findViewById(R.id.album_tab);
		emptyView = (EmptyView) findViewById(R.id.empty_view);
		emptyView.showLoading();

		audioBottomView = (AudioBottomView) findViewById(R.id.audio_bottom_view);

		loadAlbumTags();

		// Registration lasts for the activity's lifetime and is paired with the unregister in
		// onDestroy.
		EventBus.getDefault().register(this);
	}

	private void addRecentPlayButton() {
		// mToolBar comes from the base activity; when it is null, no recent-play button is added.
		if (mToolBar != null) {
			TextView textView = new TextView(mContext);
			textView.setText("最近播放");
			textView.setTextSize(10f);
			textView.setTextColor(ContextCompat.getColor(mContext, R.color.text_main_33));
			textView.setCompoundDrawablePadding(AndroidUtils.dp2px(2.0f));
			textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.social_ic_nav_time, 0, 0);
			Toolbar.LayoutParams layoutParams =
					new Toolbar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Pins the label to the right end of the toolbar, vertically centred, 12dp from the
			// edge, with its icon drawn above the text.
			layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
			layoutParams.rightMargin = AndroidUtils.dp2px(12.0f);
			mToolBar.addView(textView, layoutParams);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					analyse("儿歌_最近播放");
					startActivity(new Intent(mContext, RecentPlayListActivity.class));
				}
			});
		}
	}

	/**
	 * 加载专辑标签
	 */
	private void loadAlbumTags() {
		albumTagsRequest = new AlbumTagsRequest();
		albumTagsRequest.setRequestListener(new ResultCallback<AlbumTags>() {
			@Override
			public void onSuccess(AlbumTags tags) {
				// A null tag list and an empty one both lead to the empty state.
				if (tags.tags != null && !tags.tags.isEmpty()) {
					albumTagsAdapter = new AlbumTabAdapter(getSupportFragmentManager(), tags.tags);
					viewPager.setAdapter(albumTagsAdapter);
					// The tab strip is bound after the adapter is set, so it builds one tab per
					// tag page.
					tabLayout.setViewPager(viewPager);
					emptyView.setVisibility(View.GONE);
				} else {
					emptyView.setVisibility(View.VISIBLE);
					emptyView.showEmptyText(R.string.load_empty, -1);
				}
			}

			@Override
			public void onError(Exception e) {
				emptyView.showError(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// A retry builds a new AlbumTagsRequest, replacing the field, and puts the
						// loading state back while it runs.
						loadAlbumTags();
						emptyView.showLoading();
					}
				});
			}

			@Override
			public void onFinish() {

			}
		});
		addRequestToQueue(albumTagsRequest);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		audioBottomView.release();
	}

	@Override
	public void onMediaControllerConnected() {
		super.onMediaControllerConnected();
		// Until this runs, the bottom view has no controller to show or drive playback.
		audioBottomView.setMediaController(getMediaControllerCompat());
	}

	/**
	 * 切换到事件指定的标签页
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(AgeSelectedEvent ageSelectedEvent) {
		// Linear search that compares each tag's mId with the event's age using ==, so the first
		// match wins. With tag ids [3, 5, 7] and age 5, page 1 is selected. If nothing matches,
		// the current page is left unchanged.
		List<AlbumTag> tags = albumTagsAdapter.getTags();
		for (int i = 0; i < tags.size(); i++) {
			if (tags.get(i).mId == ageSelectedEvent.age) {
				viewPager.setCurrentItem(i);
				break;
			}
		}
	}

}
