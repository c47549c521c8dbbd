/*
 * Renders the recommendation page as sections. Each AlbumRec becomes a titled block that holds its
 * own nested RecyclerView grid, backed by a fresh AlbumGridAdapter. The section's type field
 * serves as the view type and sets several things at once: the grid's column count (2 for type 2,
 * otherwise 3), the child adapter's layoutType, whether the "more" button shows, and which extras
 * a cell tap sends. The "more" button logs an analytics event and then posts an AgeSelectedEvent
 * on the default EventBus.
 */
package com.valsaro.android.audio.adapter;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsaro.android.analyse.AnalyseManager;
import com.valsaro.android.audio.R;
import com.valsaro.android.audio.activity.PlaylistListActivity;
import com.valsaro.android.audio.event.AgeSelectedEvent;
import com.valsaro.android.audio.model.Album;
import com.valsaro.android.audio.model.AlbumRec;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.widget.GridSpacingItemDecoration;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 专辑推荐列表
 */
public class AlbumRecAdapter extends LoadMoreRecyclerAdapter<AlbumRec> {

    /**
     * AlbumGridAdapter also reads this to size its cells, so changing it changes both the
     * decoration gaps and the computed cell widths.
     */
    public static final int itemSpacing = AndroidUtils.dp2px(12.0F);

    public AlbumRecAdapter(Fragment fragment) {
        super(fragment, null);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        AlbumRecViewHolder holder = new AlbumRecViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.audio_layout_album_recommend_album_item, parent, false));

        // The column count is fixed when the holder is created. Because getViewType returns the
        // section's type, RecyclerView only reuses a holder for sections of the same type, so a
        // 2-column grid never ends up showing a 3-column section.
        final GridLayoutManager layoutManager;
        if (viewType == 2) {
            layoutManager = new GridLayoutManager(context, 2);
        } else {
            layoutManager = new GridLayoutManager(context, 3);
        }
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        holder.recyclerView.setLayoutManager(layoutManager);
        // The decoration is added once per holder at creation. Adding it during binding would
        // stack another set of gaps on every rebind.
        holder.recyclerView.addItemDecoration(new GridSpacingItemDecoration(itemSpacing, itemSpacing, false));
        return holder;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int i) {
        final AlbumRec albumRec = items.get(i);
        // Re-reads the view type for this position, so the binding below agrees with the layout
        // manager chosen in createItemViewHolder.
        final int type = getViewType(i);
        AlbumRecViewHolder viewHolder = (AlbumRecViewHolder) holder;
        viewHolder.topic.setText(albumRec.title);
        // Type 2 sections have no "more" button. For other types, both the visibility and the
        // listener are set on every bind, so recycled holders pick up the current section's title
        // and category id.
        if (type == 2) {
            viewHolder.moreButton.setVisibility(View.GONE);
        } else {
            viewHolder.moreButton.setVisibility(View.VISIBLE);
            viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map paramsMap = new HashMap<>();
                    paramsMap.put("card", albumRec.title);
                    AnalyseManager.getInstance().onEventWithPage(fragment, "宝宝播放厅首页_更多按钮", paramsMap);
                    // Carries this section's category_id to whatever subscribes to
                    // AgeSelectedEvent.
                    EventBus.getDefault().post(new AgeSelectedEvent(albumRec.category_id));
                }
            });
        }

        // A new child adapter is created on every bind. setAdapter below replaces the previous
        // one, so the nested grid always shows this section's albumList.
        final AlbumGridAdapter gridAdapter = new AlbumGridAdapter(fragment, albumRec.albumList, type);
        gridAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position comes from the child grid's click callback and is resolved through the
                // child adapter, not this one.
                final Album album = gridAdapter.getItemAt(position);
                Map paramsMap = new HashMap<>();
                Intent intent = new Intent(context, PlaylistListActivity.class);
                // Type 2 cells send the album's scene_id, logged with merge_id and name. Other
                // cells send the album id as channel_id, logged with the title.
                if (type == 2) {
                    paramsMap.put("category_id", album.merge_id);
                    paramsMap.put("keyword", album.name);
                    AnalyseManager.getInstance().onEventWithPage(fragment, "宝宝儿歌_精选场景点击", paramsMap);
                    intent.putExtra("scene_id", String.valueOf(album.scene_id));
                } else {
                    paramsMap.put("keyword", album.title);
                    AnalyseManager.getInstance().onEventWithPage(fragment, "宝宝儿歌_热门儿歌点击", paramsMap);
                    intent.putExtra("channel_id", String.valueOf(album.id));
                }
                AlbumRecAdapter.this.context.startActivity(intent);
            }
        });
        viewHolder.recyclerView.setAdapter(gridAdapter);
    }

    @Override
    public int getViewType(int i) {
        // Passes the model's type through unchanged. Only the value 2 is special; every other
        // value is treated as a three-column section.
        return items.get(i).type;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    /**
     * Caches the section title, the "more" button and the nested RecyclerView that receives a
     * layout manager and decoration at creation.
     */
    static class AlbumRecViewHolder extends RecyclerView.ViewHolder {
        TextView topic;
        View moreButton;
        RecyclerView recyclerView;

        public AlbumRecViewHolder(View itemView) {
            super(itemView);
            topic = (TextView) itemView.findViewById(R.id.tv_album_topic);
            moreButton = itemView.findViewById(R.id.tv_album_more);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
        }
    }
}
