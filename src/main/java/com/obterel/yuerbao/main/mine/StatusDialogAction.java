/*
 * Builds a MyStatusDialogFragment from a Status holding birthday and gender as text.
 */
package com.obterel.yuerbao.main.mine;

import com.obterel.yuerbao.main.widget.dialog.MyStatusDialogFragment;
import com.valsaro.android.action.BaseAction;
import com.valsaro.android.netlibrary.model.BaseModel;

public class StatusDialogAction extends BaseAction<StatusDialogAction.Status> {

    @Override
    public Object action(Status data) {
        // Both fields are parsed as numbers; a null, empty or non-numeric value throws
        // NumberFormatException.
        MyStatusDialogFragment fragment = MyStatusDialogFragment.newInstance(Long.parseLong(data.birthday), Integer.parseInt(data.gender));
        return fragment;
    }

    public static class Status extends BaseModel {
        public String birthday;
        public String gender;
    }
}
