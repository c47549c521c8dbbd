/*
 * Shows the forum favorites of one business type as a paged list and lets the user delete entries.
 * The type comes from the fragment arguments in onCreate, defaulting to 1. onCreate runs before
 * onCreateView builds the loader's view and before onActivityCreated triggers the first refresh,
 * so the type is set before either step. RecyclerPageLoader supplies paging, with this class
 * giving it the adapter, layout manager, list request and empty-state config. A long press opens a
 * confirm dialog that sends a ForumFavorRequest. On success the row is removed and the empty state
 * appears once nothing is left.
 */
package com.valsaro.minebex.forum.favorites.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.valsaro.android.analyse.annotations.AnalyseSkip;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.loader.PageRequest;
import com.valsaro.android.loader.RecyclerPageLoader;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.net.model.ApiError;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.EmptyView;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.favorites.adapter.FavoritesAdapter;
import com.valsaro.minebex.forum.favorites.model.ForumFavorList;
import com.valsaro.minebex.forum.favorites.model.ForumFavoritesItem;
import com.valsaro.minebex.forum.favorites.request.ForumFavorListRequest;
import com.valsaro.minebex.forum.favorites.request.ForumFavorRequest;
import com.valsaro.minebex.forum.utils.ForumNavigator;

import java.util.HashMap;
import java.util.Map;

@AnalyseSkip
public class ForumFavoritesFragment extends BaseFragment {

    private FavoritesAdapter adapter;
    private int bizType;
    private EmptyView emptyView;

    /**
     * The loader's callbacks read bizType when they are called, not when this field is
     * initialised, and createAdapter also stores the adapter in the field that onItemDeleted uses.
     */
    private RecyclerPageLoader<ForumFavorList, ForumFavoritesItem> loader = new RecyclerPageLoader<ForumFavorList, ForumFavoritesItem>() {

        @Override
        public LoadMoreRecyclerAdapter<ForumFavoritesItem> createAdapter() {
            // The list starts as null, which the adapter's getDataCount treats as empty.
            adapter = new FavoritesAdapter(getActivity(), null, bizType);
            adapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(View view, int position) {
                    ForumFavoritesItem item = adapter.getItemAt(position);
                    if(item != null){
                        // The id is passed as an int here and turned into a string only when the
                        // deletion is confirmed.
                        showDeleteDialog(item.mBizId,item.mBizType,position);
                    }
                    // Returning true consumes the long press.
                    return true;
                }
            });
            return adapter;
        }

        @Override
        public RecyclerView.LayoutManager createLayoutManager() {
            return new LinearLayoutManager(getActivity());
        }

        @Override
        public PageRequest<ForumFavorList> createRequest() {
            return new ForumFavorListRequest(bizType);
        }

        @Override
        protected Map<String, Object> getEmptyConfig() {
            // Values are resource ids, not resolved strings or drawables. Only types 1, 2, 3, 4
            // and 6 add a subtitle and button text, and any other type gets just the image, title
            // and listener.
            Map<String, Object> config = new HashMap<>();
            config.put("imageResource", R.drawable.img_favorite);
            config.put("text", R.string.empty_favorite_title);
            if (bizType == 6) {
                config.put("textSub", R.string.empty_favorite_music_subtitle);
                config.put("buttonText", R.string.go_to_music);
            }else if (bizType == 3) {
                config.put("textSub", R.string.empty_favorite_exp_subtitle);
                config.put("buttonText", R.string.go_to_see);
            } else if (bizType == 2) {
                config.put("textSub", R.string.empty_favorite_knowledge_subtitle);
                config.put("buttonText", R.string.go_to_learn);
            } else if (bizType == 4) {
                config.put("textSub", R.string.empty_favorite_recipe_subtitle);
                config.put("buttonText", R.string.go_to_see);
            } else if (bizType == 1) {
                config.put("textSub", R.string.empty_favorite_post_subtitle);
                config.put("buttonText", R.string.go_to_see);
            }
            // emptyClickListener is declared after loader but is read only when this method runs,
            // by which time the field initialisers have finished.
            config.put("onClickListener", emptyClickListener);
            return config;
        }
    };

    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openDetailPage();
        }
    };

    /**
     * Storing the type in the arguments rather than a constructor parameter lets it survive the
     * framework re-creating the fragment.
     */
    public static ForumFavoritesFragment newInstance(int bizType) {
        ForumFavoritesFragment fragment = new ForumFavoritesFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("biz_type", bizType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bizType = getArguments().getInt("biz_type", 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = loader.createFragmentView(this, inflater, container);
        // Kept so onItemDeleted can hide the empty view after a removal that leaves rows behind.
        emptyView = loader.getEmptyView();
        emptyView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first page load happens here, once the view and the activity both exist.
        loader.refresh();
    }

    public void refresh() {
        loader.refresh();
    }

    /**
     * The row is removed only when the server reports mSuccess. Otherwise the server message is
     * shown. The loading dialog is hidden in onFinish, the completion callback, either way.
     */
    public void deleteFavorite(String bizId, int bizType,int position){
        ForumFavorRequest request = new ForumFavorRequest();
        // The id string goes first, then the type, chained on the same request.
        request.addStringParam(bizId).addIntParam(bizType);
        request.setCallback(new ResultCallback<ApiError>() {
            @Override
            public void onSuccess(ApiError result) {
                if(result.mSuccess){
                    onItemDeleted(position);
                }else {
                    ToastUtils.showShortToast(result.mMessage);
                }
            }

            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onFinish() {
                hideLoadingDialog();
            }
        });
        // The request is queued before the loading dialog is shown, and onFinish hides it whether
        // the call succeeds or not.
        addRequest(request);
        showLoading("正在删除");
    }

    public void showDeleteDialog(final int bizId, final int bizType,final int position) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(R.string.hint);
        builder.content(R.string.delete_hint);
        builder.positiveText(R.string.confirm).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // The analytics event is recorded only after the user confirms.
                deleteFavorite(String.valueOf(bizId),bizType,position);
                analyse("社区收藏夹页_单条删除");
            }
        })
                .negativeText(R.string.cancel)
                .show();
    }

    /**
     * position is the adapter index taken when the long press happened. A negative value removes
     * nothing.
     */
    public void onItemDeleted(int position) {
        if (position >= 0) {
            adapter.removeItemAt(position);
            // With the last row removed, the loader's empty state is shown. Otherwise the empty
            // view is hidden explicitly.
            if(adapter.getItems().isEmpty()){
                loader.showEmptyState();
            }else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    private void openDetailPage() {
        // Each type maps to a browse page, with types 2 and 3 sharing the same one and unknown
        // types falling to the default.
        switch (bizType) {
            case 1:
                ForumNavigator.openHybridUrl(getActivity(), "yuerbao://bb/forum/home");
                break;
            case 2:
            case 3:
                ForumNavigator.openHybridUrl(getActivity(), "http://m.babyforum.example/wiki/manual.html");
                break;
            case 4:
                ForumNavigator.openHybridUrl(getActivity(), "http://m.babyforum.example/recipe/index.html");
                break;
            case 6:
                ForumNavigator.openHybridUrl(getActivity(), "yuerbao://bb/forum/audio_home");
                break;
            default:
                ForumNavigator.openHybridUrl(getActivity(), "bb/forum/home");
        }
        // The analytics event is recorded after navigation for every type, the default included.
        analyse("社区收藏夹页_去逛逛");
    }
}
