/*
 * Shows favorites of a single business type as a paged RecyclerView list and lets several be
 * deleted at once. newInstance stores the type under "fav_type", b reads it back, and every page
 * request and the FavoritesAdapter use it. ExitEditModeEvent values switch the adapter's edit mode
 * and show or hide the bottom delete button. Pressing that button joins the selected ids, asks for
 * confirmation and sends a FavoriteDeleteRequest. On success the items are removed locally and an
 * ExitEditModeEvent carrying false is passed to EventBus.
 */
package com.obterel.yuerbao.tool.tool.favorites.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.navigator.ToolNavigator;
import com.obterel.yuerbao.tool.tool.event.ExitEditModeEvent;
import com.obterel.yuerbao.tool.tool.favorites.adapter.FavoritesAdapter;
import com.obterel.yuerbao.tool.tool.favorites.model.ToolFavorList;
import com.obterel.yuerbao.tool.tool.favorites.model.ToolFavoritesItem;
import com.obterel.yuerbao.tool.tool.favorites.request.FavoriteDeleteRequest;
import com.obterel.yuerbao.tool.tool.favorites.request.ToolFavorRequest;
import com.valsaro.android.adapter.ListAdapter2;
import com.valsaro.android.frame.FrameFragment;
import com.valsaro.android.frame.PageRequest;
import com.valsaro.android.frame.viewstrategy.PageRecycleView;
import com.valsaro.android.frame.viewstrategy.ViewStrategy;
import com.valsaro.android.hbhybrid2.HybridRouter;
import com.valsaro.android.netlibrary.callback.ApiRequestListener;
import com.valsaro.android.netlibrary.model.BaseModel;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.utils.UrlHandler;
import com.valsaro.android.views.EmptyView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的收藏夹.
 */
public class ToolFavoritesFragment extends FrameFragment implements View.OnClickListener {

    // 收藏类型
    private int favType;

    /**
     * Created in createRecyclerListAdapter; exitEditMode, onClick and removeDeletedItems use it,
     * so they assume the view strategy has already built the list.
     */
    private FavoritesAdapter adapter;

    /**
     * The view strategy's mEmptyView, kept so removeDeletedItems can show the empty state after
     * the last item is deleted.
     */
    private EmptyView emptyView;

    /**
     * Bottom-aligned delete button that exitEditMode shows or hides; its clicks go to onClick.
     */
    private View deleteButton;

