/*
 * Lets the user pick photos from the device's external image store, either one photo or several up
 * to a limit, and returns their file paths to the calling activity. A grid shows the images of the
 * current bucket, loaded by a cursor loader whose query depends on the bucketId field. A bottom
 * sheet lists the buckets, and each bucket row asks for its own loader through startLoader to fill
 * in its cover and count. Selection changes arrive as PhotoSelectEvent posts on the event bus and
 * update selectedPaths and the confirm menu. Finishing goes through confirmSelection or through a
 * camera or crop result. The chosen bucket is kept in preferences across launches.
 */
package com.valsaro.android.image.pick;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.valsaro.android.adapter.BaseRecyclerAdapter;
import com.valsaro.android.base.BaseActivity;
import com.valsaro.android.decoration.DividerDecoration;
import com.valsaro.android.decoration.GridSpaceDecoration;
import com.valsaro.android.image.R;
import com.valsaro.android.image.display.ui.ImageDisplayActivity;
import com.valsaro.android.imageloader.ImageLoader;
import com.valsaro.android.utils.DisplayUtils;
import com.valsaro.android.utils.PrefUtils;
import com.valsaro.android.utils.ToastUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Photo pick page
 */
public class PhotoPickActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
    /**
     * onLoadFinished and onCreateLoader route by loader id, so these two ids must differ from
     * every id a bucket row passes to startLoader; any other id is treated as a per-bucket count
     * loader.
     */
    private static final int LOADER_ALL = 2147483547;
    private static final int LOADER_BUCKETS = 2147483546;
    private static final int REQUEST_CAMERA = 1001;
    /**
     * Handled in onActivityResult; a crop result ends the pick with its own extra keys.
     */
    private static final int REQUEST_CROP_FOR_RESULT = 1003;

    private RecyclerView photoGrid;
    private PhotoGridAdapter photoAdapter;

    private TextView titleView;
    private RecyclerView bucketRecyclerView;
    private BucketAdapter bucketAdapter;
    private String bucketName;
    /**
     * Target file for a camera capture; it is kept in saved state so a result that arrives after
     * the activity is recreated can still find the photo.
     */
    private File outputFile;
    /**
     * Bucket view holders waiting for their loader, by loader id
     */
    private HashMap<Integer, BucketAdapter.BucketViewHolder> callbacksByLoaderId = new HashMap<>();

    private BottomSheetLayout bottomSheet;

    /**
     * Current selected bucket ID
     */
    private String bucketId = null;

    /**
     * Current select photo paths
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();

    /**
     * Preselect photo count
     */
    private int preselectedCount = 0;

    /**
     * Photo select up bound
     */
    private int maxCount = 0;

    /**
     * Stays false unless the caller sets the multi-select extra; in that case preselectedCount and
     * maxCount stay 0.
     */
    private boolean multiSelect = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_activity_pick_photo);

        setToolbarTitle("全部图片");
        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setGravity(Gravity.BOTTOM);
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.image_ic_indicator, 0);
        titleView.setCompoundDrawablePadding(DisplayUtils.dp2px(6.0F));

        // The limit extras are read only in multi mode; single mode always caps at one via
        // getMaxCount.
        multiSelect = getIntent().getBooleanExtra("com.valsaro.android.multiSelect", false);
        if (multiSelect) {
            preselectedCount = getIntent().getIntExtra("com.valsaro.android.hasSelect", 0);
            maxCount = getIntent().getIntExtra("com.valsaro.android.maxCount", 0);
        }

        if (savedInstanceState != null) {
            // The restored list must replace selectedPaths before initPhotoGrid, because the
            // adapter is handed the selectedPaths reference when it is built.
            selectedPaths = savedInstanceState.getStringArrayList("mCurrentSelect");
            String outputPath = savedInstanceState.getString("outputFile");
            if (!TextUtils.isEmpty(outputPath)) {
                outputFile = new File(outputPath);
            }
        }
        // An empty or missing stored bucket id makes onCreateLoader query all images, and the
        // title falls back to the default text.
        bucketId = PrefUtils.getString(context, "bucket_id");
        bucketName = PrefUtils.getString(context, "bucket_name");
        if (!TextUtils.isEmpty(bucketName)) {
            titleView.setText(bucketName);
        } else {
            titleView.setText("全部图片");
        }
        titleView.setOnClickListener(this);
        initPhotoGrid();
        initBucketList();

        EventBus.getDefault().register(this);
    }

    /**
     * Init image grid
     */
    private void initPhotoGrid() {
        photoGrid = (RecyclerView) findViewById(R.id.recyclerview);
        photoAdapter = new PhotoGridAdapter(context, selectedPaths);
        photoAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View photoHome, int pos) {
                // A cell with an empty path tag is the camera entry; any other tag is an image
                // path to preview.
                String path = (String) photoHome.getTag();
                if (TextUtils.isEmpty(path)) {// camera
                    // In multi mode a new capture would add one more path, so the camera is
                    // refused when the selection is already at the limit.
                    if (multiSelect && isSelectionFull()) {
                        ToastUtils.showToast(R.string.string_pick_full);
                        return;
                    }
                    // The timestamp makes each capture's file name unique within the external
                    // cache directory.
                    outputFile = new File(getExternalCacheDir(), "camera_" + System.currentTimeMillis() + ".data");
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outputFile));
                    startActivityForResult(intent, REQUEST_CAMERA);
                } else {
                    Intent it = new Intent(context, ImageDisplayActivity.class);
                    it.putExtra("com.valsaro.android.InputPath", path);
                    startActivity(it);
                }
            }
        });
        photoGrid.setLayoutManager(new GridLayoutManager(context, 3));
        photoGrid.setAdapter(photoAdapter);
        photoGrid.addItemDecoration(new GridSpaceDecoration(DisplayUtils.dp2px(3.0F), false));

        // The first query uses the bucketId read from preferences in onCreate.
        getSupportLoaderManager().initLoader(LOADER_ALL, null, this);
    }

    /**
     * Init bucket view
     */
    private void initBucketList() {
        bottomSheet = (BottomSheetLayout) findViewById(R.id.bottomsheet);
        bucketAdapter = new BucketAdapter(context);
        bucketAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // The adapter stores the bucket id and name as view tags under these ids.
                bucketId = (String) view.getTag(R.id.bucket_id);
                bucketName = (String) view.getTag(R.id.bucket_name);
                titleView.setText(bucketName);
                // restartLoader rather than initLoader, since onCreateLoader reads bucketId only
                // when a loader is created and initLoader would reuse the old query.
                getSupportLoaderManager().restartLoader(LOADER_ALL, null, PhotoPickActivity.this);
                bottomSheet.dismissSheet();
            }
        });

        bucketRecyclerView = (RecyclerView) LayoutInflater.from(context).inflate(R.layout.image_layout_bucket_view, null);
        bucketRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        bucketRecyclerView.addItemDecoration(new DividerDecoration(context, R.drawable.divider_horizontal));
        bucketRecyclerView.setAdapter(bucketAdapter);

        getSupportLoaderManager().initLoader(LOADER_BUCKETS, null, this);
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        if (v.getId() == R.id.toolbar_title) {
            // The bucket list view is inflated once in initBucketList and shown again on each
            // title tap.
            bottomSheet.showWithSheetView(bucketRecyclerView);
        }
    }

    MenuItem pickMenuItem;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.image_pick_menu, menu);
        pickMenuItem = menu.findItem(R.id.menu_pick);
        // Sets the initial title and enabled state from any selection restored in onCreate.
        updateConfirmMenu();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_pick) {
            confirmSelection();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The bucket goes to preferences rather than the bundle, so it also survives into the next
        // launch of the picker.
        PrefUtils.putString(context, "bucket_id", bucketId);
        PrefUtils.putString(context, "bucket_name", bucketName);
        outState.putStringArrayList("mCurrentSelect", selectedPaths);
        if (outputFile != null) {
            outState.putString("outputFile", outputFile.getAbsolutePath());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Saved again here so a bucket chosen after the last state save is remembered.
        PrefUtils.putString(context, "bucket_id", bucketId);
        PrefUtils.putString(context, "bucket_name", bucketName);
    }

    /**
     * Start bucket cursor loader
     *
     * @param id       Loader id
     * @param extras   Loader arguments
     * @param callback bucket view holder to fill when the loader finishes
     */
    public void startLoader(int id, Bundle extras, BucketAdapter.BucketViewHolder callback) {
        // The holder is registered before initLoader, because initLoader on an id that already has
        // data can deliver onLoadFinished at once. With a new id the loader is built by the last
        // branch of onCreateLoader, which needs a "bucketId" key in extras.
        callbacksByLoaderId.put(id, callback);
        getSupportLoaderManager().initLoader(id, extras, this);
    }

    /**
     * Confirm photo select
     */
    public void confirmSelection() {
        // With nothing chosen a toast is shown and the activity stays open.
        if (selectedPaths.isEmpty()) {
            ToastUtils.showToast("您还没有选择图片");
        } else {
            if (multiSelect) {
                // Multi mode returns the whole list; single mode returns only the first path.
                setResult(RESULT_OK, new Intent().putExtra("com.valsaro.android.OutputPaths", selectedPaths));
            } else {
                setResult(RESULT_OK, new Intent().putExtra("com.valsaro.android.OutputPath", selectedPaths.get(0)));
            }
            finish();
        }
    }

    /**
     * Update pick menu's status
     */
    private void updateConfirmMenu() {
        if (multiSelect) {
            // The count includes preselected photos; e.g. 2 picked here, 3 preselected, maxCount 9
            // gives a title ending in (5/9).
            pickMenuItem.setTitle("确定" + "(" + getSelectedCount() + "/" + getMaxCount() + ")");
            // The confirm item is only disabled in multi mode; single mode leaves the menu item as
            // inflated.
            if (getSelectedCount() == 0) {
                pickMenuItem.setEnabled(false);
            } else {
                pickMenuItem.setEnabled(true);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PhotoSelectEvent event) {
        String path = event.path;
        if (multiSelect) {
            // In multi mode a second event for the same path toggles it off, and adding is refused
            // once the limit is reached.
            if (selectedPaths.contains(path)) {
                selectedPaths.remove(path);
            } else {
                if (isSelectionFull()) {
                    ToastUtils.showToast(R.string.string_pick_full);
                    return;
                }
                selectedPaths.add(path);
            }
        } else {
            // Single mode replaces any earlier choice with the new path.
            selectedPaths.clear();
            if (!selectedPaths.contains(path)) {
                selectedPaths.add(path);
            }
        }
        updateConfirmMenu();
    }

    /**
     * Check if select amount full
     *
     * @return full
     */
    private boolean isSelectionFull() {
        if (multiSelect) {
            // Room left is maxCount minus preselectedCount; e.g. maxCount 9 and 3 preselected
            // makes the selection full at 6 paths.
            return selectedPaths.size() < (maxCount - preselectedCount) ? false : true;
        } else {
            return selectedPaths.size() < 1 ? false : true;
        }
    }

    /**
     * Get photo selected count
     *
     * @return count
     */
    private int getSelectedCount() {
        return multiSelect ? selectedPaths.size() + preselectedCount : selectedPaths.size() + preselectedCount;
    }

    private int getMaxCount() {
        return multiSelect ? maxCount : 1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than OK or CANCELED are ignored; a cancelled camera capture leaves the
        // picker open.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA:
                    // outputFile is only set when the camera was started, so a null here means
                    // there is no file to add.
                    if (outputFile != null) {
                        if (!multiSelect) {
                            selectedPaths.clear();
                        }
                        selectedPaths.add(outputFile.getAbsolutePath());
                        // A captured photo finishes the pick at once through the normal confirm
                        // path.
                        confirmSelection();
                    }
                    break;
                case REQUEST_CROP_FOR_RESULT:
                    if (multiSelect) {
                        // The crop screen returns a map from original path to cropped path;
                        // Collections.replaceAll swaps every occurrence of each original in the
                        // selection.
                        Map<String, String> out_map = (Map<String, String>) data.getSerializableExtra("crop_extra_out_map");
                        if (out_map != null) {
                            for (String s : (Set<String>) out_map.keySet()) {
                                Collections.replaceAll(selectedPaths, s, out_map.get(s));
                            }
                        }
                        setResult(RESULT_OK, new Intent().putExtra("pick_extra_out_array", selectedPaths));
                        finish();
                    } else {
                        // In single mode the cropped path is passed straight through without
                        // touching selectedPaths.
                        setResult(RESULT_OK, new Intent().putExtra("pick_extra_out", data.getStringExtra("crop_extra_out")));
                        finish();
                    }

                    break;
                default:
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case REQUEST_CROP_FOR_RESULT:
                    // Backing out of the crop step cancels the whole pick.
                    setResult(RESULT_CANCELED);
                    finish();
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader loader = null;
        if (id == LOADER_ALL) {
            String[] projection = new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA};
            // The filter keeps only rows whose DATA path compares greater than '/0' as text, which
            // drops null and empty paths; newest ids come first.
            if (TextUtils.isEmpty(bucketId)) {
                loader = new CursorLoader(context,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        MediaStore.MediaColumns.DATA + ">'/0'",
                        null,
                        MediaStore.Images.Media._ID + " DESC");
            } else {
                loader = new CursorLoader(context,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        MediaStore.Images.ImageColumns.BUCKET_ID + "=? AND " + MediaStore.MediaColumns.DATA + ">'/0'",
                        new String[]{"" + bucketId},
                        MediaStore.Images.Media._ID + " DESC");
            }
        } else if (id == LOADER_BUCKETS) {
            // Asks for one row per bucket via a distinct query parameter, and aliases the bucket
            // id as _ID so the bucket cursor carries its id under that column name.
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
                    .appendQueryParameter("distinct", "true")
                    .build();
            String[] projection = new String[]{
                    MediaStore.Images.Media.BUCKET_ID + " AS " + MediaStore.Images.ImageColumns._ID,
                    MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME
            };
            loader = new CursorLoader(context,
                    uri,
                    projection,
                    null,
                    null,
                    null);
        } else if (args.containsKey("bucketId")) {
            String[] projection = new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA};
            if (TextUtils.isEmpty(args.getString("bucketId"))) {
                loader = new CursorLoader(context,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        MediaStore.MediaColumns.DATA + ">'/0'",
                        null,
                        null);
            } else {
                loader = new CursorLoader(context,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        MediaStore.Images.ImageColumns.BUCKET_ID + "=? AND " + MediaStore.MediaColumns.DATA + ">'/0'",
                        new String[]{args.getString("bucketId")},
                        null);
            }
        }
        // An id that matches no branch returns null.
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int id = loader.getId();
        if (id == LOADER_ALL) {
            // The grid and bucket adapters take the new cursors; the per-bucket branch below fills
            // only the waiting holder.
            photoAdapter.changeCursor(data);
        } else if (id == LOADER_BUCKETS) {
            bucketAdapter.changeCursor(data);
        } else {
            BucketAdapter.BucketViewHolder callback = callbacksByLoaderId.remove(id);
            // The last row's image becomes the bucket cover and the row count becomes its label,
            // e.g. 12 rows shows (12). An empty cursor or an already-served id leaves the holder
            // untouched.
            if (callback != null && data.moveToLast()) {
                ImageLoader.with(this).load("file://" + data.getString(data.getColumnIndex(MediaStore.Images.ImageColumns.DATA))).into(callback.coverView);
                callback.countView.setText("(" + data.getCount() + ")");
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        int id = loader.getId();
        if (id == LOADER_ALL) {
            // Passing null lets the adapters drop the cursor the loader is about to close.
            photoAdapter.changeCursor((Cursor) null);
        } else if (id == LOADER_BUCKETS) {
            bucketAdapter.changeCursor((Cursor) null);
        } else {
            // Drops a holder still waiting, so a later result for this id is not applied to it.
            callbacksByLoaderId.remove(id);
        }
    }
}
