/*
 * Shows a full-width strip of filter templates at the bottom of the screen that scrolls sideways,
 * with the entry passed to newInstance highlighted. newInstance stores the starting index in the
 * arguments, and onCreateView reads it back when it builds the adapter. onResume sizes and places
 * the dialog window. A tap moves the highlight and posts a FilterTypeChangedEvent with the tapped
 * position on the default EventBus. Dismissal is reported to the single DismissListener set
 * through addRequest.
 */
package com.valsaro.android.image.filtershow.fragment;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.base.fragment.BaseDialogFragment;
import com.valsaro.android.image.R;
import com.valsaro.android.image.filtershow.adapter.FilterTemplateAdapter;
import com.valsaro.android.image.filtershow.event.FilterTypeChangedEvent;
import com.valsaro.android.utils.AndroidUtils;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

/**
 * Bottom-anchored dialog listing the filter templates in a horizontal row; tapping one highlights
 * it and posts a FilterTypeChangedEvent carrying the tapped list position.
 */
public class FilterTemplateDialogFragment extends BaseDialogFragment {

    /**
     * Each call to addRequest replaces this listener; while it is null, dismissal is not reported.
     */
    private DismissListener dismissListener;
    private RecyclerView recyclerView;

    /**
     * The index travels in the arguments Bundle under "filter_index", so onCreateView can still
     * read it when the fragment is recreated from saved state.
     */
    public static FilterTemplateDialogFragment newInstance(int currentFilterIndex) {
        FilterTemplateDialogFragment filterDialog = new FilterTemplateDialogFragment();
        filterDialog.setStyle(STYLE_NO_TITLE, R.style.AppTheme_NoActionBar_Dialog);
        Bundle bundle = new Bundle();
        bundle.putInt("filter_index", currentFilterIndex);
        filterDialog.setArguments(bundle);
        return filterDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = inflater.inflate(R.layout.filtershow_fragment_filter_template, null);
        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerview_filter_template);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // Each item gets 9dp above and below and 4.5dp on each side, so two neighbours end up 9dp
        // apart.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int topBottom = AndroidUtils.dp2px(getActivity(), 9);
                int leftRight = AndroidUtils.dp2px(getActivity(), 4.5f);
                outRect.set(leftRight, topBottom, leftRight, topBottom);
            }
        });
        // Entries come from the R.array.c2c_filter_list string array and the tapped position is
        // posted as it is, so the order of that array decides which index each entry sends.
        final FilterTemplateAdapter adapter = new FilterTemplateAdapter(getActivity(), Arrays.asList(getResources().getStringArray(R.array.c2c_filter_list)));
        adapter.setSelectedPosition(0);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                adapter.setSelectedPosition(position);
                EventBus.getDefault().post(new FilterTypeChangedEvent(position));
            }
        });
        // This position from the arguments replaces the 0 set above before the adapter is
        // attached.
        adapter.setSelectedPosition(getArguments().getInt("filter_index"));
        recyclerView.setAdapter(adapter);
        return root;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if(dismissListener != null)
            dismissListener.onDismissed();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The window is reset on every resume to full width, 120dp tall and pinned to the bottom;
        // FLAG_DIM_BEHIND with a dim amount of 0 leaves the content behind it undarkened.
        WindowManager.LayoutParams p = getDialog().getWindow().getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = AndroidUtils.dp2px(120);
        p.gravity = Gravity.BOTTOM;
        p.dimAmount = 0.0f;
        p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        getDialog().getWindow().setAttributes(p);
        // A touch outside the strip cancels the dialog, which leads to onDismiss and the listener
        // call.
        getDialog().setCanceledOnTouchOutside(true);
    }

    public void addRequest(DismissListener d) {
        dismissListener = d;
    }

    public interface DismissListener {
        void onDismissed();
    }
}
