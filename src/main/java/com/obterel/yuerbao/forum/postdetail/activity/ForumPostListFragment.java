/*
 * Shows a group's posts in a RecyclerView inside a pull-to-refresh wrapper and serves as the
 * PostListView of a PostListPresenter. b reads group_id, tab_type and post_id from the arguments
 * and creates the presenter, and d starts the first load with them. Refresh, the adapter's
 * load-more hook and the error view's retry click all call back into the presenter. The presenter
 * answers through the PostListView methods, which replace or append the adapter's list and move
 * the EmptyView between loading, empty, error and hidden. An EventBus registration made in a and
 * dropped in h lets a GroupChangeEvent restart loading for another group.
 */
package com.obterel.yuerbao.forum.postdetail.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obterel.yuerbao.forum.ForumResource;
import com.obterel.yuerbao.forum.base.ForumItemDecoration;
import com.obterel.yuerbao.forum.postdetail.adapter.PostListAdapter;
import com.obterel.yuerbao.forum.postdetail.presenter.PostListPresenter;
import com.obterel.yuerbao.forum.postdetail.model.GroupModel;
import com.obterel.yuerbao.forum.postdetail.model.PostModel;
import com.obterel.yuerbao.forum.views.BackToTopButton;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.valsaro.android.analyse.annotation.AnalysePage;
import com.valsaro.android.analyse.superclass.AnalyseFragment;
import com.valsaro.android.adapter.ListAdapter2;
import com.valsaro.android.nuwa.Hack;
import com.valsaro.android.views.EmptyView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@AnalysePage
public class ForumPostListFragment extends AnalyseFragment implements PostListPresenter.PostListView {

	protected PullToRefreshRecyclerView refreshView;
	protected RecyclerView recyclerView;
	protected PostListAdapter adapter;
	protected EmptyView emptyView;
	protected BackToTopButton backToTopButton;
	/**
	 * Assigned in b only when the object returned by l() implements GroupListener; showGroup
	 * forwards group details to it.
	 */
	private GroupListener groupListener;
	//paramaters
	private String groupId;
	private String postId;
	private int tabType;
	/**
	 * Replaced outright on a GroupChangeEvent, so paging state such as hasMore belongs to
	 * whichever instance is current.
	 */
	private PostListPresenter presenter;

	public ForumPostListFragment() {
		if (Boolean.FALSE) {
			System.out.println(Hack.class);
		}
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(ForumResource.ForumLayout.forum_recycler_page, null);
		refreshView = (PullToRefreshRecyclerView)contentView.findViewById(ForumResource.ForumId.auto_load);
		// With the mode DISABLED the pull gesture is off, so unless the mode is changed,
		// refreshPosts is reached only through the retry click.
		refreshView.setMode(PullToRefreshBase.Mode.DISABLED);
		emptyView = (EmptyView)contentView.findViewById(ForumResource.ForumId.ev_empty);
		// Stays in the loading state until a PostListView callback hides it or switches it to the
		// empty or error state.
		emptyView.showLoading();
		recyclerView = refreshView.getRefreshableView();
		backToTopButton=(BackToTopButton)contentView.findViewById(ForumResource.ForumId.back_top);
		final LinearLayoutManager layoutManager = new LinearLayoutManager(l());
		recyclerView.setLayoutManager(layoutManager);
		// Starts with an empty list that showRefreshedPosts and showMorePosts fill in place.
		// groupId is read here, so the adapter gets the argument value only if b has already run.
		adapter = new PostListAdapter(l(),new ArrayList<PostModel>(),groupId);
		recyclerView.addItemDecoration(new ForumItemDecoration());
		adapter.attachRecyclerView(recyclerView);
		recyclerView.setAdapter(adapter);
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
			{
				if (Boolean.FALSE) {
					System.out.println(Hack.class);
				}
			}

			@Override
			public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
				refreshPosts();
			}
		});
		adapter.setLoadMoreListener(new ListAdapter2.LoadMoreListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(Hack.class);
				}
			}

			@Override
			public void onLoadMore() {
				//load next page
				loadNextPage();
			}

			@Override
			public boolean hasMore() {
				// Reads the presenter field on every call rather than keeping one instance, so
				// after a group change the new presenter's flag decides whether another page is
				// requested.
				boolean hasMore = presenter.hasMore;
				return hasMore;
			}
		});
		// Paired with the unregister in h, so each created view holds a single EventBus
		// registration.
		EventBus.getDefault().register(this);
		return contentView;
	}
	
	@Override
	public void b(Bundle savedInstanceState) {
		super.b(savedInstanceState);
		if (l() instanceof GroupListener) {
			this.groupListener=(GroupListener)l();
		}
		presenter = new PostListPresenter(this);
		groupId = j().getString("group_id");
		// tab_type falls back to 1 when the key is missing.
		tabType=j().getInt("tab_type", 1);
		postId=j().getString("post_id");
	}
	
	@Override
	public void d(Bundle savedInstanceState) {
		super.d(savedInstanceState);
		// Needs the presenter and arguments set in b. post_id counts only until a group change,
		// which clears it.
		presenter.load(groupId,tabType,postId);
	}

	private void refreshPosts(){
		presenter.refresh();
	}

	private void loadNextPage() {
		presenter.loadMore();
	}

	@Override
	public void showRefreshedPosts(List<PostModel> posts) {
		// Clears and refills the adapter's own list rather than swapping in a new one, so the
		// adapter stays bound to the same list object.
		adapter.getData().clear();
		adapter.getData().addAll(posts);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void showMorePosts(List<PostModel> posts) {
		adapter.getData().addAll(posts);
		adapter.notifyDataSetChanged();
		// Ends the adapter's load-more state so it can request the next page.
		adapter.stopLoadMore();
	}

	@Override
	public void showGroup(GroupModel groupModel) {
		groupListener.onGroupLoaded(groupModel);
	}

	@Override
	public void showEmptyMessage() {
		emptyView.showEmpty("\u53d1\u73b0\u65b0\u5927\u9646\u4e86,\u8d76\u7d27\u53d1\u5e16\u5360\u9886\u8fd9\u91cc",-1,null);
	}

	@Override
	public void showEmptyRetry() {
		// Retry puts the view back into loading and asks the presenter to refresh. The
		// NBSEventTraceEngine enter and exit calls wrap the handler for click tracing.
		emptyView.showError(new View.OnClickListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(Hack.class);
				}
			}

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				emptyView.showLoading();
				refreshPosts();
				NBSEventTraceEngine.onClickEventExit();
			}
		});

	}

	@Override
	public void hideEmptyView() {
		// Hides the whole EmptyView so the list beneath it shows.
		emptyView.setVisibility(View.GONE);
	}

	@Override
	public void finishLoadMore() {
		adapter.stopLoadMore();
	}

	@Override
	public void h() {
		// Balances the register call in a.
		EventBus.getDefault().unregister(this);
		super.h();
	}

	/**
	 * Delivered on the main thread because it touches the presenter and, through its callbacks,
	 * the views. A fresh presenter drops the old group's paging state, and postId is cleared so
	 * the new load is not tied to the previous post.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ForumPostListActivity.GroupChangeEvent groupChangeEvent) {
		groupId = groupChangeEvent.groupId;
		postId = null;
		presenter = new PostListPresenter(this);
		presenter.load(groupId, tabType, postId);
	}

	/**
	 * Implemented by a host that wants the group details loaded with the posts.
	 */
	public interface GroupListener{
		void onGroupLoaded(GroupModel groupModel);
	}
}
