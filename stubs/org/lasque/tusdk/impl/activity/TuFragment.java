/* Stand-in for the TuSDK image SDK (not served). Replaces TuFragment, the base of TuSDK's screens: the subclass
 * names its layout (setRootViewLayoutId), finds its views there by id or by id name (loadView) and starts its work
 * once the view is built (viewDidLoad). It also holds the helpers the screens share: showing views, the progress
 * hub, closing the screen, the storage permission the editors need, and opening another TuSDK screen, which runs on
 * TuSDK's native engine: that engine isn't here, so the user is told so and nothing opens. */
package org.lasque.tusdk.impl.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.lasque.tusdk.core.TuSdkContext;
import org.lasque.tusdk.core.view.TuSdkViewHelper;
import org.lasque.tusdk.impl.TuAnimType;

public class TuFragment extends Fragment {
    private static final int REQUEST_PERMISSIONS = 0x7501;
    private static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private int rootViewLayoutId;
    private boolean fragmentPause;
    private boolean fullScreen;
    private ProgressDialog hub;

    public void setRootViewLayoutId(int layoutId) {
        rootViewLayoutId = layoutId;
    }

    public int getRootViewLayoutId() {
        return rootViewLayoutId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(rootViewLayoutId, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadView((ViewGroup) view);
        viewDidLoad((ViewGroup) view);
    }

    /** Finds the views of the layout. */
    public void loadView(ViewGroup view) {
    }

    /** Runs once the views are found. */
    public void viewDidLoad(ViewGroup view) {
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getViewById(int id) {
        View root = getView();
        return root == null ? null : (T) root.findViewById(id);
    }

    /** The view whose id has this name. */
    public <T extends View> T getViewById(String idName) {
        return getViewById(TuSdkContext.getIDResId(idName));
    }

    /** Shows the view, or takes it out of the layout. */
    public void showView(View view, boolean show) {
        if (view != null) {
            view.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** Shows the view, or hides it keeping its place. */
    public void showViewIn(View view, boolean show) {
        if (view != null) {
            view.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public boolean equalViewIds(View view, View other) {
        return view != null && other != null && view.getId() == other.getId();
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void wantFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        Activity activity = getActivity();
        if (activity != null) {
            if (fullScreen) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    /** The progress hub over the screen while work runs. */
    protected void hubStatus(String message) {
        if (getActivity() == null) {
            return;
        }
        if (hub == null) {
            hub = new ProgressDialog(getActivity());
            hub.setCancelable(false);
        }
        hub.setMessage(message);
        hub.show();
    }

    public void hubDismissRightNow() {
        if (hub != null) {
            hub.dismiss();
        }
    }

    /** Closes the screen: the activity that holds it. */
    public void dismissActivity() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public void dismissActivityWithAnim() {
        dismissActivity();
    }

    public void navigatorBarBackAction(View button) {
        dismissActivity();
    }

    /** Whether the screen used the back press. */
    public boolean onBackPressed() {
        return false;
    }

    public void presentModalNavigationActivity(TuFragment fragment, boolean filpAction) {
        engineUnavailable();
    }

    public void presentModalNavigationActivity(TuFragment fragment, TuAnimType inAnim, TuAnimType outAnim, boolean filpAction) {
        engineUnavailable();
    }

    private void engineUnavailable() {
        if (getActivity() != null) {
            TuSdkViewHelper.toast(getActivity(), "图片编辑引擎不可用");
        }
    }

    public boolean hasRequiredPermission() {
        for (String permission : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestRequiredPermissions() {
        requestPermissions(REQUIRED_PERMISSIONS, REQUEST_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }
        boolean all = grantResults.length > 0;
        for (int result : grantResults) {
            all &= result == PackageManager.PERMISSION_GRANTED;
        }
        onPermissionGrantedResult(all);
    }

    /** Told whether the storage permission was granted. */
    public void onPermissionGrantedResult(boolean grantedAll) {
    }

    /** The answer to the "no access" alert: close the screen, or open the app's settings. */
    protected TuSdkViewHelper.AlertDelegate permissionAlertDelegate = new TuSdkViewHelper.AlertDelegate() {
        @Override
        public void onAlertConfirm(AlertDialog dialog) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", getActivity().getPackageName(), null));
            startActivity(intent);
        }

        @Override
        public void onAlertCancel(AlertDialog dialog) {
            dismissActivity();
        }
    };

    @Override
    public void onResume() {
        fragmentPause = false;
        super.onResume();
    }

    @Override
    public void onPause() {
        fragmentPause = true;
        super.onPause();
    }

    public boolean isFragmentPause() {
        return fragmentPause;
    }
}
