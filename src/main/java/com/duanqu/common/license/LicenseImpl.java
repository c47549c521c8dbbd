/*
 * Decides whether the SDK license and each licensed feature may be used, based on a record kept
 * AES-encrypted in a "license" file in the app cache directory. checkLicense starts a signed
 * asynchronous POST to the license server when the stored record is more than a day old or carries
 * a different client license version. The server reply, or the failure, is merged into the shared
 * LicenseMessage singleton by coverLicenseMessage and then persisted by writeJsonFile.
 * isLicenseCompletion and checkLicenseFunction read the file through getLicenseMessage and compare
 * its failure count and offline-attempt count against the thresholds 8 and 30.
 */
package com.duanqu.common.license;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.duanqu.common.coder.AESCoder;
import com.duanqu.common.logger.Logger;
import com.duanqu.common.utils.DeviceUtils;
import com.duanqu.common.utils.FileUtils;
import com.duanqu.common.utils.JsonFormatUtils;
import com.duanqu.common.utils.MapUtil;
import com.duanqu.common.utils.SignatureUtils;
import com.duanqu.common.utils.StorageUtils;
import com.duanqu.jasonparse.JSONSupportImpl;
import com.duanqu.qupaiokhttp.HttpRequest;
import com.duanqu.qupaiokhttp.RequestParams;
import com.duanqu.qupaiokhttp.StringHttpRequestCallback;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Headers;

/**
 * License 校验：超过一天或客户端license版本变化时联网向服务端校验，结果经json格式化并加密后缓存在本地文件中。
 */
public class LicenseImpl implements LicenseInterface {
    /**
     * Created lazily by getInstance and then reused for the life of the process.
     */
    private static LicenseImpl instance;
    /**
     * Feature ids as they appear in the server's comma-separated feature string;
     * coverLicenseMessage compares each one as an exact string.
     */
    private static final String FEATURE_MV = "1";
    private static final String FEATURE_OVERLAY = "2";
    private static final String FEATURE_PHOTO_MOVIE = "3";
    private static final String FEATURE_CROP = "4";
    private static final String FEATURE_FONT = "5";
    private static final String FEATURE_VIDEO_COMPOSE = "6";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms; a stored validateTime older than this triggers a new
     * check.
     */
    private long OneDayTimes = 24 * 60 * 60 * 1000;
    private int SDK_VERSION_CODE = 9003;
    private String versionName;
    private int SDK_PLATFORM = 0;
    /**
     * Sent to the server, unlike the next field, which is written into every record instead.
     */
    private int SDK_LICENSE_VERSION = 2;
    /**
     * A stored record holding a different value forces a recheck even when the record is less than
     * a day old.
     */
    private int SDK_CLIENT_LICENSET_VERSION = 2;

    private String signature;
    private String packageName;
    /**
     * The same key both encrypts and decrypts the file; if it changes, existing files can no
     * longer be decrypted and getLicenseMessage returns null.
     */
    String password = "YOUR_AES_PASSWORD";
    private File cacheDirectory;
    /**
     * Shared singleton; coverLicenseMessage mutates it in place, so its fields persist between
     * checks within one process.
     */
    LicenseMessage licenseMessage;
    private JSONSupportImpl jsonSupport;
    /**
     * Once failedCount reaches this value, both usability checks return false.
     */
    private static final int LICENSE_ERROR_NUM = 8;
    /**
     * Cap on consecutive checks made without a server answer.
     */
    private static final int NETWORK_ERROR_NUM = 30;


    /**
     * Uses the application context, so the singleton never holds an Activity; package name,
     * signing info and cache directory are read only once.
     */
    private LicenseImpl(Context context) {
        jsonSupport = new JSONSupportImpl();
        licenseMessage = LicenseMessage.getInstance();
        packageName = context.getApplicationContext().getPackageName();
        signature = SignatureUtils.getSingInfo(context.getApplicationContext()).toString();
        cacheDirectory = StorageUtils.getCacheDirectory(context.getApplicationContext());
        versionName = "3.0.3";
    }

