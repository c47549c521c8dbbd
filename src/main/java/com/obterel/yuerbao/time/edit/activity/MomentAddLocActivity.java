/*
 * Builds a list of places the user can attach to a moment and returns the tapped one as an
 * activity result. loadLocations starts two sources: the first photo's stored latitude and
 * longitude, looked up in the media store, and the device's current position from LocationManager.
 * ReverseGeocoder turns each point into addresses; the current position also puts fixed custom and
 * hide-location rows at the top and appends nearby places. A row's level marks its kind: -4
 * custom, -2 hidden, -3 first photo, -1 nearby. Choosing a row, or naming the custom row in a
 * dialog, returns its coordinates, address and level.
 */
package com.obterel.yuerbao.time.edit.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.obterel.yuerbao.dialog.YBDialog;
import com.obterel.yuerbao.location.LocationCallback;
import com.obterel.yuerbao.location.LocationManager;
import com.obterel.yuerbao.location.LocationResult;
import com.obterel.yuerbao.time.edit.adapter.LocationAdapter;
import com.obterel.yuerbao.time.edit.geo.Poi;
import com.obterel.yuerbao.time.edit.geo.ReverseGeocodeCallback;
import com.obterel.yuerbao.time.edit.geo.ReverseGeocodeResult;
import com.obterel.yuerbao.time.edit.geo.ReverseGeocoder;
import com.obterel.yuerbao.time.edit.model.LocationInfo;
import com.obterel.yuerbao.tool.ToolResources.Drawable2;
import com.obterel.yuerbao.tool.ToolResources.IdRes;
import com.obterel.yuerbao.tool.ToolResources.LayoutRes;
import com.obterel.yuerbao.tool.ToolResources.StringRes;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.PreferenceUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.EmptyView;

import java.util.ArrayList;
import java.util.List;

public class MomentAddLocActivity extends SwipeBackActivity {

