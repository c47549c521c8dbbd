/*
 * Holds the configuration for the photo editing component. It names TuEditFragment as the
 * component class and supplies its layout, keeps the list of enabled edit modules, and lazily
 * builds one sub-option each for cropping, turning, wipe-and-filter and aperture, each set not to
 * save to a temporary file. Callers adjust these objects through the getters, then call
 * fragment(), which passes the module list and this option to a new fragment. Every method except
 * getDefaultComponentClazz first asks the Robust PatchProxy whether a patch replaces it, and if so
 * returns the patched result instead of running its own body.
 */
package org.lasque.tusdk.geev2.impl.components.edit;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.ArrayList;
import java.util.List;

import org.lasque.tusdk.core.utils.image.RatioType;
import org.lasque.tusdk.geev2.impl.components.filter.TuEditApertureOption;
import org.lasque.tusdk.geev2.impl.components.filter.TuEditWipeAndFilterOption;
import org.lasque.tusdk.impl.activity.TuImageResultOption;
import org.lasque.tusdk.modules.components.edit.TuEditActionType;

/**
 * 图片编辑 选项
 * 
 */
public class TuEditOption extends TuImageResultOption
{
    /**
     * 热修复补丁重定向入口
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * 编辑模块
     */
    private List<TuEditActionType> modules = null;

    /**
     * 编辑 - 裁切参数 (默认不存储为临时文件)
     */
    private TuEditCuterOption cuterOption;

    /**
     * 编辑 - 擦除 滤镜参数 （默认不存储为临时文件）
     */
    private TuEditWipeAndFilterOption wipeAndFilterOption;

    /**
     * 编辑 - 光圈参数（默认不存储为临时文件）
     */
    private TuEditApertureOption apertureOption;

    /**
     * 编辑 - 翻转参数（默认不存储为临时文件）
     */
    private TuEditTurnFragmentOption turnFragmentOption;

    @Override
    public Class<?> getDefaultComponentClazz()
    {
        // This method has no patch check and always returns the edit fragment class.
        return TuEditFragment.class;
    }

    @Override
    public int getDefaultRootViewLayoutId()
    {
        // When a patch is installed for this method, PatchProxy.accessDispatch supplies the result
        // and the body below is skipped; the same guard opens each method that follows.
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 4059, new Class[0], int.class))
        {
            return (Integer) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 4059,
                    new Class[0], int.class);
        }
        // The layout id comes from TuEditFragment's static getLayoutId, so the option and the
        // fragment share one layout.
        return TuEditFragment.getLayoutId();
    }

    /** 获取默认支持模块列表  */
    public List<TuEditActionType> getModules() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 4060, new Class[0], List.class)) {
            return (List<TuEditActionType>) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false,
                    4060, new Class[0], List.class);
        }

        // The list is built on the first call and then reused, so removals through disableModule
        // or direct edits to the returned list persist. The default order is crop, turn,
        // wipe-filter, aperture.
        if (modules == null) {
            modules = new ArrayList<>();
            modules.add(TuEditActionType.TypeCuter);
            modules.add(TuEditActionType.TypeTurn);
            modules.add(TuEditActionType.TypeWipeFilter);
            modules.add(TuEditActionType.TypeAperture);
        }

        return modules;
    }

    /** 禁用指定模块  */
    public void disableModule(TuEditActionType action) {
        if (PatchProxy.isSupport(new Object[]{action}, this, changeQuickRedirect, false, 4061,
                new Class[]{TuEditActionType.class}, void.class)) {
            PatchProxy.accessDispatch(new Object[]{action}, this, changeQuickRedirect, false, 4061,
                    new Class[]{TuEditActionType.class}, void.class);
            return;
        }

        // A null action is ignored. Going through getModules rather than the field makes sure the
        // default list exists before removal. Removing a type not in the list leaves it unchanged,
        // and only the first match is removed.
        if (action == null) return;
        List<TuEditActionType> list = getModules();
        list.remove(action);
    }

    /**
     * 构建照片编辑选项
     */
    public TuEditCuterOption editCuterOption()
    {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 4062, new Class[0],
                TuEditCuterOption.class))
        {
            return (TuEditCuterOption) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false,
                    4062, new Class[0], TuEditCuterOption.class);
        }

        // The crop option is created once and cached, so settings a caller applies to the returned
        // object are kept on later calls.
        if (cuterOption == null)
        {
            cuterOption = new TuEditCuterOption();
            // It starts from ratio type 31 with the full default ratio list from RatioType;
            // callers may override either on the returned object.
            cuterOption.setRatioType(31);
            cuterOption.setRatioTypeList(RatioType.defaultRatioTypes);
            // 默认不存储为临时文件
            cuterOption.setSaveToTemp(false);
        }
        return cuterOption;
    }

    /**
     * 构建照片编辑选项 - 擦除 滤镜
     */
    public TuEditWipeAndFilterOption editWipeAndFilterOption()
    {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 4063, new Class[0],
                TuEditWipeAndFilterOption.class))
        {
            return (TuEditWipeAndFilterOption) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect,
                    false, 4063, new Class[0], TuEditWipeAndFilterOption.class);
        }

        // This follows the same lazy pattern as the crop option: one instance per TuEditOption,
        // not saved to a temporary file by default.
        if (wipeAndFilterOption == null)
        {
            wipeAndFilterOption = new TuEditWipeAndFilterOption();
            // 默认不存储为临时文件
            wipeAndFilterOption.setSaveToTemp(false);
        }
        return wipeAndFilterOption;
    }

    /**
     * 构建照片编辑选项 - 光圈
     */
    public TuEditApertureOption editApertureOption()
    {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 4064, new Class[0],
                TuEditApertureOption.class))
        {
            return (TuEditApertureOption) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false,
                    4064, new Class[0], TuEditApertureOption.class);
        }

        // The aperture option is cached the same way, so repeated calls return the same object
        // with temporary saving off.
        if (apertureOption == null)
        {
            apertureOption = new TuEditApertureOption();
            // 默认不存储为临时文件
            apertureOption.setSaveToTemp(false);
        }
        return apertureOption;
    }

    /**
     * 构建照片编辑选项 - 翻转
     */
    public TuEditTurnFragmentOption editTurnFragmentOption()
    {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 4065, new Class[0],
                TuEditTurnFragmentOption.class))
        {
            return (TuEditTurnFragmentOption) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect,
                    false, 4065, new Class[0], TuEditTurnFragmentOption.class);
        }

        // The turn option is cached the same way, so repeated calls return the same object with
        // temporary saving off.
        if (turnFragmentOption == null)
        {
            turnFragmentOption = new TuEditTurnFragmentOption();
            // 默认不存储为临时文件
            turnFragmentOption.setSaveToTemp(false);
        }
        return turnFragmentOption;
    }

    /**
     * 获取照片编辑组件实例
     */
    public TuEditFragment fragment()
    {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 4066, new Class[0],
                TuEditFragment.class))
        {
            return (TuEditFragment) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 4066,
                    new Class[0], TuEditFragment.class);
        }

        // A new instance comes from the inherited fragmentInstance(). It then receives the same
        // module list object, so modules disabled before this call are absent, and after that this
        // option object.
        TuEditFragment fragment = (TuEditFragment) this.fragmentInstance();
        fragment.setModules(getModules());
        fragment.setEditOption(this);
        return fragment;
    }

}
