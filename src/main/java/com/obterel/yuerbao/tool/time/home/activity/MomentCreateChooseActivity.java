/*
 * Publish chooser screen. When the current baby may post moments, it reads an int array of item
 * types from the intent extras, lays them out as rows of buttons and slides the whole container in
 * with an overshoot animation. Item types 1 to 5 start the image picker, the video picker, the
 * diary editor, the first-event screen or the weight and height editor. Picker results return
 * through onActivityResult, which either hands image paths to MomentUtils or builds a video Moment
 * for MomentEditActivity. A requestCode extra makes the screen report RESULT_OK to its caller, and
 * firstEvent, when present, is copied onto each Moment created here.
 */
package com.obterel.yuerbao.tool.time.home.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.af;
import android.support.v4.widget.Space;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.time.edit.activity.MomentEditActivity;
import com.obterel.yuerbao.tool.time.edit.activity.MomentFirstEventActivity;
import com.obterel.yuerbao.tool.time.edit.model.MomentAddFirstEvent;
import com.obterel.yuerbao.tool.time.home.event.MomentCreatedEvent;
import com.obterel.yuerbao.tool.time.home.model.Moment;
import com.obterel.yuerbao.tool.time.post.db.MomentDbHelper;
import com.obterel.yuerbao.tool.time.utils.MomentUtils;
import com.obterel.yuerbao.tool.tool.growth.activity.EditWeightAndHeightActivity;
import com.valsaro.android.analyse.annotations.PageTag;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.nuwa.Hack;
import com.valsaro.android.utils.AppUtils;
import com.valsaro.android.utils.DensityUtils;
import com.valsaro.android.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

@PageTag("发布弹窗页")
@Router(bundleName = "Tool", value = "yb/time/publish_dialog")
public class MomentCreateChooseActivity extends BaseActivity {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. 104 and 105
     * are both handled as trimmed-video results.
     */
    private static final int REQUEST_CODE_IMG = 101;
    private static final int REQUEST_CODE_VIDEO = 102;
    private static final int REQUEST_CODE_VIDEO_TRIMMED_BABY = 104;
    private static final int REQUEST_CODE_VIDEO_TRIMMED_PREGNANT = 105;

    /**
     * Layout state. createItemViews writes it and showWithAnimation reads it again: column and row
     * counts, and topOffset, the base bottom margin in pixels for the lowest row.
     */
    private int columnCount = 3;
    private int topOffset = DensityUtils.dp2px(117);
    private int rowCount = 2;
    /**
     * -1 means no requestCode extra was supplied. Any value above -1 makes the screen set
     * RESULT_OK before it closes.
     */
    private int requestCode = -1;
    /**
     * Limit passed to the image picker. It is read from key_img_max_count and defaults to 99.
     */
    private int maxImageCount;

    /**
     * Optional event from the key_extra_event extra. attachEvent copies it onto created Moments,
     * and image posting uses it too.
     */
    private MomentAddFirstEvent firstEvent;
    private ValueAnimator animator;
    private FrameLayout itemContainer;

