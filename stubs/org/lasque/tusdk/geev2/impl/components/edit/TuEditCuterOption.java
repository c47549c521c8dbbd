/* Stand-in for the TuSDK image SDK (not served). Replaces TuEditCuterOption, the settings of TuSDK's crop screen
 * (it runs on TuSDK's native engine, which isn't here): the crop ratio it starts with and the ratios it offers. */
package org.lasque.tusdk.geev2.impl.components.edit;

import org.lasque.tusdk.impl.activity.TuImageResultOption;

public class TuEditCuterOption extends TuImageResultOption {
    private int ratioType;
    private int[] ratioTypeList;

    @Override
    public Class<?> getDefaultComponentClazz() {
        return TuEditCuterFragment.class;
    }

    public int getRatioType() {
        return ratioType;
    }

    public void setRatioType(int ratioType) {
        this.ratioType = ratioType;
    }

    public void setRatioTypeList(int[] ratioTypeList) {
        this.ratioTypeList = ratioTypeList;
    }
}
