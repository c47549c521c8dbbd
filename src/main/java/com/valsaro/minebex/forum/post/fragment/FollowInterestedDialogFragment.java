/*
 * Dialog that shows recommended users in a three-column grid and follows the chosen ones in a
 * single request. The list starts from the followers argument set by newInstance, or is fetched
 * when that argument is empty. The change button fetches a new list into the same followers field.
 * The follow button sends the uids of followers whose enabled flag is set. A host activity
 * implementing OnFollowActionListener is told when following starts, finishes and succeeds, and
 * skip just closes the dialog.
 */
package com.valsaro.minebex.forum.post.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.obterel.yuerbao.follow.FollowEvent;
import com.obterel.yuerbao.follow.FollowRequest;
import com.obterel.yuerbao.follow.FollowResult;
import com.valsaro.android.analyse.AnalyseManager;
import com.valsaro.android.base.fragment.BaseDialogFragment;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.follow.adapter.RecommendFollowingAdapter;
import com.valsaro.minebex.forum.follow.model.FollowRecommendListResult;
import com.valsaro.minebex.forum.follow.model.Follower;
import com.valsaro.minebex.forum.follow.request.RecommendListRequest;
import com.valsaro.minebex.forum.post.widget.GridSpacingDecoration;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐关注感兴趣的人
 */
public class FollowInterestedDialogFragment extends BaseDialogFragment implements View.OnClickListener {

  private OnFollowActionListener listener;
  private List<Follower> followers;

  private TextView tvChange;
  private TextView tvFollow;
  private TextView tvSkip;
  private RecyclerView personList;

  private RecommendFollowingAdapter followAdapter;

  /**
   * Use this factory rather than the constructor, because onCreate reads the followers argument
   * from the bundle it sets.
   */
  public static FollowInterestedDialogFragment newInstance(ArrayList<Follower> followers) {
    Bundle args = new Bundle();
    args.putParcelableArrayList("followers", followers);
    FollowInterestedDialogFragment fragment = new FollowInterestedDialogFragment();
    fragment.setStyle(STYLE_NO_TITLE, R.style.AppTheme_NoActionBar_Dialog);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The listener is taken only from a host activity that implements the interface. Otherwise
    // every listener callback is skipped.
    if (getActivity() != null && getActivity() instanceof OnFollowActionListener) {
      listener = (OnFollowActionListener) getActivity();
    }
    followers = getArguments().getParcelableArrayList("followers");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

    View view = inflater.inflate(R.layout.forum_diaglog_follow_interested, container, false);
    tvChange = (TextView) view.findViewById(R.id.tv_change);
    tvFollow = (TextView) view.findViewById(R.id.tv_follow);
    tvSkip = (TextView) view.findViewById(R.id.tv_skip);
    personList = (RecyclerView) view.findViewById(R.id.rv_person);
    initViews();
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Tapping outside the dialog does not close it.
    getDialog().setCanceledOnTouchOutside(false);
  }

  private void initViews() {
    personList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
    personList.addItemDecoration(new GridSpacingDecoration(AndroidUtils.dp2px(16.0F), AndroidUtils.dp2px(32.0F)));
    followAdapter = new RecommendFollowingAdapter(getActivity(), 1);
    personList.setAdapter(followAdapter);

    // Recommendations are requested only when no followers came with the arguments.
    if (!CollectionUtils.isEmpty(followers)) {
      followAdapter.addItems(followers);
    } else {
      loadRecommendations();
    }

    tvChange.setOnClickListener(this);
    tvFollow.setOnClickListener(this);
    tvSkip.setOnClickListener(this);
  }

  @Override
  public void onClick(View view) {
    int id = view.getId();
    if (id == R.id.tv_change) {
      loadRecommendations();
    } else if (id == R.id.tv_follow) {
      followSelected();

      //埋点
      AnalyseManager.getInstance().onEventWithPage(null, "达人推荐_一键关注", null);

    } else if (id == R.id.tv_skip) {
      dismiss();

      //埋点
      AnalyseManager.getInstance().onEventWithPage(null, "达人推荐_跳过", null);

    }
  }

  private void loadRecommendations() {
    RecommendListRequest request = new RecommendListRequest(1);
    request.setCallback(new ResultCallback<FollowRecommendListResult>() {
      @Override
      public void onFinish() {

      }

      @Override
      public void onSuccess(FollowRecommendListResult result) {
        // Drops results that arrive after the host activity is gone.
        if (AndroidUtils.isActivityDestroyed(getActivity())) {
          return;
        }
        if (result.isSuccess()) {
          List<Follower> results = result.getFollowers();
          // An empty successful result keeps the current list. Otherwise the followers list is
          // refilled in place and the adapter is cleared and reloaded from it.
          if (!CollectionUtils.isEmpty(results)) {
            if (followers == null) {
              followers = new ArrayList<>();
            }
            followers.clear();
            followers.addAll(results);
            followAdapter.clearItems();
            followAdapter.addItems(followers);
          }
        } else {
          // A failed response shows the server message and closes the dialog.
          ToastUtils.showShortToast(result.mMessage);
          dismiss();
        }
      }

      @Override
      public void onError(Exception e) {
        // With people shown (a failed "change"), the dialog stays so they can still be followed.
        if (AndroidUtils.isActivityDestroyed(getActivity()) || !CollectionUtils.isEmpty(followers)) {
          return;
        }
        dismiss();
      }
    });
    addRequest(request);
  }

  /**
   * follow the selected users
   */
  private void followSelected() {
    if (CollectionUtils.isEmpty(followers)) {
      return;
    }

    // Only non-null followers with the enabled flag set are collected. An empty selection shows a
    // hint and sends nothing.
    final List<Integer> followIds = new ArrayList<>();
    for (Follower follower : followers) {
      if (follower != null && follower.enabled) {
        followIds.add(follower.uid);
      }
    }

    if (CollectionUtils.isEmpty(followIds)) {
      ToastUtils.showToastById(R.string.at_least_one);
      return;
    }

    // Paired with onFollowFinish in onFinish, the completion callback.
    if (getActivity() != null && listener != null) {
      listener.onFollowStart();
    }

    FollowRequest request = new FollowRequest();
    request.setFollowType(0);
    request.setFollowedUids(followIds);
    request.setCallback(new ResultCallback<FollowResult>() {
      @Override
      public void onFinish() {
        if (getActivity() != null && listener != null) {
          listener.onFollowFinish();
        }
      }

      @Override
      public void onSuccess(FollowResult result) {
        // notify follow state updated
        EventBus.getDefault().post(new FollowEvent(followIds, result.followState));
        // The event is posted before this check, so other screens get the new follow state even if
        // this activity is already gone.
        if (AndroidUtils.isActivityDestroyed(getActivity())) {
          return;
        }
        if (result.isSuccess()) {
          // Success closes the dialog and then tells the listener. A failed result only shows the
          // message, so the dialog stays open for another try.
          dismiss();
          if (getActivity() != null && listener != null) {
            listener.onFollowSuccess();
          }
        } else {
          ToastUtils.showShortToast(result.mMessage);
        }
      }

      @Override
      public void onError(Exception e) {
      }
    });
    addRequest(request);
  }

  /**
   * Implemented by the host activity. onFollowStart runs before the request, onFollowFinish runs
   * when it completes, and onFollowSuccess runs only for a successful result.
   */
  public interface OnFollowActionListener {
    void onFollowStart();

    void onFollowSuccess();

    void onFollowFinish();
  }
}
