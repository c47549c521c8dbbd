/*
 * Shows a paged list of the user's favorite recipes and lets the user delete a selection of them
 * in one batch. Each page comes from a RecipeListRequest built with argument 0. The success
 * handler keeps the first recipe-home URL it sees and tells the host activity whether editing is
 * possible. Edit mode is switched by ExitEditModeEvent on the EventBus, which shows or hides the
 * delete button and the adapter's selection. Deletion asks for confirmation, sends a
 * FavoriteDeleteRequest, removes the selected rows locally on success, shows the empty view if
 * none remain, and posts an event to leave edit mode.
 */
package com.obterel.yuerbao.tool.tool.recipe.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.tool.event.ExitEditModeEvent;
import com.obterel.yuerbao.tool.tool.favorites.request.FavoriteDeleteRequest;
import com.obterel.yuerbao.tool.tool.recipe.activity.RecipeHomeActivity;
import com.obterel.yuerbao.tool.tool.recipe.adapter.RecipeListAdapter;
import com.obterel.yuerbao.tool.tool.recipe.model.RecipeItem;
import com.obterel.yuerbao.tool.tool.recipe.model.RecipeItemList;
import com.obterel.yuerbao.tool.tool.recipe.request.RecipeListRequest;
import com.valsaro.android.adapter.ListAdapter2;
import com.valsaro.android.frame.FrameFragment;
import com.valsaro.android.frame.PageRequest;
import com.valsaro.android.frame.annotation.RequestSuccess;
import com.valsaro.android.frame.viewstrategy.PageRecycleView;
import com.valsaro.android.frame.viewstrategy.ViewStrategy;
import com.valsaro.android.hbhybrid2.HybridUtils;
import com.valsaro.android.netlibrary.callback.NetCallback;
import com.valsaro.android.netlibrary.model.BaseModel;
import com.valsaro.android.nuwa.Hack;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.views.EmptyView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecipeFavoriteListFragment extends FrameFragment
{
    /**
     * Assigned in the strategy's createLayout and shown or hidden by edit-mode events, so the
     * layout must exist before any ExitEditModeEvent is handled.
     */
    private TextView deleteButton;
    /**
     * Created by createRecyclerListAdapter and shared by the delete click, the delete success
     * handler, updateHomeTab and the edit-mode subscriber.
     */
    private RecipeListAdapter adapter;
    /**
     * Copied from the strategy's mEmptyView in createLayout and reused to show the empty state
     * after a deletion leaves no rows.
     */
    private EmptyView emptyView;
    /**
     * Set from the first list response that carries a non-empty URL; both empty-state buttons open
     * it.
     */
    private String recipeHomeUrl;

    public RecipeFavoriteListFragment()
    {
        // never true; only keeps a reference to Hack
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    public static RecipeFavoriteListFragment newInstance()
    {
        return new RecipeFavoriteListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the first page load, then registers, so edit-mode events reach this fragment from
        // creation until onDestroy unregisters it.
        loadData();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so the bus stops delivering events to a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected ViewStrategy createViewStrategy() {
        PageRecycleView strategy = new PageRecycleView<RecipeItem, RecipeItemList>()
        {
            {
                if (Boolean.FALSE) {
                    System.out.println(Hack.class);
                }
            }

            @Override
            protected PageRequest<RecipeItemList> createPageRequest(int page) {
                // The post list passes 1 here; the page number comes from the strategy.
                RecipeListRequest request = new RecipeListRequest(0);
                request.setPage(page);
                return request;
            }

            @Override
            protected ListAdapter2<RecipeItem> createRecyclerListAdapter()
            {
                // Stored in the field as well as returned, because code outside the strategy needs
                // this same adapter instance.
                RecipeFavoriteListFragment.this.adapter = new RecipeListAdapter(RecipeFavoriteListFragment.this);
                return RecipeFavoriteListFragment.this.adapter;
            }

            @Override
            protected RecyclerView.LayoutManager createLayoutManager() {
                // Orientation 1 is vertical, and the list is not reversed.
                return new LinearLayoutManager(RecipeFavoriteListFragment.this.getActivity(), 1, false);
            }

            @Override
            public View createLayout(LayoutInflater inflater, ViewGroup container) {
                // Wraps the strategy's own list view in the my-recipe layout so that the delete
                // button sits beside the list container.
                ViewGroup layout = (ViewGroup)inflater.inflate(ToolResources.Layout.tool_fragment_my_recipe, container, false);
                ViewGroup listContainer = (ViewGroup)layout.findViewById(ToolResources.Id.list_container);
                RecipeFavoriteListFragment.this.deleteButton = ((TextView)layout.findViewById(ToolResources.Id.tv_delete_fav));
                RecipeFavoriteListFragment.this.deleteButton.setOnClickListener(new View.OnClickListener()
                {
                    {
                        if (Boolean.FALSE) {
                            System.out.println(Hack.class);
                        }
                    }

                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        // An empty or null selection shows a toast and opens no dialog.
                        final String selectedId = RecipeFavoriteListFragment.this.adapter.getSelectedIds();
                        if (TextUtils.isEmpty(selectedId)) {
                            ToastUtils.showToast("请至少选择一项");
                            // The trace exit call must also run on this early return, to match the
                            // enter call above.
                            NBSEventTraceEngine.onClickEventExit();
                            return;
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(RecipeFavoriteListFragment.this.getActivity());
                        builder.setTitle("提示");
                        builder.setMessage("确定要删除该收藏吗？");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
                        {
                            {
                                if (Boolean.FALSE) {
                                    System.out.println(Hack.class);
                                }
                            }

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // selectedId was captured when the button was clicked, so the ids
                                // deleted are those selected at that moment, even if the selection
                                // changes while the dialog is open.
                                RecipeFavoriteListFragment.this.deleteFavorites(selectedId);
                                HashMap map = new HashMap();
                                map.put("router", "bb/forum/my_recipe");
                                RecipeFavoriteListFragment.this.trackEvent("我的食谱页_批量删除", map);
                            }
                        }).setNegativeButton("取消", null).show();
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                // Builds the strategy's default list view, keeps its empty view, and attaches it
                // inside list_container; the outer layout is what the fragment shows.
                View superView = super.createLayout(inflater, layout);
                RecipeFavoriteListFragment.this.emptyView = this.mEmptyView;
                listContainer.addView(superView);
                return layout;
            }
        };
        return strategy;
    }

    @RequestSuccess(value = "RecipeListRequest")
    public void onRequestSuccess(RecipeItemList data) {
        // Only the first non-empty URL is kept. For example, if page 1 brings URL u, it is stored,
        // and a later page that brings URL v leaves u in place.
        if ((TextUtils.isEmpty(this.recipeHomeUrl)) && (!TextUtils.isEmpty(data.mRecipeHomeUrl))) {
            this.recipeHomeUrl = data.mRecipeHomeUrl;
        }
        // Runs after every page load so that edit is enabled only while the adapter holds rows.
        updateHomeTab();
    }

    private void updateHomeTab() {
        // getActivity is null once the fragment is detached; the cast expects a RecipeHomeActivity
        // host.
        if (getActivity() != null)
            ((RecipeHomeActivity)getActivity()).setEditEnabled(!this.adapter.getData().isEmpty());
    }

    @Override
    public Map<String, Object> getEmptyViewParams()
    {
        // text holds a resolved string, while buttonText stays a resource id.
        HashMap map = new HashMap();
        map.put("imageResource", Integer.valueOf(ToolResources.Drawable.img_message_empty));
        map.put("text", getString(ToolResources.StringRes.recipe_favorite_empty));
        map.put("buttonText", Integer.valueOf(ToolResources.StringRes.go_back_source));
        map.put("onClickListener", new View.OnClickListener()
        {
            {
                if (Boolean.FALSE) {
                    System.out.println(Hack.class);
                }
            }

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                RecipeFavoriteListFragment.this.openRecipeHome();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        return map;
    }

    private void openRecipeHome() {
        HybridUtils.openUrl(this.recipeHomeUrl, getActivity());
    }

    @Subscribe(threadMode=ThreadMode.MAIN)
    public void onEventMainThread(ExitEditModeEvent event) {
        // 0 is View.VISIBLE and 8 is View.GONE, so the delete button shows only in edit mode.
        this.deleteButton.setVisibility(event.editMode ? 0 : 8);
        this.adapter.setEditMode(event.editMode);
    }

    public void deleteFavorites(String fids) {
        showLoading("正在删除中……");
        FavoriteDeleteRequest req = new FavoriteDeleteRequest();
        // The ids string from getSelectedIds is passed through unchanged, together with type 4.
        req.setIds(fids).setType(4);
        req.setRequestListener(new NetCallback<BaseModel>()
        {
            {
                if (Boolean.FALSE) {
                    System.out.println(Hack.class);
                }
            }

            @Override
            public void onSuccess(BaseModel model) {
                // A delivered response can still report failure; in that case the server's message
                // is toasted and the list is left unchanged.
                if (model.success) {
                    // Rows are removed locally rather than reloaded. If none remain, the empty
                    // view gets the same content as getEmptyViewParams, plus tracking on its
                    // button, and is made visible (0).
                    RecipeFavoriteListFragment.this.adapter.removeSelected();
                    if (RecipeFavoriteListFragment.this.adapter.getData().isEmpty()) {
                        RecipeFavoriteListFragment.this.emptyView.setEmptyContent(ToolResources.Drawable.img_message_empty, ToolResources.StringRes.recipe_favorite_empty, 0, ToolResources.StringRes.go_back_source, new View.OnClickListener()
                        {
                            {
                                if (Boolean.FALSE) {
                                    System.out.println(Hack.class);
                                }
                            }

                            @Override
                            public void onClick(View v) {
                                NBSEventTraceEngine.onClickEventEnter(v, this);
                                RecipeFavoriteListFragment.this.openRecipeHome();
                                HashMap map = new HashMap();
                                map.put("router", "bb/forum/my_recipe");
                                map.put("tab", "收藏的食谱");
                                RecipeFavoriteListFragment.this.trackEvent("我的食谱页_去逛逛", map);
                                NBSEventTraceEngine.onClickEventExit();
                            }
                        });
                        RecipeFavoriteListFragment.this.emptyView.setVisibility(0);
                    }
                    // Re-checks whether editing is possible, then posts editMode false so that
                    // this fragment's own subscriber hides the delete button and the adapter
                    // leaves selection mode.
                    RecipeFavoriteListFragment.this.updateHomeTab();
                    EventBus.getDefault().post(new ExitEditModeEvent(false));
                } else {
                    ToastUtils.showToast(model.message);
                }
            }

            @Override
            public void onFailure(Exception e)
            {
                ToastUtils.showToast("删除失败，请稍后重试");
            }

            @Override
            public void onFinish() {
                // Hides the loading indicator that was shown before the request was queued.
                RecipeFavoriteListFragment.this.hideLoading();
            }
        });
        addRequest(req);
        showLoading("正在删除");
    }
}
