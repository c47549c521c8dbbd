/*
 * Shows a list of sticker cells with one extra leading cell that starts sticker selection, ahead
 * of the data items. Cell width, padding, background drawable name and layout id are kept on the
 * table view. The getters fill in defaults lazily, and each new sticker cell reads them in
 * onViewCreated. getSdkAdapter builds the inner adapter once from the model list and selected
 * position. The adapter then offsets every data position by one, so the item count, view type and
 * binding all account for the leading cell.
 */
package org.lasque.tusdk.geev2.impl.components.widget.sticker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import java.util.List;

import org.lasque.tusdk.core.TuSdkContext;
import org.lasque.tusdk.core.view.TuSdkViewHelper;
import org.lasque.tusdk.core.view.recyclerview.TuSdkAdapter;
import org.lasque.tusdk.core.view.recyclerview.TuSdkTableView;
import org.lasque.tusdk.core.view.recyclerview.TuSdkViewHolder;
import org.lasque.tusdk.modules.view.widget.sticker.StickerData;

/**
 * 贴纸栏列表视图
 */
public class StickerBarTableView extends TuSdkTableView<StickerData, StickerListGrid>
{
    /**
     * 贴纸单元格宽度
     */
    private int cellWidth;
    /**
     * 单元格间隔
     */
    private int cellPadding = -1;
    /**
     * 单元格背景资源ID 名称
     */
    private String cellBackgroundResIdName;

    /**
     * 构造方法
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public StickerBarTableView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * 构造方法
     *
     * @param context
     * @param attrs
     */
    public StickerBarTableView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * 构造方法
     *
     * @param context
     */
    public StickerBarTableView(Context context)
    {
        super(context);
    }

    /**
     * 获取贴纸单元格宽度 (未设置时使用视图高度)
     *
     * @return
     */
    public int getCellWidth()
    {
        // Zero means unset, so the view's height is cached as the width. Before layout the height
        // may still be 0, which leaves the width unset and re-read next time; a height of 120
        // gives 120-wide cells until setCellWidth is called.
        if (cellWidth == 0) cellWidth = getHeight();
        return cellWidth;
    }

    /**
     * 设置贴纸单元格宽度
     *
     * @param cellWidth
     */
    public void setCellWidth(int cellWidth)
    {
        this.cellWidth = cellWidth;
    }

    /**
     * 单元格间隔
     */
    public int getCellPadding()
    {
        // Returns -1 if never set, and that value is passed unchanged to each cell's inner
        // spacing.
        return cellPadding;
    }

    public void setCellPadding(int cellPadding)
    {
        this.cellPadding = cellPadding;
    }

    /**
     * 设置单元格背景资源ID 名称
     *
     * @param cellBackgroundResIdName the cellBackgroundResIdName to set
     */
    public void setCellBackgroundResIdName(String cellBackgroundResIdName)
    {
        this.cellBackgroundResIdName = cellBackgroundResIdName;
    }

    /**
     * 获取单元格背景资源ID 名称
     *
     * @return the cellBackgroundResIdName
     */
    public String getCellBackgroundResIdName()
    {
        // A null name falls back to the fixed default drawable name, which is then cached so later
        // calls return it directly.
        if (cellBackgroundResIdName == null)
            cellBackgroundResIdName = "lsq_geev2_sticker_grid_cell_bg_drawable";
        return cellBackgroundResIdName;
    }

    /**
     * 获取贴纸单元格布局ID
     *
     * @return
     */
    @Override
    public int getCellLayoutId()
    {
        // A layout id of 0 counts as unset; the grid's own layout id is stored so the superclass
        // returns it from then on.
        if (super.getCellLayoutId() == 0) setCellLayoutId(StickerListGrid.getLayoutId());
        return super.getCellLayoutId();
    }

    /**
     * 对视图进行初始化
     *
     * @param view
     * @param parent
     * @param viewType
     */
    @Override
    public void onViewCreated(StickerListGrid view, ViewGroup parent, int viewType)
    {
        // Runs for every newly created sticker cell from the adapter; the leading choose cell
        // skips this and only receives the width.
        view.setWidth(getCellWidth());
        view.setInnerWarpSpace(getCellPadding());
        view.setPosterViewBackgroundResIdName(getCellBackgroundResIdName());
    }

