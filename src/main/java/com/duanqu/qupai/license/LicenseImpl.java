/*
 * Checks an SDK license against a remote service at most once a day and caches the result in an
 * encrypted file named license under the app cache directory. checkLicense uses the cached
 * last-check time to decide whether a check is due. When online it signs the app's package,
 * signature and SDK version and posts them through checkLicenseTask; when offline it records the
 * attempt. Both paths go through coverLicenseMessage, which maps the result code to a LicenseType,
 * and writeJsonFile, which stores the record. getLicenseMessage reads the record back, and
 * isLicenseCompletion turns it into a yes or no answer for callers.
 */
package com.duanqu.qupai.license;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.duanqu.qupaiokhttp.HttpCallback;
import com.duanqu.qupaiokhttp.HttpClient;
import com.duanqu.qupaiokhttp.RequestParams;
import com.duanqu.qupaisdk.tools.MapUtils;
import com.duanqu.qupaisdk.tools.NetworkUtils;
import com.duanqu.qupaisdk.tools.SdkUtils;
import com.duanqu.qupaisdk.tools.SignatureUtils;
import com.duanqu.qupaisdk.tools.StorageUtils;
import com.duanqu.qupaisdk.tools.StringUtils;
import com.duanqu.qupaisdk.tools.coder.CipherUtils;
import com.duanqu.qupaisdk.tools.io.FileUtils;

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

public class LicenseImpl implements LicenseInterface, MyHttpCycleContext{
    private Context mContext;
    private static LicenseImpl instance;
    /**
     * One day in milliseconds; a check runs only when more than this has passed since the cached
     * last-check time.
     */
    private long OneDayTimes = 24 * 60 * 60 * 1000;
    /**
     * This name is passed to both the key spec and Mac.getInstance, so request signatures are
     * HmacMD5 digests.
     */
    private static final String HMAC_SHA1_ALGORITHM = "HmacMD5";
    /**
     * Key that CipherUtils uses to encrypt and decrypt the cached license file; reading and
     * writing must use the same key, or cached records come back as null.
     */
    String password = "PLACEHOLDER_PASSWORD";
    public LicenseImpl(Context context) {
        this.mContext = context;
    }

    /**
     * Creates one shared instance lazily with double-checked locking; it keeps the context from
     * the first call, and later arguments are ignored.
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
    public Context getContext() {
        return mContext;
    }

    @Override
    public void checkLicense() {
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            // With no cached record, getLastTime returns 0, so the first call is always due.
            if (System.currentTimeMillis() - getLastTime() > OneDayTimes) {
                //网络正常，且距上次校验已超过一天
                Map<String, Object> params = new HashMap<>();
                params.put(LicenseConfig.SDKVERSIONCODE, SdkUtils.getVersionCode(this.getContext()));
                params.put(LicenseConfig.SDKVERSION, "Android/" + SdkUtils.getVersionName(getContext()));
                params.put(LicenseConfig.PLATFORM, 0);
                params.put(LicenseConfig.PACKAGENAME, getContext().getPackageName().toString());
                params.put(LicenseConfig.SIGNATURE, SignatureUtils.getSignature(getContext()).toString());
                // A fresh nonce for each request; checkLicenseTask also uses it as the HMAC key.
                params.put(LicenseConfig.NONCE, UUID.randomUUID().toString());
                // Seconds, not milliseconds; checkLicenseTask casts this value to Long, so it must
                // stay a long.
                params.put(LicenseConfig.TIME, System.currentTimeMillis() / 1000);
                checkLicenseTask(params);
            }
        } else {
            // Offline attempts are recorded at most once a day, and each one raises the offline
            // counter that isLicenseCompletion checks.
            if (System.currentTimeMillis() - getLastTime() > OneDayTimes) {
                writeJsonFile(coverLicenseMessage(10002, "NetWork Error", false));
            }
        }
    }

    /**
     * Base64 HMAC of hash_str for the current request; it is set before the JSON body is built.
     */
    String sign;

    /**
     * Sorted query string that the HMAC is computed over.
     */
    String hash_str;

