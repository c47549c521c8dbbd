/*
 * Shows recipe search results for a keyword and a stage as a paged list, with a header that lets
 * the user move on to the next stage. An anonymous PageLoader subclass builds the adapter, layout
 * manager, header and request from the fragment's keyword and recipeStage fields. Its success
 * callback updates the header and, on the first page, puts the ingredients at the top. The keyword
 * comes from the arguments in onActivityCreated only when the source is "recipe"; otherwise it
 * arrives later through setKeyword or updateKeyword, and each of these reloads. Most methods first
 * ask PatchProxy.isSupport and, when it answers true, return what PatchProxy.accessDispatch gives
 * instead of running their own body.
 */
package com.obterel.yuerbao.tool.search.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.search.SearchConfig;
import com.obterel.yuerbao.tool.search.adapter.SearchRecipeAdapter;
import com.obterel.yuerbao.tool.search.model.Ingredient;
import com.obterel.yuerbao.tool.search.model.SearchRecipeItems;
import com.obterel.yuerbao.tool.search.request.SearchRecipeRequest;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.loader.PageLoader;
import com.valsaro.android.loader.PageRequest;
import com.valsaro.android.net.RequestListener;
import com.valsaro.android.utils.DensityUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 菜谱搜索结果
 */

public class SearchResultRecipeFragment extends BaseFragment implements SearchResultFragment.KeywordListener, SearchResultFragment.KeywordChangeListener {

    /**
     * Redirect handle used by every PatchProxy check in the outer class; each anonymous class
     * below declares and uses its own field of the same name.
     */
    public static ChangeQuickRedirect changeRedirect;
    /**
     * Search term read by createRequest and handed to the adapter on each result; null until it is
     * taken from the arguments or set by setKeyword or updateKeyword.
     */
    private String keyword;
    // 当前阶段
    private String recipeStage;

    /**
     * Assigned in onActivityCreated, and read only by the scroll listener.
     */
    private InputMethodManager inputMethodManager;

    /**
     * Assigned in createHeaderView and rewritten by updateStageHeader each time a request
     * succeeds.
     */
    private TextView stageLabelView;
    private TextView stageSwitchView;
    private View headerView;

