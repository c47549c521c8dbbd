/* Stand-in for the TuSDK image SDK (not served). Replaces RatioType: the crop ratios, one bit each, so that a set
 * of ratios is one int (31 = the first five). */
package org.lasque.tusdk.core.utils.image;

import java.util.ArrayList;
import java.util.List;

public class RatioType {
    public static final int ratio_orgin = 1;
    public static final int ratio_1_1 = 2;
    public static final int ratio_2_3 = 4;
    public static final int ratio_3_4 = 8;
    public static final int ratio_9_16 = 16;
    public static final int ratio_3_2 = 32;
    public static final int ratio_4_3 = 64;
    public static final int ratio_16_9 = 128;

    public static final int[] ratioTypes = {ratio_orgin, ratio_1_1, ratio_2_3, ratio_3_4, ratio_9_16, ratio_3_2, ratio_4_3, ratio_16_9};
    public static final int[] defaultRatioTypes = {ratio_orgin, ratio_1_1, ratio_2_3, ratio_3_4, ratio_9_16};

    /** The ratios whose bits are set in value. */
    public static int[] getRatioTypesByValue(int value) {
        List<Integer> list = new ArrayList<>();
        for (int type : ratioTypes) {
            if ((value & type) != 0) {
                list.add(type);
            }
        }
        return toArray(list);
    }

    /** The known ratios of types, in their order. */
    public static int[] validRatioTypes(int[] types) {
        List<Integer> list = new ArrayList<>();
        for (int type : types) {
            for (int known : ratioTypes) {
                if (type == known) {
                    list.add(type);
                    break;
                }
            }
        }
        return toArray(list);
    }

    private static int[] toArray(List<Integer> list) {
        int[] array = new int[list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = list.get(i);
        }
        return array;
    }
}
