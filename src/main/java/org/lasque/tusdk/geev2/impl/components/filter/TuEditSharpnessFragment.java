/*
 * Supplies the concrete layout and views for a sharpness editing screen whose behaviour comes from
 * TuEditSharpnessFragmentBase. onCreateView sets the root layout id and hands off to the base
 * class. The getters lazily find the image container, cancel and complete buttons and parameter
 * config view by resource name and keep them in fields. When first found, the buttons are wired to
 * the inherited mButtonClickListener and the config view reports to this fragment as its delegate.
 * Every method starts with a PatchProxy check: when a hot-fix patch is registered for that method,
 * the patch's result is returned and the body below is skipped.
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
import org.lasque.tusdk.modules.components.filter.TuEditSharpnessFragmentBase;

/**
 * 锐化编辑碎片
 */
public class TuEditSharpnessFragment extends TuEditSharpnessFragmentBase {
  /** 热修复重定向 */
  public static ChangeQuickRedirect changeQuickRedirect;

  /** 布局ID */
  public static int getLayoutId() {
      // There is no instance here, so the target is null and the static flag is true. The same
      // fixed id and types go to both PatchProxy calls so that the check and the dispatch refer to
      // one method.
      if (PatchProxy.isSupport(new Object[0], null, changeQuickRedirect, true, 4180, new Class[0], Integer.TYPE))
          return ((Integer)PatchProxy.accessDispatch(new Object[0], null, changeQuickRedirect, true, 4180, new Class[0], Integer.TYPE)).intValue();
      // The id is looked up by name through TuSdkContext at run time. This name is the same one
      // the holy-light screen uses.
      return TuSdkContext.getLayoutResId("tusdk_geev2_impl_component_edit_skin_fragment");
  }

  /**
   * 取得 Fragment 视图
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
      View view;
      if (PatchProxy.isSupport(new Object[] { inflater, group, bundle }, this, changeQuickRedirect, false, 4181, new Class[] { LayoutInflater.class, ViewGroup.class, Bundle.class }, View.class)) {
          view = (View)PatchProxy.accessDispatch(new Object[] { inflater, group, bundle }, this, changeQuickRedirect, false, 4181, new Class[] { LayoutInflater.class, ViewGroup.class, Bundle.class }, View.class);
      } else {
          // The root layout id must be set before the base onCreateView runs, because that call
          // creates and returns the view.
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
      if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 4182, new Class[0],RelativeLayout.class))
        return (RelativeLayout)PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 4182, new Class[0],RelativeLayout.class);
      // Only a non-null result is kept. If the id is not found, the field stays null and the
      // lookup repeats on the next call.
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
      if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 4183, new Class[0], TuSdkImageButton.class))
        return (TuSdkImageButton)PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 4183, new Class[0], TuSdkImageButton.class) ;  
      // The listener is wired inside the null check, so it is attached once, on the first
      // successful lookup, rather than on every call.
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
      if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 4184, new Class[0], TuSdkImageButton.class))
        return (TuSdkImageButton)PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 4184, new Class[0], TuSdkImageButton.class) ;
      // The complete button is handled the same way: it is looked up and cached on first use, and
      // the listener is attached on that first find only.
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
      if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 4185, new Class[0], View.class))
        return (T)PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 4185, new Class[0], View.class) ;
      if (configView == null)
      {
          View viewById = getViewById("lsq_param_config_view");
          // Null is returned when the view is absent or lacks ParameterConfigViewInterface.
          // Nothing is cached in that case, so the next call tries again.
          if((viewById == null) || (!(viewById instanceof ParameterConfigViewInterface)))
              return null; 
          // After the type check the cast cannot fail. The delegate is set here once, when the
          // view is first stored.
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
      if (PatchProxy.isSupport(new Object[]{ view }, this, changeQuickRedirect, false, 4186, new Class[]{ ViewGroup.class }, Void.TYPE)) {
          PatchProxy.accessDispatch(new Object[]{ view }, this, changeQuickRedirect, false, 4186, new Class[]{ ViewGroup.class }, Void.TYPE);  
      } else {
          // The base loading must finish first. Afterwards the image view is cast to
          // FilterImageViewInterface and given the editor background colour. An image view that
          // does not implement that interface makes the cast throw.
          super.loadView(view);  
          ((FilterImageViewInterface) getImageView()).setImageBackgroundColor(TuSdkContext.getColor("lsq_background_editor"));


      }
  }

}
