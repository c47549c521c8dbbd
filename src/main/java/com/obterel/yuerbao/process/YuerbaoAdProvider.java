package com.obterel.yuerbao.process;

import com.obterel.yuerbao.utils.AdActionHelper;
import com.valsaro.android.ad.AdItem;
import com.valsaro.android.ad.AdRequest;
import com.valsaro.android.ad.AdRequests;

/**
 * What the ad requests (AdRequests) take from the app: the address of a position's ads on the app's
 * API host, and what a tapped ad of a banner does (LoopPagerAdapter hands over the banner's context):
 * it opens the ad's target.
 */
public class YuerbaoAdProvider implements AdRequests.Provider {

    @Override
    public String buildUrl(AdRequest request) {
        return "http://api.service.example/ads/get.json?position=" + request.position;
    }

    @Override
    public void onAdsLoaded(AdItem item, Object data) {
        AdActionHelper.handleAdClick(item, data);
    }
}
