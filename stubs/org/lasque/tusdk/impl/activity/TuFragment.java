/* Stand-in for the TuSDK image SDK (not served). Replaces TuFragment, the base of TuSDK's screens: the subclass
 * names its layout (setRootViewLayoutId), finds its views there (loadView) and starts its work once the view is
 * built (viewDidLoad). */
package org.lasque.tusdk.impl.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class TuFragment extends Fragment {
    private int rootViewLayoutId;
    private boolean fragmentPause;

    public void setRootViewLayoutId(int layoutId) {
        rootViewLayoutId = layoutId;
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
