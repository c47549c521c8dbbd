/*
 * Shows `PhysicalDetail` items as rows with a name, a description plus an optional scheduled date,
 * and a check icon. Tapping the icon builds a mark request from `toggleDone` and `markWithAction`.
 * A successful response writes the new state into the item and posts a `TripleValueEvent(1,
 * timeId, done)` on the default `EventBus`. Tapping the row opens `PhysicalDetailActivity` for
 * that item's time id. `setItemBindListener` applies an event of that shape back onto the matching
 * items and redraws the list.
 */
package com.obterel.yuerbao.tool.physical.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.event.TripleValueEvent;
import com.obterel.yuerbao.tool.physical.PhysicalDetailActivity;
import com.obterel.yuerbao.tool.physical.model.PhysicalDetail;
import com.obterel.yuerbao.tool.physical.model.PhysicalMarkResult;
import com.obterel.yuerbao.tool.physical.request.PhysicalMarkRequest;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.TimeUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhysicalDetailAdapter extends LoadMoreRecyclerAdapter<PhysicalDetail> {

    public PhysicalDetailAdapter(Context context, List<PhysicalDetail> items) {
        super(context, items);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(ToolResources.LayoutRes.tool_item_tools_detail, parent, false);
        return new DetailViewHolder(view);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final PhysicalDetail detail = items.get(position);

        DetailViewHolder viewHolder = (DetailViewHolder) holder;

        viewHolder.title.setText(detail.mName);
        // `mGmtSchedule` holds seconds, with 0 meaning no schedule. Multiplying by `1000L` widens
        // it to long milliseconds, so large values cannot overflow int. For example, 86400 becomes
        // 86400000 ms. A value of 0 yields an empty suffix, so the description shows alone.
        final String schedule = detail.mGmtSchedule == 0 ? "" : " " + TimeUtils.formatDate(detail.mGmtSchedule * 1000L);
        viewHolder.desc.setText(String.format("%s%s", detail.mDesc, schedule));

        updateCheckIcon(detail.mDone, viewHolder.check);

        viewHolder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next state comes from the item's state at click time. A state of 0 (undo)
                // maps to -1, and any other value maps to 0.
                final int nextDone = PhysicalMarkRequest.toggleDone(detail.mDone);
                final PhysicalMarkRequest markRequest = PhysicalMarkRequest.markWithAction(detail.mTimeId, nextDone);
                // `markWithAction` returns null only for action 1. In that case no request is sent
                // and no tracking event is recorded.
                if (markRequest != null) {
                    markRequest.setCallback(new ResultCallback<PhysicalMarkResult>() {
                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void onSuccess(PhysicalMarkResult result) {
                            // The item is changed only after the server reports success. Errors
                            // and failed results leave `mDone` and the icon as they were. The icon
                            // is not redrawn here; a redraw needs the posted event to reach
                            // `setItemBindListener` or the list to rebind.
                            if (result.isSuccess()) {
                                detail.mDone = nextDone;
                                EventBus.getDefault().post(new TripleValueEvent(1, detail.mTimeId, detail.mDone));
                            }
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
                    addRequest(markRequest);

                    // `mDone` has not changed yet when this runs, so `toggleDone` gives the same
                    // value as `nextDone`. `next_flag` is 1 when the item is moving to state 0,
                    // and 0 when it is moving to -1.
                    Map<String, Object> eventData = new HashMap<>();
                    eventData.put("next_flag", PhysicalMarkRequest.toggleDone(detail.mDone) == PhysicalDetail.STATUS_UNDO ? 1 : 0);
                    PhysicalDetailAdapter.this.trackEventWithParams(position, "全部体检页_体检完成点击", eventData);
                }
            }
        });

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the item's time id as `physical_id` and a fixed `from` value of 0 to the
                // detail screen.
                Intent intent = new Intent(context, PhysicalDetailActivity.class);
                intent.putExtra("physical_id", detail.mTimeId);
                intent.putExtra("from", 0);
                context.startActivity(intent);

                PhysicalDetailAdapter.this.trackEvent(position, "全部体检页_体检");
            }
        });
    }

    /**
     * Only state 0 shows the red icon. Any other value, including 1 and -1, shows the grey one.
     */
    private void updateCheckIcon(int done, ImageView icon) {
        icon.setImageResource(done == PhysicalDetail.STATUS_UNDO ? ToolResources.Drawable2.shequ_ic_sy_xz_red : ToolResources.Drawable2.shequ_ic_sy_xz_grey);
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    @Override
    public int getDataCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * 根据事件更新对应体检项的完成状态
     */
    public void setItemBindListener(TripleValueEvent event) {
            for (PhysicalDetail item : items) {
                if (item.mTimeId == event.second) {
                    item.mDone = event.third;
                    notifyDataSetChanged();
                }
            }
    }

    /**
     * Holds the three views a detail row binds, looked up once when the row is inflated.
     */
    private static class DetailViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView desc;
        private ImageView check;

        public DetailViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(ToolResources.IdRes.tv_name);
            desc = (TextView) itemView.findViewById(ToolResources.IdRes.tv_desc);
            check = (ImageView) itemView.findViewById(ToolResources.IdRes.iv_check);
        }
    }
}
