/*
 * Rich edit component that lazily caches its own option type and opens a
 * TuCustomEditMultipleComponent for multi-image editing, so the sticker button leads to the app's
 * sticker page. Callers create it with component(activity, delegate) and then call
 * openMultipleEditComponentWithResult. That method builds the multi-image component with a
 * delegate, applies this component's multi-image option and auto-dismiss setting, and shows it.
 * When editing finishes, the delegate closes the source fragment's activity if there is one, then
 * forwards the result through notifyResult.
 */
package com.valsaro.android.filter.edit;

import android.app.Activity;

import com.valsaro.android.filter.TuCustomRichEditComponentOption;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.geev2.impl.components.TuRichEditComponent;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.modules.components.TuSdkComponent;

/**
 * 重写Option
 */
public class TuCustomRichEditComponent extends TuRichEditComponent {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Created on the first componentOption() call and reused after that, so settings made on it
     * carry into later opens.
     */
    private TuCustomRichEditComponentOption mComponentOption;
    /**
     * Replaced on each open with a non-null result; null before the first one.
     */
    private TuCustomEditMultipleComponent mEditMultipleComponent;

    /**
     * 编辑多图组件
     *
     * @return 编辑多图组件
     */
    public TuCustomEditMultipleComponent getEditMultipleComponent() {
        return mEditMultipleComponent;
    }

    /**
     * 获取组件选项
     *
     * @return 组件选项
     */
    @Override
    public TuCustomRichEditComponentOption componentOption() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 82, new Class[0], TuCustomRichEditComponentOption.class)) {
            return (TuCustomRichEditComponentOption) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 82, new Class[0], TuCustomRichEditComponentOption.class);
        } else {
            // Lazy creation: the first call creates the option, and later calls return that same
            // instance.
            if (mComponentOption == null) mComponentOption = new TuCustomRichEditComponentOption();
            return mComponentOption;
        }
    }

    /**
     * 编辑图片
     *
     * @param activity 当前活动
     * @return RichEditMedia 组件
     */
    public static TuCustomRichEditComponent component(Activity activity, TuSdkComponent.TuSdkComponentDelegate componentDelegate) {
        if (PatchProxy.isSupport(new Object[]{activity, componentDelegate}, null, changeQuickRedirect, true, 79, new Class[]{Activity.class, TuSdkComponent.TuSdkComponentDelegate.class}, TuCustomRichEditComponent.class)) {
            return (TuCustomRichEditComponent) PatchProxy.accessDispatch(new Object[]{activity, componentDelegate}, null, changeQuickRedirect, true, 79, new Class[]{Activity.class, TuSdkComponent.TuSdkComponentDelegate.class}, TuCustomRichEditComponent.class);
        } else {
            // Only the delegate is set; opening the editor is a separate call.
            TuCustomRichEditComponent v = new TuCustomRichEditComponent(activity);
            v.setDelegate(componentDelegate);
            return v;
        }
    }

    /**
     * 弹出实现多图编辑的Fragment
     *
     * @param result SDK返回处理的数据
     * @return 是否弹出成功
     */
    @Override
    public boolean openMultipleEditComponentWithResult(TuSdkResult result) {
        if (PatchProxy.isSupport(new Object[]{result}, this, changeQuickRedirect, false, 80, new Class[]{TuSdkResult.class}, Boolean.TYPE)) {
            return ((Boolean) PatchProxy.accessDispatch(new Object[]{result}, this, changeQuickRedirect, false, 80, new Class[]{TuSdkResult.class}, Boolean.TYPE)).booleanValue();
        } else {
            // Forwards with no source fragment, so the component uses this component's activity()
            // as its context and nothing is dismissed on finish.
            return this.openMultipleEditComponentWithResult(result, null);
        }
    }

    /**
     * 弹出实现多图编辑的Fragment
     *
     * @param result         SDK返回处理的数据
     * @param sourceFragment 当前 Fragment
     * @return 是否弹出成功
     */
    @Override
    public boolean openMultipleEditComponentWithResult(TuSdkResult result, TuFragment sourceFragment) {
        boolean opened;
        if (PatchProxy.isSupport(new Object[]{result, sourceFragment}, this, changeQuickRedirect, false, 81, new Class[]{TuSdkResult.class, TuFragment.class}, Boolean.TYPE)) {
            opened = ((Boolean) PatchProxy.accessDispatch(new Object[]{result, sourceFragment}, this, changeQuickRedirect, false, 81, new Class[]{TuSdkResult.class, TuFragment.class}, Boolean.TYPE)).booleanValue();
        } else if (result == null) {
            opened = false;
        } else {
            // 使用自定义的多图组件
            this.mEditMultipleComponent = TuCustomEditMultipleComponent.componentWithResult(result, sourceFragment == null ? this.activity() : sourceFragment.getActivity(), new TuSdkComponent.TuSdkComponentDelegate() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onComponentFinished(TuSdkResult result, Error error, TuFragment lastFragment) {
                    if (PatchProxy.isSupport(new Object[]{result, error, lastFragment}, this, changeQuickRedirect, false, 78, new Class[]{TuSdkResult.class, Error.class, TuFragment.class}, Void.TYPE)) {
                        PatchProxy.accessDispatch(new Object[]{result, error, lastFragment}, this, changeQuickRedirect, false, 78, new Class[]{TuSdkResult.class, Error.class, TuFragment.class}, Void.TYPE);
                    } else {
                        // The source activity is dismissed before the result is forwarded, so
                        // listeners get the result after that screen has started closing.
                        if (sourceFragment != null) {
                            sourceFragment.dismissActivity();
                        }

                        TuCustomRichEditComponent.this.notifyResult(result, error, lastFragment);
                    }
                }
            });

            // 图片编辑配置
            TuCustomEditMultipleComponentOption componentOption = this.componentOption().editMultipleComponentOption();
            // The option must be set before showComponent; it comes from the cached
            // componentOption(), so repeated opens share one option.
            this.mEditMultipleComponent.setComponentOption(componentOption);
            // The component inherits this component's auto-dismiss setting at open time; later
            // changes do not reach a component that is already shown.
            this.mEditMultipleComponent.setAutoDismissWhenCompleted(this.isAutoDismissWhenCompleted()).showComponent();
            opened = true;
        }

        return opened;
    }

    public TuCustomRichEditComponent(Activity activity) {
        super(activity);
    }

    /**
     * component(...) uses the activity constructor only; this one builds the component from a
     * parent TuFragment.
     */
    public TuCustomRichEditComponent(TuFragment parentFragment) {
        super(parentFragment);
    }
}
