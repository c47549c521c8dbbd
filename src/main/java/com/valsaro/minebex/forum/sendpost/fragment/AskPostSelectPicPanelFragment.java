/*
 * Picture-picking panel for asking a question. It shows a three-column grid backed by
 * SelectPicAdapter and a label giving how many of nine pictures may still be added. The adapter
 * reports count changes here, and each one updates the label and is forwarded to an optional outer
 * listener. Paths can be preset with setSelectedPaths before or after the view exists. Activity
 * results with RESULT_OK go to the adapter. isResumed keeps the help dialog from opening after
 * state has been saved.
 */
package com.valsaro.minebex.forum.sendpost.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.post.adapter.SelectPicAdapter;

import java.util.List;
import java.util.Locale;

/**
 * 发布提问时的选图面板
 */
public class AskPostSelectPicPanelFragment extends BaseFragment implements View.OnClickListener,
        SelectPicAdapter.OnCountChangedListener {

    private SelectPicAdapter adapter;
    private RecyclerView recyclerView;
    private TextView countTextView;
    private SelectPicAdapter.OnCountChangedListener callback;
    /**
     * Used only for the remaining-count label; nothing here stops the adapter from holding more.
     */
    private final int maxPicCount = 9;
    /**
     * Read only when the adapter is first created; later changes go straight to the adapter.
     */
    private List<String> selectedPaths;

    private boolean isResumed;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.forum_fragment_ask_post_select_pic_panel, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rcy_select_img);
        countTextView = (TextView) rootView.findViewById(R.id.tv_piv_count);

        // One grid row high: a third of the screen width plus 8dp, e.g. 1080px wide gives 360px
        // plus 8dp in pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                AndroidUtils.getScreenWidth(getContext()) / 3 + AndroidUtils.dp2px(8.0F));
        recyclerView.setLayoutParams(params);

        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false));
        // The adapter outlives view recreation so selections survive, while the listener and the
        // RecyclerView are rebound each time.
        if (adapter == null) {
            adapter = new SelectPicAdapter(this, selectedPaths);
        }
        adapter.setCountListener(this); // 设置图片数量变化的回调
        recyclerView.setAdapter(adapter);

        // Fills the label for pictures already present and also notifies the outer callback.
        onCountChanged(adapter.getItems().size()); // 初始化选中的图片数量

        rootView.findViewById(R.id.iv_how_to_ask).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            adapter.handleResult(requestCode, data);
        }
    }

    public void setSelectedPaths(List<String> paths) {
        selectedPaths = paths;
        // Before onCreateView the paths are only stored and used when the adapter is built.
        if (adapter != null) {
            adapter.replacePhotos(paths);
            onCountChanged(adapter.getItems().size());
        }
    }

    @Override
    public void onCountChanged(int newCount) {
        if (countTextView != null) {
            // With 3 pictures selected the label reads 9 - 3 = 6; Locale.CHINA fixes number
            // formatting.
            countTextView.setText(String.format(Locale.CHINA, "还能添加%d张图片", maxPicCount - newCount));
        }
        if (callback != null) {
            callback.onCountChanged(newCount);
        }
    }

    public void setOnCountChangedListener(SelectPicAdapter.OnCountChangedListener callback) {
        this.callback = callback;
    }

    /**
     * Both getters return null until the view has first been created.
     */
    public List<String> getLocalPics() {
        return adapter == null ? null : adapter.getLocalPhotos();
    }

    public List<String> getRemotePics() {
        return adapter == null ? null : adapter.getRemotePhotos();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Cleared before saving because showing a dialog fragment after state is saved throws
        // IllegalStateException; onResume sets it again.
        isResumed = false; // 记录面板当前的状态
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    public void onClick(View v) {
        // Taps that arrive between saving state and the next resume are ignored.
        if (v.getId() == R.id.iv_how_to_ask && isResumed) {
            AddAskPostSpecDialogFragment.newInstance().show(getChildFragmentManager(), "AddAskPostSpecDialogFragment");
        }
    }
}
