/*
 * Load-more list adapter that owns the item list but hands view creation, binding and view-type
 * choice to a SmartAlbumRecommendAdapter delegate. The delegate reports back through a listener: a
 * click refreshes that row, and a dismiss removes the item. The constructor casts its context to
 * SmartAlbumCenterActivity and registers as an activity-result listener there, so it only works
 * when created with that activity. Activity results and the attached RecyclerView are both passed
 * on to the delegate.
 */
package com.obterel.yuerbao.time.smartalbum.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.obterel.yuerbao.time.smartalbum.SmartAlbumCenterActivity;
import com.obterel.yuerbao.time.smartalbum.model.PictureRecommend;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.hbhybrid.BridgeListener;

import java.util.List;

public class PictureRecommendAdapter extends LoadMoreRecyclerAdapter<PictureRecommend> implements BridgeListener.ActivityResultListener {

    private SmartAlbumRecommendAdapter delegate;

    public PictureRecommendAdapter(Context context, List<PictureRecommend> data) {
        super(context, data);

        delegate = new SmartAlbumRecommendAdapter(context, new SmartAlbumRecommendAdapter.OnRecommendActionListener() {
            @Override
            public void onItemClick(PictureRecommend pictureRecommend) {
                // Finds the item by List.indexOf, which matches by equals and returns -1 if the
                // item is no longer in the list.
                int index = items.indexOf(pictureRecommend);
                if(index >= 0 && index < items.size()){
                    // Shifts by one when a header row is shown. For example, data index 3 with a
                    // header becomes adapter position 4.
                    notifyItemChanged(index + (hasHeader() ? 1 : 0));
                }
            }

            @Override
            public void onItemDismiss(PictureRecommend pictureRecommend) {
                removeItem(pictureRecommend);
            }
        });
        ((SmartAlbumCenterActivity) this.context).addListener(this);
    }

    @Override
    public void reset() {
        delegate.release();
        delegate.release();
        super.reset();

    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getViewType below, so the delegate receives only types it chose
        // itself.
        return delegate.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        PictureRecommend pictureRecommend = items.get(position);
        int itemType = getViewType(position);

        delegate.onBindViewHolder(holder, pictureRecommend, itemType);
    }

    @Override
    public int getViewType(int position) {
        PictureRecommend pictureRecommend = items.get(position);
        // The delegate decides the view type from the item alone, so the type changes if the
        // item's content changes.
        return delegate.getViewType(pictureRecommend);
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Lets the delegate handle results for activities it started from the hosting activity.
        delegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // The delegate receives the RecyclerView only here, so any delegate work that needs it
        // must come after attachment.
        delegate.setRecyclerView(recyclerView);
    }
}
