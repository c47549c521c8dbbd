/*
 * Renders each AgeOption as a plain white 15sp TextView showing its name, for use in the age
 * dropdown list; the base adapter supplies the inherited context, items list and item-click
 * handling.
 */
package com.valsaro.android.audio.adapter;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsaro.android.audio.model.AgeOption;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.utils.ScreenUtils;

import java.util.List;

/**
 * Adapter for ages
 *
 */
public class AgeAdapter extends BaseRecyclerAdapter<AgeOption> {

	/**
	 * Converted to pixels once when the class loads.
	 */
	private static final int PADDING = ScreenUtils.dpToPx(12);

	public AgeAdapter(Fragment fragment, List<AgeOption> dataSource) {
		super(fragment, dataSource);
	}

	@Override
	public RecyclerView.ViewHolder createItemViewHolder(ViewGroup viewGroup, int i) {
		TextView ageView = new TextView(context);
		ageView.setTextColor(Color.WHITE);
		ageView.setTextSize(15);
		// The right side has no padding; the other three sides use the same 12dp value.
		ageView.setPadding(PADDING, PADDING, 0, PADDING);
		// The anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
		return new RecyclerView.ViewHolder(ageView) {
		};
	}

	@Override
	public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
		((TextView) holder.itemView).setText(items.get(position).name);
	}

	@Override
	public int getViewType(int i) {
		// Every row has view type 0, so all holders can be reused for any row.
		return 0;
	}

	@Override
	public int getDataCount() {
		return items.size();
	}
}
