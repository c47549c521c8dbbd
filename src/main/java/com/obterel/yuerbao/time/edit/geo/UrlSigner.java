/*
 * Computes the sn signature sent with reverse-geocode requests. buildSignedUrl joins the fixed
 * parameters into a query string in insertion order and prefixes the request path. It then appends
 * the secret key, URL-encodes the whole string as UTF-8 and returns the lowercase hex MD5 of that.
 * It returns only the signature, which ReverseGeocodeRequest places in the sn parameter.
 */
package com.obterel.yuerbao.time.edit.geo;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 生成百度地图逆地理编码接口的sn签名
 */
public class UrlSigner {

    /**
     * @param ak           ak
     * @param sk           安全码
     * @param latLongParam 坐标信息
     */
    public static String buildSignedUrl(String ak, String sk, String latLongParam) {
        // LinkedHashMap keeps insertion order, so the signed string lists parameters in the same
        // order as ReverseGeocodeRequest's URL template.
        Map<String, String> paramsMap = new LinkedHashMap<>();
        paramsMap.put("ak", ak);
        paramsMap.put("callback", "renderReverse");
        paramsMap.put("location", latLongParam);
        paramsMap.put("output", "json");
        paramsMap.put("pois", "1");
        String separator = "?";
        String paramsStr = null;
        try {
            paramsStr = toQueryString(paramsMap);
        } catch (UnsupportedEncodingException e) {
            ThrowableExtension.printStackTrace(e);
        }
        // 对Query String做urlencode前的待签名字符串
        String tempString = "/geocoder/v2/" + separator + paramsStr + sk;
        // 待签名字符串
        String wholeStr = null;
        // 对待签名字符串做urlencode编码
        try {
            // URLEncoder also turns '/', '?', '=', '&' and ',' into percent escapes, so the digest
            // is taken over the fully escaped path-and-query string.
            wholeStr = URLEncoder.encode(tempString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            ThrowableExtension.printStackTrace(e);
        }

        // 调用下面的md5方法得到最后的sn签名
        String sn = md5Hex(wholeStr);
        return sn;
    }


    /**
     * Joins entries as key=value pairs separated by '&' without escaping either side, then drops
     * the trailing '&'. For example, {ak=k, pois=1} gives "ak=k&pois=1" and an empty map gives an
     * empty string. Null keys or values appear as the text "null".
     */
    public static String toQueryString(Map<?, ?> data) throws UnsupportedEncodingException {
        StringBuilder queryString = new StringBuilder();
        for (Map.Entry<?, ?> pair : data.entrySet()) {
            queryString.append(pair.getKey()).append("=");
            queryString.append(pair.getValue()).append("&");
        }
        if (queryString.length() > 0) {
            queryString.deleteCharAt(queryString.length() - 1);
        }
        return queryString.toString();
    }

    /**
     * Returns the 32-character lowercase hex MD5 of src encoded with the platform default charset,
     * or null if MD5 is unavailable; a null src throws NullPointerException.
     */
    public static String md5Hex(String src) {
        String md5Hex = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] bt = md5.digest(src.getBytes());
            StringBuilder hex = new StringBuilder();
            for (byte value : bt) {
                // OR-ing with 0xFFFFFF00 forces an 8-digit hex string, so substring(6) keeps
                // exactly two digits with any leading zero; for example, byte 0x0A gives
                // "ffffff0a" and then "0a".
                hex.append(Integer.toHexString((value & 0x000000FF) | 0xFFFFFF00).substring(6));
            }
            md5Hex = hex.toString();
        } catch (NoSuchAlgorithmException e) {
            ThrowableExtension.printStackTrace(e);
        }

        return md5Hex;
    }
}
