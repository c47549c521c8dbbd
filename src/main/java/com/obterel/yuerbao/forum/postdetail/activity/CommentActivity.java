/*
 * Screen showing one comment and its replies, with a bottom input bar for replying and an
 * action-sheet menu for per-comment actions. readIntentExtras hands the comment id and floor to
 * CommentPresenter, which loads the comment and calls back onCommentLoaded. That callback replaces
 * the single-item ChildCommentAdapter contents and may reveal the "view original post" menu. Reply
 * submissions go through the presenter. Delete and mute go through CommentOperator and return via
 * onActivityResult with request codes 10 and 8. After a delete, onCommentDeleted broadcasts a
 * CommentActionEvent and refreshes.
 */
package com.obterel.yuerbao.forum.postdetail.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.minebex.android.hbrouter.HBRouter;
import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.forum.ForumIntentHelper;
import com.obterel.yuerbao.forum.ForumResources;
import com.obterel.yuerbao.forum.base.ForumListActivity;
import com.obterel.yuerbao.forum.base.ForumPageContract;
import com.obterel.yuerbao.forum.base.presenter.BasePresenter;
import com.obterel.yuerbao.forum.event.CommentActionEvent;
import com.obterel.yuerbao.forum.postdetail.adapter.ChildCommentAdapter;
import com.obterel.yuerbao.forum.postdetail.adapter.CommentListAdapter;
import com.obterel.yuerbao.forum.postdetail.helper.CommentOperator;
import com.obterel.yuerbao.forum.postdetail.model.CommentModel;
import com.obterel.yuerbao.forum.postdetail.model.PostModel;
import com.obterel.yuerbao.forum.postdetail.presenter.CommentPresenter;
import com.obterel.yuerbao.forum.ui.dialog.ActionSheetDialog;
import com.obterel.yuerbao.forum.views.ForumCommentView;
import com.valsaro.android.adapter.BaseRecyclerAdapter;
import com.valsaro.android.analyse.annotations.PageTag;
import com.valsaro.android.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

