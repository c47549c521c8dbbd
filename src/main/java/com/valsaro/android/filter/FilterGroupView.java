/*
 * Adapts the TuSdk camera filter view into a filter bar that opens and closes as one panel.
 * toggleFilterView chooses showGroupView or handleCloseAction from the inherited hidden flag. Each
 * of those flips the flag at once, animates the bottom view and passes the new state to
 * notifyDelegate, which updates showViewIn and the delegate. Closing reports only when its
 * animation ends, while showing reports before its animation starts. The close button is kept
 * hidden, and openGroupFilter clicks the first group of the list.
 */
package com.valsaro.android.filter;

import android.content.Context;
import android.support.v4.view.t;
import android.support.v4.view.y;
import android.support.v4.view.z;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import org.lasque.tusdk.core.utils.anim.AccelerateDecelerateInterpolator;
import org.lasque.tusdk.geev2.impl.components.camera.TuCameraFilterView;
import org.lasque.tusdk.geev2.impl.components.widget.filter.StackFilterGroupTableView;

/**
 * 组合滤镜选择器的视图
 */
public class FilterGroupView extends TuCameraFilterView {
    public static ChangeQuickRedirect changeQuickRedirect;

    public FilterGroupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FilterGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterGroupView(Context context) {
        super(context);
    }

    /**
     * 切换滤镜栏的显示与隐藏
     */
    public void toggleFilterView() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 109, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 109, new Class[0], Void.TYPE);
        } else if (getBottomView() == null) {
        } else {
            if (isStateHidden()) {
                showGroupView();
            } else {
                handleCloseAction();
            }
        }
    }

    /**
     * 滤镜关闭状态
     */
    @Override
    public void handleCloseAction() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 110, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 110, new Class[0], Void.TYPE);
            return;
        }
        // Returning when already hidden keeps a second close from restarting the animation or
        // notifying the delegate twice.
        if (isStateHidden() || getBottomView() == null) {
            return;
        }
        // The flag is set before the animation runs, so a toggle during the animation already
        // treats the panel as hidden and will show it again.
        setStateHidden(true);
        t.o(getBottomView()).c((float) getBottomView().getHeight()).a(220L).a(new AccelerateDecelerateInterpolator()).a(new z() {
            public static ChangeQuickRedirect changeQuickRedirect;

            public void onAnimationEnd(View view) {
                if (PatchProxy.isSupport(new Object[]{view}, this, changeQuickRedirect, false, 108, new Class[]{View.class}, Void.TYPE)) {
                    PatchProxy.accessDispatch(new Object[]{view}, this, changeQuickRedirect, false, 108, new Class[]{View.class}, Void.TYPE);
                    return;
                }
                // INVISIBLE keeps the bottom view's layout space. The delegate hears false only
                // here, once the animation has ended.
                view.setVisibility(View.INVISIBLE);
                FilterGroupView.this.notifyDelegate(false);
            }
        });
    }

    private void notifyDelegate(boolean showState) {
        if (PatchProxy.isSupport(new Object[]{new Byte(showState ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 111, new Class[]{Boolean.TYPE}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{new Byte(showState ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 111, new Class[]{Boolean.TYPE}, Void.TYPE);
            return;
        }
        showViewIn(showState);
        if (getDelegate() != null) {
            getDelegate().onGroupFilterShowStateChanged(this, showState);
        }
    }

    /**
     * 展示滤镜选择器
     */
    @Override
    public void showGroupView() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 112, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 112, new Class[0], Void.TYPE);
            return;
        }
        if (!isStateHidden() || getBottomView() == null) {
            return;
        }
        // Showing runs in this order: the flag is cleared, the delegate is told true, and the
        // bottom view is made visible. Then the same chain as closing runs, with 0 in place of the
        // view height and null where closing passes its end listener.
        setStateHidden(false);
        notifyDelegate(true);
        showViewIn(getBottomView(), true);
        t.o(getBottomView()).c(0f).a(220L).a(new AccelerateDecelerateInterpolator()).a((y) null);
    }

    public View getCloseButton() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 113, new Class[0], View.class)) {
            return (View) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 113, new Class[0], View.class);
        }
        // Each call hides the inherited close button with GONE, so it takes no space, and still
        // returns it. A null button is returned unchanged.
        View closeButton = super.getCloseButton();
        if (closeButton != null) {
            closeButton.setVisibility(View.GONE);
        }
        return closeButton;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves every touch unconsumed by this view, so the event goes back to
        // the parent.
        return false;
    }

    /**
     * 打开组合滤镜的第一项
     */
    public void openGroupFilter() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 114, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 114, new Class[0], Void.TYPE);
            return;
        }
        // The list is looked up by its string id. If no such view is found, nothing is clicked.
        StackFilterGroupTableView tableView = (StackFilterGroupTableView) getViewById("lsq_group_list_view");
        if (tableView != null) {
            tableView.clickFirstGroup();
        }
    }
}
