/*
 * Builds the string-to-sign and the Authorization value for an OSS PUT. buildSignString lays out
 * the method, an empty MD5 line, the content type, the date and two custom headers. It then
 * appends the resource path from buildResourcePath, which adds only listed sub-resources through
 * appendSubResources. buildAuthorization signs that string through SignatureCalculator and formats
 * the header. Each value in the string must match the request actually sent, or the server derives
 * a different signature.
 */
package com.valsaro.android.upload.utils;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 签名计算
 */
public class OssSignUtils {

    /**
     * Only query parameter names in this list enter the signed resource; all others are skipped.
     */
    private static final List<String> SUB_RESOURCES = Arrays.asList(
            "bucketInfo", "acl", "uploads", "location", "cors",
            "logging", "website", "referer", "lifecycle",
            "delete", "append", "uploadId", "partNumber", "security-token",
            "position", "response-cache-control", "response-content-disposition",
            "response-content-encoding", "response-content-language",
            "response-content-type", "response-expires", "x-oss-process",
            "sequential", "symlink", "restore"
    );

    /**
     * 构造用于签名计算的字符串
     */
    public static String buildSignString(String contentType, String time,
                                         String securityToken, String service,
                                         String bucket, String objectKey,
                                         Map<String, String> parameters) {
        StringBuilder canonicalString = new StringBuilder();
        canonicalString.append("PUT").append("\n");
        // The empty line stands for Content-MD5, which OssUploader does not send.
        canonicalString.append("").append("\n");
        canonicalString.append(contentType).append("\n");
        canonicalString.append(time).append("\n");

        // The two headers appear in sorted name order and must equal the headers OssUploader
        // sends.
        canonicalString.append("x-oss-meta-upload-service").append(":").append(service).append("\n");
        canonicalString.append("x-oss-security-token").append(":").append(securityToken).append("\n");

        String resourcePath = buildResourcePath(bucket, objectKey, parameters);
        canonicalString.append(resourcePath);
        return canonicalString.toString();
    }

    /**
     * 生成资源路径 构造format为：
     * /bucket/object
     */
    public static String buildResourcePath(String bucketName, String key, Map<String, String> parameters) {

        String resourcePath;
        // Null bucket and key give "/", a null key gives "/b/", and otherwise the result is
        // "/b/k".
        String urlPath = bucketName == null && key == null ? "/" : (key == null ? ("/" + bucketName + "/") : ("/" + bucketName + "/" + key));
        resourcePath = urlPath;
        return appendSubResources(resourcePath, parameters);
    }

    /**
     * Append subresources to resource path.
     */
    public static String appendSubResources(String resourcePath, Map<String, String> parameters) {

        StringBuilder builder = new StringBuilder();
        builder.append(resourcePath);
        if (parameters == null) {
            return builder.toString();
        }

        String[] parameterNames = parameters.keySet().toArray(new String[parameters.size()]);
        // Sorting makes the output independent of map iteration order.
        Arrays.sort(parameterNames);

        char separator = '?';
        for (String paramName : parameterNames) {
            if (!SUB_RESOURCES.contains(paramName)) {
                continue;
            }

            // With {"uploadId":"7","acl":"","foo":"x"} on /b/k, the result is /b/k?acl&uploadId=7:
            // foo is skipped and the empty acl gets no "=".
            builder.append(separator);
            builder.append(paramName);
            String paramValue = parameters.get(paramName);
            if (!isEmpty(paramValue)) {
                builder.append("=").append(paramValue);
            }

            separator = '&';
        }
        return builder.toString();
    }

    private static boolean isEmpty(String value) {
        return TextUtils.isEmpty(value);
    }

    public static String buildAuthorization(String accessKey, String accessKeySecret, String content) {
        String sign;
        try {
            // Any failure from the calculator becomes an unchecked IllegalStateException with the
            // cause attached.
            sign = new SignatureCalculator().computeSignature(accessKeySecret, content).trim();
        } catch (Exception e) {
            throw new IllegalStateException("Compute signature failed!", e);
        }

        // The result has the form "OSS <accessKey>:<signature>".
        return "OSS" + " " + accessKey + ":" + sign;
    }
}
