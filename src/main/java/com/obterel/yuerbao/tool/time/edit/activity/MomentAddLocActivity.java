/*
 * Shows a list of candidate places for a moment and returns the chosen one to the caller as an
 * activity result. onCreate sets up the list adapter and hands it the previous choice from intent
 * extras, then loadLocations starts two lookups: the stored coordinates of the first photo, read
 * from MediaStore, and the device's current position from LocationManager. Both lookups feed
 * reverseGeocode, which adds rows to the adapter's shared item list, told apart by
 * LocationModel.type (-4 custom name, -2 hide location, -3 first-photo place, -1 nearby POI). A
 * tap on a row either opens a name dialog (type -4) or calls returnSelectedLocation, which writes
 * the result and finishes.
 */
package com.obterel.yuerbao.tool.time.edit.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.obterel.yuerbao.location.LocationInfo;
import com.obterel.yuerbao.location.LocationListener;
import com.obterel.yuerbao.location.LocationManager;
import com.obterel.yuerbao.dialog.InputDialog;
import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.time.edit.adapter.LocationAdapter;
import com.obterel.yuerbao.tool.time.edit.geo.GeoCallback;
import com.obterel.yuerbao.tool.time.edit.geo.GeoPoi;
import com.obterel.yuerbao.tool.time.edit.geo.GeoResult;
import com.obterel.yuerbao.tool.time.edit.geo.GeoSearcher;
import com.obterel.yuerbao.tool.time.edit.model.LocationModel;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.base.adapter.BaseRecyclerViewAdapter;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.EmptyView;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地点
 */
public class MomentAddLocActivity extends BaseActivity {

    /**
     * Checked at the top of every method here; when it is set and PatchProxy reports support for
     * the call, PatchProxy runs in place of the method body in the else branch.
     */
    public static ChangeQuickRedirect quickRedirect;
    private RecyclerView recyclerView;
    private EmptyView emptyView;
    /**
     * Its item list is the one store both lookups write into, so rows are found by their type
     * value rather than by a fixed position.
     */
    private LocationAdapter locationAdapter;
    /**
     * Created on the first reverseGeocode call and shared by both lookups; it stays null if
     * neither lookup ever reaches reverseGeocode, which is why onDestroy checks it.
     */
    private GeoSearcher geoSearcher = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if(quickRedirect != null && PatchProxy.isSupport(new Object[]{savedInstanceState}, this, quickRedirect, false, 2675)){
            PatchProxy.accessDispatchVoid(new Object[]{savedInstanceState}, this, quickRedirect, false, 2675);
        }else {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.tool_activity_moment_add_loc);
            setTitleText("所在位置");

            recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
            emptyView = (EmptyView) findViewById(R.id.empty_view);

