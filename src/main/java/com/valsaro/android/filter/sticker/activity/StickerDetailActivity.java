/*
 * Shows the stickers of one category in a four-column grid under a header image and lets the user
 * pick one. onCreate reads a category id and a source flag from the intent extras and builds the
 * views. The empty view's fetch callback starts a GetStickerRequest; its first topic fills the
 * grid through refreshUI, and failures switch the empty view to an error state. A pick is saved to
 * StickerPreference and posted on EventBus. With source 1, a confirm dialog leads to the photo
 * picker and then StickerEditActivity; otherwise the sticker goes back to the caller.
 */
package com.valsaro.android.filter.sticker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.minebex.android.hbrouter.HBRouter;
import com.minebex.android.hbrouter.annotations.Router;
import com.valsaro.android.analyse.annotations.PageTitle;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.filter.R;
import com.valsaro.android.filter.sticker.ShowChooseStickerDialog;
import com.valsaro.android.filter.sticker.adapter.TuStickerItemAdapter;
import com.valsaro.android.filter.sticker.event.StickerChooseEvent;
import com.valsaro.android.filter.sticker.fragment.StickerChooseFragment;
import com.valsaro.android.filter.sticker.model.GetStickerResult;
import com.valsaro.android.filter.sticker.model.Sticker;
import com.valsaro.android.filter.sticker.model.StickerTopic;
import com.valsaro.android.filter.sticker.request.GetStickerRequest;
import com.valsaro.android.filter.sticker.utils.StickerPreference;
import com.valsaro.android.net.RequestListener;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.EmptyView;
import com.valsaro.minebex.imageloader.ImageLoaderBuilder;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.geev2.impl.components.sticker.TuEditStickerFragment;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.modules.components.TuSdkComponent;

@PageTitle(value = "贴纸详情")
@Router(bundleName = "Filter", value = {"yb/time/sticker_detail"}, isPublic = false)
public class StickerDetailActivity extends BaseActivity implements StickerChooseFragment.TuStickerChooseFragmentDelegate, TuEditStickerFragment.TuEditStickerFragmentDelegate, TuSdkComponent.TuSdkComponentDelegate {
    // Holds the same text as the literal key that onCreate reads with HBRouter.getInt.
    public static final String KEY_STICKER_CATEGORY_ID = "sticker_category_id";
    public static ChangeQuickRedirect changeQuickRedirect;
    private EmptyView mEmptyView;
    // Kept so requestSticker can tell whether an earlier request has finished before it builds
    // another.
    private GetStickerRequest mGetStickerRequest;
    private ImageView mIvImg;
    private RecyclerView mRvStickerDetail;
    // Set, together with mSelectedStickerGroup, only in the confirm dialog's callback and read by
    // showEditStickerComponent; both stay null until a sticker has been confirmed in source-1
    // mode.
    private Sticker mSelectedSticker;
    private List<Sticker> mSelectedStickerGroup;
    private int mStickerCategoryId;
    private TuStickerItemAdapter mStickerItemAdapter;
    private static final String TAG = "StickerDetailActivity";
    // Has the same value as the literal request code that showEditStickerComponent passes to
    // startActivityForResult.
    public static final int REQUEST_CODE_CHOOSE_STICKER = 1002;
    // Replaced in onCreate by the from_source extra, whose fallback is also 2; only the value 1
    // selects the dialog and photo flow in onTuStickerChooseFragmentSelected, and any other value
    // returns the sticker to the caller.
    private int mFromSource = 2;

