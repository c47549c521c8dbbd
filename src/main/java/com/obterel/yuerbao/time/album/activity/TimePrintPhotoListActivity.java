/*
 * Shows the photos chosen for printing in a two-column grid below a full-width header and lets the
 * user open each one in TimePrintPhotoEditActivity. The print limits, the aspect ratio and the
 * product code arrive as intent extras and are passed on to the editor. Edits come back through
 * onActivityResult, which replaces or removes the photo, updates the total and remembers edited
 * photos by their extraInfo. The next button checks the total against the limits and the aspect
 * fit, then chains an order request into an add-to-cart request whose result opens the checkout
 * page. The add button and the back press report edits to other screens through EventBus.
 */
package com.obterel.yuerbao.time.album.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.dialog.YBDialog;
import com.obterel.yuerbao.dialog.YBDialogAction;
import com.obterel.yuerbao.hybrid.UrlRouter;
import com.obterel.yuerbao.time.album.adapter.PrintPhotoAdapter;
import com.obterel.yuerbao.time.album.event.AlbumPhotosEvent;
import com.obterel.yuerbao.time.album.model.TimeAlbumDetailsResult.AlbumPhoto;
import com.obterel.yuerbao.time.album.model.TimePrintPhotoAddCartResult;
import com.obterel.yuerbao.time.album.model.TimePrintPhotoCreateOrderResult;
import com.obterel.yuerbao.time.album.request.PrintPhotoAddCartRequest;
import com.obterel.yuerbao.time.album.request.PrintPhotoCreateOrderRequest;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.utils.ViewHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.NetworkUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Router(bundleName = "Tool", value = "yb/time/print_photo_list")
@AnalysePage(pageName = "打印照片预览")
public class TimePrintPhotoListActivity extends SwipeBackActivity {
    private PrintPhotoAdapter adapter;
    private TextView photoCountView;
    private View nextView;
    /**
     * Index into the photo list, with the header excluded, of the photo sent to the editor; it
     * stays -1 until an item is clicked.
     */
    private int editPosition = -1;
    /**
     * Built lazily and shared by the add and next buttons.
     */
    private View.OnClickListener clickListener;
    /**
     * Kept so that a new request is only sent when none is pending, which turns repeated taps into
     * no-ops; the cart request below works the same way.
     */
    private PrintPhotoCreateOrderRequest createOrderRequest;
    private PrintPhotoAddCartRequest addCartRequest;
    /**
     * Edited photos keyed by extraInfo; null until the first edit is kept.
     */
    private Map<String, AlbumPhoto> editedPhotos;

