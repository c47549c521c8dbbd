/*
 * Lists group categories, each row holding a title and a nested RecyclerView of that category's
 * groups. The nested lists use GroupChildListAdapter instances kept in a map keyed by category
 * name. An adapter is created on the first bind of a name and reused on later binds, so a category
 * scrolled away and back keeps the same adapter. getChildAdapters returns that live map rather
 * than a copy.
 */
package com.valsaro.minebex.forum.group.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.post.model.ForumGroupCategoryData;

import java.util.List;

public class GroupPagerAdapter extends BaseRecyclerAdapter<ForumGroupCategoryData> {

    /**
     * Keyed by category name, so two categories with the same name share one adapter, and a cached
     * name keeps the group list it was first built with.
     */
    private android.support.v4.util.ArrayMap<String, GroupChildListAdapter> adapterCache;

    public GroupPagerAdapter(Activity context, List<ForumGroupCategoryData> datas) {
        super(context, datas);
        adapterCache = new android.support.v4.util.ArrayMap<>();
    }

    /**
     * Callers get the map itself, so a child adapter they update is the same one a bound row
     * displays.
     */
    public android.support.v4.util.ArrayMap<String, GroupChildListAdapter> getChildAdapters() {
        return adapterCache;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new CategoryViewHolder(inflater.inflate(R.layout.forum_item_all_group, parent, false));
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        CategoryViewHolder vh = (CategoryViewHolder) holder;
        ForumGroupCategoryData data = getItemAt(position);
        // An empty category name clears the title and list before returning, so a recycled holder
        // shows none of the previous row's content.
        if (TextUtils.isEmpty(data.mCategoryName)) {
            vh.titleView.setText(null);
            vh.groupListView.setAdapter(null);
            return;
        }
        vh.titleView.setText(data.mCategoryName);
        // A category with a null or empty group list shows its title and an empty nested list.
        if (data.mGroupList == null || data.mGroupList.isEmpty()) {
            vh.groupListView.setAdapter(null);
            return;
        }
        GroupChildListAdapter layAdapter = adapterCache.get(data.mCategoryName);
        if (layAdapter == null) {
            layAdapter = new GroupChildListAdapter((Activity) context, data.mGroupList);
            adapterCache.put(data.mCategoryName, layAdapter);
        }
        // A new LayoutManager is needed on every bind because one LayoutManager can be attached to
        // only one RecyclerView at a time.
        vh.groupListView.setLayoutManager(new LinearLayoutManager(context));
        vh.groupListView.setAdapter(layAdapter);
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        RecyclerView groupListView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_group_list_title);
            groupListView = (RecyclerView) itemView.findViewById(R.id.list_item_group_list);
        }
    }
}
