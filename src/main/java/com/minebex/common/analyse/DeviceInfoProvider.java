/*
 * Adds device, SIM and network fields to every upload header as the first ParamsEnricher in
 * AnalyseManager. enrich first calls the SIM and network helpers, which add only the keys they can
 * read. It then always puts brand, cpu, device_model, device_id, resolution, os_version and os,
 * using an empty string when a Build value is empty.
 */
package com.minebex.common.analyse;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.minebex.common.analyse.strategy.ParamsEnricher;
import com.valsaro.android.utils.DeviceUtils;

import java.util.Map;

class DeviceInfoProvider implements ParamsEnricher {

    private Context context;

    public DeviceInfoProvider(Context ctx) {
        this.context = ctx;
    }

    @Override
    public void enrich(Map<String, Object> params) {
        addSimInfo(params);
        addNetworkInfo(params);
        params.put("brand", getBrand());
        params.put("cpu", getCpu());
        params.put("device_model", getDeviceModel());
        // device_id is this install's own id, not the model, so devices of one model stay apart.
        params.put("device_id", DeviceUtils.getOpenUdid(context));
        params.put("resolution", getResolution());
        params.put("os_version", getOsVersion());
        params.put("os", "android");
    }

    /**
     * IMEI and line number are read only when READ_PHONE_STATE is granted, and each is added only
     * if non-empty. The carrier name is not gated by that check and is added whenever it is
     * non-empty. A null TelephonyManager adds nothing.
     */
    private void addSimInfo(Map<String, Object> params) {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager != null) {

            if (hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                String imei = telephonyManager.getDeviceId();
                if (!TextUtils.isEmpty(imei)) {
                    params.put("imei", imei);
                }
                String number = telephonyManager.getLine1Number();
                if (!TextUtils.isEmpty(number)) {
                    params.put("phone_number", number);
                }
            }
            String carrier = telephonyManager.getNetworkOperatorName();
            if (!TextUtils.isEmpty(carrier)) {
                params.put("carrier", carrier);
            }
        }

    }

    /**
     * Build values can be null or empty; both become an empty string, so the header always carries
     * the key.
     */
    private String getBrand() {
        String brand = Build.MANUFACTURER;
        if (TextUtils.isEmpty(brand)) {
            return "";
        }
        return brand;
    }

    private String getCpu() {
        String cpu_api = android.os.Build.CPU_ABI;
        if (TextUtils.isEmpty(cpu_api)) {
            return "";
        }
        return cpu_api;
    }

    private String getDeviceModel() {
        String model = android.os.Build.MODEL;
        if (TextUtils.isEmpty(model)) {
            return "";
        }
        return model;
    }

    private String getResolution() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Height comes first: a portrait 1080 by 2340 screen gives 2340*1080. The values follow
        // the current orientation.
        return dm.heightPixels + "*" + dm.widthPixels;
    }

    /**
     * With no active or connected network, access is net_error. Otherwise the type name, such as
     * WIFI or MOBILE, and the subtype name are added when non-empty. A null ConnectivityManager
     * adds neither key.
     */
    private void addNetworkInfo(Map<String, Object> params) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn != null) {
            NetworkInfo netInfo = conn.getActiveNetworkInfo();
            if (netInfo == null || !netInfo.isConnected()) {
                params.put("access", "net_error");
            } else {
                String accInfo = netInfo.getTypeName();
                if (!TextUtils.isEmpty(accInfo)) {
                    params.put("access", accInfo);
                }
                String subInfo = netInfo.getSubtypeName();
                if (!TextUtils.isEmpty(subInfo)) {
                    params.put("access_subtype", subInfo);
                }
            }
        }
    }

    private String getOsVersion() {
        String version = Build.VERSION.RELEASE;
        if (TextUtils.isEmpty(version)) {
            return "";
        }
        return version;
    }

    /**
     * Asks PackageManager whether this app's own package holds the permission.
     */
    private boolean hasPermission(Context context, String permission) {
        return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }
}