    /**
     * These defaults also apply when the intent lacks the matching extras.
     */
    private int minPrintCount = 1;
    private int maxPrintCount = 99;
    private float aspectRatio = 1.49f;
    private String productCode;
    /**
     * Set once any edit result is applied, which makes back ask before discarding.
     */
    private boolean photosEdited;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ToolResources.LayoutRes.time_activity_print_photo_list);
        Intent intent = getIntent();
        this.minPrintCount = intent.getIntExtra("min_print_count", 1);
        this.maxPrintCount = intent.getIntExtra("max_print_count", 99);
        this.aspectRatio = intent.getFloatExtra("aspect_ratio", 1.49f);
        this.productCode = intent.getStringExtra("product_code");
        ArrayList<AlbumPhoto> photos = getIntent().getParcelableArrayListExtra("key_album_photos");
        // On empty photos or a non-positive maximum, the activity stays open showing only the bare
        // layout: no adapter, title or buttons are set up.
        if (CollectionUtils.isEmpty(photos) || this.maxPrintCount <= 0) {
            ToastUtils.showShortToast("数据异常，请尝试重新打开页面");
            return;
        }
        setCenterTitle("照片预览与编辑");
        RecyclerView recyclerView = (RecyclerView) findViewById(ToolResources.IdRes.rv_print_photo_list);
        // Two columns, with the span lookup below giving the header at position 0 both of them.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The header spans the whole row.
                return position == 0 ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        this.adapter = new PrintPhotoAdapter(this, photos);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Turns the adapter position into a photo index by skipping the header, so the
                // header gets -1 and falls through to zero offsets.
                int itemPosition = parent.getChildAdapterPosition(view);
                if (TimePrintPhotoListActivity.this.adapter.hasHeader()) {
                    itemPosition--;
                }
                int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
                int space = ScreenUtils.dpToPx(12);
                if (itemPosition >= 0) {
                    int column = itemPosition % spanCount;
                    // Splits the 12dp gap so the columns share it evenly. If 12dp is 36px with 2
                    // columns, column 0 gets left 0 and right 18 while column 1 gets left 18 and
                    // right 0. That leaves 36px between the columns and none at the outer edges,
                    // and every cell also gets the gap below it.
                    outRect.set(((column + 0) * space) / spanCount, 0, space - (((column + 1) * space) / spanCount), space);
                    return;
                }
                outRect.left = 0;
                outRect.right = 0;
                outRect.top = 0;
                outRect.bottom = 0;
            }
        });
        this.adapter.setHeaderView(LayoutInflater.from(this).inflate(ToolResources.LayoutRes.time_print_photo_header, recyclerView, false));
        // The listener's position is used as an index into the photo list, so it excludes the
        // header; onActivityResult adds the header back when refreshing the row.
        this.adapter.setOnItemClickListener((itemView, position) -> {
            analyse("照片打印照片编辑点击");
            TimePrintPhotoListActivity.this.editPosition = position;
            AlbumPhoto curPhoto = TimePrintPhotoListActivity.this.adapter.getItems().get(position);
            Intent editIntent = new Intent(TimePrintPhotoListActivity.this, TimePrintPhotoEditActivity.class);
            editIntent.putExtra("print_photo", curPhoto);
            // The editor receives the current total across all photos together with the limits and
            // aspect ratio, and it replies under request code 101.
            editIntent.putExtra("all_print_photo_count", TimePrintPhotoListActivity.this.getPrintPhotoCount());
            editIntent.putExtra("min_print_count", TimePrintPhotoListActivity.this.minPrintCount);
            editIntent.putExtra("max_print_count", TimePrintPhotoListActivity.this.maxPrintCount);
            editIntent.putExtra("aspect_ratio", TimePrintPhotoListActivity.this.aspectRatio);
            TimePrintPhotoListActivity.this.startActivityForResult(editIntent, 101);
        });
        recyclerView.setAdapter(this.adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Preloading runs once scrolling stops (SCROLL_STATE_IDLE) and
                // not on every frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    TimePrintPhotoListActivity.this.preloadVisiblePhotos(recyclerView);
                }
            }
        });
        this.photoCountView = (TextView) findViewById(ToolResources.IdRes.tv_print_photo_count);
        this.photoCountView.setText("共" + getPrintPhotoCount() + "张");
        findViewById(ToolResources.IdRes.tv_add_print_photo).setOnClickListener(getClickListener());
        this.nextView = findViewById(ToolResources.IdRes.tv_print_photo_next);
        this.nextView.setOnClickListener(getClickListener());
    }

    // Downloads the large variants of the visible photos in advance.
    private void preloadVisiblePhotos(RecyclerView recyclerView) {
        if (NetworkUtils.isWifi(this)) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                // Layout positions include the header, so both ends are shifted to photo indexes,
                // and the first is clamped to 0 because the header row maps to -1. With the header
                // and rows up to 5 on screen, photos 0 through 4 are preloaded.
                int headerOffset = this.adapter.hasHeader() ? 1 : 0;
                int firstPosition = Math.max(0, linearLayoutManager.findFirstVisibleItemPosition() - headerOffset);
                int lastPosition = linearLayoutManager.findLastVisibleItemPosition() - headerOffset;
                List<AlbumPhoto> photos = this.adapter.getItems();
                if (!CollectionUtils.isEmpty(photos)) {
                    int count = photos.size();
                    // Stops at the last visible photo or the end of the list. When nothing is
                    // visible, the last position is negative and the loop does not run.
                    while (firstPosition >= 0 && firstPosition <= lastPosition && firstPosition < count) {
                        preloadPhoto(photos.get(firstPosition).imgUrl);
                        firstPosition++;
                    }
                }
            }
        }
    }

    private void preloadPhoto(String url) {
        if (!AndroidUtils.isActivityDestroyed(this)) {
            // Requests the photo URL with "!1920.jpg" appended; the downloaded file is not used by
            // this screen.
            Glide.with(this.mContext).download(url + "!1920.jpg").into(new SimpleTarget() {
                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    cacheFile((File) resource, transition);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                }

                public void cacheFile(File resource, Transition<? super File> transition) {
                }
            });
        }
    }

    /**
     * Counts prints, not photos, by summing each photo's num: three photos with 1, 2 and 4 copies
     * give 7.
     */
    private int getPrintPhotoCount() {
        int count = 0;
        for (AlbumPhoto photo : this.adapter.getItems()) {
            count += photo.num;
        }
        return count;
    }

    private void updatePhotoCount() {
        this.photoCountView.setText("共" + getPrintPhotoCount() + "张");
    }

    private View.OnClickListener getClickListener() {
        if (this.clickListener == null) {
            this.clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both buttons share this listener, so the view id decides the action.
                    int id = v.getId();
                    if (id == ToolResources.IdRes.tv_add_print_photo) {
                        TimePrintPhotoListActivity.this.analyse("照片打印添加照片按钮点击");
                        // Before closing, any kept edits are posted as an AlbumPhotosEvent of type
                        // 0; nothing is posted when no edit was kept.
                        if (!CollectionUtils.isEmpty(TimePrintPhotoListActivity.this.editedPhotos)) {
                            EventBus.getDefault().post(new AlbumPhotosEvent(0, TimePrintPhotoListActivity.this.editedPhotos));
                        }
                        TimePrintPhotoListActivity.this.finish();
                    } else if (id == ToolResources.IdRes.tv_print_photo_next) {
                        TimePrintPhotoListActivity.this.analyse("照片打印下一步按钮点击");
                        // An order needs the total within the limits. If any photo is out of the
                        // adapter's aspect range, the user must first confirm in a dialog, and
                        // cancelling leaves the list as it is.
                        if (TimePrintPhotoListActivity.this.checkPrintCount()) {
                            if (TimePrintPhotoListActivity.this.isAllPhotosAspectFit()) {
                                TimePrintPhotoListActivity.this.createOrder();
                            } else {
                                new YBDialog.Builder(TimePrintPhotoListActivity.this).setFullWidth().setIconRes(ToolResources.Drawable2.shequ_img_grow_popup_bear).setIconWidth(ScreenUtils.dpToPx(64)).setIconHeight(ScreenUtils.dpToPx(73)).setPadding(0, 0, 0, 0).setTitle((CharSequence) "小提示").setMessage((CharSequence) "你有部分照片存在比例不合适被截取的情况，确认是否不再需要调整，直接打印？").setPositiveText((CharSequence) "确认下单").setPositiveListener(new YBDialog.ActionListener() {
                                    @Override
                                    public void onAction(YBDialog dialog, YBDialogAction which) {
                                        TimePrintPhotoListActivity.this.createOrder();
                                    }
                                }).setNegativeText(ToolResources.StringRes.cancel).build().show();
                            }
                        }
                    }
                }
            };
        }
        return this.clickListener;
    }

    /**
     * Both bounds are inclusive: with min 1 and max 99, totals 1 through 99 pass, 0 shows the
     * minimum hint and 100 shows the maximum hint.
     */
    private boolean checkPrintCount() {
        int total = getPrintPhotoCount();
        if (total < this.minPrintCount) {
            ToastUtils.showShortToast(getString(ToolResources.StringRes.print_photo_min_hint, new Object[]{Integer.valueOf(this.minPrintCount)}));
            return false;
        } else if (total <= this.maxPrintCount) {
            return true;
        } else {
            ToastUtils.showShortToast(getString(ToolResources.StringRes.print_photo_max_hint, new Object[]{Integer.valueOf(this.maxPrintCount)}));
            return false;
        }
    }

    private boolean isAllPhotosAspectFit() {
        for (AlbumPhoto photo : this.adapter.getItems()) {
            // Stops at the first photo the adapter reports as outside the aspect range.
            if (this.adapter.isOutOfAspectRange(photo)) {
                return false;
            }
        }
        return true;
    }

    private void createOrder() {
        // Ignores the tap while an earlier order request is still running. The next button stays
        // disabled until the order fails or the cart step ends.
        if (this.createOrderRequest == null || this.createOrderRequest.isFinished()) {
            this.nextView.setEnabled(false);
            showLoadingDialog("订单生成中……");
            this.createOrderRequest = new PrintPhotoCreateOrderRequest();
            this.createOrderRequest.setImgs(this.adapter.getItems());
            this.createOrderRequest.setType(0);
            this.createOrderRequest.setProductCode(this.productCode);
            this.createOrderRequest.setCallback(new ResultCallback < TimePrintPhotoCreateOrderResult > () {
                @Override
                public void onSuccess(TimePrintPhotoCreateOrderResult result) {
                    if (!ViewHelper.isActivityDead(TimePrintPhotoListActivity.this)) {
                        if (result.isSuccess()) {
                            // On success the dialog and the disabled button are left as they are,
                            // and addToCart's onFinish restores them. The quantity sent is 1,
                            // while num and biz_data travel into the checkout URL.
                            TimePrintPhotoListActivity.this.addToCart(result.iid, result.skuId, 1, result.biz_data, result.num);
                            return;
                        }
                        ToastUtils.showShortToast(result.mMessage);
                        TimePrintPhotoListActivity.this.nextView.setEnabled(true);
                        TimePrintPhotoListActivity.this.dismissLoadingDialog();
                    }
                }

                @Override
                public void onError(Exception e) {
                    // The button and dialog are restored here because this request's onFinish does
                    // nothing.
                    if (!ViewHelper.isActivityDead(TimePrintPhotoListActivity.this)) {
                        TimePrintPhotoListActivity.this.nextView.setEnabled(true);
                        TimePrintPhotoListActivity.this.dismissLoadingDialog();
                    }
                }

                @Override
                public void onFinish() {
                }
            });
            addRequestToQueue(this.createOrderRequest);
        }
    }

    /**
     * Adds the created item to the cart and opens the trade page for the returned cart id, with
     * pay_direct=true, nums and biz_data in the query. It runs only when no earlier cart request
     * is pending.
     */
    private void addToCart(int iid, int skuId, int quantity, int biz_data, final int num) {
        if (this.addCartRequest == null || this.addCartRequest.isFinished()) {
            this.addCartRequest = new PrintPhotoAddCartRequest(iid, skuId, quantity);
            this.addCartRequest.setCallback(new ResultCallback < TimePrintPhotoAddCartResult > () {
                @Override
                public void onSuccess(TimePrintPhotoAddCartResult result) {
                    if (!ViewHelper.isActivityDead(TimePrintPhotoListActivity.this)) {
                        if (result.isSuccess()) {
                            UrlRouter.openUrl("https://m.shop.example/trade/trade.html?_cart_id=" + result.cart_id + "&pay_direct=true&nums=" + num + "&biz_data=" + biz_data, TimePrintPhotoListActivity.this);
                        } else {
                            ToastUtils.showShortToast(result.mMessage);
                        }
                    }
                }

                @Override
                public void onError(Exception e) {
                }

                @Override
                public void onFinish() {
                    // Restores the next button and closes the dialog opened in createOrder.
                    if (!ViewHelper.isActivityDead(TimePrintPhotoListActivity.this)) {
                        TimePrintPhotoListActivity.this.nextView.setEnabled(true);
                        TimePrintPhotoListActivity.this.dismissLoadingDialog();
                    }
                }
            });
            addRequestToQueue(this.addCartRequest);
        }
    }

    @Override
    public void onBackPressed() {
        // After an edit, back asks first. Confirming posts an AlbumPhotosEvent of type 1 with no
        // photos before leaving, and declining keeps the screen open.
        if (this.photosEdited) {
            new MaterialDialog.Builder(this).content((CharSequence) "您已经编辑过照片，确定要放弃修改吗？").positiveText(ToolResources.StringRes.confirm).onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    EventBus.getDefault().post(new AlbumPhotosEvent(1, null));
                    // The superclass method is called directly so that the confirmation does not
                    // show again.
                    TimePrintPhotoListActivity.super.onBackPressed();
                }
            }).negativeText(ToolResources.StringRes.cancel).build().show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through the same edit check as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and other request codes are ignored.
        if (resultCode == RESULT_OK && requestCode == 101 && data != null) {
            AlbumPhoto updatedPhoto = (AlbumPhoto) data.getParcelableExtra("print_photo");
            // The stored position must still index the list, so an unset -1 or a position past the
            // end drops the result.
            if (updatedPhoto != null && this.editPosition >= 0 && this.editPosition < this.adapter.getDataCount()) {
                this.photosEdited = true;
                // A count of zero or less from the editor removes the photo instead of keeping it
                // at zero copies. Removed photos are not put into editedPhotos.
                if (updatedPhoto.num <= 0) {
                    this.adapter.removeItemAt(this.editPosition);
                } else {
                    recordEditedPhoto(this.editPosition, updatedPhoto);
                    this.adapter.getItems().set(this.editPosition, updatedPhoto);
                    PrintPhotoAdapter printPhotoAdapter = this.adapter;
                    int i = this.editPosition;
                    // Adapter positions include the header, so the photo index is shifted by one
                    // when a header exists: photo 2 refreshes row 3.
                    printPhotoAdapter.notifyItemChanged((this.adapter.hasHeader() ? 1 : 0) + i);
                }
                updatePhotoCount();
            }
        }
    }

    // Keeps the edited photos so they can be handed back when more photos are added.
    private void recordEditedPhoto(int position, AlbumPhoto photo) {
        if (photo != null && (position >= 0 || position < this.adapter.getDataCount())) {
            if (this.editedPhotos == null) {
                this.editedPhotos = new HashMap();
            }
            // Entries sharing an extraInfo overwrite each other, so a photo edited twice keeps
            // only its latest state.
            this.editedPhotos.put(photo.extraInfo, photo);
        }
    }
}
