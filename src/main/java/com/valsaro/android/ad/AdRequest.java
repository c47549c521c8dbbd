/*
 * Fluent holder of ad request options; load hands it to the AdManager singleton, which reads these
 * fields to build and cache the request.
 */
package com.valsaro.android.ad;

/**
 * 广告查询辅助类
 */
public class AdRequest {
    /**
     * 广告对应的业务位置, 对应不同的广告位置
     */
    public int position;
    /**
     * 广告对应的唯一标识
     */
    public String key;
    public boolean forceRefresh = false;
    /**
     * Two hours in milliseconds; AdManager uses it as the HTTP cache expiry unless forceRefresh is
     * set.
     */
    public long cacheTimeMillis = 2 * 60 * 60 * 1000;
    public boolean cacheEnabled;
    /**
     * babyGender and babyBirthday are sent only when greater than zero.
     */
    public int babyGender;// 宝宝性别
    public long babyBirthday;// 宝宝生日
    public boolean offline;
    public boolean newOnly;

    /**
     * @param position 广告请求的信息.
     */
    public AdRequest setPosition(int position) {
        this.position = position;
        return this;
    }

    /**
     * 是否忽略缓存, 默认会读取缓存
     */
    public AdRequest setForceRefresh() {
        // Makes AdManager skip the HTTP cache entirely, so cacheTimeMillis is ignored.
        this.forceRefresh = true;
        return this;
    }

    /**
     * 设置宝宝的性别
     */
    public AdRequest setBabyGender(int gender) {
        this.babyGender = gender;
        return this;
    }

    /**
     * 设置宝宝的生日
     *
     */
    public AdRequest setBabyBirthday(long birthday) {
        this.babyBirthday = birthday;
        return this;
    }

    /**
     * 设置缓存过期时间 默认是2个小时
     */
    public AdRequest setCacheTimeMillis(long cacheTimeMillis) {
        this.cacheTimeMillis = cacheTimeMillis;
        return this;
    }

    /**
     * 是否缓存数据
     */
    public AdRequest setCacheEnabled() {
        // Makes AdManager save each successful raw response in shared preferences under the
        // position.
        this.cacheEnabled = true;
        return this;
    }

    /**
     * 设置为离线
     */
    public AdRequest setOffline() {
        this.offline = true;
        return this;
    }

    public AdRequest setNewOnly() {
        this.newOnly = true;
        return this;
    }

    /**
     * 直接开启广告请求
     * 
     */
    public void load() {
        AdManager.getInstance().requestAds(this);
    }

}