    private RecyclerView recyclerView;
    private EmptyView emptyView;
    private LocationAdapter locAdapter;
    /**
     * Created on the first lookup and then shared by both sources; onDestroy cancels its pending
     * work.
     */
    private ReverseGeocoder geoHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.tool_activity_moment_add_loc);
        setCenterTitle("所在位置");

        recyclerView = (RecyclerView) findViewById(IdRes.recyclerview);
        emptyView = (EmptyView) findViewById(IdRes.empty_view);
        locAdapter = new LocationAdapter(mContext);

        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(locAdapter);
        locAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int pos) {
                // The tapped row's level decides whether it is returned at once or first needs a
                // name typed in.
                final LocationInfo locationInfo = locAdapter.getItems().get(pos);
                // level -4 is the custom entry, whose name the user types in
                if (locationInfo.level == -4) {
                    showCustomNameDialog(locationInfo);
                } else {
                    returnResult(locationInfo);
                }
            }
        });

        String locationSelect = getIntent().getStringExtra("loc_select_name");
        String customLocUserSet = getIntent().getStringExtra("loc_custom_name");
        // The previous choice comes in as a name plus a level, with -2 (the hidden row) when the
        // caller passes none.
        int selectIndex = getIntent().getIntExtra("loc_select_index", -2);
        locAdapter.setSelectedLocation(locationSelect, selectIndex);
        // The name the user typed for the custom row last time goes to the adapter.
        locAdapter.setCustomName(customLocUserSet);
        loadLocations();
    }

    private void loadLocations() {
        //第一张照片的地点
        loadFirstPhotoLocation();
        //当前位置
        requestCurrentLocation();
        // The loading view is set after both lookups have started; it is hidden once nearby places
        // arrive, or it is replaced by an error view.
        emptyView.showLoading();
    }

    private void loadFirstPhotoLocation() {
        // Without a path no first-photo row is added.
        String firstPhotoPath = getIntent().getStringExtra("first_photo_path");
        if (!TextUtils.isEmpty(firstPhotoPath)) {
            // Reads the image's stored latitude and longitude by matching its file path in
            // external media; only the first matching row is used.
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.ImageColumns.LATITUDE, MediaStore.Images.ImageColumns.LONGITUDE},
                    MediaStore.MediaColumns.DATA + "=?",
                    new String[]{firstPhotoPath}, null);
            // A null or empty cursor adds no photo row, and the cursor is closed on both branches.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                double latitude = cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.ImageColumns.LATITUDE));
                double longitude = cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.ImageColumns.LONGITUDE));
                cursor.close();
                // If either coordinate is exactly 0 no lookup is made; isCurrent false sends the
                // result to the single first-photo row.
                if (latitude != 0 && longitude != 0) {
                    queryAddress(latitude, longitude, false);
                }
            } else {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    private void requestCurrentLocation() {
        LocationManager.getInstance().requestLocation(new LocationCallback() {
            @Override
            public void onLocation(final LocationResult locationResult) {
                if (!TextUtils.isEmpty(locationResult.region)) {
                    // Saves the region, when there is one, and the coordinates through
                    // PreferenceUtils under "time_home_region", "longitude" and "latitude", even
                    // if the screen has already gone; the coordinates are narrowed to float.
                    PreferenceUtils.putString(AndroidUtils.getAppContext(), "time_home_region", locationResult.region);
                }

                PreferenceUtils.putFloat(AndroidUtils.getAppContext(), "longitude", (float) locationResult.longitude);
                PreferenceUtils.putFloat(AndroidUtils.getAppContext(), "latitude", (float) locationResult.latitude);

                // Destruction is checked before posting and again inside the runnable, because the
                // activity can be destroyed between the two.
                if (!AndroidUtils.isActivityDestroyed(MomentAddLocActivity.this)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (AndroidUtils.isActivityDestroyed(MomentAddLocActivity.this)) {
                                return;
                            }
                            // Once added, the custom row sits at position 0, so checking the first
                            // item keeps a repeated location callback from inserting the two fixed
                            // rows twice.
                            boolean hasCustom = !CollectionUtils.isEmpty(locAdapter.getItems())
                                    && locAdapter.getItems().get(0).level == -4;
                            if (!hasCustom) {
                                // Both fixed rows take the current coordinates, so choosing either
                                // returns the device position.
                                LocationInfo locCustom = new LocationInfo();
                                locCustom.title = "自定义";
                                locCustom.latitude = locationResult.latitude;
                                locCustom.longitude = locationResult.longitude;
                                locCustom.level = -4;
                                locAdapter.insertItem(0, locCustom);

                                // level -2 hides the location
                                LocationInfo locNotShow = new LocationInfo();
                                locNotShow.title = "不显示位置";
                                locNotShow.latitude = locationResult.latitude;
                                locNotShow.longitude = locationResult.longitude;
                                locNotShow.level = -2;
                                locAdapter.insertItem(1, locNotShow);
                            }
                            // Geocodes the new position with isCurrent true, which appends the
                            // nearby-place rows.
                            queryAddress(locationResult.latitude, locationResult.longitude, true);
                        }
                    });
                }
        }

            @Override
            public void onLocationFailed() {
                // LocationManager reports a failure without a reason.
                final String message = "定位失败";
                if (!AndroidUtils.isActivityDestroyed(MomentAddLocActivity.this)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (AndroidUtils.isActivityDestroyed(MomentAddLocActivity.this)) {
                                return;
                            }
                            ToastUtils.showShortToast(message);
                            // The retry starts a new position request.
                            emptyView.showError(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    requestCurrentLocation();
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Reverse-geocodes one point. With isCurrent true it appends one row for each nearby place;
     * with false it builds the single first-photo row from the city and district.
     */
    private void queryAddress(final double latitude, final double longitude, final boolean isCurrent) {
        if (geoHelper == null) {
            geoHelper = new ReverseGeocoder();
        }
        geoHelper.reverseGeocode(latitude, longitude, new ReverseGeocodeCallback() {

            @Override
            public void onSuccess(ReverseGeocodeResult result) {
                if (isCurrent) {
                    // An answer with no nearby places is shown as an error, and its retry asks for
                    // a new position instead of geocoding the same point again.
                    if (CollectionUtils.isEmpty(result.pois)) {
                        emptyView.showError(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestCurrentLocation();
                                emptyView.showLoading();
                            }
                        });
                        return;
                    }
                    // Hides the loading or error view once there are places to show.
                    emptyView.setVisibility(View.GONE);
                    List<LocationInfo> locationInfos = new ArrayList<>();
                    // Each nearby row gets the queried point's coordinates; the place name becomes
                    // the address and the place's street address becomes the subtitle.
                    for (int i = 0; i < result.pois.size(); i++) {
                        Poi p = result.pois.get(i);
                        LocationInfo locationInfo = new LocationInfo();

                        locationInfo.address = p.name;
                        locationInfo.subtitle = p.addr;
                        locationInfo.latitude = latitude;
                        locationInfo.longitude = longitude;
                        // level -1 marks a nearby place
                        locationInfo.level = -1;
                        locationInfos.add(locationInfo);
                    }
                    // Appended after any fixed and photo rows.
                    locAdapter.addItems(locationInfos);
                } else {
                    // City and district are joined directly, with no separator.
                    String address = result.addressComponent.city + result.addressComponent.district;
                    LocationInfo locationInfo = new LocationInfo();
                    // level -3 marks the first photo's place
                    locationInfo.level = -3;

                    locationInfo.title = "第一张照片的位置";
                    locationInfo.latitude = latitude;
                    locationInfo.longitude = longitude;
                    locationInfo.address = address;
                    // If the fixed rows are already there, inserting at 1 gives custom, first
                    // photo, hidden, nearby places. If the photo lookup finishes first the list is
                    // empty, the row goes to 0, and the fixed rows later go in ahead of it at 0
                    // and 1.
                    if (locAdapter.getItems().size() > 0) {
                        locAdapter.insertItem(1, locationInfo);
                    } else {
                        locAdapter.insertItem(0, locationInfo);
                    }
                }
            }

            // A failed lookup adds nothing; for the current position an error with retry is shown.
            @Override
            public void onFailure() {
                if (isCurrent) {
                    emptyView.showError(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The retry repeats the geocode for the same point, without a new
                            // position request.
                            queryAddress(latitude, longitude, true);
                            emptyView.showLoading();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels pending geocode work and stops the location request when the screen is
        // destroyed.
        super.onDestroy();
        if (geoHelper != null) {
            geoHelper.cancelAll();
        }
        LocationManager.getInstance().stopLocation();
    }

    private void showCustomNameDialog(final LocationInfo locationInfo) {
        // Asks for a name for the custom row, prefilled with its current address and limited to 12
        // characters.
        new YBDialog.Builder(mContext).setTitle((CharSequence) getString(StringRes.custom))
                .setIconRes(Drawable2.shequ_img_grow_popup_bear)
                .setInput(getString(StringRes.input_place_name), locationInfo.address, new YBDialog.InputListener() {
                    @Override
                    public void onInput(YBDialog dialog, CharSequence input) {
                        // Blank or whitespace-only input shows a toast and keeps the dialog open;
                        // otherwise the trimmed text becomes the address and the row is returned.
                        if (TextUtils.isEmpty(input.toString().trim())) {
                            ToastUtils.showShortToast("请输入地点");
                        } else {
                            dialog.dismiss();
                            locationInfo.address = input.toString().trim();
                            returnResult(locationInfo);
                        }
                    }
                })
                .setPositiveText("确定")
                .setInputLength(0, 12, "请输入12字以内的地点").show();
    }

    /**
     * The address field, not the title, is sent as the name, and the level goes back under
     * "loc_select_index", the same key onCreate reads.
     */
    private void returnResult(LocationInfo locationInfo) {
        Intent intent = new Intent();
        intent.putExtra("loc_select_latitude", locationInfo.latitude);
        intent.putExtra("loc_select_longitude", locationInfo.longitude);
        intent.putExtra("loc_select_name", locationInfo.address);
        intent.putExtra("loc_select_index", locationInfo.level);

        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
