/*
 * Lets the user fill a desk calendar of thirteen photo slots, a cover followed by twelve month
 * pictures, and then order prints of it. Each slot is a null entry in the adapter's list until it
 * is filled. A tap on an empty slot goes through baby selection to the album picker, and a tap on
 * a filled slot opens the photo editor. onActivityResult writes the returned photos back into the
 * slot saved in pendingPosition or editPosition. Long-press dragging reorders that same list, and
 * the next button places an order only when every slot holds a photo.
 */
package com.obterel.yuerbao.time.album.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.minebex.android.hbrouter.HBRouter;
import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.babymanager.model.Baby;
import com.obterel.yuerbao.hybrid.WebActivity;
import com.obterel.yuerbao.time.album.model.TimeAlbumDetailsResult;
import com.obterel.yuerbao.time.album.model.TimePrintPhotoCreateOrderResult;
import com.obterel.yuerbao.time.album.request.PrintPhotoCreateOrderRequest;
import com.obterel.yuerbao.time.album.widget.AlbumMonthDecoration;
import com.obterel.yuerbao.time.album.widget.ListItemMover;
import com.obterel.yuerbao.time.baby.BreedActivity;
import com.obterel.yuerbao.time.post.activity.ChooseBabyActivity;
import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.utils.ViewHelper;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@Router(bundleName = "Tool", value = {"yb/time/calendar_edit"})
@AnalysePage(pageName = "台历编辑")
public class DeskCalendarEditActivity extends SwipeBackActivity {

    // Distinct request codes let onActivityResult tell results from the album picker, the baby
    // chooser and the photo editor apart.
    private static final int REQUEST_CODE_CUSTOMIZE_TAKE = 10011;
    private static final int REQUEST_CODE_CHOOSE_BABY = 10012;
    private static final int REQUEST_CODE_EDIT_PHOTO = 10013;

