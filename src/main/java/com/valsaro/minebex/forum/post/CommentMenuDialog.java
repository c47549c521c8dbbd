/*
 * Shows comment menu options in a dialog anchored to the bottom and as wide as the screen. The
 * dialog is a RecyclerView built in code, with one text row per option plus a final cancel row.
 * Tapping any row dismisses the dialog. Tapping an option also passes its MenuItem to the
 * ItemSelectListener, while the cancel row only dismisses.
 */
package com.valsaro.minebex.forum.post;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.minebex.forum.R;

import java.util.List;

/**
 * 评论菜单
 *
 */

public class CommentMenuDialog {
    private Dialog dialog;
    private List<MenuItem> items;
    private ItemSelectListener listener;

    /**
     * key identifies the option (CommentActionHelper looks for can_mute and can_unmute); text is
     * what the row shows.
     */
    public static class MenuItem {
        public String key;
        public String text;
    }

    /**
     * Only creates the dialog; the content view is built on each show call.
     */
    public CommentMenuDialog(Context context, List<MenuItem> items, ItemSelectListener listener) {
        dialog = new Dialog(context, R.style.AppTheme_NoActionBar_Dialog);
        this.items = items;
        this.listener = listener;
    }

    /**
     * Each call builds a new RecyclerView and adapter and sets them as the dialog's content.
     */
    public void show() {
        final RecyclerView recyclerView = new RecyclerView(dialog.getContext());
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        recyclerView.setBackgroundColor(Color.WHITE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(dialog.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        final int paddingVertical = AndroidUtils.dp2px(12);
        final int paddingHorizontal = AndroidUtils.dp2px(24);
        // The first row gets 12dp above and below, later rows only below. The result is 12dp
        // between rows and at both ends, with 24dp on the left and right.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int adapterPosition = parent.getChildAdapterPosition(view);
                if(adapterPosition == 0){
                    outRect.set(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
                }else{
                    outRect.set(paddingHorizontal, 0, paddingHorizontal, paddingVertical);
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        final MenuAdapter adapter = new MenuAdapter(dialog.getContext(), items);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Dismisses first, so the listener runs after the dialog has closed.
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Position items.size() is the cancel row; it fails this check and is never passed
                // to the listener.
                if (listener != null && position < adapter.getItems().size()) {
                    listener.onItemSelected(adapter.getItemAt(position));
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // Uses the screen width instead of wrapping the content, so the dialog spans the screen.
        dialog.setContentView(recyclerView, new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(), LinearLayout.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.Dialog_Animation_Bottom);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Shows one more row than there are options, for the cancel button.
     */
    private static class MenuAdapter extends BaseRecyclerAdapter<MenuItem>{
        public MenuAdapter(Context context, List<MenuItem> datas) {
            super(context, datas);
        }

        @Override
        public int getViewType(int position) {
            // A single view type is enough because the cancel row differs only in how it is bound.
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            TextView textView = new TextView(context);
            textView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(40)));
            textView.setTextSize(14f);
            textView.setGravity(Gravity.CENTER);
            return new ItemHolder(textView);
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            final TextView itemView = (TextView) holder.itemView;
            // The last position equals items.size() and draws the cancel button instead of reading
            // the list. Example: 2 options give 3 rows, with positions 0 and 1 for options and 2
            // for cancel.
            if(position == items.size()){// cancel button
                itemView.setTextColor(0xffffffff);
                itemView.setBackgroundResource(R.drawable.pop_dialog_cancel_bg);
                itemView.setText("取消");
            }else {
                MenuItem menuItem = items.get(position);
                itemView.setTextColor(Color.parseColor("#333333"));
                itemView.setBackgroundResource(R.drawable.pop_dialog_item_bg);
                itemView.setText(menuItem.text);
            }
        }

        @Override
        public int getDataCount() {
            // The +1 is the cancel row.
            return items.size() + 1;
        }
    }

    private static class ItemHolder extends RecyclerView.ViewHolder{
        public ItemHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Receives only real options, never the cancel row.
     */
    public interface ItemSelectListener {
        void onItemSelected(MenuItem item);
    }
}