    /**
     * The context is used only on the first call; later calls ignore it.
     */
    public static LicenseImpl getInstance(Context context) {
        if (instance == null) {
            synchronized (LicenseImpl.class) {
                if (instance == null) {
                    instance = new LicenseImpl(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void checkLicense(Context context) {
        // When no readable record exists, getLastTime returns 0, so the age test is already true;
        // the || then short-circuits and the null record is never dereferenced.
        if (System.currentTimeMillis() - getLastTime() > OneDayTimes ||
                getLicenseMessage().getSdkClientLicenseVersion() != SDK_CLIENT_LICENSET_VERSION) {//超过1天，或者新旧客户端更新的第一次启动检测
            if (DeviceUtils.isOnline(context.getApplicationContext())) {
                // Resetting failedCountAdded allows this cycle's invalid or overdue result to add
                // exactly one failure.
                licenseMessage.setValidateTime(System.currentTimeMillis());
                licenseMessage.setFailedCountAdded(false);//恢复尚未累计错误的初始状态
                checkLicenseTask();
            } else if (System.currentTimeMillis() - getLastTime() > OneDayTimes) {//无网状态且超过1天，累计一次无网校验
                // Keeps the previous type, defaulting to normal, and the previous feature string;
                // passing false increments attemptCount.
                writeJsonFile(coverLicenseMessage(licenseMessage.getLicenseType() == null ? LicenseType.normal : licenseMessage.getLicenseType(), licenseMessage.getFeature(), false));
            }
        }
    }

    /**
     * Hash string and signature from the last request; each call overwrites them.
     */
    String hash_str;
    String sign;

    /**
     * Builds the request parameters, signs them with an HMAC and posts them; the stored record is
     * updated later, inside the callbacks.
     */
    public void checkLicenseTask() {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put(LicenseConfig.SDKVERSIONCODE, SDK_VERSION_CODE);
        param.put(LicenseConfig.SDKVERSION, "deprecatedAndroid/" + versionName);
        param.put(LicenseConfig.PLATFORM, SDK_PLATFORM);
        param.put(LicenseConfig.SDKLICENSEVERSION, SDK_LICENSE_VERSION);
        param.put(LicenseConfig.PACKAGENAME, packageName);
        param.put(LicenseConfig.SIGNATURE, signature);
        param.put(LicenseConfig.NONCE, UUID.randomUUID().toString());
        param.put(LicenseConfig.TIME, System.currentTimeMillis() / 1000);

        // A TreeMap keeps the keys sorted, so getHashUrl builds the signed string in a fixed order
        // that the server can reproduce.
        Map<String, Object> paramPost = new TreeMap<String, Object>();
        paramPost.put(LicenseConfig.SDKVERSIONCODE, MapUtil.parseMapValue(param, LicenseConfig.SDKVERSIONCODE, LicenseConfig.DEFAULT_SDKVERSIONCODE));
        paramPost.put(LicenseConfig.SDKVERSION, MapUtil.parseMapValue(param, LicenseConfig.SDKVERSION, LicenseConfig.DEFAULT_SDKVERSION));
        paramPost.put(LicenseConfig.PLATFORM, MapUtil.parseMapValue(param, LicenseConfig.PLATFORM, LicenseConfig.DEFAULT_PLATFORM));
        paramPost.put(LicenseConfig.SDKLICENSEVERSION, MapUtil.parseMapValue(param, LicenseConfig.SDKLICENSEVERSION, LicenseConfig.DEFAULT_SDKLICENSEVERSION));
        paramPost.put(LicenseConfig.NONCE, MapUtil.parseMapValue(param, LicenseConfig.NONCE, LicenseConfig.DEFAULT_NONCE));
        paramPost.put(LicenseConfig.TIME, ((Long) MapUtil.parseMapValue(param, LicenseConfig.TIME, LicenseConfig.DEFAULT_TIME)).longValue());
        paramPost.put(LicenseConfig.PACKAGENAME, MapUtil.parseMapValue(param, LicenseConfig.PACKAGENAME, LicenseConfig.DEFAULT_PACKAGENAME));
        paramPost.put(LicenseConfig.SIGNATURE, MapUtil.parseMapValue(param, LicenseConfig.SIGNATURE, LicenseConfig.DEFAULT_SIGNATURE));
        try {
            // If encoding throws, hash_str keeps its earlier value, which is null on the first
            // call.
            hash_str = getHashUrl(paramPost);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            // The HMAC of the query string, keyed by the nonce, is Base64-encoded without line
            // breaks.
            sign = Base64.encodeToString(calculateRFC2104HMAC2Bytes(String.valueOf(paramPost.get(LicenseConfig.NONCE)), hash_str), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }


        // SIGN is added after hashing, so it is not part of the string it signs.
        paramPost.put(LicenseConfig.SIGN, sign);

        RequestParams paramsRequest = new RequestParams();
        paramsRequest.addHeader("Content-type", "application/json");

        try {
            // If serialization throws, the post below still runs.
            paramsRequest.setRequestBodyString(jsonSupport.writeValue(paramPost));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The callbacks run after checkLicense has returned, so the file only changes once the
        // response or failure arrives.
        HttpRequest.post("https://license.example/auth", paramsRequest, new StringHttpRequestCallback() {
            @Override
            protected void onSuccess(Headers headers, String content) {
                super.onSuccess(headers, content);

                try {
                    LicenseResponse response = jsonSupport.readValue(content, LicenseResponse.class);
                    // Passing true resets attemptCount to 0; the response code becomes a
                    // LicenseType through checkLicenseType.
                    LicenseMessage message = coverLicenseMessage(checkLicenseType(response.getCode()), response.getFeature(), true);
                    // compareLicense compares against the older record still on disk. Example: the
                    // stored record is invalid with failedCount 3 and the reply is normal; the
                    // types differ, so the count drops to 0. A repeat invalid reply with the same
                    // flags keeps the count. With no stored record, the count is never reset.
                    if (!compareLicense(message)) {
                        message.setFailedCount(0);
                    }
                    writeJsonFile(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);

                // Both branches write the same record: the previous type and feature with one more
                // offline attempt. They differ only in the surrounding try/catch.
                if (errorCode == 1003) {
                    writeJsonFile(coverLicenseMessage(licenseMessage.getLicenseType() == null ? LicenseType.normal : licenseMessage.getLicenseType(), licenseMessage.getFeature() != null ? licenseMessage.getFeature() : null, false));
                } else {
                    try {
                        writeJsonFile(coverLicenseMessage(licenseMessage.getLicenseType() == null ? LicenseType.normal : licenseMessage.getLicenseType(), licenseMessage.getFeature() != null ? licenseMessage.getFeature() : null, false));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });

    }

    /**
     * Fills the shared record from a license type and a feature string. haveNetWork true means a
     * server answer arrived; false means none did. Returns the same singleton.
     */
    private LicenseMessage coverLicenseMessage(LicenseType licenseType, String feature, boolean haveNetWork) {
        //有网络，累计网络请求次数归零
        if (haveNetWork) {
            licenseMessage.setAttemptCount(0);
        } else {//没网路，累计网络请求次数加一
            // The baseline comes from the file, not from the in-memory singleton, so the persisted
            // count is the one incremented.
            int count = getCheckLicenseNum();
            licenseMessage.setAttemptCount(count + 1);
        }
        //解析feature
        String[] features = null;
        // A null feature string leaves every feature flag false.
        if (feature == null) {
            features = null;
        } else {
            features = feature.split(",");
        }
        licenseMessage.setFeatureMv(checkFeatureType(features, FEATURE_MV));
        licenseMessage.setFeatureOverLay(checkFeatureType(features, FEATURE_OVERLAY));
        licenseMessage.setFeaturePhotoMovie(checkFeatureType(features, FEATURE_PHOTO_MOVIE));
        licenseMessage.setFeatureCrop(checkFeatureType(features, FEATURE_CROP));
        licenseMessage.setFeatureFont(checkFeatureType(features, FEATURE_FONT));
        licenseMessage.setFeatureVideoCompose(checkFeatureType(features, FEATURE_VIDEO_COMPOSE));
        //校验累计错误次数更新,过期或无效加一次错误
        licenseMessage.setLicenseType(licenseType);
        boolean wrongStatus = licenseType == LicenseType.invalid || licenseType == LicenseType.overdue;
        // failedCountAdded limits the increment to once per check cycle. Example: the file holds
        // 2, the type is overdue and the flag is false, so the count becomes 3 and the flag is
        // set.
        if (wrongStatus && !licenseMessage.isFailedCountAdded()) {
            licenseMessage.setFailedCount((getLicenseMessage() == null ? 0 : getLicenseMessage().getFailedCount()) + 1);
            licenseMessage.setFailedCountAdded(true);
        } else {
            // In every other case the count is copied unchanged from the file, or set to 0 when
            // there is no record.
            licenseMessage.setFailedCount((getLicenseMessage() == null ? 0 : getLicenseMessage().getFailedCount()));
        }
        licenseMessage.setValidateTime(System.currentTimeMillis());
        licenseMessage.setFeature(feature);
        licenseMessage.setHasNetWork(haveNetWork);
        licenseMessage.setSdkClientLicenseVersion(SDK_CLIENT_LICENSET_VERSION);
        return licenseMessage;
    }

    /**
     * Exact match, so "1" does not match "10"; a null array gives false.
     */
    private boolean checkFeatureType(String[] features, String feature) {
        boolean value = false;
        if (features != null) {
            for (int i = 0; i < features.length; i++) {
                if (feature.equals(features[i])) {
                    value = true;
                    break;
                }
            }
        }
        return value;
    }

    /**
     * Returns 0 when there is no readable record, so the offline count starts from scratch.
     */
    private int getCheckLicenseNum() {
        return getLicenseMessage() == null ? 0 : getLicenseMessage().getAttemptCount();
    }

    /**
     * Returns 0 when there is no record, which always makes the age test in checkLicense true.
     */
    private long getLastTime() {
        return getLicenseMessage() == null ? 0 : getLicenseMessage().getValidateTime();
    }


    /**
     * 返回true表示license可用
     */
    @Override
    public boolean isLicenseCompletion() {
        // When no record exists, the license counts as usable.
        boolean bl = true;
        LicenseMessage licenseMessage = getLicenseMessage();
        if (licenseMessage != null) {
            if (licenseMessage.getFailedCount() >= LICENSE_ERROR_NUM) {//累计错误已达阀值
                bl = false;
            } else if (!licenseMessage.isHasNetWork() && licenseMessage.getAttemptCount() > NETWORK_ERROR_NUM) {//无网络累计次数达到上限
                bl = false;
            } else if (licenseMessage.isHasNetWork() && licenseMessage.getLicenseType() != LicenseType.ServerError) {//有网络请求
                if (licenseMessage.getLicenseType() != LicenseType.normal && licenseMessage.getFailedCount() > 0) {
                    if (licenseMessage.getFailedCount() >= LICENSE_ERROR_NUM) {
                        Logger.getDefaultLogger().e("license非法，请联系商务进行授权。");
                    } else {
                        Logger.getDefaultLogger().e("license非法，SDK将在" + (LICENSE_ERROR_NUM - licenseMessage.getFailedCount()) + "日后被禁用，请联系商务进行授权。");
                    }
                }
            } else if (licenseMessage.getAttemptCount() >= NETWORK_ERROR_NUM) {//无网络或服务器错误，访问网络次数达到上限
                bl = false;
            }
        }
        return bl;
    }

    /**
     * 返回true表示功能可用
     *
     * @param type
     * @return
     */
    @Override
    public boolean checkLicenseFunction(int type) {
        // Applies the same gates as isLicenseCompletion, then checks the feature mapped to type; a
        // missing feature still returns true but adds a failure.
        boolean bl = true;
        LicenseMessage licenseMessage = getLicenseMessage();
        if (licenseMessage != null) {
            if (licenseMessage.getFailedCount() >= LICENSE_ERROR_NUM) {//累计错误已达阀值
                bl = false;
            } else if (!licenseMessage.isHasNetWork() && licenseMessage.getAttemptCount() > NETWORK_ERROR_NUM) {//无网络累计次数达到上限
                bl = false;
            } else if (licenseMessage.isHasNetWork() && licenseMessage.getLicenseType() != LicenseType.ServerError) {//有网络请求
                // Type codes with no mapping count as licensed.
                if (!checkFeatureType(type, licenseMessage)) {
                    if (licenseMessage.getFailedCount() > 0) {
                        if (licenseMessage.getFailedCount() >= LICENSE_ERROR_NUM) {
                            Logger.getDefaultLogger().e("License非法，请联系商务进行授权。");
                        } else {
                            Logger.getDefaultLogger().e("license非法，SDK将在" + (LICENSE_ERROR_NUM - licenseMessage.getFailedCount()) + "日后被禁用，请联系商务进行授权。");
                        }
                    }
                    //校验累计错误次数更新--加一次错误
                    if (!licenseMessage.isFailedCountAdded()) {
                        licenseMessage.setFailedCountAdded(true);
                        licenseMessage.setFailedCount(licenseMessage.getFailedCount() + 1);
                        writeJsonFile(licenseMessage);
                    }
                }
            } else if (licenseMessage.getAttemptCount() >= NETWORK_ERROR_NUM) {//无网络或服务器错误，访问网络次数达到上限
                bl = false;
            }
        }

        return bl;
    }

    /**
     * Maps type codes to flags: 7 MV, 1 overlay, 13 photo movie, 11 crop, 10 font, 12 video
     * compose; any other code gives true.
     */
    private boolean checkFeatureType(int type, LicenseMessage message) {
        boolean bl = true;
        switch (type) {
            case 7:
                bl = message.isFeatureMv();
                break;
            case 1:
                bl = message.isFeatureOverLay();
                break;
            case 13:
                bl = message.isFeaturePhotoMovie();
                break;
            case 11:
                bl = message.isFeatureCrop();
                break;
            case 10:
                bl = message.isFeatureFont();
                break;
            case 12:
                bl = message.isFeatureVideoCompose();
                break;
            default:
                break;
        }
        return bl;
    }

    @Override
    public LicenseMessage getLicenseMessage() {
        LicenseMessage licenseMessage = null;
        try {
            // A missing file is created empty, and empty content yields null.
            File file = new File(cacheDirectory.getAbsoluteFile() + "/license");
            if (!file.exists()) {
                file.createNewFile();
            }
            String json = FileUtils.readFileToString(file);
            try {
                if (!TextUtils.isEmpty(json)) {
                    // A decryption or JSON failure also yields null, which callers treat the same
                    // as having no record.
                    json = AESCoder.decrypt(password, json);
                    licenseMessage = jsonSupport.readValue(json, LicenseMessage.class);
                }
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
                licenseMessage = null;
            } catch (Exception e) {
                e.printStackTrace();
                licenseMessage = null;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return licenseMessage;
    }

    /**
     * Serializes to formatted JSON, encrypts it and overwrites the file; on an encryption error
     * nothing is written.
     */
    private void writeJsonFile(LicenseMessage licenseMessage) {
        try {
            File file = new File(cacheDirectory.getAbsoluteFile() + "/license");
            if (!file.exists()) {
                file.createNewFile();
            }

            String json = null;
            try {
                json = AESCoder.encrypt(password, JsonFormatUtils.formatJson(jsonSupport.writeValue(licenseMessage)));
                FileUtils.write(file, json);
            } catch (GeneralSecurityException e) {
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean compareLicense(LicenseMessage message) {
        LicenseMessage licenseMessage = getLicenseMessage();
        // With no stored record it returns true, so the caller keeps the count unchanged.
        return licenseMessage == null ? true : licenseMessage.equals(message);
    }

    /**
     * 200 normal, 101 overdue, 102 invalid, 202–299 PopNews, 10002 CloseNetWork; anything else,
     * including 201 and 300–399, becomes ServerError.
     */
    private LicenseType checkLicenseType(int code) {
        LicenseType type = LicenseType.ServerError;
        if (code == 200) {
            type = LicenseType.normal;
        } else if (code == 101) {
            type = LicenseType.overdue;
        } else if (code == 102) {
            type = LicenseType.invalid;
        } else if (code > 201 && code < 300) {
            type = LicenseType.PopNews;
        } else if (code >= 300 && code < 400) {
            type = LicenseType.ServerError;
        } else if (code == 10002) {
            type = LicenseType.CloseNetWork;
        }
        return type;
    }


    /**
     * Joins URL-encoded key=value pairs with "&" in the map's iteration order and trims the
     * trailing "&". Example: {a=1, b="x y"} gives "a=1&b=x+y". An empty map makes substring(0, -1)
     * throw.
     */
    public static String getHashUrl(Map<String, Object> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            sb.append(urlEncode(entry.getKey())).append("=").append(urlEncode(entry.getValue())).append("&");
        }
        return sb.substring(0, sb.length() - 1);
    }

    /**
     * The algorithm actually requested, both for the key and for the Mac, is HmacMD5.
     */
    private static final String HMAC_SHA1_ALGORITHM = "HmacMD5"; // NOI18N.

    /**
     * Key and data use the platform default charset; the result is the raw MAC bytes, which the
     * caller Base64-encodes.
     */
    public static byte[] calculateRFC2104HMAC2Bytes(String key, String data) throws InvalidKeyException, NoSuchAlgorithmException {
        SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), HMAC_SHA1_ALGORITHM);
        Mac mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
        mac.init(signingKey);
        return mac.doFinal(data.getBytes());
    }

    /**
     * A null value becomes an empty string; URLEncoder turns spaces into "+".
     */
    public static String urlEncode(Object value) throws UnsupportedEncodingException {
        if (value == null) {
            return "";
        }

        return URLEncoder.encode(String.valueOf(value), "utf8");
    }
}
