/*
 * Multi-image editing component that keeps its launching activity and replaces the SDK's sticker
 * button handling. handleStickerButton opens StickerHomeActivity, with
 * CHOOSE_STICKER_FROM_EDIT_IMAGE as the source, for request code 1001. componentWithResult creates
 * an instance and sets the result and delegate; callers then set an option and show it, as
 * TuCustomRichEditComponent does.
 */
package com.valsaro.android.filter.edit;

import android.app.Activity;
import android.content.Intent;

import com.valsaro.android.filter.sticker.activity.StickerHomeActivity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.geev2.impl.components.TuEditMultipleComponent;
import org.lasque.tusdk.geev2.impl.components.TuEditMultipleFragment;
import org.lasque.tusdk.modules.components.TuSdkComponent;

/**
 * 重写多图编辑组件
 */
public class TuCustomEditMultipleComponent extends TuEditMultipleComponent {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Used only as the Context for the sticker intent; the launch itself goes through the
     * fragment's activity.
     */
    private Activity mActivity;

    public TuCustomEditMultipleComponent(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    /**
     * Sets the result and delegate before returning, so the component has its data before any
     * later showComponent call.
     */
    public static TuCustomEditMultipleComponent componentWithResult(TuSdkResult result,
                                                                    Activity activity,
                                                                    TuSdkComponent.TuSdkComponentDelegate delegate) {
        if (PatchProxy.isSupport(new Object[]{result, activity, delegate}, null, changeQuickRedirect, true, 73, new Class[]{TuSdkResult.class, Activity.class, TuSdkComponent.TuSdkComponentDelegate.class}, TuCustomEditMultipleComponent.class)) {
            return (TuCustomEditMultipleComponent) PatchProxy.accessDispatch(new Object[]{result, activity, delegate}, null, changeQuickRedirect, true, 73, new Class[]{TuSdkResult.class, Activity.class, TuSdkComponent.TuSdkComponentDelegate.class}, TuCustomEditMultipleComponent.class);
        } else {
            TuCustomEditMultipleComponent component = new TuCustomEditMultipleComponent(activity);
            component.setResult(result);
            component.setDelegate(delegate);
            return component;
        }
    }

    /**
     * 替换贴纸按钮点击
     */
    @Override
    public void handleStickerButton(TuEditMultipleFragment fragment) {
        if (PatchProxy.isSupport(new Object[]{fragment}, this, changeQuickRedirect, false, 74, new Class[]{TuEditMultipleFragment.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{fragment}, this, changeQuickRedirect, false, 74, new Class[]{TuEditMultipleFragment.class}, Void.TYPE);
        } else {
                      // The sticker page reports back to the activity hosting the fragment, with
                      // request code 1001, not to mActivity. The launch is skipped when that
                      // activity is gone or finishing.
                      Intent intent = new Intent(mActivity, StickerHomeActivity.class);
            intent.putExtra("from_source", ImageEditHelper.CHOOSE_STICKER_FROM_EDIT_IMAGE);
            if(fragment!=null && fragment.getActivity()!=null && !fragment.getActivity().isFinishing()){
                fragment.getActivity().startActivityForResult(intent, 1001);
            }
        }
    }
}
