/*
 * Lists build information for the app and its modules. Every asset at the root of the assets
 * folder whose name ends with "build.txt" is read as UTF-8 text and becomes one row. onCreate
 * collects these texts, moves YuerbaoProject_build.txt to the front, and hands the list to
 * BuildInfoAdapter, which binds each string to a TextView. readStream is a static helper that
 * turns a stream into a string.
 */
package com.obterel.yuerbao.main.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obterel.yuerbao.main.R;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class BuildInfoActivity extends BaseActivity {

    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_build_info);
        setTitle("Build信息");
        recyclerView = (RecyclerView) findViewById(R.id.rv_build_info);
        try {
            // list("") returns the top level of the assets folder. If listing or opening an asset
            // throws IOException, no adapter is set and the list stays empty.
            String[] files = getAssets().list("");
            List<String> infoList = new ArrayList<>();
            for (int i = 0; i < files.length; i++) {
                if (files[i].endsWith("build.txt")) {
                    // If reading fails, readStream returns null, and that null becomes the row's
                    // text.
                    String buildInfo = readStream(getAssets().open(files[i]), "UTF-8", true);
                    if (files[i].equals("YuerbaoProject_build.txt")) {
                        //将父工程的build信息放首位
                        infoList.add(0, buildInfo);
                    } else {
                        infoList.add(buildInfo);
                    }

                }
            }
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(new BuildInfoAdapter(this, infoList));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the whole stream line by line using the named charset. When hasNewLine is true, every
     * line, including the last, is followed by "\n", so the input "a\nb" returns "a\nb\n". When it
     * is false, lines are joined with no separator and the result is "ab". Any exception is
     * printed and the method returns null.
     */
    public static String readStream(InputStream is, String code, boolean hasNewLine) {
        String result = null;
        BufferedReader d;
        try {
            String charset = code;
            d = new BufferedReader(new InputStreamReader(is, charset));

            StringBuilder sb = new StringBuilder();
            String line = null;
            do {
                // readLine returns null at the end of the stream; that ends the loop without
                // appending anything.
                line = d.readLine();
                if (line != null) {
                    sb.append(line);
                    if (hasNewLine) {
                        sb.append("\n");
                    }
                }
            } while (line != null);

            result = sb.toString();
            d.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Uses a single view type with one row per string; getDataCount reports zero when the list is
     * null.
     */
    private static class BuildInfoAdapter extends BaseRecyclerAdapter<String> {

        public BuildInfoAdapter(Context context, List<String> items) {
            super(context, items);
        }

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new TagViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_build_info, parent, false));
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int realPosition) {
            TagViewHolder tagViewHolder = (TagViewHolder) viewHolder;
            // realPosition indexes straight into items, with one item per row.
            String buildInfo = items.get(realPosition);
            tagViewHolder.tagView.setText(buildInfo);
        }

        @Override
        public int getViewType(int position) {
            return 0;
        }

        @Override
        public int getDataCount() {
            return items != null ? items.size() : 0;
        }

        public static class TagViewHolder extends RecyclerView.ViewHolder {
            public TextView tagView;

            public TagViewHolder(View itemView) {
                super(itemView);
                tagView = (TextView) itemView.findViewById(R.id.tv_build_tag);
            }
        }
    }
}
