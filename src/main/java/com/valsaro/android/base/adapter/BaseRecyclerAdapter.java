/*
 * Wraps a subclass's data rows with an optional header view at adapter position 0 and an optional
 * footer view at the last position, converting between adapter positions and data indices by
 * subtracting one when a header is set. Subclasses supply the row count, view types, holder
 * creation and binding; header and footer types are routed to a shared FrameLayout holder here,
 * while data rows go to the subclass and get this adapter as their click and long-click listener.
 * The add, insert, remove, clear and move methods change the items list under a lock and send
 * matching notifications shifted by the header offset. Range helpers collect ids from items
 * implementing IdAnalyse.
 */
package com.valsaro.android.base.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valsaro.android.analyse.IdAnalyse;
import com.valsaro.android.analyse.model.PageToStringHelpClass;
import com.valsaro.android.analyse.superclass.AnalyseAdapter;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.base.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseRecyclerAdapter<T> extends AnalyseAdapter implements View.OnClickListener, View.OnLongClickListener {
    private final static String TAG = BaseRecyclerAdapter.class.getSimpleName();
    /**
     * Shown at adapter position 0 when non-null; its presence shifts every data index by one in
     * all the position conversions below.
     */
    protected View headerView;
    /**
     * Shown at adapter position getItemCount() - 1 when non-null; it adds one to the count but
     * does not shift data indices.
     */
    protected View footerView;
    protected Context context;
    protected List<T> items;
    protected LayoutInflater inflater;
    /**
     * Set in onAttachedToRecyclerView and used by onClick and onLongClick to map a clicked row
     * view to its adapter position.
     */
    protected RecyclerView recyclerView;
    /**
     * Guards each list mutation together with its notification, so the two run as one step
     * relative to other callers of the mutating methods.
     */
    private final Object lock = new Object();
    private boolean isNotifyChanged = true;
    private ItemBindListener itemBindListener;
    protected Fragment fragment;

    /**
     * The given list itself becomes the backing store, so later add and remove calls also change
     * the caller's list; a null list is replaced with a new empty ArrayList.
     */
    public BaseRecyclerAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
        if (this.items == null) {
            this.items = new ArrayList<T>();
        }
    }

    /**
     * Keeps the fragment for addRequest and takes the context from fragment.getActivity(), which
     * is null if the fragment is not attached at construction time.
     */
    public BaseRecyclerAdapter(Fragment fragment, List<T> items) {
        this.fragment = fragment;
        this.context = fragment.getActivity();
        this.items = items;
        if (this.items == null) {
            this.items = new ArrayList<T>();
        }
    }

    /**
     * Returns the live backing list; changes made through it bypass the lock and send no
     * notifications.
     */
    public List<T> getItems() {
        return items;
    }

    protected OnItemClickListener onItemClickListener;
    protected OnItemLongClickListener onItemLongClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public void setItemBindListener(ItemBindListener itemBindListener) {
        this.itemBindListener = itemBindListener;
    }

    /**
     * header/footer view的ViewHolder
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
    }

    public boolean hasFooter() {
        return footerView != null;
    }

    public boolean hasHeader() {
        return headerView != null;
    }

    public boolean isHeader(int position) {
        return headerView != null && position == 0;
    }

    /**
     * Compares against getItemCount(), which already counts header and footer; e.g. 5 data rows
     * plus both views give 7, so the footer sits at position 6.
     */
    public boolean isFooter(int position) {
        return footerView != null && position == getItemCount() - 1;
    }

    /**
     * Receives a data index with the header offset already removed; a returned value equal to
     * Integer.MIN_VALUE or Integer.MIN_VALUE + 1 would be treated as header or footer by
     * onCreateViewHolder.
     */
    public abstract int getViewType(int position);

    @Override
    public int getItemViewType(int position) {
        // The header check runs first, so with no data rows and both views set, position 0 is the
        // header and position 1 the footer.
        if (position == 0 && headerView != null) {
            return Integer.MIN_VALUE;
        } else if (position == getItemCount() - 1 && footerView != null) {
            return Integer.MIN_VALUE + 1;
        }
        // Example: with a header, adapter position 3 becomes data index 2 before reaching
        // getViewType.
        position = position - (headerView != null ? 1 : 0);
        return getViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Created lazily from the parent's context and kept for subclasses; the header and footer
        // branches below inflate with their own LayoutInflater.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        if (viewType == Integer.MIN_VALUE) {
            // Header and footer share one wrapper layout; the cast at addView below relies on that
            // layout's root being a FrameLayout.
            viewHolder = new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(com.valsaro.android.base.R.layout.layout_recycler_header, parent, false));
            // A View can have only one parent, so the header is detached from any earlier holder
            // before being added; addView throws IllegalStateException for a child that already
            // has a parent.
            if (headerView.getParent() != null) {
                ((ViewGroup) headerView.getParent()).removeView(headerView);
            }
            ((FrameLayout) viewHolder.itemView).addView(headerView);
        } else if (viewType == Integer.MIN_VALUE + 1) {
            viewHolder = new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(com.valsaro.android.base.R.layout.layout_recycler_header, parent, false));
            if (footerView.getParent() != null) {
                ((ViewGroup) footerView.getParent()).removeView(footerView);
            }
            ((FrameLayout) viewHolder.itemView).addView(footerView);

        } else {
            // Only data rows get this adapter as click listener, so taps on header or footer never
            // reach onItemClickListener.
            viewHolder = createItemViewHolder(parent, viewType);
            viewHolder.itemView.setOnClickListener(this);
            viewHolder.itemView.setOnLongClickListener(this);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int offset = headerView != null ? 1 : 0;
        // Header and footer need no binding; under a StaggeredGridLayoutManager they are made
        // full-span so they stretch across all columns.
        if (position == 0 && holder.getItemViewType() == Integer.MIN_VALUE) {
            if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
            }
            return;
        } else if (position == getItemCount() - 1 && holder.getItemViewType() == Integer.MIN_VALUE + 1) {
            if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
            }
            return;
        }
        // Converts the adapter position to a data index, e.g. position 4 with a header becomes
        // index 3.
        position = position - offset;
        // The bind listener sees each data row before the subclass binds it, with the same data
        // index.
        if (itemBindListener != null) {
            itemBindListener.onBind(holder, position);
        }
        bindItemViewHolder(holder, position);
    }

    public abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    public abstract void bindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    @Override
    public int getItemCount() {
        // The count comes from the abstract getDataCount rather than items.size(), so the subclass
        // decides how many data rows exist; each set header or footer adds one.
        int itemCount = getDataCount();
        if (headerView != null) {
            itemCount += 1;
        }
        if (footerView != null) {
            itemCount += 1;
        }
        return itemCount;
    }

    public abstract int getDataCount();

    public void setNotifyEnabled(boolean notifyEnabled) {
        isNotifyChanged = notifyEnabled;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public T getItemAt(int position) {
        return items.get(position);
    }

    public int indexOfItem(T item) {
        return items.indexOf(item);
    }

    /**
     * Checks the backing list, not getDataCount, so it can disagree with the row count when a
     * subclass counts rows differently.
     */
    public boolean isEmpty() {
        return items == null || items.isEmpty();
    }

    /**
     * 向末尾添加元素，并且刷新列表
     * @return 是否添加成功
     */
    public boolean addItem(T item) {
        // The size is read before adding so it equals the new item's data index; e.g. with 3 items
        // and a header, insertion is notified at adapter position 4.
        synchronized (lock) {
            boolean flag = false;
            int position = items.size();
            if (items.add(item)) {
                notifyItemInserted(position + (hasHeader() ? 1 : 0));
                flag = true;
            }
            return flag;
        }
    }

    /**
     * A null collection returns false without locking; an empty one also returns false, because
     * addAll reports no change and no notification is sent.
     */
    public boolean addItems(Collection<? extends T> items) {
        if (items != null) {
            synchronized (lock) {
                int position = this.items.size();
                if (this.items.addAll(items)) {
                    // Here items is the parameter collection, so the range spans the added
                    // elements, starting at the old list size plus the header offset.
                    notifyItemRangeInserted(position + (hasHeader() ? 1 : 0), items.size());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 向指定位置添加元素，并且刷新列表
     */
    public void insertItem(int position, T item) {
        // position is a data index in 0..size; List.add throws IndexOutOfBoundsException outside
        // that range before any notification is sent.
        synchronized (lock) {
            items.add(position, item);
            notifyItemInserted(position + (hasHeader() ? 1 : 0));
        }
    }

    /**
     * Inserts at data index position and notifies a range the size of the collection, shifted by
     * the header offset; an empty collection returns false with no notification.
     */
    public boolean insertItems(int position, Collection<? extends T> items) {
        synchronized (lock) {
            if (this.items.addAll(position, items)) {
                notifyItemRangeInserted(position + (hasHeader() ? 1 : 0), items.size());
                return true;
            } else return false;
        }
    }


    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            // getChildLayoutPosition gives the clicked row's adapter position; subtracting the
            // header offset yields the data index handed to the listener.
            this.onItemClickListener.onItemClick(v, recyclerView.getChildLayoutPosition(v) - (hasHeader() ? 1 : 0));
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns false when no long-click listener is set, so the long press is not consumed.
        boolean ret = false;
        if (this.onItemLongClickListener != null) {
            ret = this.onItemLongClickListener.onItemLongClick(v, recyclerView.getChildLayoutPosition(v) - (hasHeader() ? 1 : 0));
        }
        return ret;
    }

    /**
     * position is a data index; the removal notification is shifted by the header offset.
     */
    public void removeItemAt(int position) {
        synchronized (lock) {
            items.remove(position);
            notifyItemRemoved(position + (hasHeader() ? 1 : 0));
        }
    }

    public void removeItem(T item) {
        synchronized (lock) {
            // The index is taken before removal because afterwards the item could no longer be
            // found; an absent item gives -1, removes nothing and sends no notification, and with
            // duplicates only the first occurrence is removed.
            int position = items.indexOf(item);
            items.remove(item);
            if (position >= 0) {
                notifyItemRemoved(position + (hasHeader() ? 1 : 0));
            }
        }
    }

    /**
     * Notifies a full data set change rather than a range removal; header and footer stay set.
     */
    public void clearItems() {
        synchronized (lock) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    public void moveItem(int fromPosition, int toPosition) {
        synchronized (lock) {
            // Removing first and then inserting makes toPosition the item's final index, e.g.
            // moving index 0 to 2 in [a,b,c,d] gives [b,c,a,d]; both notified positions get the
            // header offset.
            items.add(toPosition, items.remove(fromPosition));
            notifyItemMoved(fromPosition + (hasHeader() ? 1 : 0), toPosition + (hasHeader() ? 1 : 0));
        }
    }

    /**
     * ItemClick的回调接口
     */
    public interface OnItemClickListener {

        /**
         * position is a data index with the header offset already removed.
         */
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {

        /**
         * Returning true consumes the long press.
         */
        boolean onItemLongClick(View view, int position);
    }


    /**
     * Clears all data rows and refreshes; header, footer and listeners are kept.
     */
    public void reset() {
        clearItems();
    }

    /**
     * Called when the screen goes away: drops the listeners the screen set, so nothing reaches it.
     */
    public void release() {
        itemBindListener = null;
        onItemClickListener = null;
        onItemLongClickListener = null;
    }

    /**
     * The request goes to the owning fragment when it is a BaseFragment, otherwise to the context
     * when it is a BaseActivity, and is enqueued directly only when neither applies.
     */
    public void addRequest(com.valsaro.android.net.BaseApiRequest request) {
        if (fragment != null && fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).addRequest(request);
        } else if (context != null && context instanceof BaseActivity) {
            ((BaseActivity) context).addRequestToQueue(request);
        } else {
            request.enqueue();
        }
    }

    /**
     * [a,b]
     * @return 逗号分隔的ids " id1,id2....."
     */
    public String getIdsInRange(int begin, int end) {
        // Both bounds are inclusive data indices in 0..size-1; an out-of-range bound returns null,
        // and when begin is greater than end the loop runs zero times and null is returned too.
        if (items != null
                && begin >= 0
                && begin < items.size()
                && end >= 0
                && end < items.size()) {
            StringBuilder mCSVHelper = new StringBuilder();

            try {
                for (int i = begin; i <= end; i++) {
                    T item = items.get(i);

                    // Items not implementing IdAnalyse and null ids are skipped, so the result can
                    // hold fewer ids than the range has items.
                    if (item instanceof IdAnalyse) {
                        String string = ((IdAnalyse) item).analyseId();
                        if (string != null) {
                            mCSVHelper.append(string).append(",");
                        }
                    }
                }
                // The trailing comma is cut off, e.g. ids 7 and 9 build "7,9," and return "7,9";
                // when no id was collected the result is null.
                int length = mCSVHelper.length();
                if (length > 0) {
                    return mCSVHelper.substring(0, length - 1);
                } else {
                    return null;
                }

            } catch (Exception e) {
                // 出错时返回null
            }
        }

        // Reached when a bound check fails or when reading the items threw.
        return null;
    }

    /**
     * [a,b]
     * @return 逗号分隔的ids " id1,id2....."
     */
    public String getRecomIdsInRange(int begin, int end) {
        // Same inclusive bounds and comma joining as getIdsInRange, but each IdAnalyse item
        // contributes analyseRecomId instead of analyseId.
        if (items != null
                && begin >= 0
                && begin < items.size()
                && end >= 0
                && end < items.size()) {
            StringBuilder mCSVHelper = new StringBuilder();

            try {
                for (int i = begin; i <= end; i++) {
                    T item = items.get(i);

                    if (item instanceof IdAnalyse) {
                        String string = ((IdAnalyse) item).analyseRecomId();
                        if (string != null) {
                            mCSVHelper.append(string).append(",");
                        }
                    }
                }
                int length = mCSVHelper.length();
                if (length > 0) {
                    return mCSVHelper.substring(0, length - 1);
                } else {
                    return null;
                }

            } catch (Exception e) {
                // 出错时返回null
            }
        }

        return null;
    }

    @Override
    public Object resolveItem(int begin, int end, Map<Object, Object> recomIDS) {
        // Bounds are inclusive and checked against getDataCount() instead of items.size(); an
        // empty adapter or any out-of-range bound returns null.
        if (getDataCount() > 0 && begin >= 0 && begin < getDataCount() && end >= 0 && end < getDataCount()) {
            try {
                // Each IdAnalyse item in range adds its ids into allMap through fillPagedMap,
                // grouped by a key, with recomIDS passed through to it.
                HashMap<Object, IdAnalyse.PagedToStringList> allMap = new HashMap<Object, IdAnalyse.PagedToStringList>();
                // 遍历范围内的数据， 汇编到allMap 中
                for (int i = begin; i <= end; i++) {
                    T item = getItemAt(i);
                    if (item instanceof IdAnalyse) {
                        ((IdAnalyse) item).fillPagedMap(recomIDS, allMap);
                    }
                }

                // When no item contributed, the result is null, not an empty list.
                if (!allMap.isEmpty()) {

                    // 生成回调数组
                    ArrayList<PageToStringHelpClass> returnObj = new ArrayList<PageToStringHelpClass>();
                    for (Map.Entry<Object, IdAnalyse.PagedToStringList> entry : allMap.entrySet()) {
                        PageToStringHelpClass obj = new PageToStringHelpClass();
                        // Each map entry becomes one result: ids is the group's toString and
                        // track_data is the group key.
                        obj.ids = entry.getValue().toString();
                        // A key that is an empty String is reported as null track data; any other
                        // key passes through unchanged.
                        obj.track_data = (entry.getKey() instanceof String && TextUtils.isEmpty((String) entry.getKey())) ? null : entry.getKey();

                        returnObj.add(obj);
                    }
                    // 回调
                    return returnObj;
                }
            } catch (Exception e) {
                // Any exception while grouping yields null.
                return null;
            }
        }
        return null;
    }
}