    @Override
    public void onCreate(Bundle bundle) {
        if (PatchProxy.isSupport(new Object[]{bundle}, this, changeQuickRedirect, false, 123, new Class[]{Bundle.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{bundle}, this, changeQuickRedirect, false, 123, new Class[]{Bundle.class}, Void.TYPE);
            return;
        }
        super.onCreate(bundle);
        setContentView(R.layout.tu_activity_sticker_detail);
        // With the fallback of 0, a missing extra sends category id 0 in the request.
        this.mStickerCategoryId = HBRouter.getInt(getIntent().getExtras(), "sticker_category_id", 0);
        this.mFromSource = HBRouter.getInt(getIntent().getExtras(), "from_source", 2);
        // initViews has to come after setContentView, because it looks up views in this layout.
        initViews();
    }

    // A null topic shows the empty state. Otherwise the flag empty stays true only if there is no
    // header image and no stickers.
    private void refreshUI(StickerTopic stickerTopic) {
        boolean empty;
        if (PatchProxy.isSupport(new Object[]{stickerTopic}, this, changeQuickRedirect, false, 124, new Class[]{StickerTopic.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{stickerTopic}, this, changeQuickRedirect, false, 124, new Class[]{StickerTopic.class}, Void.TYPE);
        } else if (stickerTopic == null) {
            this.mEmptyView.showEmptyWithButton(R.string.no_data, 0, 0, null);
        } else {
            // The screen title is taken from the topic name before the header image and the list
            // are filled.
            setCenterTitle(stickerTopic.mTopicName);
            if (!TextUtils.isEmpty(stickerTopic.mTopicImg)) {
                this.mIvImg.setVisibility(View.VISIBLE);
                ImageLoaderBuilder.with(this).centerCrop().dontAnimate().load(stickerTopic.mTopicImg).into(this.mIvImg);
                empty = false;
            } else {
                this.mIvImg.setVisibility(View.GONE);
                empty = true;
            }
            // Clearing first means that a second successful load replaces the list instead of
            // appending to it.
            this.mStickerItemAdapter.clearItems();
            // Example: a topic with no image and three stickers sets empty to true in the image
            // branch, then false here, so the grid shows and the empty view hides.
            if (!CollectionUtils.isEmpty(stickerTopic.getStickers())) {
                this.mStickerItemAdapter.addItems(stickerTopic.getStickers());
                empty = false;
            }
            // empty only when there is neither a header image nor any sticker
            if (empty) {
                this.mEmptyView.showEmptyWithButton(R.string.no_data, 0, 0, null);
            } else {
                this.mEmptyView.setVisibility(View.GONE);
            }
        }
    }

    private void initViews() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 125, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 125, new Class[0], Void.TYPE);
            return;
        }
        // The adapter starts with no items; refreshUI fills it after a request succeeds.
        this.mStickerItemAdapter = new TuStickerItemAdapter(this, null);
        View inflate = View.inflate(this, R.layout.sticker_detail_header, null);
        this.mStickerItemAdapter.setHeaderView(inflate);
        // Taps on stickers in the adapter come back to this activity through
        // onTuStickerChooseFragmentSelected.
        this.mStickerItemAdapter.setTuStickerChooseFragmentDelegate(this);
        this.mStickerItemAdapter.setFromSource(this.mFromSource);
        // The header image view lives in the inflated header, not in the activity layout, so it is
        // looked up in that view.
        this.mIvImg = (ImageView) inflate.findViewById(R.id.rv_sticker_img);
        this.mRvStickerDetail = (RecyclerView) findViewById(R.id.rv_sticker_detail);
        // Each row has four spans; getSpanSize below decides how many spans each adapter position
        // takes.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public int getSpanSize(int i) {
                int spanSize;
                if (PatchProxy.isSupport(new Object[]{new Integer(i)}, this, changeQuickRedirect, false, 117, new Class[]{Integer.TYPE}, Integer.TYPE)) {
                    return ((Integer) PatchProxy.accessDispatch(new Object[]{new Integer(i)}, this, changeQuickRedirect, false, 117, new Class[]{Integer.TYPE}, Integer.TYPE)).intValue();
                }
                // special view types take the whole row of four
                int itemViewType = StickerDetailActivity.this.mStickerItemAdapter.getItemViewType(i);
                if (itemViewType == 1) {
                    spanSize = 4;
                } else if (itemViewType == 2) {
                    spanSize = 4;
                } else if (itemViewType == Integer.MIN_VALUE) {
                    spanSize = 4;
                } else {
                    // Any other type takes one span, so four such items share a row; for example,
                    // eight of them in a row of positions form two full rows.
                    spanSize = 1;
                }
                return spanSize;
            }
        });
        this.mRvStickerDetail.setLayoutManager(gridLayoutManager);
        this.mRvStickerDetail.setAdapter(this.mStickerItemAdapter);
        this.mEmptyView = (EmptyView) findViewById(R.id.empty_view);
        // onFetchStart is the only caller of requestSticker in this class; onFetchEnd does
        // nothing.
        this.mEmptyView.setFetchingListener(new EmptyView.FetchingListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onFetchStart() {
                if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 118, new Class[0], Void.TYPE)) {
                    PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 118, new Class[0], Void.TYPE);
                } else {
                    StickerDetailActivity.this.requestSticker();
                }
            }

            @Override
            public void onFetchEnd() {
            }
        });
        // Runs after setFetchingListener, so the listener is already attached when the loading
        // state is shown.
        this.mEmptyView.showLoading();
    }

    private void requestSticker() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 126, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 126, new Class[0], Void.TYPE);
        } else if (this.mGetStickerRequest == null || this.mGetStickerRequest.isFinished()) {
            this.mGetStickerRequest = new GetStickerRequest();
            // Uses the category id read in onCreate, which is 0 when the extra was missing.
            this.mGetStickerRequest.setStickerCategoryId(this.mStickerCategoryId);
            this.mGetStickerRequest.setRequestListener(new RequestListener<GetStickerResult>() {
                public static ChangeQuickRedirect changeQuickRedirect;

                public void onRequestSuccess(GetStickerResult getStickerResult) {
                    if (PatchProxy.isSupport(new Object[]{getStickerResult}, this, changeQuickRedirect, false, 119, new Class[]{GetStickerResult.class}, Void.TYPE)) {
                        PatchProxy.accessDispatch(new Object[]{getStickerResult}, this, changeQuickRedirect, false, 119, new Class[]{GetStickerResult.class}, Void.TYPE);
                    } else if (!StickerDetailActivity.this.isFinishing()) {
                        if (getStickerResult.isSuccess()) {
                            List<StickerTopic> stickerTopics = getStickerResult.getStickerTopics();
                            // Only the first topic is shown; a successful result with an empty
                            // topic list ends in the same error state as a failure.
                            if (stickerTopics.size() > 0) {
                                StickerDetailActivity.this.refreshUI(stickerTopics.get(0));
                                return;
                            }
                            StickerDetailActivity.this.resetAsFailed();
                            return;
                        }
                        // A result that is not successful shows its message as a toast before
                        // switching to the error state.
                        ToastUtils.showToast(getStickerResult.mMessage);
                        StickerDetailActivity.this.resetAsFailed();
                    }
                }

                @Override
                public void onRequestFailed(Exception exc) {
                    if (PatchProxy.isSupport(new Object[]{exc}, this, changeQuickRedirect, false, 120, new Class[]{Exception.class}, Void.TYPE)) {
                        PatchProxy.accessDispatch(new Object[]{exc}, this, changeQuickRedirect, false, 120, new Class[]{Exception.class}, Void.TYPE);
                    } else if (!StickerDetailActivity.this.isFinishing()) {
                        // Any exception leads to the same error state as an unsuccessful result,
                        // but without a toast.
                        StickerDetailActivity.this.resetAsFailed();
                    }
                }

                @Override
                public void onRequestComplete() {
                }
            });
            addRequestToQueue(this.mGetStickerRequest);
        }
    }

    private void resetAsFailed() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 127, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 127, new Class[0], Void.TYPE);
        } else {
            // The error view's click handler only puts the empty view back into its loading state;
            // it does not call requestSticker itself.
            this.mEmptyView.showError(new View.OnClickListener() {
                public static ChangeQuickRedirect changeQuickRedirect;

                public void onClick(View view) {
                    if (PatchProxy.isSupport(new Object[]{view}, this, changeQuickRedirect, false, 121, new Class[]{View.class}, Void.TYPE)) {
                        PatchProxy.accessDispatch(new Object[]{view}, this, changeQuickRedirect, false, 121, new Class[]{View.class}, Void.TYPE);
                    } else {
                        StickerDetailActivity.this.mEmptyView.showLoading();
                    }
                }
            });
        }
    }

    // The TuSdk component callbacks in this class only log what they receive; this one writes the
    // result and error to the debug log.
    public void onComponentFinished(TuSdkResult tuSdkResult, Error error, TuFragment tuFragment) {
        if (PatchProxy.isSupport(new Object[]{tuSdkResult, error, tuFragment}, this, changeQuickRedirect, false, 128, new Class[]{TuSdkResult.class, Error.class, TuFragment.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{tuSdkResult, error, tuFragment}, this, changeQuickRedirect, false, 128, new Class[]{TuSdkResult.class, Error.class, TuFragment.class}, Void.TYPE);
            return;
        }
        Log.d(TAG, "onComponentFinished result:" + tuSdkResult + " error:" + error);
    }

    public void onTuEditStickerFragmentEdited(TuEditStickerFragment tuEditStickerFragment, TuSdkResult tuSdkResult) {
        if (PatchProxy.isSupport(new Object[]{tuEditStickerFragment, tuSdkResult}, this, changeQuickRedirect, false, 129, new Class[]{TuEditStickerFragment.class, TuSdkResult.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{tuEditStickerFragment, tuSdkResult}, this, changeQuickRedirect, false, 129, new Class[]{TuEditStickerFragment.class, TuSdkResult.class}, Void.TYPE);
            return;
        }
        // The hub is dismissed at once, then the fragment's activity closes with an animation, and
        // only then is the result logged.
        tuEditStickerFragment.hubDismissRightNow();
        tuEditStickerFragment.dismissActivityWithAnim();
        Log.d(TAG, String.format("onTuEditStickerFragmentEdited %s", tuSdkResult.toString()));
    }

    public boolean onTuEditStickerFragmentEditedAsync(TuEditStickerFragment tuEditStickerFragment, TuSdkResult tuSdkResult) {
        if (PatchProxy.isSupport(new Object[]{tuEditStickerFragment, tuSdkResult}, this, changeQuickRedirect, false, 130, new Class[]{TuEditStickerFragment.class, TuSdkResult.class}, Boolean.TYPE)) {
            return ((Boolean) PatchProxy.accessDispatch(new Object[]{tuEditStickerFragment, tuSdkResult}, this, changeQuickRedirect, false, 130, new Class[]{TuEditStickerFragment.class, TuSdkResult.class}, Boolean.TYPE)).booleanValue();
        }
        Log.d(TAG, "onTuEditStickerFragmentEditedAsync");
        // Does nothing beyond logging and always returns false.
        return false;
    }

    public void onComponentError(TuFragment tuFragment, TuSdkResult tuSdkResult, Error error) {
        if (PatchProxy.isSupport(new Object[]{tuFragment, tuSdkResult, error}, this, changeQuickRedirect, false, 131, new Class[]{TuFragment.class, TuSdkResult.class, Error.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{tuFragment, tuSdkResult, error}, this, changeQuickRedirect, false, 131, new Class[]{TuFragment.class, TuSdkResult.class, Error.class}, Void.TYPE);
            return;
        }
        // Writes the fragment, result and error to the debug log and changes nothing else.
        Log.d(TAG, String.format("onComponentError: fragment - %s, result - %s, error - %s", tuFragment, tuSdkResult, error));
    }

    public void onTuStickerChooseFragmentSelected(StickerChooseFragment stickerChooseFragment, Sticker sticker, List<Sticker> list) {
        if (PatchProxy.isSupport(new Object[]{stickerChooseFragment, sticker, list}, this, changeQuickRedirect, false, 132, new Class[]{StickerChooseFragment.class, Sticker.class, List.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{stickerChooseFragment, sticker, list}, this, changeQuickRedirect, false, 132, new Class[]{StickerChooseFragment.class, Sticker.class, List.class}, Void.TYPE);
            return;
        }
        // The sticker is recorded in StickerPreference and posted on the default EventBus before
        // the branch on mFromSource, so both happen in either mode.
        StickerPreference.getInstance(this.mContext).addSticker(sticker);
        EventBus.getDefault().post(new StickerChooseEvent(sticker));
        // In source-1 mode this activity stays open: the dialog's use button stores the sticker
        // and group and opens the photo picker.
        if (this.mFromSource == 1) {
            ShowChooseStickerDialog showChooseStickerDialog = new ShowChooseStickerDialog(this, sticker, list);
            showChooseStickerDialog.setOnStickerChosenListener(new ShowChooseStickerDialog.OnStickerChosenListener() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onStickerChosen(Sticker sticker, List<Sticker> list) {
                    if (PatchProxy.isSupport(new Object[]{sticker, list}, this, changeQuickRedirect, false, 122, new Class[]{Sticker.class, List.class}, Void.TYPE)) {
                        PatchProxy.accessDispatch(new Object[]{sticker, list}, this, changeQuickRedirect, false, 122, new Class[]{Sticker.class, List.class}, Void.TYPE);
                        return;
                    }
                    // Both fields must be set before pickPhoto, because showEditStickerComponent
                    // reads them when the picker result comes back.
                    StickerDetailActivity.this.mSelectedSticker = sticker;
                    StickerDetailActivity.this.mSelectedStickerGroup = list;
                    StickerDetailActivity.this.pickPhoto();
                }
            });
            showChooseStickerDialog.show();
            return;
        }
        // otherwise hand the chosen sticker back to the caller
        Intent intent = new Intent();
        intent.putExtra("sticker", sticker);
        // The list has to be an ArrayList for this cast to succeed and the serializable overload
        // of putExtra to be chosen; a null list passes the cast.
        intent.putExtra("sticker_group", (ArrayList) list);
        // The caller receives "sticker" and "sticker_group".
        setResult(RESULT_OK, intent);
        // Finishing right after setResult returns control, with the sticker and its group, to the
        // activity that started this one.
        finish();
    }

    // Receives the first path that the picker returned, and sends it with the stored sticker and
    // group to StickerEditActivity.
    private void showEditStickerComponent(String str) {
        if (PatchProxy.isSupport(new Object[]{str}, this, changeQuickRedirect, false, 133, new Class[]{String.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{str}, this, changeQuickRedirect, false, 133, new Class[]{String.class}, Void.TYPE);
            return;
        }
        Intent intent = new Intent(this, StickerEditActivity.class);
        intent.putExtra("com.valsaro.android.InputPath", str);
        intent.putExtra("sticker", this.mSelectedSticker);
        intent.putExtra("sticker_group", (ArrayList) this.mSelectedStickerGroup);
        // Request code 1002 equals REQUEST_CODE_CHOOSE_STICKER; onActivityResult acts only on 103,
        // so this result receives only the superclass handling.
        startActivityForResult(intent, 1002);
    }

    public void pickPhoto() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 134, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 134, new Class[0], Void.TYPE);
            return;
        }
        Intent intent = new Intent("com.valsaro.android.action.pick");
        // Asks for multi-select of up to 20 items with none preselected and face detection on.
        intent.putExtra("com.valsaro.android.multiSelect", true);
        intent.putExtra("com.valsaro.android.hasSelect", 0);
        intent.putExtra("com.valsaro.android.maxCount", 20);
        intent.putExtra("com.valsaro.android.uimode", 1);
        intent.putExtra("com.valsaro.android.detectFace", true);
        // setPackage limits resolution of the implicit pick action to activities in this app's own
        // package.
        intent.setPackage(getPackageName());
        startActivityForResult(intent, 103);
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        if (PatchProxy.isSupport(new Object[]{new Integer(i), new Integer(i2), intent}, this, changeQuickRedirect, false, 135, new Class[]{Integer.TYPE, Integer.TYPE, Intent.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{new Integer(i), new Integer(i2), intent}, this, changeQuickRedirect, false, 135, new Class[]{Integer.TYPE, Integer.TYPE, Intent.class}, Void.TYPE);
            return;
        }
        super.onActivityResult(i, i2, intent);
        // Results other than RESULT_OK are ignored for every request code, after the superclass
        // has seen them.
        if (i2 != RESULT_OK) {
            return;
        }
        if (i == 103) {
            List<String> stringArrayListExtra = intent.getStringArrayListExtra("com.valsaro.android.OutputPaths");
            // Several photos may come back, but only the first one goes to the editor; an empty
            // list does nothing.
            if (stringArrayListExtra.size() > 0) {
                showEditStickerComponent(stringArrayListExtra.get(0));
            }
        }
    }
}