    /**
     * 获取默认适配器
     *
     * @return
     */
    @Override
    public TuSdkAdapter<StickerData> getSdkAdapter()
    {
        // The adapter is built only once. The selected position and click listener are copied at
        // creation, so a delegate set afterwards is not wired to sticker cells through this path.
        if (getAdapter() == null)
        {
            // Calling getCellLayoutId here makes sure the default layout id is in place before the
            // adapter inflates cells.
            StickerBarTableViewAdapter adapter = new StickerBarTableViewAdapter(getCellLayoutId(), getModeList());
            adapter.setSelectedPosition(getSelectedPosition());
            if (getItemClickDelegate() != null) adapter.setItemClickListener(mViewHolderItemClickListener);
            setAdapter(adapter);
        }
        return super.getSdkAdapter();
    }

    /**
     * 对视图赋值 (若通过ID重用 无法创建的视图，需要通过此方法赋值)
     *
     * @param view
     * @param position
     */
    @Override
    public void onViewBinded(StickerListGrid view, int position)
    {

    }

    /**
     * 数据列表适配器 (第一项为选择贴纸视图)
     */
    protected class StickerBarTableViewAdapter extends TuSdkAdapter<StickerData>
    {
        /**
         * 贴纸视图类型
         */
        private final int cellViewType = 1;
        /**
         * 选择贴纸视图类型
         */
        private final int headerViewType = 2;

        public StickerBarTableViewAdapter()
        {
            super();
        }

        public StickerBarTableViewAdapter(int listCellLayoutId)
        {
            super(listCellLayoutId);
        }

        /**
         * Used by getSdkAdapter with the resolved layout id and the table's model list.
         */
        public StickerBarTableViewAdapter(int listCellLayoutId, List<StickerData> elements)
        {
            super(listCellLayoutId, elements);
        }

        /**
         * 获取元素总数
         *
         * @return
         */
        @Override
        public int getItemCount()
        {
            // One more than the data size for the leading cell, so an empty list still shows one
            // cell.
            return super.getItemCount() + 1;
        }

        /**
         * 获取相应位置的视图类型
         *
         * @param position
         * @return
         */
        @Override
        public int getItemViewType(int position)
        {
            // Position 0 is always the leading cell; data element i sits at position i + 1.
            if (position == 0) return headerViewType;
            return cellViewType;
        }

        /**
         * 创建 ViewHolder
         *
         * @param parentView
         * @param viewType
         * @return
         */
        @Override
        public TuSdkViewHolder<StickerData> onCreateViewHolder(ViewGroup parentView, int viewType)
        {
            if (viewType == cellViewType)
            {
                // Sticker cells are inflated by the superclass from the list layout id. The cast
                // below requires that layout's root to be a StickerListGrid.
                TuSdkViewHolder<StickerData> viewHolder = super.onCreateViewHolder(parentView, viewType);
                StickerBarTableView.this.onViewCreated((StickerListGrid) viewHolder.itemView, parentView, viewType);
                return viewHolder;
            }
            // The leading cell is inflated from its own named layout, not from the list layout id.
            TuSdkViewHolder<StickerData> viewHolder = TuSdkViewHolder.create(parentView, TuSdkContext.getLayoutResId("tusdk_geev2_impl_component_widget_sticker_list_choose_sticker_grid"));
            viewHolder.setItemClickListener(new TuSdkViewHolder.TuSdkViewHolderItemClickListener<StickerData>()
            {
                @Override
                public void onViewHolderItemClick(TuSdkViewHolder<StickerData> viewHolder)
                {
                    // The delegate is read at click time, so one set after the adapter was built
                    // still gets this click; it receives null view, null data and position 0.
                    if (StickerBarTableView.this.getItemClickDelegate() != null)
                        StickerBarTableView.this.getItemClickDelegate().onTableViewItemClick(null, null, 0);
                }
            });
            // Gives the leading cell the same width as the sticker cells, so the row stays
            // uniform.
            TuSdkViewHelper.setViewWidth(viewHolder.itemView, StickerBarTableView.this.getCellWidth());
            return viewHolder;
        }

        /**
         * 对视图进行赋值
         *
         * @param viewHolder
         * @param position
         */
        @Override
        public void onBindViewHolder(TuSdkViewHolder<StickerData> viewHolder, int position)
        {
            // The leading cell has no data to bind. Sticker positions shift down by one, so
            // position 3 binds data element 2.
            if(position == 0) return;
            super.onBindViewHolder(viewHolder,position - 1);
        }
    }


}
