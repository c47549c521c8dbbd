/* Stand-in for the Qupai crop SDK (not served). Its cutter transcodes with Qupai's native engine, which isn't here:
 * the length of a video is read with MediaMetadataRetriever, and a cut fails at once (onError(-1)). */
package com.duanqu.crop;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import com.duanqu.crop.struct.CropParam;
import com.duanqu.crop.supply.CropCallback;
import com.duanqu.crop.supply.QUICrop;

public class QUCropCreator {
    private static QUICrop instance;

    public static QUICrop getCropInstance(Context context) {
        if (instance == null) {
            instance = new Cutter();
        }
        return instance;
    }

    public static void destroyCropInstance() {
        instance = null;
    }

    private static class Cutter implements QUICrop {
        private CropCallback callback;

        @Override
        public void setCropCallback(CropCallback callback) {
            this.callback = callback;
        }

        @Override
        public long getVideoDuration(String path) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                String millis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                return millis == null ? 0 : Long.parseLong(millis) * 1000;
            } catch (RuntimeException e) {
                return 0;
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                    // nothing held
                }
            }
        }

        @Override
        public void setCropParam(CropParam param) {
        }

        @Override
        public void startCrop() {
            if (callback != null) {
                callback.onError(-1);
            }
        }

        @Override
        public void cancel() {
        }
    }
}
