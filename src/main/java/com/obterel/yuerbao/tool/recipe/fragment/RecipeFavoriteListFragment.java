/*
 * Shows the user's favorite recipes as a paged list and lets them delete several at once. The
 * RecyclerViewStrategy supplies the paged request, the adapter and a layout that wraps the list
 * with a delete button. The adapter is also kept in a field so this fragment can drive its
 * selection and edit mode. An EditModeEvent on the event bus shows or hides that button and
 * switches the adapter's edit mode. A successful delete removes the selected rows locally, shows
 * the empty view if nothing is left, and posts EditModeEvent(false) to leave edit mode.
 */
package com.obterel.yuerbao.tool.recipe.fragment;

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

import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.event.EditModeEvent;
import com.obterel.yuerbao.tool.favorites.request.FavoriteDeleteRequest;
import com.obterel.yuerbao.tool.recipe.activity.RecipeHomeActivity;
import com.obterel.yuerbao.tool.recipe.adapter.RecipeListAdapter;
import com.obterel.yuerbao.tool.recipe.model.RecipeItem;
import com.obterel.yuerbao.tool.recipe.model.RecipeItemList;
import com.obterel.yuerbao.tool.recipe.request.RecipeListRequest;
import com.valsaro.android.adapter.BaseRecyclerAdapter;
import com.valsaro.android.frame.FrameFragment;
import com.valsaro.android.frame.FrameRequest;
import com.valsaro.android.frame.annotation.OnRequestSuccess;
import com.valsaro.android.frame.viewstrategy.RecyclerViewStrategy;
import com.valsaro.android.frame.viewstrategy.ViewStrategy;
import com.valsaro.android.hbhybrid.HybridUtils;
import com.valsaro.android.netlibrary.listener.RequestListener;
import com.valsaro.android.netlibrary.model.BaseModel;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.views.EmptyView;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的-食谱-我的收藏
 */
public class RecipeFavoriteListFragment extends FrameFragment {

    /**
     * Assigned in createAdapter; the delete button, the edit-mode handler, refreshHomeTab and
     * deleteFavorites all dereference it, so they rely on the strategy having created the adapter
     * first.
     */
    private RecipeListAdapter adapter;
    /**
     * Null until a list response carries a non-empty recipe_home_page_url; after that, later
     * responses never overwrite it.
     */
    private String recipeHomeUrl;
    /**
     * Created in createView and shown or hidden only by onEventMainThread.
     */
    private TextView deleteFavView;
    private EmptyView emptyView;

    public static RecipeFavoriteListFragment newInstance() {
        return new RecipeFavoriteListFragment();
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        loadData();
        // Paired with the unregister in h(); without this registration, EditModeEvent never
        // reaches onEventMainThread and the delete button stays hidden.
        EventBus.getDefault().register(this);
    }

