/*
 * Supplies the concrete layout and views for a holy-light editing screen whose behaviour lives in
 * TuEditHolyLightFragmentBase. onCreateView registers the layout id from getLayoutId and lets the
 * base class build the view. The getters then look up the image container, the cancel and complete
 * buttons and the parameter config view by id on first use, and cache them. When first found, the
 * buttons get the inherited mButtonClickListener and the config view gets this fragment as its
 * delegate. Every method first asks PatchProxy whether a hot-fix patch replaces it and, if so,
 * returns the patch's result instead of running its own body.
 */
package org.lasque.tusdk.geev2.impl.components.filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import org.lasque.tusdk.core.TuSdkContext;
import org.lasque.tusdk.core.seles.tusdk.FilterImageViewInterface;
import org.lasque.tusdk.core.view.widget.button.TuSdkImageButton;
import org.lasque.tusdk.impl.view.widget.ParameterConfigViewInterface;
import org.lasque.tusdk.modules.components.filter.TuEditHolyLightFragmentBase;

/**
 * 圣光编辑碎片
 */
public class TuEditHolyLightFragment extends TuEditHolyLightFragmentBase {
  /** 热修复重定向 */
  public static ChangeQuickRedirect changeQuickRedirect;

  /** 布局ID */
  public static int getLayoutId() {
      // This is a static method, so no target object is passed and the static flag is true. The id
      // and signature given to isSupport must match those given to accessDispatch, so the patch
      // that runs is the one that was checked.
      if (PatchProxy.isSupport(new Object[0], null, changeQuickRedirect, true, 4171, new Class[0], Integer.TYPE))
          return ((Integer)PatchProxy.accessDispatch(new Object[0], null, changeQuickRedirect, true, 4171, new Class[0], Integer.TYPE)).intValue();
      return TuSdkContext.getLayoutResId("tusdk_geev2_impl_component_edit_skin_fragment");
  }

  /**
   * 取得 Fragment 视图
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
      View view;
      if (PatchProxy.isSupport(new Object[] { inflater, group, bundle }, this, changeQuickRedirect, false, 4172, new Class[] { LayoutInflater.class, ViewGroup.class, Bundle.class }, View.class))
          view = (View)PatchProxy.accessDispatch(new Object[] { inflater, group, bundle }, this, changeQuickRedirect, false, 4172, new Class[] { LayoutInflater.class, ViewGroup.class, Bundle.class }, View.class);
      else {
          // The layout id is stored before delegating, so the base onCreateView, which produces
          // the view returned here, works with this screen's layout.
          setRootViewLayoutId(getLayoutId());
          view = super.onCreateView(inflater, group, bundle);
      }
      return view;
  }
  
  /** 图像容器 */
  private RelativeLayout imageWrapView;  
  /**
   * 图像容器
   */
  @Override
  public RelativeLayout getImageWrapView()
  {
      if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 4173, new Class[0],RelativeLayout.class))
        return (RelativeLayout)PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 4173, new Class[0],RelativeLayout.class);
      // A failed lookup is not cached. A null result leaves the field null, so the next call
      // searches again.
      if (imageWrapView == null)
          imageWrapView = (RelativeLayout)getViewById("lsq_imageWrapView");
      return imageWrapView;
  }
  
  /** 取消 */
  private TuSdkImageButton cancelButton;  
  /**
   * 取消
   */
  @Override
  public TuSdkImageButton getCancelButton()
  {
      if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 4174, new Class[0], TuSdkImageButton.class))
        return (TuSdkImageButton)PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 4174, new Class[0], TuSdkImageButton.class) ;  
      // The listener is attached only when the button is first found, so it is set once however
      // often the getter runs.
      if (cancelButton == null) {   
          cancelButton = (TuSdkImageButton) getViewById("lsq_cancelButton");   
          if (cancelButton != null)
              cancelButton.setOnClickListener(mButtonClickListener);
      }
        return cancelButton;
        }
  
  /** 完成 */
  private TuSdkImageButton completeButton;
  
  /**
   * 完成
   */
  @Override
  public TuSdkImageButton getCompleteButton()
  {
      if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 4175, new Class[0], TuSdkImageButton.class))
        return (TuSdkImageButton)PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 4175, new Class[0], TuSdkImageButton.class) ;
      // The complete button follows the same pattern: it is cached once found and gets the shared
      // click listener on that first lookup only.
      if (completeButton == null)
      {
          completeButton = (TuSdkImageButton) getViewById("lsq_completeButton");               
          if (completeButton != null)
              completeButton.setOnClickListener(mButtonClickListener);
      }
      return completeButton;
  }
  
  /** 配置视图 */
  private ParameterConfigViewInterface configView;  
  /**
   * 配置视图
   */
  @SuppressWarnings("unchecked")
  @Override
  public <T extends View & ParameterConfigViewInterface> T getConfigView()
  {
      if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 4176, new Class[0], View.class))
        return (T)PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 4176, new Class[0], View.class) ;
      if (configView == null)
      {
          View viewById = getViewById("lsq_param_config_view");
          // A missing view, or one that does not implement ParameterConfigViewInterface, gives
          // null and is not cached, so later calls retry the lookup.
          if((viewById == null) || (!(viewById instanceof ParameterConfigViewInterface)))
              return null; 
          // The fragment becomes the config view's delegate once, on the first successful lookup.
          configView = (ParameterConfigViewInterface) viewById;
          if (configView != null)
              configView.setDelegate(this);
      }
      return (T) configView;
  }
  
  /**
   * 载入视图
   */
  @Override
  public void loadView(ViewGroup view)
  {
      if (PatchProxy.isSupport(new Object[]{ view }, this, changeQuickRedirect, false, 4177, new Class[]{ ViewGroup.class }, Void.TYPE)) {
          PatchProxy.accessDispatch(new Object[]{ view }, this, changeQuickRedirect, false, 4177, new Class[]{ ViewGroup.class }, Void.TYPE);
      } else {
          // The base view loading runs first. The image view is then cast to
          // FilterImageViewInterface to set the editor background colour. If the image view does
          // not implement that interface, the cast throws ClassCastException.
          super.loadView(view);  
          ((FilterImageViewInterface) getImageView()).setImageBackgroundColor(TuSdkContext.getColor("lsq_background_editor"));

      }
  }
}