    public void checkLicenseTask(Map<String, Object> params) {
        // TreeMap sorts the keys, so the query string, and therefore the signature, does not
        // depend on the order in which parameters were added.
        Map<String, Object> map = new TreeMap<String, Object>();
        // Missing keys fall back to LicenseConfig defaults; each cast must match the type that
        // checkLicense put in.
        map.put(LicenseConfig.SDKVERSIONCODE, (Integer) MapUtils.get(params, LicenseConfig.SDKVERSIONCODE, LicenseConfig.DEFAULT_SDKVERSIONCODE));
        map.put(LicenseConfig.SDKVERSION, (String) MapUtils.get(params, LicenseConfig.SDKVERSION, LicenseConfig.DEFAULT_SDKVERSION));
        map.put(LicenseConfig.PLATFORM, (Integer) MapUtils.get(params, LicenseConfig.PLATFORM, LicenseConfig.DEFAULT_PLATFORM));
        map.put(LicenseConfig.NONCE, (String) MapUtils.get(params, LicenseConfig.NONCE, LicenseConfig.DEFAULT_NONCE));
        map.put(LicenseConfig.TIME, ((Long) MapUtils.get(params, LicenseConfig.TIME, LicenseConfig.DEFAULT_TIME)).longValue());
        map.put(LicenseConfig.PACKAGENAME, (String) MapUtils.get(params, LicenseConfig.PACKAGENAME, LicenseConfig.DEFAULT_PACKAGENAME));
        map.put(LicenseConfig.SIGNATURE, (String) MapUtils.get(params, LicenseConfig.SIGNATURE, LicenseConfig.DEFAULT_SIGNATURE));
        try {
            hash_str = getHashUrl(map);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            // The HMAC key is the request nonce and the data is the sorted query string, for
            // example a key of nonce over "a=1&b=2".
            byte[] data = calculateRFC2104HMAC2Bytes(String.valueOf(map.get(LicenseConfig.NONCE)), hash_str);
            sign = Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        // sign is added after hashing, so it is part of the JSON body but not of the signed
        // string.
        map.put(LicenseConfig.SIGN, sign);
        RequestParams params1 = new RequestParams();
        params1.addHeader("Content-type", "application/json");
        try {
            String mString = JSON.toJSONString(map);
            params1.setBody(mString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpClient.post("https://license.example/auth", params1, new HttpCallback() {
            @Override
            protected void onSuccess(okhttp3.Response response, String body) {
                super.onSuccess(response, body);
                try {
                    LicenseResponse mResponse = JSONObject.parseObject(body, LicenseResponse.class);
                    // Server replies are stored with flag true, which resets the offline counter;
                    // a body that cannot be parsed is only logged, and the cache is left as it
                    // was.
                    writeJsonFile(coverLicenseMessage(mResponse.getCode(), mResponse.getMessage(), true));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                // Failures are also stored as online, and their code goes through
                // checkLicenseType; for example, 500 falls outside every listed range and maps to
                // normal.
                writeJsonFile(coverLicenseMessage(code, msg, true));
            }
        });
    }

    /**
     * Online results reset checkNum to 0, while offline ones add one to the cached count, so three
     * offline days in a row give 1, 2, 3. lastCheckTime is set to now, which restarts the one-day
     * wait.
     */
    private LicenseMessage coverLicenseMessage(int code, String message, boolean flag) {
        LicenseMessage mLicenseMessage = new LicenseMessage();
        if (flag) {
            mLicenseMessage.setCheckNum(0);
            mLicenseMessage.setMessage(message);
        } else {
            mLicenseMessage.setCheckNum(getCheckLicenseNum() + 1);
            mLicenseMessage.setMessage(message);
        }
        mLicenseMessage.setLicenseType(checkLicenseType(code));
        mLicenseMessage.setLastCheckTime(System.currentTimeMillis());
        mLicenseMessage.setHasNetWork(flag);
        return mLicenseMessage;
    }

    private int getCheckLicenseNum() {
        return getLicenseMessage() == null ? 0 : getLicenseMessage().getCheckNum();
    }

    /**
     * Returns 0 when nothing is cached, which makes every check due.
     */
    private long getLastTime() {
        return getLicenseMessage() == null ? 0 : getLicenseMessage().getLastCheckTime();
    }

    @Override
    public boolean isLicenseCompletion() {
        LicenseMessage mLicenseMessage = getLicenseMessage();
        boolean flag = true;
        // With no cached record, the answer is true.
        if (null != mLicenseMessage) {
            // These three types block outright, whatever the network state.
            if (mLicenseMessage.getLicenseType() == LicenseType.invalid || mLicenseMessage.getLicenseType() == LicenseType.overdue || mLicenseMessage.getLicenseType() == LicenseType.PopNews) {
                flag = false;
            } else {
                if (!mLicenseMessage.isHasNetWork()) {
                    // An offline record blocks only after more than three offline checks in a row,
                    // for example checkNum 4.
                    if (mLicenseMessage.getCheckNum() > 3) {
                        flag = false;
                    } else {
                        flag = true;
                    }
                } else {
                    flag = true;
                }
            }
        } else {
            flag = true;
        }
        return flag;
    }

    @Override
    public LicenseMessage getLicenseMessage() {
        LicenseMessage mMessage = null;
        try {
            File dir = StorageUtils.getCacheDirectory(getContext()).getAbsoluteFile();
            File file = new File(dir + "/license");
            // Creating the file when it is absent makes the first read return an empty string, so
            // the result is null.
            if (!file.exists()) {
                file.createNewFile();
            }
            String mString = FileUtils.readFileToString(file);
            try {
                // Decryption or JSON errors give null, which callers treat as no record.
                if (!TextUtils.isEmpty(mString)) {
                    mString = CipherUtils.decrypt(password, mString);
                    mMessage = JSONObject.parseObject(mString, LicenseMessage.class);
                }
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
                mMessage = null;
            } catch (Exception e) {
                e.printStackTrace();
                mMessage = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mMessage;
    }


    /**
     * Serialises the record to JSON, passes it through StringUtils.encode, encrypts it with
     * password and writes it to the same file that getLicenseMessage reads.
     */
    private void writeJsonFile(LicenseMessage mMessage) {
        try {
            File dir = StorageUtils.getCacheDirectory(getContext()).getAbsoluteFile();
            File file = new File(dir + "/license");
            if (!file.exists()) {
                file.createNewFile();
            }
            try {
                String mString = JSON.toJSONString(mMessage);
                mString = StringUtils.encode(mString);
                mString = CipherUtils.encrypt(password, mString);
                FileUtils.writeStringToFile(file, mString);
            } catch (GeneralSecurityException e) {

            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 200 is normal, 101 overdue, 102 invalid, 202–299 PopNews, 300–399 ServerError and 10002
     * CloseNetWork; any other code, including 201, is normal.
     */
    private LicenseType checkLicenseType(int code) {
        LicenseType mType = LicenseType.normal;
        if (code == 200) {
            mType = LicenseType.normal;
        } else if (code == 101) {
            mType = LicenseType.overdue;
        } else if (code == 102) {
            mType = LicenseType.invalid;
        } else if (code > 201 && code < 300) {
            mType = LicenseType.PopNews;
        } else if (code >= 300 && code < 400) {
            mType = LicenseType.ServerError;
        } else if (code == 10002) {
            mType = LicenseType.CloseNetWork;
        } else {
            mType = LicenseType.normal;
        }
        return mType;
    }

    /**
     * Joins entries as URL-encoded key=value pairs in the map's iteration order, for example {a=1,
     * b="x y"} gives "a=1&b=x+y"; null values become empty. An empty map throws, because
     * deleteCharAt(-1) is out of range.
     */
    public static String getHashUrl(Map<String, Object> params) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            query.append(urlEncode(entry.getKey())).append("=").append(urlEncode(entry.getValue())).append("&");
        }
        // Removes the trailing '&' left by the loop.
        query.deleteCharAt(query.length() - 1);
        return query.substring(0, query.length());
    }

    /**
     * Returns the raw MAC bytes; both strings are converted to bytes with the platform default
     * charset.
     */
    public static byte[] calculateRFC2104HMAC2Bytes(String key, String data) throws InvalidKeyException, NoSuchAlgorithmException {
        SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), HMAC_SHA1_ALGORITHM);
        Mac mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
        mac.init(signingKey);
        return mac.doFinal(data.getBytes());
    }

    public static String urlEncode(Object param) throws UnsupportedEncodingException {
        return param == null ? "" : URLEncoder.encode(String.valueOf(param), "utf8");
    }

    @Override
    public String getHttpTaskKey() {
        // No task key is supplied to the HTTP layer.
        return null;
    }
}