    /**
     * Assigned only by createAdapter, so the item decoration and the result callback can reach it
     * only after the loader has built its adapter.
     */
    private SearchRecipeAdapter recipeAdapter;
    /**
     * Every call to refresh on this loader comes right after a change to keyword or recipeStage,
     * the two values createRequest reads.
     */
    private PageLoader<SearchRecipeItems, Object> recipeLoader = new PageLoader<SearchRecipeItems, Object>() {
        public static ChangeQuickRedirect changeRedirect;

        @Override
        public BaseRecyclerAdapter<Object> createAdapter() {
            if (PatchProxy.isSupport(new Object[0], this, changeRedirect, false, 7873, new Class[0], BaseRecyclerAdapter.class)) {
                return (BaseRecyclerAdapter) PatchProxy.accessDispatch(new Object[0], this, changeRedirect, false, 7873, new Class[0], BaseRecyclerAdapter.class);
            } else {
                recipeAdapter = new SearchRecipeAdapter(getActivity());
                return recipeAdapter;
            }
        }

        @Override
        public RecyclerView.LayoutManager createLayoutManager() {
            if (PatchProxy.isSupport(new Object[0], this, changeRedirect, false, 7874, new Class[0], RecyclerView.LayoutManager.class)) {
                return (RecyclerView.LayoutManager) PatchProxy.accessDispatch(new Object[0], this, changeRedirect, false, 7874, new Class[0], RecyclerView.LayoutManager.class);
            } else {
                return new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            }
        }

        @Override
        public PageRequest<SearchRecipeItems> createRequest() {
            if (PatchProxy.isSupport(new Object[0], this, changeRedirect, false, 7875, new Class[0], PageRequest.class)) {
                return (PageRequest) PatchProxy.accessDispatch(new Object[0], this, changeRedirect, false, 7875, new Class[0], PageRequest.class);
            } else {
                // Reads both fields when it is called, so the latest keyword and any stage picked
                // in the header go into the request; recipeStage stays null until the user taps
                // the stage switch.
                return new SearchRecipeRequest(keyword, recipeStage);
            }
        }

        @Override
        public View createHeaderView(LayoutInflater inflater, ViewGroup parent) {
            if (PatchProxy.isSupport(new Object[]{inflater, parent}, this, changeRedirect, false, 7876, new Class[]{LayoutInflater.class, ViewGroup.class}, View.class)) {
                return (View) PatchProxy.accessDispatch(new Object[]{inflater, parent}, this, changeRedirect, false, 7876, new Class[]{LayoutInflater.class, ViewGroup.class}, View.class);
            } else {
                // Inflated with attachToRoot false, so the view comes back detached and the loader
                // decides where it goes.
                headerView = inflater.inflate(R.layout.tool_search_result_recipe_header, parent, false);
                stageLabelView = (TextView) headerView.findViewById(R.id.tv_recipe_stage_label);
                stageSwitchView = (TextView) headerView.findViewById(R.id.tv_recipe_stage_switch);

                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(Color.parseColor("#d5d5d5"));
                gradientDrawable.setCornerRadius(DensityUtils.dp2px(50));
                stageSwitchView.setBackgroundDrawable(gradientDrawable);
                return headerView;
            }
        }

        @Override
        public RequestListener<SearchRecipeItems> createCallback() {
            if (PatchProxy.isSupport(new Object[0], this, changeRedirect, false, 7877, new Class[0], RequestListener.class)) {
                return (RequestListener) PatchProxy.accessDispatch(new Object[0], this, changeRedirect, false, 7877, new Class[0], RequestListener.class);
            } else {
                return new RequestListener<SearchRecipeItems>() {
                    public static ChangeQuickRedirect changeRedirect;

                    @Override
                    public void onRequestSuccess(SearchRecipeItems models) {
                        // Onlyd a successful response does work here; the failure and completion
                        // callbacks have empty bodies.
                        showRecipes(models);
                    }

                    @Override
                    public void onRequestFailed(Exception e) {
                    }

                    @Override
                    public void onRequestComplete() {
                    }

                    public void showRecipes(SearchRecipeItems models) {
                        if (PatchProxy.isSupport(new Object[]{models}, this, changeRedirect, false, 7872, new Class[]{SearchRecipeItems.class}, Void.TYPE)) {
                            PatchProxy.accessDispatch(new Object[]{models}, this, changeRedirect, false, 7872, new Class[]{SearchRecipeItems.class}, Void.TYPE);
                        } else {
                            // Hides the empty view before the first-page check, so later pages
                            // also clear it.
                            getEmptyView().setVisibility(View.GONE);

                            // Drives the header from the stage in the response, mStage, not from
                            // recipeStage, so the header is filled even on the first load while
                            // recipeStage is still null.
                            updateStageHeader(models.mStage);
                            recipeAdapter.setKeyword(keyword);

                            if (getCurrentPage() == 1) {
                                // 第一页才显示食材
                                List<Ingredient> ingredients = models.getIngredients();
                                // The ingredient count is stored on the adapter, then the
                                // ingredients are inserted at index 0, ahead of any rows already
                                // there; with 3 ingredients they take positions 0, 1 and 2.
                                recipeAdapter.setIngredientCount(ingredients.size());
                                recipeAdapter.addAll(0, ingredients);

                                // getIngredients() and getRecipes() must be non-null, since size()
                                // is called on both. Example: 0 ingredients and 0 recipes give 0
                                // and show the search_empty message; 2 ingredients and 0 recipes
                                // give 2 and keep the empty view hidden.
                                int totalNum = ingredients.size() + models.getRecipes().size();
                                if (totalNum == 0) {
                                    getEmptyView().showEmpty(R.string.search_empty, -1);
                                } else {
                                    getEmptyView().setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                };
            }
        }
    };

    /**
     * Stores source and keyword under the keys "from_source" and "keyword", which
     * onActivityCreated reads back.
     */
    public static SearchResultRecipeFragment newInstance(String source, String keyword) {
        if (PatchProxy.isSupport(new Object[]{source, keyword}, null, changeRedirect, true, 7881, new Class[]{String.class, String.class}, SearchResultRecipeFragment.class)) {
            return (SearchResultRecipeFragment) PatchProxy.accessDispatch(new Object[]{source, keyword}, null, changeRedirect, true, 7881, new Class[]{String.class, String.class}, SearchResultRecipeFragment.class);
        } else {
            SearchResultRecipeFragment fragment = new SearchResultRecipeFragment();

            Bundle bundle = new Bundle();
            bundle.putString("from_source", source);
            bundle.putString("keyword", keyword);
            fragment.setArguments(bundle);

            return fragment;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (PatchProxy.isSupport(new Object[]{inflater, container, savedInstanceState}, this, changeRedirect, false, 7882, new Class[]{LayoutInflater.class, ViewGroup.class, Bundle.class}, View.class)) {
            return (View) PatchProxy.accessDispatch(new Object[]{inflater, container, savedInstanceState}, this, changeRedirect, false, 7882, new Class[]{LayoutInflater.class, ViewGroup.class, Bundle.class}, View.class);
        } else {
            // getRecyclerView is called only after createView; the view that createView returns is
            // the one this method hands back at the end.
            View view = recipeLoader.createView(this, inflater, container);
            RecyclerView recyclerView = recipeLoader.getRecyclerView();
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                public static ChangeQuickRedirect changeRedirect;

                @Override
                public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                    if (PatchProxy.isSupport(new Object[]{outRect, new Integer(itemPosition), parent}, this, changeRedirect, false, 7878, new Class[]{Rect.class, Integer.TYPE, RecyclerView.class}, Void.TYPE)) {
                        PatchProxy.accessDispatch(new Object[]{outRect, new Integer(itemPosition), parent}, this, changeRedirect, false, 7878, new Class[]{Rect.class, Integer.TYPE, RecyclerView.class}, Void.TYPE);
                    } else {
                        // Items whose adapter view type is 0 get a 1-pixel bottom offset, which
                        // leaves a thin gap under them; other types get no offset.
                        if (recipeAdapter.getItemViewType(itemPosition) == 0) {
                            outRect.bottom = 1;
                        }
                    }
                }
            });

            // 滑动超过阈值时，隐藏软键盘
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                public static ChangeQuickRedirect changeRedirect;

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (PatchProxy.isSupport(new Object[]{recyclerView, new Integer(dx), new Integer(dy)}, this, changeRedirect, false, 7879, new Class[]{RecyclerView.class, Integer.TYPE, Integer.TYPE}, Void.TYPE)) {
                        PatchProxy.accessDispatch(new Object[]{recyclerView, new Integer(dx), new Integer(dy)}, this, changeRedirect, false, 7879, new Class[]{RecyclerView.class, Integer.TYPE, Integer.TYPE}, Void.TYPE);
                    } else {
                        // dy is the vertical distance of this one scroll callback. The keyboard
                        // closes only when a single step is larger than SCROLL_THRESHOLD, so a
                        // slow drag made of small steps leaves it open.
                        if (dy > SearchConfig.SCROLL_THRESHOLD) {
                            // With no focused view there is no window token to pass, so nothing is
                            // hidden.
                            View view = getActivity().getCurrentFocus();
                            if (view != null) {
                                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }
                        }
                    }
                }
            });
            return view;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (PatchProxy.isSupport(new Object[]{savedInstanceState}, this, changeRedirect, false, 7883, new Class[]{Bundle.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{savedInstanceState}, this, changeRedirect, false, 7883, new Class[]{Bundle.class}, Void.TYPE);
        } else {
            super.onActivityCreated(savedInstanceState);

            // Depends on the arguments bundle that newInstance sets.
            Bundle bundle = getArguments();
            String from = bundle.getString("from_source");
            // Only a "recipe" source loads straight away; for any other source keyword stays null
            // and the first load waits for setKeyword or updateKeyword.
            if ("recipe".equals(from)) {
                keyword = bundle.getString("keyword");
                recipeLoader.refresh();
            }

            inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
    }

    /**
     * Reloads only when the new keyword differs from the current one, so repeating the same term
     * keeps the list as it is; the argument must be non-null because equals is called on it.
     */
    @Override
    public void updateKeyword(String keyword) {
        if (PatchProxy.isSupport(new Object[]{keyword}, this, changeRedirect, false, 7884, new Class[]{String.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{keyword}, this, changeRedirect, false, 7884, new Class[]{String.class}, Void.TYPE);
        } else if (!keyword.equals(this.keyword)) {
            this.keyword = keyword;
            recipeLoader.refresh();
        }
    }

    /**
     * Unlike updateKeyword, this always reloads, even for an unchanged keyword. recipeStage is not
     * reset, so a stage chosen earlier still applies to the new search.
     */
    @Override
    public void setKeyword(String keyword) {
        if (PatchProxy.isSupport(new Object[]{keyword}, this, changeRedirect, false, 7885, new Class[]{String.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{keyword}, this, changeRedirect, false, 7885, new Class[]{String.class}, Void.TYPE);
        } else {
            this.keyword = keyword;
            recipeLoader.refresh();
        }
    }

    /**
     * Needs headerView and both labels from createHeaderView to exist before any result arrives.
     */
    private void updateStageHeader(String stage) {
        if (PatchProxy.isSupport(new Object[]{stage}, this, changeRedirect, false, 7886, new Class[]{String.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{stage}, this, changeRedirect, false, 7886, new Class[]{String.class}, Void.TYPE);
        } else {
            final String nextStage = SearchConfig.getNextStage(stage);
            // A null or empty next stage hides the whole header. Otherwise the label shows the
            // current stage and the switch shows the next one, both through the same
            // stage_label_recipe string.
            if (TextUtils.isEmpty(nextStage)) {
                headerView.setVisibility(View.GONE);
            } else {
                headerView.setVisibility(View.VISIBLE);

                // 更新当前阶段标识
                stageLabelView.setText(getString(R.string.stage_label_recipe, SearchConfig.getStageName(stage)));

                // 更新阶段切换
                stageSwitchView.setText(getString(R.string.stage_label_recipe, SearchConfig.getStageName(nextStage)));
                // A new listener replaces the old one on every result, and it captures the
                // nextStage of that result.
                stageSwitchView.setOnClickListener(new View.OnClickListener() {
                    public static ChangeQuickRedirect changeRedirect;

                    @Override
                    public void onClick(View view) {
                        if (PatchProxy.isSupport(new Object[]{view}, this, changeRedirect, false, 7880, new Class[]{View.class}, Void.TYPE)) {
                            PatchProxy.accessDispatch(new Object[]{view}, this, changeRedirect, false, 7880, new Class[]{View.class}, Void.TYPE);
                        } else {
                            // Stores the chosen stage and reloads. The next response's mStage then
                            // drives the header again, so each tap moves one step in the order
                            // that SearchConfig.getNextStage gives.
                            recipeStage = nextStage;
                            recipeLoader.refresh();

                            // Sends the tap to analyse with one router entry in the data map.
                            Map<String, String> data = new HashMap<>();
                            data.put("router", "bb/forum/search");
                            analyse("搜索结果页_阶段切换_点击", data);
                        }
                    }
                });
            }
        }
    }

}
