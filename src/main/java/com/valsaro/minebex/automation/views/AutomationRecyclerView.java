/*
 * A RecyclerView that, when handed a BaseRecyclerAdapter, installs an item-bind listener before
 * passing the adapter to the base class, so every bound row gets an accessibility delegate and a
 * click binding for its data item.
 */
package com.valsaro.minebex.automation.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.base.adapter.ItemBindListener;
import com.valsaro.minebex.automation.AccessibilityDelegates;
import com.valsaro.minebex.automation.ViewBindHelper;

public class AutomationRecyclerView extends RecyclerView {
  public AutomationRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override public void setAdapter(RecyclerView.Adapter adapter) {
    // Other adapter types go straight to the base class with no listener.
    if (adapter instanceof BaseRecyclerAdapter) {
      ((BaseRecyclerAdapter) adapter).setItemBindListener(new ItemBindListener() {
        @Override public void onBind(RecyclerView.ViewHolder itemHolder, int position) {
          // Exceptions while binding a row are printed and swallowed, so one failing row does not
          // stop binding.
          try {
            itemHolder.itemView.setAccessibilityDelegate(AccessibilityDelegates.getDelegate());
            // The item is read by the bound position from the adapter captured when setAdapter
            // ran.
            Object item = ((BaseRecyclerAdapter) adapter).getItemAt(position);
            ViewBindHelper.bindItemClick(itemHolder.itemView, item);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      });
    }
    super.setAdapter(adapter);
  }
}