    @Override
    public void h() {
        super.h();
        // Mirrors the register call in d(), so the bus stops delivering events to this fragment.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected ViewStrategy createViewStrategy() {
        return new RecyclerViewStrategy<RecipeItem, RecipeItemList>() {

            @Override
            protected FrameRequest<RecipeItemList> createRequest(int currentPage) {
                // Argument 0 picks this list's variant of the shared request class;
                // RecipePostListFragment passes 1.
                RecipeListRequest request = new RecipeListRequest(0);
                request.setPage(currentPage);
                return request;
            }

            @Override
            protected BaseRecyclerAdapter<RecipeItem> createAdapter() {
                // Keeping the instance the strategy displays lets the delete button, the edit-mode
                // handler and the delete callback act on the same rows the user sees.
                RecipeFavoriteListFragment.this.adapter = new RecipeListAdapter(RecipeFavoriteListFragment.this);
                return RecipeFavoriteListFragment.this.adapter;
            }

            @Override
            protected RecyclerView.LayoutManager createLayoutManager() {
                return new LinearLayoutManager(l(), LinearLayoutManager.VERTICAL, false);
            }

            @Override
            public View createView(LayoutInflater inflater, ViewGroup container) {
                ViewGroup fragmentView = (ViewGroup) inflater.inflate(R.layout.tool_fragment_my_recipe, container, false);
                // The strategy's own list view is added into this container further down, so the
                // delete button lives in the outer layout beside the list.
                ViewGroup listContainer = (ViewGroup) fragmentView.findViewById(R.id.list_container);
                deleteFavView = (TextView) fragmentView.findViewById(R.id.tv_delete_fav);
                deleteFavView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTrace.onClickEvent(v);
                        // The ids are read when the button is tapped, and the final copy is what
                        // the confirm dialog later deletes; a null or empty string means nothing
                        // is selected, so only a toast is shown and no request is sent.
                        final String selectedIds = RecipeFavoriteListFragment.this.adapter.getSelectedIds();
                        if (TextUtils.isEmpty(selectedIds)) {
                            ToastUtils.showToast("请至少选择一项");
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(l());
                            builder.setTitle("提示");
                            builder.setMessage("确定要删除该收藏吗？");
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Deletion starts only on the positive button; the negative
                                    // button has a null listener and just closes the dialog.
                                    deleteFavorites(selectedIds);

                                    // Logged right after the delete request is started, whether or
                                    // not the delete later succeeds.
                                    Map<String, Object> eventMap = new HashMap<>();
                                    eventMap.put("router", "bb/forum/my_recipe");
                                    analyseEvent("我的食谱页_批量删除", eventMap);
                                }
                            }).setNegativeButton("取消", null).show();
                        }
                    }
                });
                // super.createView builds the plain list view, which is inserted into
                // list_container; the wrapping layout is what the fragment returns.
                View view = super.createView(inflater, fragmentView);
                RecipeFavoriteListFragment.this.emptyView = emptyView;
                listContainer.addView(view);
                return fragmentView;
            }
        };
    }

    @OnRequestSuccess(request = "RecipeListRequest")
    public void onRequestSuccess(RecipeItemList recipeItemList) {
        // Keeps the first non-empty URL seen; for example, page 1 with a URL followed by page 2
        // without one keeps page 1's URL.
        if (TextUtils.isEmpty(recipeHomeUrl) && !TextUtils.isEmpty(recipeItemList.mRecipeHomeUrl)) {
            recipeHomeUrl = recipeItemList.mRecipeHomeUrl;
        }
        // Runs after every page load, so the host's edit option follows whether the adapter holds
        // any rows.
        refreshHomeTab();
    }

    private void refreshHomeTab() {
        // The cast assumes the host is a RecipeHomeActivity; editing is allowed only while the
        // adapter has data, so zero favorites disables it.
        if (l() != null) {
            ((RecipeHomeActivity) l()).setCanEdit(!adapter.getData().isEmpty());
        }
    }

    @Override
    public Map<String, Object> getEmptyViewParams() {
        // Keys read by the framework's empty view; "text" is a resolved string, while "buttonText"
        // and "imageResource" are passed as resource ids.
        Map<String, Object> emptyInfo = new HashMap<>();
        emptyInfo.put("imageResource", R.drawable.img_message_empty);
        emptyInfo.put("text", a(R.string.recipe_favorite_empty));
        emptyInfo.put("buttonText", R.string.go_back_source);
        emptyInfo.put("onClickListener", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                openRecipeHome();
            }
        });
        return emptyInfo;
    }

    private void openRecipeHome() {
        // Opens recipeHomeUrl as stored at tap time, which is still null if no response has
        // supplied one.
        HybridUtils.openUrl(recipeHomeUrl, l());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EditModeEvent event) {
        deleteFavView.setVisibility(event.editMode ? View.VISIBLE : View.GONE);
        // The adapter switches together with the button, so selection is only possible while the
        // delete button is showing.
        adapter.setEditMode(event.editMode);
    }

    /**
     * 删除选中的收藏食谱
     */
    public void deleteFavorites(final String selectedIds) {
        // Dismissed in onComplete once the request finishes.
        showLoadingDialog("正在删除中……");
        FavoriteDeleteRequest deleteFavoritesReq = new FavoriteDeleteRequest();
        deleteFavoritesReq.setIds(selectedIds).setType(4);
        deleteFavoritesReq.setRequestListener(new RequestListener<BaseModel>() {
            @Override
            public void onComplete() {
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(BaseModel result) {
                // When the server returns success=false, its message is shown and the list and
                // selection are left untouched.
                if (result.success) {
                    // Rows are removed locally instead of reloading, so paging state is not
                    // refetched.
                    adapter.removeSelectedItems();
                    if (adapter.getData().isEmpty()) {
                        // Rebuilds the empty state with the same image and text as
                        // getEmptyViewParams; its button also logs a "go browse" analytics event
                        // with the tab name.
                        emptyView.setEmpty(R.drawable.img_message_empty, R.string.recipe_favorite_empty, 0,
                                R.string.go_back_source, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        NBSEventTrace.onClickEvent(v);
                                        openRecipeHome();

                                        Map<String, Object> eventMap = new HashMap<>();
                                        eventMap.put("router", "bb/forum/my_recipe");
                                        eventMap.put("tab", "收藏的食谱");
                                        analyseEvent("我的食谱页_去逛逛", eventMap);
                                    }
                                });
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    // Lets the host disable editing when the last favorite was just removed.
                    refreshHomeTab();
                    // This fragment is itself subscribed, so the event returns to
                    // onEventMainThread, hides the delete button and turns off the adapter's edit
                    // mode.
                    EventBus.getDefault().post(new EditModeEvent(false));

                } else {
                    ToastUtils.showToast(result.message);
                }
            }

            @Override
            public void onError(Exception e) {
                // On a network error only a toast is shown; the selected rows stay selected for a
                // retry.
                ToastUtils.showToast("删除失败，请稍后重试");
            }
        });
        addRequest(deleteFavoritesReq);
        showLoadingDialog("正在删除");
    }
}