@Router(bundleName = "Forum", value = {"bb/forum/post_detail_comment_list"})
@PageTag(value = "帖子评论详情页")
public class CommentActivity extends ForumListActivity implements ForumPageContract.PageView<CommentModel>,
		CommentListAdapter.OnCommentClickListener, CommentOperator.Listener, CommentPresenter.Callback,
		ForumCommentView.OnSubmitListener {
	private ForumCommentView commentView;
	private PostModel post;
	private MenuItem viewPostMenuItem;
	private boolean showViewPostMenu = true; //是否显示查看原贴菜单

	private String floor;
	private CommentPresenter commentPresenter;
	private int postId;
	private ChildCommentAdapter commentAdapter;
	private CommentOperator commentOperator;
	private int commentId;
	private String floorText;
	private RecyclerView recyclerView;

	@Override
	protected BasePresenter createPresenter() {
		// Kept in a field because readIntentExtras, the submit path and the menu code call the
		// presenter directly.
		commentPresenter = new CommentPresenter(this);
		return commentPresenter;
	}

	@Override
	protected BaseRecyclerAdapter createAdapter() {
		// The base list gets an empty CommentListAdapter, while the comment shown on screen lives
		// in commentAdapter built in setupRecyclerView.
		return new CommentListAdapter(this, new ArrayList<>());
	}

	@Override
	protected int getLayoutId() {
		initToolbar();
		setCenterTitle("评论");
		return ForumResources.layout.forum_activity_child_comment;
	}

	@Override
	protected void initViews() {
		super.initViews();
		setupRecyclerView();
	}

	@Override
	protected void readIntentExtras() {
		Bundle extras = getIntent().getExtras();
		// Defaults when extras are missing: comment_id 0 and post_id -1. A missing or empty floor
		// becomes "-1" before it reaches the presenter.
		commentId = HBRouter.getInt(extras, "comment_id", 0);
		floor = getIntent().getStringExtra("floor");
		if (TextUtils.isEmpty(floor))
			floor = "-1";
		postId = HBRouter.getInt(extras, "post_id", -1);
		floorText = getIntent().getStringExtra("floor_text");
		// A caller-supplied floor text becomes the title and suppresses the view-original menu, so
		// onCreateOptionsMenu never adds it.
		if (!TextUtils.isEmpty(floorText)) {
			setCenterTitle(floorText);
			showViewPostMenu = false;
		} else {
			setCenterTitle("评论");
		}
		commentPresenter.setCommentInfo(commentId, floor);
		commentOperator = new CommentOperator(this);

	}

	private void setupRecyclerView() {
		// Inflated with no parent and then attached through addContentLayout, so layout params
		// come from that call.
		View view = LayoutInflater.from(this).inflate(ForumResources.layout.layout_activity_child_comment, null);
		recyclerView = (RecyclerView) view.findViewById(ForumResources.id.rv_comment);
		commentAdapter = new ChildCommentAdapter(this, new ArrayList<CommentModel>(), this);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(commentAdapter);
		// Looked up on the activity layout, not on the inflated view, because the input bar
		// belongs to forum_activity_child_comment.
		commentView = (ForumCommentView) findViewById(ForumResources.id.comment_view);
		addContentLayout(view);
	}

	private void updateViewPostMenu() {
		// showViewPostMenu is checked first, so viewPostMenuItem is only touched when
		// onCreateOptionsMenu created it.
		if(showViewPostMenu && post != null && !TextUtils.isEmpty(post.mPostId)){
			viewPostMenuItem.setVisible(true);
		}
	}

	@Override
	public void onCommentLoaded(CommentModel model, PostModel loadedPost) {
		// Floor info from the server overrides whatever title came in the intent.
		if(!TextUtils.isEmpty(model.mFloorInfo)){
			floorText = model.mFloorInfo;
			setCenterTitle(floorText);
		}
		// The adapter holds exactly one item, the loaded comment, and each load replaces it.
		commentAdapter.getData().clear();
		commentAdapter.getData().add(model);
		commentAdapter.notifyDataChanged();
		post = loadedPost;
		updateViewPostMenu();
	}

	@Override
	public void onLoadingChanged(boolean isLoading) {

	}

	@Override
	public void onListEnd() {
	}

	@Override
	public void onSubmitComment(int commentId , int type, String content, List<String> images) {
		// Only a default branch exists, so every type takes the same submit path.
		switch (type){

			default:
				trackEvent("帖子评论详情页_回复工具栏_发布");
				if (ForumIntentHelper.ensureLoggedIn(this)) {
					// Rejects null, empty and whitespace-only text; for example "   " trims to ""
					// and shows the toast. The isEmpty check runs first, so trim is never called
					// on null.
					if(!TextUtils.isEmpty(content) && !TextUtils.isEmpty(content.trim())){
						commentPresenter.submitReply(commentId, postId, content, images);
						// After submitting, the input view is reset with mode 0; reply actions
						// open it with mode 2.
						commentView.setupView(0);
					}
					else{
						ToastUtils.showToast("还没有输入内容哦");
					}
				}
				break;
		}
	}


	@Override
	public void onCommentItemClick(int position, CommentModel model, View v) {
		if (v.getId() == ForumResources.id.ll_comment) {
			// With floorText "3楼" and nick "X", the hint is "回复 3楼 X:"; without floor text it is
			// "回复 X:".
			commentView.setHint("回复 " + (TextUtils.isEmpty(floorText) ? "" : floorText + " ") + model.mNick + ":");
			commentView.setComment(model);
			commentView.setupView(2);
			trackEvent("帖子评论详情页_评论_回复");

		}
	}

	@Override
	public void onBackPressed() {
		// The keyboard is hidden before leaving, using the input view's window token.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(commentView.getWindowToken(), 0);
		super.onBackPressed();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if(showViewPostMenu){
			// Item id 1 is the id that onOptionsItemSelected matches. The item starts hidden until
			// updateViewPostMenu sees a loaded post with an id.
			viewPostMenuItem = menu.add(Menu.NONE, 1, 0, "查看原帖");
			// 查看原帖
			viewPostMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			viewPostMenuItem.setVisible(false);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled = true;
		switch (item.getItemId()) {
		case 1://查看原帖
			if(post != null && !TextUtils.isEmpty(post.mPostId)) ForumIntentHelper.openPostDetail(this, post.mType, post.mPostId);
			// The screen finishes whether or not the post could be opened.
			finish();
			break;
		case android.R.id.home://返回
			onBackPressed();
			break;
		default:
			isHandled = super.onOptionsItemSelected(item);
			break;
		}
		return isHandled;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 8 and 10 are the request codes that showCommentMenu passes to mute and delete.
		if(resultCode == RESULT_OK){
			switch (requestCode)
			{
			case 8:
				commentOperator.onMuteResult(data);
				break;
			case 10:
				commentOperator.onDeleteResult(data);
				break;

			default:
				break;
			}
		}
	}
	@Override
	public void onReplyTo(CommentModel model) {
		commentView.setHint("回复 " + model.mNick + ":");
		commentView.setComment(model);
		commentView.setupView(2);
	}
	@Override
	public void onMoreClick(CommentModel model) {
		showCommentMenu(model);
	}

	public void showCommentMenu(final CommentModel comment) {
		// When the comment has a user, the presenter's base item list is narrowed according to
		// that user's current mute state.
		List<ActionSheetDialog.Item> list = commentPresenter.getMenuItems();
		if(comment.mUser != null){
			String uid = String.valueOf(comment.mUid);
			boolean isMute = comment.mUser.isMute();
			// a locally changed mute state overrides the one from the server
			if(commentOperator.muteStates.containsKey(uid)) isMute = commentOperator.muteStates.get(uid);
			list = commentOperator.filterMenuItems(list, isMute);
		}
		// With no menu items left, no dialog is shown.
		if (!list.isEmpty()){
			ActionSheetDialog aler = new ActionSheetDialog(this, list, new ActionSheetDialog.OnItemClickListener() {
					@Override
					public void onItemClick(ActionSheetDialog.Item view, int position) {
						switch (view.tag){
							case "can_delete":
								commentOperator.delete(comment, 10);
								break;
							case "can_reply":
								// The reply is posted to a Handler, so it runs on a later pass of
								// the message loop instead of inside the dialog's click callback.
								new Handler().post(new Runnable() {
									@Override
									public void run() {
										commentOperator.reply(commentView, comment);
									}
								});
								break;

							case "can_copy":
								commentOperator.copy(comment);
								break;
							case "can_mute":
								commentOperator.mute(comment, 8);
								break;
							case "can_report":
								commentOperator.report(comment);
								break;
							case "can_unmute":
								commentOperator.unmute(comment);
								break;
							default:
								break;
						}
					}
				});
			aler.show();
		}

	}

	@Override
	public void onCommentDeleted(int commentId) {
		// Other screens learn of the deletion through the event bus, then this screen reloads its
		// own data.
		EventBus.getDefault().post(new CommentActionEvent(false, 0, commentId));//评论被删除
		commentPresenter.refresh();
	}
}
