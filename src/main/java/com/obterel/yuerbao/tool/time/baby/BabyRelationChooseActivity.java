/*
 * Lets the user pick their relation to a baby from a list fetched by user id and baby id. The
 * Intent's "source_page" sets the mode. With 1, a tap saves the relation and the page closes on
 * success. With 2, a tap returns the chosen relation to the caller as an activity result, and the
 * list leaves out the manager's primary and secondary relation types. Any other value keeps the
 * page's own header and a confirm button, and the page closes only when a BabyEvent of type 6
 * arrives. The shared state is the adapter's selection, which every path reads through
 * getSelectedItem.
 */
package com.obterel.yuerbao.tool.time.baby;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.babymanager.event.BabyEvent;
import com.obterel.yuerbao.babymanager.model.BabyRelation;
import com.obterel.yuerbao.babymanager.model.BabyRelationList;
import com.obterel.yuerbao.babymanager.request.BabyRelationListGetRequest;
import com.obterel.yuerbao.babymanager.request.BabyRelationUpdateRequest;
import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.time.baby.adapter.BabyRelationAdapter;
import com.valsaro.android.analyse.annotations.PageName;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter.OnItemClickListener;
import com.valsaro.android.net.NetCallback;
import com.valsaro.android.net.model.BaseModel;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.DividerItemDecoration;
import com.valsaro.android.widget.EmptyView;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Title: BabyRelationChooseActivity
 * Description: 为宝宝选择关系的页面
 */

@PageName(value = "选择与宝宝的关系")
@Router(value = "yb/tool/select_baby_relation", bundleName = "Tool",login = true)
public class BabyRelationChooseActivity extends BaseActivity implements View.OnClickListener {

    public static ChangeQuickRedirect changeQuickRedirect;

    // 1: 从时光页进入, 2: 从管理页进入
    private int sourcePage = 0;

