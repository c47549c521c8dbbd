/*
 * Runs an album-creation screen whose percentage comes from a timer, not from any request. Handler
 * messages raise a counter every 50 ms and redraw the percent text and progress view until the
 * counter passes 100. The screen then shows the browse button and animation, retitles the
 * activity, and sends a creation request for the current baby. The browse button puts the album
 * home fragment into the home container. onCreateView starts the tick chain and onDestroyView
 * removes any pending tick.
 */
package com.obterel.yuerbao.time.album.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.time.album.model.TimeAlbumHomeResult;
import com.obterel.yuerbao.time.album.request.TimeAlbumCreateRequest;
import com.obterel.yuerbao.time.album.widget.AlbumCreateProgressView;
import com.obterel.yuerbao.tool.R;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.net.ResultCallback;

@AnalysePage(pageName = "生成相册")
public class TimeAlbumCreateFragment extends BaseFragment {

    /**
     * This is the message code for progress ticks, and onDestroyView removes only messages
     * carrying it.
     */
    private final int progressMessageWhat = 1;
    /**
     * The counter needs 101 ticks to go from 0 past 100, so at 50 ms each the run takes about 5
     * seconds.
     */
    private final long delayMillis = 50;
    /**
     * The counter starts at 0, and each tick adds 1 to it.
     */
    private int progress;
    private TextView progressText;
    private TextView progressStateText;
    private TextView browserButton;
    private LottieAnimationView animationView;
    private AlbumCreateProgressView progressView;

    /**
     * Stores the photo and video counts for the summary labels, plus an analyse_target string that
     * this class never reads.
     */
    public static Fragment newInstance(int photoCount, int videoCount) {
        Fragment fragment = new TimeAlbumCreateFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("photo_count", photoCount);
        arguments.putInt("video_count", videoCount);
        arguments.putString("analyse_target", "yb/time/album_home");
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.time_fragment_create_album, container, false);
        ((BaseActivity) getActivity()).setCenterTitle(R.string.time_creating_album);
        setHasOptionsMenu(false);
        // Binding must come before updateProgress, because that method writes into the bound views
        // and queues the first tick.
        bindViews(view);
        updateProgress();
        return view;
    }

    private void bindViews(View view) {
        progressView = (AlbumCreateProgressView) view.findViewById(R.id.rpb_create_album);
        progressText = (TextView) view.findViewById(R.id.tv_create_album_progress);
        progressStateText = (TextView) view.findViewById(R.id.tv_create_album_progress_state);
        animationView = (LottieAnimationView) view.findViewById(R.id.lav_animation);

        TextView photoCountView = (TextView) view.findViewById(R.id.album_photo_count);
        TextView videoCountView = (TextView) view.findViewById(R.id.album_video_count);
        Bundle arguments = getArguments();
        // Without arguments, the two count labels keep whatever text the layout gives them.
        if (arguments != null) {
            photoCountView.setText(getString(R.string.time_album_photo_count, arguments.getInt("photo_count")));
            videoCountView.setText(getString(R.string.time_album_video_count, arguments.getInt("video_count")));
        }
        browserButton = (TextView) view.findViewById(R.id.btn_create_album_browser);
        browserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转相册主页
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                // A home fragment already registered under this tag is reused, and a new one is
                // created only when the lookup returns null.
                TimeAlbumHomeFragment fragment = (TimeAlbumHomeFragment)
                        fragmentManager.findFragmentByTag("TimeAlbumHomeFragment");
                if (fragment == null) {
                    fragment = TimeAlbumHomeFragment.newInstance();
                }
                // commit is asynchronous, so the container's content changes on a later
                // main-thread pass.
                fragmentManager.beginTransaction()
                        .replace(R.id.fl_album_home_container, fragment, "TimeAlbumHomeFragment").commit();
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops queued ticks so no callback writes to these views once they are released.
        handler.removeMessages(progressMessageWhat);
    }

    /********************************* 相册生成进度 *********************************/
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == progressMessageWhat) {
                progress++;
                // At 100 the value is still drawn and the next tick is queued; the tick that
                // reaches 101 ends the loop, since showCompletion queues nothing.
                if (progress > 100) {
                    showCompletion();
                } else {
                    updateProgress();
                }
            }
            // Returning false also passes the message on to the Handler's own handleMessage.
            return false;
        }
    });

    private void updateProgress() {
        // For example, progress 42 is formatted through the percentage string and also set on the
        // progress view.
        progressText.setText(getString(R.string.yb_percentage, progress));
        progressView.setProgress(progress);
        // Each call queues exactly one further tick, and the chain goes on only while
        // handleMessage keeps calling back into this method.
        handler.sendEmptyMessageDelayed(progressMessageWhat, delayMillis);
    }

    private void showCompletion() {
        // Completion swaps the percent text for the success hint, the browse button and the
        // animation.
        browserButton.setVisibility(View.VISIBLE);
        ((BaseActivity) getActivity()).setCenterTitle(R.string.time_create_album_success);
        progressStateText.setText(R.string.time_create_album_success_hint);
        progressText.setVisibility(View.GONE);
        animationView.setVisibility(View.VISIBLE);
        // The request is sent only after the on-screen countdown ends, and its callback ignores
        // success, error and finish alike, so the result never changes this screen.
        new TimeAlbumCreateRequest(BabyManager.getInstance().getCurrentBaby().babyId).setCallback(new ResultCallback<TimeAlbumHomeResult>() {
            @Override
            public void onSuccess(TimeAlbumHomeResult result) {

            }

            @Override
            public void onError(Exception error) {

            }

            @Override
            public void onFinish() {

            }
        }).enqueue();
    }
}
