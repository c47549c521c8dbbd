/*
 * Holds the persisted license state: feature flags parsed from the server's feature string, the
 * license type, the last check time, and the offline-attempt and failure counters. LicenseImpl
 * keeps one shared instance through getInstance, while each file read produces a separate instance
 * through JSON deserialization.
 */
package com.duanqu.common.license;

import java.io.Serializable;

public class LicenseMessage implements Serializable {
    //MV特效
    private boolean featureMv;
    private boolean featureOverLay;
    private boolean featurePhotoMovie;
    private boolean featureCrop;
    private boolean featureFont;
    private boolean featureVideoCompose;

    /**
     * Comma-separated feature ids as the server returned them; the boolean flags above are derived
     * from it.
     */
    private String feature;//特效原始串
    /**
     * True when the record came from a server answer, false when it was written without one.
     */
    private boolean hasNetWork;//是否有网更新licence
    private String message;

    /**
     * Milliseconds since the epoch; compared with the current time to enforce the one-day recheck.
     */
    private long validateTime;//最近一次校验时间

    /**
     * Reset to 0 by a server answer and increased by one for each check made without one.
     */
    private int attemptCount;//网络累计次数

    /**
     * Compared with the threshold 8; reset to 0 when a server answer differs from the stored
     * record.
     */
    private int failedCount;//最终累计错误次数
    /**
     * Persisted with the record so that a failure is counted only once per check cycle.
     */
    private boolean failedCountAdded;//当前验证添加错误次数标示

    /**
     * Compared with the client license version; a mismatch forces a recheck.
     */
    private int sdkClientLicenseVersion;

    private LicenseType licenseType;

    /**
     * The shared instance that coverLicenseMessage mutates; instances read from the file are
     * separate objects.
     */
    private static LicenseMessage instance;

    public static LicenseMessage getInstance() {
        if (instance == null) {
            synchronized (LicenseMessage.class) {
                if (instance == null) {
                    instance = new LicenseMessage();
                }
            }
        }
        return instance;
    }


    /**
     * Equal when the MV, overlay, font, photo movie and crop flags and the license type all match;
     * featureVideoCompose, the counters, the time and the feature string are ignored. Example: two
     * normal records that differ only in featureVideoCompose compare equal.
     */
    @Override
    public boolean equals(Object object) {
        boolean bl = false;
        if (this == object) {
            bl = true;
        } else if (!(object == null || getClass() != object.getClass())) {
            LicenseMessage message = (LicenseMessage) object;
            if (featureMv == message.featureMv
                    && featureOverLay == message.featureOverLay
                    && featureFont == message.featureFont
                    && featurePhotoMovie == message.featurePhotoMovie
                    && featureCrop == message.featureCrop) {
                bl = true;
            }
            if (licenseType != message.licenseType) {
                bl = false;
            }
        }
        return bl;
    }

    public int getSdkClientLicenseVersion() {
        return sdkClientLicenseVersion;
    }

    public void setSdkClientLicenseVersion(int sdkClientLicenseVersion) {
        this.sdkClientLicenseVersion = sdkClientLicenseVersion;
    }

    public boolean isFeaturePhotoMovie() {
        return featurePhotoMovie;
    }

    public void setFeaturePhotoMovie(boolean featurePhotoMovie) {
        this.featurePhotoMovie = featurePhotoMovie;
    }

    public boolean isFeatureVideoCompose() {
        return featureVideoCompose;
    }

    public void setFeatureVideoCompose(boolean featureVideoCompose) {
        this.featureVideoCompose = featureVideoCompose;
    }

    public boolean isFeatureCrop() {
        return featureCrop;
    }

    public void setFeatureCrop(boolean featureCrop) {
        this.featureCrop = featureCrop;
    }

    public boolean isFeatureMv() {
        return featureMv;
    }

    public void setFeatureMv(boolean featureMv) {
        this.featureMv = featureMv;
    }

    public boolean isFeatureOverLay() {
        return featureOverLay;
    }

    public void setFeatureOverLay(boolean featureOverLay) {
        this.featureOverLay = featureOverLay;
    }

    public boolean isFeatureFont() {
        return featureFont;
    }

    public void setFeatureFont(boolean featureFont) {
        this.featureFont = featureFont;
    }

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public boolean isHasNetWork() {
        return hasNetWork;
    }

    public void setHasNetWork(boolean hasNetWork) {
        this.hasNetWork = hasNetWork;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getValidateTime() {
        return validateTime;
    }

    public void setValidateTime(long validateTime) {
        this.validateTime = validateTime;
    }

    public int getAttemptCount() {
        return attemptCount;
    }

    public void setAttemptCount(int attemptCount) {
        this.attemptCount = attemptCount;
    }

    public int getFailedCount() {
        return failedCount;
    }

    public void setFailedCount(int failedCount) {
        this.failedCount = failedCount;
    }

    public boolean isFailedCountAdded() {
        return failedCountAdded;
    }

    public void setFailedCountAdded(boolean failedCountAdded) {
        this.failedCountAdded = failedCountAdded;
    }

    public LicenseType getLicenseType() {
        return licenseType;
    }

    public void setLicenseType(LicenseType licenseType) {
        this.licenseType = licenseType;
    }
}
