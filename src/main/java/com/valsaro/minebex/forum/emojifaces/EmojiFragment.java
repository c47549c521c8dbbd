/*
 * Emoji panel: a horizontal category strip above a ViewPager of SubEmojiFragment pages, kept in
 * step so a page swipe highlights its category and a category tap turns to its page. Each view
 * creation requests the server's emoji categories, adds one page and one strip item per category
 * at matching indices and registers their image URLs with EmojiHelper, then appends a built-in
 * native page, also after a request error or failed result. Picked emojis arrive as EventBus
 * events on the main thread and, like delete taps, go to the listener, which is the host if it
 * implements EmojiActionListener or one set through setListener.
 */
package com.valsaro.minebex.forum.emojifaces;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.emojifaces.adapter.EmojiCategoryAdapter;
import com.valsaro.minebex.forum.emojifaces.adapter.SubEmojiFragmentAdapter;
import com.valsaro.minebex.forum.emojifaces.model.Emoji;
import com.valsaro.minebex.forum.emojifaces.model.EmojiCategoryModel;
import com.valsaro.minebex.forum.emojifaces.model.ForumEmojiCategoryReqResult;
import com.valsaro.minebex.forum.emojifaces.request.ForumEmojiCategoryRequest;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 表情详情fragment
 */
public class EmojiFragment extends BaseFragment {

    private ViewPager faceViewPager;
    private EmojiCategoryAdapter categoryAdapter;
    private SubEmojiFragmentAdapter categoryPagerAdapter;
    private RecyclerView categoryRecycler;
    private View rootView;
    private String analyseTarget;
    /**
     * Starts empty, but onCreate may replace it with null when saved state or arguments lack the
     * key.
     */
    private String keyEventPre = "";
    private EmojiActionListener listener;
    /**
     * Kept so a visibility set before the view exists is applied in onCreateView.
     */
    private int deleteVisibility = View.VISIBLE;
    private View deleteButton;
    /**
     * -1 means no preferred height; only positive values are applied to the root view.
     */
    private int preferredHeight  = -1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves any listener set through setListener
        // in place.
        if (context instanceof EmojiActionListener) {
            listener = (EmojiActionListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            analyseTarget = savedInstanceState.getString("analyse_target");
            keyEventPre = savedInstanceState.getString("key_event_pre");
        }
        // Arguments are read after saved state, so whenever arguments exist they override the
        // restored values.
        if (getArguments() != null) {
            analyseTarget = getArguments().getString("analyse_target");
            keyEventPre = getArguments().getString("key_event_pre");
        }
    // Registered for the fragment's whole life, not only while its view exists; onDestroy
    // unregisters.
    EventBus.getDefault().register(this);
    }

