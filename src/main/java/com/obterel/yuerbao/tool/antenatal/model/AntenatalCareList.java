/*
 * Gson model for one page of the antenatal care list: the items arrive under the antenatal_cares
 * key, and getList hands them to the paging base class.
 */
package com.obterel.yuerbao.tool.antenatal.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;

import java.util.ArrayList;
import java.util.List;

public class AntenatalCareList extends PageModel<AntenatalCareList.CareItem> {

    @SerializedName("antenatal_cares")
    public ArrayList<CareItem> mCareItems;

    @Override
    public List<CareItem> getList() {
        // Stays null when the response has no antenatal_cares key; the care adapter counts a null
        // list as empty.
        return mCareItems;
    }

    /**
     * One row of the care list. The adapter uses done and disabled for the status icon and for
     * blocking taps, and careNo to identify the item in mark and detail requests.
     */
    public class CareItem {
        @SerializedName("week_txt")
        public String weekText;
        @SerializedName("avatar")
        public String avatar;
        @SerializedName("name")
        public String name;
        @SerializedName("desc")
        public String desc;
        @SerializedName("date")
        public String date;
        @SerializedName("done")
        public boolean done;
        @SerializedName("disable")
        public boolean disabled;
        @SerializedName("care_no")
        public String careNo;
    }
}
