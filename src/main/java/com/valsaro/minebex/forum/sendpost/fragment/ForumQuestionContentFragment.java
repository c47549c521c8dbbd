/*
 * Hosts the text and picture editor for posting a forum question, with a 5000-character limit,
 * emoji and picture panels, and a live list of similar questions. Text edits update a counter and,
 * after a 200 ms delay through SuggestionHandler, fetch page one of suggestions, which the list
 * then pages onward through load-more. The picture panel and emoji fragment share one switchable
 * container, and EmojiPanelBinder swaps between them and the soft keyboard. The host calls
 * fillPost, validateContent and saveToPostBean on the shared SendPostBean, and onDestroyView
 * writes the draft back into that bean when there is text or any picture.
 */
package com.valsaro.minebex.forum.sendpost.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obterel.yuerbao.hybrid.UrlRouter;
import com.obterel.yuerbao.keyboard.util.EmojiPanelBinder;
import com.obterel.yuerbao.keyboard.util.KeyboardUtils;
import com.obterel.yuerbao.keyboard.widget.SwitchPanelFrameLayout;
import com.obterel.yuerbao.utils.ViewHelper;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.emojifaces.EmojiFragment;
import com.valsaro.minebex.forum.emojifaces.EmojiHelper;
import com.valsaro.minebex.forum.emojifaces.model.Emoji;
import com.valsaro.minebex.forum.post.adapter.SelectPicAdapter;
import com.valsaro.minebex.forum.sendpost.adapter.SuggestionQuestionsAdapter;
import com.valsaro.minebex.forum.sendpost.model.ForumSuggestionQuestionsItem;
import com.valsaro.minebex.forum.sendpost.model.ForumSuggestionQuestionsResult;
import com.valsaro.minebex.forum.sendpost.model.SendPostBean;
import com.valsaro.minebex.forum.sendpost.request.SuggestionQuestionsSearchRequest;
import com.valsaro.minebex.forum.utils.ForumViewHelper;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 *  发布问题
 */
@AnalysePage("")
public class ForumQuestionContentFragment extends BaseFragment implements View.OnClickListener,SelectPicAdapter.OnCountChangedListener{

    private static final String KEY_REEDIT_POST = "key_reedit_post";
    private static final String KEY_IS_REEDIT = "key_is_reedit";
    private static final String KEY_SHOW_DRAFT = "key_show_draft";
    /**
     * Suggestions are only requested while the trimmed text is 1 to 9 characters long; at 10 or
     * more the list is hidden and any request in flight is cancelled.
     */
    private static final int MAX_SUGGESTION_INPUT_LENGTH = 10;

    private EditText contentEditText;
    private TextView contentCountView;
    private TextView picCountView;
    private ImageView addPicView;
    private ImageView addExpressionView;
    private AskPostSelectPicPanelFragment selectPicPanelFragment;
    /**
     * Bean passed in through newInstance; it is filled into the views on creation when re-editing
     * or showing a draft, and written back by saveToPostBean.
     */
    private SendPostBean postBean;
    private boolean isReedit;
    private boolean showDraft;
    private RecyclerView suggestionRecyclerView;
    private SuggestionQuestionsAdapter suggestionAdapter;
    private SuggestionHandler handler;
    private SuggestionQuestionsSearchRequest suggestionRequest;
    /**
     * 1-based page of the suggestion search; loadSuggestions resets it to 1 and
     * loadMoreSuggestions adds one before each request.
     */
    private int pageIndex;
    /**
     * True when the last suggestion page returned any posts; the adapter's hasMore reads it, so an
     * empty page stops further paging.
     */
    private boolean hasSuggestions;

    private EmojiFragment emojiFragment;
    private SwitchPanelFrameLayout switchPanelLayout;

