/*
 * Drives a home screen whose header shows a baby profile and whose list holds recommendations,
 * tools, reminders and forum posts. A single page-1 ToolHomeRequest, built from babyGender and
 * babyBirthday, feeds onSuccess. onSuccess fills the header through bindHomeResult, or through the
 * two-step gender and birthday form in updateProfileStep when the account lacks either value, and
 * then appends a flat list of models and HomeItem markers to homeAdapter. Avatar changes run pick,
 * then crop, then upload, then AvatarUploadRequest, chained through onActivityResult. A bound
 * AudioService plays recommended song albums and reports play state back to homeAdapter. Several
 * event handlers and request callbacks end in reload().
 */
package com.obterel.yuerbao.tool.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.event.RemindMarkEvent;
import com.obterel.yuerbao.tool.exp.ToolExpDetailActivity;
import com.obterel.yuerbao.tool.home.adapter.HomeAdapter;
import com.obterel.yuerbao.tool.home.event.HomeRefreshEvent;
import com.obterel.yuerbao.tool.home.model.ForumPostData;
import com.obterel.yuerbao.tool.home.model.HomeItem;
import com.obterel.yuerbao.tool.home.model.RecommendInfo;
import com.obterel.yuerbao.tool.home.model.TagEntry;
import com.obterel.yuerbao.tool.home.model.TagGroup;
import com.obterel.yuerbao.tool.home.model.Tool;
import com.obterel.yuerbao.tool.home.model.ToolHomeResult;
import com.obterel.yuerbao.tool.home.request.AvatarUploadRequest;
import com.obterel.yuerbao.tool.home.request.ToolHomeRequest;
import com.obterel.yuerbao.tool.home.request.UpdateUserRequest;
import com.obterel.yuerbao.tool.knowledge.ToolKnowledgeDetailActivity;
import com.obterel.yuerbao.tool.physical.PhysicalDetailActivity;
import com.obterel.yuerbao.tool.remind.activity.RemindManagerActivity;
import com.obterel.yuerbao.tool.remind.model.RemindInfo;
import com.obterel.yuerbao.tool.util.InputDialog;
import com.obterel.yuerbao.tool.util.ToolRouter;
import com.obterel.yuerbao.tool.vaccine.VaccineDetailActivity;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.valsaro.android.account.AccountEvent;
import com.valsaro.android.account.AccountManager;
import com.valsaro.android.account.model.UserInfo;
import com.valsaro.android.activity.BaseActivity;
import com.valsaro.android.adapter.BaseRecyclerAdapter;
import com.valsaro.android.adapter.callback.OnItemClickListener;
import com.valsaro.android.ads.AdsEvent;
import com.valsaro.android.ads.AdsLoader;
import com.valsaro.android.analyse.RecyclerExposureTracker;
import com.valsaro.android.analyse.Tracker;
import com.valsaro.android.analyse.annotation.PageTag;
import com.valsaro.android.audio.activity.AudioPlayerActivity;
import com.valsaro.android.audio.callback.PlayStateListener;
import com.valsaro.android.audio.model.Album;
import com.valsaro.android.audio.model.AlbumImg;
import com.valsaro.android.audio.service.AudioService;
import com.valsaro.android.audio.widget.MicorAudioWidget;
import com.valsaro.android.decoration.HorizontalDividerDecoration;
import com.valsaro.android.frame.FrameFragment;
import com.valsaro.android.frame.FrameRequest;
import com.valsaro.android.frame.FrameRequestListener;
import com.valsaro.android.frame.annotation.RequestCallback;
import com.valsaro.android.frame.viewstrategy.RecyclerViewStrategy;
import com.valsaro.android.frame.viewstrategy.ViewStrategy;
import com.valsaro.android.hbhybrid.BaseWebActivity;
import com.valsaro.android.hbhybrid.HybridRouter;
import com.valsaro.android.imageloader.ImageLoader;
import com.valsaro.android.netlibrary.callback.ApiRequestListener;
import com.valsaro.android.netlibrary.model.BaseModel;
import com.valsaro.android.netlibrary.upload.UploadResult;
import com.valsaro.android.netlibrary.upload.Uploader;
import com.valsaro.android.router.ActionRouter;
import com.valsaro.android.utils.DisplayUtils;
import com.valsaro.android.utils.PrefUtils;
import com.valsaro.android.utils.TimeUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.CircleImageView;
import com.valsaro.android.widget.dialog.TipDialogBuilder;
import com.valsaro.android.yuerbaobase.App;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 孕育工具首页
 */

@PageTag(name = "工具首页")

public class ToolHomeFragment extends FrameFragment implements ServiceConnection, PlayStateListener {


    /**
     * Created in createAdapter and read by the event handlers, ad callbacks, audio callbacks and
     * the statistics builder, so those paths assume createAdapter has already run.
     */
    private HomeAdapter homeAdapter;

    /**
     * Both codes are final with constant initializers, which makes them constant variables that
     * onActivityResult can use as case labels.
     */
    private final int requestCodePick = 1002;
    private final int requestCodeCrop = 1003;


    /**
     * Holds 1, 2 or 3 from the gender radio buttons, or the account's gender; the value 3 switches
     * every date text, picker title and validation rule to the due-date variant.
     */
    private int babyGender;
    /**
     * Kept in seconds: every use multiplies it by 1000 for formatting and Calendar, and
     * showDatePicker divides the picked millis by 1000 before storing. A value of 0 means no date
     * has been chosen.
     */
    private long babyBirthday;

    private FrameLayout headerContainer;
    private ImageView headerBg;
    private ImageView signIcon;

    private RadioGroup genderGroup;
    private TextView birthdayText;
    private RelativeLayout profileTopLayout;
    private CircleImageView avatarView;
    private View cameraIcon;
    private TextView nameText;
    private TextView dateText;
    private TextView statusText;
    private ImageView curveImage;
    private LinearLayout emptyLayout;
    private Button nextButton;
    private TextView loginText;


    private RelativeLayout profileBottomLayout;
    private TextView tagText;
    private TextView tag1Text;
    private TextView tag2Text;
    private TextView weightText;
    private TextView lengthText;
    private TextView descText;

    /**
     * Remembers the local cropped file so updateAvatar can show it once the server accepts the
     * uploaded URL; the remote URL is not what gets displayed.
     */
    private String avatarPath;

    /**
     * Carries the trimmed name from the rename dialog to updateName, which runs later when the
     * "update_name" request answers.
     */
    private String newBabyName;


    /**
     * Set when the sign-in page opens from the toolbar and consumed in w(), which then publishes
     * an account update so handleAccountEvent reloads the page.
     */
    private boolean accountUpdatePending;

    /**
     * A copy of the strategy's RecyclerView captured in createLayoutManager; getScrollOffset,
     * updateToolbarAlpha and buildStatisticsJson all read it.
     */
    private RecyclerView recyclerView;

    private MicorAudioWidget audioWidget;

    /**
     * Null until onServiceConnected runs; w() checks for this, but playAlbum and
     * onPlayStateChanged dereference it directly.
     */
    private AudioService audioService;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    /**
     * The scroll offset seen by the previous updateToolbarAlpha call, so the next call can tell
     * whether the list moved up or down.
     */
    private int lastScrollOffset;
    private boolean toolbarTransparent = true;

