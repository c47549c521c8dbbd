/*
 * Panel that shows the post's photo grid through SelectPicAdapter, with a label for how many more
 * photos can be added. Either onCreateView or setPictures creates the adapter, so pictures can be
 * supplied before the view exists. This fragment is passed to the adapter so picker and editor
 * results come back here. Count changes from the adapter update the label and are passed on to an
 * outer listener.
 */
package com.valsaro.minebex.forum.post.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.post.adapter.SelectPicAdapter;

import java.util.List;
import java.util.Locale;

public class SelectPicPanelFragment extends BaseFragment implements SelectPicAdapter.OnCountChangedListener {
    /**
     * Used only for the label. Example: 4 photos show 还能添加5张图片.
     */
    private final int maxCount = 9;

    private RecyclerView picRecycler;
    private SelectPicAdapter adapter;
    private SelectPicAdapter.OnCountChangedListener countListener;

    private TextView countView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.forum_fragment_select_pic_panel, container, false);
        picRecycler = (RecyclerView) root.findViewById(R.id.rcy_select_img);
        countView = (TextView) root.findViewById(R.id.tv_piv_count);
        picRecycler.setLayoutManager(new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false));

        if (adapter == null) {
            adapter = new SelectPicAdapter(this, null);
        }
        adapter.setCountListener(this);
        picRecycler.setAdapter(adapter);
        // Fills in the label right away, because the adapter reports counts only after later
        // changes.
        onCountChanged(adapter.getItems().size());
        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Cancelled picks or edits are not forwarded, so the photo list stays as it was.
            adapter.handleResult(requestCode, data);
        }
    }

    public void setPictures(List<String> pictures) {
        if (adapter == null) {
            adapter = new SelectPicAdapter(this, null);
        }
        adapter.addItems(pictures);
        onCountChanged(adapter.getItems().size());
    }

    @Override
    public void onCountChanged(int count) {
        // countView is null when setPictures runs before onCreateView.
        if (countView != null) {
            countView.setText(String.format(Locale.CHINA, "还能添加%d张图片", maxCount - count));
        }
        if (countListener != null) {
            countListener.onCountChanged(count);
        }
    }

    public void setCountListener(SelectPicAdapter.OnCountChangedListener countListener) {
        this.countListener = countListener;
    }

    public List<String> getLocalPics() {
        // Returns null before any adapter exists.
        return adapter == null ? null : adapter.getLocalPhotos();
    }

    public List<String> getRemotePics() {
        return adapter == null ? null : adapter.getRemotePhotos();
    }
}
