/*
 * Shows the user's favorited recipes as a paged vertical list and lets them delete a selection of
 * them in one batch. An anonymous RecyclerPageLoader builds the view, the adapter and a
 * RecipeListRequest of type 0. On a successful first page it captures the recipe home URL once and
 * tells the hosting MyRecipeActivity whether editing can be offered. Edit mode arrives as a
 * RecipeEditModeEvent on the main thread and toggles the delete button and the adapter's select
 * mode. A confirmed delete sends a ForumFavorRequest with the selected ids, and on success the
 * selection is cleared and an event switching edit mode off is posted.
 */
package com.valsaro.minebex.forum.recipe.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.loader.PageRequest;
import com.valsaro.android.loader.RecyclerPageLoader;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.net.model.ApiError;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.favorites.request.ForumFavorRequest;
import com.valsaro.minebex.forum.recipe.activity.MyRecipeActivity;
import com.valsaro.minebex.forum.recipe.adapter.RecipeListAdapter;
import com.valsaro.minebex.forum.recipe.event.RecipeEditModeEvent;
import com.valsaro.minebex.forum.recipe.model.RecipeItem;
import com.valsaro.minebex.forum.recipe.model.RecipeItemList;
import com.valsaro.minebex.forum.recipe.request.RecipeListRequest;
import com.valsaro.minebex.forum.utils.ForumNavigator;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 查看我收藏的食谱
 */
public class RecipeFavoriteListFragment extends BaseFragment {

    /**
     * Batch-delete button found in the loader's layout in onCreateView; onEventMainThread shows or
     * hides it.
     */
    private TextView mDeleteBtn;

    /**
     * Recipe home page URL used by the empty-state buttons; it is set from the first first-page
     * response that carries a non-empty value and is not replaced afterwards.
     */
    private String mHomeUrl;

    /**
     * Set as a side effect of the loader calling createAdapter, and kept so that click handlers
     * and callbacks can read the selection, select mode and item count.
     */
    private RecipeListAdapter mAdapter;

    public static RecipeFavoriteListFragment newInstance() {
        return new RecipeFavoriteListFragment();
    }