    // Zero until a baby is picked in the chooser; once it is positive, later add taps skip baby
    // selection and open that baby's album directly.
    private long babyId;
    // Side length in pixels of each square cell, set in setupRecyclerView before the adapter
    // creates any holders.
    private int photoSize;
    private TextView countView;
    private View nextButton;
    // Print type read from the router extras and sent with the order.
    private int typeId;
    private ImageView addButton;
    private ImageView minusButton;
    // Number of copies to print; the minus button keeps it at 1 or more.
    private int photoCount = 1;
    private View.OnClickListener clickListener;
    // Data index of the slot handed to the photo editor, read back when its result arrives.
    private int editPosition;
    // Kept so that a second tap on next, while an order request is still running, does not send
    // another order.
    private PrintPhotoCreateOrderRequest orderRequest;
    // Passed to the album picker and the photo editor under the minPixel key; 720 unless the
    // router extras give min_pixel.
    private int minPixel = 720;
    private PhotoAdapter photoAdapter;
    // Data index of the slot tapped to add a photo, kept across the round trips to the baby
    // chooser and the album picker.
    private int pendingPosition;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_desk_calendar_edit);
        typeId = HBRouter.getInt(getIntent().getExtras(), "type_id", 0);
        minPixel = HBRouter.getInt(getIntent().getExtras(), "min_pixel", 720);
        setCenterTitle("台历编辑");
        // bindViews runs first because it creates the shared click listener and draws the copy
        // counter; the next button then reuses that same listener instance.
        bindViews();
        setupRecyclerView();
        nextButton = findViewById(R.id.tv_calendar_next);
        nextButton.setOnClickListener(getClickListener());
    }

    private void setupRecyclerView() {
        RecyclerView photosView = (RecyclerView) findViewById(R.id.rv_calendar_photos);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        // Works on layout positions: 0 is the header view and 1 is the first data item, the cover,
        // so both take all three columns while the twelve month photos sit three to a row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 封面图占满一行
                if (position == 0 || position == 1) {
                    return 3;
                }
                return 1;
            }
        });
        photosView.setLayoutManager(layoutManager);
        AlbumMonthDecoration decoration = new AlbumMonthDecoration(ScreenUtils.dpToPx(6), ScreenUtils.dpToPx(8));
        decoration.setHasCover(true);
        photosView.addItemDecoration(decoration);
        // 封面图 + 12张日历单图
        List<TimeAlbumDetailsResult.AlbumPhoto> photos = new ArrayList<>(13);
        // Every slot starts as null, which the adapter draws as an empty cell and the click
        // handler treats as a request to add a photo.
        for (int i = 0; i < 13; i++) {
            photos.add(null);
        }
        photoAdapter = new PhotoAdapter(this, photos);

        // Long-press to move items
        ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // 头部不可拖动
                if (viewHolder.getAdapterPosition() == 0) {
                    return makeMovementFlags(0, 0);
                }
                // Every other cell can be dragged in any direction; swipe flags are 0, so onSwiped
                // has nothing to do.
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                // Adapter positions include the header, so subtracting one turns them into data
                // indexes; a target of -1 is the header itself, and that move is refused.
                final int fromPos = source.getAdapterPosition() - 1;
                final int toPos = target.getAdapterPosition() - 1;
                if (toPos != -1) {
                    ListItemMover.moveItem(photoAdapter.getItems(), fromPos, toPos);
                    // The list is changed first and the adapter told afterwards, so the bound
                    // cells already match the new order when the move animates.
                    photoAdapter.notifyItemMoved(fromPos + (photoAdapter.hasHeader() ? 1 : 0), toPos + (photoAdapter.hasHeader() ? 1 : 0));
                    // The cover's full-width span belongs to layout position 1, not to the photo,
                    // so any move into or out of the cover slot redraws all cells to give them the
                    // right size.
                    if (fromPos == 0 || toPos == 0) {
                        photoAdapter.notifyDataSetChanged();
                    }
                    return true;
                }

                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public boolean isLongPressDragEnabled() {
                // Dragging starts on a long press anywhere on a cell.
                return true;
            }
        });
        touchHelper.attachToRecyclerView(photosView);

        View headerView = LayoutInflater.from(this).inflate(R.layout.time_desk_calendar_edit_header, photosView, false);
        // Fits three equal squares per row after 36dp of spacing is taken off the width; for
        // example, if dpToPx(36) is 108 on a 1080-pixel-wide screen, each cell is (1080 - 108) / 3
        // = 324 pixels.
        photoSize = (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(36)) / 3;
        photoAdapter.setHeaderView(headerView);
        photoAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View rootView, int position) {
                // position arrives as a data index because the adapter's own click handler has
                // already removed the header offset; a null slot means add, and anything else
                // means edit.
                TimeAlbumDetailsResult.AlbumPhoto data = photoAdapter.getItems().get(position);
                if (data == null) {
                    analyse("台历打印添加照片按钮点击");
                    onAddPhotoClicked(position);
                    return;
                }
                analyse("台历打印照片编辑点击");
                openPhotoEditor(position);
            }
        });
        photosView.setAdapter(photoAdapter);
    }

    private void openPhotoEditor(int position) {
        // Remembered so that onActivityResult knows which slot the photo returned by
        // TimePrintPhotoEditActivity replaces.
        editPosition = position;
        TimeAlbumDetailsResult.AlbumPhoto photo = photoAdapter.getItems().get(position);

        Intent intent = new Intent(DeskCalendarEditActivity.this, TimePrintPhotoEditActivity.class);
        intent.putExtra("print_photo", photo);
        intent.putExtra("scene", 1);
        intent.putExtra("bid", babyId);
        intent.putExtra("com.valsaro.android.minPixel", minPixel);
        startActivityForResult(intent, REQUEST_CODE_EDIT_PHOTO);
    }

    private void onAddPhotoClicked(int position) {
        pendingPosition = position;
        // Baby resolution order: an id already chosen wins; with no default baby the user must
        // first create one; with exactly one valid baby its album opens at once, though that id is
        // not stored, so the next tap checks again; with several babies the chooser runs and its
        // result resumes this flow in onActivityResult. An empty list of valid babies does
        // nothing.
        if (babyId > 0) {
            openAlbumPicker(position, babyId);
        } else if (BabyManager.getInstance().getDefaultBaby() == null) {
            showCreateBabyDialog();
        } else {
            List<Baby> validBabies = BabyManager.getInstance().getValidBabies();
            if (!CollectionUtils.isEmpty(validBabies)) {
                if (validBabies.size() == 1) { // 只有一个宝宝直接打开相册页面
                    openAlbumPicker(position, validBabies.get(0).babyId);
                } else { // 拥有多个宝宝的用户需要选择宝宝
                    openBabyChooser();
                }
            }
        }
    }

    private void showCreateBabyDialog() {
        new MaterialDialog.Builder(this)
                .content("你需要创建自己的宝宝才能打印哦")
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        analyse("台历打印创建宝宝");
                        // Only starts the baby creation page; nothing here resumes the photo pick
                        // when that page closes.
                        Intent intent = new Intent(DeskCalendarEditActivity.this, BreedActivity.class);
                        intent.putExtra("need_invite_code", false);
                        intent.putExtra("can_back_press", true);
                        startActivity(intent);
                    }
                })
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        analyse("台历打印取消创建宝宝");
                    }
                })
                .build()
                .show();
    }

    /**
     * 选择照片时，自动跳到对应宝宝的相册
     */
    private void openAlbumPicker(int position, long babyId) {
        int maxCount;
        // A filled slot can only be replaced one for one, so the picker allows a single photo. For
        // an empty slot it allows as many photos as there are empty slots from here to the end,
        // matching how fillEmptySlots fills forward. Example: tapping empty index 4 when indexes 4
        // to 12 already hold two photos allows 7.
        if (getPhotoAt(position) != null) {
            maxCount = 1;
        } else {
            maxCount = 0;
            for (int i = position, count = photoAdapter.getDataCount(); i < count; i++) {
                if (getPhotoAt(i) == null) {
                    maxCount++;
                }
            }
        }
        Intent intent = new Intent(this, TimeAlbumDetailsActivity.class);
        intent.putExtra("com.valsaro.android.multiSelect", true);
        intent.putExtra("com.valsaro.android.maxCount", maxCount);
        intent.putExtra("allowLessChoose", true);
        intent.putExtra("com.valsaro.android.title", "选择照片");
        intent.putExtra("type", 1);
        intent.putExtra("com.valsaro.android.bid", babyId);
        intent.putExtra("com.valsaro.android.printCalendar", true);
        intent.putExtra("com.valsaro.android.minPixel", minPixel);
        startActivityForResult(intent, REQUEST_CODE_CUSTOMIZE_TAKE);
    }

    private TimeAlbumDetailsResult.AlbumPhoto getPhotoAt(int position) {
        // Takes a data index without a bounds check, so an index outside the list throws.
        return photoAdapter.getItems().get(position);
    }


    private void openBabyChooser() {
        Intent intent = new Intent(this, ChooseBabyActivity.class);
        intent.putExtra("is_come_from_native_page", true);
        //we should set a flag to make a distinction whether we jump from native page or jump from h5 page
        startActivityForResult(intent, REQUEST_CODE_CHOOSE_BABY);
    }

    private void bindViews() {
        countView = (TextView) findViewById(R.id.tv_count);
        addButton = (ImageView) findViewById(R.id.iv_add);
        addButton.setOnClickListener(getClickListener());
        minusButton = (ImageView) findViewById(R.id.iv_minus);
        minusButton.setOnClickListener(getClickListener());
        // Draws the starting count of 1 and the gray minus icon.
        updateCountViews();
    }

    private View.OnClickListener getClickListener() {
        // Built once and shared by the plus, minus and next buttons, which are told apart by view
        // id.
        if (clickListener == null) {
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int id = view.getId();
                    if (id == R.id.iv_add) {
                        photoCount++;
                        updateCountViews();
                    } else if (id == R.id.iv_minus) {
                        // The count never drops below 1; at 1 the tap only shows a toast.
                        if (photoCount <= 1) {
                            ToastUtils.showShortToast("至少打印1本哦");
                        } else {
                            photoCount--;
                            updateCountViews();
                        }
                    } else if (id == R.id.tv_calendar_next) {
                        analyse("台历打印下一步按钮点击");
                        // An order needs all thirteen slots filled; any null slot blocks it with a
                        // toast.
                        if (isAllPhotosFilled()) {
                            submitOrder();
                        } else {
                            ToastUtils.showShortToast("日历图片需要完整才可以哦~");
                        }
                    }
                }
            };
        }
        return clickListener;
    }

    private void submitOrder() {
        // A new order goes out only when none has been sent or the last one has finished, so
        // repeated taps during a request are ignored; the button also stays disabled until the
        // callback enables it again.
        if (orderRequest == null || orderRequest.isFinished()) {
            nextButton.setEnabled(false);
            showLoadingDialog("订单生成中……");
            orderRequest = new PrintPhotoCreateOrderRequest();
            // Copies the slot list into a new list, so the request keeps the photo order as it was
            // at this tap even if the grid is rearranged afterwards.
            ArrayList<TimeAlbumDetailsResult.AlbumPhoto> photos = new ArrayList<>(13);
            photos.addAll(photoAdapter.getItems());
            orderRequest.setImgs(photos);
            orderRequest.setTypeId(typeId);
            orderRequest.setQuantity(photoCount);
            orderRequest.setType(1);
            orderRequest.setCallback(new ResultCallback<TimePrintPhotoCreateOrderResult>() {
                @Override
                public void onFinish() {
                }

                @Override
                public void onSuccess(TimePrintPhotoCreateOrderResult result) {
                    // The reply can arrive after the page has closed; the view updates are then
                    // skipped, which also leaves the button and the dialog as they are.
                    if (ViewHelper.isActivityDead(DeskCalendarEditActivity.this)) {
                        return;
                    }
                    // On success the order continues in a web page; on failure the server's
                    // message is shown. In both cases the button is enabled again.
                    if (result.isSuccess()) {
                        openWebPage(result.targetUrl);
                    } else {
                        ToastUtils.showShortToast(result.mMessage);
                    }
                    nextButton.setEnabled(true);
                    dismissLoadingDialog();
                }

                @Override
                public void onError(Exception e) {
                    if (ViewHelper.isActivityDead(DeskCalendarEditActivity.this)) {
                        return;
                    }
                    nextButton.setEnabled(true);
                    dismissLoadingDialog();
                }
            });
            addRequestToQueue(orderRequest);
        }
    }

    private void openWebPage(String targetUrl) {
        try {
            // The whole URL goes in under the url key, and each query parameter also goes in as
            // its own string extra; for ...?a=1&b=2 the extras gain a=1 and b=2. Only the first
            // value of a repeated key is passed. A null or non-hierarchical URL throws here, and
            // the catch only logs it, so no page opens.
            Uri uri = Uri.parse(targetUrl);
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("url", targetUrl);
            Set<String> paramKeys = uri.getQueryParameterNames();
            for (String k : paramKeys) {
                intent.putExtra(k, uri.getQueryParameter(k));
            }
            startActivity(intent);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void updateCountViews() {
        countView.setText(Integer.toString(photoCount));
        // The minus icon turns gray at the floor of 1.
        minusButton.setImageResource(photoCount <= 1 ? R.drawable.social_ic_delete_photo_gray : R.drawable.social_ic_delete_photo);
        addButton.setImageResource(R.drawable.social_ic_add_photo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen or an empty result leaves the slots unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_CODE_CUSTOMIZE_TAKE) {
            ArrayList<TimeAlbumDetailsResult.AlbumPhoto> photos = data.getParcelableArrayListExtra("com.valsaro.android.AlbumPhotos");
            if (CollectionUtils.isEmpty(photos)) {
                return;
            }

            // When the tapped slot is empty, the picked photos fill the empty slots from there on,
            // in order; when it is filled, only the first picked photo replaces it.
            if (getPhotoAt(pendingPosition) == null) {
                fillPhotos(photos, pendingPosition);
            } else {
                setPhotoAt(photos.get(0), pendingPosition);
            }
        } else if (requestCode == REQUEST_CODE_CHOOSE_BABY) {
            // Stored so that later add taps skip the chooser; a missing extra gives 0, which still
            // opens the picker with that id and sends the next tap back through baby selection.
            babyId = data.getLongExtra("select_baby_id", 0);
            openAlbumPicker(pendingPosition, babyId);
        } else if (requestCode == REQUEST_CODE_EDIT_PHOTO && editPosition >= 0 && editPosition < photoAdapter.getItems().size()) {
            TimeAlbumDetailsResult.AlbumPhoto photo = data.getParcelableExtra("print_photo");
            photoAdapter.getItems().set(editPosition, photo);
            // When a header exists, the data index is shifted by one to reach the adapter
            // position.
            photoAdapter.notifyItemChanged(editPosition + (photoAdapter.hasHeader() ? 1 : 0));
        }
    }

    private void setPhotoAt(TimeAlbumDetailsResult.AlbumPhoto photo, int position) {
        // Out-of-range positions are ignored rather than throwing.
        if (position < 0 || position >= photoAdapter.getDataCount()) {
            return;
        }
        photoAdapter.getItems().set(position, photo);
        photoAdapter.notifyItemChanged(position + (photoAdapter.hasHeader() ? 1 : 0));
    }

    private void fillPhotos(List<TimeAlbumDetailsResult.AlbumPhoto> photos, int startPos) {
        // 将空的图片位置填充上
        fillEmptySlots(photos, startPos);
    }

    // Walks forward from startPos, clamped at 0, and gives each null slot the next photo taken
    // from the front of photos, which this call empties as it goes. Filled slots are skipped, a
    // null photo uses up its turn and leaves that slot empty, and photos beyond the last empty
    // slot are dropped. Example: starting at 2, with slots 2 and 4 empty and photos [A, B, C],
    // slot 2 gets A, slot 4 gets B, and C goes unused if no later slot is empty.
    private void fillEmptySlots(List<TimeAlbumDetailsResult.AlbumPhoto> photos, int startPos) {
        startPos = Math.max(0, startPos);
        int dataCount = photoAdapter.getDataCount();
        for (int i = startPos; i < dataCount && photos.size() > 0; i++) {
            TimeAlbumDetailsResult.AlbumPhoto photo = photoAdapter.getItems().get(i);
            if (photo == null) {
                TimeAlbumDetailsResult.AlbumPhoto nextPhoto = photos.remove(0);
                if (nextPhoto != null) {
                    photoAdapter.getItems().set(i, nextPhoto);
                }
            }
        }
        // One full refresh covers every slot that may have changed.
        photoAdapter.notifyDataSetChanged();
    }

    @Override
    public void finish() {
        // Leaving with at least one photo placed asks for confirmation first; an empty calendar
        // closes at once.
        if (hasAnyPhoto()) {
            confirmDiscard();
        } else {
            super.finish();
        }
    }

    private boolean hasAnyPhoto() {
        for (TimeAlbumDetailsResult.AlbumPhoto photo : photoAdapter.getItems()) {
            if (photo != null) {
                return true;
            }
        }
        return false;
    }

    private boolean isAllPhotosFilled() {
        for (TimeAlbumDetailsResult.AlbumPhoto photo : photoAdapter.getItems()) {
            if (photo == null) {
                return false;
            }
        }
        return true;
    }

    private void confirmDiscard() {
        new MaterialDialog.Builder(this)
                .content("台历还没定制完，确定放弃吗？")
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Calls the superclass finish directly, because this class's own finish
                        // would show the dialog again.
                        DeskCalendarEditActivity.super.finish();
                    }
                })
                .negativeText(R.string.cancel)
                .build()
                .show();
    }

    // Holds the thirteen slots in items, indexed by data position, with the header ahead of them
    // at adapter position 0; its own click wiring reports data indexes read at tap time.
    private class PhotoAdapter extends BaseRecyclerAdapter<TimeAlbumDetailsResult.AlbumPhoto> {
        private final int headerViewType = 0;
        private final int photoViewType = 1;
        /**
         * Stored here so that the click handler set in bindItemViewHolder can report positions
         * with the header left out.
         */
        private OnItemClickListener itemClickListener;

        public PhotoAdapter(Context context, List<TimeAlbumDetailsResult.AlbumPhoto> data) {
            super(context, data);
        }

        @Override
        public void setOnItemClickListener(OnItemClickListener listener) {
            this.itemClickListener = listener;
        }

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            PhotoViewHolder holder = new PhotoViewHolder(
                    LayoutInflater.from(DeskCalendarEditActivity.this).inflate(R.layout.time_calendar_photo_item, parent, false));
            // Every cell, the cover included, gets the same square size computed in
            // setupRecyclerView.
            holder.photoView.getLayoutParams().width = photoSize;
            holder.photoView.getLayoutParams().height = photoSize;
            return holder;
        }

        @Override
        public void bindItemViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
            TimeAlbumDetailsResult.AlbumPhoto photo = items.get(position);
            if (photo == null) {
                // Clearing the image keeps a recycled holder from still showing an earlier photo
                // in an empty slot.
                viewHolder.photoView.setImageDrawable(null);
            } else {
                ImageLoader.with(DeskCalendarEditActivity.this)
                        .load(photo.imgUrl)
                        .centerCrop()
                        .into(viewHolder.photoView);
            }

            // 最后一个item底部padding设置
            final boolean isLastItem = position == (getDataCount() - 1);
            // Padding is set on every bind, not only for the last item, so a holder that was last
            // loses its 12dp when it is reused for another slot.
            viewHolder.itemView.setPadding(0, 0, 0, ScreenUtils.dpToPx(isLastItem ? 12 : 0));

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the layout position at tap time rather than the position bound
                    // earlier, so the reported data index stays correct after drags, which move
                    // cells without rebinding them.
                    int adapterPosition = recyclerView.getChildLayoutPosition(viewHolder.itemView) - (photoAdapter.hasHeader() ? 1 : 0);
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(holder.itemView, adapterPosition);
                    }
                }
            });
        }

        @Override
        public int getViewType(int position) {
            return position == 0 ? photoViewType : headerViewType;
        }

        @Override
        public int getDataCount() {
            // Counts slots only; the header is not included.
            return items.size();
        }

    }

    private class PhotoViewHolder extends RecyclerView.ViewHolder {

        /**
         * The square image of one slot, resized in createItemViewHolder.
         */
        ImageView photoView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            photoView = (ImageView) itemView.findViewById(R.id.iv_calendar_photo);
        }
    }
}
