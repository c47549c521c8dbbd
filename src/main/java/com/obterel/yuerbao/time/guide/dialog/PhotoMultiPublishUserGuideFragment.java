/*
 * Publish guide variant that inflates the multi-photo layout and closes on a tap anywhere on its
 * root; it keeps the parent's full-screen dimmed window but does not run the static publish
 * callback.
 */
package com.obterel.yuerbao.time.guide.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obterel.yuerbao.tool.ToolResources.LayoutRes;

public class PhotoMultiPublishUserGuideFragment extends PublishGuideDialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutRes.time_photo_multi_publish_guide_layout, container, false);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return root;
    }
}