    /**
     * Shared by statusText and descText, which tell it apart by view id and read their payloads
     * from the view tags that bindResult sets.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTrace.onClickEvent(v);
            if (v.getId() == R.id.tv_status) {
                // The tag is the Integer mType that bindResult stored, so the cast unboxes it.
                // Types 0 and 1 open the status dialog, type 2 opens the rename dialog, and any
                // other value does nothing.
                switch ((Integer) v.getTag()) {
                    case 0:
                        showStatusDialog(0);
                        break;
                    case 1:
                        showStatusDialog(1);
                        break;
                    case 2:
                        showRenameDialog();
                        break;
                }
            } else if (v.getId() == R.id.tv_desc) {
                // The description text is passed on from the view tag rather than from the
                // TextView, because bindResult stores the same string in both places.
                Intent intent = new Intent(l(), ToolChangeGrowthActivity.class);
                intent.putExtra("tag_desc", (String) v.getTag());
                startActivity(intent);
                analyseEvent("育儿助手首页_用户信息区_成长变化");
            }
        }
    };

    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);
        c(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Matched by EventBus.a().c(this) in h().
        EventBus.a().a(this);
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);

        // initToolbar must run first, because setupToolbarTouch and updateToolbarAlpha both use
        // the toolbar fields it fills. updateSignVisibility relies on signIcon, which
        // createHeaderView has already set.
        initToolbar();
        updateSignVisibility();
        reload();

        loadAds();

        // Starting the service and then binding it keeps the audio running after h() unbinds;
        // onServiceConnected receives the binder.
        Intent intent = new Intent(l(), AudioService.class);
        l().startService(intent);
        l().bindService(intent, this, Context.BIND_AUTO_CREATE);


        // Installs the toolbar touch handler and sets the initial toolbar alpha; b(boolean)
        // repeats this step whenever the fragment is shown again.
        setupToolbarTouch();

        ImageLoader.with(this).load(R.drawable.shequ_ic_sy_cup_full_dh).fullSize().preload();
    }

    // Requests the ads of types 5 and 4; they arrive through adCallBack.
    private void loadAds() {
        AdsLoader.forType(5).load();
        AdsLoader.forType(4).load();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adCallBack(AdsEvent event) {
        // Ads of type 4 go to the forum section and ads of type 5 go to the recommendation
        // section; onSuccess later reads both back from the adapter.
        switch (event.type) {
            case 4:
                homeAdapter.setForumAds(event.data);
                break;
            case 5:
                homeAdapter.setRecommendAds(event.data);
                break;
        }
    }


    @Override
    protected ViewStrategy createViewStrategy() {
        return new RecyclerViewStrategy<Object, ToolHomeResult>() {
            @Override
            public View createHeaderView(LayoutInflater inflater, ViewGroup container) {
                View headView = inflater.inflate(R.layout.tool_home_profile_header_top, container, false);

                headerContainer = (FrameLayout) headView.findViewById(R.id.fl_content);
                headerBg = (ImageView) headView.findViewById(R.id.iv_header_bg);

                signIcon = (ImageView) headView.findViewById(R.id.iv_sign);

                // The width -1 fills the parent, and the height keeps a 580:750 ratio to the
                // screen width; for example, a width of 1080 gives 1080 * 580 / 750 = 835 pixels
                // after integer division.
                headerContainer.setLayoutParams(new LinearLayout.LayoutParams(-1, DisplayUtils.getScreenWidth(l()) * 580 / 750));

                genderGroup = (RadioGroup) headView.findViewById(R.id.ll_no_msg_step1);
                birthdayText = (TextView) headView.findViewById(R.id.ll_no_msg_step2);

                profileTopLayout = (RelativeLayout) headView.findViewById(R.id.rl_profile_top);
                avatarView = (CircleImageView) headView.findViewById(R.id.iv_avatar);
                cameraIcon = headView.findViewById(R.id.iv_camera_icon);
                nameText = (TextView) headView.findViewById(R.id.tv_user_name);
                dateText = (TextView) headView.findViewById(R.id.tv_user_date);
                statusText = (TextView) headView.findViewById(R.id.tv_status);
                curveImage = (ImageView) headView.findViewById(R.id.iv_curve);

                emptyLayout = (LinearLayout) headView.findViewById(R.id.ll_no_msg);
                nextButton = (Button) headView.findViewById(R.id.btn_next);
                loginText = (TextView) headView.findViewById(R.id.btn_login);

                // This click only records analytics, tagged with the current profile step; it does
                // not open any screen.
                loginText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTrace.onClickEvent(v);
                        Map<String, Object> properties = new HashMap<String, Object>();
                        // While profileStep is still 0 no "step" property is added, so the event
                        // goes out with an empty map.
                        switch (profileStep) {
                            case 1:
                                properties.put("step","宝宝性别");
                                break;
                            case 2:
                                properties.put("step","预产期/生日页");
                                break;
                        }
                        analyseEvent("育儿助手首页_用户信息区_完善个人资料_已有账号按钮",properties);
                    }
                });

                profileBottomLayout = (RelativeLayout) headView.findViewById(R.id.rl_profile_bottom);
                tagText = (TextView) headView.findViewById(R.id.tv_tag);
                tag1Text = (TextView) headView.findViewById(R.id.tv_tag1);
                tag2Text = (TextView) headView.findViewById(R.id.tv_tag2);


                weightText = (TextView) headView.findViewById(R.id.tv_weight);
                lengthText = (TextView) headView.findViewById(R.id.tv_length);

                descText = (TextView) headView.findViewById(R.id.tv_desc);




                return headView;
            }

            @Override
            protected FrameRequest<ToolHomeResult> createRequest(int page) {
                ToolHomeRequest request = null;
                // Only the first page builds a request, and it clears hasMore, so the list never
                // pages; any later page returns null.
                if (page == 1) {
                    hasMore = false;

                    request = new ToolHomeRequest(babyGender, babyBirthday);
                }
                return request;
            }

            @Override
            protected BaseRecyclerAdapter<Object> createAdapter() {
                homeAdapter = new HomeAdapter(ToolHomeFragment.this);
                homeAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Uses the strategy's adapter field, which is the same homeAdapter
                        // returned below, so the position indexes the items of this list.
                        Object object = adapter.getItem(position);
                        if (object instanceof RemindInfo) {
                            RemindInfo info = (RemindInfo) object;

                            Map<String, Object> properties = new HashMap<String, Object>();

                            // Each reminder type opens its own detail screen with mBizId passed as
                            // a string; any other type is ignored and logs no event.
                            switch (info.mBizType) {
                                case 1://体检

                                    Intent intentExam = new Intent(l(), PhysicalDetailActivity.class);
                                    intentExam.putExtra("physical_id", String.valueOf(info.mBizId));
                                    startActivity(intentExam);
                                    properties.put("physical_id", info.mBizId);
                                    analyseEvent("育儿助手首页_今日提醒_体检提醒点击", properties);

                                    break;
                                case 2://疫苗

                                    Intent intentVaccine = new Intent(l(), VaccineDetailActivity.class);
                                    intentVaccine.putExtra("vaccine_id", String.valueOf(info.mBizId));
                                    startActivity(intentVaccine);
                                    properties.put("vaccine_id", info.mBizId);
                                    analyseEvent("育儿助手首页_今日提醒_疫苗提醒点击", properties);

                                    break;
                                case 10://亲子互动

                                    Intent intentInteraction = new Intent(l(), ToolKnowledgeDetailActivity.class);
                                    intentInteraction.putExtra("wiki_id", String.valueOf(info.mBizId));
                                    startActivity(intentInteraction);
                                    properties.put("wiki_id", info.mBizId);
                                    analyseEvent("育儿助手首页_今日提醒_亲子互动提醒点击", properties);

                                    break;
                            }



                        } else if (object instanceof RecommendInfo) {
                            RecommendInfo info = (RecommendInfo) object;
                            Map<String, Object> properties = new HashMap<String, Object>();
                            // Every recommendation click records its position, but analytics are
                            // sent only for types 2 and 10.
                            properties.put("position",info.mPosition);

                            // Types 0, 1 and 2 are handed to ToolRouter with the type number
                            // unchanged; the other types open their screens here directly.
                            switch (info.mBizType) {
                                case 0:
                                    ToolRouter.open(l(), 0, String.valueOf(info.mBizId));
                                    break;
                                case 1:
                                    ToolRouter.open(l(), 1, String.valueOf(info.mBizId));
                                    break;
                                case 2:
                                    ToolRouter.open(l(), 2, String.valueOf(info.mBizId));

                                    properties.put("post_id", info.mBizId);
                                    analyseEvent("育儿助手首页_今日推荐_食谱", properties);

                                    break;
                                case 5:
                                    // Type 5 items are opened through their mTarget value rather
                                    // than through mBizId.
                                    HybridRouter.open(info.mTarget, l());

                                    break;
                                case 10:
                                    Intent intent = new Intent(l(), ToolKnowledgeDetailActivity.class);
                                    intent.putExtra("wiki_id", String.valueOf(info.mBizId));
                                    startActivity(intent);
                                    properties.put("wiki_id", info.mBizId);
                                    analyseEvent("育儿助手首页_今日推荐_知识", properties);

                                    break;
                                case 20:
                                    Intent intentExperience = new Intent(l(), ToolExpDetailActivity.class);
                                    intentExperience.putExtra("comment_id", String.valueOf(info.mBizId));
                                    intentExperience.putExtra("key_is_come_from_wiki", false);
                                    startActivity(intentExperience);

                                    break;
                                case 30:
                                    analyseEvent("育儿助手首页_今日推荐_儿歌_文字区");
                                    // Passing false makes playAlbum always rebuild the play list
                                    // from this recommendation before the player screen opens.
                                    playAlbum(false,info);

                                    Intent intentAlbum = new Intent(l(), AudioPlayerActivity.class);
                                    startActivity(intentAlbum);
                                    break;
                            }
                        } else if (object instanceof ForumPostData) {
                            ForumPostData data = (ForumPostData) object;
                            ToolRouter.open(l(), data.mType, data.mPostId);

                            Map<String, Object> properties = new HashMap<String, Object>();
                            // Integer.valueOf throws a NumberFormatException unless mPostId is
                            // numeric text, and that would happen after ToolRouter has already
                            // opened the post.
                            properties.put("post_id", Integer.valueOf(data.mPostId));
                            // img_type is 1 only when mImg is non-null and non-empty; a null or
                            // empty mImg both give 0.
                            if (data.mImg != null ){
                                if (data.mImg.isEmpty()) {
                                    properties.put("img_type", 0);
                                } else {
                                    properties.put("img_type", 1);
                                }
                            }else {
                                properties.put("img_type", 0);
                            }


                            analyseEvent("育儿助手首页_同龄妈妈热聊_帖子", properties);
                        }
                    }
                });
                return homeAdapter;
            }


            @Override
            protected FrameRequestListener<ToolHomeResult> createRequestListener() {
                return new FrameRequestListener<ToolHomeResult>() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Exception e) {

                    }

                    @Override
                    public void onSuccess(ToolHomeResult result) {
                        // The list is rebuilt from scratch on every success, and the header is
                        // bound before the list items are built.
                        adapter.clear();
                        bindHomeResult(result);

                        List<Object> list = new ArrayList<>();

                        // A HomeItem of type 7 ends each section, and for every mType except 3 one
                        // also opens the list.
                        if (result.mType != 3)
                            list.add(new HomeItem(7));

                        if (result.mRecommendInfos != null && !result.mRecommendInfos.isEmpty()) {
                            list.add(new HomeItem(1, "今日推荐", null, null));

                            int size = result.mRecommendInfos.size();
                            for (int i = 0; i < size; i++) {
                                RecommendInfo info = result.mRecommendInfos.get(i);
                                // The index is written into each model so that click analytics can
                                // report the item's position within its section.
                                info.mPosition = i;
                                // The category label is written into mSubject itself, so any later
                                // code that reads mSubject, such as playAlbum's album title, sees
                                // the prefixed text.
                                switch (info.mBizType) {
                                    case 2:
                                        info.mSubject = "食谱 | " + info.mSubject;
                                        break;
                                    case 10:
                                        info.mSubject = "知识 | " + info.mSubject;
                                        break;
                                    case 30:
                                        info.mSubject = "儿歌 | " + info.mSubject;
                                        break;
                                }

                                // The adapter's recommend ad, if it holds one, is inserted before
                                // every type-2 item; getRecommendAd is called once for each such
                                // item.
                                if (info.mBizType == 2){
                                    RecommendInfo adInfo = homeAdapter.getRecommendAd();
                                    if (adInfo != null){
                                        list.add(adInfo);
                                    }
                                }
                                list.add(info);
                            }

                            list.add(new HomeItem(7));
                        }

                        // The whole tool list goes in as a single list item, which is why
                        // appendTags tests for a List whose first element is a Tool.
                        if (result.mTools != null && !result.mTools.isEmpty()) {
                            list.add(new HomeItem(1, "贴心工具", null, null));
                            list.add(result.mTools);

                            list.add(new HomeItem(7));
                        }

                        // The reminder header is always added, even when there are no reminders.
                        // Its action text is empty when shouldShowRemind is true and reads "管理"
                        // otherwise, and it always carries the RemindManagerActivity intent.
                        list.add(new HomeItem(1, "温馨提醒", shouldShowRemind(result) ? "" : "管理", new Intent(l(), RemindManagerActivity.class)));
                        if (result.mRemindInfo != null && !result.mRemindInfo.isEmpty()) {
                            int size = result.mRemindInfo.size();
                            for (int i = 0; i < size; i++) {
                                RemindInfo info = result.mRemindInfo.get(i);
                                info.mPosition = i;
                                list.add(info);
                            }
                        }
                        // A HomeItem of type 3 always follows the reminders; buildStatisticsJson
                        // reports it as the "八杯水" entry in the "温馨提醒" group.
                        list.add(new HomeItem(3));
                        list.add(new HomeItem(7));


                        if (result.mForumList != null && !result.mForumList.isEmpty()) {

                            list.add(new HomeItem(1, "同龄妈妈热聊", null, null));

                            int size = result.mForumList.size();
                            for (int i = 0; i < size; i++) {
                                ForumPostData data = result.mForumList.get(i);
                                // Only the first post receives the forum ads, taken from whatever
                                // the adapter holds at this moment.
                                if (i == 0){
                                    data.mListAds = homeAdapter.getForumAds();
                                }
                                data.mPosition = i;
                                list.add(data);
                            }
                            // A HomeItem of type 6 closes the forum section and carries the intent
                            // for the full forum list.
                            list.add(new HomeItem(6, "更多热议", null, ToolRouter.getForumListIntent(l())));
                        }
                        // adapter.append runs once with the complete list after the earlier clear.
                        adapter.append(list);

                    }
                };
            }

            @Override
            protected RecyclerView.LayoutManager createLayoutManager() {
                LinearLayoutManager manager = new LinearLayoutManager(l());
                manager.b(LinearLayoutManager.VERTICAL);

                // The right-hand side is the strategy's own recyclerView field, which is copied
                // here so the fragment's helper methods can reach it.
                ToolHomeFragment.this.recyclerView = recyclerView;

                recyclerView.a(new HorizontalDividerDecoration(l(), R.drawable.divider_horizontal));


                // The toolbar fades in step with list scrolling; each onScrolled call recomputes
                // the alpha from the current offset.
                recyclerView.a(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        updateToolbarAlpha();
                    }
                });

                return manager;
            }

            @Override
            public View createContentView(LayoutInflater inflater, ViewGroup container) {

                ViewGroup root = (ViewGroup) inflater.inflate(R.layout.tool_fragment_tool_home, container, false);

                // The strategy's default content view is built inside this fragment's layout, and
                // its background is set to the bg_base color.
                View v = super.createContentView(inflater, root);
                v.setBackgroundColor(n_().getColor(R.color.bg_base));

                // Inserting at index 0 makes it the first child, so it is drawn beneath later
                // children such as the audio widget.
                root.addView(v, 0);

                audioWidget = (MicorAudioWidget) root.findViewById(R.id.micro_audio_widget);

                return root;
            }
        };
    }

    /**
     * Returns -1 whenever manager.m() is above 0; otherwise it returns the first child's height
     * minus manager.k(first), or 0 when there is no child yet. Callers treat -1 as an unknown
     * offset.
     */
    private int getScrollOffset(RecyclerView view) {
        LinearLayoutManager manager = (LinearLayoutManager) view.getLayoutManager();
        int visiblePosition = manager.m();
        int scrollY = -1;
        if (visiblePosition > 0) {
            scrollY = -1;
        } else {
            View first = view.getChildAt(0);
            // A missing child counts as offset 0, so an empty list behaves like a list scrolled to
            // the top.
            scrollY = first == null ? 0 : first.getHeight() - manager.k(first);
        }

        return scrollY;
    }

