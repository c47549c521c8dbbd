/* Stand-in for the Qupai crop SDK (not served): the video cutter. */
package com.duanqu.crop.supply;

import com.duanqu.crop.struct.CropParam;

public interface QUICrop {
    void setCropCallback(CropCallback callback);

    /** The video's length in microseconds. */
    long getVideoDuration(String path);

    void setCropParam(CropParam param);

    void startCrop();

    void cancel();
}
