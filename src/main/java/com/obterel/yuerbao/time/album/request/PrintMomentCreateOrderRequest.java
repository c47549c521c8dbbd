/*
 * Builds the call that creates a print order from moments, given a type, the moment ids joined in
 * one string, and a cover.
 */
package com.obterel.yuerbao.time.album.request;

import android.text.TextUtils;

import com.obterel.yuerbao.time.album.model.PrintMomentCreateOrderResult;
import com.valsaro.android.net.BaseApiRequest;

public class PrintMomentCreateOrderRequest extends BaseApiRequest<PrintMomentCreateOrderResult> {
    public PrintMomentCreateOrderRequest(int type, String momentIds, String cover, String tilte, String author) {
        setMethod("yuerbao.time.print.order.create");
        setRequestType(2147483646);
        addParam("type", type);
        addParam("moment_ids", momentIds);
        addParam("cover", cover);
        // title and author are sent only when non-empty: null or zero-length leaves the key out,
        // while type, moment_ids and cover are always added.
        if (!TextUtils.isEmpty(tilte)) {
            addParam("title", tilte);
        }
        if (!TextUtils.isEmpty(author)) {
            addParam("author", author);
        }
    }
}
