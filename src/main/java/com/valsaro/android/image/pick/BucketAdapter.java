/*
 * Lists media folders in a RecyclerView from a cursor, with an extra first row that stands for all
 * images or all videos. Cursor row n is bound at adapter position n+1. Each bound row hands its
 * bucket id, null for the first row, to the owning fragment, which loads the row's preview. Clicks
 * go to an optional item listener with the clicked row's layout position, which depends on the
 * adapter having been attached to a RecyclerView.
 */
package com.valsaro.android.image.pick;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.image.R;

class BucketAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    static class BucketViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverView;
        public TextView nameView;
        public TextView countView;

        public BucketViewHolder(View view) {
            super(view);
            coverView = (ImageView) view.findViewById(R.id.iv_bucket_cover);
            nameView = (TextView) view.findViewById(R.id.tv_bucket_name);
            countView = (TextView) view.findViewById(R.id.tv_image_count);
        }
    }

    protected BaseRecyclerAdapter.OnItemClickListener itemClickListener;
    protected RecyclerView recyclerView;
    private Cursor cursor;
    private int mediaType;
    private Context context;
    private MediaPickFragment fragment;

    public BucketAdapter(MediaPickFragment fragment, int mediaType) {
        this.fragment = fragment;
        this.context = fragment.getContext();
        this.mediaType = mediaType;
    }

    /**
     * Replaces the cursor without closing the previous one and rebinds every row. Passing null
     * leaves only the all-media row.
     */
    public void swapCursor(Cursor c) {
        cursor = c;
        notifyDataSetChanged();
    }

    /**
     * Rows are not rebound here, so labels already on screen keep the old type until they are next
     * bound.
     */
    public void setMediaType(int type) {
        this.mediaType = type;
    }

    public BucketViewHolder createBucketHolder(ViewGroup parent, int viewType) {
        BucketViewHolder h = new BucketViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.image_layout_bucket_item, parent, false));
        h.itemView.setOnClickListener(this);
        return h;
    }

    public void bindBucketHolder(BucketViewHolder holder, int position) {
        Bundle data = new Bundle();
        // Position 0 has no bucket id and a label chosen by media type. Its tags let a click
        // handler tell it apart from a real bucket.
        if (position == 0) {
            data.putString("bucketId", null);
            holder.itemView.setTag(R.id.bucket_id, null);
            holder.itemView.setTag(R.id.bucket_name, MediaQueryHelper.isVideoType(mediaType) ? "全部视频" : "全部图片");
            holder.nameView.setText(MediaQueryHelper.isVideoType(mediaType) ? "全部视频" : "全部图片");
            // Cleared so a recycled holder does not show a count left over from its previous row.
            holder.countView.setText(null);
        } else {
            // Shift by one for the extra row: with a 3-row cursor, position 2 reads cursor row 1.
            if (!cursor.moveToPosition(position - 1)) {
                throw new IllegalStateException("couldn't move cursor to position " + position);
            }
            String bucketId = cursor.getString(cursor.getColumnIndex(MediaQueryHelper.getBucketIdColumn(mediaType)));
            String bucketName = cursor.getString(cursor.getColumnIndex(MediaQueryHelper.getBucketNameColumn(mediaType)));
            data.putString("bucketId", bucketId);
            holder.itemView.setTag(R.id.bucket_id, bucketId);
            holder.itemView.setTag(R.id.bucket_name, bucketName);
            holder.nameView.setText(bucketName);
            holder.countView.setText(null);
        }
        fragment.loadBucketPreview(position, data, holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBucketHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBucketHolder((BucketViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // One extra item for the all-media row, so the count is never below 1, even with no
        // cursor.
        if (cursor != null) {
            return cursor.getCount() + 1;
        }
        return 0 + 1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView parent) {
        super.onAttachedToRecyclerView(parent);
        recyclerView = parent;
    }

    /**
     * Sets the {@link BaseRecyclerAdapter.OnItemClickListener} that will receive callbacks when
     * items are clicked.
     *
     * @param listener The listener to use.
     */
    public void setItemClickListener(BaseRecyclerAdapter.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            // recyclerView is set only in onAttachedToRecyclerView, and this listener is installed
            // on every item view in createBucketHolder.
            itemClickListener.onItemClick(v, recyclerView.getChildLayoutPosition(v));
        }
    }
}