    public MomentCreateChooseActivity() {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The permission check runs before setContentView, so a baby that cannot post gets a toast
        // and the activity closes without inflating its layout.
        if (!BabyManager.getInstance().getCurrentBaby().canPostMoment()) {
            ToastUtils.show(R.string.permission_post_moment_not_allow);
            finish();
            return;
        }
        requestCode = getIntent().getIntExtra("requestCode", -1);
        setContentView(R.layout.time_dialog_choose_create_moment);
        itemContainer = (FrameLayout) findViewById(R.id.fl_create_moment_item_container);
        ImageView title = (ImageView) findViewById(R.id.iv_create_moment_title);
        // The title uses one drawable for a born baby and the pregnancy drawable otherwise. An
        // OutOfMemoryError while decoding it is caught, so the screen still opens without the
        // title image.
        try {
            title.setImageResource(BabyManager.getInstance().getCurrentBaby().isBorn ? R.drawable
                    .shequ_img_words : R.drawable
                                            .social_img_publish_pregnant);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // reloadItems needs itemContainer, which is assigned above.
        reloadItems();
        // A tap on the container area outside any item closes the chooser. Item views carry their
        // own click listeners.
        itemContainer.setOnClickListener(new View.OnClickListener() {
            {
                if (Boolean.FALSE) {
                    System.out.println(Hack.class);
                }
            }

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent() return the new intent, which both requestCode and
        // reloadItems read from. Without it, the old items and event would be rebuilt.
        setIntent(intent);
        requestCode = getIntent().getIntExtra("requestCode", -1);
        reloadItems();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent 
data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results or results with null data are ignored, and the chooser stays open.
        if (Activity.RESULT_OK == resultCode && data != null) {
            if (requestCode == REQUEST_CODE_IMG) {
                ArrayList<String> paths = data.getStringArrayListExtra("com.valsaro.android.OutputPaths");
                
                if (firstEvent != null) {
                    // The picked images are posted directly, with the event when one was given.
                    // This branch does not open the editor.
                    MomentUtils.postImagesWithEvent(this, paths, firstEvent);
                } else {
                    MomentUtils.postImages(this, paths);
                }
                // MomentCreatedEvent is posted on the default EventBus once the image paths have
                // been handed off, before the screen closes.
                EventBus.getDefault().post(new MomentCreatedEvent());
                // this.requestCode is the field taken from the intent extra, not the method
                // parameter that shadows it.
                if (this.requestCode > -1) {
                    setResult(Activity.RESULT_OK);
                }
                finish();
            } else if (requestCode == REQUEST_CODE_VIDEO) {
                String path = data.getStringExtra("com.valsaro.android.OutputPath");
                // A video recorded with the camera (Camera extra true) is not trimmed. Its
                // longitude and latitude are 0, its duration is divided by 1000 (15000 becomes
                // 15), and its taken time is the current time in seconds. A video picked from
                // storage goes to the trim screen first.
                if (data.getBooleanExtra("com.valsaro.android.Camera", false)) {
                    Moment videoRecord = MomentUtils.createVideoMoment(path, 0, 0, 
data.getLongExtra("com.valsaro.android.Duration", 0) / 1000,
                            System
                                    .currentTimeMillis() / 1000);
                    attachEvent(videoRecord);
                    launchAndFinish(createEditIntent
                            (videoRecord));
                } else {
                    // The trim screen is resolved by action within this app's package, and its
                    // result comes back under REQUEST_CODE_VIDEO_TRIMMED_BABY.
                    Intent intent = new Intent("com.valsaro.android.video.trim");
                    intent.setPackage(getPackageName());
                    intent.putExtra("com.valsaro.android.InputPath", 
path);
                    startActivityForResult(intent, REQUEST_CODE_VIDEO_TRIMMED_BABY);
                }
            } else if (requestCode == REQUEST_CODE_VIDEO_TRIMMED_PREGNANT ||
                       requestCode == REQUEST_CODE_VIDEO_TRIMMED_BABY) {
                // The trim result carries its own location, duration and taken time. Both long
                // values are divided by 1000, and 0 is used for any missing extra.
                String path = data.getStringExtra("com.valsaro.android.OutputPath");
                double lon = data.getDoubleExtra("com.valsaro.android.Lon", 0);
                double lat = data.getDoubleExtra("com.valsaro.android.Lat", 0);
                Moment videoRecord = MomentUtils.createVideoMoment(path, lon, 
lat, data.getLongExtra
                        ("com.valsaro.android.Duration", 0) / 1000, data.getLongExtra
                                ("com.valsaro.android.TakenTime", 0) / 1000);
                attachEvent(videoRecord);
                launchAndFinish(createEditIntent(videoRecord));
            }
        }
    }

    /**
     * Editor intent with mode 0, a 20-photo limit and the Moment as a parcelable. openDiary builds
     * an identical bundle by hand.
     */
    private Intent createEditIntent(Moment moment) {
        Intent intent = new Intent(this, MomentEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("post_moment_mode", 0);
        bundle.putInt("post_moment_max_photo_count", 20);
        bundle.putParcelable("post_moment_item", moment);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * When the intent has no extras, nothing changes: the current items stay and no animation
     * runs. Otherwise the container is emptied, rebuilt from the items array and made invisible.
     * The show animation then starts 300 ms later on the main looper.
     */
    private void reloadItems() {
        Bundle arguments = getIntent().getExtras();
        if (arguments != null) {
            clearItems();
            int[] itemsTypes = arguments.getIntArray("items");
            maxImageCount = arguments.getInt("key_img_max_count", 99);
            // firstEvent is replaced on every reload and becomes null when the new intent lacks
            // key_extra_event.
            firstEvent = arguments.getParcelable("key_extra_event");
            createItemViews(itemsTypes);
            itemContainer.setVisibility(View.INVISIBLE);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                {
                    if (Boolean.FALSE) {
                        System.out.println(Hack.class);
                    }
                }

                @Override
                public void run() {
                    showWithAnimation(itemContainer);
                }
            }, 300);
        }
    }

    private ArrayList<View> createItemViews(int[] types) {
        // A null or empty items array leaves the container empty after clearItems. The rows,
        // columns and topOffset from the previous build are kept for showWithAnimation.
        if (types == null || types.length == 0) {
            return null;
        }
        // 4个item时每行2个
        columnCount = 3;
        if (types.length == 4) {
            columnCount = 2;
        }
        // 分成几行
        rowCount = (int) Math.ceil(1f * types.length / columnCount);
        // Worked example: 5 types with 3 columns gives rowCount = ceil(5/3) = 2. Row 0 copies
        // types[0..2] and row 1 copies types[3..4], leaving its third slot at 0.
        int[][] itemsGroup = new int[rowCount][columnCount];
        for (int i = 0; i < itemsGroup.length; i++) {
            // The copy length min(columnCount, remaining) stops the last row from reading past the
            // end of the array.
            System.arraycopy(types, i * columnCount, itemsGroup[i]
                                     , 0,
                             Math.min(columnCount, types.length - 
columnCount * i));
        }
        ArrayList<View> viewList = new ArrayList<>(types.length);
        topOffset = DensityUtils.dp2px(117);
        // A single row is placed at 30% of the screen height instead of the fixed 117 dp.
        if (rowCount == 1) {
            topOffset = (int) (DensityUtils.getScreenHeight() * .3f);
        }
        for (int i = 0; i < itemsGroup.length; i++) {
            int[] rowItem = itemsGroup[i];
            // This local topOffset shadows the field. With rowCount 2, row 0 gets base + 126 dp
            // and row 1 gets the base, so earlier rows sit higher.
            int topOffset = this.topOffset + DensityUtils.dp2px((rowCount - i - 1)
                                                          * 126); // 从上往下逐渐抬升
            LinearLayout linearLayout = createRow();
            // Weight-1 spacers go before the first item and after each item, which gives equal
            // gaps between the items and at both ends of the row.
            addSpacer(linearLayout);
            for (int j = 0; j < rowItem.length; j++) {
                int itemType = rowItem[j];
                // A 0 type marks an empty padded slot, and the loop stops at the first one in a
                // row.
                if (itemType != 0) {
                    addItem(itemType, linearLayout, topOffset, viewList);
                    addSpacer(linearLayout);
                } else {
                    break;
                }
            }
        }
        return viewList;
    }

    private void clearItems() {
        itemContainer.removeAllViews();
    }

    private LinearLayout createRow() {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setBaselineAligned(false);
        linearLayout.setGravity(Gravity.BOTTOM);
        // Each row is inserted at index 0 and fills the whole container. Vertical placement comes
        // from the row's bottom gravity plus each item's bottom margin.
        itemContainer.addView(linearLayout, 0,
                              new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                              ViewGroup.LayoutParams.MATCH_PARENT));
        return linearLayout;
    }

    private View addItem(int type, LinearLayout linearLayout, int bottomMargin,
                         List<View> viewList) {
        View item = createItemView(type);
        item.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT,
                                                                               ViewGroup.LayoutParams.WRAP_CONTENT);
        // This is the per-row offset from createItemViews. With bottom gravity, it lifts the item
        // that many pixels above the container's bottom edge.
        layoutParams.bottomMargin = bottomMargin;
        linearLayout.addView(item, layoutParams);
        viewList.add(item);
        return item;
    }

    private void addSpacer(LinearLayout linearLayout) {
        Space spacer = new Space(this);
        // Zero width with weight 1 means every spacer takes an equal share of the leftover row
        // width.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 1);
        layoutParams.weight = 1.0f;
        linearLayout.addView(spacer, layoutParams);
    }

    /**
     * 创建子item，支持 照片，视频，日记，第一次，身高体重
     */
    private View createItemView(int type) {
        // Types outside 1 to 5 match no case and return the inflated view with no text, icon or
        // listener.
        TextView view = (TextView) (View.inflate(this, R.layout.time_item_choose_create_moment, null));
        switch (type) {
            case 1:
                view.setText(R.string.picture);
                view.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable
                                                                     .social_ic_funflat_photo, 0, 0);
                view.setOnClickListener(new View.OnClickListener() {
                    {
                        if (Boolean.FALSE) {
                            System.out.println(Hack.class);
                        }
                    }

                    @Override
                    public void onClick(View v) {
                        recordClickEvent("发布-发布照片");
                        openImagePicker();
                    }
                });
                break;
            case 2:
                view.setText(R.string.video);
                view.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable
                                                                     .social_ic_funflat_video, 0, 0);
                view.setOnClickListener(new View.OnClickListener() {
                    {
                        if (Boolean.FALSE) {
                            System.out.println(Hack.class);
                        }
                    }

                    @Override
                    public void onClick(View v) {
                        recordClickEvent("发布-发布视频");
                        openVideoPicker();
                    }
                });
                break;
            case 3:
                view.setText(R.string.time_diary);
                view.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable
                                                                     .social_ic_funflat_diary, 0, 0);
                view.setOnClickListener(new View.OnClickListener() {
                    {
                        if (Boolean.FALSE) {
                            System.out.println(Hack.class);
                        }
                    }

                    @Override
                    public void onClick(View view) {
                        recordClickEvent("发布-发布日记");
                        openDiary();
                    }
                });
                break;
            case 4:
                view.setText(R.string.first_time);
                view.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable
                                                                     .social_ic_funflat_first, 0, 0);
                view.setOnClickListener(new View.OnClickListener() {
                    {
                        if (Boolean.FALSE) {
                            System.out.println(Hack.class);
                        }
                    }

                    @Override
                    public void onClick(View view) {
                        recordClickEvent("发布-发布第一次");
                        // Only a born baby can open the first-event screen. Otherwise the user
                        // sees a toast and the chooser stays open.
                        if (!BabyManager.getInstance().getCurrentBaby().isBorn) {
                            ToastUtils.show(R.string.first_event_not_support);
                        } else {
                            openFirstEvent();
                        }
                    }
                });
                break;
            case 5:
                view.setText(R.string.menu_weight_height);
                view.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable
                                                                     .social_ic_funflat_weight, 0, 0);
                view.setOnClickListener(new View.OnClickListener() {
                    {
                        if (Boolean.FALSE) {
                            System.out.println(Hack.class);
                        }
                    }

                    @Override
                    public void onClick(View view) {
                        recordClickEvent("发布-发布身高体重");
                        // Weight and height also open only for a born baby, with a toast
                        // otherwise.
                        if (BabyManager.getInstance().getCurrentBaby().isBorn) {
                            openWeightAndHeight();
                        } else {
                            ToastUtils.show(R.string.edit_heihgt_weight_not_supprot);
                        }

                    }
                });
                break;
        }
        return view;
    }

    private void showWithAnimation(final View view) {
        // Cancelling a running animator also calls its onAnimationEnd, which puts the view back at
        // the earlier startY before getY is read below.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        final float startY = view.getY();
        // Worked example: with rowCount 2, at a density of 3 (117 dp = 351 px, 170 dp = 510 px),
        // offset = 351 + 2 × 510 = 1371 px. af.d first receives startY + 1371. Each frame then
        // receives targetY − progress × 1371, which equals startY at progress 1.
        final int offset = topOffset + rowCount * DensityUtils.dp2px(170);
        final float targetY = startY + offset;
        af.d(view, targetY);
        view.setVisibility(View.VISIBLE);
        animator = ValueAnimator.ofFloat(1);
        // The overshoot interpolator briefly takes progress past 1, so af.d receives values
        // slightly below startY before they settle.
        animator.setInterpolator(new OvershootInterpolator(0.9f));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            {
                if (Boolean.FALSE) {
                    System.out.println(Hack.class);
                }
            }

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progess = (Float) animation.getAnimatedValue();
                af.d(view, targetY - progess * offset);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            {
                if (Boolean.FALSE) {
                    System.out.println(Hack.class);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Passing startY again at the end removes any leftover from the overshoot or from
                // rounding.
                af.d(view, startY);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.setDuration(600);
        animator.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops update callbacks from reaching the view after the activity is
        // destroyed.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    private void openImagePicker() {
        // Multi-select pick, with maxImageCount as the limit and no prior selection. setPackage
        // keeps the action resolved within this app, and the paths return under REQUEST_CODE_IMG.
        Intent intent = new Intent("com.valsaro.android.action.pick");
        intent.putExtra("com.valsaro.android.multiSelect", true);
        intent.putExtra("com.valsaro.android.hasSelect", 0);
        intent.putExtra("com.valsaro.android.maxCount", maxImageCount);
        intent.putExtra("com.valsaro.android.uimode", 1);
        intent.putExtra("com.valsaro.android.timeSort", 1);
        intent.putExtra("com.valsaro.android.detectFace", true);
        intent.setPackage(getPackageName());
        startActivityForResult(intent, REQUEST_CODE_IMG);
    }

    private void openVideoPicker() {
        // Uses the same pick action as images, with pick_type 1 and no count limits. The single
        // output path returns under REQUEST_CODE_VIDEO.
        Intent intent = new Intent("com.valsaro.android.action.pick");
        intent.putExtra("com.valsaro.android.pick_type", 1);
        intent.setPackage(getPackageName());
        startActivityForResult(intent, REQUEST_CODE_VIDEO);
    }

    private void openFirstEvent() {
        Intent intent = new Intent(this, MomentFirstEventActivity.class);
        intent.putExtra("jump_to", 1001);
        intent.putExtra("from_where", 2);
        launchAndFinish(intent);
    }

    private void openWeightAndHeight() {
        Intent intent = new Intent(this, EditWeightAndHeightActivity.class);
        launchAndFinish(intent);
    }

    /**
     * 打开日记编辑
     */
    private void openDiary() {
        // Builds a new local Moment: a fresh id from MomentDbHelper, record and modified times in
        // seconds, the current baby's id, and deletable set to true. The first event is attached
        // when present. The editor then opens with the same mode-0, 20-photo bundle that
        // createEditIntent uses.
        Intent intent = new Intent(this, MomentEditActivity.class);
        Moment diary = new Moment();
        diary.setDbType(1);
        diary.setMomentId(MomentDbHelper.getInstance(AppUtils.getContext()).generateMomentId());
        diary.setRenderType(5);
        diary.setRecordTime(System.currentTimeMillis() / 1000);
        diary.setBabyId(BabyManager.getInstance().getCurrentBaby().babyId);
        diary.setModifiedTime(System.currentTimeMillis() / 1000);
        diary.setWhoSend("我");
        diary.setIsCanDelete(true);
        attachEvent(diary);
        Bundle bundle = new Bundle();
        bundle.putInt("post_moment_mode", 0);
        bundle.putInt("post_moment_max_photo_count", 20);
        bundle.putParcelable("post_moment_item", diary);
        intent.putExtras(bundle);
        launchAndFinish(intent);
    }

    private void attachEvent(Moment moment) {
        // The event is copied only when its id is 0 or more and its name is non-empty. Otherwise
        // the Moment's event fields are left untouched.
        if (firstEvent != null && firstEvent.eventId > -1 && 
!TextUtils.isEmpty(firstEvent.eventName)) {
            moment.setEventId
                    (firstEvent.eventId);
            moment.setEventName
                    (firstEvent.eventName);
        }
    }

    private void launchAndFinish(final Intent intent) {
        // With a requestCode, RESULT_OK is set and finish() runs first, and the next screen starts
        // from a task posted to the decor view. Without one, the next screen starts first and this
        // activity finishes afterwards.
        if (requestCode > -1) {
            setResult(Activity.RESULT_OK);
            finish();
            getWindow().getDecorView().post(new Runnable() {
                {
                    if (Boolean.FALSE) {
                        System.out.println(Hack.class);
                    }
                }

                @Override
                public void run() {
                    startActivity(intent);
                }
            });
        } else {
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }
}
