/*
 * Adapter that lists reminder settings, each row with a title, a description and an on/off switch,
 * and sends a switch request when the user flips one. Binding puts each row's RemindManageItem on
 * its switch as the tag. That lets one shared listener read the reminder type, log an analytics
 * event and build a RemindSwitchRequest. The request's callback shows a toast on success and puts
 * the switch back through revertSwitch when the server reports failure or the call errors.
 */
package com.obterel.yuerbao.tool.remind.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.remind.model.RemindManageItem;
import com.obterel.yuerbao.tool.remind.request.RemindSwitchRequest;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.net.model.ApiError;
import com.valsaro.android.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class RemindManageAdapter extends BaseRecyclerAdapter<RemindManageItem> {

    public RemindManageAdapter(Context ctx) {
        super(ctx, null);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // All rows use one layout, and the holder looks up its three views once so binding does
        // not repeat findViewById.
        return new RemindViewHolder(inflater.inflate(ToolResources.LayoutRes.tool_remind_item,
                parent, false));
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        final RemindViewHolder remindHolder = (RemindViewHolder) holder;
        final RemindManageItem remindItem = getItemAt(position);
        remindHolder.titleView.setText(remindItem.mTitle);
        remindHolder.descView.setText(remindItem.mText);
        // detach the shared listener so setting the recycled switch's state does not fire it
        remindHolder.switchView.setOnCheckedChangeListener(null);
        // Only TYPE_OPEN shows as on; any other status value, including unknown ones, shows the
        // switch off.
        if (remindItem.mStatus == RemindManageItem.TYPE_OPEN) {
            remindHolder.switchView.setChecked(true);
        } else {
            remindHolder.switchView.setChecked(false);
        }
        // Stored at bind time so the listener can pass the row's position to the analytics call.
        remindItem.mPosition = position;

        // The tag is how the single shared listener learns which item a switch belongs to; the
        // listener is attached only after the checked state is set.
        remindHolder.switchView.setTag(remindItem);
        remindHolder.switchView.setOnCheckedChangeListener(checkedChangeListener);
    }

    @Override
    public int getViewType(int position) {
        // Every row uses the same layout, so there is only one view type.
        return 0;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    class RemindViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView descView;
        SwitchCompat switchView;

        public RemindViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(ToolResources.IdRes.tv_title);
            descView = (TextView) itemView.findViewById(ToolResources.IdRes.tv_desc);
            switchView = (SwitchCompat) itemView.findViewById(ToolResources.IdRes
                    .switch_muti_choice);
        }
    }

    /**
     * One instance serves all rows, and revertSwitch reattaches this same field, so it must stay a
     * single shared reference.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton
            .OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {

            final RemindManageItem tag = (RemindManageItem) buttonView.getTag();
            // Status is sent as 1 when turned on and 0 when turned off, the same values as
            // TYPE_OPEN and TYPE_CLOSE.
            RemindSwitchRequest request = new RemindSwitchRequest(tag.mType, isChecked ? 1 : 0);
            Map analyseArg = new HashMap<>();
            analyseArg.put("next_flag", isChecked ? 1 : 0);
            // Types 1 to 3 each log their own event name with the new flag; any other type sends
            // the request without logging.
            switch (tag.mType) {
                case 1:
                    trackEventWithParams(tag.mPosition, "提醒管理页_疫苗提醒设置按钮", analyseArg);
                    break;
                case 2:
                    trackEventWithParams(tag.mPosition, "提醒管理页_体检提醒设置按钮", analyseArg);
                    break;
                case 3:
                    trackEventWithParams(tag.mPosition, "提醒管理页_亲子互动设置按钮", analyseArg);
                    break;
            }

            request.setCallback(new ResultCallback<ApiError>() {
                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(ApiError result) {
                    // A response can arrive and still carry a server error; then the switch is
                    // reverted and the server's message is shown.
                    if (result.isSuccess()) {
                        ToastUtils.showShortToast(isChecked ? "打开提醒" : "关闭提醒");
                    } else {
                        revertSwitch(buttonView, isChecked);

                        ToastUtils.showShortToast(result.mMessage);
                    }
                }

                @Override
                public void onError(Exception e) {
                    // Network or parse errors revert the switch without showing a message.
                    revertSwitch(buttonView, isChecked);
                }
            });

            // The call is asynchronous, so the switch shows the new state until the callback
            // confirms it or reverts it.
            addRequest(request);
        }
    };

    /**
     * Puts the switch back without triggering checkedChangeListener again.
     */
    private void revertSwitch(CompoundButton buttonView, boolean isChecked) {
        buttonView.setOnCheckedChangeListener(null);
        buttonView.setChecked(!isChecked);
        buttonView.setOnCheckedChangeListener(checkedChangeListener);
    }
}