    /**
     * Packs the arguments into a Bundle; onCreate reads them back, so the values survive the
     * fragment being recreated from its arguments.
     */
    public static ForumQuestionContentFragment newInstance(SendPostBean reEditBean, boolean isReedit, boolean showDraft){
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_REEDIT_POST, reEditBean);
        bundle.putBoolean(KEY_IS_REEDIT, isReedit);
        bundle.putBoolean(KEY_SHOW_DRAFT, showDraft);
        bundle.putString("analyse_target","bb/forum/describe_question");
        //创建fragment实例
        ForumQuestionContentFragment questionFragment = new ForumQuestionContentFragment();
        questionFragment.setArguments(bundle);
        return questionFragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view exists so the text watcher can post delayed suggestion requests
        // to it from the first edit.
        handler = new SuggestionHandler(this);
        postBean = getArguments().getParcelable(KEY_REEDIT_POST);
        isReedit = getArguments().getBoolean(KEY_IS_REEDIT, false);
        showDraft = getArguments().getBoolean(KEY_SHOW_DRAFT, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.forum_layout_question_content, container, false);
        initViews(view);
        // fillPost needs the views and selectPicPanelFragment, which initViews has just created,
        // so it must run after initViews.
        if (isReedit || showDraft) {
            fillPost(postBean);
        }
        return view;
    }

    private void initViews(View view) {
        contentEditText = (EditText) view.findViewById(R.id.et_content);
        contentCountView = (TextView) view.findViewById(R.id.tv_content_count);
        picCountView = (TextView) view.findViewById(R.id.tv_icon_pic_count);
        addPicView = (ImageView) view.findViewById(R.id.iv_add_pic);
        addExpressionView = (ImageView) view.findViewById(R.id.iv_add_expression);

        // 初始化
        contentCountView.setText(getString(R.string.forum_input_text_count, 0, 5000));
        // The filter caps the raw text at 5000 characters, matching the 5000 shown in the counter.
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(5000);
        contentEditText.setFilters(filters);

        contentEditText.addTextChangedListener(textWatcher);
        // Every DEL key-down is consumed (returns true) and handed to EmojiHelper.deleteLastEmoji,
        // so the default backspace never runs for it; key-up and other keys fall through.
        contentEditText.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) {
                EmojiHelper.deleteLastEmoji(contentEditText);
                return true;
            }
            return false;
        });
        // 初始化表情和添加图片面板
        initEmojiPanel(view);
        //初始化可能相似的问题
        initSuggestionList(view);
    }

    private void initSuggestionList(View view) {
        suggestionRecyclerView = (RecyclerView) view.findViewById(R.id.rcy_suggestion);
        suggestionRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        suggestionAdapter = new SuggestionQuestionsAdapter(this);
        suggestionRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Any vertical scroll of the suggestion list closes both the keyboard and the
                // panel container, freeing room for the list.
                if (dy != 0) {
                    KeyboardUtils.hideKeyboard(contentEditText);
                    switchPanelLayout.setVisibility(View.GONE);
                }
            }
        });
        View headerView = createSuggestionHeaderView();
        suggestionAdapter.setHeaderView(headerView);
        // Paging is driven by hasSuggestions: once a page comes back empty, hasMore turns false
        // and onLoadMore is no longer asked for.
        suggestionAdapter.setLoadMoreListener(new LoadMoreRecyclerAdapter.OnLoadMoreListener() {
            @Override
            public boolean hasMore() {
                return hasSuggestions;
            }

            @Override
            public void onLoadMore() {
                loadMoreSuggestions();
            }
        });
        suggestionRecyclerView.setAdapter(suggestionAdapter);
        suggestionAdapter.setOnItemClickListener((itemView, position) -> {
            List<ForumSuggestionQuestionsItem> list = suggestionAdapter.getItems();
            // Guards against a position outside the current item list before opening the item's
            // target URL.
            if (position >= 0 && position < list.size()) {
                UrlRouter.openUrl(list.get(position).mTargetUrl,getActivity());
            }
        });
    }

    private void initEmojiPanel(View view) {
        switchPanelLayout = (SwitchPanelFrameLayout) view.findViewById(R.id.fl_panel_container);
        // The fragment is stored as the container's tag.
        switchPanelLayout.setIgnoreRecommendHeight(true);
        switchPanelLayout.setTag(this);
        KeyboardUtils.registerKeyboardListener(getActivity(), switchPanelLayout, new KeyboardUtils.KeyboardListener() {
            @Override
            public void onKeyboardShown(int height) {
                //窗口有焦点时才重置面板图标和表情面板高度
                if (getActivity() == null || getActivity().hasWindowFocus()) {
                    addPicView.setImageResource(R.drawable.shequ_ic_fatie_pic);
                    addExpressionView.setImageResource(R.drawable.shequ_ic_fatie_nicheng);
                    emojiFragment.setFragmentHeight(KeyboardUtils.getKeyboardHeight(getActivity()));
                }
            }

            @Override
            public void onKeyboardHidden() {

            }
        });

        //下面就是切换表情和选择图片的逻辑。
        if (emojiFragment == null) {
            emojiFragment = new EmojiFragment();
            emojiFragment.setAnalyseTarget("bb/forum/create_post");
        }
        // Sized to the saved keyboard height so the emoji panel covers the same area as the
        // keyboard it replaces.
        emojiFragment.setFragmentHeight(KeyboardUtils.getKeyboardHeight(getActivity()));
        emojiFragment.setKeyEventPre("");

        if (selectPicPanelFragment == null) {
            selectPicPanelFragment = new AskPostSelectPicPanelFragment();
        }
        selectPicPanelFragment.setOnCountChangedListener(this);
        RelativeLayout addPictureLayout = (RelativeLayout) view.findViewById(R.id.rl_add_pic);
        RelativeLayout addExpressionLayout = (RelativeLayout) view.findViewById(R.id.rl_add_expression);

        // Both panel fragments are placed in the container before EmojiPanelBinder links each one
        // to its trigger layout.
        showPicPanelFragment();
        EmojiPanelBinder.bind(switchPanelLayout, contentEditText,
                isPanelShowing -> {},
                new EmojiPanelBinder.PanelBinding[]{new EmojiPanelBinder.PanelBinding(selectPicPanelFragment, addPictureLayout, this),
                        new EmojiPanelBinder.PanelBinding(emojiFragment, addExpressionLayout, this)});
    }

    private void showPicPanelFragment() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        String tag = selectPicPanelFragment.getClass().getSimpleName();
        // If the picture panel is already registered under its class-name tag it is only shown;
        // otherwise both the picture panel and the emoji fragment are added to the container, each
        // under its own class-name tag.
        if (fm.findFragmentByTag(tag) == selectPicPanelFragment) {
            transaction.show(selectPicPanelFragment);
        } else {
            transaction.add(switchPanelLayout.getId(), selectPicPanelFragment, tag);
            transaction.add(switchPanelLayout.getId(), emojiFragment, emojiFragment.getClass().getSimpleName());
        }
        transaction.commit();
    }

    private void loadSuggestions() {
        // Cancels any older request first, so a slow response for earlier text cannot overwrite
        // the list for the current text.
        cancelSuggestionRequest();
        pageIndex = 1;
        suggestionRequest = new SuggestionQuestionsSearchRequest(getContentText());
        suggestionRequest.setPage(pageIndex);
        suggestionRequest.setCallback(new ResultCallback<ForumSuggestionQuestionsResult>() {
            @Override
            public void onSuccess(ForumSuggestionQuestionsResult result) {
                // On success the list is replaced, not appended: e.g. a page of 3 posts clears the
                // adapter, adds the 3 and shows the list; an empty page clears it and hides the
                // list.
                hasSuggestions = !CollectionUtils.isEmpty(result.mPosts);
                if (hasSuggestions) {
                    suggestionAdapter.clearItems();
                    suggestionAdapter.addItems(result.mPosts);
                    suggestionRecyclerView.setVisibility(View.VISIBLE);
                } else {
                    suggestionAdapter.clearItems();
                    suggestionRecyclerView.setVisibility(View.INVISIBLE);
                }
                suggestionAdapter.onLoadSuccess();
            }

            @Override
            public void onError(Exception e) {
                suggestionAdapter.onLoadSuccess();
            }

            @Override
            public void onFinish() {

            }
        });
        addRequest(suggestionRequest);
    }

    private void loadMoreSuggestions() {
        // Skips while any suggestion request is still active, so one scroll cannot fire several
        // requests or bump pageIndex twice.
        if (ViewHelper.isRequestActive(suggestionRequest)) {
            return;
        }
        pageIndex++;
        suggestionRequest = new SuggestionQuestionsSearchRequest(getContentText());
        suggestionRequest.setPage(pageIndex);
        suggestionRequest.setCallback(new ResultCallback<ForumSuggestionQuestionsResult>() {
            @Override
            public void onSuccess(ForumSuggestionQuestionsResult result) {
                suggestionAdapter.onLoadSuccess();
                // Appends a non-empty page; an empty page sets hasSuggestions to false, which ends
                // paging through hasMore.
                hasSuggestions = !CollectionUtils.isEmpty(result.mPosts);
                if (hasSuggestions) {
                    suggestionAdapter.addItems(result.mPosts);
                }
            }

            @Override
            public void onError(Exception e) {
                suggestionAdapter.onLoadSuccess();
            }

            @Override
            public void onFinish() {

            }
        });
        addRequest(suggestionRequest);
    }

    private void cancelSuggestionRequest() {
        if (ViewHelper.isRequestActive(suggestionRequest)) {
            suggestionRequest.cancel();
        }
    }

    //填充新数据
    public void fillPost(SendPostBean postBean) {
        this.postBean = postBean;
        //内容
        if (!TextUtils.isEmpty(this.postBean.getContent())) {
            contentEditText.setText(this.postBean.getContent());
            contentEditText.setSelection(this.postBean.getContent().length());
        }
        //图片选择
        List<String> localList = this.postBean.getLocalPaths();
        List<String> imgUrls = this.postBean.getImageUrls();
        if (localList != null && !localList.isEmpty()) {
            selectPicPanelFragment.setSelectedPaths(localList);
            picCountView.setVisibility(View.VISIBLE);
            picCountView.setText(String.valueOf(localList.size()));
        } else if (imgUrls != null && !imgUrls.isEmpty()) {
            selectPicPanelFragment.setSelectedPaths(imgUrls);
            picCountView.setVisibility(View.VISIBLE);
            picCountView.setText(String.valueOf(imgUrls.size()));
        }
    }
    //内容校验，通知宿主页无效数据
    public boolean validateContent() {
        KeyboardUtils.hideKeyboard(contentEditText);
        String contentStr = contentEditText.getText().toString().trim();
        if (TextUtils.isEmpty(contentStr)) {
            ToastUtils.showShortToast("内容不能空！");
            return false;
        }
        return ForumViewHelper.checkContentLength(contentStr);
    }

    public void saveToPostBean() {
        postBean.setTitle(postBean.getTitle());
        // The content is stored untrimmed, and local and remote pictures are stored separately
        // from the picture panel's current selection.
        postBean.setContent(contentEditText.getText().toString());
        postBean.setLocalPaths(selectPicPanelFragment.getLocalPics());
        postBean.setImageUrls(selectPicPanelFragment.getRemotePics());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //保存草稿
        if (!TextUtils.isEmpty(getContentText()) || hasAttachments()) {
            saveToPostBean();
        }
        contentEditText.removeTextChangedListener(textWatcher);
        // Drops pending delayed requests so no suggestion load starts after the view is gone.
        handler.removeCallbacksAndMessages(null);
    }

    //图片数量变化callback
    @Override
    public void onCountChanged(int count) {
        // A count of 0 hides the badge; any other count shows it with the number, e.g. 3 shows
        // "3".
        if (count == 0){
            picCountView.setVisibility(View.GONE);
        }else {
            picCountView.setVisibility(View.VISIBLE);
            picCountView.setText(String.valueOf(count));
        }
    }
    /**
     * 输入框有焦点时删除光标前的表情
     */
    public void hideKeyboardIfFocused() {
        // Only acts while the input has focus; it then removes the emoji before the cursor through
        // EmojiHelper.
        if (contentEditText.hasFocus()) {
            EmojiHelper.deleteLastEmoji(contentEditText);
        }
    }

    public void insertEmoji(Emoji emoji) {
        String emojiContent = emoji.getContent();
        // Inserts at the cursor only while the input has focus; otherwise the emoji is ignored.
        if (contentEditText.hasFocus()) {
            contentEditText.getText().insert(contentEditText.getSelectionStart(), emojiContent);
        }
    }

    //TextWatcher监听输入框信息改变，达到数字变更效果
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        //超过5000字时、颜色变红
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The counter uses the trimmed length, e.g. "  ab " shows 2 of 5000; it turns red only
            // above 5000.
            if (s.toString().trim().length() <= 5000) {
                contentCountView.setTextColor(ContextCompat.getColor(getContext(),R.color.text_main_99));
            } else {
                contentCountView.setTextColor(ContextCompat.getColor(getContext(),R.color.color_ff4965));
            }
            contentCountView.setText(getString(R.string.forum_input_text_count, s.toString().trim().length(), 5000));
        }
        //拉取相似问题
        @Override
        public void afterTextChanged(Editable s) {
            int len = s.toString().trim().length();
            // Each edit clears the pending request and posts a new one 200 ms later, so fast
            // typing makes only one request after the user pauses, e.g. typing "abc" fetches once.
            handler.removeCallbacksAndMessages(null);
            if (len < MAX_SUGGESTION_INPUT_LENGTH && len > 0) {
                handler.sendEmptyMessageDelayed(SuggestionHandler.WHAT_REQUEST, 200);
            } else {
                // Empty or long text (10+ trimmed characters) stops any running search and hides
                // the list instead.
                cancelSuggestionRequest();
                suggestionRecyclerView.setVisibility(View.INVISIBLE);
            }
        }
    };


    public String getContentText() {
        return contentEditText.getText().toString().trim();
    }

    public boolean hasAttachments() {
        // True if the picture panel holds at least one local or one remote picture.
        return !CollectionUtils.isEmpty(selectPicPanelFragment.getLocalPics()) ||
                !CollectionUtils.isEmpty(selectPicPanelFragment.getRemotePics());
    }

    //延迟拉取相似问题
    private static class SuggestionHandler extends Handler {
        private static final int WHAT_REQUEST = 1000;

        /**
         * Held weakly so queued delayed messages do not keep a destroyed fragment in memory.
         */
        private WeakReference<ForumQuestionContentFragment> fragmentRef;

        private SuggestionHandler(ForumQuestionContentFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ForumQuestionContentFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            if (msg.what == WHAT_REQUEST) {
                // Loads only while the fragment is still alive, since loadSuggestions touches its
                // views and adapter.
                if (!ViewHelper.isFragmentDead(fragment)) {
                    fragment.loadSuggestions();
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Opening the picture panel resets the emoji icon and hides the suggestion list; opening
        // the emoji panel resets the picture icon.
        if (i == R.id.rl_add_pic) {
            analyse("");
            addExpressionView.setImageResource(R.drawable.shequ_ic_fatie_nicheng);
            suggestionRecyclerView.setVisibility(View.INVISIBLE);

        } else if (i == R.id.rl_add_expression) {
            analyse("");
            addPicView.setImageResource(R.drawable.shequ_ic_fatie_pic);

        }
    }

    //相似问题列表的头部
    public View createSuggestionHeaderView() {
        // Built in code as the adapter header: a full-width, wrap-height TextView with a question
        // icon on its left, 4 dp from the text, and 12 dp padding on the left, top and bottom.
        Context context = getActivity();
        TextView view = new TextView(context);
        view.setBackgroundColor(Color.parseColor(""));
        int padding = AndroidUtils.dp2px(12);
        view.setPadding(padding, padding, 0, padding);
        view.setText("");
        view.setTextColor(Color.parseColor(""));
        view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.social_ic_funline_question, 0, 0, 0);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setCompoundDrawablePadding(AndroidUtils.dp2px(4));
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return view;
    }

}
