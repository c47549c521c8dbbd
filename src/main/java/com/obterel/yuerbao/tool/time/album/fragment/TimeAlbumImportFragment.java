/*
 * Shows the page with an import button that leads into the album, through both an on-page button
 * and an action bar item. Both paths check whether the current baby can be edited: if not, they
 * show the permission_import_not_allow toast; if so, they log an event and call
 * EventPostHelper.pickMedia with this fragment. onActivityResult passes every result back to
 * EventPostHelper.
 */
package com.obterel.yuerbao.tool.time.album.fragment;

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
import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.time.post.helper.EventPostHelper;
import com.valsaro.android.analyse.annotations.PageName;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.utils.ToastUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

@PageName(value = "导入相册")
public class TimeAlbumImportFragment extends BaseFragment {

    /**
     * When set, the guarded methods below can be sent to PatchProxy.accessDispatch instead of
     * running their bodies; while it is null, each guard falls through.
     */
    public static ChangeQuickRedirect patchRedirect;

    /**
     * Sets only the analytics target argument; the page needs no other input.
     */
    public static Fragment newInstance() {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[0], null, patchRedirect, true, 2410)) {
            return (Fragment) PatchProxy.accessDispatch(new Object[0], null, patchRedirect, true, 2410);
        }
        TimeAlbumImportFragment fragment = new TimeAlbumImportFragment();
        Bundle bundle = new Bundle();
        bundle.putString("analyse_target", "yb/time/album_home");
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{inflater, container, savedInstanceState}, this, patchRedirect, false, 2411)) {
            return (View) PatchProxy.accessDispatch(new Object[]{inflater, container, savedInstanceState}, this, patchRedirect, false, 2411);
        }
        View view = inflater.inflate(R.layout.time_fragment_import_album, container, false);
        ((com.valsaro.android.base.activity.BaseActivity) getActivity()).setTitleText(R.string.time_baby_album);
        // Turns on onCreateOptionsMenu, which adds the import item here whether or not the baby
        // can be edited.
        setHasOptionsMenu(true);
        View importButton = view.findViewById(R.id.btn_import_album);
        importButton.setOnClickListener(new View.OnClickListener() {

            public static ChangeQuickRedirect patchRedirect;

            @Override
            public void onClick(View v) {
                if (patchRedirect != null && PatchProxy.isSupport(new Object[]{v}, this, patchRedirect, false, 2409)) {
                    PatchProxy.accessDispatchVoid(new Object[]{v}, this, patchRedirect, false, 2409);
                    return;
                }
                // Checks permission at tap time, so a change to the current baby's edit rights
                // takes effect without rebuilding the view.
                if (!BabyManager.getInstance().getCurrentBaby().canEdit()) {
                    ToastUtils.showToast(R.string.permission_import_not_allow);
                    return;
                }
                trackEvent("相册-首次“导入”按钮点击");
                // Passes the fragment itself, not getActivity(), which sends the picker's result
                // back to this fragment's onActivityResult.
                EventPostHelper.pickMedia(TimeAlbumImportFragment.this, new int[]{
                        2, 3
                });

            }
        });
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{menu, inflater}, this, patchRedirect, false, 2412)) {
            PatchProxy.accessDispatchVoid(new Object[]{menu, inflater}, this, patchRedirect, false, 2412);
            return;
        }
        // Clearing first drops any items already in the menu, so the import item is the only one
        // and sits at index 0, where getItem(0) finds it.
        menu.clear();
        menu.add(0, 1, 0, "导入");
        menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{item}, this, patchRedirect, false, 2413)) {
            return (Boolean) PatchProxy.accessDispatch(new Object[]{item}, this, patchRedirect, false, 2413);
        }
        // Id 1 is the import item added in onCreateOptionsMenu. Like the button, it needs edit
        // permission.
        if (item.getItemId() == 1) {
            if (!BabyManager.getInstance().getCurrentBaby().canEdit()) {
                ToastUtils.showToast(R.string.permission_import_not_allow);
                // Returns true even when permission is refused, so the tap counts as handled and
                // is not passed on to the superclass.
                return true;
            }
            trackEvent("相册-右上角“导入”按钮点击");
            EventPostHelper.pickMedia(this, new int[]{
                    2, 3
            });
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{new Integer(requestCode), new Integer(resultCode), data}, this, patchRedirect, false, 2414)) {
            PatchProxy.accessDispatchVoid(new Object[]{new Integer(requestCode), new Integer(resultCode), data}, this, patchRedirect, false, 2414);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code is forwarded, leaving it to EventPostHelper to recognise the result
        // of its own pickMedia call.
        EventPostHelper.onActivityResult(requestCode, resultCode, data, this);
    }
}
