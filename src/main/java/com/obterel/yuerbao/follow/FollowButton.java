/*
 * Shows a framed label that follows or unfollows the user set by setUserId, on behalf of the
 * logged-in account. setFollowState picks the text, colour, icon and background for a state, and
 * hides the view for STATE_HOST. A click sends a FollowRequest whose type comes from the current
 * state. The shared callback then applies the returned state and posts a FollowEvent on the
 * default EventBus so other views can update. userId starts at 0 and is sent as the followed uid,
 * so setUserId should be called before any click.
 */
package com.obterel.yuerbao.follow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obterel.yuerbao.account.AccountManager;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.yuerbaobase.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 关注按钮
 */
public class FollowButton extends FrameLayout {

    /**
     * State codes shared with FollowResult.followState and FollowEvent.followType. Every state
     * except STATE_STRANGER is drawn as followed, and only STATE_HOST hides the view.
     */
    public static final int STATE_STRANGER = 1;
    public static final int STATE_FOLLOWING = 2;
    public static final int STATE_HOST = 0;
    public static final int STATE_BOTH = 3;

    private TextView textView;
    /**
     * Last request sent. isRequesting checks it so a second click is ignored until that request
     * finishes.
     */
    private FollowRequest request;

    private int followState = STATE_STRANGER;
    private int userId;
    /**
     * Tracks window attachment so that failure toasts appear only while the button is on screen.
     */
    private boolean attached;

    /**
     * Shared by every request this button sends. A successful result updates the look and
     * broadcasts the new state, while a failed one only shows its message. onFinish and onError do
     * nothing, so network errors leave the state unchanged.
     */
    private ResultCallback<FollowResult> callback = new ResultCallback<FollowResult>() {

        @Override
        public void onFinish() {

        }

        @Override
        public void onSuccess(FollowResult result) {
            if (result.isSuccess()) {
                setFollowState(result.followState);
                EventBus.getDefault().post(new FollowEvent(userId, result.followState));
            } else if (attached) {
                ToastUtils.showShortToast(result.mMessage);
            }
        }

        @Override
        public void onError(Exception e) {

        }
    };

    public FollowButton(Context context) {
        this(context, null);
    }

    public FollowButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FollowButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Builds the single centred child label and draws the stranger state first, so the button is
     * never shown blank.
     */
    private void init(Context context) {
        textView = new TextView(context);
        textView.setTextSize(13);
        textView.setCompoundDrawablePadding(ScreenUtils.dpToPx(3));
        setFollowState(STATE_STRANGER);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        addView(textView, lp);

        // Passing null still installs the follow logic through the override below, so the view is
        // clickable with no outside listener.
        setOnClickListener(null);
    }

    /**
     * An outside listener is wrapped, not replaced. It runs first, then the follow toggle runs, so
     * setting a listener cannot switch the toggle off.
     */
    @Override
    public void setOnClickListener(final View.OnClickListener listener) {
        super.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }

            // Ignores clicks while a request is in flight, and when the target is the logged-in
            // account itself.
            if (isRequesting() || userId == AccountManager.getInstance().getUserInfo().mUId) {
                return;
            }
            // Unfollowing asks for confirmation first, and the request is sent only from the
            // dialog's positive button.
            if (followState == STATE_FOLLOWING || followState == STATE_BOTH) {
                new MaterialDialog.Builder(getContext())
                        .content(R.string.unfollow_hint)
                        .positiveText(android.R.string.ok)
                        .negativeText(android.R.string.cancel)
                        .onPositive((dialog, which) -> sendFollowRequest())
                        .build()
                        .show();
                return;
            }
            sendFollowRequest();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    /**
     * Visuals are applied before the state is stored. Example: STATE_BOTH shows both_followed in
     * grey with no icon, and STATE_FOLLOWING shows followed the same way.
     */
    public void setFollowState(int followState) {
        setVisibility(followState == STATE_HOST ? View.GONE : View.VISIBLE);
        if (followState == STATE_STRANGER) {
            textView.setText(R.string.follow);
            textView.setTextColor(getResources().getColor(R.color.color_ff4965));
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.social_ic_funline_follow, 0, 0, 0);
            setBackgroundResource(R.drawable.shape_stroke_ff4965_r17);
        } else {
            textView.setText(followState == STATE_BOTH ? R.string.both_followed : R.string.followed);
            textView.setTextColor(getResources().getColor(R.color.color_8f8f8f));
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            setBackgroundResource(R.drawable.shape_stroke_999_r17);
        }
        this.followState = followState;
    }

    public int getFollowState() {
        return followState;
    }

    public void setUserId(int userId) {
        this.userId = userId;
        // Hides the button when the id is the logged-in account's own. This overrides the
        // visibility chosen by setFollowState, and a later non-host setFollowState makes it
        // visible again.
        setVisibility(userId == AccountManager.getInstance().getUserInfo().mUId ? View.GONE : View.VISIBLE);
    }

    /**
     * True from sendFollowRequest until the request reports that it has finished.
     */
    private boolean isRequesting() {
        return request != null && !request.isFinished();
    }

    private void sendFollowRequest() {
        request = new FollowRequest();
        request.setFollowedUid(userId);
        // Only STATE_STRANGER sends a follow; every other state, including STATE_HOST, sends an
        // unfollow.
        request.setFollowType(followState == STATE_STRANGER ? FollowRequest.TYPE_FOLLOW : FollowRequest.TYPE_UNFOLLOW);
        request.setCallback(callback).enqueue();
    }
}
