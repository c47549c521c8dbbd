/*
 * Shows one page of recommended albums in a vertical list whose header holds a tappable age label;
 * tapping it opens a dropdown of age options, and picking one reruns the request for that age. The
 * loader's callback owns the shared state: each successful first page replaces ageOptions and
 * drops the old popup so the next menu is rebuilt. It also sets the header label to the server's
 * selected age and shows the server's message as a toast, but only after a menu pick. The menu
 * click writes selectedAge and pendingAgeToast, and the next request and response read them.
 */
package com.valsaro.android.audio.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaro.android.analyse.LegacyListExposureTracker;
import com.valsaro.android.analyse.PageListener;
import com.valsaro.android.analyse.annotations.AnalyseSkip;
import com.valsaro.android.audio.R;
import com.valsaro.android.audio.adapter.AgeAdapter;
import com.valsaro.android.audio.adapter.AlbumRecAdapter;
import com.valsaro.android.audio.model.AgeOption;
import com.valsaro.android.audio.model.AlbumRec;
import com.valsaro.android.audio.model.AlbumRecs;
import com.valsaro.android.audio.request.AlbumRecRequest;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.loader.PageRequest;
import com.valsaro.android.loader.RecyclerPageLoader;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 专辑列表
 *
 */
@AnalyseSkip
public class AlbumListRecFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Created in createHeaderView and later set to the name of the selected option.
     */
    private TextView ageTextView;
    /**
     * One Toast is reused across picks, so a new message replaces the old text instead of queuing
     * another toast.
     */
    private Toast ageToast;
    /**
     * Holds the options from the latest successful first page; while it is null or empty,
     * showAgeMenu does nothing.
     */
    private ArrayList<AgeOption> ageOptions;
    /**
     * Built lazily by showAgeMenu and set back to null on each new first page, so the next menu is
     * rebuilt from the fresh options.
     */
    private PopupWindow agePopup;
    /**
     * Sent with every request; it stays 0 until the user picks an option.
     */
    private int selectedAge = 0;
    /**
     * Set by a menu pick and cleared after the next successful first page, so only refreshes
     * started by a pick can show the toast.
     */
    private boolean pendingAgeToast;

    public static AlbumListRecFragment newInstance() {
        return new AlbumListRecFragment();
    }

    private final RecyclerPageLoader<AlbumRecs, AlbumRec> recLoader = new RecyclerPageLoader<AlbumRecs, AlbumRec>() {

        @Override
        public LoadMoreRecyclerAdapter<AlbumRec> createAdapter() {
            return new AlbumRecAdapter(AlbumListRecFragment.this);
        }

        @Override
        public RecyclerView.LayoutManager createLayoutManager() {
            return new LinearLayoutManager(AlbumListRecFragment.this.getActivity(), LinearLayoutManager.VERTICAL, false);
        }

        @Override
        public PageRequest<AlbumRecs> createRequest() {
            // selectedAge is read each time a request is built, so the refresh after a pick asks
            // for the new age.
            AlbumRecRequest request = new AlbumRecRequest(selectedAge);
            request.setPageSize(12);
            return request;
        }

        @Override
        protected boolean hasMoreData() {
            // Tells the loader that no pages exist beyond the ones already loaded.
            return false;
        }

        @Override
        public ResultCallback<AlbumRecs> createCallback() {
            return new ResultCallback<AlbumRecs>() {


                @Override
                public void onFinish() {
                }

                @Override
                public void onSuccess(AlbumRecs data) {
                    // Only a successful response for page 1 updates the age state; other pages,
                    // and the empty onFinish and onError, leave it untouched.
                    if (data.isSuccess() && getRequestedPage() == 1) {
                        ageOptions = data.age_map;
                        if (agePopup != null) {
                            agePopup.dismiss();
                            // Dismissed and discarded because it was built from the previous
                            // ageOptions list.
                            agePopup = null;
                        }
                        // first page
                        if (pendingAgeToast && !TextUtils.isEmpty(data.mMessage)) {
                            if (ageToast == null) {
                                ageToast = Toast.makeText(AlbumListRecFragment.this.getActivity(),data.mMessage, Toast.LENGTH_LONG);
                                ageToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, AndroidUtils.dp2px(70.0F));
                            } else {
                                ageToast.setDuration(Toast.LENGTH_LONG);
                                ageToast.setText(data.mMessage);
                            }
                            ageToast.show();
                        }

                        // Cleared even when no message arrived, so a later refresh does not show a
                        // leftover toast.
                        pendingAgeToast = false;
                        if (!CollectionUtils.isEmpty(ageOptions)) {
                            for (AgeOption ageOption : ageOptions) {
                                // Every option whose age equals selected_age sets the label, so
                                // among duplicates the last match wins; with no match the label
                                // keeps its old text.
                                if (ageOption.age == data.selected_age) {
                                    ageTextView.setText(ageOption.name);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onError(Exception e) {

                }
            };
        }

        @Override
        public View createHeaderView(LayoutInflater inflater, ViewGroup container) {
            View headerView = inflater.inflate(R.layout.audio_recommend_fragment_header, container,
                    false);
            // Kept in a field so onSuccess can show the chosen age's name; taps go to this
            // fragment's onClick.
            ageTextView = (TextView) headerView.findViewById(R.id.tv_change_baby_age);
            ageTextView.setOnClickListener(AlbumListRecFragment.this);
            return headerView;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = recLoader.createFragmentView(this,inflater, container);
        // The first load runs with selectedAge still 0.
        recLoader.refresh();
        return rootView;
    }

    @Override
    public List<PageListener> getPageListener() {
        List<PageListener> pageListeners = new ArrayList<>();
        LegacyListExposureTracker legacyListExposureTracker = new LegacyListExposureTracker(recLoader.getPullToRefreshView());
        Map<String, String> extraParams = new HashMap<>();
        extraParams.put("e_name", "宝宝播放厅首页_专辑曝光");
        legacyListExposureTracker.setExtraParams(extraParams);
        pageListeners.add(legacyListExposureTracker);
        return pageListeners;
    }

    /**
     * Does nothing until ageOptions has arrived; the popup and its adapter are built on the first
     * call after each new list arrives and reused on later ones.
     */
    private void showAgeMenu(View view) {

        if (!CollectionUtils.isEmpty(ageOptions)) {
            // The 108dp width is used both for the popup and to centre it under the label.
            int width = AndroidUtils.dp2px(108.0F);
            if (agePopup == null) {
                FragmentActivity context = getActivity();
                RecyclerView contentView = new RecyclerView(context);
                contentView.setBackgroundResource(R.drawable.audio_img_menu_bg);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                contentView.setLayoutManager(layoutManager);
                contentView.addItemDecoration(new DividerItemDecoration(context, R.drawable.dropmenu_divider_menu_dark_horizontal));
                AgeAdapter ageAdapter = new AgeAdapter(this, ageOptions);
                contentView.setAdapter(ageAdapter);
                ageAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The refresh is marked as started by a pick, the age is recorded for the
                        // next request, and the menu closes before reloading; the popup is
                        // replaced once that first page succeeds.
                        pendingAgeToast = true;
                        selectedAge = ageOptions.get(position).age;
                        agePopup.dismiss();
                        AlbumListRecFragment.this.recLoader.refresh();
                    }
                });
                // Focusable and touchable outside with a background drawable, so a tap outside
                // closes it.
                agePopup = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
                agePopup.setOutsideTouchable(true);
                agePopup.setFocusable(true);
                agePopup.setBackgroundDrawable(new BitmapDrawable());
            }

            // The offset centres the popup under the label: a 300px label and a 216px popup (108dp
            // at density 2) give an x offset of 42px, and the popup sits 9dp below the label.
            agePopup.showAsDropDown(view, (view.getWidth() - width) / 2, AndroidUtils.dp2px(9.0F));
        }
    }

    @Override
    public void onClick(View v) {
        // Ignores taps while the menu is showing, so it is not shown again on top of itself; the
        // analytics event is logged on every accepted tap, even when no options have arrived and
        // nothing opens.
        if (v.getId() == R.id.tv_change_baby_age && (agePopup == null || !agePopup.isShowing())) {
            this.analyse("宝宝儿歌_年龄选择点击");
            showAgeMenu(v);
        }
    }
}