    /**
     * True when mType is 1 or the stored birthday is 0; the result decides whether the reminder
     * header shows an empty action text or "管理".
     */
    private boolean shouldShowRemind(ToolHomeResult result) {
        return result.mType == 1 || isBirthdayMissing();
    }

    private boolean isBirthdayMissing(){
        return AccountManager.getInstance().getUser().birthday == 0;
    }

    private void initToolbar() {
        toolbar = (Toolbar) l().findViewById(R.id.toolbar);
        toolbarTitle = (TextView) l().findViewById(R.id.toolbar_title);
        toolbar.setBackgroundColor(Color.WHITE);
        // The toolbar starts with a white background at alpha 0, and updateToolbarAlpha then
        // raises the alpha as the list scrolls.
        toolbar.getBackground().setAlpha(0);
    }

    /**
     * The sign icon appears only when the account has both a gender and a birthday; the toolbar
     * touch handler also checks this visibility.
     */
    private void updateSignVisibility() {
        UserInfo userInfo = AccountManager.getInstance().getUser();
        if (userInfo.gender != 0 && userInfo.birthday != 0) {
            signIcon.setVisibility(View.VISIBLE);
        } else {
            signIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed picks and crops are ignored, so the chain simply stops at that step.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case requestCodePick:
                    // The picked file path is passed straight to cropImage, so a successful pick
                    // always leads to the crop screen.
                    cropImage(data.getStringExtra("com.valsaro.android.OutputPath"));
                    break;
                case requestCodeCrop:
                    // The path of the cropped file starts the upload; a result without this extra
                    // would throw here.
                    uploadAvatar(data.getStringExtra("com.valsaro.android.OutputPath").toString());
                    break;
            }
        }
    }

    /**
     * setPackage limits the implicit pick action to activities inside this app's own package.
     */
    private void openImagePicker() {

        Intent isi = new Intent("com.valsaro.android.action.pick");
        isi.setPackage(l().getPackageName());
        isi.putExtra("com.valsaro.android.multiSelect", false);
        startActivityForResult(isi, requestCodePick);

    }

    private void cropImage(String sourceFileName) {
        Intent cropIntent = new Intent("com.valsaro.android.action.crop");
        cropIntent.setPackage(l().getPackageName());
        cropIntent.putExtra("com.valsaro.android.InputPath", sourceFileName);
        cropIntent.putExtra("com.valsaro.android.AspectRatioX", 1);
        cropIntent.putExtra("com.valsaro.android.AspectRatioY", 1);
        // The crop is fixed to a 1:1 aspect ratio and capped at 320 by 320.
        cropIntent.putExtra("com.valsaro.android.MaxSizeX", 320);
        cropIntent.putExtra("com.valsaro.android.MaxSizeY", 320);

        startActivityForResult(cropIntent, requestCodeCrop);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HomeRefreshEvent event) {
        reload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RemindMarkEvent event) {
        // Finds every reminder whose mBizId, converted to a string, equals the event's bizId, sets
        // its mark flag, and refreshes that row; several reminders with the same id are all
        // updated.
        for (int i = 0; i < homeAdapter.getItems().size(); i++) {
            Object object = homeAdapter.getItems().get(i);
            if (object instanceof RemindInfo) {
                if (TextUtils.equals(String.valueOf(((RemindInfo) object).mBizId), event.bizId) ) {
                    ((RemindInfo) object).mShowMark = event.showMark;
                    // The index passed to homeAdapter.c is shifted by one when hasHeader() is
                    // true, since the list index i leaves out the header row.
                    homeAdapter.c((homeAdapter.hasHeader() ? 1 : 0) + i);
                }
            }
        }
    }

    /**
     * Shows a loading indicator that stays up through updateAvatar when the upload succeeds; only
     * the failure path dismisses it here.
     */
    private void uploadAvatar(String path) {
        showLoading("正在上传");
        // The path is stored before the upload starts, so the later success callback in
        // updateAvatar can display this same file.
        avatarPath = path;
        Uploader.upload("bbavatar", path, new Uploader.Callback() {
            @Override
            public void onFailure() {
                ToastUtils.show("上传失败");
                dismissLoading();
            }

            @Override
            public void onProgress(float progress) {

            }

            @Override
            public void onSuccess(UploadResult result) {
                // No dismissLoading is called here; updateAvatar's onComplete closes the indicator
                // once the server request ends.
                updateAvatar(result.url);
            }
        });
    }

    /**
     * Sends the uploaded URL to the server as the new avatar; the local image is shown only if the
     * response reports success.
     */
    private void updateAvatar(String url) {
        AvatarUploadRequest request = new AvatarUploadRequest(url);
        request.setRequestListener(new ApiRequestListener<BaseModel>() {
            @Override
            public void onComplete() {
                // Closes the indicator that uploadAvatar opened, after both success and error.
                dismissLoading();
            }

            @Override
            public void onSuccess(BaseModel result) {
                if (result.success) {
                    // Loads the local cropped file rather than the remote URL, and refreshes the
                    // account so that other screens pick up the new avatar.
                    ImageLoader.with(ToolHomeFragment.this).load(avatarPath).placeholder(R.drawable.shequ_img_avatar).into(avatarView);
                    AccountManager.getInstance().refreshUser();
                } else {
                    ToastUtils.show(result.message);
                }
            }

            @Override
            public void onError(Exception e) {
                ToastUtils.show("上传失败");
            }
        });
        addRequest(request);
    }

    @Override
    public void w() {
        // When the service is already connected, the audio widget is attached again each time w()
        // runs; before the first connection, onServiceConnected does this instead.
        super.w();

        if (audioService != null) {
            audioService.attachWidget(l(), audioWidget);
        }
        // Returning from the sign-in page publishes an account update of type UPDATE and process
        // SUCCESS, which makes handleAccountEvent reload the page, and then clears the flag so
        // this happens once per visit.
        if (accountUpdatePending) {
            EventBus.a().d(new AccountEvent<>(AccountEvent.TYPE.UPDATE, AccountEvent.PROCESS.SUCCESS));
            accountUpdatePending = false;
        }
    }

    @Override
    public void h() {
        // Undoes the setup done in onViewCreated and d: EventBus.a().c(this) pairs with the
        // earlier EventBus.a().a(this), and the service is unbound, while the started service
        // itself keeps running.
        super.h();
        EventBus.a().c(this);
        l().unbindService(this);
    }


    @Override
    public void b(boolean hidden) {
        // The toolbar is found through l(), not through this fragment's own views, so its touch
        // handler is removed while the fragment is hidden and installed again when it is shown.
        super.b(hidden);
        if (hidden) {
            toolbar.setOnTouchListener(null);
        } else {
            setupToolbarTouch();
        }
    }

    /**
     * Sets the centered title, applies the current alpha, and installs a touch handler that opens
     * the sign-in page when the sign icon is tapped.
     */
    private void setupToolbarTouch() {
        ((BaseActivity) l()).setCenterTitle((CharSequence) "育儿宝");
        updateToolbarAlpha();
        toolbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                NBSEventTrace.onTouchEvent(v, event);
                int scrollY = getScrollOffset(recyclerView);
                // Taps count only while the list sits within 5 dp of the top, which means the
                // header and its sign icon are showing; a -1 offset from getScrollOffset fails the
                // first check.
                if (scrollY >= 0 && scrollY <= DisplayUtils.dp2px(5.0F) && signIcon.getVisibility() == View.VISIBLE) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        Rect rect = new Rect();
                        signIcon.getHitRect(rect);
                        // The hit rect of signIcon is compared against the toolbar's touch
                        // coordinates, so only an ACTION_UP that falls inside that rectangle opens
                        // the page.
                        if (rect.contains((int) event.getX(), (int) event.getY())) {
                            Intent intent = new Intent(k(), BaseWebActivity.class);
                            intent.putExtra("title", "签到");
                            intent.putExtra("url", "http://m.babyapp.example/sign-in/index.html");
                            // Set before starting the page so that w() reloads the account once
                            // the user comes back.
                            accountUpdatePending = true;
                            Map<String, Object> properties = new HashMap<String, Object>();
                            properties.put("router","bb/forum/child_care_home");
                            analyseEvent("育儿宝首页_用户信息区_签到",properties);
                            startActivity(intent);
                            // Returning true consumes the tap; in every other case the method
                            // returns false so the toolbar handles the touch as usual.
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Nothing changes when getScrollOffset reports -1, so the toolbar keeps whatever look it was
     * last given.
     */
    private void updateToolbarAlpha() {
        int scrollY = getScrollOffset(recyclerView);

        if (scrollY >= 0) {
            // For example, an offset of 150 gives an alpha of 0.5 and a background alpha of 127
            // with a white title; an offset of 300 or more switches to an opaque white background
            // and the dark title color.
            float alpha = Math.abs(scrollY * 1.0f / 300);
            Log.d("scroll", alpha + " " + scrollY);
            if (alpha < 1) {
                toolbar.getBackground().setAlpha((int) (alpha * 255));
                toolbarTitle.setTextColor(Color.WHITE);
            } else {
                toolbar.setBackgroundColor(Color.WHITE);
                toolbarTitle.setTextColor(n_().getColor(R.color.text_main_33));
            }


            // The two conditions form a band: the flag turns true only while moving up below 300
            // and false only while moving down above 300. An offset of exactly 300, or one that
            // does not change, leaves it as it is.
            if (scrollY < lastScrollOffset && scrollY < 300) {
                toolbarTransparent = true;
            } else if (scrollY > lastScrollOffset && scrollY > 300) {
                toolbarTransparent = false;
            }
            lastScrollOffset = scrollY;
        }
    }

    /**
     * Set from mType in bindResult and read in getTrackers, where 1 and 2 choose the "edition"
     * property.
     */
    private int homeType;
    /**
     * Starts at 0; bindHomeResult sets it to 1 and the gender step's next button moves it to 2.
     * The login text's analytics read it.
     */
    private int profileStep = 0;

    /**
     * A full profile, meaning gender and birthday are both non-zero, or an mType of 0 shows the
     * normal header; anything else starts the profile form. Either way, the account values are
     * copied into the fields that the next request and the form use.
     */
    private void bindHomeResult(ToolHomeResult result) {
        UserInfo userInfo = AccountManager.getInstance().getUser();

        if ((userInfo.gender != 0 && userInfo.birthday != 0) || result.mType == 0) {
            babyGender = userInfo.gender;
            babyBirthday = userInfo.birthday;
            bindResult(result);
        } else {
            profileStep = 1;
            babyGender = userInfo.gender;
            babyBirthday = userInfo.birthday;
            updateProfileStep();
        }
    }

    /**
     * Shows either the gender page or the date page of the profile form, hides the normal profile
     * layouts, and sets the button's text and handler for that step. Other step values change
     * nothing except the header background.
     */
    private void updateProfileStep() {
        headerBg.setImageDrawable(new ColorDrawable(Color.parseColor("#f9b1c7")));

        switch (profileStep) {
            case 1:
                genderGroup.setVisibility(View.VISIBLE);
                birthdayText.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);

                profileTopLayout.setVisibility(View.GONE);
                profileBottomLayout.setVisibility(View.GONE);
                // Gender 2 selects child 0, gender 1 selects child 1, gender 3 selects child 2,
                // and any other positive value falls back to child 0. Exceptions from the cast or
                // from a missing child are swallowed, so the form still shows.
                try {
                    if (babyGender > 0) {
                        ((RadioButton) genderGroup.getChildAt(babyGender == 2 ? 0 : (babyGender == 1 ? 1 : (babyGender == 3 ? 2 : 0)))).setChecked(true);
                    }
                } catch (Exception e) {
                }

                nextButton.setText("下一步");
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTrace.onClickEvent(v);
                        Map<String, Object> properties = new HashMap<String, Object>();
                        // With no button checked, getCheckedRadioButtonId returns -1; the step
                        // then stays put and a toast asks for a choice. A checked id that matches
                        // none of the three buttons still advances with the earlier gender kept.
                        int selectedIndex = genderGroup.getCheckedRadioButtonId();
                        if (selectedIndex == -1) {
                            ToastUtils.show("请选择对应的性别");
                            properties.put("flag",0);
                            analyseEvent("育儿助手首页_用户信息区_完善个人资料_孕育状态页下一步按钮",properties);
                        } else {
                            if (selectedIndex == R.id.cb_boy) {
                                babyGender = 1;
                            } else if (selectedIndex == R.id.cb_girl) {
                                babyGender = 2;
                            } else if (selectedIndex == R.id.cb_ym) {
                                babyGender = 3;
                            }
                            // Moves to the date page by calling updateProfileStep again with step
                            // 2.
                            profileStep = 2;
                            updateProfileStep();
                            properties.put("flag", 1);
                            analyseEvent("育儿助手首页_用户信息区_完善个人资料_孕育状态页下一步按钮", properties);
                        }
                    }
                });

                loginText.setVisibility(View.GONE);
                break;
            case 2:
                genderGroup.setVisibility(View.GONE);
                birthdayText.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.VISIBLE);

                birthdayText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTrace.onClickEvent(v);
                        showDatePicker(birthdayText);
                    }
                });

                // Gender 3 uses the due-date wording; every other gender uses the birthday
                // wording.
                if (babyGender == 3) {
                    birthdayText.setHint("设定宝宝预产期");
                } else {
                    birthdayText.setHint("设定宝宝生日");
                }

                // An existing date is shown as formatted text; otherwise only the hint appears.
                if (babyBirthday != 0) {
                    if (babyGender == 3) {
                        birthdayText.setText("宝宝预产期：" + TimeUtils.formatDate(babyBirthday * 1000));
                    } else {
                        birthdayText.setText("宝宝生日：" + TimeUtils.formatDate(babyBirthday * 1000));
                    }
                }

                nextButton.setText("完成");
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTrace.onClickEvent(v);

                        Map<String, Object> properties = new HashMap<String, Object>();

                        // With no date picked yet, the finish button opens the date picker instead
                        // of submitting, and records the event with flag 0.
                        if (babyBirthday == 0) {
                            showDatePicker(birthdayText);

                            properties.put("flag",0);
                            analyseEvent("育儿助手首页_用户信息区_完善个人资料_预产期/生日页下一步按钮",properties);



                        } else {
                            // Both values are written to preferences before the request is sent,
                            // so they are stored even if the request later fails.
                            PrefUtils.put(App.getInstance(), "guide_babygender", babyGender);
                            PrefUtils.put(App.getInstance(), "guide_birthday", babyBirthday);
                            submitBabyInfo();
                            properties.put("flag",1);
                            analyseEvent("育儿助手首页_用户信息区_完善个人资料_预产期/生日页下一步按钮",properties);
                        }

                    }
                });

                profileTopLayout.setVisibility(View.GONE);
                profileBottomLayout.setVisibility(View.GONE);

                loginText.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Fills the normal profile header from the result: background, avatar, name, date, and a
     * bottom panel that depends on mType. A null result leaves the header as it was.
     */
    private void bindResult(ToolHomeResult result) {
        if (result == null) {
            return;
        }
        homeType = result.mType;

        // skipMemoryCache makes the background image be fetched again from outside the memory
        // cache on each bind.
        ImageLoader.with(this).load(result.mBgImg).placeholder(R.drawable.shequ_img_sy_bg).centerCrop().dontAnimate().skipMemoryCache().into(headerBg);

        genderGroup.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        birthdayText.setVisibility(View.GONE);
        profileTopLayout.setVisibility(View.VISIBLE);

        profileBottomLayout.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.GONE);

        // Without babyInfo the avatar, date and name keep whatever values they showed before.
        if (result.babyInfo != null) {
            if (TextUtils.isEmpty(result.babyInfo.mAvatar)) {
                avatarView.setImageResource(R.drawable.shequ_img_avatar);
            } else {
                ImageLoader.with(this).load(result.babyInfo.mAvatar).asCircle().into(avatarView);
            }

            dateText.setVisibility(View.VISIBLE);
            dateText.setText(result.babyInfo.mBabyDay);
        }
        if (result.babyInfo != null) {
            nameText.setText(result.babyInfo.mBabyNick);
        }

        // Sets the avatar's click handler again on every bind, so a change of mType also switches
        // the avatar picker on or off.
        if (result.mType != 1) {//怀孕没头像
            cameraIcon.setVisibility(View.VISIBLE);
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTrace.onClickEvent(v);
                    openImagePicker();

                    analyseEvent("育儿助手首页_用户信息区_更换头像");
                }
            });
        } else {
            cameraIcon.setVisibility(View.GONE);
            avatarView.setOnClickListener(null);
        }

        // For mType 3 the whole bottom panel is hidden; the other types fill it according to the
        // switch below, and unknown types show it without changing its contents.
        if (result.mType != 3) {

            profileBottomLayout.setVisibility(View.VISIBLE);

            switch (result.mType) {
                case 0:
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText("怀孕啦");
                    // The tag holds the mType that clickListener switches on to choose between the
                    // two dialogs and the rename dialog.
                    statusText.setTag(result.mType);
                    statusText.setOnClickListener(clickListener);

                    ((ViewGroup)weightText.getParent()).setVisibility(View.GONE);
                    tagText.setText("温馨提示");
                    descText.setText("备孕知识还在建设中");

                    // INVISIBLE rather than GONE keeps the date's space in the layout, so the
                    // header does not shift.
                    dateText.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText("出生啦");
                    statusText.setTag(result.mType);
                    statusText.setOnClickListener(clickListener);

                    if (result.mGrowChange != null) {
                        ((ViewGroup)weightText.getParent()).setVisibility(View.VISIBLE);
                        tagText.setText("发育变化");



                        tag1Text.setText("胎重：");
                        tag2Text.setText("胎长：");

                        weightText.setText(result.mGrowChange.mWeight);
                        lengthText.setText(result.mGrowChange.mHeight);

                        if (TextUtils.isEmpty(result.mGrowChange.mDesc)) {
                            descText.setVisibility(View.GONE);
                        } else {
                            descText.setVisibility(View.VISIBLE);
                            descText.setText(result.mGrowChange.mDesc);
                            descText.setTag(result.mGrowChange.mDesc);
                            descText.setOnClickListener(clickListener);
                        }
                    }

                    // The tip appears once per device: only when today, in GMT+8, is on or after
                    // babyBirthday's day and the "show_baby_dialog" preference is not yet set.
                    if (isOnOrAfterDay(babyBirthday, System.currentTimeMillis()) && !PrefUtils.getBoolean(k(), "show_baby_dialog", false)) {
                        new TipDialogBuilder().setTitle("提示").setMessage("亲爱的妈咪，咱们的宝宝出生了吗，快点击首页的已出生却换育儿版，学习科学的育儿方法吧").setButton("知道了", new TipDialogBuilder.OnButtonClickListener() {
                            @Override
                            public boolean onClick(boolean b) {
                                return true;
                            }
                        }).build(l()).show();

                        // The flag is stored right after show(), so the tip will not appear again
                        // whether or not the user taps the button.
                        PrefUtils.put(k(), "show_baby_dialog", true);
                    }


                    break;
                case 2:
                    // The nickname button shows only while the account nick is empty; updateName
                    // hides it again after a successful rename.
                    if (TextUtils.isEmpty(AccountManager.getInstance().getUser().nick)) {
                        statusText.setVisibility(View.VISIBLE);
                        statusText.setText("起小名");
                        statusText.setTag(result.mType);
                        statusText.setOnClickListener(clickListener);
                    } else {
                        statusText.setVisibility(View.GONE);
                    }

                    if (result.mGrowChange != null) {
                        ((ViewGroup)weightText.getParent()).setVisibility(View.VISIBLE);

                        tagText.setText("成长变化");
                        tag1Text.setText("体重：");
                        tag2Text.setText("身高：");

                        weightText.setText(result.mGrowChange.mWeight);
                        lengthText.setText(result.mGrowChange.mHeight);

                        if (TextUtils.isEmpty(result.mGrowChange.mDesc)) {
                            descText.setVisibility(View.GONE);
                        } else {
                            descText.setVisibility(View.VISIBLE);
                            descText.setText(result.mGrowChange.mDesc);
                            descText.setTag(result.mGrowChange.mDesc);
                            descText.setOnClickListener(clickListener);
                        }
                    }

                    break;
            }
        } else {
            profileBottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The first argument is in seconds and the second in milliseconds, and both are reduced to
     * calendar days in GMT+8, so the time of day never counts.
     */
    private boolean isOnOrAfterDay(long dateSec1, long dateMiliSec2) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String sDate1 = sdf.format(dateSec1 * 1000);
        String sDate2 = sdf.format(dateMiliSec2);
        // Zero-padded yyyy-MM-dd strings sort in date order, so the string comparison is true when
        // the second day equals or follows the first.
        return sDate2.compareTo(sDate1) >= 0;
    }

    /**
     * Builds an action string with a birthday in seconds and a gender, resolves it through
     * ActionRouter, and shows the result only when it is a DialogFragment.
     */
    private void showStatusDialog(int state) {
        if (l() == null) {
            return;
        }
        Object object = null;
        // State 1 sends gender 2 and state 0 sends gender 3, both with the current time in
        // seconds; any other state sends the stored babyBirthday and babyGender.
        if (state == 1) {
            object = ActionRouter.resolve(String.format("action://status_dialog?birthday=%s&gender=%s", String.valueOf(System.currentTimeMillis() / 1000), String.valueOf(2)));
        } else if (state == 0) {
            object = ActionRouter.resolve(String.format("action://status_dialog?birthday=%s&gender=%s", String.valueOf(System.currentTimeMillis() / 1000), String.valueOf(3)));
        } else {

            object = ActionRouter.resolve(String.format("action://status_dialog?birthday=%s&gender=%s", String.valueOf(babyBirthday), String.valueOf(babyGender)));
        }
        // A null result, or one of any other type, is dropped without a message.
        if (object != null && object instanceof DialogFragment) {
            ((DialogFragment) object).a(l().f_(), "status_dialog");
        }
    }

    /**
     * Opens an input dialog for a nickname; a valid entry sends an UpdateUserRequest whose answer
     * arrives in updateName.
     */
    private void showRenameDialog() {

        InputDialog dialog = new InputDialog();
        View view = LayoutInflater.from(l()).inflate(R.layout.tool_home_rename, null);

        final EditText nameEdit = (EditText) view.findViewById(R.id.ev_name);
        final TextView errTip = (TextView) view.findViewById(R.id.err_tip);
        dialog.setTitle("起小名").setConfirmButton("确认", new InputDialog.OnConfirmListener() {
            @Override
            public boolean onConfirm(View v) {
                boolean result = true;

                newBabyName = nameEdit.getText().toString().trim();
                // After trimming, the name must be 2 to 6 characters long: "宝" fails, while a
                // two-character name passes. On failure the error tip appears and onConfirm
                // returns false.
                if (TextUtils.isEmpty(newBabyName) || newBabyName.length() > 6 || newBabyName.length() < 2) {
                    errTip.setVisibility(View.VISIBLE);
                    errTip.setText("请输入2-6个字符的小名");
                    result = false;
                } else {
                    UpdateUserRequest updateUserRequest = new UpdateUserRequest();

                    updateUserRequest.setNick(newBabyName);
                    // This tag must match the @RequestCallback tag on updateName for the response
                    // to reach it.
                    updateUserRequest.setRequestTag("update_name");
                    updateUserRequest.setRequestType(1);
                    addRequest(updateUserRequest);

                    analyseEvent("育儿助手首页_用户信息区_起小名_弹框确认按钮");
                }

                return result;
            }
        }).setContentView(view).build().show();

        analyseEvent("育儿助手首页_用户信息区_起小名");

    }




    /**
     * On success the new name is saved to the local account and the page reloads; on failure only
     * the server message is shown.
     */
    @RequestCallback(tag = "update_name")
    public void updateName(BaseModel result) {
        if (result.success) {
            ToastUtils.show("起小名成功");
            statusText.setVisibility(View.GONE);

            UserInfo userInfo = AccountManager.getInstance().getUser();
            // Writes the name into the cached account user, so later reads of the nick, such as
            // the check in bindResult, see it without waiting for a refresh.
            userInfo.nick = newBabyName;
            AccountManager.getInstance().saveUser(userInfo);
            nameText.setText(newBabyName);
            reload();
        } else {
            ToastUtils.show(result.message);
        }
    }

    /**
     * Sends the chosen birthday in seconds and the chosen gender; the response is handled by
     * updateBabyBirthAndGender through the matching tag.
     */
    private void submitBabyInfo() {
        UpdateUserRequest request = new UpdateUserRequest();

        request.setBabyInfo(babyBirthday, babyGender);
        request.setRequestType(1);
        request.setRequestTag("update_baby_birth_and_gender");
        addRequest(request);
    }

    @RequestCallback(tag = "update_baby_birth_and_gender")
    public void updateBabyBirthAndGender(BaseModel result) {
        if (result.success) {
            UserInfo userInfo = AccountManager.getInstance().getUser();
            // Only non-zero values replace the account's values, so a gender or date that was
            // never set keeps the stored one. The reload that follows then takes the normal-header
            // path in bindHomeResult.
            if (babyGender != 0) {
                userInfo.gender = babyGender;
            }
            if (babyBirthday != 0) {
                userInfo.birthday = babyBirthday;
            }
            AccountManager.getInstance().saveUser(userInfo);
            reload();
        } else {
            ToastUtils.show(result.message);
        }
    }

    /**
     * Shared between showDatePicker and validateBirthday, and it keeps the last picked date
     * between dialogs when babyBirthday is still 0.
     */
    private Calendar birthdayCalendar = Calendar.getInstance();

    /**
     * Opens a date dialog; confirming stores a valid date in babyBirthday as seconds and writes it
     * into target, while an invalid date only shows a toast and changes nothing.
     */
    private void showDatePicker(final TextView target) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(l());
        final DatePicker picker = new DatePicker(l());

        // An existing date seeds the picker; otherwise the calendar's current value is used, which
        // is the creation time or the last pick.
        if (babyBirthday != 0) {
            birthdayCalendar.setTimeInMillis(babyBirthday * 1000);
        }

        picker.init(birthdayCalendar.get(Calendar.YEAR), birthdayCalendar.get(Calendar.MONTH), birthdayCalendar.get(Calendar.DAY_OF_MONTH), null);

        picker.setVisibility(View.VISIBLE);

        if (babyGender == 3) {
            builder.setTitle("设定宝宝预产期");
        } else {
            builder.setTitle("设定宝宝生日");
        }

        builder.setView(picker);
        builder.setCancelable(false);
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sets midnight for the picked day; the milliseconds left in the calendar vanish
                // when the value is divided by 1000 later.
                birthdayCalendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth(), 0, 0, 0);

                // On rejection the calendar is reset to the saved date, if there is one, so the
                // next dialog does not open on the rejected day.
                if (!validateBirthday()) {
                    if (babyBirthday != 0) {
                        birthdayCalendar.setTimeInMillis(babyBirthday * 1000);
                    }
                    return;
                }

                if (babyGender == 3) {
                    // DatePicker months count from 0, so 1 is added for display; for example,
                    // month index 0 prints as 01.
                    target.setText(String.format("宝宝预产期：%d/%02d/%02d", picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth()));
                } else {
                    target.setText(String.format("宝宝生日：%d/%02d/%02d", picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth()));
                }
                // Stored last, and only after validation has passed, so an early return leaves the
                // earlier value in place.
                babyBirthday = birthdayCalendar.getTimeInMillis() / 1000;
            }
        });
        builder.show();

    }

    /**
     * A birthday, meaning any gender other than 3, fails when TimeUtils.diffFromNow is negative. A
     * due date, meaning gender 3, fails when it is positive and must also pass isDueDateValid.
     * Each failure shows its own toast and returns false.
     */
    private boolean validateBirthday() {
        boolean result = false;

        if (TimeUtils.diffFromNow(birthdayCalendar.getTimeInMillis() / 1000) < 0 && babyGender != 3) {
            ToastUtils.show("宝宝生日不能设置未来时间哦，请重新选择~");
        } else if (babyGender == 3 && TimeUtils.diffFromNow(birthdayCalendar.getTimeInMillis() / 1000) > 0) {
            ToastUtils.show("预产期不能是过去时哦，请重新选择~");
        } else {
            if (babyGender == 3) {
                // The yyyy-MM-dd text is what isDueDateValid parses, keeping only the year and
                // month.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String dueDateStr = simpleDateFormat.format(birthdayCalendar.getTime());
                if (isDueDateValid(dueDateStr)) {
                    result = true;
                } else {
                    ToastUtils.show("预产期太远啦，请填写正确的日期");
                }
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * True when the month of the given date lies at most 13 months after the current month; the
     * day of the month is ignored.
     */
    public static boolean isDueDateValid(String time) {
        boolean b = false;
        DateFormat df = new SimpleDateFormat("yyyy-MM");
        Calendar calendar = Calendar.getInstance();
        Calendar calBegin = Calendar.getInstance();
        int count = 0;
        try {
            // Parsing with "yyyy-MM" reads only the year and month, so calBegin becomes the first
            // of that month at midnight. If parsing fails, calBegin keeps the time at which it was
            // created, the loop runs at most once, and the method returns true.
            calBegin.setTime(df.parse(time));
        } catch (Exception e) {

        }
        // counts the months from now up to the due date's month
        while (!calendar.after(calBegin)) {
            count += 1;
            calendar.add(Calendar.MONTH, 1);
        }
        // For example, in the middle of month M with the due month at M+3, the loop counts 3 and
        // this leaves 2. A due date in the current month leaves -1, M+13 leaves 12 and passes, and
        // M+14 leaves 13 and fails.
        count -= 1;
        if (count <= 12) {
            b = true;
        }
        return b;
    }

    /**
     * Only an UPDATE that reports SUCCESS reloads the page; w() publishes exactly this kind of
     * event after the sign-in page closes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAccountEvent(AccountEvent event) {
        switch (event.type) {
            case UPDATE:
                switch (event.process) {
                    case SUCCESS:
                        reload();
                        break;
                }
                break;
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is cast to AudioService.LocalBinder, which assumes the service returns that
        // type. Registering as a listener is what routes play states to onPlayStateChanged.
        audioService = ((AudioService.LocalBinder) service).getService();
        audioService.addPlayStateListener(this);
        audioService.attachWidget(l(), audioWidget);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Detaches the listener and widget but keeps the audioService reference.
        audioService.removePlayStateListener(this);
        audioService.attachWidget((Activity) null, (MicorAudioWidget) null);
    }


    @Override
    public void onPlayStateChanged(int state) {
        // Returns early unless the adapter has a playing recommendation, the service has a current
        // album, and the state is 10086, 1, 2 or 3.
        if (homeAdapter == null || homeAdapter.getPlayingRecommend() == null || audioService.getCurrentAlbum() == null || (state != 10086 && state != 1 && state != 3 && state != 2)) {
            return;
        }

        // The recommendation row shows as playing only when its mBizId equals the current album id
        // and the service reports that it is playing; a mismatch clears the flag.
        if (homeAdapter.getPlayingRecommend().mBizId == audioService.getCurrentAlbum().id) {
            homeAdapter.setPlaying(audioService.isPlaying());
        } else {
            homeAdapter.setPlaying(false);
        }
    }

    /**
     * Does nothing when the recommendation has no media. Otherwise it may replace the service's
     * play list with an album built from the recommendation, and then calls play.
     */
    public void playAlbum(boolean playThis, RecommendInfo recommendInfo) {
        if (recommendInfo.mMediaList == null || recommendInfo.mMediaList.isEmpty()) {
            return;
        }
        // With playThis false the list is always rebuilt. With true it is rebuilt only when the
        // current album id differs from the adapter's playing recommendation, and that check needs
        // both objects to be non-null.
        if (!playThis || audioService.getCurrentAlbum().id != homeAdapter.getPlayingRecommend().mBizId) {
            Album album = new Album();
            album.id = recommendInfo.mBizId;
            album.title = recommendInfo.mSubject;
            album.program_count = recommendInfo.mMediaList.size();

            AlbumImg albumImg = new AlbumImg();
            albumImg.small_thumb = recommendInfo.mImg;
            albumImg.medium_thumb = recommendInfo.mImg;
            albumImg.large_thumb = recommendInfo.mImg;
            album.albumImg = albumImg;

            audioService.setPlayList(album, recommendInfo.mMediaList);
            // Playback always starts from the first media item of a rebuilt list.
            audioService.setCurrentProgram(recommendInfo.mMediaList.get(0));
        }
        audioService.play();
    }

    /**
     * Returns one exposure tracker on the refresh view, whose extras carry the event name, router,
     * the edition chosen by homeType, and a JSON summary of the visible items.
     */
    @Override
    public List<Tracker> getTrackers() {

        List<Tracker> trackers = new ArrayList<>();

        RecyclerExposureTracker tracker = new RecyclerExposureTracker((PullToRefreshRecyclerView) getRefreshView());
        Map<String,Object> properties = new HashMap<String, Object>();
        properties.put("e_name","育儿宝首页_曝光点击");
        properties.put("router","bb/forum/home");

        if (homeType == 1){
            properties.put("edition","孕期");
        }else if (homeType == 2){
            properties.put("edition","育儿");
        }

        // The content string is built when getTrackers runs, so it describes the rows visible at
        // that moment.
        properties.put("content",buildStatisticsJson());
        tracker.setExtras(properties);
        trackers.add(tracker);

        return trackers;
    }

    /**
     * Hand-builds a JSON object that maps each section title to an object of item labels and ids
     * for the visible rows. Any exception returns an empty string.
     */
    private String buildStatisticsJson(){
        String result = "";
        try {
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int start = manager.m();
            int end = manager.n();
            // Items are read at i - 1, so index i counts one slot ahead of the item list; moving a
            // start of 0 up to 1 makes the first read item 0.
            if (start == 0) {
                start = 1;
            }

            List<TagGroup> groups = new ArrayList<>();
            TagGroup group = null;

            for (int i = start; i <= end; i++) {
                Object object = homeAdapter.getItems().get(i - 1);
                // When the first visible row is a model and not a header, the nearest header above
                // it names the group, so a section that is partly scrolled away is still reported.
                if (i == start && !(object instanceof HomeItem)) {
                    for (int j = i - 1; j >= 0; j--) {
                        Object prevObjecct = homeAdapter.getItems().get(j);
                        if (!(prevObjecct instanceof HomeItem)) {
                            continue;
                        } else {
                            // A type-3 marker found while searching backward adds its "八杯水" entry
                            // instead of the first row's own tags.
                            if (((HomeItem) prevObjecct).type == 3) {
                                if (group == null) {
                                    group = new TagGroup();
                                    group.name = "温馨提醒";
                                    groups.add(group);
                                }
                                group.entries.add(new TagEntry("八杯水", "0"));
                            } else {
                                group = new TagGroup();
                                group.name = ((HomeItem) prevObjecct).title;
                                groups.add(group);

                                appendTags(object, group);
                            }
                            break;
                        }
                    }
                } else {
                    // Headers with a non-empty title open a new group; untitled markers such as
                    // type 7 leave the current group as it is.
                    if (object instanceof HomeItem) {
                        if (((HomeItem) object).type == 3) {
                            if (group == null) {
                                group = new TagGroup();
                                group.name = "温馨提醒";
                                groups.add(group);
                            }
                            group.entries.add(new TagEntry("八杯水", "0"));
                        } else if (!TextUtils.isEmpty(((HomeItem) object).title)) {
                            group = new TagGroup();
                            group.name = ((HomeItem) object).title;
                            groups.add(group);
                        }
                    } else {
                        // Models are added to the most recent group; if no group exists yet,
                        // appendTags throws and the whole method returns an empty string.
                        appendTags(object, group);
                    }
                }
            }

            // Values are appended without quotes, so ids come out as numbers and tool URLs carry
            // their own quotes. For example, a knowledge item 12 and a recipe 34 under "今日推荐" give
            // {"今日推荐":{"知识":12,"食谱":34}}.
            StringBuilder builder = new StringBuilder();
            builder.append("{");
            for (int i = 0; i < groups.size(); i++) {
                group = groups.get(i);
                builder.append("\"").append(group.name).append("\":").append("{");

                for (int j = 0; j < group.entries.size(); j++) {
                    TagEntry category = group.entries.get(j);
                    builder.append("\"").append(category.key).append("\":").append(category.value);
                    if (j != group.entries.size() - 1) {
                        builder.append(",");
                    }
                }

                builder.append("}");
                if (i != groups.size() - 1) {
                    builder.append(",");
                }
            }
            builder.append("}");

            result = builder.toString();
        }catch (Exception e){
            e.printStackTrace();
        }

        // The result stays empty unless the whole loop and the string building finish without an
        // exception.
        return result;
    }

    /**
     * Adds one labelled entry per model, keyed by business type, using the id as the value;
     * reminder or recommendation types that are not listed add nothing.
     */
    private void appendTags(Object object, TagGroup group) {
        if (object instanceof RecommendInfo) {
            switch (((RecommendInfo) object).mBizType) {
                case 0:
                    group.entries.add(new TagEntry("帖子", "" + ((RecommendInfo) object).mBizId));
                    break;
                case 2:
                    group.entries.add(new TagEntry("食谱", "" + ((RecommendInfo) object).mBizId));
                    break;
                case 10:
                    group.entries.add(new TagEntry("知识", "" + ((RecommendInfo) object).mBizId));
                    break;
                case 20:
                    group.entries.add(new TagEntry("经验", "" + ((RecommendInfo) object).mBizId));
                    break;
                case 30:
                    group.entries.add(new TagEntry("儿歌", "" + ((RecommendInfo) object).mBizId));
                    break;
                case 5:
                    group.entries.add(new TagEntry("广告", "" + ((RecommendInfo) object).mBizId));
                    break;
                case 1:
                    group.entries.add(new TagEntry("投票", "" + ((RecommendInfo) object).mBizId));
                    break;
            }
        } else if (object instanceof RemindInfo) {
            switch (((RemindInfo) object).mBizType) {
                case 1:
                    group.entries.add(new TagEntry("体检提醒", "" + ((RemindInfo) object).mBizId));
                    break;
                case 2:
                    group.entries.add(new TagEntry("疫苗提醒", "" + ((RemindInfo) object).mBizId));
                    break;
                case 10:
                    group.entries.add(new TagEntry("亲子游戏", "" + ((RemindInfo) object).mBizId));
                    break;
            }
        } else if (object instanceof ForumPostData) {
            group.entries.add(new TagEntry("帖子", "" + ((ForumPostData) object).mPostId));
        } else if (object instanceof List && ((List) object).get(0) instanceof Tool) {
            // A tool list adds one entry per tool, named by mName, and get(0) relies on onSuccess
            // adding only non-empty tool lists.
            for (Tool item : (List<Tool>) object) {
                // The URL is wrapped in quotes here because buildStatisticsJson writes every value
                // as raw text.
                group.entries.add(new TagEntry(item.mName, "\"" + item.mUrl + "\""));
            }
        }
    }

}
