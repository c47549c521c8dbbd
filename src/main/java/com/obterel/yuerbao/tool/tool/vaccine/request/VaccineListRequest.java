/*
 * Builds the API request for the vaccine list. Callers must use one of two static factories, which
 * differ only in the chosen_type value they pass to the private constructor; both also send the
 * caller's bid.
 */
package com.obterel.yuerbao.tool.tool.vaccine.request;

import com.obterel.yuerbao.tool.tool.vaccine.model.VaccineListReqResult;
import com.valsaro.android.frame.BaseApiRequest;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class VaccineListRequest extends BaseApiRequest<VaccineListReqResult> {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static VaccineListRequest createAllRequest(long bid) {
        // If changeQuickRedirect is set and PatchProxy.isSupport accepts this static call,
        // PatchProxy.accessDispatch produces the request instead of the line below; the other
        // guarded methods in this document follow the same pattern.
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{new Long(bid)}, null, changeQuickRedirect, true, 4315)) {
            return (VaccineListRequest) PatchProxy.accessDispatch(new Object[]{new Long(bid)}, null, changeQuickRedirect, true, 4315);
        }
        // For example, createAllRequest(42) sends chosen_type=0 and bid=42.
        return new VaccineListRequest(0, bid);
    }

    public static VaccineListRequest createChosenRequest(long bid) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{new Long(bid)}, null, changeQuickRedirect, true, 4316)) {
            return (VaccineListRequest) PatchProxy.accessDispatch(new Object[]{new Long(bid)}, null, changeQuickRedirect, true, 4316);
        }
        return new VaccineListRequest(1, bid);
    }

    /**
     * Because the constructor is private, chosen_type can only be 0 or 1, set through the two
     * factories.
     */
    private VaccineListRequest(int chosenType, long bid) {
        setApiMethod("yuerbao.tool.vaccine.chosen.list");
        addParam("chosen_type", chosenType);
        addParam("bid", bid);
    }
}
