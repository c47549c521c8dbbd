/*
 * Shows GroupFilterItem entries as a table of StackFilterItemView cells and hands each cell the
 * table's shared settings: the action, the selection-icon flag, the filter task and an optional
 * width. These settings are copied onto a cell only when it is created, so they should be set
 * before cells are built. Binding then marks each cell selected or deselected by comparing its
 * position with the table's selected position. Each overridden method first asks
 * PatchProxy.isSupport about changeQuickRedirect and, when it answers yes, forwards the call
 * through accessDispatch and skips its own body.
 */
package org.lasque.tusdk.geev2.impl.components.widget.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import org.lasque.tusdk.core.task.FilterTaskInterface;
import org.lasque.tusdk.core.view.recyclerview.TuSdkTableView;
import org.lasque.tusdk.modules.view.widget.filter.GroupFilterItem;
import org.lasque.tusdk.modules.view.widget.filter.GroupFilterItemViewInterface;

/**
 * 滤镜栈列表视图
 */
public class StackFilterListTableView extends TuSdkTableView<GroupFilterItem, StackFilterItemView>
{
    /**
     * Static, so one value is shared by all instances; it is passed to PatchProxy together with a
     * per-method id (4698, 4699 or 4700).
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private GroupFilterItemViewInterface.GroupFilterAction action;
    private boolean displaySelectionIcon;
    private FilterTaskInterface filterTask;
    /**
     * Only positive values are applied to cells; the default of 0 leaves each cell's own width
     * unchanged.
     */
    private int filterCellWidth;
    public StackFilterListTableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StackFilterListTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StackFilterListTableView(Context context) {
        super(context);
    }

    public GroupFilterItemViewInterface.GroupFilterAction getAction() {
        return action;
    }

    public void setAction(GroupFilterItemViewInterface.GroupFilterAction action) {
        this.action = action;
    }

    public boolean isDisplaySelectionIcon() {
        return displaySelectionIcon;
    }

    public void setDisplaySelectionIcon(boolean displaySelectionIcon) {
        this.displaySelectionIcon = displaySelectionIcon;
    }

    public void setFilterTask(FilterTaskInterface filterTask) {
        this.filterTask = filterTask;
    }

    public int getFilterCellWidth()
    {
        return filterCellWidth;
    }

    public void setFilterCellWidth(int filterCellWidth)
    {
        this.filterCellWidth = filterCellWidth;
    }

    @Override
    public void loadView()
    {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 4698, new Class[0], void.class)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 4698, new Class[0], void.class);
            return;
        }
        super.loadView();
        // Tells the underlying RecyclerView that adapter changes do not alter the table's own
        // size, so it can skip re-measuring itself.
        setHasFixedSize(true);
    }

    @Override
    public void onViewCreated(StackFilterItemView cell, ViewGroup parent, int viewType) {
        if (PatchProxy.isSupport(new Object[]{cell, parent, new Integer(viewType)}, this, changeQuickRedirect, false, 4699,
                new Class[]{StackFilterItemView.class, ViewGroup.class, int.class}, void.class)) {
            PatchProxy.accessDispatch(new Object[]{cell, parent, new Integer(viewType)}, this, changeQuickRedirect, false, 4699,
                    new Class[]{StackFilterItemView.class, ViewGroup.class, int.class}, void.class);
            return;
        }
        // These values are read only here, at creation, so a later setter call reaches only cells
        // created after it.
        cell.setAction(getAction());
        cell.setDisplaySelectionIcon(isDisplaySelectionIcon());
        cell.setFilterTask(filterTask);
        
        // With a width of 0 this is skipped; with 120 every new cell is set to 120.
        if(getFilterCellWidth() > 0)
        {
            cell.setWidth(getFilterCellWidth());
        }
    }

    @Override
    public void onViewBinded(StackFilterItemView cell, int position) {
        if (PatchProxy.isSupport(new Object[]{cell, new Integer(position)}, this, changeQuickRedirect, false, 4700,
                new Class[]{StackFilterItemView.class, int.class}, void.class)) {
            PatchProxy.accessDispatch(new Object[]{cell, new Integer(position)}, this, changeQuickRedirect, false, 4700,
                    new Class[]{StackFilterItemView.class, int.class}, void.class);
        } else if (getSelectedPosition() == position) {
            // Runs on every bind, so a position equal to getSelectedPosition(), for example 3 and
            // 3, is highlighted again after scrolling.
            cell.onCellSelected(position);
        } else {
            // Needed because a recycled cell may still show the selected state from the position
            // it had before.
            cell.onCellDeselected();
        }
    }
}