    private RecyclerView recyclerView;
    private EmptyView emptyView;
    private BabyRelationAdapter adapter;
    /**
     * Read from the Intent and 0 when absent; it is sent with every relation request.
     */
    private long babyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 2530)) {
            PatchProxy.accessDispatchVoid(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 2530);
        } else {
            super.onCreate(savedInstanceState);
            sourcePage = getIntent().getIntExtra("source_page", 0);

            setContentView(R.layout.tool_activity_relationship_baby);
            // Only sources 1 and 2 get a toolbar title; for other values hideToolbar hides the
            // toolbar, and the layout's own header is used.
            if (sourcePage == 1
                    || (sourcePage == 2)) {
                setToolbarTitle("选择关系");
            }
            babyId = getIntent().getLongExtra("baby_id", 0);

            // setupViews must run first, because it assigns emptyView and the adapter that the
            // request callbacks use.
            setupViews();
            loadRelations();
            emptyView.showLoading();
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected boolean hideToolbar() {
        // Mirrors the checks in onCreate and setupViews, so exactly one of the toolbar or the
        // in-layout header is shown.
        return sourcePage != 1 && sourcePage != 2;
    }

    private void setupViews() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2531)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 2531);
        } else {
            // In sources 1 and 2 a tap acts at once, so the header and the confirm button are
            // hidden.
            if (sourcePage == 1
                    || (sourcePage == 2)) {
                findViewById(R.id.header).setVisibility(View.GONE);
                findViewById(R.id.bt_confirm).setVisibility(View.GONE);
            }

            findViewById(R.id.iv_back).setOnClickListener(this);
            findViewById(R.id.bt_confirm).setOnClickListener(this);

            recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
            recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
            recyclerView.addItemDecoration(new DividerItemDecoration(mActivity, R.drawable.divider_horizontal));
            // The adapter starts with no data; rows arrive when loadRelations succeeds.
            adapter = new BabyRelationAdapter(mActivity, null);
            adapter.setOnItemClickListener(new OnItemClickListener() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onItemClick(View v, int position) {
                    if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{v, new Integer(position)}, this, changeQuickRedirect, false, 2524)) {
                        PatchProxy.accessDispatchVoid(new Object[]{v, new Integer(position)}, this, changeQuickRedirect, false, 2524);
                    } else {
                        adapter.setSelectedPosition(position);
                        // Source 1 passes the choice to BabyManager and also sends it through
                        // updateRelation, whose callback closes the loading dialog and finishes on
                        // success.
                        if (sourcePage == 1) {
                            showLoadingDialog("正在更新");
                            BabyManager.getInstance().updateRelation(AccountManager.getInstance().getUser().mUId, babyId, adapter.getSelectedItem().type);
                            updateRelation();
                        } else if (sourcePage == 2) {
                            Intent intent = new Intent();
                            // The cast requires the selected BabyRelation to be Parcelable; the
                            // caller reads it back under "relationship".
                            intent.putExtra("relationship", (Parcelable) adapter.getData().get(position));
                            mActivity.setResult(Activity.RESULT_OK, intent);
                            mActivity.finish();
                        }
                    }
                }
            });
            // Selecting position 0 before any data exists means getSelectedItem refers to the
            // first row once rows are loaded.
            adapter.setSelectedPosition(0);
            recyclerView.setAdapter(adapter);

            emptyView = (EmptyView) findViewById(R.id.empty_view);
        }
    }

    /**
     * Sends the selected relation type to the server, but only when the type is positive;
     * otherwise the loading dialog is closed and the user is asked to choose.
     */
    private void updateRelation() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2532)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 2532);
        } else {
            if (adapter.getSelectedItem().type > 0) {
                addRequest(new BabyRelationUpdateRequest(AccountManager.getInstance().getUser().mUId, babyId, adapter.getSelectedItem().type), new NetCallback<BaseModel>() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void onComplete() {
                        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2525)) {
                            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 2525);
                        } else {
                            // The loading dialog shown before the request is closed here.
                            dismissLoadingDialog();
                        }
                    }

                    @Override
                    public void onError(Exception e) {

                    }

                    @Override
                    public void onSuccess(BaseModel model) {
                        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{model}, this, changeQuickRedirect, false, 2526)) {
                            PatchProxy.accessDispatchVoid(new Object[]{model}, this, changeQuickRedirect, false, 2526);
                        } else {
                            // The server can answer without a network error and still report
                            // failure; only a success reply refreshes the manager and, for source
                            // 1, closes the page.
                            if (model.isSuccess()) {
                                BabyManager.getInstance().refresh();
                                if (sourcePage == 1) {
                                    finish();
                                }
                            } else {
                                ToastUtils.showToast(model.mMessage);
                            }
                        }
                    }
                });
            } else {
                dismissLoadingDialog();
                ToastUtils.showToast("请选择关系");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BabyEvent event) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{event}, this, changeQuickRedirect, false, 2533)) {
            PatchProxy.accessDispatchVoid(new Object[]{event}, this, changeQuickRedirect, false, 2533);
        } else {
            // Only type 6 is handled; other BabyEvent types leave the page open.
            if (event.type == 6) {
                if (sourcePage == 1) {
                    finish();
                } else {
                    Intent intent = new Intent();
                    // The home screen is named by a string rather than a class reference, and the
                    // two flags clear the back stack so it becomes the task's only activity.
                    intent.setClassName(mActivity, "com.obterel.yuerbao.main.activity.HomeActivity");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    /**
     * Fetches the relation list; on a network error it shows a retry view that calls this method
     * again, and on a reply it fills the adapter.
     */
    private void loadRelations() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2534)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 2534);
        } else {
            BabyRelationListGetRequest request = new BabyRelationListGetRequest(AccountManager.getInstance().getUser().mUId, babyId);

            addRequest(request, new NetCallback<BabyRelationList>() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onComplete() {

                }

                @Override
                public void onError(Exception e) {
                    if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{e}, this, changeQuickRedirect, false, 2529)) {
                        PatchProxy.accessDispatchVoid(new Object[]{e}, this, changeQuickRedirect, false, 2529);
                    } else {
                        emptyView.showError(new View.OnClickListener() {
                            public static ChangeQuickRedirect changeQuickRedirect;

                            @Override
                            public void onClick(View v) {
                                if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{v}, this, changeQuickRedirect, false, 2527)) {
                                    PatchProxy.accessDispatchVoid(new Object[]{v}, this, changeQuickRedirect, false, 2527);
                                } else {
                                    loadRelations();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onSuccess(BabyRelationList babyRelationList) {
                    if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{babyRelationList}, this, changeQuickRedirect, false, 2528)) {
                        PatchProxy.accessDispatchVoid(new Object[]{babyRelationList}, this, changeQuickRedirect, false, 2528);
                    } else {
                        // The loading view is hidden on every reply, even one that reports
                        // failure.
                        emptyView.setVisibility(View.GONE);
                        // The type to preselect is read from the Intent, and it is -1 when absent.
                        int relationToSelect = getIntent().getIntExtra("SELECTED_RELATION", -1);
                        if (babyRelationList.isSuccess()) {
                            // Clearing first keeps a reload from adding the rows a second time.
                            adapter.clear();

                            // An explicit Iterator is used so rows can be removed during the loop
                            // without a ConcurrentModificationException.
                            Iterator<BabyRelation> it2 = babyRelationList.getList().iterator();
                            while (it2.hasNext()) {
                                BabyRelation r = it2.next();
                                // Example for source 2: types {1, 2, 3}, primary 1, secondary 2
                                // and SELECTED_RELATION 3 leave one row, type 3, marked chosen.
                                if (sourcePage == 2) {
                                    if (r.type == BabyManager.getInstance().getPrimaryRelation().type
                                            || r.type == BabyManager.getInstance().getSecondaryRelation().type) {
                                        it2.remove();
                                    }
                                }
                                r.chosen = r.type == relationToSelect;
                            }
                            // The same list the iterator removed rows from is handed to the
                            // adapter.
                            adapter.addAll(babyRelationList.getList());
                        } else {
                            ToastUtils.showToast(babyRelationList.mMessage);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{v}, this, changeQuickRedirect, false, 2535)) {
            PatchProxy.accessDispatchVoid(new Object[]{v}, this, changeQuickRedirect, false, 2535);
        } else {
            int id = v.getId();
            if (id == R.id.iv_back) {
                onBackPressed();
            } else if (id == R.id.bt_confirm) {
                // The confirm button is visible only outside sources 1 and 2; this path does not
                // close the page, which waits for a BabyEvent of type 6.
                BabyManager.getInstance().updateRelation(AccountManager.getInstance().getUser().mUId, babyId, adapter.getSelectedItem().type);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2536)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 2536);
        } else {
            super.onDestroy();
            // Matches the registration in onCreate, so events stop reaching this destroyed
            // activity.
            EventBus.getDefault().unregister(this);
        }
    }
}
