/*
 * Lists the babies the user may post for and lets one be picked. The "is_come_from_native_page"
 * extra selects the mode: in native mode the caller gets the id and avatar back as the result, and
 * otherwise the picked baby becomes current and the publish page opens. The list comes from
 * BabyManager's cache or, when that is empty, from the EmptyView loading state, which calls
 * refreshBabies. Only babies with post permission are shown; with none the screen closes, and with
 * exactly one that baby is picked automatically. A BabyChangeEvent whose type is 2 opens publish,
 * so the activity registers on EventBus in onCreate and unregisters in onDestroy.
 */
package com.obterel.yuerbao.time.post.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.babymanager.event.BabyChangeEvent;
import com.obterel.yuerbao.babymanager.model.Baby;
import com.obterel.yuerbao.babymanager.model.BabyList;
import com.obterel.yuerbao.hybrid.UrlRouter;
import com.obterel.yuerbao.time.baby.adapter.BabyListAdapter;
import com.obterel.yuerbao.tool.R;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.AdapterDividerItemDecoration;
import com.valsaro.android.widget.EmptyView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@AnalysePage(pageName = "选择宝宝")
@Router(bundleName = "Tool", value = "yb/tool/choose_baby_to_publish")
public class ChooseBabyActivity extends SwipeBackActivity {
    private BabyListAdapter adapter;
    private EmptyView emptyView;
    /**
     * Decides whether chooseBaby returns a result or selects the baby, and whether openPublish
     * does anything.
     */
    private boolean fromNativePage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_activity_choose_baby);
        setCenterTitle("请选择一个宝宝");
        if (mToolBar != null) {
            // Removes the back arrow; the cancel view closes the screen instead.
            mToolBar.setNavigationIcon(null);
        }
        findViewById(R.id.tv_toolbar_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView rcvBaby = (RecyclerView) findViewById(R.id.rcy_choose_baby);
        rcvBaby.setLayoutManager(new LinearLayoutManager(this));
        rcvBaby.addItemDecoration(new AdapterDividerItemDecoration(this, R.drawable.divider_horizontal_f2f2f2_1px));
        adapter = new BabyListAdapter(this, null, false, false);
        fromNativePage = this.getIntent().getBooleanExtra("is_come_from_native_page", false);
        if (fromNativePage) {
            adapter.setShowIndicator(true);
            // Marks the caller's current selection; the id is 0 when the extra is missing.
            adapter.setCurrentBabyId(getIntent().getLongExtra("select_baby_id", 0));
        }
        rcvBaby.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View anchor, int position) {
                List<Baby> dataList = adapter.getItems();
                // Ignores clicks whose position is outside the current list.
                if (CollectionUtils.isEmpty(dataList) || position >= dataList.size()) {
                    return;
                }
                chooseBaby(dataList.get(position));
            }
        });
        emptyView = (EmptyView) findViewById(R.id.ev_choose_baby);
        emptyView.setFetchingListener(new EmptyView.FetchingListener() {
            @Override
            public void onFetchStart() {
                // showLoading triggers onFetchStart, so this refresh runs on the first open with
                // an empty cache and on every retry.
                BabyManager.getInstance().refreshBabies(new ResultCallback<BabyList>() {
                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onSuccess(BabyList result) {
                        if (!AndroidUtils.isActivityDestroyed(ChooseBabyActivity.this)) {
                            if (result.isSuccess()) {
                                // showBabies appends items, so the old ones are cleared first to
                                // avoid duplicates.
                                adapter.clearItems();
                                showBabies(result.mBabyInfos);
                            } else {
                                ToastUtils.showShortToast(result.mMessage);
                                emptyView.showError(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Returning to the loading state fetches the list again.
                                        emptyView.showLoading();
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        if (!AndroidUtils.isActivityDestroyed(ChooseBabyActivity.this)) {
                            emptyView.showError(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    emptyView.showLoading();
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onFetchEnd() {
            }
        });
        // A cached list is shown right away without a network fetch.
        List<Baby> list = BabyManager.getInstance().getBabies();
        if (CollectionUtils.isEmpty(list)) {
            emptyView.showLoading();
        } else {
            showBabies(list);
        }
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BabyChangeEvent event) {
        // Only type 2 opens the publish page; any other change is ignored.
        if (event.type == 2) {
            openPublish();
        }
    }


    private void showBabies(List<Baby> list) {
        List<Baby> validBabies = filterValidBabies(list);
        adapter.addItems(validBabies);
        if (CollectionUtils.isEmpty(validBabies)) {
            // With no permitted baby the user gets a toast and the screen closes.
            emptyView.showEmptyText(R.string.yb_no_data, -1);
            ToastUtils.showToastById(R.string.permission_post_moment_not_allow);
            finish();
        } else {
            emptyView.setVisibility(View.GONE);
            // A single permitted baby is chosen without a tap; for example, three babies with only
            // one permitted lead straight to that one.
            if (validBabies.size() == 1) {
                chooseBaby(validBabies.get(0));
            }
        }
    }

    /**
     * A caller on a native page gets the baby back; otherwise the baby is selected for publishing.
     */
    private void chooseBaby(Baby baby) {
        if (fromNativePage) {
            Intent data = new Intent();
            data.putExtra("select_baby_id", baby.id);
            data.putExtra("select_baby_avatar", baby.avatar);
            // The caller receives the baby's id and avatar.
            setResult(RESULT_OK, data);
            finish();
        } else {
            selectBaby(baby.id);
        }
    }

    private void selectBaby(long id) {
        Baby currentBaby = BabyManager.getInstance().getCurrentBaby();
        // If the baby is already current, publish opens at once; otherwise the switch is requested
        // and publish waits for the change event.
        if (currentBaby.id == id) {
            openPublish();
        } else {
            BabyManager.getInstance().selectBaby(id);
        }
    }

    private void openPublish() {
        // The event handler can also fire in native mode, where publish must not open.
        if (!fromNativePage) {
            UrlRouter.openUrl("minebex://yb/tool/publish", this);
        }
    }


    /**
     * 选出发布权限的宝宝
     *
     * @param allBabies 全部宝宝
     */
    private List<Baby> filterValidBabies(List<Baby> allBabies) {
        // Works on a copy, so the caller's list is left unchanged; an empty input yields an empty
        // list, which showBabies treats as no permission.
        List<Baby> validBabies = new ArrayList<>();
        if (CollectionUtils.isEmpty(allBabies)) {
            return validBabies;
        }
        validBabies.addAll(allBabies);
        Iterator<Baby> iterator = validBabies.iterator();
        while (iterator.hasNext()) {
            Baby baby = iterator.next();
            if (!baby.hasPostPermission()) {
                iterator.remove();
            }
        }
        return validBabies;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the register call in onCreate, so no events reach a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