    /**
     * The type is stored under "fav_type", the same key b reads.
     */
    public static ToolFavoritesFragment newInstance(int favType) {
        ToolFavoritesFragment fragment = new ToolFavoritesFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("fav_type", favType);
        fragment.g(bundle);
        return fragment;
    }

    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);
        favType = j().getInt("fav_type");
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.a(inflater, container, savedInstanceState);
        EventBus.getDefault().a(this);
        return view;
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        loadData();
    }

    @Override
    protected ViewStrategy createViewStrategy() {
        return new PageRecycleView<ToolFavoritesItem, ToolFavorList>() {

            @Override
            protected PageRequest<ToolFavorList> createPageRequest(int page) {
                ToolFavorRequest request = new ToolFavorRequest();
                request.setBizType(favType).setPage(page);
                return request;
            }

            @Override
            protected ListAdapter2<ToolFavoritesItem> createRecyclerListAdapter() {
                // Kept in the field as well as returned, since edit mode and deletion act on this
                // adapter.
                adapter = new FavoritesAdapter(ToolFavoritesFragment.this, favType);
                return adapter;
            }

            @Override
            protected RecyclerView.LayoutManager createLayoutManager() {
                LinearLayoutManager manager = new LinearLayoutManager(ToolFavoritesFragment.this.l());
                manager.b(LinearLayoutManager.VERTICAL);
                return manager;
            }

            @Override
            public View createLayout(LayoutInflater inflater, ViewGroup container) {
                // The inflated root is cast to ViewGroup below and gets a child with
                // RelativeLayout params, so the root must be a RelativeLayout for the bottom
                // alignment to apply.
                View view = inflater.inflate(ToolResources.Layout.tool_favorites_fragment, container, false);
                View recycleView = super.createLayout(inflater, container);
                // Read after super.createLayout has run, so it takes whatever empty view that call
                // left in mEmptyView.
                emptyView = mEmptyView;
                // Inflated without a parent, so its layout params are built here instead of coming
                // from the XML.
                deleteButton = inflater.inflate(ToolResources.Layout.tool_favorites_btn_delete, null);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                deleteButton.setLayoutParams(params);
                ((ViewGroup) view).addView(recycleView);
                ((ViewGroup) view).addView(deleteButton);
                deleteButton.setOnClickListener(ToolFavoritesFragment.this);
                return view;
            }
        };
    }

    @Override
    public Map<String, Object> getEmptyViewParams() {
        Map<String, Object> map = new HashMap<>();
        map.put("imageResource", ToolResources.Drawable.img_message_empty);
        map.put("text", a(ToolResources.StringRes.favor_empty));
        map.put("buttonText", ToolResources.StringRes.go_back_source);
        map.put("onClickListener", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSourcePage();
            }
        });
        return map;
    }

    /**
     * 重定向到资讯来源界面
     */
    private void openSourcePage() {
        // Types 1 to 4 map to posts, knowledge, experience and recipes. Each records the same
        // tracking event with its list name before navigating, and any other type does nothing.
        if (favType == 1) {
            Map<String, String> map = new HashMap<>();
            map.put("list", "帖子");
            trackEventWithParams("我的收藏夹页_去逛逛", map);
            ToolNavigator.openPostList(l());
        } else if (favType == 2) {
            Map<String, String> map = new HashMap<>();
            map.put("list", "知识");
            trackEventWithParams("我的收藏夹页_去逛逛", map);
            HybridRouter.open("http://m.app.example/wiki/manual.html", l());
        } else if (favType == 4) {
            Map<String, String> map = new HashMap<>();
            map.put("list", "食谱");
            trackEventWithParams("我的收藏夹页_去逛逛", map);
            HybridRouter.open("http://m.app.example/recipe/index.html", l());
        } else if (favType == 3) {
            Map<String, String> map = new HashMap<>();
            map.put("list", "经验");
            trackEventWithParams("我的收藏夹页_去逛逛", map);
            HybridRouter.open("http://m.app.example/wiki/manual.html", l());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void exitEditMode(ExitEditModeEvent event) {
        adapter.setEditMode(event.editMode);
        deleteButton.setVisibility(event.editMode ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == deleteButton.getId()) {
            List<ToolFavoritesItem> list = adapter.getSelectedItems();
            // With nothing selected, only a toast is shown; no dialog opens and no request is
            // sent.
            if (UrlHandler.isEmpty(list)) {
                ToastUtils.show("请至少选择一项");
                return;
            }

            StringBuilder ids = new StringBuilder();
            // Joins business ids with commas and no trailing comma, so selected ids 12 and 30 give
            // "12,30".
            for (int i = 0; i < list.size(); i++) {
                ids.append(list.get(i).mBizId);
                if (i != list.size() - 1) {
                    ids.append(",");
                }
            }

            confirmDelete(ids.toString(), favType);
        }
    }

    @Override
    public void h() {
        super.h();
        EventBus.getDefault().c(this);
    }

    /**
     * Deletion starts only from the positive button; the cancel button just closes the dialog.
     */
    public void confirmDelete(final String ids, final int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(l());
        builder.setTitle("提示")
                .setMessage("确定要删除该收藏吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteFavorites("" + ids, type);
                        trackEvent("我都收藏夹页_单条删除");
                    }
                })
                .setNegativeButton("取消", null).show();
    }

    /**
     * Sends the ids and type through addRequest, then shows a loading dialog that the listener's
     * onComplete dismisses.
     */
    private void deleteFavorites(String ids, int bizType) {
        FavoriteDeleteRequest request = new FavoriteDeleteRequest();
        request.setIds(ids).setBizType(bizType);
        request.setRequestListener(new ApiRequestListener<BaseModel>() {
            @Override
            public void onComplete() {
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(BaseModel result) {
                // A reply whose success flag is false shows the server's message and leaves the
                // list untouched.
                if (result.success) {
                    // Local removal runs before the ExitEditModeEvent is passed on, so the
                    // selection is read while edit mode is still on.
                    removeDeletedItems();
                    EventBus.getDefault().d(new ExitEditModeEvent(false));
                } else {
                    ToastUtils.show(result.message);
                }
            }

            @Override
            public void onError(Exception e) {
                ToastUtils.show("删除失败，请稍后重试");
            }
        });
        addRequest(request);

        showLoadingDialog("正在删除");
    }

    private void removeDeletedItems() {
        // Removes the selected objects from the loaded data by equals and redraws the whole list
        // instead of fetching it again.
        adapter.getData().removeAll(adapter.getSelectedItems());
        adapter.notifyDataSetChanged();
        // Once nothing is left, the empty view is shown with the same message, button label and
        // openSourcePage action that getEmptyViewParams sets up.
        if (adapter.getData().size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.showEmpty(ToolResources.StringRes.favor_empty,
                    ToolResources.StringRes.go_back_source, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openSourcePage();
                        }
                    });
        }
    }
}
