/*
 * Shows a comment bar with two modes: like mode shows the like icon and hides send, and input mode
 * shows send, hides the icon and raises the soft keyboard. showCommentInput and hideCommentInput
 * switch between them and return true only when the mode really changed. Send checks the text,
 * passes it to the listener, then returns to like mode, clearing the box. The like icon forwards
 * taps to the same listener, and setLike only swaps the icon image, so the caller keeps the like
 * state.
 */
package com.obterel.yuerbao.tool.time.home.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterel.yuerbao.tool.ToolResources;
import com.valsaro.android.utils.ToastUtils;

public class CommentDetailView extends LinearLayout {

	private EditText editText; // 输入框
	private TextView sendButton; // 发送按钮
	private InputMethodManager inputMethodManager; // 调出软键盘
	private ImageView likeIcon;
	/**
	 * Used with no null check in both click handlers, so it must be set through
	 * setOnSendToServerListener before the user can tap send or like.
	 */
	private CommentSendListener sendListener;// 用户发送之后

	public CommentDetailView(Context context) {
		this(context, null);
	}

	public CommentDetailView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CommentDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	private void initView() {
		inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = LayoutInflater.from(getContext()).inflate(ToolResources.Layout.time_comment_detail_view, this);
		sendButton = (TextView) view.findViewById(ToolResources.Id.tv_tool_comment_view_send);
		editText = (EditText) view.findViewById(ToolResources.Id.et_tool_comment_edit);
		likeIcon = (ImageView) view.findViewById(ToolResources.Id.iv_is_liked);
		// The view starts in like mode; the visibility of these two views is the only mode state.
		likeIcon.setVisibility(VISIBLE);
		sendButton.setVisibility(GONE);

		sendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Covers both null and zero-length text.
				if (TextUtils.isEmpty(editText.getText())) {
					ToastUtils.showToast("内容不能为空");
					return;
				}
				// Counts Java string length (UTF-16 units), so 241 units is rejected and 240
				// passes.
				if (editText.getText().toString().length() > 240) {
					ToastUtils.showToast("内容不能超过240个字");
					return;
				}
				// The listener gets the text first, because hideCommentInput then empties the box.
				sendListener.onSendComment(editText.getText().toString());
				hideCommentInput();
			}
		});

		likeIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendListener.onLikeClicked();
			}
		});
	}

	/**
	 * Uses the like icon's visibility as the mode test: if it is not visible we are in input mode,
	 * so it switches back, resets the hint, clears the text, hides the keyboard and returns true;
	 * already in like mode it returns false.
	 */
	public boolean hideCommentInput() {
		boolean isKeyBoardHide = false;
		if (likeIcon.getVisibility() != View.VISIBLE) {
			likeIcon.setVisibility(VISIBLE);
			sendButton.setVisibility(GONE);
			// Resets the hint each time, replacing any hint given through setHint.
			editText.setHint("宝宝这么可爱说点什么吧");
			editText.setText("");
			inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			isKeyBoardHide = true;
		}
		return isKeyBoardHide;
	}

	/**
	 * Uses the send button's visibility as the mode test; only from like mode does it switch,
	 * clear the text, focus the box and force the keyboard up, returning true.
	 */
	public boolean showCommentInput() {
		boolean isKeyBoardShow = false;
		if (sendButton.getVisibility() != View.VISIBLE) {
			sendButton.setVisibility(VISIBLE);
			likeIcon.setVisibility(GONE);
			editText.getEditableText().clear();
			// Focus comes before showSoftInput, since the keyboard is shown for the focused
			// EditText.
			editText.requestFocus();
			inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
			isKeyBoardShow = true;
		}
		return isKeyBoardShow;
	}

	public void setHint(String hint) {
		editText.setHint(hint);
	}

	public void setOnSendToServerListener(CommentSendListener listener) {
		sendListener = listener;
	}

	/**
	 * true shows the liked image and false the not-liked image.
	 */
	public void setLike(boolean needLike) {
		if (needLike) {
			likeIcon.setImageResource(ToolResources.Drawable.ic_moment_yizan);
		} else {
			likeIcon.setImageResource(ToolResources.Drawable.ic_moment_dianzan);
		}
	}

	public interface CommentSendListener {
		void onSendComment(String text);

		void onLikeClicked();
	}
}
