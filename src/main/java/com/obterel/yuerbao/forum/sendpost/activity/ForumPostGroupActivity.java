/*
 * Lets the user pick one forum group from a paged list and hands that choice back to the calling
 * screen as result extras. The list strategy from createStrategy pairs a ForumPostGroupRequest
 * with a GroupAdapter. Tapping a row toggles the selection kept in groupId, groupName and
 * groupJoined, where -1 means nothing is selected. The confirm menu item returns those three
 * fields, or shows a toast when nothing is selected. The incoming "key_group_id" extra decides
 * which row starts out checked.
 */
package com.obterel.yuerbao.forum.sendpost.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterel.yuerbao.forum.R;
import com.obterel.yuerbao.forum.base.ForumBasePageRequest;
import com.obterel.yuerbao.forum.base.ForumStrategyActivity;
import com.obterel.yuerbao.forum.home.model.ForumGroupData;
import com.obterel.yuerbao.forum.sendpost.model.ForumPostGroupReqResult;
import com.obterel.yuerbao.forum.sendpost.request.ForumPostGroupRequest;
import com.obterel.yuerbao.forum.utils.ViewFinder;
import com.valsaro.android.adapter.FightTabAdapter;
import com.valsaro.android.frame.PageRequest;
import com.valsaro.android.frame.viewstrategy.ListViewStrategy;
import com.valsaro.android.frame.viewstrategy.ViewStrategy;
import com.valsaro.android.imageloader.ImageLoader;
import com.valsaro.android.utils.DisplayUtils;
import com.valsaro.android.utils.ToastUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.ArrayList;
import java.util.List;

public class ForumPostGroupActivity extends ForumStrategyActivity{

    /**
     * -1 means no group is selected. getView compares it against each row's parsed id, and the
     * confirm item checks it before returning.
     */
    private int groupId = -1;
    /**
     * Restored when a row is deselected. If the group came preselected from the intent and no row
     * was tapped, this default name is what gets returned.
     */
    private String groupName = "无名群组";
    /**
     * Taken from the tapped row's mJoined flag, where 1 means joined. Deselecting a row does not
     * reset it.
     */
    private boolean groupJoined = false;
    //确定按钮的菜单 id
    private final int selectMode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterTitle("选择群组");
        setupStrategy();

        // Stays -1 when the extra is absent, so the user must tap a row before confirming.
        groupId = getIntent().getIntExtra("key_group_id", -1);

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item id selectMode is the one matched in onOptionsItemSelected.
        menu.add(Menu.NONE, selectMode, Menu.NONE, "确定").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case selectMode:
                // With no selection the screen stays open and only shows a toast.
                if (groupId != -1) {
                    Intent intent = new Intent();
                    // The id is sent as a String even though it is held as an int, so 42 is
                    // returned as "42".
                    intent.putExtra("key_group_id", String.valueOf(groupId));
                    intent.putExtra("key_group_name", groupName);
                    intent.putExtra("key_group_join", groupJoined);

                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtils.show("请选择一个群组");
                }
                break;
            // The toolbar up arrow behaves the same as the back key.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private class GroupAdapter extends FightTabAdapter<ForumGroupData> {

        public GroupAdapter(Activity activity, List<ForumGroupData> data) {
            super(activity, data);
        }

        @Override
        public int getViewTypeCount() {
            // Must cover every clientType value returned by getItemViewType, so item types have to
            // lie in the range 0 to 2.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // The view type comes straight from each item's clientType, which keeps recycled rows
            // on their own layout.
            return mData.get(position).clientType;
        }

        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = null;
            final ForumGroupData group = getGroup(position);
            // clientType 1 renders a text-only placeholder row; every other value renders a
            // selectable group row.
            switch (group.clientType) {
                default:
                    if (convertView == null) {
                        // Recycled views are reused as they are, since getItemViewType only hands
                        // back views of the same type.
                        view = LayoutInflater.from(mContext).inflate(R.layout.forum_item_post_select_group, null);
                    }else{
                        view = convertView;
                    }
                    final CheckBox checkBox = (CheckBox)ViewFinder.find(view, R.id.cb_check_group);
                    final ImageView avatarIV = (ImageView)ViewFinder.find(view, R.id.iv_group_avatar);
                    TextView nameTV = (TextView)ViewFinder.find(view, R.id.tv_group_name);

                    if (!TextUtils.isEmpty(group.mGroupName)) {
                        nameTV.setText(group.mGroupName);
                    } else {
                        nameTV.setText("");
                    }

                    ImageLoader.with(ForumPostGroupActivity.this)
                            .load(group.mGroupAvatar).applyDefaultOptions().into(avatarIV);

                    // The string id is parsed once per bind. Only the row whose id equals groupId
                    // shows as checked.
                    final int groupIdValue = DisplayUtils.parseInt(group.mGroupId);

                    checkBox.setChecked(groupIdValue == groupId);

                    // The listener is replaced on every bind, so it captures this row's group and
                    // checkbox.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTrace.onClickEvent(v);

                            // Tapping the checked row clears the selection, and tapping any other
                            // row takes it over. notifyDataSetChanged then rebinds every row, so
                            // the previously checked row unchecks. For example, with row 7
                            // selected, tapping row 9 sets groupId to 9 and the rebind turns row 7
                            // off.
                            if (checkBox.isChecked()){
                                groupId = -1;
                                groupName = "无名群组";
                                checkBox.setChecked(false);
                            } else {
                                groupId = groupIdValue;
                                groupName = group.mGroupName;
                                groupJoined = group.mJoined == 1;
                                checkBox.setChecked(true);
                            }

                            GroupAdapter.this.notifyDataSetChanged();
                        }
                    });


                    break;
                case 1:
                    // 只显示文字的占位行
                    if (convertView == null) {
                        view = LayoutInflater.from(mContext).inflate(R.layout.forum_item_post_group_simple_txt, null);
                    } else {
                        view = convertView;
                    }
                    TextView tvTitle = (TextView) ViewFinder.find(view, R.id.tv_simple_txt);
                    if (!TextUtils.isEmpty(group.mPlaceHoldName)) {
                        tvTitle.setText(group.mPlaceHoldName);
                    }
                    break;
            }
            return view;
        }

        public ForumGroupData getGroup(int position) {
            return mData.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getGroup(position);
        }

    }

    @Override
    protected ViewStrategy createStrategy() {
        // createRequest delegates to createGroupRequest. The adapter starts with an empty list,
        // which the strategy fills from the request.
        return new ListViewStrategy<ForumGroupData, ForumPostGroupReqResult>(){

            @Override
            protected PageRequest createRequest() {
                return createGroupRequest();
            }

            @Override
            protected FightTabAdapter<ForumGroupData> createAdapter() {
                return new GroupAdapter(ForumPostGroupActivity.this, new ArrayList<ForumGroupData>());
            }

            protected ForumBasePageRequest<ForumPostGroupReqResult> createGroupRequest() {
                return new ForumPostGroupRequest();
            }

        };
    }

}
