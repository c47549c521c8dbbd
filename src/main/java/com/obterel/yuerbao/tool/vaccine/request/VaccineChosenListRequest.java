/*
 * Builds a paged request for yuerbao.tool.vaccine.chosen.list whose reply is parsed into
 * VaccineListReqResult schedule groups.
 */
package com.obterel.yuerbao.tool.vaccine.request;

import com.obterel.yuerbao.tool.vaccine.model.VaccineListReqResult;
import com.valsaro.android.loader.PageRequest;

//yuerbao.tool.vaccine.chosen.list
public class VaccineChosenListRequest extends PageRequest<VaccineListReqResult>{

    //获取所有疫苗列表
    public static VaccineChosenListRequest listChosenAll(long bid){
        // Passes chosen_type 0, while listChosen passes 1; both send the same bid.
        return new VaccineChosenListRequest(0, bid);
    }

    //获取已选择的疫苗列表
    public static VaccineChosenListRequest listChosen(long bid){
        return new VaccineChosenListRequest(1, bid);
    }

    /**
     * Private, so chosen_type can only be set through the two factories.
     */
    private VaccineChosenListRequest(int chosenType, long bid){
        setMethod("yuerbao.tool.vaccine.chosen.list");
        //0代表获取所有的疫苗数据，1代表只获取已选的疫苗
        addParam("chosen_type", chosenType);
        addParam("bid", bid);

    }

}
