/*
 * Lets the user write a new forum post or re-edit an existing one. The title, body, pictures,
 * group and vote all live in one SendPostBean, which other screens fill through activity results.
 * onCreate takes the bean from saved state, the intent or a fresh instance, offers a stored draft,
 * builds the views and registers on EventBus last. collectData copies the editors and the picture
 * adapter back into the bean before state is saved, a draft is stored or the bean goes to
 * SendTaskFactory. Send progress returns as SendPostEvent on the main thread, which toggles the
 * loading dialog and on one status opens the result and closes the screen.
 */
package com.obterel.yuerbao.forum.sendpost.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.forum.ForumIntentHelper;
import com.obterel.yuerbao.forum.R;
import com.obterel.yuerbao.forum.postdetail.activity.ForumPostListActivity;
import com.obterel.yuerbao.forum.sendpost.PostDraftHelper;
import com.obterel.yuerbao.forum.sendpost.SendPostEvent;
import com.obterel.yuerbao.forum.sendpost.SendTaskFactory;
import com.obterel.yuerbao.forum.sendpost.bean.SendPostBean;
import com.obterel.yuerbao.forum.utils.ForumMapUtils;
import com.valsaro.android.analyse.annotations.PageTag;
import com.valsaro.android.analyse.superclass.AnalyseActivity;
import com.valsaro.android.imageloader.ImageLoader;
import com.valsaro.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Router(bundleName = "Forum", value = {"bb/forum/create_post"})
@PageTag(value = "\u5e16\u5b50\u7f16\u8f91\u9875")
public class ForumEditPostActivity extends AnalyseActivity {
    private EditText titleEdit;
    private EditText bodyEdit;
    private TextView titleCountView;
    private TextView bodyCountView;
    private RecyclerView picRecycler;
    private TextView groupNameView;
    private TextView voteView;
    private TextView voteResultView;
    private LinearLayout publicToGroupLayout;
    private LinearLayout voteLayout;
    private MenuItem postMenuItem;
    private PostPicAdapter picAdapter;
    // Title limits are 4 to 24 characters and the body needs at least 10, checked after trimming
    // in validateInput. The maximums also feed the LengthFilters and the counters. The digits 4
    // and 10 are also typed literally into the validation toasts, so both places must change
    // together.
    private final int minTitleLength = 4;
    private final int minBodyLength = 10;
    private final int maxTitleLength = 24;
    private final int maxBodyLength = 5000;
    // Picture cap, checked on the add tile and passed to the picker as its maximum count.
    private final int maxPicCount = 9;

    // The bean being edited. From the end of onCreate it is never null, so later methods use it
    // without checks.
    private SendPostBean sendPost;
    // Starts true and drops to false only when onCreate has to make a fresh bean. A restored or
    // re-edit bean therefore makes onCreate call fillViews.
    private boolean hasDraft = true;
    private boolean isReedit = false;
    private boolean comingFromList;
    private boolean groupJoin;
    private String groupId;
    private String groupName;

    // These are final with constant initializers, which makes them compile-time constants usable
    // as case labels in onActivityResult. Without final that switch would not compile. They must
    // stay distinct.
    private final int pickRequestCode = 1;  //选择图片
    private final int chooseGroupCode = 2;  //选择群组
    private final int choseVoteCode = 3;    //设置投票问题和选项
    private final int cropRequestCode = 4;  //裁剪

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        setContentView(R.layout.forum_activity_edit_post);
        setCenterTitle("\u53d1\u5e16");
        setSwipeBackEnabled(false);

        // A restored post is read first; for a re-edit the post from the intent is used only when
        // nothing was restored.
        if (savedInstanceState != null) {
            // The key must match the one written in onSaveInstanceState, spelling included.
            sendPost = savedInstanceState.getParcelable("save_instatnce");
        }

        isReedit = getIntent().getBooleanExtra("key_is_reedit", false);
        //重新编辑帖子
        if (isReedit) {
            // A restored bean wins over the intent's post, so edits made before a recreation are
            // kept.
            if (sendPost == null) {
                sendPost = getIntent().getParcelableExtra("key_reedit_post");
            }
        } else {    //查看是否有草稿
            // Runs whenever this is not a re-edit, even after a recreation with restored state.
            // The dialog's buttons fire only after onCreate returns, so the views and adapter its
            // positive button touches already exist by then.
            SendPostBean draftPost = PostDraftHelper.loadDraft(this);
            if (draftPost != null) {
                showDraftDialog(draftPost);
            }
        }

