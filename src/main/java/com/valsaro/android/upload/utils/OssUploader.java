/*
 * Uploads one file with a single signed PUT, using the credentials, bucket and save key from an
 * AliyunParam. It picks a content type from the file extension and signs through OssSignUtils. It
 * then sends the file body through the shared plain client and returns the response body on
 * success, blocking the calling thread until the server answers.
 */
package com.valsaro.android.upload.utils;

import com.valsaro.android.net.HttpClientManager;
import com.valsaro.android.net.progress.ProgressListener;
import com.valsaro.android.upload.exception.RespException;
import com.valsaro.android.upload.model.AliyunParam;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * OSS上传工具
 */
public class OssUploader {

    /**
     * 上传文件
     */
    public String upload(File file, String uploadUrl, AliyunParam params, ProgressListener listener)
            throws RespException, IOException {

        // Only the scheme prefix is rewritten; a URL already using https is left unchanged.
        if (HttpClientManager.getHttpsEnabled()) {
            uploadUrl = uploadUrl.replace("http://", "https://");
        }

        String saveKey = params.mSaveKey;
        String fileName = file.getName();
        String contentType = "image/jpeg";
        // .mp4 maps to video/mpeg4, .txt to text/plain and any other name to image/jpeg; the same
        // value is both signed and sent.
        if (fileName.endsWith(".mp4")) {
            contentType = "video/mpeg4";
        } else if (fileName.endsWith(".txt")) {
            contentType = "text/plain";
        }
        // One date string goes into both the signature and the Date header, so they cannot differ.
        String date = DateUtils.getCurrentDate();
        // 签名计算
        String securityToken = params.mSecurityToken;
        String uploadService = "oss";
        // Null parameters mean no sub-resources are signed; saveKey appears only in the signature,
        // so uploadUrl must address that same object.
        String signString = OssSignUtils.buildSignString(contentType, date, securityToken, uploadService,
                params.mBucket, saveKey, null);

        String authorization = OssSignUtils.buildAuthorization(params.mAccessKeyId, params.mAccessKeySecret, signString);
        Request request = new Request.Builder().header("Date", date)
                .header("x-oss-security-token", securityToken)
                .header("Authorization", authorization)
                .header("x-oss-meta-upload-service", uploadService)
                .url(uploadUrl)
                .put(RequestBody.create(MediaType.parse(contentType), file))
                .build();

        Response response = HttpClientManager.getPlainClient().newCall(request).execute();
        try {
            if (response.isSuccessful()) {
                return response.body().string();
            } else {
                // A non-2xx status becomes RespException carrying the status code and body text,
                // and finally closes the response in both cases.
                throw new RespException(response.code(), response.body().string());
            }
        } finally {
            response.close();
        }
    }
}
