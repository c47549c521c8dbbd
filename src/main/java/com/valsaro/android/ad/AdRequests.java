package com.valsaro.android.ad;

/**
 * 广告
 * <p/>
 * 1.调用 setProvider 设置 Provider 2.调用 createRequest 方法创建AdRequest 3.设置参数 4.调用
 * AdRequest#load() 来请求广告数据
 */
public class AdRequests {

    /**
     * Null until setProvider is called; while null, requestAds returns without doing anything.
     */
    private static Provider provider;

    /**
     * 创建查询请求.
     *
     * @param adPosition ad position
     * @return ad request
     */
    public static AdRequest createRequest(int adPosition) {
        // A new request starts with a two-hour cache, no forced refresh and caching to preferences
        // off.
        return new AdRequest().setPosition(adPosition);
    }

    /**
     * 设置广告Provider
     *
     * @param provider adprovider
     */
    public static void setProvider(Provider provider) {
        AdRequests.provider = provider;
    }

    public static Provider getProvider() {
        return provider;
    }

    /**
     * 广告请求所需信息的提供者
     */
    public interface Provider {

        /**
         * 广告请求的路径
         * @param request AdRequest
         * @return 请求Url
         */
        String buildUrl(AdRequest request);

        /**
         * 应用中的广告信息
         * @param item AdItem
         */
        void onAdsLoaded(AdItem item, Object data);
    }
}
