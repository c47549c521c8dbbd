/*
 * Builds and shows a popup list of DropMenuItem rows near the top-right of the screen. The setters
 * chain and only record settings. show() then builds a fresh RecyclerView and adapter and wraps
 * them in a new PopupWindow. A tapped row reaches the caller's listener first, and then the popup
 * is dismissed.
 */
package com.obterel.yuerbao.dialog.menudrop;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.widget.DividerItemDecoration;
import com.obterel.yuerbao.utils.ViewHelper;

import java.util.List;

/**
 * 下拉菜单
 */
public class DropMenu {
    // 1: 黑色样式, 2: 浅色样式
    private int styleType = 1;
    /**
     * When non-null, this takes precedence over styleType.
     */
    private MenuStyle style;
    private List<DropMenuItem> items;

    private OnItemClickListener listener;
    /**
     * Replaced on every show(). The click handler dismisses whatever popup this field holds at
     * click time.
     */
    private PopupWindow popup;

    public interface MenuStyle {

        int getBackgroundRes();

        int getTextColor();

        int getDividerRes();

    }

    public interface OnItemClickListener {
        void onItemClick(int position, DropMenuItem item);
    }

    public DropMenu setStyleType(int styleType) {
        this.styleType = styleType;
        return this;
    }


    public DropMenu setStyle(MenuStyle style) {
        this.style = style;
        return this;
    }

    public DropMenu setItems(List<DropMenuItem> items) {
        this.items = items;
        return this;
    }

    public DropMenu setListener(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }


    /**
     * A null or empty item list shows nothing. If no style is set and styleType is neither 1 nor
     * 2, nothing is shown either.
     */
    public void show(Context context, View anchor) {
        if (items == null || items.isEmpty()) {
            return;
        }
        MenuStyle menuStyle = null;
        if (style != null) {
            menuStyle = style;
        } else {
            switch (styleType) {
                case 1:
                    menuStyle = new DarkMenuStyle();
                    break;

                case 2:
                    menuStyle = new LightMenuStyle();
                    break;
                default:
                    return;
            }
        }

        RecyclerView rv = new RecyclerView(context);
        rv.setBackgroundResource(menuStyle.getBackgroundRes());
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(layoutManager);
        rv.addItemDecoration(
                new DividerItemDecoration(context, menuStyle.getDividerRes()));
        final MenuStyle finalMenuStyle = menuStyle;
        // Wrapping the caller's listener makes every row tap close the popup, even when no
        // listener is set.
        rv.setAdapter(new DropMenuAdapter(context, items, finalMenuStyle, new OnItemClickListener() {
            @Override
            public void onItemClick(int position, DropMenuItem item) {
                if (listener != null) {
                    listener.onItemClick(position, item);
                }
                if (popup != null) {
                    popup.dismiss();
                }
            }
        }));

        popup = new PopupWindow(rv,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        popup.setFocusable(false);
        // A non-null background drawable is what lets outside touches dismiss the popup.
        popup.setBackgroundDrawable(new BitmapDrawable());
        // The anchor only supplies the window token; the position is absolute. x sits 12dp in from
        // the right edge. y is the status bar height plus half the action bar plus 10dp: with 72
        // px, 168 px and density 3, that is 72+84+30=186 px.
        popup.showAtLocation(anchor,
                Gravity.RIGHT | Gravity.TOP, AndroidUtils.dp2px(context, 12.0f),
                ScreenUtils.getStatusBarHeight() + ViewHelper.getActionBarHeight(context) / 2 + AndroidUtils.dp2px(context, 10.0f));
    }

}
