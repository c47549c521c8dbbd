/*
 * Builds the API request that fetches upload parameters for one file, after measuring that file.
 * Images are sized through ImageUtils.getImageSize, and videos through MediaMetadataRetriever. A
 * video that cannot be measured or is too short is rejected with VideoParamException before any
 * request is built. The file name, width, height and suffix are joined, encrypted into a single
 * upsign parameter, and the response is parsed as AliyunParam.
 */
package com.valsaro.android.upload.request;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.upload.exception.VideoParamException;
import com.valsaro.android.upload.model.AliyunParam;
import com.valsaro.android.upload.utils.ImageUtils;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.DesCipher;

/**
 * 获取上传参数
 */
public class AliyunParamRequest extends BaseApiRequest<AliyunParam> {

    /**
     * @param filename 被上传文件的文件名
     * fileType 为 0 时按 .jpg 处理，否则按 .mp4 处理
     */
    public AliyunParamRequest(String filename, String filepath, int fileType) throws VideoParamException {
        String fileSuffix = null;
        // 图片需要校验宽高
        int width = 0;
        int height = 0;

        // 视频需要校验宽高和时长
        long duration = 0;

        // 图片
        if (fileType == 0) {
            fileSuffix = ".jpg";

            // Sizes come back already swapped for EXIF rotations of 90 or 270, and images are not
            // validated, so an undecodable file sends -1 values.
            int[] size = ImageUtils.getImageSize(filepath);
            width = size[0];
            height = size[1];
        } else {
            // 视频
            fileSuffix = ".mp4";

            // 先对视频进行校验
            try {
                // Any failure while reading metadata is only logged; values not yet read stay 0,
                // and the check below turns that into a VideoParamException.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                retriever.setDataSource(filepath);
                duration = AndroidUtils.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                width = AndroidUtils.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                height = AndroidUtils.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

                int key = MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION;
                String rotation = retriever.extractMetadata(key);

                // 旋转90或270度时交换宽高
                if (TextUtils.equals(rotation, "270") || TextUtils.equals(rotation, "90")) {
                    int temp = width;
                    width = height;
                    height = temp;
                }

                } finally {
                    // Released in finally, so the retriever is freed even when setDataSource
                    // throws.
                    retriever.release();
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

            // Duration is in milliseconds, so a clip of 2000 is rejected and one of 2001 passes.
            if (width == 0 || height == 0 || duration <= 2 * 1000) {
                throw new VideoParamException("视频参数异常 [resolution:" + width + "x" + height + " duration:" + duration + "]");
            }
        }

        setBaseUrl("https://api.upload.example/yeb_gw/route");
        setMethod("minebex.outer.oss.param.get");
        try {
            // upsign : file_name;width;height;suffix
            addParam("upsign", DesCipher.encryptDes(String.format("%s;%d;%d;%s", filename, width, height, fileSuffix)));
        } catch (Exception e) {
            // If encryption throws, the error is only logged and the request goes out without
            // upsign.
            ThrowableExtension.printStackTrace(e);
        }
        setRequestType(2147483646);
    }
}
