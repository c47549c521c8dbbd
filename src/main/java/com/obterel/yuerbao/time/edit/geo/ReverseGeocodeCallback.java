/*
 * Receives the outcome of ReverseGeocoder.reverseGeocode: a parsed result on success, or a bare
 * failure notice.
 */
package com.obterel.yuerbao.time.edit.geo;

public interface ReverseGeocodeCallback {
    void onSuccess(ReverseGeocodeResult result);

    void onFailure();
}
