/*
 * Finds the device's position once and hands it to a LocationCallback, with the city filled in
 * when the system geocoder can name it. requestLocation first looks for a cached fix, network
 * before GPS. Only when neither enabled provider has one does it register a single-update listener
 * on the first enabled provider. That listener is kept in pendingListener so stopLocation can
 * cancel it, and each new request cancels the previous one. Results are delivered from the shared
 * executor; failure is reported on the caller's thread.
 */
package com.obterel.yuerbao.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;

import com.valsaro.android.utils.AndroidUtils;

import java.util.List;
import java.util.Locale;

/**
 * One-shot location of the device, from the system's network or GPS provider, with the city it
 * lies in (reverse geocoded by the system).
 */
public class LocationManager {

    /**
     * Created lazily on first use and shared by all callers; getInstance is synchronized so two
     * threads cannot each create one.
     */
    private static LocationManager instance;
    /**
     * The listener of the outstanding single-update request, or null when none is waiting;
     * removeUpdates needs this same object to cancel it.
     */
    private LocationListener pendingListener;

    public static synchronized LocationManager getInstance() {
        if (instance == null) {
            instance = new LocationManager();
        }
        return instance;
    }

    /**
     * Looked up from the application context on each call, so the manager never holds an activity.
     */
    private android.location.LocationManager system() {
        return (android.location.LocationManager) AndroidUtils.getAppContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Answers with the last known location, or waits for the next fix of a provider. */
    @SuppressLint("MissingPermission")
    public void requestLocation(final LocationCallback callback) {
        // Cancels any earlier request first, so at most one listener waits and an older request
        // cannot answer after a newer one.
        stopLocation();
        android.location.LocationManager system = system();
        try {
            // A cached fix answers at once. Network is checked before GPS and the first non-null
            // fix wins, with no comparison of age or accuracy.
            for (String provider : new String[]{android.location.LocationManager.NETWORK_PROVIDER, android.location.LocationManager.GPS_PROVIDER}) {
                if (system.isProviderEnabled(provider)) {
                    Location last = system.getLastKnownLocation(provider);
                    if (last != null) {
                        deliver(last, callback);
                        return;
                    }
                }
            }
            // Reached only when no enabled provider had a cached fix. Only the first enabled
            // provider is asked, so with network enabled GPS is never tried.
            for (String provider : new String[]{android.location.LocationManager.NETWORK_PROVIDER, android.location.LocationManager.GPS_PROVIDER}) {
                if (system.isProviderEnabled(provider)) {
                    pendingListener = new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            // Clears pendingListener before answering, so a later stopLocation has
                            // nothing left to remove.
                            stopLocation();
                            deliver(location, callback);
                        }

                        @Override
                        public void onStatusChanged(String p, int status, Bundle extras) {
                        }

                        @Override
                        public void onProviderEnabled(String p) {
                        }

                        @Override
                        public void onProviderDisabled(String p) {
                        }
                    };
                    // Updates arrive on the main looper, which is why deliver moves the geocoding
                    // onto the executor.
                    system.requestSingleUpdate(provider, pendingListener, Looper.getMainLooper());
                    return;
                }
            }
        } catch (SecurityException e) {
            // no location permission
        }
        // Reached when no provider is enabled or a SecurityException was thrown; the failure is
        // reported synchronously on the calling thread.
        callback.onLocationFailed();
    }

    public void stopLocation() {
        if (pendingListener != null) {
            system().removeUpdates(pendingListener);
            pendingListener = null;
        }
    }

    /** Answers on a worker thread: reverse geocoding may wait on the network. */
    private void deliver(final Location location, final LocationCallback callback) {
        AndroidUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // region stays null unless geocoding yields a locality.
                LocationInfo info = new LocationInfo();
                info.latitude = location.getLatitude();
                info.longitude = location.getLongitude();
                try {
                    // Asks for at most one address and uses its locality. Any exception, such as a
                    // missing geocoder backend or a network error, is swallowed, so the callback
                    // still gets the coordinates.
                    List<Address> addresses = new Geocoder(AndroidUtils.getAppContext(), Locale.getDefault())
                            .getFromLocation(info.latitude, info.longitude, 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        info.region = addresses.get(0).getLocality();
                    }
                } catch (Exception e) {
                    // no geocoder: the region stays unknown
                }
                // Both callbacks run on the executor thread with the same object, so callers that
                // touch views must post back to the main thread.
                callback.onLocation(info);
                callback.onLocationSuccess(info);
            }
        });
    }
}