    /**
     * Stores the height for the next onCreateView and, if the view already has layout params,
     * updates them only when the height differs, avoiding a needless relayout.
     */
    public void setFragmentHeight(int height){
        preferredHeight = height;
        if(rootView == null){
            return;
        }
        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        if(layoutParams==null){
            return;
        }
        if(layoutParams.height != height){
            layoutParams.height = height;
            rootView.setLayoutParams(layoutParams);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.forum_layout_emoji_facefragment, container, false);
        if (preferredHeight > 0){
            // The replacement params use a match-parent width with the preferred height.
            rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,preferredHeight));
        }
        faceViewPager = (ViewPager) rootView.findViewById(R.id.vp_face_father);
        // The child fragment manager ties the category pages to this fragment's lifecycle.
        categoryPagerAdapter = new SubEmojiFragmentAdapter(getChildFragmentManager());
        faceViewPager.setAdapter(categoryPagerAdapter);
        faceViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                categoryAdapter.setSelectedPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        categoryRecycler = (RecyclerView) rootView.findViewById(R.id.rcy_emoji_category);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        categoryAdapter = new EmojiCategoryAdapter(this, new ArrayList<EmojiCategoryModel>());
        // Page and strip indices must match, which holds because loadCategories adds pages and
        // strip items in the same order.
        categoryAdapter.setOnItemClickListener((view, itemPosition) -> {
            categoryAdapter.setSelectedPosition(itemPosition);
            faceViewPager.setCurrentItem(itemPosition);
        });

        categoryRecycler.setLayoutManager(layoutManager);
        categoryRecycler.setAdapter(categoryAdapter);
        deleteButton = rootView.findViewById(R.id.iv_delete);
        deleteButton.setOnClickListener(view -> {
            if (listener != null) {
                listener.onDeleteClick();
            }
        });
        // Applies any visibility set through setDeleteVisibility before the view existed.
        deleteButton.setVisibility(deleteVisibility);
        // Runs on every view creation and fills the freshly built adapters.
        loadCategories();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the listener so nothing reaches a detached host; a listener from setListener is
        // cleared too.
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both analytics strings are saved so onCreate can restore them after recreation.
        outState.putString("analyse_target", analyseTarget);
        outState.putString("key_event_pre", keyEventPre);
        super.onSaveInstanceState(outState);
    }

    /**
     * Every Emoji posted on the default EventBus arrives here on the main thread while the
     * fragment is registered; it is dropped when no listener is set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Emoji emoji) {
        if (listener != null) {
            listener.onEmojiSelected(emoji);
        }
    }

    public void setAnalyseTarget(String analyseTarget) {
        this.analyseTarget = analyseTarget;
    }

    public String getAnalyseTarget() {
        return analyseTarget;
    }

    public String getKeyEventPre() {
        return keyEventPre;
    }

    public void setKeyEventPre(String keyEventPre) {
        this.keyEventPre = keyEventPre;
    }

    /**
     * Takes a View visibility constant; stored for later views and applied at once if the button
     * already exists.
     */
    public void setDeleteVisibility(int deleteVisibility) {
        this.deleteVisibility = deleteVisibility;
        if (deleteButton != null) {
            deleteButton.setVisibility(deleteVisibility);
        }
    }

    public void setListener(EmojiActionListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the native page from EmojiHelper's code-point strings, each emoji marked native with
     * the string as its content.
     */
    private SubEmojiFragment createSubEmojiPage() {
        List<String> nativeEmoji = EmojiHelper.getEmojiStrings();
        List<Emoji> emojis = new ArrayList<>();
        for (String emojiString : nativeEmoji) {
            Emoji emoji = new Emoji();
            emoji.setNativeEmoji(true);
            emoji.setContent(emojiString);
            emojis.add(emoji);
        }
        return SubEmojiFragment.newInstance(emojis, true);
    }

    private void loadCategories() {
        ForumEmojiCategoryRequest request = new ForumEmojiCategoryRequest();
        // 60 * 60 * 24 = 86400, the number of seconds in one day.
        request.setCacheTime(60 * 60 * 24);
        request.setCallback(new ResultCallback<ForumEmojiCategoryReqResult>() {
            @Override
            public void onSuccess(ForumEmojiCategoryReqResult resultData) {
                // A result that arrives after the fragment has left its activity is dropped, and
                // no native page is added then.
                if (getActivity() == null) {
                    return;
                }
                if (resultData.isSuccess()) {
                    // Each server category adds a pager page and a strip item at matching indices,
                    // and registers its content to image URL pairs used later by setEmojiText.
                    for (EmojiCategoryModel categoryModel : resultData.mCategoryList) {

                        List<Emoji> emojis = Emoji.fromExpressions(categoryModel.mExpressions);
                        SubEmojiFragment fragment = SubEmojiFragment.newInstance(emojis, false);
                        categoryPagerAdapter.addFragment(fragment);
                        categoryAdapter.addItem(categoryModel);
                        EmojiHelper.registerEmojis(emojis);
                    }
                } else {
                    // A failed result shows the server message, then still falls through to add
                    // the native page.
                    ToastUtils.showShortToast(resultData.mMessage);
                }

                // The native page is always added after any server categories, so it sits last.
                addNativeEmojiCategory();
            }

            @Override
            public void onError(Exception e) {
                addNativeEmojiCategory();
            }

            @Override
            public void onFinish() {

            }
        });
        addRequest(request);
    }

    /**
     * Adds the native page and its strip item, whose icon is the character for code point 0x1F60E;
     * the server pages added in onSuccess are followed by this single pager notifyDataSetChanged.
     */
    private void addNativeEmojiCategory() {
        categoryPagerAdapter.addFragment(createSubEmojiPage());
        EmojiCategoryModel model = new EmojiCategoryModel();
        model.isNativeEmoji = true;
        model.mImg = EmojiHelper.codePointToString(0x1F60E);
        categoryAdapter.addItem(model);
        categoryPagerAdapter.notifyDataSetChanged();
    }

}
