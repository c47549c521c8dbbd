/*
 * Lets the user type a question title of up to 24 characters, shows a live character count, and
 * after a pause in typing fetches related questions to list below the field. Text changes go
 * through the watcher, which uses FragmentHandler as a debounce: each edit clears queued messages
 * and queues a query for 2 seconds later. When that fires, the handler shows the progress bar and
 * starts the request, and the request listener fills the adapter and queues a message that hides
 * the bar. The SendPostBean from the arguments is shared state: on re-edit its title fills the
 * field when the view is built, and when the view is destroyed a non-blank trimmed title is
 * written back to it. Each method first asks PatchProxy whether to route the call to
 * accessDispatch; if it does, that result is returned and the method's own body is skipped.
 */
package com.valsaro.minebex.forum.sendpost.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obterel.yuerbao.keyboard.util.KeyboardUtils;
import com.valsaro.android.analyse.annotations.PageTitle;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.net.RequestListener;
import com.valsaro.android.utils.AppContextHolder;
import com.valsaro.android.utils.ListUtils;
import com.valsaro.android.widget.ListDividerDecoration;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.sendpost.adapter.SimilarQuestionsAdapter;
import com.valsaro.minebex.forum.sendpost.model.ForumRelatedQuestionsData;
import com.valsaro.minebex.forum.sendpost.model.ForumRelatedQuestionsItem;
import com.valsaro.minebex.forum.sendpost.model.SendPostBean;
import com.valsaro.minebex.forum.sendpost.request.RelatedQuestionsRequest;
import com.valsaro.minebex.forum.utils.ForumUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.lang.ref.WeakReference;

/**
 * Holds the views, the adapter and the post being written, and owns a single handler that is kept
 * for the fragment's whole life rather than for one view.
 */
@PageTitle(value = "写问题页") public class ForumQuestionTitleFragment extends BaseFragment {

    /**
     * Read by every PatchProxy.isSupport check in this class; nested listeners and the handler
     * each declare their own field of the same name.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private EditText titleEdit;
    private TextView countView;
    private LinearLayout similarContainer;
    private RecyclerView similarList;
    private SimilarQuestionsAdapter similarAdapter;
    private ProgressBar progressBar;
    /**
     * Read from the arguments in onCreate, replaced by bindPost, and given the current title in
     * onDestroyView.
     */
    private SendPostBean postBean;
    private boolean isReedit;

    /**
     * Created lazily in onCreateView and reused if the view is created again, so messages queued
     * for one view instance can still be pending when the next one is built.
     */
    private FragmentHandler handler;

