/*
 * Shows a fixed list of 40 placeholder rows in a vertical RecyclerView and lets other code turn
 * its nested scrolling on or off. onCreateView builds the list and then registers the fragment on
 * the default EventBus. The subscriber handles ActivityStateEvent posts and acts only when the
 * event refers to the hosting activity. The subscription ends in onDestroy.
 */
package com.obterel.yuerbao.video.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obterel.yuerbao.event.ActivityStateEvent;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.minebex.forum.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TestFragment extends BaseFragment {

    /**
     * Assigned in onCreateView before the EventBus registration, so the subscriber below can use
     * it.
     */
    RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.video_fragment_test, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new TestAdapter(this, null));
        recyclerView.setFocusable(false);
        // onCreateView can run again when the view is recreated while the fragment lives on, and
        // EventBus rejects a second registration of the same subscriber, so this check guards the
        // repeat.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView, so the subscription lasts across view
        // recreations until the fragment itself is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void dddd(ActivityStateEvent event) {
        // Any activity may post this event; only the one hosting this fragment changes the list's
        // nested scrolling.
        if (event.isSameActivity(getActivity())) {
            recyclerView.setNestedScrollingEnabled(event.isEnabled());
        }
    }

    class TestAdapter extends BaseRecyclerAdapter<String> {

        public TestAdapter(Fragment fragment, List<String> datas) {
            super(fragment, datas);
        }

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // Every row is a new TextView with the same text and padding, and bindItemViewHolder
            // does nothing, so rows never differ by position.
            TextView tv = new TextView(parent.getContext());
            tv.setText("hello");
            tv.setPadding(30, 30, 30, 30);
            return new TextViewHolder(tv);
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        }

        @Override
        public int getViewType(int position) {
            return 0;
        }

        @Override
        public int getDataCount() {
            // The count is fixed at 40 whatever list was passed in (null here), so the adapter
            // never reads its data.
            return 40;
        }
    }

    class TextViewHolder extends RecyclerView.ViewHolder {
        public TextViewHolder(View itemView) {
            super(itemView);
        }
    }
}
