/*
 * Screen for choosing the user's relation to a baby. The source_page extra selects the mode: 1
 * saves the tapped relation locally and on the server, then closes; 2 returns the tapped relation
 * as the "relationship" result without saving, with mother and father removed from the list; any
 * other value shows the header and a confirm button. Relations are fetched with
 * BabyRelationRequest, and EmptyView shows loading, or an error with retry. A BabyChangeEvent of
 * type 6 closes this screen or restarts the home screen.
 */
package com.obterel.yuerbao.time.baby;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.babymanager.event.BabyChangeEvent;
import com.obterel.yuerbao.babymanager.model.BabyRelation;
import com.obterel.yuerbao.babymanager.model.BabyRelationList;
import com.obterel.yuerbao.babymanager.request.BabyRelationRequest;
import com.obterel.yuerbao.babymanager.request.BabyRelationUpdateRequest;
import com.obterel.yuerbao.time.baby.adapter.BabyRelationAdapter;
import com.obterel.yuerbao.tool.R;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.net.model.ApiError;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.AdapterDividerItemDecoration;
import com.valsaro.android.widget.EmptyView;

import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Router(value = {"yb/tool/select_baby_relation"}, bundleName = "Tool", login = true)
@AnalysePage(pageName = "选择与宝宝的关系")
public class BabyRelationChooseActivity extends SwipeBackActivity implements View.OnClickListener {

    private int sourcePage = 0;
    private RecyclerView recyclerView;
    private EmptyView emptyView;
    private BabyRelationAdapter adapter;
    private long babyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mode is read before initViews runs, because initViews hides the header and confirm
        // button for modes 1 and 2.
        sourcePage = getIntent().getIntExtra("source_page", 0);
        setContentView(R.layout.tool_activity_relationship_baby);
        if (sourcePage == 1 || sourcePage == 2)
            setCenterTitle("选择关系");
        // Without a baby_id extra, babyId is 0 and is still sent with both requests.
        babyId = getIntent().getLongExtra("baby_id", 0);
        initViews();
        // emptyView was assigned in initViews, so the request callbacks can use it.
        loadRelations();
        emptyView.showLoading();
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        if (sourcePage == 1 || sourcePage == 2) {
            findViewById(R.id.header).setVisibility(View.GONE);
            findViewById(R.id.bt_confirm).setVisibility(View.GONE);
        }
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.bt_confirm).setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.addItemDecoration(new AdapterDividerItemDecoration(mContext, R.drawable.divider_horizontal));
        adapter = new BabyRelationAdapter(mContext, null);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View item, int position) {
                // The tapped row is selected first, so getChosenRelation below returns it.
                adapter.selectRelation(position);
                if (sourcePage == 1) {
                    showLoadingDialog("正在更新");
                    // The relation is set in BabyManager before the server request is sent; the
                    // loading dialog shown above is closed by the request's onFinish or by the
                    // early return in submitRelation.
                    BabyManager.getInstance().setBabyRelation(AccountManager.getInstance().getUserInfo().mUId,
                            babyId, adapter.getChosenRelation().type);
                    submitRelation();
                } else if (sourcePage == 2) {
                    // 把所选关系返回给调用方
                    Intent intent = new Intent();
                    // The cast requires the adapter's items to implement Parcelable; the caller
                    // receives the relation under "relationship" with RESULT_OK.
                    intent.putExtra("relationship", (Parcelable) adapter.getItems().get(position));
                    mContext.setResult(RESULT_OK, intent);
                    mContext.finish();
                }

            }
        });
        //默认选中第一个
        adapter.selectRelation(0);
        recyclerView.setAdapter(adapter);
        emptyView = (EmptyView) findViewById(R.id.empty_view);
        if (sourcePage == 1 || sourcePage == 2) {
            if (mToolBar != null) {
                mToolBar.setVisibility(View.VISIBLE);
                ((RelativeLayout.LayoutParams) recyclerView.getLayoutParams()).topMargin = AndroidUtils.dp2px(48);
            }
        }
    }

    private void submitRelation() {
        // A type of 0 or less is treated as no choice, and the loading dialog opened by the caller
        // has to be closed here.
        if (adapter.getChosenRelation().type <= 0) {
            dismissLoadingDialog();
            ToastUtils.showShortToast("请选择关系");
            return;

        }
        BabyRelationUpdateRequest request = new BabyRelationUpdateRequest(AccountManager.getInstance().
                getUserInfo().mUId, babyId, adapter.getChosenRelation().type);
        request.setCallback(new ResultCallback<ApiError>() {
            @Override
            public void onFinish() {
                BabyRelationChooseActivity.this.dismissLoadingDialog();
            }

            @Override
            public void onSuccess(ApiError result) {
                if (result.isSuccess()) {
                    //修改完关系后, 更新宝宝列表缓存信息
                    BabyManager.getInstance().reloadBabies();
                    if (sourcePage == 1) {
                        finish();
                    }
                } else {
                    ToastUtils.showShortToast(result.mMessage);
                }
            }

            @Override
            public void onError(Exception e) {
            }
        });
        addRequestToQueue(request);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BabyChangeEvent event) {
        // Type 6 ends this flow: mode 1 just finishes, while every other mode starts HomeActivity
        // by class name and clears the task, so home becomes the only screen left.
        if (event.type == 6) {
            if (sourcePage == 1) {
                finish();
            } else {
                Intent intent = new Intent();
                intent.setClassName(mContext, "com.obterel.yuerbao.main.activity.HomeActivity");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }
    }

    private void loadRelations() {
        BabyRelationRequest request = new BabyRelationRequest(AccountManager.getInstance()
                .getUserInfo().mUId, babyId);
        request.setCallback(new ResultCallback<BabyRelationList>() {

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(BabyRelationList event) {
                // The empty view is hidden even when the server reports a failure, and only a
                // toast is shown then.
                emptyView.setVisibility(View.GONE);
                // SELECTED_RELATION marks which relation starts out chosen; when it is absent, -1
                // is compared with every type.
                int selectedType = getIntent().getIntExtra("SELECTED_RELATION", -1);

                if (event.isSuccess()) {
                    // Clearing first keeps a retried load from adding the same rows twice.
                    adapter.clearItems();
                    Iterator<BabyRelation> iterator = event.relations.iterator();
                    while (iterator.hasNext()) {
                        BabyRelation relation = iterator.next();
                        //需要过滤后台传过来的关系数据，移除妈妈和爸爸的类型
                        if (sourcePage == 2) {
                            if (relation.type == BabyManager.getInstance().getMotherRelation().type
                                    || relation.type == BabyManager.getInstance().getFatherRelation().type) {
                                // Removing through the iterator filters the list while it is being
                                // walked without a ConcurrentModificationException.
                                iterator.remove();
                            }
                        }
                        relation.chosen = relation.type == selectedType;
                    }
                    adapter.addItems(event.relations);
                } else {
                    ToastUtils.showShortToast(event.mMessage);
                }

            }

            @Override
            public void onError(Exception e) {
                emptyView.showError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry runs the same request again, and its success path hides the empty
                        // view.
                        loadRelations();
                    }
                });
            }
        });
        addRequestToQueue(request);
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.iv_back) {
            onBackPressed();

        } else if (viewId == R.id.bt_confirm) {
            // Unlike mode 1, confirm only sets the relation in BabyManager: no request is sent and
            // the screen stays open.
            BabyManager.getInstance().setBabyRelation(AccountManager.getInstance()
                    .getUserInfo().mUId, babyId, adapter.getChosenRelation().type);


        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


}
