/*
 * Lets RecyclerView items of view type 1 be reordered by long-press drag, and never by swipe.
 * getMovementFlags picks the allowed directions from the layout manager, and onMove passes
 * accepted moves to the ItemMoveListener. onSelectedChanged and clearView tell holders that
 * implement Draggable when a drag starts and when it ends.
 */
package com.obterel.yuerbao.tool.utils;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class ItemDragCallback extends ItemTouchHelper.Callback {

    public interface ItemMoveListener {
        public void onItemMove(int fromPos, int toPos);
    }

    private ItemMoveListener moveListener;

    public ItemDragCallback(ItemMoveListener moveListener) {
        this.moveListener = moveListener;
    }

    public static interface Draggable{
        void onDragStart();
        void onDragEnd();
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Grids allow dragging in all four directions. GridLayoutManager is checked first because
        // it extends LinearLayoutManager and would otherwise match the list branch.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            if (viewHolder.getItemViewType() == 1) {
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN
                        | ItemTouchHelper.START | ItemTouchHelper.END, 0);
            } else {
                return 0;
            }
        } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            if (viewHolder.getItemViewType() == 1) {
                final int dragFlags = ItemTouchHelper.START | ItemTouchHelper.END;
                // Lists allow only start and end dragging, and makeFlag places those flags in the
                // drag action state; items of other view types return 0 and cannot move.
                return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, dragFlags);
            } else {
                return 0;
            }
        }
        return 0;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {
        // Moves across view types are refused, so type-1 items never swap with other rows.
        // Otherwise the listener gets both adapter positions and the method returns true to tell
        // ItemTouchHelper the move took place.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        moveListener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder source, int direction) {

    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // When a drag ends this is called with the idle state, so only non-idle states report a
        // start; the end is reported from clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof Draggable) {
            ((Draggable) viewHolder).onDragStart();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof Draggable) {
            ((Draggable) viewHolder).onDragEnd();
        }
        super.clearView(recyclerView, viewHolder);
    }
}
