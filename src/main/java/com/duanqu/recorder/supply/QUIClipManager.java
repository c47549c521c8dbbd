/*
 * Declares how recorded video parts are counted, deleted last, by index or all at once, listed as
 * file paths, and bounded by a maximum and minimum duration beside the current total.
 */
package com.duanqu.recorder.supply;

import java.util.List;

public interface QUIClipManager {

    public abstract int getPartCount();

    public abstract void deletePart();

    public abstract void deletePart(int index);

    public abstract void deleteAllPart();



    public abstract List<String> getVideoPathList();


    public abstract void setMaxDuration(int maxDuration);

    public abstract int getMaxDuration();

    public abstract void setMinDuration(int predictDuration);

    public abstract int getMinDuration();

    public abstract int getDuration();


}