            locationAdapter = new LocationAdapter(mContext);
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(locationAdapter);
            locationAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
                public static ChangeQuickRedirect quickRedirect;
                @Override
                public void onItemClick(View view, int position) {
                    if(quickRedirect != null && PatchProxy.isSupport(new Object[]{view,new Integer(position)}, this, quickRedirect, false, 2666)){
                        PatchProxy.accessDispatchVoid(new Object[]{view,new Integer(position)}, this, quickRedirect, false, 2666);
                    }else {
                        // Items are cast to LocationModel; only the type -4 row, which the
                        // current-location callback inserts, asks for a name before returning.
                        LocationModel model = (LocationModel) locationAdapter.getItems().get(position);
                        if (model.type == -4) {
                            editCustomName(model);
                        } else {
                            returnSelectedLocation(model);
                        }
                    }
                }
            });

            // The caller can pass back an earlier result: loc_select_index carries a type value,
            // the same one returnSelectedLocation writes, and defaults to -2, the type of the
            // hide-location row.
            String selectName = getIntent().getStringExtra("loc_select_name");
            String customName = getIntent().getStringExtra("loc_custom_name");
            int selectIndex = getIntent().getIntExtra("loc_select_index", -2);
            locationAdapter.setSelected(selectName, selectIndex);
            locationAdapter.setCustomName(customName);
            // Called last so the adapter already has its listener, selection and custom name when
            // rows start arriving.
            loadLocations();
        }
    }

    /**
     * 编辑自定义地点名称
     *
     * @param model 自定义地点
     */
    private void editCustomName(final LocationModel model) {
        if(quickRedirect != null && PatchProxy.isSupport(new Object[]{model}, this, quickRedirect, false, 2681)){
            PatchProxy.accessDispatchVoid(new Object[]{model}, this, quickRedirect, false, 2681);
        }else {
            // The dialog is prefilled with the model's current name, so editing the custom row
            // again starts from the last text entered.
            new InputDialog.InputDialogBuilder(mContext)
                    .setTitle((CharSequence) getString(R.string.custom))
                    .setIcon(R.drawable.shequ_img_grow_popup_bear)
                    .setInput(getString(R.string.input_place_name), model.name, new InputDialog.InputDialogCallback() {
                        public static ChangeQuickRedirect quickRedirect;

                        @Override
                        public void onInput(InputDialog dialog, CharSequence input) {
                            if (quickRedirect != null && PatchProxy.isSupport(new Object[]{dialog, input}, this, quickRedirect, false, 2674)) {
                                PatchProxy.accessDispatchVoid(new Object[]{dialog, input}, this, quickRedirect, false, 2674);
                            } else {
                                // Whitespace-only input shows a toast and returns before dismiss,
                                // so the dialog stays open for another try.
                                if (TextUtils.isEmpty(input.toString().trim())) {
                                    ToastUtils.show("请输入地点");
                                    return;
                                }
                                dialog.dismiss();
                                // The trimmed text is stored on the adapter's own model object,
                                // and that name becomes the name extra in the result.
                                model.name = input.toString().trim();
                                returnSelectedLocation(model);
                            }
                        }
                    })
                    .setPositiveButton("确定")
                    .setLengthLimit(0, 12, "请输入12字以内的地点")
                    .show();
        }
    }

    private void loadLocations() {
        if(quickRedirect != null && PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 2676)){
            PatchProxy.accessDispatchVoid(new Object[0], this, quickRedirect, false, 2676);
        }else {
            // The photo lookup and the location request start together, and their rows can arrive
            // in either order, so each callback inspects the current list before inserting instead
            // of assuming what is already there.
            readFirstPhotoLocation();
            requestCurrentLocation();
            // Loading stays visible until a current-location result hides the view or a failure
            // replaces it with an error; the photo lookup never changes it.
            emptyView.showLoading();
        }
    }

    /**
     * 读取第一张照片的拍摄地点
     */
    private void readFirstPhotoLocation() {
        if(quickRedirect != null && PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 2677)){
            PatchProxy.accessDispatchVoid(new Object[0], this, quickRedirect, false, 2677);
        }else {
            // Without a path extra no query runs and no first-photo row can appear.
            String firstPhotoPath = getIntent().getStringExtra("first_photo_path");
            if (!TextUtils.isEmpty(firstPhotoPath)) {
                // Matches the MediaStore row whose DATA column equals the given path and reads
                // only its latitude and longitude.
                Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.LATITUDE, MediaStore.Images.Media.LONGITUDE}, MediaStore.Images.Media.DATA + "=?", new String[]{firstPhotoPath}, null);
                // The cursor is closed on both branches; a null or empty cursor adds nothing.
                if ((c != null) && (c.getCount() > 0) && (c.moveToFirst())) {
                    int columnLatitude = c.getColumnIndex(MediaStore.Images.Media.LATITUDE);
                    int columnLongitude = c.getColumnIndex(MediaStore.Images.Media.LONGITUDE);
                    double latitude = c.getDouble(columnLatitude);
                    double longitude = c.getDouble(columnLongitude);
                    c.close();
                    // A zero value is taken to mean no stored location, so a photo with either
                    // coordinate exactly 0 adds no row.
                    if ((latitude != 0) && (longitude != 0)) {
                        // false sends the result to the first-photo branch of the geocode
                        // callback.
                        reverseGeocode(latitude, longitude, false);
                    }
                } else if (c != null) {
                    c.close();
                }
            }
        }
    }

    /**
     * 获取当前位置
     */
    private void requestCurrentLocation() {
        if(quickRedirect != null && PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 2678)){
            PatchProxy.accessDispatchVoid(new Object[0], this, quickRedirect, false, 2678);
        }else {
            // Both listener callbacks re-post their work to the UI thread and check isFinishing
            // before posting and again inside the Runnable, because the activity can finish
            // between the two.
            LocationManager.getInstance().requestLocation(new LocationListener() {
                public static ChangeQuickRedirect quickRedirect;
                @Override
                public void onLocationChanged(final LocationInfo locationInfo) {
                    if(quickRedirect != null && PatchProxy.isSupport(new Object[]{locationInfo}, this, quickRedirect, false, 2670)){
                        PatchProxy.accessDispatchVoid(new Object[]{locationInfo}, this, quickRedirect, false, 2670);
                    }else {
                        if (!isFinishing()) {
                            runOnUiThread(new Runnable() {
                                public static ChangeQuickRedirect quickRedirect;
                                @Override
                                public void run() {
                                    if(quickRedirect != null && PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 2667)){
                                        PatchProxy.accessDispatchVoid(new Object[0], this, quickRedirect, false, 2667);
                                    }else {
                                        if (!isFinishing()) {
                                            // The custom and hide rows are added only when the
                                            // first row is not already type -4, so a retry through
                                            // loadLocations does not add them twice. Example: list
                                            // empty gives [custom, hide]; list [photo] gives
                                            // [custom, hide, photo].
                                            boolean hasCustom = !CollectionUtils.isEmpty(locationAdapter.getItems()) && ((LocationModel) locationAdapter.getItems().get(0)).type == -4;
                                            if (!hasCustom) {
                                                LocationModel customModel = new LocationModel();
                                                customModel.title = "自定义";
                                                customModel.latitude = locationInfo.latitude;
                                                customModel.longitude = locationInfo.longitude;
                                                customModel.type = -4;
                                                locationAdapter.insertItem(0, customModel);

                                                LocationModel hideModel = new LocationModel();
                                                hideModel.title = "不显示位置";
                                                hideModel.latitude = locationInfo.latitude;
                                                hideModel.longitude = locationInfo.longitude;
                                                hideModel.type = -2;
                                                locationAdapter.insertItem(1, hideModel);
                                            }

                                            // true sends the result to the POI branch, which hides
                                            // the loading view.
                                            reverseGeocode(locationInfo.latitude, locationInfo.longitude, true);
                                        }
                                    }
                                }
                            });
                        }
                    }
                }

                @Override
                public void onLocationFailed(final String reason) {
                    if(quickRedirect != null && PatchProxy.isSupport(new Object[]{reason}, this, quickRedirect, false, 2671)){
                        PatchProxy.accessDispatchVoid(new Object[]{reason}, this, quickRedirect, false, 2671);
                    }else {
                        if (!isFinishing()) {
                            runOnUiThread(new Runnable() {
                                public static ChangeQuickRedirect quickRedirect;
                                @Override
                                public void run() {
                                    if(quickRedirect != null && PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 2669)){
                                        PatchProxy.accessDispatchVoid(new Object[0], this, quickRedirect, false, 2669);
                                    }else {
                                        if (!isFinishing()) {
                                            // The retry button on this error repeats only the
                                            // location request, not the photo lookup.
                                            ToastUtils.show(reason);
                                            emptyView.showError(new View.OnClickListener() {
                                                public static ChangeQuickRedirect quickRedirect;
                                                @Override
                                                public void onClick(View v) {
                                                    if(quickRedirect != null && PatchProxy.isSupport(new Object[]{v}, this, quickRedirect, false, 2668)){
                                                        PatchProxy.accessDispatchVoid(new Object[]{v}, this, quickRedirect, false, 2668);
                                                    }else {
                                                        requestCurrentLocation();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            }, false);
        }
    }

    /**
     * 将经纬度转换成地址
     *
     * @param latitude           纬度
     * @param longitude          经度
     * @param isCurrentLocation  是否是当前位置
     */
    private void reverseGeocode(final double latitude, final double longitude, final boolean isCurrentLocation) {
        if(quickRedirect != null && PatchProxy.isSupport(new Object[]{latitude, longitude, isCurrentLocation}, this, quickRedirect, false, 2679)){
            PatchProxy.accessDispatchVoid(new Object[]{latitude, longitude, isCurrentLocation}, this, quickRedirect, false, 2679);
        }else {
            if (geoSearcher == null) {
                geoSearcher = new GeoSearcher();
            }
            geoSearcher.reverseGeocode(latitude, longitude, new GeoCallback() {
                public static ChangeQuickRedirect quickRedirect;
                @Override
                public void onResult(GeoResult geoResult) {
                    if(quickRedirect != null && PatchProxy.isSupport(new Object[]{geoResult}, this, quickRedirect, false, 2673)){
                        PatchProxy.accessDispatchVoid(new Object[]{geoResult}, this, quickRedirect, false, 2673);
                    }else {
                        if (isCurrentLocation) {
                            // No POIs for the current position is treated as a failure; its retry
                            // reruns loadLocations, and the duplicate checks on the custom and
                            // first-photo rows keep that rerun from adding those rows again.
                            if (CollectionUtils.isEmpty(geoResult.pois)) {
                                emptyView.showError(new View.OnClickListener() {
                                    public static ChangeQuickRedirect quickRedirect;
                                    @Override
                                    public void onClick(View v) {
                                        if(quickRedirect != null && PatchProxy.isSupport(new Object[]{v}, this, quickRedirect, false, 2672)){
                                            PatchProxy.accessDispatchVoid(new Object[]{v}, this, quickRedirect, false, 2672);
                                        }else {
                                            loadLocations();
                                        }
                                    }
                                });
                            } else {
                                emptyView.setVisibility(View.GONE);
                                // The list is rebuilt rather than appended to: every non-POI row
                                // is kept in its current order, old POI rows (type -1) are
                                // dropped, and the new POIs follow, so repeated results replace
                                // earlier ones.
                                List<LocationModel> models = new ArrayList<>();
                                for (Object item : locationAdapter.getItems()) {
                                    if (((LocationModel) item).type != -1) {
                                        models.add((LocationModel) item);
                                    }
                                }
                                for (int i = 0; i < geoResult.pois.size(); i++) {
                                    GeoPoi poi = geoResult.pois.get(i);
                                    LocationModel model = new LocationModel();
                                    model.name = poi.name;
                                    model.address = poi.address;
                                    // Every POI row carries the device coordinates passed in, not
                                    // a position of its own; only name and address come from the
                                    // POI.
                                    model.latitude = latitude;
                                    model.longitude = longitude;
                                    model.type = -1;
                                    models.add(model);
                                }
                                locationAdapter.setItems(models);
                            }
                        } else {
                            // The place name is city followed directly by district, joined with no
                            // separator.
                            StringBuilder address = new StringBuilder();
                            address.append(geoResult.address.city);
                            address.append(geoResult.address.district);
                            LocationModel mapPhotoModel = new LocationModel();
                            mapPhotoModel.type = -3;
                            mapPhotoModel.title = "第一张照片的位置";
                            mapPhotoModel.latitude = latitude;
                            mapPhotoModel.longitude = longitude;
                            mapPhotoModel.name = address.toString();
                            // A second first-photo result is discarded when a type -3 row already
                            // exists.
                            boolean hasPhoto = false;
                            for (Object item : locationAdapter.getItems()) {
                                if (((LocationModel) item).type == -3) {
                                    hasPhoto = true;
                                }
                            }
                            if (hasPhoto) {
                                return;
                            }
                            // With rows present the photo row goes to index 1, below the row at
                            // index 0. Example: [custom, hide] becomes [custom, photo, hide]; an
                            // empty list gets it at 0, and a later current-location result then
                            // inserts custom and hide above it.
                            if (locationAdapter.getItems().size() > 0) {
                                locationAdapter.insertItem(1, mapPhotoModel);
                            } else {
                                locationAdapter.insertItem(0, mapPhotoModel);
                            }
                        }
                    }
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        if(quickRedirect != null && PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 2680)){
            PatchProxy.accessDispatchVoid(new Object[0], this, quickRedirect, false, 2680);
        }else {
            super.onDestroy();

            if (geoSearcher != null) {
                geoSearcher.release();
            }
            // Stops the location manager singleton as the page closes.
            LocationManager.getInstance().stop();
        }
    }

    private void returnSelectedLocation(LocationModel model) {
        if(quickRedirect != null && PatchProxy.isSupport(new Object[]{model}, this, quickRedirect, false, 2682)){
            PatchProxy.accessDispatchVoid(new Object[]{model}, this, quickRedirect, false, 2682);
        }else {
            // The type is written under loc_select_index, the same key onCreate reads, so a caller
            // that passes these extras back in gets the selection handed to the adapter again.
            Intent intent = new Intent();
            intent.putExtra("loc_select_latitude", model.latitude);
            intent.putExtra("loc_select_longitude", model.longitude);
            intent.putExtra("loc_select_name", model.name);
            intent.putExtra("loc_select_index", model.type);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
