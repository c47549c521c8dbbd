/*
 * Shows a first-time import screen for the baby album, with a button and an always-shown menu item
 * that both open the post chooser. Both entry points go through openImportChooser. It either logs
 * the given analytics event and opens the chooser through PostMomentHelper, or shows a toast when
 * the current baby may not be edited. The helper is created in onCreateView and is also handed
 * every activity result.
 */
package com.obterel.yuerbao.time.album.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.time.post.helper.PostMomentHelper;
import com.obterel.yuerbao.tool.ToolResources;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.utils.ToastUtils;

@AnalysePage(pageName = "导入相册")
public class TimeAlbumImportFragment extends BaseFragment {


    public TimeAlbumImportFragment() {
    }

    public static Fragment newInstance() {
        TimeAlbumImportFragment fragment = new TimeAlbumImportFragment();
        Bundle args = new Bundle();
        args.putString("analyse_target", "yb/time/album_home");
        fragment.setArguments(args);
        return fragment;
    }

    private PostMomentHelper postHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ToolResources.LayoutRes.time_fragment_import_album, container, false);
        ((BaseActivity) getActivity()).setCenterTitle(ToolResources.StringRes.time_baby_album);
        setHasOptionsMenu(true);

        // The button logs its own event name, distinct from the one used by the menu item.
        view.findViewById(ToolResources.IdRes.btn_import_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImportChooser("相册-首次“导入”按钮点击");
            }
        });
        // Set here, after the view is built; openImportChooser and onActivityResult assume it
        // exists.
        postHelper = new PostMomentHelper(this);
        return view;
    }

    // The button and the menu item both open the chooser only with edit permission for the baby.
    private void openImportChooser(String event) {
        if (!BabyManager.getInstance().getCurrentBaby().hasEditPermission()){
            ToastUtils.showToastById(ToolResources.StringRes.permission_import_not_allow);
        }else {
            analyse(event);
            postHelper.openPostChooser(2, 3);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared before adding so the import item sits at index 0 and getItem(0) is
        // that item. Unlike the home page, the item is added whatever the permission, which is
        // checked only on tap.
        menu.clear();
        menu.add(Menu.NONE, 1, Menu.NONE, "导入");
        menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        // Id 1 matches the item added above, and other items fall through to the superclass.
        if (item.getItemId() == 1) {
            openImportChooser("相册-右上角“导入”按钮点击");
        } else {
            consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        postHelper.onActivityResult(requestCode, resultCode, data);
    }
}