    /**
     * The loader owns the layout, empty view, adapter and paging; RecyclerPageLoader calls these
     * factory methods, which is how mAdapter gets assigned.
     */
    private RecyclerPageLoader<RecipeItemList, RecipeItem> mLoader = new RecyclerPageLoader<RecipeItemList, RecipeItem>() {

        @Override
        protected int getLayoutResId() {
            return R.layout.forum_fragment_my_recipe;
        }

        @Override
        protected Map<String, Object> getEmptyConfig() {
            // Config for the loader's empty view; "text" holds a resolved string while
            // "buttonText" holds a string resource id, and the button opens the recipe home.
            Map<String, Object> params = new HashMap<>();
            params.put("imageResource", R.drawable.img_favorite);
            params.put("text", RecipeFavoriteListFragment.this.getString(R.string.recipe_favorite_empty));
            params.put("buttonText", R.string.go_back_source);
            params.put("onClickListener", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openRecipeHome();
                }
            });
            return params;
        }

        @Override
        public LoadMoreRecyclerAdapter<RecipeItem> createAdapter() {
            mAdapter = new RecipeListAdapter(RecipeFavoriteListFragment.this, null);
            return mAdapter;
        }

        @Override
        public RecyclerView.LayoutManager createLayoutManager() {
            return new LinearLayoutManager(RecipeFavoriteListFragment.this.getActivity(), LinearLayoutManager.VERTICAL, false);
        }

        @Override
        public PageRequest<RecipeItemList> createRequest() {
            return new RecipeListRequest(0);
        }

        @Override
        public ResultCallback<RecipeItemList> createCallback() {
            return new ResultCallback<RecipeItemList>() {
                @Override
                public void onSuccess(RecipeItemList result) {
                    // Only the first page updates the home URL and the host's editable state, so
                    // loading later pages leaves both alone.
                    if (getRequestedPage() == 1) {
                        if (TextUtils.isEmpty(mHomeUrl) && !TextUtils.isEmpty(result.mRecipeHomeUrl)) {
                            mHomeUrl = result.mRecipeHomeUrl;
                        }
                        refreshEmptyState();
                    }
                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onError(Exception e) {

                }
            };
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = mLoader.createFragmentView(this, inflater, container);
        mDeleteBtn = (TextView) view.findViewById(R.id.tv_delete_fav);
        mDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection comes back as a single string; TextUtils.isEmpty treats both null
                // and "" as nothing selected, and then only a toast is shown.
                final String selectIds = mAdapter.getSelectedIds();
                if (TextUtils.isEmpty(selectIds)) {
                    ToastUtils.showShortToast("请至少选择一项");
                } else {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                    builder.title("提示");
                    builder.content("确定要删除该收藏吗？");
                    // selectIds is captured before the dialog opens, so the delete uses the
                    // selection as it was when the button was tapped.
                    builder.positiveText("确定").onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            deleteFavorites(selectIds);
                            // The analytics event is logged as soon as the request is queued, not
                            // when the delete succeeds.
                            Map<String, String> event = new HashMap<>();
                            event.put("router", "bb/forum/my_recipe");
                            analyse("我的食谱页_批量删除", event);
                        }
                    }).negativeText("取消").show();
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mLoader.refresh();
        // Registration happens after onCreateView has bound mDeleteBtn, and it is undone in
        // onDestroyView, so events are handled only while the view and button exist.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Editing is offered only when the adapter holds at least one item; the host must be a
     * MyRecipeActivity or the cast throws ClassCastException.
     */
    private void refreshEmptyState() {
        // Skipped when the fragment is detached, for example when a response arrives after it left
        // its activity.
        if (getActivity() != null) {
            ((MyRecipeActivity)getActivity()).setEditable(!mAdapter.getItems().isEmpty());
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RecipeEditModeEvent event) {
        mDeleteBtn.setVisibility(event.editable ? View.VISIBLE : View.GONE);
        mAdapter.setSelectMode(event.editable);
    }

    /**
     * Queues the delete and shows a loading dialog; the result goes to mDeleteCallback, whose
     * onFinish hides the dialog again. The ids string is passed unchanged in the form
     * getSelectedIds produced.
     */
    public void deleteFavorites(String ids) {
        ForumFavorRequest deleteRequest = new ForumFavorRequest();
        deleteRequest.addStringParam(ids).addIntParam(4);
        deleteRequest.setCallback(mDeleteCallback);
        addRequest(deleteRequest);
        showLoading("正在删除");
    }

    /**
     * mSuccess on the response decides between updating the list and showing the server's mMessage
     * in a toast.
     */
    private ResultCallback<ApiError> mDeleteCallback = new ResultCallback<ApiError>() {
        @Override
        public void onFinish() {
            hideLoadingDialog();
        }

        @Override
        public void onSuccess(ApiError result) {
            if (result.mSuccess) {
                mAdapter.clearSelection();
                // If the adapter has no items left, the empty view is shown directly with the same
                // image, text and button as getEmptyConfig, and its button also logs an analytics
                // event.
                if (mAdapter.getItems().isEmpty()) {
                    mLoader.getEmptyView().showEmptyWithResources(R.drawable.img_favorite, R.string.recipe_favorite_empty, -1, R.string.go_back_source, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openRecipeHome();
                            Map<String, String> event = new HashMap<>();
                            event.put("router", "bb/forum/my_recipe");
                            event.put("tab", "收藏的食谱");
                            analyse("我的食谱页_去逛逛", event);
                        }
                    });
                    mLoader.getEmptyView().setVisibility(View.VISIBLE);
                }
                // Re-checks whether editing should stay available, then posts edit mode off, which
                // onEventMainThread here also receives to hide the button and leave select mode.
                refreshEmptyState();
                EventBus.getDefault().post(new RecipeEditModeEvent(false));
            } else {
                ToastUtils.showShortToast(result.mMessage);
            }
        }

        @Override
        public void onError(Exception e) {

        }
    };

    /**
     * mHomeUrl stays null until a first-page response has supplied a URL.
     */
    private void openRecipeHome() {
        ForumNavigator.openHybridUrl(getActivity(), mHomeUrl);
    }
}