    /**
     * Keeps the counter up to date on every change and restarts the similar-question timer once an
     * edit is complete.
     */
    private TextWatcher titleWatcher = new TextWatcher() {
        public static ChangeQuickRedirect changeQuickRedirect;

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (PatchProxy.isSupport(new Object[] {
                    s, new Integer(start), new Integer(before), new Integer(count)
            }, this, changeQuickRedirect, false, 10127, new Class[] {
                    CharSequence.class, int.class, int.class, int.class
            }, void.class)) {
                PatchProxy.accessDispatch(new Object[] {
                        s, new Integer(start), new Integer(before), new Integer(count)
                }, this, changeQuickRedirect, false, 10127, new Class[] {
                        CharSequence.class, int.class, int.class, int.class
                }, void.class);
                return;
            }

            // The count ignores leading and trailing spaces, so "  abc " shows a length of 3; up
            // to 24 uses the muted color and anything longer uses the highlight color.
            if (s.toString().trim().length() <= 24) {
                countView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_main_99));
            } else {
                countView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_ff4965));
            }
            // Passes the trimmed length and the limit of 24 as the two format arguments of the
            // count string.
            countView.setText(getString(R.string.forum_input_text_count, s.toString().trim().length(),
                    24));
        }

        public void afterTextChanged(Editable s) {
            if (PatchProxy.isSupport(new Object[] {
                    s
            }, this, changeQuickRedirect, false, 10128, new Class[] {
                    Editable.class
            }, void.class)) {
                PatchProxy.accessDispatch(new Object[] {
                        s
                }, this, changeQuickRedirect, false, 10128, new Class[] {
                        Editable.class
                }, void.class);
                return;
            }

            // A blank or whitespace-only title drops any pending query and returns here, so it
            // schedules nothing.
            if (TextUtils.isEmpty(s.toString().trim())) {
                // The handler is null until onCreateView has run, so text set before that point
                // only updates the counter.
                if (handler != null) {
                    handler.removeMessages(FragmentHandler.QUERY_SIMILAR_QUESTIONS);
                }
                return;
            }
            // Only queries for edits made while the field has focus, so text set without focus
            // schedules nothing.
            if (handler != null && titleEdit.hasFocus()) {
                // Clearing all callbacks and messages also drops a queued DISMISS_PROGRESS, so the
                // progress bar can stay visible until the next request completes.
                handler.removeCallbacksAndMessages(null);
                // Debounces typing: with edits at 0 s, 1 s and 1.5 s, each one resets the timer
                // and a single query fires at 3.5 s with the title as it stands then.
                handler.sendEmptyMessageDelayed(FragmentHandler.QUERY_SIMILAR_QUESTIONS, 2000);
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
    };

    /**
     * Builds the fragment with its arguments; onCreate reads the first two keys back, and this
     * class never reads "analyse_target".
     */
    public static ForumQuestionTitleFragment newInstance(SendPostBean postBean, boolean reEdit) {
        if (PatchProxy.isSupport(new Object[] {
                postBean, new Byte(reEdit ? (byte) 1 : (byte) 0)
        }, null, changeQuickRedirect, true, 10132, new Class[] {
                SendPostBean.class, boolean.class
        }, ForumQuestionTitleFragment.class)) {
            return (ForumQuestionTitleFragment) PatchProxy.accessDispatch(new Object[] {
                    postBean, new Byte(reEdit ? (byte) 1 : (byte) 0)
            }, null, changeQuickRedirect, true, 10132, new Class[] {
                    SendPostBean.class, boolean.class
            }, ForumQuestionTitleFragment.class);
        }

        Bundle args = new Bundle();
        args.putParcelable("key_reedit_post", postBean);
        args.putBoolean("key_is_reedit", reEdit);
        args.putString("analyse_target", "bb/forum/create_question");
        ForumQuestionTitleFragment fragment = new ForumQuestionTitleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must run before onCreateView, because onCreateView passes postBean to bindPost when isReedit
     * is true.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        if (PatchProxy.isSupport(new Object[] {
                savedInstanceState
        }, this, changeQuickRedirect, false, 10133, new Class[] {
                Bundle.class
        }, void.class)) {
            PatchProxy.accessDispatch(new Object[] {
                    savedInstanceState
            }, this, changeQuickRedirect, false, 10133, new Class[] {
                    Bundle.class
            }, void.class);
            return;
        }

        super.onCreate(savedInstanceState);
        // Fails if the fragment was created without arguments, so newInstance is the expected way
        // to build it.
        postBean = getArguments().getParcelable("key_reedit_post");
        isReedit = getArguments().getBoolean("key_is_reedit", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (PatchProxy.isSupport(new Object[] {
                inflater, container, savedInstanceState
        }, this, changeQuickRedirect, false, 10134, new Class[] {
                LayoutInflater.class, ViewGroup.class, Bundle.class
        }, View.class)) {
            return (View) PatchProxy.accessDispatch(new Object[] {
                    inflater, container, savedInstanceState
            }, this, changeQuickRedirect, false, 10134, new Class[] {
                    LayoutInflater.class, ViewGroup.class, Bundle.class
            }, View.class);
        }

        // Views are wired before the re-edit title is bound, because bindPost writes into
        // titleEdit.
        View view = inflater.inflate(R.layout.forum_layout_question_title, container, false);
        initViews(view);
        if (handler == null) {
            handler = new FragmentHandler(this);
        }
        if (isReedit) {
            bindPost(postBean);
        }
        return view;
    }

    /**
     * Looks up the views, sets the 24-character limit and the watcher, and sets up the list and
     * its item clicks.
     */
    private void initViews(View view) {
        if (PatchProxy.isSupport(new Object[] {
                view
        }, this, changeQuickRedirect, false, 10135, new Class[] {
                View.class
        }, void.class)) {
            PatchProxy.accessDispatch(new Object[] {
                    view
            }, this, changeQuickRedirect, false, 10135, new Class[] {
                    View.class
            }, void.class);
            return;
        }

        titleEdit = (EditText) view.findViewById(R.id.et_title);
        // Focus is asked for here, and the watcher checks for it before it schedules a query.
        titleEdit.requestFocus();
        countView = (TextView) view.findViewById(R.id.tv_title_count);
        similarContainer = (LinearLayout) view.findViewById(R.id.ll_similar_questions_container);
        similarList = (RecyclerView) view.findViewById(R.id.rv_similar_questions);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_request);

        titleEdit.addTextChangedListener(titleWatcher);
        // Caps the raw text at 24 characters, spaces included, which is the same number the
        // counter shows as the limit.
        InputFilter[] filter = { new InputFilter.LengthFilter(24) };
        titleEdit.setFilters(filter);

        similarList.setLayoutManager(new LinearLayoutManager(getContext()));
        ListDividerDecoration dividerItemDecoration =
                new ListDividerDecoration(getActivity(), R.drawable.divider_horizontal);
        dividerItemDecoration.setDividerInset(AppContextHolder.dp2px(12.0F));
        similarList.addItemDecoration(dividerItemDecoration);

        similarAdapter = new SimilarQuestionsAdapter(this);
        similarAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override public void onItemClick(View view, int position) {
                if (PatchProxy.isSupport(new Object[] {
                        view, new Integer(position)
                }, this, changeQuickRedirect, false, 10126, new Class[] {
                        View.class, int.class
                }, void.class)) {
                    PatchProxy.accessDispatch(new Object[] {
                            view, new Integer(position)
                    }, this, changeQuickRedirect, false, 10126, new Class[] {
                            View.class, int.class
                    }, void.class);
                    return;
                }

                // Guards against a click position that is no longer in the adapter's data after a
                // refresh has replaced the list.
                if (similarAdapter.getData().size() > position) {
                    ForumRelatedQuestionsItem item = (ForumRelatedQuestionsItem) similarAdapter.getData().get(position);
                    if (item != null && !TextUtils.isEmpty(item.mTargetUrl)) {
                        // The keyboard is hidden before the target URL is opened, and nothing
                        // happens when the item has no URL.
                        hideKeyboard();
                        ForumUtils.openUrl(getContext(), item.mTargetUrl);
                    }
                }
            }
        });
        similarList.setAdapter(similarAdapter);
    }

    /**
     * Needs titleEdit to exist, so it can only be called after initViews, and it needs a non-null
     * bean because it reads the title straight away.
     */
    public void bindPost(SendPostBean postBean) {
        if (PatchProxy.isSupport(new Object[] {
                postBean
        }, this, changeQuickRedirect, false, 10136, new Class[] {
                SendPostBean.class
        }, void.class)) {
            PatchProxy.accessDispatch(new Object[] {
                    postBean
            }, this, changeQuickRedirect, false, 10136, new Class[] {
                    SendPostBean.class
            }, void.class);
            return;
        }

        this.postBean = postBean;
        if (!TextUtils.isEmpty(this.postBean.getTitle())) {
            titleEdit.setText(this.postBean.getTitle());
            // Puts the cursor after the last character; a bean with an empty title leaves the
            // field unchanged.
            titleEdit.setSelection(this.postBean.getTitle().length());
        }
    }

    /**
     * Removes pending messages and the watcher before the views are released, then saves the title
     * so a later view can bind it again.
     */
    @Override public void onDestroyView() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 10137,
                new Class[0], void.class)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 10137,
                    new Class[0], void.class);
            return;
        }

        super.onDestroyView();
        // Without this, a queued query or dismiss message could reach views that are no longer
        // shown.
        handler.removeCallbacksAndMessages(null);
        titleEdit.removeTextChangedListener(titleWatcher);
        // A blank field leaves the bean's existing title as it is instead of clearing it.
        if (!TextUtils.isEmpty(getTitle())) {
            postBean.setTitle(getTitle());
        }
    }

    /**
     * Static and holding only a weak reference, so a pending message does not keep the fragment
     * alive; if the fragment has been collected, the message is ignored.
     */
    private static class FragmentHandler extends Handler {
        /**
         * The two message types: one starts a related-question request, the other hides the
         * progress bar.
         */
        public static final int QUERY_SIMILAR_QUESTIONS = 1000;
        public static final int DISMISS_PROGRESS = 1001;

        public static ChangeQuickRedirect changeQuickRedirect;
        private WeakReference<ForumQuestionTitleFragment> fragmentRef;

        private FragmentHandler(ForumQuestionTitleFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override public void handleMessage(Message msg) {
            if (PatchProxy.isSupport(new Object[] {
                    msg
            }, this, changeQuickRedirect, false, 10131, new Class[] {
                    Message.class
            }, void.class)) {
                PatchProxy.accessDispatch(new Object[] {
                        msg
                }, this, changeQuickRedirect, false, 10131, new Class[] {
                        Message.class
                }, void.class);
                return;
            }

            ForumQuestionTitleFragment fragment = fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case QUERY_SIMILAR_QUESTIONS:
                        // The progress bar is shown before the request starts, and it is hidden
                        // again only through DISMISS_PROGRESS.
                        fragment.progressBar.setVisibility(View.VISIBLE);
                        fragment.requestRelatedQuestions();
                        break;
                    case DISMISS_PROGRESS:
                        fragment.progressBar.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Sends the current trimmed title to the related-questions request and updates the list from
     * the result.
     */
    private void requestRelatedQuestions() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 10138,
                new Class[0], void.class)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 10138,
                    new Class[0], void.class);
            return;
        }

        RelatedQuestionsRequest api =
                new RelatedQuestionsRequest(getTitle());
        api.setRequestListener(new RequestListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override public void onRequestSuccess(Object result) {
                showRelatedQuestions((ForumRelatedQuestionsData) result);
            }

            // A result that has posts replaces the adapter contents and shows the container; any
            // other result empties the adapter and hides the whole section.
            public void showRelatedQuestions(ForumRelatedQuestionsData result) {
                if (PatchProxy.isSupport(new Object[] {
                        result
                }, this, changeQuickRedirect, false, 10129, new Class[] {
                        ForumRelatedQuestionsData.class
                }, void.class)) {
                    PatchProxy.accessDispatch(new Object[] {
                            result
                    }, this, changeQuickRedirect, false, 10129, new Class[] {
                            ForumRelatedQuestionsData.class
                    }, void.class);
                    return;
                }

                if (!ListUtils.isEmpty(result.mPosts)) {
                    similarContainer.setVisibility(View.VISIBLE);
                    // The list is cleared before adding, so results from an earlier query are
                    // replaced rather than appended.
                    similarAdapter.clear();
                    similarAdapter.addAll(result.mPosts);
                } else {
                    similarAdapter.clear();
                    similarContainer.setVisibility(View.GONE);
                }
            }

            @Override public void onRequestFailed(Exception e) {

            }

            @Override public void onRequestComplete() {
                if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 10130,
                        new Class[0], void.class)) {
                    PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false,
                            10130, new Class[0], void.class);
                    return;
                }

                // Waits 500 ms before hiding the progress bar; a new edit within that window
                // clears this message.
                handler.sendEmptyMessageDelayed(FragmentHandler.DISMISS_PROGRESS, 500);
            }
        });
        // The request runs only once it has been handed to the base fragment's queue.
        addRequestToQueue(api);
    }

    public void hideKeyboard() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 10139,
                new Class[0], void.class)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 10139,
                    new Class[0], void.class);
            return;
        }

        // Called from the item click handler before a related question is opened.
        KeyboardUtils.hideSoftInput(titleEdit);
    }

    public String getTitle() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 10140,
                new Class[0], String.class)) {
            return (String) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect,
                    false, 10140, new Class[0], String.class);
        }

        // Returns the text with leading and trailing spaces removed, which is an empty string for
        // a blank field; the request, the counter and the bean all use this trimmed form.
        return titleEdit.getText().toString().trim();
    }
}
