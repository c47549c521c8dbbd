/*
 * Lists the favorites of one type in a paged recycler view and lets the user delete the selected
 * ones. The type arrives through newInstance's arguments and is sent with both the page request
 * and the delete request. Edit mode comes over EventBus: exitEditMode switches the adapter's
 * selection mode and shows or hides a delete button pinned to the bottom. A delete click joins the
 * selected ids, asks for confirmation and sends FavoriteDeleteRequest. On success, it removes
 * those items locally and posts an exit from edit mode. An empty list shows an empty view whose
 * button leaves for the forum home or the tool home, depending on the type.
 */
package com.obterel.yuerbao.tool.favorites.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.event.EditModeEvent;
import com.obterel.yuerbao.tool.favorites.adapter.FightTabAdapter;
import com.obterel.yuerbao.tool.favorites.model.ToolFavorList;
import com.obterel.yuerbao.tool.favorites.model.ToolFavoritesItem;
import com.obterel.yuerbao.tool.favorites.request.FavoriteDeleteRequest;
import com.obterel.yuerbao.tool.favorites.request.ToolFavorRequest;
import com.obterel.yuerbao.tool.router.ToolRouter;
import com.valsaro.android.adapter.BaseRecyclerViewAdapter;
import com.valsaro.android.frame.BaseApiRequest;
import com.valsaro.android.frame.FrameFragment;
import com.valsaro.android.frame.viewstrategy.RecyclerViewStrategy;
import com.valsaro.android.frame.viewstrategy.ViewStrategy;
import com.valsaro.android.netlibrary.listener.ApiRequestListener;
import com.valsaro.android.netlibrary.model.BaseModel;
import com.valsaro.android.utils.ListUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.views.EmptyView;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ToolFavoritesFragment extends FrameFragment implements View.OnClickListener {
    private EmptyView emptyView;
    private FightTabAdapter adapter;
    /**
     * Favorite type as used in navigateBack: 1 for 帖子, 2 for 知识, 3 for 经验, 4 for 食谱.
     */
    private int favType;
    // 删除按钮
    private View deleteButton;


    /**
     * Stores the type under fav_type, the same key that b reads back into favType.
     */
    public static ToolFavoritesFragment newInstance(int favType) {
        ToolFavoritesFragment f = new ToolFavoritesFragment();
        Bundle args = new Bundle();
        args.putInt("fav_type", favType);
        f.g(args);
        return f;
    }

    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);
        Bundle arg = getArguments();
        favType = arg.getInt("fav_type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Registered here and unregistered in h, so edit-mode events reach this fragment only
        // between those two calls.
        EventBus.getDefault().register(this);
        return v;
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        loadData();
    }

    @Override
    protected ViewStrategy generateViewStrategy() {
        // The strategy calls generateRequest with each page number, so every page is fetched for
        // this fragment's favType.
        return new RecyclerViewStrategy<ToolFavoritesItem, ToolFavorList>() {
            @Override
            protected BaseApiRequest<ToolFavorList> generateRequest(int page) {
                ToolFavorRequest request = new ToolFavorRequest();
                request.setBizType(favType).setPage(page);
                return request;
            }

            @Override
            protected BaseRecyclerViewAdapter<ToolFavoritesItem> generateAdapter() {
                // Kept in a field because exitEditMode, onClick and removeSelectedItems all work
                // on this same adapter.
                adapter = new FightTabAdapter(ToolFavoritesFragment.this, favType);
                return adapter;
            }

            @Override
            protected RecyclerView.LayoutManager generateLayoutManager() {
                LinearLayoutManager layoutManager = new LinearLayoutManager(ToolFavoritesFragment.this.getActivity());// 布局管理器。
                layoutManager.b(LinearLayoutManager.VERTICAL);// 设置纵向排列
                return layoutManager;
            }

            @Override
            public View createView(LayoutInflater inflater, ViewGroup container) {
                // Wraps the strategy's list view in this layout and adds the delete button after
                // it, so the button is laid over the list.
                View view = inflater.inflate(R.layout.tool_favorites_fragment, null);
                View pullRecyclerView = super.createView(inflater, container);

                // Copied after super.createView has run, so that removeSelectedItems can show it
                // once the last item is deleted.
                ToolFavoritesFragment.this.emptyView = mEmptyView;
                deleteButton = inflater.inflate(R.layout.tool_favorites_btn_delete, null);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The RelativeLayout rule pins the button to the bottom edge of the wrapping
                // container.
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                deleteButton.setLayoutParams(lp);
                ((ViewGroup) view).addView(pullRecyclerView);
                ((ViewGroup) view).addView(deleteButton);
                // 添加删除按钮

                deleteButton.setOnClickListener(ToolFavoritesFragment.this);

                return view;
            }
        };
    }

    @Override
    public Map<String, Object> getEmptyViewConfig() {
        // Settings for the empty view shown when the list has no items; its button runs
        // navigateBack.
        Map<String, Object> emptyViewRule = new HashMap<>();
        emptyViewRule.put("imageResource", R.drawable.img_message_empty);
        emptyViewRule.put("text", a(R.string.favor_empty));
        emptyViewRule.put("buttonText", R.string.go_back_source);
        emptyViewRule.put("onClickListener", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                navigateBack();
            }
        });
        return emptyViewRule;
    }

    private void navigateBack() {
        // Type 1 goes to the forum home and every other type goes to the tool home. Each branch
        // finishes the activity and logs the event with the list name as the parameter.
        if (favType == 1) {
            ToolRouter.startForumHome(getActivity());
            getActivity().finish();
            Map map = new HashMap<>();
            map.put("list", "帖子");
            analyseEvent("我的收藏夹页_去逛逛", map);
        } else {
            ToolRouter.startToolHome(getActivity());
            getActivity().finish();

            Map map = new HashMap<>();
            if (favType == 2) {
                map.put("list", "知识");
            } else if (favType == 4) {
                map.put("list", "食谱");
            } else if (favType == 3) {
                map.put("list", "经验");
            }
            analyseEvent("我的收藏夹页_去逛逛", map);
        }

    }

    /**
     * Runs on the main thread because it touches views, while the deletion handler may post this
     * event from a network callback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void exitEditMode(EditModeEvent event) {
        adapter.setEditMode(event.isEditMode);
        deleteButton.setVisibility(event.isEditMode ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        if (v.getId() == deleteButton.getId()) {
            List<ToolFavoritesItem> items = adapter.getSelectedItems();// 获得选中的列表
            if (ListUtils.isEmpty(items)) {
                ToastUtils.showToast("请至少选择一项");
            } else {
                // The ids are joined with commas and no trailing comma; for example, selected ids
                // 11, 12 and 13 become "11,12,13".
                StringBuilder ids = new StringBuilder();
                for (int i = 0; i < items.size(); i++) {
                    ids.append(items.get(i).mBizId);
                    if (i != items.size() - 1)
                        ids.append(",");
                }
                confirmDelete(ids.toString(), favType);
            }
        }
    }

    @Override
    public void h() {
        super.h();
        EventBus.getDefault().unregister(this);
    }


    // ******************* 收藏
    public void confirmDelete(final String favorId, final int type) {
        // Only the positive button sends the delete request; cancelling only closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle("提示")
                .setMessage("确定要删除该收藏吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteFavorites(favorId + "", type);
                        analyseClick("我都收藏夹页_单条删除");
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 删除
     *
     * @param bizIds 收藏的ID
     * @param type 收藏的类型
     */
    private void deleteFavorites(String bizIds, int type) {
        FavoriteDeleteRequest request = new FavoriteDeleteRequest();
        request.setBizIds(bizIds)
                .setBizType(type);

        request.setRequestListener(new ApiRequestListener<BaseModel>() {
            @Override
            public void onComplete() {
                // Dismisses the loading dialog that is shown right after the request is queued.
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(BaseModel result) {
                // When the server reports failure, its message is shown and the list is left
                // unchanged.
                if (result.success) {
                    // 把列表中本地删除收藏
                    removeSelectedItems();
                    // Posting the exit resets the activity's menu and the delete button and
                    // selection mode of every registered fragment.
                    EventBus.getDefault().post(new EditModeEvent(false));
                } else {
                    ToastUtils.showToast(result.message);
                }
            }

            @Override
            public void onError(Exception e) {
                ToastUtils.showToast("删除失败");
            }
        });
        addRequest(request);
        showLoadingDialog("正在删除");
    }

    /**
     * 去掉列表和adapter的数据
     */
    private void removeSelectedItems() {
        // The selected items are taken out of the adapter's own data list, so the list no longer
        // shows them.
        adapter.getData().removeAll(adapter.getSelectedItems());
        adapter.f();

        // With nothing left, the empty view is shown with the same text and button as the
        // configured empty state, and its button leads back through navigateBack.
        if (adapter.getData().size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.resetAsEmpty(R.string.favor_empty, R.string.go_back_source, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTrace.onClickEvent(v);
                    navigateBack();
                }
            });
        }
    }
}
