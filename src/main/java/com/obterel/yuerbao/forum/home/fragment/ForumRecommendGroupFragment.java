/*
 * Shows recommended groups in a two-column grid inside a dialog and, if the user picked any, sends
 * one ForumJoinGroupsRequest with their ids. newInstance stores the list as JSON in the arguments
 * Bundle, and the view method decodes it and hands it to ForumRecommendGroupAdapter, which keeps
 * the selection. When the request completes, a ForumGroupJoinedEvent is handed to the default
 * EventBus before b() runs.
 */
package com.obterel.yuerbao.forum.home.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.obterel.yuerbao.forum.ForumResource;
import com.obterel.yuerbao.forum.event.ForumGroupJoinedEvent;
import com.obterel.yuerbao.forum.home.adapter.ForumRecommendGroupAdapter;
import com.obterel.yuerbao.forum.home.model.RecommendGroup;
import com.obterel.yuerbao.forum.home.request.ForumJoinGroupsRequest;
import com.google.gson.reflect.TypeToken;
import com.valsaro.android.decoration.SpaceItemDecoration;
import com.valsaro.android.fragment.BaseDialogFragment;
import com.valsaro.android.netlibrary.listener.RequestListener;
import com.valsaro.android.netlibrary.model.BaseModel;
import com.valsaro.android.utils.DensityUtils;
import com.valsaro.android.utils.JsonUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class ForumRecommendGroupFragment extends BaseDialogFragment {

    private RecyclerView recyclerView;
    private ForumRecommendGroupAdapter adapter;

    public static ForumRecommendGroupFragment newInstance(List<RecommendGroup> data) {
        ForumRecommendGroupFragment fragment = new ForumRecommendGroupFragment();
        fragment.a(1, ForumResource.style.AppTheme_NoActionBar_Dialog);

        Bundle b = new Bundle();
        // The key "recommend_groups" must match the one read back in the view method; if only one
        // side changes, getString returns null at decode time.
        b.putString("recommend_groups", JsonUtils.toJson(data));
        fragment.g(b);
        return fragment;
    }
    
    @SuppressWarnings("deprecation")
	@Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        c().requestWindowFeature(Window.FEATURE_NO_TITLE);

		final View view = inflater.inflate(ForumResource.layout.forum_dialog_select_recomment_groups, container, false);
		// Content width is the screen width minus 20 dp on each side; on a 1080 px screen where
		// dp2px(20) gives 60, that is 1080 - 120 = 960 px.
		int width = DensityUtils.getScreenWidth(k()) - DensityUtils.dp2px(20.0F) * 2;
		// The header height is a fixed fraction of that width, so 960 px gives (int)(960 *
		// 0.46766168) = 448 px after the cast truncates.
		int height = (int) (width * 0.46766168F);
		view.findViewById(ForumResource.id.header_imageview).setLayoutParams(
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));

        recyclerView = (RecyclerView) view.findViewById(ForumResource.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(k(), 2));
        recyclerView.a(new SpaceItemDecoration(40, false));

        // The cast is unchecked. Gson needs the anonymous TypeToken subclass to know the element
        // type is RecommendGroup; without it, the elements would come back as generic maps.
        List<RecommendGroup> data = (List<RecommendGroup>) JsonUtils.fromJson(j().getString("recommend_groups"), new TypeToken<List<RecommendGroup>>(){}.getType());
        adapter = new ForumRecommendGroupAdapter(this, data);
        recyclerView.setAdapter(adapter);

        view.findViewById(ForumResource.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                b();
            }
        });

        view.findViewById(ForumResource.id.group_select_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty treats both null and "" as no selection, so in that case b()
                // runs and no request is sent.
                String ids = adapter.getSelectedGroupIds();
                if (TextUtils.isEmpty(ids)) {
                    b();
                } else {
                    new ForumJoinGroupsRequest(ids).send(new RequestListener<BaseModel>() {
                        @Override
                        public void onSuccess(BaseModel result) {

                        }

                        // The refresh event and b() are tied to the request finishing, not to
                        // onSuccess.
                        @Override
                        public void onComplete() {
                            //刷新首页数据
                            EventBus.getDefault().d(new ForumGroupJoinedEvent());
                            b();
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
                }
            }
        });
		return view;
    }

    @Override
    public void w() {
        super.w();
        // Reads the window's current attributes and gives them the same width as the header
        // calculation, so the image and the dialog line up. Height wraps the content, and
        // setAttributes writes the change back, which is what applies it.
        android.view.WindowManager.LayoutParams par = c().getWindow().getAttributes();
        par.width = DensityUtils.getScreenWidth(k()) - DensityUtils.dp2px(20.0F) * 2;
        par.height = WindowManager.LayoutParams.WRAP_CONTENT;
        c().getWindow().setAttributes(par);
    }
}