        comingFromList = getIntent().getBooleanExtra("key_coming_from_list", false);
        groupId = getIntent().getStringExtra("group_id");
        groupName = getIntent().getStringExtra("key_coming_group_name");
        groupJoin = getIntent().getBooleanExtra("key_coming_group_join", false);

        // Reached when nothing was restored and no re-edit post was given. Such a bean is blank,
        // so fillViews is skipped unless comingFromList.
        if (sendPost == null) {
            sendPost = new SendPostBean();
            hasDraft = false;
        }

        initViews();

        // comingFromList still needs fillViews so the group from the intent is copied into a blank
        // bean and shown.
        if (hasDraft || comingFromList) {
            fillViews();
        }

        // Registered after the views and bean are ready because the handler touches both. This is
        // paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Editor text and adapter pictures exist only in the views until collectData copies them,
        // so it must run before the bean goes into the bundle.
        collectData();
        outState.putParcelable("save_instatnce", sendPost);
        super.onSaveInstanceState(outState);
    }

    private void initViews() {
        titleEdit = (EditText) findViewById(R.id.edt_title);
        bodyEdit = (EditText) findViewById(R.id.edt_body);
        picRecycler = (RecyclerView) findViewById(R.id.rcy_select_img);
        voteLayout = (LinearLayout) findViewById(R.id.ll_vote);
        publicToGroupLayout = (LinearLayout) findViewById(R.id.ll_public_to_group);
        groupNameView = (TextView) findViewById(R.id.tv_group_name);
        titleCountView = (TextView) findViewById(R.id.tvTitleCount);
        bodyCountView = (TextView) findViewById(R.id.tvBodyCount);
        voteView = (TextView) findViewById(R.id.tv_vote);
        voteResultView = (TextView) findViewById(R.id.tv_vote_result);

        // Four-column grid. The adapter starts empty and is filled by fillViews, a draft, or
        // picker and cropper results.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        picRecycler.setLayoutManager(layoutManager);
        picAdapter = new PostPicAdapter(new ArrayList<String>());
        picRecycler.setAdapter(picAdapter);

        titleEdit.setHint(String.format(Locale.CHINA, "\u6807\u9898(\u5fc5\u586b\uff0c%d-%d\u4e2a\u5b57\u7b26)", minTitleLength, maxTitleLength));
        bodyEdit.setHint(String.format(Locale.CHINA, "\u8bf7\u6ed4\u6ed4\u4e0d\u7edd\u5427...(%d\u4e2a\u5b57\u4ee5\u4e0a)", minBodyLength));

        // The length filters cut typed or pasted text at the maximums.
        InputFilter[] titleInputFilter = {new InputFilter.LengthFilter(maxTitleLength)};
        titleEdit.setFilters(titleInputFilter);

        InputFilter[] bodyInputFilter = {new InputFilter.LengthFilter(maxBodyLength)};
        bodyEdit.setFilters(bodyInputFilter);

        titleEdit.addTextChangedListener(titleWatcher);
        bodyEdit.addTextChangedListener(bodyWatcher);

        // Each counter is visible only while its own editor has focus.
        titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    titleCountView.setVisibility(View.VISIBLE);
                } else {
                    titleCountView.setVisibility(View.GONE);
                }
            }
        });

        bodyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    bodyCountView.setVisibility(View.VISIBLE);
                } else {
                    bodyCountView.setVisibility(View.GONE);
                }
            }
        });

        publicToGroupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选择组
                Intent intent = new Intent(ForumEditPostActivity.this, ForumPostGroupActivity.class);
                // Passes the bean's current group id to the group screen. Its answer comes back
                // under chooseGroupCode.
                intent.putExtra("key_group_id", sendPost.getGroupId());
                startActivityForResult(intent, chooseGroupCode);
            }
        });

        voteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a re-edit the vote screen is not opened. A toast is shown and the existing
                // poll stays untouched.
                if (isReedit) {
                    ToastUtils.show("\u6682\u4e0d\u652f\u6301\u4fee\u6539\u6295\u7968");
                } else {
                    Intent intent = new Intent(ForumEditPostActivity.this, ForumPostVoteActivity.class);
                    intent.putExtra("key_vote_poll", sendPost.getVotePoll());
                    startActivityForResult(intent, choseVoteCode);
                    trackEvent("\u5e16\u5b50\u53d1\u5e03\u9875_\u53d1\u8d77\u6295\u7968\u70b9\u51fb");
                }
            }
        });
    }

    private void fillViews() {
        // Each part is applied only when present, so empty fields keep their hints.
        if (!TextUtils.isEmpty(sendPost.getTitle())) {
            titleEdit.setText(sendPost.getTitle());
        }

        if (!TextUtils.isEmpty(sendPost.getContent())) {
            bodyEdit.setText(sendPost.getContent());
        }

        // Local paths take precedence: when any exist, the network list is not added to the
        // adapter. The casts require the bean's lists to be ArrayList instances at runtime; any
        // other List type throws ClassCastException.
        if (sendPost.getLocalImages() != null && !sendPost.getLocalImages().isEmpty()) {
            addPics((ArrayList<String>) sendPost.getLocalImages());
        } else if (sendPost.getNetImages() != null && !sendPost.getNetImages().isEmpty()) {
            addPics((ArrayList<String>) sendPost.getNetImages());
        }

        // The group label is set only when both the id and the name are present.
        if (!TextUtils.isEmpty(sendPost.getGroupId()) && !TextUtils.isEmpty(sendPost.getGroupName())) {
            groupNameView.setText(sendPost.getGroupName());
        }

        if (sendPost.getVotePoll() != null) {
            //有投票
            showVote();
        }

        // Runs after the bean's own values, so a group from the intent overrides one from a draft
        // or restored state, both on screen and in the bean.
        if (comingFromList) {
            if (!TextUtils.isEmpty(groupName)) {
                setGroupName(groupName, groupJoin);
                if (sendPost != null) {
                    sendPost.setGroupName(groupName);
                }
            }
            if (!TextUtils.isEmpty(groupId)) {
                if (sendPost != null) {
                    sendPost.setGroupId(groupId);
                }
            }
        }
    }

    // EventBus delivers this on the main thread, so dialogs and toasts are touched directly.
    // Status 1 shows the loading dialog. Statuses 3 and 4 hide it and toast; 3 prefers the event's
    // message. Status 2 hides it, toasts, navigates and finishes. Other values are ignored.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SendPostEvent event) {
        if (event != null) {
            switch (event.getStatus()) {
                case 3:
                    dismissLoadingDialog();
                    if (!TextUtils.isEmpty(event.getMessage())) {
                        ToastUtils.show(event.getMessage());
                    } else {
                        ToastUtils.show("\u5e16\u5b50\u53d1\u9001\u5931\u8d25");
                    }
                    break;
                case 4:
                    dismissLoadingDialog();
                    ToastUtils.show("\u5e16\u5b50\u53d1\u9001\u5df2\u53d6\u6d88");
                    break;
                case 1:
                    showLoadingDialog();
                    break;
                case 2:
                    dismissLoadingDialog();
                    ToastUtils.show("\u5e16\u5b50\u53d1\u9001\u6210\u529f");
                    // With a post id the detail page opens; without one, the post list for the
                    // bean's group id opens. The draft is deleted before finish so it is not
                    // offered again.
                    String postId = event.getPostId();
                    if (!TextUtils.isEmpty(postId)) {
                        ForumIntentHelper.openPostDetail(this, 0, postId);
                    } else {
                        Intent intent = new Intent(ForumEditPostActivity.this, ForumPostListActivity.class);
                        intent.putExtra("group_id", sendPost.getGroupId());
                        startActivity(intent);
                    }
                    PostDraftHelper.deleteDraft(ForumEditPostActivity.this);
                    finish();
                    break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the one matched by case 1 in onOptionsItemSelected.
        postMenuItem = menu.add(0, 1, 0, "\u53d1\u5e03");
        postMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case 1:
                if (validateInput()) {
                    submitPost();
                }
                break;
            case android.R.id.home:
                // Leaving with a title, body, group or vote asks first. Pictures alone do not,
                // because hasUnsavedContent ignores the adapter.
                if (hasUnsavedContent()) {
                    confirmExit();
                } else {
                    onBackPressed();
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void submitPost() {
        // collectData runs first so the bean carries the latest text and pictures. isReedit then
        // decides which send method gets it.
        collectData();
        if (isReedit) {
            SendTaskFactory.getInstance().sendEditedPost(sendPost, this);
        } else {
            SendTaskFactory.getInstance().sendNewPost(sendPost, this);
        }
    }

    private void collectData() {
        // Overwrites every field on each call. Both image lists are rebuilt from the adapter,
        // replacing whatever the bean held.
        sendPost.setTitle(titleEdit.getText().toString());
        sendPost.setContent(bodyEdit.getText().toString());
        sendPost.setLocalImages(picAdapter.getLocalPaths());
        sendPost.setNetImages(picAdapter.getNetworkPaths());
    }

    private void saveDraft() {
        collectData();
        // Drafts are stored only from confirmExit, and only when not re-editing.
        PostDraftHelper.saveDraft(this, sendPost);
    }

    private void showDraftDialog(final SendPostBean draft) {
        new AlertDialog.Builder(this)
                .setMessage("\u4e0a\u6b21\u6709\u672a\u53d1\u5e03\u7684\u5185\u5bb9\uff0c\u662f\u5426\u52a0\u8f7d\uff1f")
                .setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The bean is swapped and the adapter cleared before fillViews, so
                        // pictures from a restored state do not mix with the draft's. The stored
                        // draft is deleted as soon as it is loaded.
                        sendPost = draft;
                        PostDraftHelper.deleteDraft(ForumEditPostActivity.this);    //Delete draft
                        picAdapter.getPaths().clear();
                        picAdapter.notifyDataSetChanged();
                        fillViews();
                    }
                })
                .setNegativeButton("\u53d6\u6d88", null)
                .show();
    }

    private void openPicPicker() {
        Intent intent = new Intent("com.valsaro.android.action.pick");
        intent.putExtra("com.valsaro.android.multiSelect", true);
        // Sends the count already held, network pictures included, only when there is at least
        // one. The maximum is always sent.
        if (picAdapter.getPaths().size() > 0) {
            intent.putExtra("com.valsaro.android.hasSelect", picAdapter.getPaths().size());
        }
        intent.putExtra("com.valsaro.android.maxCount", maxPicCount);
        ForumIntentHelper.startActivityWithAnimForResult(context, intent, pickRequestCode);
    }

    private void cropPics() {
        Intent intent = new Intent("com.valsaro.android.action.crop");
        // Only local paths go to the cropper; network pictures show a toast when tapped instead.
        // The cropped list returns under cropRequestCode and replaces the local paths.
        intent.putStringArrayListExtra("com.valsaro.android.InputPaths", picAdapter.getLocalPaths());
        intent.putExtra("com.valsaro.android.MultiCrop", true);
        ForumIntentHelper.startActivityForResultSafely(this, intent, cropRequestCode);
    }

    private void confirmExit() {
        new AlertDialog.Builder(this)
                .setTitle("\u79bb\u5f00")
                .setMessage("\u653e\u5f03\u6b64\u6b21\u53d1\u5e16")
                .setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Re-edits leave without storing a draft, so an edited post is never
                        // offered as a draft for a later new post.
                        if (!isReedit) {
                            saveDraft();
                        }
                        dialog.dismiss();
                        onBackPressed();
                    }
                }).setNegativeButton("\u53d6\u6d88", null).show();
    }

    private boolean hasUnsavedContent() {
        // Counts as unsaved when any of these four is set; pictures are not considered.
        return !TextUtils.isEmpty(titleEdit.getText())
                || !TextUtils.isEmpty(bodyEdit.getText())
                || !TextUtils.isEmpty(sendPost.getGroupId())
                || sendPost.getVotePoll() != null;
    }

    private boolean validateInput() {
        // Checks run in a fixed order: empty title, short title, empty body, short body, missing
        // group. The first failure toasts and returns false. Lengths are measured after trim, so a
        // title "  ab  " passes the empty check but trims to 2 and fails.
        if (TextUtils.isEmpty(titleEdit.getText())) {
            ToastUtils.show("\u8bf7\u8f93\u5165\u5e16\u5b50\u6807\u9898");
            return false;
        } else if (titleEdit.getText().toString().trim().length() < minTitleLength) {
            ToastUtils.show("\u6807\u9898\u4e0d\u80fd\u5c11\u4e8e4\u4e2a\u5b57");
            return false;
        } else if (TextUtils.isEmpty(bodyEdit.getText())) {
            ToastUtils.show("\u5e16\u5b50\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a");
            return false;
        } else if (bodyEdit.getText().toString().trim().length() < minBodyLength) {
            ToastUtils.show("\u5e16\u5b50\u5185\u5bb9\u4e0d\u80fd\u5c11\u4e8e10\u4e2a\u5b57");
            return false;
        } else if (TextUtils.isEmpty(sendPost.getGroupId())) {
            // The group id is required. Cancelling the group screen clears it, so this check fails
            // again.
            ToastUtils.show("\u8bf7\u9009\u62e9\u4e00\u4e2a\u7fa4\u7ec4");
            return false;
        } else {
            return true;
        }
    }

    private TextWatcher titleWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Shows the current length over the maximum; for example, 7 typed characters give
            // "7/24".
            if (s.length() <= maxTitleLength) {
                titleCountView.setText(String.format("%d/%d", s.length(), maxTitleLength));
            } else {
                titleCountView.setTextColor(getResources().getColor(R.color.color_ff4965));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextWatcher bodyWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Same counter scheme for the body; for example, 120 characters give "120/5000".
            if (s.length() <= maxBodyLength) {
                bodyCountView.setText(String.format("%d/%d", s.length(), maxBodyLength));
            } else {
                bodyCountView.setTextColor(getResources().getColor(R.color.color_ff4965));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    // Holds one mutable list mixing network URLs, recognised by an "http" prefix, and local file
    // paths. One extra trailing item is the add tile.
    private class PostPicAdapter extends RecyclerView.Adapter {

        private ArrayList<String> paths;
        /**
         * -1 means no picture is selected. selectedIndex takes a position when a local picture is
         * tapped for cropping.
         */
        private final int emptyIndex = -1;
        private int selectedIndex = emptyIndex;

        public PostPicAdapter(ArrayList<String> paths) {
            this.paths = paths;
        }

        /**
         * Appends with no duplicate or count check. The cap is enforced only at the add tile and
         * in the picker request.
         */
        public void addPaths(ArrayList<String> newPaths) {
            paths.addAll(newPaths);
        }

        public ArrayList<String> getPaths() {
            return paths;
        }

        /**
         * Any path starting with "http" counts, which also covers "https". Order is kept, and the
         * result is a new list each call.
         */
        public ArrayList<String> getNetworkPaths() {
            ArrayList<String> networkPaths = new ArrayList<String>();
            if (ForumMapUtils.isNotEmpty(paths)) {
                for (String path : paths) {
                    if (path.startsWith("http")) {
                        networkPaths.add(path);
                    }
                }
            }
            return networkPaths;
        }

        public ArrayList<String> getLocalPaths() {
            ArrayList<String> localPaths = new ArrayList<String>();
            if (ForumMapUtils.isNotEmpty(paths)) {
                localPaths.addAll(paths);
                localPaths.removeAll(getNetworkPaths());
            }
            return localPaths;
        }

        public void replacePaths(List<String> newPaths) {
            ArrayList<String> networkPaths = getNetworkPaths();
            paths.clear();
            paths.addAll(networkPaths);
            paths.addAll(newPaths);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.forum_item_post_pic_select, null);
            PicViewHolder viewHolder = new PicViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Only the last position, equal to paths.size(), has type 0 and shows the add tile.
            int viewType = getItemViewType(position);
            PicViewHolder viewHolder = (PicViewHolder) holder;
            if (viewType == 0) {
                //添加图片按钮
                viewHolder.deleteView.setVisibility(View.GONE);
                viewHolder.imageView.setImageResource(R.drawable.shequ_c2c_pic_add);
                viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The add tile stays visible at the cap. Tapping it then only shows a
                        // toast.
                        if (paths.size() < maxPicCount) {
                            trackEvent("\u5e16\u5b50\u53d1\u5e03\u9875_\u56fe\u7247_\u65b0\u9009\u56fe\u7247");
                            openPicPicker();
                        } else {
                            ToastUtils.show("\u53ea\u80fd\u6dfb\u52a0" + maxPicCount + "\u5f20\u56fe\u7247");
                        }
                    }
                });

            } else {
                // The position is captured at bind time. A delete removes by that index and calls
                // notifyDataSetChanged, which rebinds every tile, so the remaining ones get fresh
                // positions.
                final String path = paths.get(position);
                viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //删除该图片
                        if (ForumMapUtils.isNotEmpty(sendPost.getNetImages())) {
                            // Also removes the URL from the bean's network list, so the bean
                            // matches the adapter even before collectData runs.
                            List<String> networkpaths = sendPost.getNetImages();
                            if (networkpaths.contains(path)) {
                                // 如果adapter中删除了网络图片，数据中也删除了
                                networkpaths.remove(path);
                            }
                        }
                        paths.remove(position);
                        notifyDataSetChanged();
                    }
                });

                if (path.startsWith("http")) {
                    ImageLoader.with(ForumEditPostActivity.this).load(path).centerCrop().into(viewHolder.imageView);
                    viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            trackEvent("\u5e16\u5b50\u53d1\u5e03\u9875_\u56fe\u7247_\u63d2\u5165\u540e\u518d\u6b21\u70b9\u51fb");
                            ToastUtils.show("\u62b1\u6b49\uff0c\u7f51\u7edc\u56fe\u7247\u4e0d\u652f\u6301\u88c1\u526a");
                        }
                    });
                } else {
                    ImageLoader.with(ForumEditPostActivity.this).load("file://" + path).into(viewHolder.imageView);
                    viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            trackEvent("\u5e16\u5b50\u53d1\u5e03\u9875_\u56fe\u7247_\u63d2\u5165\u540e\u518d\u6b21\u70b9\u51fb");
                            selectedIndex = position;
                            cropPics();
                        }
                    });
                }
            }
        }

        @Override
        public int getItemCount() {
            // For example, 3 paths give 4 items: positions 0 to 2 are pictures and 3 is the add
            // tile. An empty list still shows the tile.
            return paths.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == paths.size() ? 0 : 1;
        }

        private class PicViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            ImageView deleteView;

            public PicViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.iv_pic);
                deleteView = (ImageView) itemView.findViewById(R.id.iv_del);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK and RESULT_CANCELED are handled; other result codes are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // addPics returns on a null or empty list, so a missing extra is ignored.
                case pickRequestCode:
                    //加入到图片选择中
                    addPics(data.getStringArrayListExtra("com.valsaro.android.OutputPaths"));
                    break;
                case chooseGroupCode:
                    String name = data.getStringExtra("key_group_name");
                    // This local variable shadows the groupId field. Only the bean is updated; the
                    // field taken from the intent keeps its value.
                    String groupId = data.getStringExtra("key_group_id");
                    boolean join = data.getBooleanExtra("key_group_join", false);
                    Log.d("ForumEditPostActivity", "groupName: " + name + " groupId " + groupId);
                    sendPost.setGroupId(groupId);
                    sendPost.setGroupName(name);
                    setGroupName(name, join);
                    break;
                case choseVoteCode:
                    String title = data.getStringExtra("key_vote_title");
                    boolean isMultiple = data.getBooleanExtra("key_vote_mutiple", false);
                    ArrayList<String> options = data.getStringArrayListExtra("key_vote_options");
                    // A multiple-choice vote is stored as 1 and a single-choice vote as 0.
                    // showVote then swaps the vote entry for the result view.
                    sendPost.setVote(isMultiple ? 1 : 0, title, options);
                    showVote();
                    break;
                case cropRequestCode:
                    ArrayList<String> newCropPaths = data.getStringArrayListExtra("com.valsaro.android.OutputPaths");
                    // The cropper's output replaces all local paths, while network ones are kept
                    // in front.
                    picAdapter.replacePaths(newCropPaths);
                    picAdapter.notifyDataSetChanged();
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            switch (requestCode) {
                // Cancelling the vote screen discards any vote, even one set earlier, and shows
                // the vote entry again.
                case choseVoteCode:
                    sendPost.clearVote();
                    voteView.setVisibility(View.VISIBLE);
                    voteResultView.setVisibility(View.GONE);
                    break;
                case chooseGroupCode:
                    // Cancelling resets the label and clears the id. The bean's group name stays,
                    // but validateInput and hasUnsavedContent look only at the id.
                    groupNameView.setText("\u9009\u62e9\u4e00\u4e2a\u7fa4\u7ec4");
                    sendPost.setGroupId((String) null);
                    break;
            }
        }
    }

    private void addPics(ArrayList<String> pics) {
        // Guards against an absent or empty result, so nothing is appended or redrawn.
        if (pics == null || pics.isEmpty()) {
            return;
        }
        picAdapter.addPaths(pics);
        picAdapter.notifyDataSetChanged();
    }

    private void setGroupName(String name, boolean join) {
        if (!TextUtils.isEmpty(name)) {
            // The suffix is added only to the displayed text when the group is not joined. Callers
            // store the plain name in the bean separately.
            if (!join) {
                name += " (\u53d1\u5e03\u65f6\u52a0\u5165)";
            }
            groupNameView.setText(name);
        }
    }

    private void showVote() {
        // INVISIBLE keeps the entry's layout space while the result view shows. A cancelled vote
        // screen restores it.
        voteView.setVisibility(View.INVISIBLE);
        voteResultView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, matching the register at the end of onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
