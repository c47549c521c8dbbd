/* Stand-in for the TuSDK image SDK (not served). Replaces TuSdkComponent, a TuSDK flow (camera, album, editor)
 * started from an activity (showComponent) that hands its result to its delegate when it finishes. The flows'
 * screens run on TuSDK's native engine, which isn't here: opening one tells the user so and opens nothing. */
package org.lasque.tusdk.modules.components;

import android.app.Activity;
import android.os.Environment;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.view.TuSdkViewHelper;
import org.lasque.tusdk.impl.TuAnimType;
import org.lasque.tusdk.impl.activity.TuFragment;

public abstract class TuSdkComponent implements TuSdkComponentErrorListener {

    public interface TuSdkComponentDelegate {
        void onComponentFinished(TuSdkResult result, Error error, TuFragment lastFragment);
    }

    private final Activity activity;
    private TuSdkComponentDelegate delegate;
    private boolean autoDismissWhenCompleted;

    public TuSdkComponent(Activity activity) {
        this.activity = activity;
        initComponent();
    }

    public Activity activity() {
        return activity;
    }

    public void setDelegate(TuSdkComponentDelegate delegate) {
        this.delegate = delegate;
    }

    public TuSdkComponent setAutoDismissWhenCompleted(boolean autoDismissWhenCompleted) {
        this.autoDismissWhenCompleted = autoDismissWhenCompleted;
        return this;
    }

    public boolean isAutoDismissWhenCompleted() {
        return autoDismissWhenCompleted;
    }

    protected abstract void initComponent();

    public abstract TuSdkComponent showComponent();

    /** Hands the result to the delegate. */
    public void notifyResult(TuSdkResult result, Error error, TuFragment lastFragment) {
        if (delegate != null) {
            delegate.onComponentFinished(result, error, lastFragment);
        }
    }

    /** A screen of the flow failed: the delegate is told. */
    @Override
    public void onComponentError(TuFragment fragment, TuSdkResult result, Error error) {
        notifyResult(result, error, fragment);
    }

    /** Tells the user and answers true when there is no storage to save the result to. */
    public boolean showAlertIfCannotSaveFile() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }
        TuSdkViewHelper.toast(activity, "存储不可用，无法保存图片");
        return true;
    }

    public void presentModalNavigationActivity(TuFragment fragment, boolean filpAction) {
        TuSdkViewHelper.toast(activity, "图片编辑引擎不可用");
    }

    public void presentModalNavigationActivity(TuFragment fragment, TuAnimType inAnim, TuAnimType outAnim, boolean filpAction) {
        TuSdkViewHelper.toast(activity, "图片编辑引擎不可用");
    }
}
