/*
 * A fragment for adjusting image edit parameters. It finds its views by resource name on first
 * access and caches them. On loading, it hides the parameter view, sets the image background
 * colour, clears the action row and rebuilds it with buttons through buildActionButtons, then
 * selects mode 0. Each button carries its mode as an Integer tag. A click is routed through
 * dispatcherViewClick to handleAction, which highlights the button whose position matches that
 * mode.
 */
package org.lasque.tusdk.geev2.impl.components.filter;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.lasque.tusdk.core.TuSdkContext;
import org.lasque.tusdk.core.seles.tusdk.FilterImageViewInterface;
import org.lasque.tusdk.core.view.widget.button.TuSdkImageButton;
import org.lasque.tusdk.core.view.widget.button.TuSdkTextButton;
import org.lasque.tusdk.impl.view.widget.ParameterConfigViewInterface;
import org.lasque.tusdk.modules.components.filter.TuMutibleEditAdjustFragmentBase;

/**
 * 编辑参数调节组件
 */
public class TuEditAdjustFragment extends TuMutibleEditAdjustFragmentBase{
    /** 组件的布局ID */
    public static int getLayoutId()
    {
        return TuSdkContext.getLayoutResId("tusdk_geev2_impl_component_edit_adjust_fragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout id is set before the base class builds the view, so the base inflates this
        // fragment's layout.
        setRootViewLayoutId(getLayoutId());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private RelativeLayout imageWrapView;
    /** 图片展示视图 */
    @Override
    public RelativeLayout getImageWrapView() {
        // The lookup is repeated on each call until it finds a view, and the result is cached
        // after that.
        if (imageWrapView == null)
            imageWrapView = (RelativeLayout) getViewById("lsq_imageWrapView");
        return imageWrapView;
    }

    private TuSdkImageButton cancelButton;
    /** 取消编辑按钮 */
    @Override
    public TuSdkImageButton getCancelButton() {
        if (cancelButton == null)
        {
            cancelButton = (TuSdkImageButton) getViewById("lsq_cancelButton");
            // The listener is attached only the first time the button is found, so it is never
            // added twice.
            if (cancelButton != null) cancelButton.setOnClickListener(mButtonClickListener);
        }
        return cancelButton;
    }

    private TuSdkImageButton completeButton;
    /** 完成编辑按钮 */
    @Override
    public TuSdkImageButton getCompleteButton() {
        if (completeButton == null)
        {
            completeButton = (TuSdkImageButton) getViewById("lsq_completeButton");
            if (completeButton != null) completeButton.setOnClickListener(mButtonClickListener);
        }
        return completeButton;
    }

    private ParameterConfigViewInterface configView;
    /** 参数调节视图 */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends View & ParameterConfigViewInterface> T getConfigView()
    {
        if (configView == null)
        {
            View view = getViewById("lsq_param_config_view");
            // A missing view or one without the interface returns null and is not cached, so the
            // next call looks it up again.
            if (view == null || !(view instanceof ParameterConfigViewInterface)) return null;
            configView = (ParameterConfigViewInterface) view;
            if (configView != null) {
                // The fragment becomes the delegate, so it receives this view's parameter changes.
                configView.setDelegate(this);
                ((View) configView).setBackground(null);
            }
        }
        return (T) configView;
    }

    private View optionsWrap;
    /** 参数及编辑选项背景 */
    public View getOptionsWrap()
    {
        if (optionsWrap == null)
            optionsWrap = getViewById("lsq_option_wrap");
        return optionsWrap;
    }

    private LinearLayout actionsWrap;
    /** 编辑管道容器视图  */
    public LinearLayout getActionsWrap()
    {
        if (actionsWrap == null)
            actionsWrap = (LinearLayout) getViewById("lsq_actions_wrapview");

        return actionsWrap;
    }



    /**
     * 按钮点击事件分发
     */
    @Override
    public void dispatcherViewClick(View v)
    {
        super.dispatcherViewClick(v);

        // Only views tagged with an Integer, such as the buttons made by buildActionButton,
        // trigger an action; the instanceof check also rules out null.
        if (v.getTag() != null && v.getTag() instanceof Integer)
            handleAction((Integer) v.getTag());
    }

    /**
     * 处理具体行为
     */
    @Override
    public void handleAction(Integer mode)
    {
        super.handleAction(mode);
        // The mode is compared with the child's position, so buttons must be added in mode order.
        // Every child must be a TuSdkTextButton or the cast fails. For example, mode 1 selects the
        // second child and turns it blue, and resets all the others to the bottom bar colour.
        for (int i = 0; i < getActionsWrap().getChildCount(); i++) {
            TuSdkTextButton button = (TuSdkTextButton) getActionsWrap().getChildAt(i);
            button.setSelected(i == mode);
            button.setTextColor(TuSdkContext.getColor(button.isSelected() ? "lsq_color_blue" : "lsq_text_bottombar_color"));
        }
    }

    /**
     * 参数调节组件加载视图
     */
    @Override
    public void loadView(ViewGroup view)
    {
        super.loadView(view);

        // 视图
        getOptionsWrap();
        getActionsWrap();
        // The parameter view starts hidden; setConfigViewShowState shows it later.
        showViewIn(getConfigView(), false);
        ((FilterImageViewInterface) getImageView()).setImageBackgroundColor(TuSdkContext.getColor("lsq_geev2_background_editor"));

        // The old buttons are removed before rebuilding, so reloading does not leave duplicates.
        getActionsWrap().removeAllViews();
        buildActionButtons();

        // Mode 0 is selected at the start, so the first button is highlighted.
        handleAction(0);
    }


    /**
     * 组件根视图已经加载完毕
     */
    @Override
    public void viewDidLoad(ViewGroup view)
    {
        // The image is loaded off the UI thread only after the root view exists. This override
        // does not call the base method.
        loadImageWithThread();
    }

    /**
     * 构建编辑管道按钮
     */
    @Override
    public View buildActionButton(String tag, int mode)
    {
        // A null tag produces no button and returns null.
        if(tag == null)return null;
        // Both resource names are built from the tag, so a tag "x" needs the string
        // "lsq_filter_set_x" and the drawable "lsq_geev2_style_default_edit_icon_x".
        String filterName = String.format("lsq_filter_set_%s", tag);
        String imageName =  String.format("lsq_geev2_style_default_edit_icon_%s", tag);
        TuSdkTextButton button = new TuSdkTextButton(getActivity());
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only the first button, mode 0, has no left margin. Every later one is spaced 45dp from
        // its neighbour.
        layoutParam.leftMargin = mode > 0 ?  TuSdkContext.dip2px(45) : 0;
        button.setLayoutParams(layoutParam);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(TuSdkContext.getColor("lsq_text_bottombar_color"));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        button.setText(TuSdkContext.getString(filterName));
        button.setCompoundDrawables(null, TuSdkContext.getDrawable(imageName), null, null);
        button.setCompoundDrawablePadding(TuSdkContext.dip2px(8));
        button.setSelectedColor(TuSdkContext.getColor("lsq_color_blue"));
        // The mode tag is what dispatcherViewClick reads to pick the action.
        button.setTag(mode);
        button.setOnClickListener(mButtonClickListener);
        // The button is added to the row only when the container exists, but it is returned either
        // way.
        if(getActionsWrap() != null)
            getActionsWrap().addView(button);

        return button;
    }

    /**
     * 设置参数调节视图的显示状态
     *
     * @param enable
     *          是否显示
     */
    @Override
    public void setConfigViewShowState(boolean enable)
    {
        showView(getConfigView(), enable);
    }
}
